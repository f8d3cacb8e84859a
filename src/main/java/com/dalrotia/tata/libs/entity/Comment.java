/*
 * Holds one user comment with its reply and service score, read from and written to JSON by Gson.
 * parseJsonArrary expects a wrapper object whose list key is named Comment, not result.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Comment implements Serializable
{
    public Integer UserId = 0;
    public String UserNick;
    public String Birthday;
    public String Gender;
    public Long CommentId;
    public Long Time;  
    public String Content;    
    public String UserIcon;    
    public String ReplyContent;   
    /**
     * Stays 0 when the JSON has no ServiceScore key.
     */
    public Integer ServiceScore = 0;// 服务评分
    
    /**
     * 解析json
     * 
     * @param s json
     * @return model
     */
    public static Comment parseJson(String s)
    {
        Gson gson = new Gson();
        Comment comment  = gson.fromJson(s, Comment.class);

        return comment;
    }
    
    /**
     * 转换为Json
     * 
     * @return jsonString
     */
    public String toJson()
    {
        Gson gson = new Gson();
        // Gson leaves out null fields, so a comment without a reply has no ReplyContent key in the
        // output.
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
    public static Comments parseJsonArrary(String s)
    {
        Gson gson = new Gson();
        Comments bean = gson.fromJson(s, Comments.class);
        
        return bean;
    }
    
    public static class Comments{
        public Integer count;
        public ArrayList<Comment> Comment;
    }    
}
