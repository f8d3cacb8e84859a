/*
 * Lets the user ask another user, identified by id and nickname from the launching intent, for a
 * photo or video in exchange for an amount of money. On open it fills the amount field with a
 * suggested sum drawn from a comma-separated price list in AppSetting and bounded by the user's
 * balance. A valid request is posted with an optional message; the returned chat log is saved
 * locally and handed back as the activity result. The header progress bar doubles as the busy flag
 * that blocks a second submit.
 */
package com.dalrotia.tata.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.chat.R;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatPleasePhotoVideoActivity extends BaseAcitivity implements View.OnClickListener {

	private ProgressBar progHeader;

	private EditText txtCb;

	private EditText txtMessage;

	private ImageView btnBack;

	private Button btnPay;

	private Button btnPlease;

	private int ToUserId;

	private String ToUserNick;

	private int Type;

	private TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToUserId = getIntent().getIntExtra("ToUserId", 0);
		ToUserNick = getIntent().getStringExtra("ToUserNick");
		// Type is both the request kind sent to the server and the value returned in the result; 0
		// gives the video title, any other value the photo title.
		Type = getIntent().getIntExtra("Type", 0);
		setContentView(R.layout.activity_please_photo_video);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnPay);
		txtCb = (EditText) findViewById(R.id.txtCb);
		txtCb.setHint(AppSetting.getPleasePhotoVideoHideText());
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		btnPlease = (Button) findViewById(R.id.btnPlease);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
		txtTitle = (TextView) findViewById(R.id.txtTitle);

		btnBack.setOnClickListener(this);
		btnPlease.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		if (Type == 0) {
			txtTitle.setText("求视频");
		} else {
			txtTitle.setText("求照片");
		}
		// Every comma-separated entry must parse as an integer. The loop keeps the index of the
		// last affordable price and stops at the first one above the balance: with "10,20,50,100"
		// and a balance of 60, count ends at 2.
		String[] ArrayMoney = AppSetting.getPleasePhotoVideoHideMoney().split(",");
		int count = 0;
		for (int i = 0; i < ArrayMoney.length; i++) {
			int money = Integer.valueOf(ArrayMoney[i]);
			if (money <= TataApplication.getTicket().Money) {
				count = i;
			}else {
				break;
			}
		}
		Random round = new Random();
		// Picks an index from 0 to count inclusive, so the example above shows 10, 20 or 50. When
		// even the first price exceeds the balance, count stays 0 and the first price is still
		// shown.
		int iround = round.nextInt(count+1);
		if (count==0) {
			txtCb.setText(ArrayMoney[0]);
		}else {
			if (iround < ArrayMoney.length) {
				txtCb.setText(ArrayMoney[iround]);
			} else {
				txtCb.setText(ArrayMoney[ArrayMoney.length - 1]);
			}
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnPay) {
			Intent intent = new Intent();
			intent.setClassName(this, "com.dalrotia.tata.main.ui.PayActivity");
			startActivity(intent);
		} else if (v.getId() == R.id.btnPlease) {
			hideEditToken();
			// A visible progress bar means a request is still running, so a second tap only shows
			// a wait message.
			if (progHeader.getVisibility() == View.VISIBLE) {
				Utility.showToast(TataApplication.getContext(), "正在提交请稍后", Toast.LENGTH_LONG);
			} else {
				// Empty or non-integer input stops here with a prompt to enter an amount, and
				// nothing is sent.
				if (txtCb.getText() == null || txtCb.getText().toString().length() <= 0) {
					Utility.showToast(TataApplication.getContext(), "请输入金额数量", Toast.LENGTH_LONG);
					return;
				}
				int money;
				try {
					money = Integer.valueOf(txtCb.getText().toString());
				} catch (NumberFormatException e) {
					Utility.showToast(TataApplication.getContext(), "请输入金额数量", Toast.LENGTH_LONG);
					return;
				}
				postPlease("" + money, "" + Type, "" + ToUserId);
			}
		} else if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	public void postPlease(String Money, String Type, String ToUserId) {
		// The pay button is hidden and the progress bar shown while the request runs; both
		// callbacks restore them.
		btnPay.setVisibility(View.GONE);
		progHeader.setVisibility(View.VISIBLE);

		ApiParams apiParams = new ApiParams();
		apiParams.with("to", ToUserId);
		if (txtMessage.getText() != null)
			apiParams.with("message", txtMessage.getText().toString());
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("type", Type);
		apiParams.with("money", Money);
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				btnPay.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				// A parsed server error is checked first, then a body not starting with '{' counts
				// as a network error, and only then is the JSON read. A reply without a chatlog
				// only restores the buttons.
				ResponseError error = ResponseError.parseJson(result);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
				} else if (!result.trim().startsWith("{")) {
					Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
				} else {
					try {
						JSONObject JSON = new JSONObject(result);
						if (!JSON.isNull("chatlog")) {
							String chatlog = JSON.getString("chatlog");
							ChatLog mChatlog = ChatLog.parseJson(chatlog);
							// The server log is completed locally: marked as seen, both partner
							// fields set to the target user, and the current user recorded as
							// sender and owner.
							mChatlog.UserNick = ToUserNick;
							mChatlog.Pubtime = System.currentTimeMillis();
							mChatlog.FromUserId = TataApplication.getTicket().UserId;
							mChatlog.ToId = ChatPleasePhotoVideoActivity.this.ToUserId;
							mChatlog.UserId = ChatPleasePhotoVideoActivity.this.ToUserId;
							mChatlog.OwnerUserId = TataApplication.getTicket().UserId;
							mChatlog.SeeFlag = 1;
							if (mChatlog != null) {
								// The log is stored before the result is set, so the caller
								// receives one already in the database, together with the request
								// Type.
								TataApplication.getDbSevice().insertLockChatLog(mChatlog);
								Intent intent = new Intent();
								intent.putExtra("ChatLog", mChatlog);
								intent.putExtra("Type", ChatPleasePhotoVideoActivity.this.Type);
								setResult(RESULT_OK, intent);
								finish();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Utility.showToast(getApplicationContext(), "解析失败", Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onLoadingTotal(int Total, int Current) {
			}

			@Override
			public void onError(String error) {
				btnPay.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, "/api/chat/please_media", apiParams);
	}

	protected boolean hideEditToken() {
		boolean flag = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Tries the message field's window first, then the amount field's, and returns true if
		// either closed the keyboard.
		if (imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0)) {
			imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
			flag = true;
		} else if (imm.hideSoftInputFromWindow(txtCb.getWindowToken(), 0)) {
			imm.hideSoftInputFromWindow(txtCb.getWindowToken(), 0);
			flag = true;
		}
		return flag;
	}
}
