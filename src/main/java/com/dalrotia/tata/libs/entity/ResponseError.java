/*
 * Recognises a server error reply and turns it into Code and Message, or returns null when the
 * text is not one. parseJson checks the raw text for both key names before parsing and then
 * requires exactly two keys.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseError implements Serializable {
	public Integer Code;
	public String Message;

	/**
	 * {"Code":1,"Message":"this is a sample message" }
	 * 
	 * @param json
	 */
	public static ResponseError parseJson(String json) {
		if (json != null) {
			// indexOf must be above 0, so each key has to appear after the first character; a
			// normal object starting with '{' passes.
			if (json.indexOf("\"Code\"") > 0 && json.indexOf("\"Message\"") > 0) {
				try {
					JSONObject jo = new JSONObject(json);
					// Exactly two keys are required, so a payload such as
					// {"Code":1,"Message":"m","Data":{}} is not taken as an error.
					if (jo.length() == 2) {
						ResponseError re = new ResponseError();
						if (!jo.isNull("Code")) {
							re.Code = jo.getInt("Code");
						}
						if (!jo.isNull("Message")) {
							re.Message = jo.getString("Message");
						}
						// Both keys present but null gives null, so a returned object always has
						// at least one value set.
						if (re.Code == null && re.Message == null) {
							return null;
						}
						return re;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String toJson() {
		JSONObject jo = null;
		String json = null;
		try {
			jo = new JSONObject();
			jo.put("Code", Code);
			jo.put("Message", Message);
			json = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public String toString() {
		return toJson();
	}
}
