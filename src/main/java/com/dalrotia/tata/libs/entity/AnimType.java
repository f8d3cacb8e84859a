/*
 * Describes an animation by loop count, GIF URL, drawable type and name, read from and written to
 * JSON with org.json. The string parsers build the JSON tree and hand it to the object and array
 * parsers. JSON errors are printed and swallowed, giving null or partial results.
 */
package com.dalrotia.tata.libs.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimType {

    /**
     * These defaults stand for any key that is absent or null: 0 loops, an empty URL and name, and
     * the drawable type Scale.
     */
    public int LooperCount = 0;
    public String GifUrl = "";
    public String DrawbleType = "Scale";
    public String Name = "";

    public static AnimType parseJson(String jsonString) {
        AnimType result = null;
        try {
            if (jsonString != null) {
                JSONObject obj = new JSONObject(jsonString);
                result = parseJson(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keys are read in the order shown; a wrong-typed value, such as a non-numeric LooperCount,
     * throws and leaves every later field at its default while the object is still returned.
     */
    public static AnimType parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        AnimType result = new AnimType();
        try {
            if (!obj.isNull("LooperCount")) {
                result.LooperCount = obj.getInt("LooperCount");
            }
            if (!obj.isNull("GifUrl")) {
                result.GifUrl = obj.getString("GifUrl");
            }
            if (!obj.isNull("DrawbleType")) {
                result.DrawbleType = obj.getString("DrawbleType");
            }
            if (!obj.isNull("Name")) {
                result.Name = obj.getString("Name");
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a JSON array yields null, not an empty list.
     */
    public static ArrayList<AnimType> parseJsonArray(String jsonString) {
        ArrayList<AnimType> result = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            result = parseJsonArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static ArrayList<AnimType> parseJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<AnimType> result = new ArrayList<AnimType>();
        // A non-object element is skipped after its error is printed, so [{"Name":"a"},5] gives a
        // one-item list.
        for (int i = 0; i < array.length(); i++) {
            AnimType item = null;
            try {
                item = parseJson(array.getJSONObject(i));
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
     * Writes the same four keys parseJson reads, so the output parses back to equal field values.
     */
    public String toJson() {
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("LooperCount", this.LooperCount);
            map.put("GifUrl", this.GifUrl);
            map.put("DrawbleType", this.DrawbleType);
            map.put("Name", this.Name);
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
