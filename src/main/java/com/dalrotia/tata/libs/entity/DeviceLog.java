/*
 * Carries the device and app details reported from a user's phone (identifiers, SIM data, OS and
 * app versions, screen, network and channel) and maps them to JSON with org.json. The String
 * parsers wrap their input in a JSONObject or JSONArray and delegate to the object overloads, and
 * parseJsonArray calls parseJson(JSONObject) for each element. Parse errors are printed and become
 * null results. toJson writes back exactly the fifteen keys that parseJson reads.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包含用户上传的用户的手机信息
 *
 */
public class DeviceLog extends BaseEntity implements Serializable
{
    public Integer UserId; //用户Id
    public String UserName;	//用户名
    public String IMEI;	//用户的IMEI
    public String Device;	//手机型号  如 G6  HUAW
    public String DeviceId;	//手机唯一标识
    public String OSVersion;	//系统版本 如 Android4.3
    public String AppVersion;	//APP版本  如 v3.1
    public String IMSI;	//手机卡标识
    public String ICCID;	//手机卡ID
    public String PhoneNumber;	//手机号码
    public String MCCMNC;	//手机卡运营商
    public String Screen;	//手机分辨率
    public String Network;	//上网方式
    public String AppChannel;	//软件渠道
    public String AndroidId;	//androidId;
    

    /**
     * 解析Json
     * 
     * @param json Json
     * @return DeviceLog
     */
    public static DeviceLog parseJson(String json)
    {
        DeviceLog result = null;

        try
        {
            // A null string returns null. Text that is not a JSON object makes the constructor
            // throw; the exception is printed and null is returned.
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
     * @return DeviceLog
     */
    public static DeviceLog parseJson(JSONObject obj)
    {
        DeviceLog result;

        // A null object gives null rather than an empty DeviceLog.
        if (obj != null)
        {
            result = new DeviceLog();

            // Keys are read in this order, and a value of the wrong type throws and skips every
            // later key. For example, a non-numeric UserId makes the parse fail, and null is
            // returned.
            try
            {
                // Keys that are missing or JSON null are skipped and leave the field null, since
                // none of the fields declared here has an initial value.
                if (!obj.isNull("UserId"))
                {
                    result.UserId = obj.getInt("UserId");
                }
                if (!obj.isNull("UserName"))
                {
                    result.UserName = obj.getString("UserName");
                }
                if (!obj.isNull("IMEI"))
                {
                    result.IMEI = obj.getString("IMEI");
                }
                if (!obj.isNull("Device"))
                {
                    result.Device = obj.getString("Device");
                }
                if (!obj.isNull("DeviceId"))
                {
                    result.DeviceId = obj.getString("DeviceId");
                }
                if (!obj.isNull("OSVersion"))
                {
                    result.OSVersion = obj.getString("OSVersion");
                }
                if (!obj.isNull("AppVersion"))
                {
                    result.AppVersion = obj.getString("AppVersion");
                }
                if (!obj.isNull("IMSI"))
                {
                    result.IMSI = obj.getString("IMSI");
                }
                if (!obj.isNull("ICCID"))
                {
                    result.ICCID = obj.getString("ICCID");
                }
                if (!obj.isNull("PhoneNumber"))
                {
                    result.PhoneNumber = obj.getString("PhoneNumber");
                }
                if (!obj.isNull("MCCMNC"))
                {
                    result.MCCMNC = obj.getString("MCCMNC");
                }
                if (!obj.isNull("Screen"))
                {
                    result.Screen = obj.getString("Screen");
                }
                if (!obj.isNull("Network"))
                {
                    result.Network = obj.getString("Network");
                }
                if (!obj.isNull("AppChannel"))
                {
                    result.AppChannel = obj.getString("AppChannel");
                }
                if (!obj.isNull("AndroidId"))
                {
                    result.AndroidId = obj.getString("AndroidId");
                }
            }
            catch (JSONException exp)
            {
                exp.printStackTrace();
                result = null;
            }
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * 解析Json Array
     * 
     * @param json JSONArray
     * @return ArrayList<DeviceLog>
     */
    public static ArrayList<DeviceLog> parseJsonArray(String json)
    {
        ArrayList<DeviceLog> result = null;

        try
        {
            // Text that is not a JSON array throws here, so the method returns null instead of an
            // empty list.
            JSONArray jsonArray = new JSONArray(json);

            result = parseJsonArray(jsonArray);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析Json Array
     * 
     * @param jsonArray JSONArray
     * @return ArrayList<DeviceLog>
     */
    public static ArrayList<DeviceLog> parseJsonArray(JSONArray jsonArray)
    {
        ArrayList<DeviceLog> result;

        // A null array gives null, while an empty array gives an empty list.
        if (jsonArray != null)
        {
            result = new ArrayList<DeviceLog>();

            // Each element is parsed on its own. For [{"UserId":"x"},{"UserId":5}], the first
            // parse returns null and is dropped, so the list holds one DeviceLog with UserId 5. An
            // element that is not an object makes getJSONObject throw and is skipped the same way.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                DeviceLog item = null;
                try
                {
                    item = DeviceLog.parseJson(jsonArray.getJSONObject(i));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (item != null)
                {
                    result.add(item);
                }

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

            // put with a null value removes the key, so unset fields are left out of the JSON. The
            // key names match those parseJson reads, so parseJson reads back every field written
            // here, though fields inherited from BaseEntity are not written.
            map.put("UserId", UserId);
            map.put("UserName", UserName);
            map.put("IMEI", IMEI);
            map.put("Device", Device);
            map.put("DeviceId", DeviceId);
            map.put("OSVersion", OSVersion);
            map.put("AppVersion", AppVersion);
            map.put("IMSI", IMSI);
            map.put("ICCID", ICCID);
            map.put("PhoneNumber", PhoneNumber);
            map.put("MCCMNC", MCCMNC);
            map.put("Screen", Screen);
            map.put("Network", Network);
            map.put("AppChannel", AppChannel);
            map.put("AndroidId", AndroidId);

            // On a JSONException the result stays null, so both toJson and toString can return
            // null.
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
    @Override
    public String toString()
    {
        String result;

        result = toJson();

        return result;
    }

}
