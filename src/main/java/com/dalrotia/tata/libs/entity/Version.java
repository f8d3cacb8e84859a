/*
 * Parses an app version description from JSON with org.json. It returns null when the input is
 * null or when a required key is missing or unreadable.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version extends BaseEntity implements Serializable {
	public String VersionCode = null;
	public String VersionName = null;
	public String UpdateLog = null;
	public String Url = null;
	public boolean Necessary = false;

	/**
	 * 将json 转换为相应的类
	 */
	public static Version parseJson(String json) {
		Version result = null;
		if (json == null)
			return result;

		try {
			JSONObject obj = new JSONObject(json);
			result = new Version();

			// These three keys are required: getString throws if any is absent, which lands in the
			// catch and makes the method return null.
			result.VersionCode = obj.getString("VersionCode");
			result.VersionName = obj.getString("VersionName");
			result.UpdateLog = obj.getString("UpdateLog");
			if (!obj.isNull("Url"))
				result.Url = obj.getString("Url");
			// Read as an integer, where any value above 0 means true; an absent or null key leaves
			// it false.
			if (!obj.isNull("Necessary"))
				result.Necessary = (obj.getInt("Necessary") > 0);

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}

		return result;

	}
}
