/*
 * Carries the payload of one chat message, covering media (URL, size, duration, audio), text,
 * money, request details, user lists, status and timing. The string parsers build org.json trees
 * and pass them to the object and array parsers, and toJson writes the same keys, so its output
 * parses back. JSON errors are printed and swallowed, giving null or partly filled objects.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatContent implements Serializable {
    /**
     * Most fields default to empty text or zero; RequestType, ToUserId, IsBuyUser, EndTime and the
     * two lists default to null, so their absence can be told apart from zero.
     */
    public String Url = "";
    public Integer Width = 0;
    public Integer Height = 0;
    public Integer Duration = 0;
    public String Text = "";
    public Integer Money = 0;
    public String UserNick = "";
    public String Audio = "";
    public String RequsetText = "";
    public Integer IsBuyTime = 0;
    public Integer RequestType;
    public Integer ToUserId;
    public ArrayList<Integer> UserIdArray;
    public ArrayList<String> UserNickArray;
    public Integer Status = 0;
    public Integer Time = 0;
    public Integer Type = 0;
    public Integer IsBuyUser;
    public Long EndTime;

    public static ChatContent parseJson(String jsonString) {
        ChatContent result = null;
        try {
            if (jsonString != null) {
                JSONObject obj = new JSONObject(jsonString);
                result = ChatContent.parseJson(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every key is read inside one try block in the order shown, so a failure stops all later
     * keys: with a non-numeric Width, Height through EndTime keep their defaults, but the object
     * is still returned.
     */
    public static ChatContent parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ChatContent result = new ChatContent();
        try {
            if (!obj.isNull("Url")) {
                result.Url = obj.getString("Url");
            }
            if (!obj.isNull("Width")) {
                result.Width = obj.getInt("Width");
            }
            if (!obj.isNull("Height")) {
                result.Height = obj.getInt("Height");
            }
            if (!obj.isNull("Duration")) {
                result.Duration = obj.getInt("Duration");
            }
            if (!obj.isNull("Text")) {
                result.Text = obj.getString("Text");
            }
            // The key is spelled exactly like the field, and toJson writes the same spelling, so
            // both must change together.
            if (!obj.isNull("RequsetText")) {
                result.RequsetText = obj.getString("RequsetText");
            }
            if (!obj.isNull("UserNick")) {
                result.UserNick = obj.getString("UserNick");
            }
            if (!obj.isNull("Money")) {
                result.Money = obj.getInt("Money");
            }
            if (!obj.isNull("Audio")) {
                result.Audio = obj.getString("Audio");
            }
            if (!obj.isNull("IsBuyTime")) {
                result.IsBuyTime = obj.getInt("IsBuyTime");
            }
            if (!obj.isNull("RequestType")) {
                result.RequestType = obj.getInt("RequestType");
            }
            if (!obj.isNull("ToUserId")) {
                result.ToUserId = obj.getInt("ToUserId");
            }
            // Builds a new list element by element; an empty JSON array gives an empty list, not
            // null, and a non-integer element such as "x" throws and ends the whole parse, leaving
            // the list partly filled.
            if (!obj.isNull("UserIdArray")) {
                JSONArray array = obj.getJSONArray("UserIdArray");
                result.UserIdArray = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    result.UserIdArray.add(array.getInt(i));
                }
            }
            if (!obj.isNull("UserNickArray")) {
                JSONArray array = obj.getJSONArray("UserNickArray");
                result.UserNickArray = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    result.UserNickArray.add(array.getString(i));
                }
            }
            if(!obj.isNull("Status")){
                result.Status = obj.getInt("Status");
            }
            if(!obj.isNull("Time")){
                result.Time = obj.getInt("Time");
            }
            if(!obj.isNull("Type")){
                result.Type = obj.getInt("Type");
            }
            if(!obj.isNull("IsBuyUser")){
                result.IsBuyUser = obj.getInt("IsBuyUser");
            }
            // Read with getLong, so values beyond the int range fit, unlike Time, which getInt
            // reads.
            if(!obj.isNull("EndTime")){
                result.EndTime = obj.getLong("EndTime");
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a JSON array yields null instead of an empty list.
     */
    public static ArrayList<ChatContent> parseJsonArray(String jsonString) {
        ArrayList<ChatContent> result = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            result = ChatContent.parseJsonArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Skips elements that are not JSON objects; an empty array gives an empty list.
     */
    public static ArrayList<ChatContent> parseJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<ChatContent> result = new ArrayList<ChatContent>();
        for (int i = 0; i < array.length(); i++) {
            ChatContent item = null;
            try {
                item = ChatContent.parseJson(array.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (item != null) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Null fields, such as an unset RequestType or EndTime, are dropped because org.json removes
     * keys put with null, so parseJson later leaves them null as well.
     */
    public String toJson() {
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("Url",Url);
            map.put("Width",Width);
            map.put("Height",Height);
            map.put("Duration",Duration);
            map.put("Text",Text);
            map.put("RequsetText",RequsetText);
            map.put("IsBuyTime",IsBuyTime);
            map.put("UserNick",UserNick);
            map.put("Money",Money);
            map.put("Audio",Audio);
            map.put("ToUserId",ToUserId);
            map.put("RequestType",RequestType);
            map.put("Status",Status);
            map.put("Time",Time);
            map.put("Type",Type);
            map.put("IsBuyUser",IsBuyUser);
            map.put("EndTime", EndTime);
            // The lists are copied element by element into new JSONArrays and written only when
            // non-null; an empty list becomes [] and parses back as an empty list, not null.
            if(UserIdArray != null){
                JSONArray jsonIdArray = new JSONArray();
                for(int i=0;i<UserIdArray.size();i++){
                    jsonIdArray.put(UserIdArray.get(i));
                }
                map.put("UserIdArray",jsonIdArray);
            }
            if(UserNickArray != null){
                JSONArray jsonNickArray = new JSONArray();
                for(int i=0;i<UserNickArray.size();i++){
                    jsonNickArray.put(UserNickArray.get(i));
                }
                map.put("UserNickArray",jsonNickArray);
            }
            return map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
