/*
 * Shows the user's push-notification preferences as check boxes, loads them from the server and
 * sends each toggle back as a one-entry change. Values live in the application-wide AppSetting
 * cache: bindList copies them into the boxes, and each successful reply passes fresh ones to that
 * cache. loadData serves both the fetch and the update, choosing the endpoint by whether data is
 * null, and disables every box until the reply or error arrives so a toggle cannot start during a
 * request.
 */
package com.dalrotia.tata.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息设置Activity
 */
public class ChatSettingActivity extends BaseAcitivity implements View.OnClickListener {

	/** 返回按钮 */
	private ImageView btnBack;

	/** 消息设置进度 */
	private ProgressBar progHeader;

	/** 消息设置 */
	private CheckBox chkAllNotify;

	/** 其他消息设置布局 */
	private LinearLayout pnlOther;

	/** 聊天请求设置 */
	private CheckBox chkPushChatRequest;

	/** 红包推送设置 */
	private CheckBox chkPushRedEnvelope;

	/** 话题推送设置 */
	private CheckBox chkPushTopic;

	/** 喜欢推荐 */
	private CheckBox chkPushRecommend;

	/** 新粉丝提醒 */
	private CheckBox chkNewFans;

	/** 免打扰模式 */
	private CheckBox chkMessageDND;

	/** 改变Listener监听 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// The other-settings panel follows the master box whichever box changed. The changed box's
		// tag is sent as the setting name, with "1" for checked and "0" otherwise.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (chkAllNotify.isChecked()) {
				pnlOther.setVisibility(View.VISIBLE);
			} else {
				pnlOther.setVisibility(View.GONE);
			}
			progHeader.setVisibility(View.VISIBLE);
			// If buildData fails it returns null, which makes loadData fetch settings instead of
			// saving the change.
			loadData(buildData(buttonView.getTag().toString(), isChecked ? "1" : "0"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		initView();
		// The boxes are filled from the cache before the listeners are attached, so this first
		// bind sends no updates; the fetch that follows then refreshes the cache.
		bindList();

		chkAllNotify.setOnCheckedChangeListener(onCheckedChangeListener);
		chkPushChatRequest.setOnCheckedChangeListener(onCheckedChangeListener);
		chkPushRedEnvelope.setOnCheckedChangeListener(onCheckedChangeListener);
		chkPushTopic.setOnCheckedChangeListener(onCheckedChangeListener);
		chkPushRecommend.setOnCheckedChangeListener(onCheckedChangeListener);
		chkNewFans.setOnCheckedChangeListener(onCheckedChangeListener);
		chkMessageDND.setOnCheckedChangeListener(onCheckedChangeListener);
		loadData(null);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		chkAllNotify = (CheckBox) findViewById(R.id.chkAllNotify);
		pnlOther = (LinearLayout) findViewById(R.id.pnlOther);

		chkPushChatRequest = (CheckBox) findViewById(R.id.chkPushChatRequest);
		chkPushRedEnvelope = (CheckBox) findViewById(R.id.chkPushRedEnvelope);
		chkPushTopic = (CheckBox) findViewById(R.id.chkPushTopic);
		chkPushRecommend = (CheckBox) findViewById(R.id.chkPushRecommend);
		chkNewFans = (CheckBox) findViewById(R.id.chkNewFans);
		chkMessageDND = (CheckBox) findViewById(R.id.chkMessageDND);
	}

	/**
	 * 加载设置；data不为空时提交设置
	 * 
	 * @param data
	 */
	private void loadData(String data) {
		progHeader.setVisibility(View.VISIBLE);
		// The boxes stay disabled until one of the two callbacks re-enables them.
		setEnabled(false);

		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		// Without data only the user id is sent and the get endpoint is used; with data the put
		// endpoint also receives the JSON array built by buildData.
		if (data != null) {
			apiParams.with("data", data);
		}

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Controls are restored before the body is inspected, so an error reply still
				// leaves the screen usable.
				progHeader.setVisibility(View.GONE);
				setEnabled(true);

				ResponseError error = ResponseError.parseJson(result);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else if (!result.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject obj = new JSONObject(result.trim());
						if (!obj.isNull("result")) {
							// A "result" array from either endpoint is passed to the shared cache;
							// a reply without one leaves the cache unchanged.
							List<Setting> settings = Setting.parseJsonArray(obj.getJSONArray("result"));
							if (settings != null) {
								TataApplication.getAppSetting().setUserSettings(settings);
							}
						}

						// Only a fetch rebinds the boxes; after an update they already show the
						// user's choice.
						if (data == null) {
							bindList();
						}
					} catch (JSONException e) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_parseerror, Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onLoadingTotal(int Total, int Current) {

			}

			@Override
			public void onError(String error) {
				progHeader.setVisibility(View.GONE);
				setEnabled(true);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, data == null ? "/api/user/get_settings" : "/api/user/put_settings", apiParams);
	}

