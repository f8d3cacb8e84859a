/*
 * Holds the WeChat Pay merchant ID, API key and app ID as static constants.
 */
package com.dalrotia.tata.main.wxapi;

/**
 * 微信支付相关参数
 */
public class Constants {
	// 商户号
	public static final String MCH_ID = "YOUR_MCH_ID";

	// API密钥
	public static final String API_KEY = "YOUR_API_KEY";

	/**
	 * The app ID, kept alongside the merchant ID and API key.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
