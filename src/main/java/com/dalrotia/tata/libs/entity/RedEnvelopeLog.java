/*
 * Record of one claim on a red envelope, extending BaseUser and mapped with Gson. parseJsonOpen
 * reads an object holding a log plus a hint list, while parseJsonArrary reads a count, the parent
 * RedEnvelope and a list of logs. Fields with initial values keep them when keys are absent.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class RedEnvelopeLog extends BaseUser implements Serializable {
	/** 领包记录ID */
	public Integer LogId = 0;
	/** 领取人id */
	public Integer FromId = 0;
	public String FromUserIcon;
	public String FromUserNick;
	/** 红包ID */
	public Integer RedEnvelopeId = 0;
	/** 当前领包人获得红包金额，RMB分 */
	public Integer Money = 0;
	/** 包过期时间，UTC时间戳 */
	public Long CreateTime = 0L;
	/** 抢包时间，UTC时间戳 */
	public Long ReplyTime = 0L;
	/** 状态，0:待领取，1:已领取，7:领取过期 */
	public Integer Status = 0;
	/** 红包留言 */
	public String Message;
	/** 剩余存活时间，单位分钟 */
	public Integer RemainTime = 0;
	/** 接包状态，0:待接包，1:缺钱，2:不需要，3:接包成功 */
	public Integer AcceptStatus;
	/** 后台帮发的发包人信息 */
	public String Reply;
	/**1:红包 2:音频 3:图片*/
	public Integer Type = 1;
	/** 1:支付成功 0:支付中 2：支付失败 */
	public int SendStatus = 0;
	// 发包语音
	public Integer Duration; // 音频时长
	public String Url;
	public String ThumbUrl;
	/**
	 * Primitive float, the downloaded fraction 0..1: a JSON null leaves it 0.
	 */
	public float Progress = 0;

	/**
	 * Returns the RedEnvelopeLogOpen wrapper, not a RedEnvelopeLog; the log itself is in its
	 * RedEnvelopeLog field.
	 */
	public static RedEnvelopeLogOpen parseJsonOpen(String json) {
		Gson gson = new Gson();
		RedEnvelopeLogOpen logOpen = gson.fromJson(json,
				RedEnvelopeLogOpen.class);
		return logOpen;
	}

	public static RedEnvelopeLog parseJson(String json) {
		Gson gson = new Gson();
		RedEnvelopeLog redEnvelopeLog = gson.fromJson(json,
				RedEnvelopeLog.class);
		return redEnvelopeLog;
	}

	/**
	 * Overrides BaseUser's toJson so the claim fields appear alongside the inherited user fields.
	 */
	@Override
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}

	public class RedEnvelopeLogs {
		public Integer count;
		public RedEnvelope redEnvelope;
		public ArrayList<RedEnvelopeLog> result;
	}

	/**
	 * The JSON must be an object with "count", "redEnvelope" and "result" keys; the key names must
	 * match these field names exactly.
	 */
	public static RedEnvelopeLogs parseJsonArrary(String json) {
		Gson gson = new Gson();
		RedEnvelopeLogs bean = gson.fromJson(json, RedEnvelopeLogs.class);
		return bean;
	}

	public class HintItem {
		public String Title;
		public ArrayList<String> Content;
	}

	/**
	 * Static so that it can be created without an outer RedEnvelopeLog instance.
	 */
	public static class RedEnvelopeLogOpen {
		public RedEnvelopeLog RedEnvelopeLog;
		public ArrayList<HintItem> Hint;
	}
}
