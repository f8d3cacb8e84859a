/*
 * Describes a message to display (text, display action, target, icon, link, sender and title) and
 * converts it to and from JSON with org.json. parseJson(String) turns the text into a JSONObject
 * for parseJson(JSONObject), which fills only the keys present. toJson writes the same eleven keys
 * back.
 */
package com.dalrotia.tata.libs.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBody {

	public String Message = "";
	//"Increase"（透明向上，自动消失)
	//"Default"（透明向上变大，渐变消失)
	//"Blink"（闪烁，渐变消失)
	//"SlipBottom"（从下向上展开，渐变消失)
	//"SlipAll"（从下向上展开,滑动消失)
	public String Action = "";
	//"Notice"（弹出私信和通知) "Chat"（弹出对象聊天 ），"Gift"（弹出提示窗:我收到了...，是否去看看热闹 ）
	public String Target = "";
	// "Promotion":个人头像(+UserId)
	// "Inbox":个人头像(+UserId ),私信
	// "Notify":通知图标
	// "Comment":个人头像(+TargetId:Context or DiaryId ),评论(和日记图标)
	// "Diary":个人头像(+UserId),日记图标(日记内容)
	// "Income":钻石皇冠图标
	// "Expenditure":Other个人头像(+UserId),彩灯
	// "Gift":Other个人头像(+UserId 道具图标,Lovecion
	public String UserIcon = "";
	public String Url = "";
	/**
	 * PubTime, UserNick, Content and UserId start null, so toJson leaves them out until parseJson
	 * or a caller sets them. The other strings start empty and are always written.
	 */
	public Long PubTime;
	public String UserNick;
	public String Content;
	public Integer UserId;
	public String Title = "";
	public Integer TargetId = 0;
	/**
	 * Type is neither read by parseJson nor written by toJson, so it keeps 0 after a JSON round
	 * trip unless code sets it directly.
	 */
	public Integer Type = 0;
	
	/**
	 * 解析Json
	 * 
	 * @param json
	 *            Json
	 * @return MessageBody
	 */
	public static MessageBody parseJson(String json) {
		MessageBody result = null;

		try {
			// A null string returns null. Text that is not a JSON object throws in the constructor
			// and also ends with null.
			if (json != null) {
				JSONObject obj = new JSONObject(json);
				result = parseJson(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static MessageBody parseJson(JSONObject obj) {

		MessageBody result;

		if (obj != null) {

			result = new MessageBody();

			// A wrongly typed value ends the reads early, but the partly filled object is
			// returned. For example, a non-numeric UserId leaves Title at "" and TargetId at 0.
			try {

				if (!obj.isNull("Message")) {
					result.Message = obj.getString("Message");
				}

				if (!obj.isNull("Action")) {
					result.Action = obj.getString("Action");
				}
				if (!obj.isNull("Target")) {
					result.Target = obj.getString("Target");
				}
				if (!obj.isNull("UserIcon")) {
					result.UserIcon = obj.getString("UserIcon");
				}
				if (!obj.isNull("Url")) {
					result.Url = obj.getString("Url");
				}
				if (!obj.isNull("PubTime")) {
					result.PubTime = obj.getLong("PubTime");
				}
				if (!obj.isNull("UserNick")) {
					result.UserNick = obj.getString("UserNick");
				}
				if (!obj.isNull("Content")) {
					result.Content = obj.getString("Content");
				}
				if (!obj.isNull("UserId")) {
					result.UserId = obj.getInt("UserId");
				}
				if (!obj.isNull("Title")) {
					result.Title = obj.getString("Title");
				}
				if (!obj.isNull("TargetId")) {
					result.TargetId = obj.getInt("TargetId");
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
	 * 转换为Json
	 * 
	 * @return String Json
	 */
	public String toJson() {
		JSONObject map = new JSONObject();
		String result = null;

		try {

			map.put("Message", Message);

			map.put("Action", Action);
			map.put("Target", Target);
			map.put("UserIcon", UserIcon);
			map.put("Url", Url);
			map.put("PubTime", PubTime);
			map.put("UserNick", UserNick);
			map.put("Content", Content);
			map.put("UserId", UserId);
			map.put("Title", Title);
			map.put("TargetId", TargetId);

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
