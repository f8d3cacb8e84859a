package com.dalrotia.tata.libs.entity.onlinestore;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The discount table of the pay screens, one ArrayType per way of paying.
 */
public class Discount {

	public ArrayList<ArrayType> ArrayType;

	public static Discount parseJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, Discount.class);
	}
}
