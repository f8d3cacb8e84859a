/*
 * Payment notification fields mapped by Gson through the exact field names. There is no name
 * annotation, so a JSON key "package" is ignored and only "packageValue" fills that field.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

/**
 * 微信支付通知
 */
public class PayWx {
	public String appid; // 公众号
	public String noncestr; // 通知随机数
	/**
	 * Kept as a String; all fields here are strings, timestamp included, so numeric JSON values
	 * are read as text.
	 */
	public String packageValue; // package
	public String partnerid; // 商户号
	public String prepayid; // 预支付交易号
	public String sign; // 签名
	public String timestamp; // 时间戳

	public static PayWx parseJson(String json) {
		Gson gson = new Gson();
		PayWx mPayWx = gson.fromJson(json, PayWx.class);
		return mPayWx;
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
