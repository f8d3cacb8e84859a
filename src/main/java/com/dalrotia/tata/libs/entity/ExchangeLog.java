/*
 * Records one diamond exchange (user, type, amount, date, account and status) and maps it to and
 * from JSON with Gson. parseJsonArrary reads a wrapper with count and result keys.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 钻石兑换记录
 * 
 */
public class ExchangeLog implements Serializable
{
    public Integer LogId = 0;
    
    public Integer UserId = 0;
    
    public Integer Type = 0;
    
    public Double Money = 0d;
    
    /**
     * Every field but Account starts non-null, so toJson writes them even when the parsed JSON
     * lacked those keys.
     */
    public Long CreateDate = 0L;
    
    public String Account;
    
    public Integer Status = 0;
    
    public static ExchangeLog parseJson(String s)
    {
        Gson gson = new Gson();
        ExchangeLog ret = gson.fromJson(s, ExchangeLog.class);
        
        return ret;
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
    
    public static ExchangeLogs parseJsonArrary(String s)
    {
        Gson gson = new Gson();
        ExchangeLogs bean = gson.fromJson(s, ExchangeLogs.class);
        
        return bean;
    }
    
    public  class ExchangeLogs{
        public Integer count;
        public ArrayList<ExchangeLog> result;
    }
}
