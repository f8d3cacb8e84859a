/*
 * Holds one ad action and turns it into JSON; toString returns that same JSON text.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAction extends BaseEntity implements Serializable {

    public String AdId;
    public String AdAction;
    public int Status = 0;//已经处理
    public long Created = 0;//处理时间

    /**
     * Writes AdId, AdAction and Created under the keys id, action and time; Status is left out,
     * and the result is null if building fails.
     */
    public String toJson(){
        JSONObject map = null;
        try {
            map = new JSONObject();
            map.put("id", AdId);
            map.put("action", AdAction);
            map.put("time", Created);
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
