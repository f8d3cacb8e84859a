/*
 * Operations activity record mapped to and from JSON by Gson through its field names. No field has
 * an initial value, so absent keys stay null.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * OPAcitvity 运营活动
 */
public class OPAcitvity{
	public Integer OPAcitvityId; // 唯⼀一ID
	public String Title; // 标题
	public String Thumb; // 展⽰示图
	public Long PubTime; // 发布时间
	public String Content;// 内容
	public String Url;// Url
	
	public static OPAcitvity parseJson(String json) {
		Gson gson = new Gson();
		OPAcitvity mOPAcitvity = gson.fromJson(json, OPAcitvity.class);
		return mOPAcitvity;
	}

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * The TypeToken keeps the element type as OPAcitvity instead of a generic map.
	 */
	public static ArrayList<OPAcitvity> parseJsonArrary(String json) {
		Gson gson = new Gson();
		ArrayList<OPAcitvity> arrayList = gson.fromJson(json,
				new TypeToken<ArrayList<OPAcitvity>>() {
				}.getType());
		return arrayList;
	}
}
