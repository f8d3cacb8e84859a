/*
 * Follower entry built on BaseUser with attention counts, an attention time and visit data, mapped
 * to and from JSON with Gson. Fanss wraps a count and a result list.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 粉丝
 *
 */
public class Fans extends BaseUser implements Serializable
{
    public Integer AttentionId = 0;
    
    public Integer Attentions = 0;
    
    /**
     * Shares its name with the class; Gson maps it to the JSON key Fans.
     */
    public Integer Fans = 0;
    
    public Integer IsAttentioned = 0;
    
    public Long AttentionTime = 0L;

	/**
	 * VisitId and Topic have no default and are left out of toJson output until set.
	 */
	public Long VisitId;

	public String Topic;

	public Long VisitTime = 0L;
    
    /**
     * 解析json
     * 
     * @param s json
     * @return model
     */
    public static Fans parseJson(String s)
    {
        Gson gson = new Gson();
        Fans mFans = gson.fromJson(s, Fans.class);

        return mFans;
    }
    
    /**
     * 转换为Json
     * 
     * @return jsonString
     */
    public String toJson()
    {
        Gson gson = new Gson();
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
    
    public static Fanss parseJsonArrary(String s)
    {
        Gson gson = new Gson();
        Fanss bean = gson.fromJson(s, Fanss.class);
        
        return bean;
    }
    
    public  class Fanss{
        public Integer count;
        public ArrayList<Fans> result;
    }
}
