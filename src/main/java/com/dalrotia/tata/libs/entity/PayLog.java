/*
 * Payment record converted by hand with org.json, following the same pattern as the other entity
 * classes. The string overloads build a JSONObject or JSONArray and delegate to the object
 * overloads, and the array parser calls parseJson per element. PayTime is a Date in the object but
 * epoch milliseconds in JSON, on both the read and the write side. A JSONException is printed and
 * swallowed, so callers get null or a partly filled record.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* PayLog 付款记录
*/
public class PayLog extends BaseEntity implements
		Serializable {
	public Integer LogId; // 唯⼀一ID (暂时不用)
	public Integer UserId; // 充值⽤用户Id
	public Double Money; // 充值RMB
	public Integer ShenBi; // 充值身币
	public String Platform; // 充值平台
	public String BuyerAccount; // 付款账户（参考）
	public Integer Before; // 之前余额
	public Integer After; // 到帐余额
	public Date PayTime; // 充值时间（服务器时间）
	public Integer Status; // 充值状态（1:成功 其它值：各个第三方支付平台校验错误Id）
	public String Error; // 微信支付寄存字段 value= transaction_id
	public String TradeNo; //支付宝支付字段 = Trade_no

	public static PayLog parseJson(String json) {
		PayLog pai = null;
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
	 * Reading stops at the first bad value and later fields stay null. For example,
	 * "PayTime":"abc" makes getLong throw, so Status, Error and TradeNo are never read.
	 */
	public static PayLog parseJson(JSONObject jo) {
		PayLog cs = null;
		if (jo == null) {
			cs = null;
		}

		else {
			cs = new PayLog();
			try {
				if (!jo.isNull("LogId")) {
					cs.LogId = jo.getInt("LogId");
				}

				if (!jo.isNull("UserId")) {
					cs.UserId = jo.getInt("UserId");
				}

				if (!jo.isNull("Money")) {
					// Money is read as a double, so a value such as 12.5 keeps its fraction,
					// unlike the Integer amount fields.
					cs.Money = jo.getDouble("Money");
				}

				if (!jo.isNull("ShenBi")) {
					cs.ShenBi = jo.getInt("ShenBi");
				}

				if (!jo.isNull("Platform")) {
					cs.Platform = jo.getString("Platform");
				}

				if (!jo.isNull("BuyerAccount")) {
					cs.BuyerAccount = jo.getString("BuyerAccount");
				}

				if (!jo.isNull("Before")) {
					cs.Before = jo.getInt("Before");
				}

				if (!jo.isNull("After")) {
					cs.After = jo.getInt("After");
				}

				if (!jo.isNull("PayTime")) {
					// Date(long) takes milliseconds since the epoch; a value of 60000 is one
					// minute past it.
					cs.PayTime = new Date(
							jo.getLong("PayTime"));
				}

				if (!jo.isNull("Status")) {
					cs.Status = jo.getInt("Status");
				}

				if (!jo.isNull("Error")) {
					cs.Error = jo.getString("Error");
				}
				
				if (!jo.isNull("TradeNo")) {
					cs.TradeNo = jo.getString("TradeNo");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cs;
	}

	public static ArrayList<PayLog> parseJsonArray(
			String json) {
		ArrayList<PayLog> arrayList = null;
		try {
			JSONArray array = new JSONArray(json);
			arrayList = parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}

	/**
	 * Elements that are not JSON objects are skipped. An empty array gives an empty list, while a
	 * null array gives null.
	 */
	public static ArrayList<PayLog> parseJsonArray(
			JSONArray array) {
		ArrayList<PayLog> arrayList = null;
		if (array == null) {
			arrayList = null;
		} else {
			arrayList = new ArrayList<PayLog>();
			for (int i = 0; i < array.length(); i++) {
				PayLog model = null;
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
	 * Null fields are dropped from the output by org.json's put, so parseJson reads them back as
	 * null.
	 */
	public String toJson() {
		JSONObject jo = null;
		String json = null;
		try {
			jo = new JSONObject();
			jo.put("LogId", LogId);
			jo.put("UserId", UserId);
			jo.put("Money", Money);
			jo.put("ShenBi", ShenBi);
			jo.put("Platform", Platform);
			jo.put("BuyerAccount", BuyerAccount);
			jo.put("Before", Before);
			jo.put("After", After);
			// The check avoids calling getTime on null. The value is written as milliseconds,
			// which is what parseJson expects.
			if (PayTime != null) {
				jo.put("PayTime", PayTime.getTime());
			}
			jo.put("Status", Status);
			jo.put("Error", Error);
			jo.put("TradeNo", TradeNo);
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
