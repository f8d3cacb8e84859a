/*
 * Maps chat request records to and from JSON with Gson, including the fields inherited from
 * BaseUser. It accepts a single object, a bare array, or a wrapper object with count and result
 * keys.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ChatRequest extends BaseUser
{
    public Integer RequestId;
    public Long CreateTime;
    public String Topic;
    public String Message;
    public Integer Type;
    public Integer Status;
    /**
     * ToId keeps 0 when the JSON has no ToId key, since Gson creates the object through its
     * no-argument constructor.
     */
    public Integer ToId = 0;

    /**
     * 解析json
     *
     * @param s json
     * @return List model
     */
    public static ArrayList<ChatRequest> parseJsonChatRequestArrary(String s) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<ChatRequest> element type, so Gson
        // builds ChatRequest items rather than generic maps. A null or empty string gives null,
        // and malformed text throws JsonSyntaxException to the caller.
        ArrayList<ChatRequest> mChatRequest = gson.fromJson(s, new TypeToken<ArrayList<ChatRequest>>()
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
    public static ChatRequests parseJsonArrary(String s) {
        Gson gson = new Gson();
        ChatRequests bean = gson.fromJson(s, ChatRequests.class);
        return bean;
    }

    /**
     * 解析json
     *
     * @param s json
     * @return model
     */
    public static ChatRequest parseJson(String s) {
        Gson gson = new Gson();
        ChatRequest mChatChatRequest = gson.fromJson(s, ChatRequest.class);
        return mChatChatRequest;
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

    public class ChatRequests
    {
        public Integer count;
        public ArrayList<ChatRequest> result;
    }
}
