/*
 * Holds a named area code and parses lists of them from JSON, including a grouped form keyed by
 * province and city. parseAreaSet reads each group through parseJsonArray, which calls parseJson
 * for each element. The JSON keys are lowercase name and code, unlike the field names. Errors are
 * printed and swallowed.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Area implements Serializable {
    public String Name;
    public String Code;

    public static Area parseJson(String jsonString) {
        Area result = null;
        try {
            if (jsonString != null) {
                JSONObject obj = new JSONObject(jsonString);
                result = Area.parseJson(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing or null name or code leaves that field null.
     */
    public static Area parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Area result = new Area();
        try {
            if (!obj.isNull("name")) {
                result.Name = obj.getString("name");
            }
            if (!obj.isNull("code")) {
                result.Code = obj.getString("code");
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a JSON array yields null rather than an empty list.
     */
    public static ArrayList<Area> parseJsonArray(String jsonString) {
        ArrayList<Area> result = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            result = Area.parseJsonArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty array gives an empty list; an element that is not an object is skipped after its
     * error is printed.
     */
    public static ArrayList<Area> parseJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<Area> result = new ArrayList<Area>();
        for (int i = 0; i < array.length(); i++) {
            Area item = null;
            try {
                item = Area.parseJson(array.getJSONObject(i));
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
     * Null or empty text gives null, but malformed JSON gives an empty map because the map is
     * created before parsing. For {"province":[{"name":"A","code":"1"}]} the map holds only the
     * key province, with one Area. Province is read first, so if it is not an array the exception
     * also skips city, and the map comes back empty.
     */
    public static Map<String, List<Area>> parseAreaSet(String jsonString) {
        if (null == jsonString || jsonString.length() <= 0) {
            return null;
        }

        Map<String, List<Area>> areacodeList = new HashMap<String, List<Area>>();
        try {
            JSONObject json = new JSONObject(jsonString);
            if (!json.isNull("province")) {
                List<Area> provinceList = new ArrayList<Area>();
                provinceList = Area.parseJsonArray(json.getJSONArray("province"));
                areacodeList.put("province", provinceList);
            }
            if (!json.isNull("city")) {
                List<Area> provinceList = new ArrayList<Area>();
                provinceList = Area.parseJsonArray(json.getJSONArray("city"));
                areacodeList.put("city", provinceList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areacodeList;
    }


    /**
     * Writes the same lowercase keys parseJson reads; a null Name or Code is omitted by org.json.
     */
    public String toJson() {
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("name", Name);
            map.put("code", Code);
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
