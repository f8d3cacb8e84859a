/*
 * Records one payment log entry: payer, receiver, target, description, amount and pay time. The
 * string parsers build org.json trees and pass them to the object and array parsers, while toJson
 * writes the same keys back. JSON errors are printed and swallowed rather than thrown. The
 * inherited BaseEntity helpers are not called here.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyLog extends BaseEntity implements Serializable {

    public Integer LogId;
    public Integer UserId;
    public String UserNick;
    public String UserIcon;

    public Integer Type;
    public Integer ReceiptorId;
    public String ReceiptorIcon;
    public Integer TargetId;
    public String TargetIcon;
    public String Intro;

    /**
     * Money and Paytime start null, as do all the other fields, so a key absent from the JSON
     * leaves that field null.
     */
    public Double Money;
    public Date Paytime;


    public static BuyLog parseJson(String jsonString) {
        BuyLog result = null;
        try {
            if (jsonString != null) {
                JSONObject obj = new JSONObject(jsonString);
                result = BuyLog.parseJson(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keys are read in the order shown inside one try block; a wrong-typed value, for example a
     * text LogId, throws and leaves that field and every later one null while the partly filled
     * log is still returned.
     */
    public static BuyLog parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        BuyLog result = new BuyLog();
        try {
            if (!obj.isNull("LogId")) {
                result.LogId = obj.getInt("LogId");
            }
            if (!obj.isNull("UserId")) {
                result.UserId = obj.getInt("UserId");
            }
            if (!obj.isNull("UserNick")) {
                result.UserNick = obj.getString("UserNick");
            }
            if (!obj.isNull("UserIcon")) {
                result.UserIcon = obj.getString("UserIcon");
            }
            if (!obj.isNull("Type")) {
                result.Type = obj.getInt("Type");
            }
            if (!obj.isNull("ReceiptorId")) {
                result.ReceiptorId = obj.getInt("ReceiptorId");
            }
            if (!obj.isNull("ReceiptorIcon")) {
                result.ReceiptorIcon = obj.getString("ReceiptorIcon");
            }
            if (!obj.isNull("TargetId")) {
                result.TargetId = obj.getInt("TargetId");
            }
            if (!obj.isNull("TargetIcon")) {
                result.TargetIcon = obj.getString("TargetIcon");
            }
            if (!obj.isNull("Intro")) {
                result.Intro = obj.getString("Intro");
            }
            if (!obj.isNull("Money")) {
                result.Money = obj.getDouble("Money");
            }
            // Paytime arrives as epoch milliseconds, not as formatted text: 1000 becomes a Date
            // one second after the epoch.
            if (!obj.isNull("Paytime")) {
                result.Paytime = new Date(obj.getLong("Paytime"));
            }
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return result;
    }

    /**
     * Text that is not a JSON array yields null, not an empty list.
     */
    public static ArrayList<BuyLog> parseJsonArray(String jsonString) {
        ArrayList<BuyLog> result = null;
        try {
            JSONArray array = new JSONArray(jsonString);
            result = BuyLog.parseJsonArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Non-object elements are dropped after their error is printed; an empty array gives an empty
     * list.
     */
    public static ArrayList<BuyLog> parseJsonArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<BuyLog> result = new ArrayList<BuyLog>();
        for (int i = 0; i < array.length(); i++) {
            BuyLog item = null;
            try {
                item = BuyLog.parseJson(array.getJSONObject(i));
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
     * Null fields are omitted because org.json removes a key put with null; Paytime is guarded
     * separately because getTime on null would throw. It is written back as milliseconds, so the
     * 1000 from parseJson comes back out as 1000.
     */
    public String toJson() {
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("LogId", this.LogId);
            map.put("UserId", this.UserId);
            map.put("UserNick", this.UserNick);
            map.put("UserNick", this.UserNick);
            map.put("UserIcon", this.UserIcon);
            map.put("Type", this.Type);
            map.put("ReceiptorId", this.ReceiptorId);
            map.put("ReceiptorIcon", this.ReceiptorIcon);
            map.put("TargetId", this.TargetId);
            map.put("TargetIcon", this.TargetIcon);
            map.put("Intro", this.Intro);
            map.put("Money", this.Money);
            if (this.Paytime != null) {
                map.put("Paytime", this.Paytime.getTime());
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
