package com.dalrotia.tata.libs.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片
 * 
 * 
 */
public class Photo implements Serializable {
	public Integer PhotoId = 0;// 图片ID，上传的时候不用要
	public Integer UserId; // 用户ID
	public String Url; // 图片地址，(这里的URL需要加入前缀)
	public Integer Width; // 图片（原图）宽度
	public Integer Height; // 图片（原图）高度
	public Integer Size; // 图片（原图）大小
	public String Intro; // 图片简介
	public String Thumb; // 图片缩略图地址，（同上）
	public String HdImage; // 图片清晰地址
	public Long Pubtime; // 发送时间戳，这里需填客户端本地时间戳（毫秒）
	public Integer CategoryId; // 1:围观图片 2:用户图片 3:VIP用户图片
	public Integer SendStatus = 0; // 1:发送成功 2:失败
	public String Audio; // 语音
	public Integer Duration; // 音频时长
	public Integer SendAudioStatus = 0; // 发送状态 0上传中 1 成功 2:失败
	public Float Progress = 0.0f; // 融云进度
	/**
	 * Primitive int: Gson leaves it 0 when the JSON value is null.
	 */
	public int TypePhoto = 0;// 0是未确定 1是占位 2是照片 融云列表显示数据表
	public int AudioStatuas = 0; // 0 停止状态 1 播放状态 融云数据表
	public String City = "";// 城市
	public Double LonX = 0.0; // LonX
	public Double LatY = 0.0; // LatY
	public Integer IsAttentioned = 0;// 是否已关注，1:关注 0:未关注
	public Integer Type = 0;// 1:声音 2:视频
	public String UserIcon;// 用户头像
	public String UserNick;// 用户昵称
	public Integer IsPayService = 0;// 是否开通服务，1:开通
	public Integer IsPayChat = 0;// 是否收费聊天，1:收费
	public Integer FullHot = 0;// 完整热度

	public static Photo parseJson(String json) {
		Gson gson = new Gson();
		Photo mPhoto = gson.fromJson(json, Photo.class);
		return mPhoto;
	}

	/**
	 * The TypeToken keeps Photo as the element type of the list.
	 */
	public static ArrayList<Photo> parseJsonArrarys(String json) {
		Gson gson = new Gson();
		ArrayList<Photo> arrayList = gson.fromJson(json,
				new TypeToken<ArrayList<Photo>>() {
				}.getType());
		return arrayList;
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
	 * Maps a response shaped as {"count":..., "result":[...]}.
	 */
	public class Photos {
		public Integer count;
		public ArrayList<Photo> result;
	}

	/**
	 * Unlike parseJsonArrarys, this returns the count/result wrapper, not a bare list.
	 */
	public static Photos parseJsonArrary(String json) {
		Gson gson = new Gson();
		Photos bean = gson.fromJson(json, Photos.class);
		return bean;
	}

	/**
	 * Values of CategoryId.
	 */
	public final static int PHOTO_CATEGORY_IMAGERY = 	1;
	public final static int PHOTO_CATEGORY_PHOTO = 		2;
	public final static int PHOTO_CATEGORY_VIP_PHOTO = 	3;
}
