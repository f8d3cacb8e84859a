/*
 * Voice recording record converted by hand with org.json. The string parsers build the JSON value
 * and delegate to the object and array overloads, and the array parser calls parseJson per
 * element. Only AudioId, Type, Url and Duration travel through JSON. Errors are printed and
 * swallowed, leaving null or a partly filled object.
 */
package com.dalrotia.tata.libs.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordAudio extends BaseEntity implements Serializable{
	public Integer AudioId; // 语音唯⼀一ID
	public Integer Type; // 语音类型 上传固定为0
	public String Url; // 语音⽂文件地址
	public Integer Duration; //声音时长
	
	public static int TYPE_HUG = 1; //抱抱
	public static int TYPE_KISS = 2;//亲亲
	public static int TYPE_REWARD = 3;//打赏
	public static int TYPE_PLEASE_HUG = 4;//要抱抱
	public static int TYPE_PLEASE_KISS = 5;//要要亲亲
	/**
	 * UpStatuas and Platform are neither read by parseJson nor written by toJson, so they exist
	 * only in memory.
	 */
	public Integer UpStatuas = 0;  //上传状态
	public String Platform = null;  //平台说明
	
	public static RecordAudio parseJson(String json) {
		RecordAudio pai = null;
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
	 * A missing or null key leaves the field null. A value that cannot be read, such as
	 * "Duration":"long", stops parsing there but the object is still returned with the fields read
	 * so far.
	 */
	public static RecordAudio parseJson(JSONObject jo) {
		RecordAudio cs = null;
		if (jo == null) {
			cs = null;
		}else {
			cs = new RecordAudio();
			try {
				if (!jo.isNull("AudioId")) {
					cs.AudioId = jo.getInt("AudioId");
				}
				if (!jo.isNull("Type")) {
					cs.Type = jo.getInt("Type");
				}
				if (!jo.isNull("Url")) {
					cs.Url = jo.getString("Url");
				}
				if (!jo.isNull("Duration")) {
					cs.Duration = jo.getInt("Duration");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cs;
	}
	
	/**
	 * Text that cannot be parsed as a JSON array prints a stack trace and returns null.
	 */
	public static ArrayList<RecordAudio> parseJsonArray(String json) {
		ArrayList<RecordAudio> arrayList = null;
		try {
			JSONArray array = new JSONArray(json);
			arrayList = parseJsonArray(array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	
	/**
	 * Non-object elements are skipped; an empty array gives an empty list.
	 */
	public static ArrayList<RecordAudio> parseJsonArray(JSONArray array) {
		ArrayList<RecordAudio> arrayList = null;
		if (array == null) {
			arrayList = null;
		} else {
			arrayList = new ArrayList<RecordAudio>();
			for (int i = 0; i < array.length(); i++) {
				RecordAudio model = null;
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
	 * Null fields are left out of the output because org.json drops null values.
	 */
	public String toJson(){
		JSONObject jo = null;
		String json = null;
		try {
			jo = new JSONObject();
			jo.put("AudioId", AudioId);
			jo.put("Type", Type);
			jo.put("Url", Url);
			jo.put("Duration", Duration);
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
