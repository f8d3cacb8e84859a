/*
 * Maps one setting record between JSON text and a plain object using org.json. The string
 * overloads parse the text and hand the resulting JSONObject or JSONArray to the object overloads,
 * which copy each present, non-null key into a new Setting; toJson and toString go the other way.
 * Parse failures are printed and turned into null results or skipped items instead of being
 * thrown, so callers must check for null.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends BaseEntity implements Serializable {

	public Integer SettingId;
	public Integer UserId;
	public String SettingName;
	public String SettingValue;
	public String SettingIntro;
	
	/**
	 * Returns null for null input or for text that is not a JSON object; otherwise returns
	 * whatever the JSONObject overload builds.
	 */
	public static Setting parseJson(String json) {
		Setting setting=null;
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				setting = parseJson(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return setting;
	}

	/**
	 * A key that is absent or JSON null leaves its field null. A type error partway, such as
	 * "UserId":"abc", stops the copying but still returns the partly filled object.
	 */
	public static Setting parseJson(JSONObject obj) {
		Setting result = null;
		if (obj != null) {
			result = new Setting();
			try {
				if (!obj.isNull("SettingId")) {
					result.SettingId = obj.getInt("SettingId");
				}
				if (!obj.isNull("UserId")) {
					result.UserId = obj.getInt("UserId");
				}
				if (!obj.isNull("SettingName")) {
					result.SettingName = obj.getString("SettingName");
				}
				if (!obj.isNull("SettingValue")) {
					result.SettingValue = obj.getString("SettingValue");
				}
				if (!obj.isNull("SettingIntro")) {
					result.SettingIntro = obj.getString("SettingIntro");
				}


			} catch (JSONException exp) {
				exp.printStackTrace();
			}
		}
		return result;
	}

	public static ArrayList<Setting> parseJsonArray(String json) {
		ArrayList<Setting> result = null;

		try {
			JSONArray array = new JSONArray(json);

			result = parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Elements that are not objects are printed and skipped, so the list can be shorter than the
	 * array. An empty array gives an empty list and a null array gives null.
	 */
	public static ArrayList<Setting> parseJsonArray(JSONArray array) {
		ArrayList<Setting> result = null;

		if (array != null) {
			result = new ArrayList<Setting>();
			for (int i = 0; i < array.length(); i++) {
				Setting item = null;
				try {
					item = Setting.parseJson(array.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (item != null) {
					result.add(item);
				}
			}
		}
		return result;
	}

	public String toJson() {
		String result = null;
		JSONObject obj = new JSONObject();
		try {
			// org.json's put removes the key for a null value, so unset fields are left out of the
			// output instead of written as null.
			obj.put("SettingId", this.SettingId);
			obj.put("UserId", this.UserId);
			obj.put("SettingName", this.SettingName);
			obj.put("SettingValue", this.SettingValue);
			obj.put("SettingIntro", this.SettingIntro);
			result = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	@Override
	public String toString() {
		return this.toJson();
	}

}
