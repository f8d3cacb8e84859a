/*
 * Resets a forgotten password by phone number in two steps: the user asks for an SMS code, then
 * submits the phone, code and new password. onClick checks the fields and passes to sendSmsVercode
 * or submitReset. Each of these shows the progress bar and hides the submit button while its
 * request runs, and both of its callbacks undo that before reading the reply. A successful code
 * request starts the once-per-second countdown in setWaitingVercode. A successful reset shows a
 * dialog; closing it opens LoginActivity with the phone number filled in.
 */
package com.dalrotia.tata.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.ConfirmDialogTwo;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

public class ForgetActivity extends BaseAcitivity implements View.OnClickListener {
	private ImageView btnBack;
	private Button btnSubmit;
	private ProgressBar progHeader;
	private Button btnVercode;
	private EditText txtMobile;
	private EditText txtVercode;
	private EditText txtPassword;
	private CheckBox chkViewPwd; 
	/**
	 * Seconds left before the code button is enabled again. It is set back to 120 on each
	 * successful code request and lowered by one on each tick of setWaitingVercode.
	 */
	private int remainSeconds = 120;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		intiView();
	}

	private void intiView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		
		btnVercode = (Button) findViewById(R.id.btnVercode);
		btnVercode.setOnClickListener(this);
		
		txtMobile = (EditText) findViewById(R.id.txtMobile);
		txtVercode = (EditText) findViewById(R.id.txtVercode);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		// 切换密码是否可见
		chkViewPwd = (CheckBox) findViewById(R.id.chkViewPwd);
		// Switches the password field between shown and masked. setSelection after each input type
		// change puts the cursor back at the end of the text.
		chkViewPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (chkViewPwd.isChecked())
				{
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					txtPassword.setSelection(txtPassword.getText().length());
				} else
				{
					txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					txtPassword.setSelection(txtPassword.getText().length());
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			super.onBackPressed();
		}
		else if (v.getId() == R.id.btnVercode)
		{
			// The length check runs before the pattern check, so input under 11 characters gets
			// the "missing" message and longer input that fails the "mobile" pattern gets the
			// "error" message. Both checks use the untrimmed text, while the value sent is
			// trimmed.
			if (txtMobile.getText().length() < 11)
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
			}
			else if (!RegexUtil.isMatch("mobile", txtMobile.getText().toString()))
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
			}
			else
			{
				sendSmsVercode(txtMobile.getText().toString().trim());
			}
		}
		else if (v.getId() == R.id.btnSubmit)
		{
			if (txtMobile.getText().length() < 11)
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_miss_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
			}
			else if (!RegexUtil.isMatch("mobile", txtMobile.getText().toString()))
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_error_mobile, Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
			}
			else if (txtVercode.getText().length() <= 0)
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_error_vercode, Toast.LENGTH_SHORT);
				txtVercode.requestFocus();
			}
			else if (txtPassword.getText().length() <= 0)
			{
				Utility.showToast(getApplicationContext(), R.string.main_alert_miss_password, Toast.LENGTH_SHORT);
				txtPassword.requestFocus();
			}
			else
			{
				submitReset(txtMobile.getText().toString().trim(),
						txtVercode.getText().toString().trim(), txtPassword
								.getText().toString().trim());
			}
		}
	}
	
	/**
	 * The code button is disabled and submit is hidden so a second request can't start while this
	 * one runs; both callbacks restore all three views.
	 */
	private void sendSmsVercode(String Mobile) {
		progHeader.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.GONE);
		btnVercode.setEnabled(false);

		ApiParams apiParams = new ApiParams();
		apiParams.with("mobile", Mobile).with("action", "retrieve_pwd");

		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnVercode.setEnabled(true);
				// A parsed error shows its Message. Otherwise any non-blank body is reported as a
				// network error, and only a body that is blank after trimming counts as success
				// and starts the countdown.
				ResponseError errorMsg = ResponseError.parseJson(response);
				if (errorMsg!=null){
					Utility.showToast(getApplicationContext(), errorMsg.Message, Toast.LENGTH_LONG);
				}
				else if (response.trim().length()>0){
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else
				{
					txtVercode.requestFocus();
					remainSeconds = 120;
					setWaitingVercode();
				}
			}

			@Override
			public void onLoadingTotal(int total, int totalBytes) {
			}

			@Override
			public void onError(String errorMsg) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnVercode.setEnabled(true);
				Utility.showToast(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
			}
		};
		addRequest(listener, "/api/send_sms_vercode", apiParams);
	}
	
	/**
	 * Shows the remaining seconds on the disabled button and schedules itself again one second
	 * later. Starting at 120, the label shows 120, 119 … 0, and the button is re-enabled on the
	 * tick after 0, about 121 seconds in.
	 */
	private void setWaitingVercode() {
		btnVercode.setEnabled(false);
		btnVercode.setText(getString(R.string.main_reg_btn_vercode_wait, remainSeconds));
		btnVercode.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Once the activity is finishing, the chain stops and nothing more is posted.
				if (!isFinishing())
				{
					if (remainSeconds <= 0)
					{
						btnVercode.setEnabled(true);
						btnVercode.setText(R.string.main_reg_btn_vercode);
					}else{
						remainSeconds--;
						setWaitingVercode();
					}
				}
			}
		}, 1000);
	}

	/**
	 * Mobile is final because the dismiss listener below uses it. The password is sent as
	 * StringUtils.MD5Encode of the trimmed text.
	 */
	private void submitReset(final String Mobile, String Vercode, String Password)
	{
		progHeader.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.GONE);

		ApiParams apiParams = new ApiParams();
		apiParams.with("mobile", Mobile)
				.with("vercode", Vercode)
				.with("password", StringUtils.MD5Encode(Password));

		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				// Success needs both no parsed error and a body starting with "{"; any other body
				// is reported as a network error.
				ResponseError errorMsg = ResponseError.parseJson(response);
				if (errorMsg!=null){
					Utility.showToast(getApplicationContext(), errorMsg.Message, Toast.LENGTH_LONG);
				}
				else if (!response.trim().startsWith("{")){
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				}
				else {
					ConfirmDialogTwo confirmDialog = new ConfirmDialogTwo(ForgetActivity.this, getString(R.string.main_alert_reset_password), null);
					// Closing the dialog opens LoginActivity with the number in "UserName", using
					// FLAG_ACTIVITY_CLEAR_TOP, and finishes this screen.
					confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Intent intent = new Intent(ForgetActivity.this, LoginActivity.class);
							intent.putExtra("UserName", Mobile);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					});

					confirmDialog.setOkText("立即登录");
					confirmDialog.show();

					// The width is the display width minus 40dp, and -2 is WRAP_CONTENT for the
					// height; this is set after show().
					confirmDialog.getWindow().setLayout(
							getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(ForgetActivity.this, 40), -2);
				}
			}

			@Override
			public void onLoadingTotal(int total, int totalBytes) {
			}

			@Override
			public void onError(String errorMsg) {
				btnSubmit.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				Utility.showToast(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
			}
		};

		addRequest(listener, "/api/user/reset_password_bymobile", apiParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
