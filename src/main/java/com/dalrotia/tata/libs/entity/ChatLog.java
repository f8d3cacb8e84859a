/*
 * Holds one chat message and converts it to and from JSON with org.json. The String overloads wrap
 * their input in a JSONObject or JSONArray and hand it to the object overloads, and
 * parseJsonArray(JSONArray) calls parseJson(JSONObject) once per element. JSON errors are printed
 * and become a null or partly filled result; they are not thrown. toJson writes a subset of the
 * fields back under the same key names, and toString returns that text.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLog implements Serializable {

	public Long LogId;
	public Integer UserId;
	public String UserNick;
	/**
	 * Type, Pubtime, FromUserId, ToId and OwnerUserId start at -10000. They keep that value
	 * whenever the matching key is absent or JSON null, because parseJson assigns only keys that
	 * are present.
	 */
	public Integer Type = -10000;
	public ChatContent Content;
	public Long Pubtime = -10000L;
	public Integer FromUserId = -10000;
	public Integer ToId = -10000;
	public Integer OwnerUserId = -10000;
	/**
	 * Raw text of the Content key as received. toJson never writes it, so only parseJson or a
	 * caller sets it.
	 */
	public String ContentString;
	/**
	 * SendStatus and the fields below it are neither read by parseJson nor written by toJson. A
	 * JSON round trip resets them to these defaults, while Java serialization keeps them.
	 */
	public Integer SendStatus = 0;

	public Float Progress = 0f;

	public Integer SeeFlag = 0;

	public Integer IsRead = 0;//have read or no

	public Integer AnimationCount = 0;
	
	public final static int CHATLOG_TYPE_TXT = 1;

	public final static int CHATLOG_TYPE_PHOTO = 2;

	public final static int CHATLOG_TYPE_VOICE = 3;

	public final static int CHATLOG_TYPE_RECEVIE_REQUSE = 4; //receive request

	public final static int CHATLOG_TYPE_SEND_REQUSE = 5; //send request

	public final static int CHATLOG_TYPE_HUG = 6; //hug

	public final static int CHATLOG_TYPE_KISS = 7; //kiss

	public final static int CHATLOG_TYPE_REWARD = 8; //reward

	public final static int CHATLOG_TYPE_RED_PACKGE = 9; //Red packg

	public final static int CHATLOG_TYPE_PLEASE_HUG = 10; //please hug

	public final static int CHATLOG_TYPE_PLEASE_KISS = 11; //please kiss

	public final static int CHATLOG_TYPE_VIDEO = 12; //video

	public final static int CHAT_TYPE_TYPE_INVITE = 13; //invite


	public final static int CHATLOG_TYPE_PLEASE_VIDEO = 14; //Request video

	public final static int CHATLOG_TYPE_PLEASE_PHOTO = 15; //Request photo

	public final static int CHATLOG_TYPE_PAY_VIDEO = 16; //pay for video

	public final static int CHATLOG_TYPE_PAY_PHOTO = 17; //pay for photo

	public final static int CHATLOG_TYPE_HIDE = 18; //hid content

	/**
	 * 解析Json
	 *
	 * @param json Json
	 * @return ChatLog
	 */
	public static ChatLog parseJson(String json) {
		ChatLog result = null;

		try {
			// A null string yields null without parsing. Text that is not a JSON object throws in
			// the constructor and also ends with null.
			if (json != null) {
				JSONObject obj = new JSONObject(json);
				result = parseJson(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解析Json
	 *
	 * @param obj JSONObject
	 * @return ChatLog
	 */
	public static ChatLog parseJson(JSONObject obj) {

		ChatLog result;

		if (obj != null) {

			result = new ChatLog();

			// Keys are read one after another. If one has the wrong type, the exception skips
			// every later key, but the partly filled object is still returned. For example, a
			// non-numeric Pubtime leaves FromUserId, ToId, OwnerUserId and Content at their
			// defaults.
			try {

				if (!obj.isNull("LogId")) {
					result.LogId = obj.getLong("LogId");
				}
				if (!obj.isNull("UserId")) {
					result.UserId = obj.getInt("UserId");
				}
				if (!obj.isNull("UserNick")) {
					result.UserNick = obj.getString("UserNick");
				}
				if (!obj.isNull("Type")) {
					result.Type = obj.getInt("Type");
				}
				if (!obj.isNull("Pubtime")) {
					result.Pubtime = obj.getLong("Pubtime");
				}
				if (!obj.isNull("FromUserId")) {
					result.FromUserId = obj.getInt("FromUserId");
				}
				if (!obj.isNull("ToId")) {
					result.ToId = obj.getInt("ToId");
				}
				if (!obj.isNull("OwnerUserId")) {
					result.OwnerUserId = obj.getInt("OwnerUserId");
				}
				if (!obj.isNull("Content")) {
					// The raw text is kept and also parsed a second time by ChatContent.parseJson
					// into Content.
					result.ContentString = obj.getString("Content");
					result.Content = ChatContent.parseJson(result.ContentString);
				}

			} catch (JSONException exp) {
				exp.printStackTrace();
			}

		} else {
			result = null;
		}

		return result;
	}

	/**
	 * 解析Json
	 *
	 * @param json Json
	 * @return ArrayList<ChatLog>
	 */
	public static ArrayList<ChatLog> parseJsonArray(String json) {
		ArrayList<ChatLog> result = null;

		try {
			JSONArray jsonArray = new JSONArray(json);

			result = parseJsonArray(jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 解析Json
	 *
	 * @param jsonArray JSONArray
	 * @return ArrayList<ChatLog>
	 */
	public static ArrayList<ChatLog> parseJsonArray(JSONArray jsonArray) {
		ArrayList<ChatLog> result;

		if (jsonArray != null) {

			result = new ArrayList<ChatLog>();

			// An empty array gives an empty list. An element that is not a JSON object makes
			// getJSONObject throw and is skipped, so the list can be shorter than the array.
			for (int i = 0; i < jsonArray.length(); i ++) {
				ChatLog item = null;
				try {
					item = ChatLog.parseJson(jsonArray.getJSONObject(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (item != null) {
					result.add(item);
				}

			}

		} else {
			result = null;
		}

		return result;
	}

	/**
	 * 转换为Json
	 *
	 * @return String Json
	 */
	public String toJson() {
		JSONObject map = new JSONObject();
		String result = null;

		try {
			// Passing null to put removes the key, so null fields such as LogId or UserNick are
			// left out of the output rather than written as JSON null.
			map.put("LogId", LogId);
			map.put("UserId", UserId);
			map.put("UserNick", UserNick);
			map.put("Type", Type);

			map.put("Content", Content != null ? Content.toJson() : null);
			map.put("Pubtime", Pubtime);
			map.put("FromUserId", FromUserId);
			map.put("ToId", ToId);
			map.put("OwnerUserId", OwnerUserId);

			result = map.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 转换为字符串
	 *
	 * @return String
	 */
	public String toString() {
		String result;

		result = toJson();

		return result;
	}
}
