/*
 * Lets a logged-in user attach a mobile number to the account. The number is checked, an SMS code
 * is requested from /api/send_sms_vercode, and the number, the code and the ticket's UserId are
 * posted to /api/user/sns_bind_mobile. While a request is in flight the submit button is hidden,
 * and after a code is sent a countdown keeps the code button disabled. A successful bind replaces
 * the stored ticket with the returned UserInfo and saves the push tags; the flagSpik extra decides
 * whether MainActivity is opened afterwards.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.JPushTags;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class BindMobileActivity extends BaseAcitivity implements
		View.OnClickListener {
	private ImageView btnBack;
	private Button btnSubmit;
	private TextView txtBind;
	private EditText txtMobile;
	private Button btnVercode;
	private EditText txtVercode;
	private Button txtSkip;

	private ProgressBar progHeader;// 进度条

	/**
	 * Read from the flagSpik intent extra; when it is true, a successful bind opens MainActivity
	 * with CLEAR_TOP before closing this screen.
	 */
	private boolean flagSpik = false;
	// 剩余验证码等候时间
	private int remainSeconds = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_mobile);
		flagSpik = getIntent().getBooleanExtra("flagSpik", false);
		intiView();
	}

	private void intiView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		txtBind = (TextView) findViewById(R.id.txtBind);
		this.progHeader = (ProgressBar) findViewById(R.id.progHeader);
		btnVercode = (Button) findViewById(R.id.btnVercode);
		btnVercode.setOnClickListener(this);
		txtSkip = (Button) findViewById(R.id.txtSkip);
		txtSkip.setOnClickListener(this);
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtVercode = (EditText) findViewById(R.id.txtVercode);
		// Html.fromHtml lets the string resource carry markup around the bind reward amount taken
		// from the app settings.
		txtBind.setText(Html.fromHtml(getString(R.string.main_bind_mobile_money,
				TataApplication.getAppSetting().getBindMobileMoney())));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			super.onBackPressed();
		} else if (v.getId() == R.id.btnVercode) {// 获取验证码
			// The length check runs before the regex, so a short number gets the missing-number
			// message rather than the invalid-number one; both checks see the untrimmed text.
			if (txtMobile.getText().length() < 11) {
				Utility.showToast(getApplicationContext(),
						R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			} else if (!RegexUtil.isMatch("mobile", txtMobile.getText()
					.toString())) {
				Utility.showToast(getApplicationContext(),
						R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			}
			sendSmsVercode(txtMobile.getText().toString().trim());
		} else if (v.getId() == R.id.btnSubmit) {
			if (txtMobile.getText().length() < 11) {
				Utility.showToast(getApplicationContext(),
						R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			} else if (!RegexUtil.isMatch("mobile", txtMobile.getText()
					.toString())) {
				Utility.showToast(getApplicationContext(),
						R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			} else if (txtVercode.getText().length() <= 0) {
				Utility.showToast(getApplicationContext(),
						R.string.main_alert_error_vercode, Toast.LENGTH_SHORT);
				txtVercode.requestFocus();
				return;
			}
			// Takes UserId from the current ticket, so this screen expects a user who is already
			// logged in.
			submitReg(txtMobile.getText().toString(), txtVercode.getText()
					.toString(), TataApplication.getTicket().UserId + "");
		} else if (v.getId() == R.id.txtSkip) {
			this.finish();
			// Skipping always closes this screen and opens MainActivity, whatever flagSpik holds.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 获取验证码 *
	 */
	private void sendSmsVercode(String mobile) {
		this.progHeader.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.GONE);
		// The code button stays disabled until the response arrives; on success the countdown then
		// keeps it disabled.
		this.btnVercode.setEnabled(false);
		ApiParams apiParams = new ApiParams();
		apiParams.with("mobile", mobile);
		apiParams.with("action", "reg_user");

		this.addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnVercode.setEnabled(true);
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else if (response.trim().length() > 0) {
					Utility.showToast(getApplicationContext(),
							R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else {
					txtVercode.requestFocus();
					// Restarts the countdown from 120 each time a code is sent.
					remainSeconds = 120;
					setWaitingVercode();
				}
			}

			@Override
			public void onLoadingTotal(int total, int loaded) {
			}

			@Override
			public void onError(String error) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnVercode.setEnabled(true);
				Utility.showToast(getApplicationContext(), error,
						Toast.LENGTH_SHORT);
			}
		}, "/api/send_sms_vercode", apiParams);
	}

	/**
	 * Shows the remaining seconds and reschedules itself on the button every 1000 ms, counting
	 * down by one per tick. Starting at 120, the label runs from 120 down to 0, and the button is
	 * re-enabled on the tick after 0, about 121 seconds in. The callback returns early once the
	 * activity is finishing.
	 */
	private void setWaitingVercode() {
		this.btnVercode.setEnabled(false);
		this.btnVercode.setText(getString(R.string.main_reg_btn_vercode_wait,
				remainSeconds));
		btnVercode.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (BindMobileActivity.this.isFinishing()) {
					return;
				}
				if (remainSeconds <= 0) {
					btnVercode.setEnabled(true);
					btnVercode.setText(R.string.main_reg_btn_vercode);
				} else {
					remainSeconds--;
					setWaitingVercode();
				}
			}
		}, 1000);
	}

	/**
	 * 提交注册
	 * 
	 * @param mobile
	 *            手机号码
	 * @param vercode
	 *            验证码 *
	 */
	private void submitReg(String mobile, String vercode, String userid) {
		this.progHeader.setVisibility(View.VISIBLE);
		// Hiding the submit button until the response or error arrives keeps it from being pressed
		// again during the request.
		btnSubmit.setVisibility(View.GONE);
		ApiParams apiParams = new ApiParams();
		apiParams.with("mobile", mobile);
		apiParams.with("vercode", vercode);
		apiParams.with("userId", userid);
		this.addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else if (!response.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(),
							R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else {
					UserInfo userInfo = UserInfo.parseJson(response);
					if (userInfo != null) {
						TataApplication.setTicket(userInfo);
						JPushTags.getJpushTags(BindMobileActivity.this).Save();
						Utility.showToast(getApplicationContext(), "绑定成功",
								Toast.LENGTH_LONG);
						// With flagSpik set, MainActivity is brought forward with CLEAR_TOP;
						// otherwise the screen just closes and returns to whatever started it.
						if (flagSpik) {
							Intent i = new Intent(BindMobileActivity.this,
									MainActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(i);
							finish();
						}
						finish();
					} else {
						Utility.showToast(getApplicationContext(),
								R.string.error_JsonDataError, Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onLoadingTotal(int total, int loaded) {
			}

			@Override
			public void onError(String error) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				Utility.showToast(getApplicationContext(), error,
						Toast.LENGTH_SHORT);
			}
		}, "/api/user/sns_bind_mobile", apiParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
