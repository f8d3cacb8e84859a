/*
 * Maps merged chat request records, which carry three type fields, a status and an amount on top
 * of BaseUser, to and from JSON with Gson. Each one can be read as a single object, a bare array,
 * or a wrapper with count and result keys.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ChatRequestMerge extends BaseUser
{
    public Integer RequestId;
    public Long UpdatedAt;
    public String Topic;
    public String Message;
    /**
     * Type1 through Money default to 0. Gson keeps these values for keys missing from the JSON
     * because it builds the object with the no-argument constructor.
     */
    public Integer Type1 = 0;
    public Integer Type2 = 0;
    public Integer Type3 = 0;
    public Integer Status = 0;
    public Integer Money = 0;

    /**
     * 解析json
     *
     * @param s json
     * @return List model
     */
    public static ArrayList<ChatRequestMerge> parseJsonChatRequestArrary(String s) {
        Gson gson = new Gson();
        ArrayList<ChatRequestMerge> mChatRequest = gson.fromJson(s, new TypeToken<ArrayList<ChatRequestMerge>>()
        {
        }.getType());
        return mChatRequest;
    }

    /**
     * 解析json
     *
     * @param s json
     * @return List model
     */
    public static ChatRequestMerges parseJsonArrary(String s) {
        Gson gson = new Gson();
        // Expects an object shaped like {"count":2,"result":[...]}. A null or empty string returns
        // null, and malformed JSON throws JsonSyntaxException, which is not caught here.
        ChatRequestMerges bean = gson.fromJson(s, ChatRequestMerges.class);
        return bean;
    }

    /**
     * 解析json
     *
     * @param s json
     * @return model
     */
    public static ChatRequestMerge parseJson(String s) {
        Gson gson = new Gson();
        ChatRequestMerge mChatRequestMerge = gson.fromJson(s, ChatRequestMerge.class);
        return mChatRequestMerge;
    }

    /**
     * 转换为Json
     *
     * @return jsonString
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toString() {
        return toJson();
    }

    public class ChatRequestMerges
    {
        public Integer count;
        public ArrayList<ChatRequestMerge> result;
    }
}