	/**
	 * 构建设置提交数据
	 * 
	 * @param name
	 * @param value
	 * @return
	 */
	private String buildData(String name, String value) {
		JSONArray list = new JSONArray();
		JSONObject map = new JSONObject();
		try {
			// For a tag X switched on this yields [{"X":"1"}].
			map.put(name, value);
			list.put(map);
		} catch (JSONException e) {
			e.printStackTrace();
			// 创建失败
			return null;
		}
		return list.toString();
	}

	/**
	 * 绑定列表
	 */
	private void bindList() {
		// A stored value of "1" checks a box and any other value clears it; a setting missing from
		// the cache defaults to checked.
		Setting allNotify = TataApplication.getAppSetting().getUserSetting("AllNotify");
		if (allNotify != null) {
			chkAllNotify.setChecked("1".equals(allNotify.SettingValue));
		} else {
			chkAllNotify.setChecked(true);
		}

		if (chkAllNotify.isChecked()) {
			pnlOther.setVisibility(View.VISIBLE);
		} else {
			pnlOther.setVisibility(View.GONE);
		}

		Setting pushChatRequest = TataApplication.getAppSetting().getUserSetting("PushChatRequest");
		if (pushChatRequest != null) {
			chkPushChatRequest.setChecked("1".equals(pushChatRequest.SettingValue));
		} else {
			chkPushChatRequest.setChecked(true);
		}

		Setting pushRedEnvelope = TataApplication.getAppSetting().getUserSetting("PushRedEnvelope");
		if (pushRedEnvelope != null) {
			chkPushRedEnvelope.setChecked("1".equals(pushRedEnvelope.SettingValue));
		} else {
			chkPushRedEnvelope.setChecked(true);
		}

		Setting pushTopic = TataApplication.getAppSetting().getUserSetting("PushTopic");
		if (pushTopic != null) {
			chkPushTopic.setChecked("1".equals(pushTopic.SettingValue));
		} else {
			chkPushTopic.setChecked(true);
		}

		Setting messageDND = TataApplication.getAppSetting().getUserSetting("MessageDND");
		if (messageDND != null) {
			// Unlike the others, a missing MessageDND setting leaves the box as it is instead of
			// checking it.
			chkMessageDND.setChecked("1".equals(messageDND.SettingValue));
		}

		Setting pushRecommend = TataApplication.getAppSetting().getUserSetting("PushRecommend");
		if (pushRecommend != null) {
			chkPushRecommend.setChecked("1".equals(pushRecommend.SettingValue));
		} else {
			chkPushRecommend.setChecked(true);
		}

		Setting newFans = TataApplication.getAppSetting().getUserSetting("NewFans");
		if (newFans != null) {
			chkNewFans.setChecked("1".equals(newFans.SettingValue));
		} else {
			chkNewFans.setChecked(true);
		}
	}

	/**
	 * 设置各选项是否可用
	 * 
	 * @param enabled
	 */
	private void setEnabled(boolean enabled) {
		// The back button is not included, so the user can still leave while a request is running.
		chkAllNotify.setEnabled(enabled);
		chkPushChatRequest.setEnabled(enabled);
		chkPushRedEnvelope.setEnabled(enabled);
		chkPushTopic.setEnabled(enabled);
		chkPushRecommend.setEnabled(enabled);
		chkNewFans.setEnabled(enabled);
		chkMessageDND.setEnabled(enabled);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		}
	}

}
