/*
 * Holds one earnings record with a user, a month value, two amounts, a withdrawal time and a
 * status, mapped to and from JSON with Gson. parseJsonArrary reads a wrapper object that carries
 * summary totals and an alipay string next to the result list.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class EarningReport extends BaseEntity implements Serializable
{
    public Integer ReportId;
    
    public Integer UserId;
    
    /**
     * Month, ShenDou, Money and Status keep these defaults when Gson finds no matching key, since
     * the object is built through its no-argument constructor.
     */
    public Integer Month = 200001;
    
    public Double ShenDou = 0d;
    
    public Double Money = 0d;
    
    public Long WithdrawTime;
    
    public Integer Status = 0;
    
    /**
     * 解析json
     * 
     * @param s json
     * @return model
     */
    public static EarningReport parseJson(String s)
    {
        Gson gson = new Gson();
        EarningReport mEarningReport = gson.fromJson(s, EarningReport.class);

        return mEarningReport;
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
    
    /**
     * 解析json
     * 
     * @param s json
     * @return List model
     */
    public static EarningReports parseJsonArrary(String s)
    {
        Gson gson = new Gson();
        EarningReports bean = gson.fromJson(s, EarningReports.class);
        
        return bean;
    }
    
    public static class EarningReports{
    	public Integer count;
    	/**
    	 * total, payment and history stay 0 when absent from the response, while count and alipay
    	 * stay null.
    	 */
    	public Double total = 0d;
    	public Double payment = 0d;    
    	public Double history = 0d;
    	public String alipay;
    	public ArrayList<EarningReport> result;
    }

}
