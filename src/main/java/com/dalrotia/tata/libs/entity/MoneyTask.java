/*
 * Holds a money-earning task and converts it to and from JSON by hand with org.json.
 * parseJson(String) and parseJsonArray(String) build the JSON object or array and hand it to their
 * overloads, and parseJsonArray(JSONArray) calls parseJson(JSONObject) once per element. A
 * JSONException is printed and swallowed, so callers get null or a partly filled object rather
 * than an exception.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****赚钱实体*****/
public class MoneyTask extends BaseEntity implements Serializable{
	public String TaskName;
	public Integer Money;
	public String Intro;
	public Integer ResultCode;
	public String ResultMessage;
	

	/**
	 * Null input, or text that is not a JSON object, returns null.
	 */
	public static MoneyTask parseJson(String json) {
		MoneyTask pai = null;
		if (json != null) {
			try {
				JSONObject jo = new JSONObject(json);
				pai = parseJson(jo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pai;
	}

	/**
	 * A key is read only when present and non-null, so missing keys leave the field null. The
	 * first JSONException ends reading but the object is still returned. For example,
	 * {"TaskName":"x","Money":"abc","Intro":"y"} gives TaskName "x" with Money and Intro null.
	 */
	public static MoneyTask parseJson(JSONObject jo) {
		MoneyTask cs = null;
		if (jo == null) {
			cs = null;
		}

		else {
			cs = new MoneyTask();
			try {
				if (!jo.isNull("TaskName")) {
					cs.TaskName = jo.getString("TaskName");
				}
				
				if (!jo.isNull("Money")) {
					cs.Money = jo.getInt("Money");
				}
				
				if (!jo.isNull("Intro")) {
					cs.Intro = jo.getString("Intro");
				}
				
				
				if (!jo.isNull("ResultCode")) {
					cs.ResultCode = jo.getInt("ResultCode");
				}
				
				if (!jo.isNull("ResultMessage")) {
					cs.ResultMessage = jo.getString("ResultMessage");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cs;
	}

	public static ArrayList<MoneyTask> parseJsonArray(String json) {
		ArrayList<MoneyTask> arrayList = null;
		try {
			JSONArray array = new JSONArray(json);
			arrayList = parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Elements that are not JSON objects are skipped, and the valid ones keep their order. An
	 * empty array yields an empty list, not null.
	 */
	public static ArrayList<MoneyTask> parseJsonArray(JSONArray array) {
		ArrayList<MoneyTask> arrayList = null;
		if (array == null) {
			arrayList = null;
		} else {
			arrayList = new ArrayList<MoneyTask>();
			for (int i = 0; i < array.length(); i++) {
				MoneyTask model = null;
				try {
					JSONObject jo = array.getJSONObject(i);
					model = parseJson(jo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (model != null) {
					arrayList.add(model);
				}
			}
		}
		return arrayList;
	}

	/**
	 * org.json drops a key whose value is null, so null fields are absent from the output and come
	 * back as null through parseJson.
	 */
	public String toJson() {
		JSONObject jo = null;
		String json = null;
		try {
			jo = new JSONObject();
			jo.put("TaskName", TaskName);
			jo.put("Money", Money);
			jo.put("Intro", Intro);
			jo.put("ResultCode", ResultCode);
			jo.put("ResultMessage", ResultMessage);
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
