/*
 * Maps an ad's JSON object to and from public fields. The string overloads of parseJson and
 * parseJsonArray build the org.json tree and pass it to the JSONObject and JSONArray overloads,
 * and parseJsonArray calls parseJson for each element. JSON errors are printed and swallowed, so
 * callers get null or partly filled objects instead of exceptions. toJson uses the same key names
 * parseJson reads, and toString returns it.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends BaseEntity implements Serializable{
    public static int TYPE_WALL = 1;
    public static int TYPE_FLOW = 2;
    public static int TYPE_FULL = 3;

    public String AdId;
    public Integer Type;
    public String Name;
    public String Intro;
    public String Icon;
    public String Banner;
    public String Url;
    /**
     * Defaults to true and keeps that value when the JSON has no IsApp key or it is null;
     * Duration, Score and Size likewise start at zero.
     */
    public Boolean IsApp = true;
    public String Package;
    public Integer Duration = 0;
    public Integer Score = 0;
    public Long Size = 0l;
    public String Platform = null;


    /**
     * Returns null for null input or for text that is not a JSON object; the parse error is
     * printed, not thrown.
     */
    public static AdItem parseJson(String jsonString) {
        AdItem result = null;
        try {
            if (jsonString != null) {
                JSONObject obj = new JSONObject(jsonString);
                result = AdItem.parseJson(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each key is copied only when present and non-null, so absent keys leave the field defaults.
     * A value of the wrong type throws inside the single try block, which stops the remaining keys
     * but still returns the partly filled item: for {"AdId":"a","Type":"x","Name":"n"} the result
     * has AdId a, Type null and Name null.
     */
    public static AdItem parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        AdItem result = new AdItem();
        try {
            if(!obj.isNull("AdId")){
                result.AdId = obj.getString("AdId");
            }
            if(!obj.isNull("Type")){
                result.Type = obj.getInt("Type");
            }
            if(!obj.isNull("Name")){
                result.Name = obj.getString("Name");
            }
            if(!obj.isNull("Intro")){
                result.Intro = obj.getString("Intro");
            }
            if(!obj.isNull("Icon")){
                result.Icon = obj.getString("Icon");
            }
            if(!obj.isNull("Banner")){
                result.Banner = obj.getString("Banner");
            }
            if(!obj.isNull("Url")){
                result.Url = obj.getString("Url");
            }
            if(!obj.isNull("IsApp")){
                result.IsApp = obj.getBoolean("IsApp");
            }
            if(!obj.isNull("Package")){
                result.Package = obj.getString("Package");
            }
            if(!obj.isNull("Duration")){
                result.Duration = obj.getInt("Duration");
            }
            if(!obj.isNull("Score")){
                result.Score = obj.getInt("Score");
            }
            if(!obj.isNull("Size")){
                result.Size = obj.getLong("Size");
            }
            if(!obj.isNull("Platform")){
                result.Platform = obj.getString("Platform");
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a JSON array yields null rather than an empty list.
     */
    public static ArrayList<AdItem> parseJsonArray(String jsonString) {
        ArrayList<AdItem> result = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            result = AdItem.parseJsonArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<AdItem> parseJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<AdItem> result = new ArrayList<AdItem>();
        // An element that is not a JSON object makes getJSONObject throw; that element is skipped
        // and the loop continues, so the list can be shorter than the array.
        for (int i = 0; i < array.length(); i++) {
            AdItem item = null;
            try {
                item = AdItem.parseJson(array.getJSONObject(i));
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
     * Uses the same keys parseJson reads, so the output parses back; org.json drops a key whose
     * value is null, so null fields are left out and come back as defaults.
     */
    public String toJson(){
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("AdId", this.AdId);
            map.put("Type", this.Type);
            map.put("Name", this.Name);
            map.put("Intro", this.Intro);
            map.put("Icon", this.Icon);
            map.put("Banner", this.Banner);
            map.put("Url", this.Url);
            map.put("IsApp", this.IsApp);
            map.put("Package", this.Package);
            map.put("Duration", this.Duration);
            map.put("Score", this.Score);
            map.put("Size", this.Size);
            map.put("Platform", this.Platform);
            return map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString(){
        return toJson();
    }
}
