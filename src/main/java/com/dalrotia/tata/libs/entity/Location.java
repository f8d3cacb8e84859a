/*
 * Holds a user's position (city, IP, address, longitude and latitude, plus a type) and converts it
 * to and from JSON with org.json. parseJson(String) wraps the text in a JSONObject and delegates
 * to parseJson(JSONObject), and toJson writes the same seven keys back.
 */
package com.dalrotia.tata.libs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Location
{
    public Integer UserId;
    
    /**
     * City, Ip and Address start as empty strings and LonX and LatY as 0, so toJson always writes
     * them. UserId and Type start null and are left out until set.
     */
    public String City = "";
    
    public String Ip = "";
    
    public String Address = "";
    
    public Double LonX = 0d;
    
    public Double LatY = 0d;
    
    public Integer Type;
    
    /**
     * 解析Json
     * 
     * @param json Json
     * @return Location
     */
    public static Location parseJson(String json)
    {
        Location result = null;

        try
        {
            // A null string or text that is not a JSON object gives null.
            if (json != null)
            {
                JSONObject obj = new JSONObject(json);
                result = parseJson(obj);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * 解析Json
     * 
     * @param obj JSONObject
     * @return Location
     */
    public static Location parseJson(JSONObject obj)
    {

        Location result;

        if (obj != null)
        {

            result = new Location();

            try
            {

                // A type error stops the remaining reads, but the object is still returned. For
                // example, {"UserId":7,"City":"A","LonX":"east"} gives UserId 7 and City "A",
                // while LonX, LatY and Type keep their defaults.
                if (!obj.isNull("UserId"))
                {
                    result.UserId = obj.getInt("UserId");
                }
                if (!obj.isNull("City"))
                {
                    result.City = obj.getString("City");
                }
                if (!obj.isNull("Ip"))
                {
                    result.Ip = obj.getString("Ip");
                }

                if (!obj.isNull("Address"))
                {
                    result.Address = obj.getString("Address");
                }
                if (!obj.isNull("LonX"))
                {
                    result.LonX = obj.getDouble("LonX");
                }
                if (!obj.isNull("LatY"))
                {
                    result.LatY = obj.getDouble("LatY");
                }
                if (!obj.isNull("Type"))
                {
                    result.Type = obj.getInt("Type");
                }
            }
            catch (JSONException exp)
            {
                exp.printStackTrace();
            }

        }
        else
        {
            result = null;
        }

        return result;
    }
    
    /**
     * 转换为Json
     * 
     * @return String Json
     */
    public String toJson()
    {
        JSONObject map = new JSONObject();
        String result = null;

        try
        {
            // A NaN or infinite LonX or LatY makes put throw, so toJson then returns null.
            map.put("Type", Type);
            map.put("LatY", LatY);
            map.put("LonX", LonX);
            map.put("Address", Address);
            map.put("Ip", Ip);
            map.put("City", City);
            map.put("UserId", UserId);

            result = map.toString();

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 转换为字符串
     * 
     * @return String
     */
    public String toString()
    {
        String result;

        result = toJson();

        return result;
    }

}
