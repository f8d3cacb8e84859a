/*
 * Price option record with Gson helpers for a single item, a list, and turning a list back into a
 * JSON array.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class PriceList {
	public Integer MoneyId = 0;
	public String Text = "";
	public String Money = "";
	/**
	 * IsClosed has no initial value, unlike the other fields, so it is null when the key is
	 * absent.
	 */
	public Integer IsClosed;

	public static ArrayList<PriceList> parseJsonArrary(String json) {
		Gson gson = new Gson();
		ArrayList<PriceList> arrayList = gson.fromJson(json,
				new TypeToken<ArrayList<PriceList>>() {
				}.getType());
		return arrayList;
	}

	public static PriceList parseJsonOpen(String json) {
		Gson gson = new Gson();
		PriceList priceList = gson.fromJson(json,
				PriceList.class);
		return priceList;
	}

	/**
	 * Serialises the whole list, so the output is a JSON array of objects and can be read back
	 * with parseJsonArrary.
	 */
	public static String getStringArrayJson(ArrayList<PriceList> priceLists) {
		Gson gson = new Gson();
		return gson.toJson(priceLists);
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
