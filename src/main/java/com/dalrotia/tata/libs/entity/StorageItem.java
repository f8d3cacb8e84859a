/*
 * An inventory entry with id, type, name and count, converted to and from JSON by Gson using field
 * names. parseJsonArrary reads an object with count and result keys into a StorageItems, and two
 * negative constants give fixed item ids.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.util.ArrayList;

public class StorageItem {

	public static final int ITEM_ID_BAOBAO = -1;
	public static final int ITEM_ID_QIQI = -2;

	public Integer ItemId;
	public Integer Type;
	public String Name;
	public Integer Num;

	public static StorageItem parseJson(String json) {
		// The new instance is replaced by Gson's result, which is null when the input is null or
		// empty.
		StorageItem storageItem = new StorageItem();

		Gson gson = new Gson();
		storageItem = gson.fromJson(json, StorageItem.class);

		return storageItem;

	}

	/**
	 * Shape of the list response: the count and result keys map onto these fields by name.
	 */
	public class StorageItems {
		public Integer count;
		public ArrayList<StorageItem> result;
	}

	public String toJson() {
		String result = null;

		Gson gson = new Gson();
		result = gson.toJson(this);

		return result;
	}

	public String toString() {
		return this.toJson();
	}

	public static StorageItems parseJsonArrary(String strResult) {
		Gson gson = new Gson();
		StorageItems bean = gson.fromJson(strResult, StorageItems.class);
		return bean;
	}

}
