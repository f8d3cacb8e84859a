/*
 * Contact entry built on BaseUser that adds ContactId and IsAttentioned. Gson maps it to and from
 * JSON, and Contacts wraps a count with a result list.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 联系人
 *
 */
public class Contact extends BaseUser implements Serializable
{
    public Integer ContactId = 0;  
    public Integer IsAttentioned = 0;
    /**
     * 解析json
     * 
     * @param s json
     * @return model
     */
    public static Contact parseJson(String s)
    {
        Gson gson = new Gson();
        Contact contact = gson.fromJson(s, Contact.class);

        return contact;
    }
    
    /**
     * 转换为Json
     * 
     * @return jsonString
     */
    public String toJson()
    {
        Gson gson = new Gson();
        // Gson also writes the fields inherited from BaseUser and leaves out any that are null.
        return gson.toJson(this);
    }
    
    /**
     * 转换为字符串
     * 
     * @return String
     */
    public String toString()
    {      
        return toJson();
    }
    
    public static Contacts parseJsonArrary(String s)
    {
        Gson gson = new Gson();
        // A null or empty string returns null instead of an empty wrapper.
        Contacts bean = gson.fromJson(s, Contacts.class);
        
        return bean;
    }
    
    public  class Contacts{
        public Integer count;
        public ArrayList<Contact> result;
    }    
}
