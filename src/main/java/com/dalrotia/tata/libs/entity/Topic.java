/*
 * Holds one topic or service entry mapped field for field from JSON with Gson, and also acts as a
 * list item that measures how much of its bound view is on screen. parseJson and toJson round-trip
 * a single object, and toString returns that same JSON. parseJsonArrary reads an object holding
 * count and result into Topics, while parseJsonArrarys reads a bare JSON array.
 * getVisibilityPercents refills the shared mCurrentViewRect on each call, and the two hidden-edge
 * checks read that rect, so they only mean something right after it has been filled.
 */
package com.dalrotia.tata.libs.entity;

import android.graphics.Rect;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrotia.tata.libs.view.ListItem;

import java.util.ArrayList;

public class Topic extends BaseUser implements ListItem{
	/**
	 * Gson builds the object through the no-argument constructor, so keys missing from the JSON
	 * keep these initial values. Fields with no initializer, such as Title or TemporaryId, stay
	 * null.
	 */
	public Integer TopicId = 0;
	public Integer Attentions = 0;
	
	public Integer Fans = 0;
	
	public Integer FullHot = 0;
	
	public Long CreateTime = 0L;
	
	public Integer SubmitStuas = 0;
	
	public String TopicImage;

	public Integer ItemType = 0;
	
	
	public Integer Score = 0;
	
	public Integer Duration = 0;
	
	public String Title;

	public String Url = "";

	public Integer TemporaryId;
	
	public Integer Type = 0;
	
	public Integer SendStatus = 0;
	
	public Float Progress = 0f;

	// 服务主题的字段，同 ServiceTopic
	public Integer ServiceId = 0;// 服务Id
	public String Intro;// 主题简介
	public Integer Sort = 0;
	public Integer Money;// 服务价格
	public String ServiceTag;// 服务标签，多个用,分割
	public String TimeText;// 提供的时间
	public String ServiceImage; // 主题图片
	public Integer CoverId = 0;// 上传封面的ID
	public int ServiceType = 0;// 服务形式 1视频唠嗑,2才艺,3约会
	public Integer IsFree = 0;// 是否开启免费:0 = 不开启,1 = 开启
	public Integer SuccessedCount;// 支付完成人数
	public Integer IsplayType = 0;// 1 用户点击暂停的视频
	


	/**
	 * 将json 字符串转换为相应的类
	 */
	public static Topic parseJson(String json) {
		Gson gson = new Gson();
		Topic mTopic = gson.fromJson(json, Topic.class);
		return mTopic;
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
	
	public static Topics parseJsonArrary(String json) {
		Gson gson = new Gson();
		Topics bean = gson.fromJson(json, Topics.class);
		return bean;
	}
	
	public static ArrayList<Topic> parseJsonArrarys(String json) {
		Gson gson = new Gson();
		ArrayList<Topic> arrayList = gson.fromJson(json, new TypeToken<ArrayList<Topic>>() {
		}.getType());
		return arrayList;
	}
	
	/**
	 * Shape of a paged response, a count plus the result list, as filled by parseJsonArrary.
	 */
	public class Topics {

		public Integer count;

		public ArrayList<Topic> result;

	}
	
	/**
	 * Scratch rect that every getVisibilityPercents call overwrites and that
	 * viewIsPartiallyHiddenTop and viewIsPartiallyHiddenBottom then read.
	 */
	private final Rect mCurrentViewRect = new Rect();

	/**
	 * Starts at 100 and lowers the value only when one edge is clipped. The top check wins, so the
	 * bottom is examined only when the visible top is 0. With height 200 and visible top 50, the
	 * result is (200-50)*100/200 = 75. With top 0 and visible bottom 120, it is 120*100/200 = 60.
	 * A null view or a fully shown one returns 100, and the height > 0 guards keep the division
	 * from running on an unmeasured view.
	 */
	@Override
	public int getVisibilityPercents(View currentView) {
		int percents = 100;

		if (currentView != null) {
			currentView.getLocalVisibleRect(mCurrentViewRect);
			final int height = currentView.getHeight();

			if (viewIsPartiallyHiddenTop()) {
				int edge = 0;

				if (height > 0 && mCurrentViewRect.top > 0) {
					edge = height - mCurrentViewRect.top;
				}
				if (edge > 0 && height > 0)
					percents = (height - mCurrentViewRect.top) * 100 / height;
			} else if (viewIsPartiallyHiddenBottom(height)) {
				int edge = 0;

				if (height > 0 && mCurrentViewRect.bottom > 0) {
					edge = height - mCurrentViewRect.bottom;
				}
				if (edge > 0 && height > 0)
					percents = mCurrentViewRect.bottom * 100 / height;
			}

			setVisibilityPercentsText(currentView, percents);

		}

		return percents;
	}

	private void setVisibilityPercentsText(View currentView, int percents) {
	}

	private boolean viewIsPartiallyHiddenBottom(final int height) {
		return mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height;
	}

	private boolean viewIsPartiallyHiddenTop() {
		return mCurrentViewRect.top > 0;
	}

	@Override
	public void setActive(View currentView, int position) {
	}

	@Override
	public void deactivate(View currentView, int position) {
	}
	
	
}
