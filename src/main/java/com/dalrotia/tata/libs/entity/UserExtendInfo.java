/*
 * Carries a user's extended profile, meaning photos, tags and free-text attributes, and converts
 * it to and from JSON with Gson. parseJson builds an instance from a JSON string, toJson writes
 * every field back out, and toString returns that JSON, so printing an instance shows the whole
 * profile.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户扩展信息类 该类为可序列化的类, 实现了序列化接口.
 */
public class UserExtendInfo implements Serializable {
	/**
	 * When the JSON lacks them, UserId and IsAttentioned keep 0 and Photo keeps an empty list,
	 * while the other fields stay null.
	 */
	public Integer UserId = 0;
	
	public ArrayList<Photo> Photo = new ArrayList<Photo>();
	
	public String Love;
	
	public String Sex;
	
	public String LoveStatus;
	
	public String Sign;
	
	public String Height;
	
	public String Weight;
	
	public String Constellation;
	
	public String Hubby;
	
	public String Sports;
	
	public String Music;
	
	public String Cartoon;
	
	public String Movie;
	
	public String Book;
	
	public String Food;
	
	public String Travel;
	
	public String Job;
	
	public String VCR;
	
	public String VCRThumb;
	
	public Integer IsAttentioned = 0;

	public List<Tag> Tag;

	/**
	 * 将json 字符串转换为相应的类
	 */
	public static UserExtendInfo parseJson(String json) {
		Gson gson = new Gson();
		UserExtendInfo item = gson.fromJson(json, UserExtendInfo.class);
		return item;
	}

	/**
	 * 将当前对象转换为json 字符串
	 */
	public String toJson() {

		Gson gson = new Gson();

		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		return toJson();
	}
	
}
