/*
 * Red envelope record built on BaseUser, so Gson serialises and fills the inherited user fields
 * together with the ones declared here. Field initial values remain when keys are absent.
 * parseJsonArrary reads a paged wrapper holding a count and a list.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class RedEnvelope extends BaseUser implements Serializable {
	/** 红包ID */
	public Integer RedEnvelopeId = 0;
	/** 红包类型，0:全网包，1:我关注的，2:我聊天的 */
	public Integer Scope = 0;
	/** 红包总额，RMB分 */
	public Integer Money = 0;
	/** 发包数量，个 */
	public Integer Count = 0;
	/** 发包留言 */
	public String Message;
	/** 开始时间，UTC时间戳 */
	public Long BeginTime = 0L;
	/** 已领取数量 */
	public Integer Completed = 0;
	/** 状态，0:进行中，1:已领完，2:过期 已领完也需要额外请求新的红包 */
	public Integer Status = 0;
	/** 是否已领，1:已领，0:未领 */
	public Integer Opened = 0;
	/** 暂不提供指定功能，默认为1:公开 */
	public Integer Type = 0;
	
	public static RedEnvelope parseJson(String json) {
		Gson gson = new Gson();
		RedEnvelope redEnvelope = gson.fromJson(json, RedEnvelope.class);
		return redEnvelope;
	}

	/**
	 * Overrides BaseUser's toJson so the output includes the envelope fields as well.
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

	public class RedEnvelopes {
		public Integer count;
		public ArrayList<RedEnvelope> result;
	}

	/**
	 * Expects an object with "count" and "result" keys, not a bare array.
	 */
	public static RedEnvelopes parseJsonArrary(String json) {
		Gson gson = new Gson();
		RedEnvelopes bean = gson.fromJson(json, RedEnvelopes.class);
		return bean;
	}

}
