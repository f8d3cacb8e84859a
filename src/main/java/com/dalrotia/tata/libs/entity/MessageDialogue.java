/*
 * Holds one conversation entry in a message list and maps it to and from JSON with Gson, matching
 * JSON keys to the public field names. Most fields start at -10000 or an empty string, so a key
 * missing from the JSON leaves that marker in place. CurrentTime, StartTime and EndTime have no
 * initial value and stay null when absent. switchBaseUserToMessageDialogue fills an entry from a
 * BaseUser, taking the local user id from TataApplication's ticket.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrotia.tata.libs.TataApplication;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息：会话列表
 * 
 */
public class MessageDialogue implements Serializable {

	/**
	 * Fixed negative ids, kept apart from the -10000 initial value used by the id fields.
	 */
	public static final int SYSTEM_USERID_MANAGE = -1;// 管理
	public static final int SYSTEM_USERID_RECEIVE_REQUSE = -2;// 收到的请求
	public static final int SYSTEM_USERID_SEND_REQUSE = -3;// 聊天接通消息
	public static final int SYSTEM_USERID_RED_PACKET = -4;

	/**
	 * Gson only writes keys that are present, so an absent "DialogueId" keeps -10000, while an
	 * explicit JSON null sets this Integer to null.
	 */
	public Integer DialogueId = -10000; // 对话Id
	public Integer UserId = -10000; // 用户ID
	public Integer OppositeId = -10000; // 对方UserId
	public String OppositeNick = ""; // 对方Nick
	public String OppositeIcon = ""; // 对方Icon
	public Integer OppositeIsVip = -10000; // 是否为VIP
	public Integer OppositeLevel = -10000; // 对方Level
	public Integer OppositeIsVerify = -10000; // 是否为实名认证
	public String OppositeGender = ""; // 对方Gender性别 0(不明)、1(男)、2(女)
	public String OppositeCity = ""; // 对方City所在城市
	public String OppositeBirthday = ""; // 对方出生日期
	public String LastContent = ""; // 最后一条消息内容，若是音频，则是对应的URL
	public String OppositeChongHao = ""; // 对方虫号，单聊的时候，显示为“神秘用户”
	public Long CurrentTime; // 查询时候的服务器时间，同步时候需要用到
	public Long StartTime; // 开始时间，请求此时间的前一个小时的数据
	public Long EndTime; // 结束时间，当前服务器时间-2分钟

	public Integer QueryType = 0; // 查询类型，0:用户买我的 1:我买用户的
	public Integer BuyUserId = 0; // 购买人id
	public Integer BuyDuration = 0; // 花的时长
	public Integer PayStatus = 0; // 支付状态，1：支付成功，0：失败
	public Integer Money = 0; // 支付金额
	// 最后一条消息，取下来的消息可能不包括最后一条的时间内容，需要自己请求
	public Long LastTime = (long) -10000;
	public Integer LastType = -10000; // 最后类型（1 文本，2录音)
	public Integer NotSeeCount = -10000; // 未阅读数，（总会话未阅读消息数总和，显示在好友按钮上边）

	/**
	 * The TypeToken keeps the element type; with a raw ArrayList class Gson would build map
	 * elements instead of MessageDialogue objects. Null or empty input gives null, not an empty
	 * list.
	 */
	public static ArrayList<MessageDialogue> parseJsonArrary(String json) {
		Gson gson = new Gson();
		ArrayList<MessageDialogue> arrayList = gson.fromJson(json,
				new TypeToken<ArrayList<MessageDialogue>>() {
				}.getType());
		return arrayList;
	}

	public static MessageDialogue parseJson(String json) {
		Gson gson = new Gson();
		MessageDialogue mMessageDialogue = gson.fromJson(json,
				MessageDialogue.class);
		return mMessageDialogue;
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static String toJson(ArrayList<MessageDialogue> arrayList) {
		Gson gson = new Gson();
		return gson.toJson(arrayList);
	}

	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * 基础用户转化到消息会话类
	 * 
	 * @param bu
	 *            基础类
	 */
	public static MessageDialogue switchBaseUserToMessageDialogue(BaseUser bu) {
		MessageDialogue md = new MessageDialogue();
		// If getTicket() returns null this line throws NullPointerException; a null bu throws on
		// the next line. LastContent, the time fields and NotSeeCount are not copied and keep
		// their initial values.
		md.UserId = TataApplication.getTicket().UserId;
		md.OppositeBirthday = bu.Birthday;
		md.OppositeId = bu.UserId;
		md.OppositeNick = bu.UserNick;
		md.OppositeIcon = bu.UserIcon;
		md.OppositeIsVip = bu.IsVip;
		md.OppositeLevel = bu.Level;
		md.OppositeIsVerify = bu.IsVerify;
		md.OppositeGender = bu.Gender;
		md.OppositeCity = bu.City;
		return md;
	}
}
