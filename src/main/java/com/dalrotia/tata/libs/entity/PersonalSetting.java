/*
 * Per-user chat settings read from and written to JSON by Gson, including nested lists of
 * PriceList and Skills objects.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PersonalSetting
{
	public Integer ChatNumber;
	public Integer MaxChatNumber;
	public Integer IsOpen;
	/**
	 * These limits keep 100000 and 50 when the JSON omits them; all other fields stay null in that
	 * case.
	 */
	public Integer MaxPayChatPrice=100000;
	public Integer MinPayChatPrice=50;
	public Integer CurrentChatNum;
	public ArrayList<PriceList> PriceList;
	public ArrayList<String> DefaultMoney;
	public ArrayList<Skills> Skills;
	
	/**
	 * Null or empty input returns null.
	 */
	public static PersonalSetting parseJsonOpen(String json) {
		Gson gson = new Gson();
		PersonalSetting setting = gson.fromJson(json,
				PersonalSetting.class);
		return setting;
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
