/*
 * Represents a user account record built on BaseUser and mapped to and from JSON with Gson.
 * parseJson reads one record, and parseJsonArrary reads an object with count and result into
 * UserInfos. toJson and toString write the record back out, with Token, Mobile and Email included
 * as ordinary JSON fields.
 */
package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户类 该类为可序列化的类, 实现了序列化接口.
 */
public class UserInfo extends BaseUser implements Serializable {
	
	public String UserName;
	
	public Long VipExpires = 0L;
	
	public Integer Money = 0;
	
	public Integer Charm = 0;
	
	public Integer Expenditure = 0;
	
	public Integer Fans = 0;
	
	public Integer Attention = 0;
	
	public Double Income = 0.0;
	
	public Integer FullHot = 0;
	
	public Integer Complete = 0;
	
	public String Email;
	
	public String Mobile;
	
	public String Address;
	
	public String Hometown;
	
	public String Platform;
	
	/**
	 * Starts as an empty string rather than null, so a record parsed without a Token key still
	 * yields "".
	 */
	public String Token = "";
	
	public Integer RoleLevel = 0;
	
	public Integer AgentRating = 0;
	
	public Integer CouldFreeVideoLive = 0;// 1:可以免费视频一次
	/**
	 * 将json 字符串转换为相应的类
	 */
	public static UserInfo parseJson(String json) {
		Gson gson = new Gson();
		UserInfo userInfo = gson.fromJson(json, UserInfo.class);
		return userInfo;
	}

	/**
	 * 将当前对象转换为json 字符串
	 */
	@Override
	public String toJson() {

		Gson gson = new Gson();

		return gson.toJson(this);
	}
	
	@Override
	public String toString() {
		return toJson();
	}
	
	public static UserInfos parseJsonArrary(String json) {
		Gson gson = new Gson();
		UserInfos bean = gson.fromJson(json, UserInfos.class);
		return bean;
	}
	
	/**
	 * Wraps a list response: the count alongside the result records.
	 */
	public class UserInfos {

		public Integer count;

		public ArrayList<UserInfo> result;

	}
	
}
