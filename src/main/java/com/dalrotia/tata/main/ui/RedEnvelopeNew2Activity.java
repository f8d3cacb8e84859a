/*
 * Collects an amount, a count and a message for a new red envelope, checks them locally, then
 * posts them with the user id, scope and type to /api/redpackets/create. onCreate leaves at once
 * without a login ticket; otherwise it picks the gender wording and reads the starting scope from
 * the "Scope" extra before intiView binds the views. The submit tap runs checkData. With scope 3
 * it first opens SelectUserActivity, and onActivityResult passes the chosen ids to submit; any
 * other scope submits directly. The fields scope, Type and gender are shared by the click handlers
 * and submit. On success the returned balance is written into the ticket and the log screen
 * replaces this one.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.activity.SelectUserActivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.ArrayList;

/**
 * 新:发布红包Activity2 *
 */
public class RedEnvelopeNew2Activity extends BaseAcitivity implements View.OnClickListener {

	private TextView labTitle, labTips1, labTips2, labSubtitle, labRedHideCode;
	private TextView txtTag01, txtTag02, txtTag03, txtTag04;
	private EditText txtMoney, txtCount, txtMessage;
	private Button btnSubmit, btnHistory;
	private ImageView btnBack;
	private ProgressBar progHeader;
	/**
	 * Kept as the default when the ticket's Gender is neither "男" nor "女". It fills the tips text
	 * and the user-selection title, and it picks which success string is shown.
	 */
	private String gender = "美人";
	/**
	 * Sent as "scope". Only the value 3 makes the submit tap go through user selection first.
	 */
	private int scope = 0;// 3 为自选用户
	/**
	 * Sent as "type". It keeps the value 1 until one of the four tag views is tapped.
	 */
	private int Type = 1;// 1.2.3.4

	@Override
	public Class getChildClass() {
		return getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beginOpenMain();
		super.onCreate(savedInstanceState);
		// 判断是否登录
		if (TataApplication.getTicket() == null) {
			// Returns right after finish so no layout is inflated. switchScope, checkData and
			// submit then read ticket fields directly, relying on this gate.
			finish();
			return;
		}
		setContentView(R.layout.activity_redenvelope_new2);

		UserInfo user = TataApplication.getTicket();
		if ("男".equals(user.Gender)) {
			this.gender = "美人";
		} else if ("女".equals(user.Gender)) {
			this.gender = "帅哥";
		}
		// Falls back to 1 when the caller passes no "Scope" extra.
		this.scope = getIntent().getIntExtra("Scope", 1);

		intiView();
	}

	private void intiView() {
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnHistory = (Button) findViewById(R.id.btnHistory);
		btnHistory.setOnClickListener(this);

		progHeader = (ProgressBar) findViewById(R.id.progHeader);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		labTitle = (TextView) findViewById(R.id.labTitle);

		labSubtitle = (TextView) findViewById(R.id.labSubtitle);
		// The subtitle copies whatever title text the layout already holds.
		labSubtitle.setText(labTitle.getText());

		labTips1 = (TextView) findViewById(R.id.labTips1);
		labTips1.setText(getString(R.string.redenvelope_new_tips1, gender));

		labTips2 = (TextView) findViewById(R.id.labTips2);

		txtTag01 = (TextView) findViewById(R.id.txtTag01);
		txtTag02 = (TextView) findViewById(R.id.txtTag02);
		txtTag03 = (TextView) findViewById(R.id.txtTag03);
		txtTag04 = (TextView) findViewById(R.id.txtTag04);

		labRedHideCode = (TextView) findViewById(R.id.labRedHideCode);

		txtTag01.setOnClickListener(this);
		txtTag02.setOnClickListener(this);
		txtTag03.setOnClickListener(this);
		txtTag04.setOnClickListener(this);
		labRedHideCode.setOnClickListener(this);

		txtMoney = (EditText) findViewById(R.id.txtMoney);
		txtCount = (EditText) findViewById(R.id.txtCount);
		txtMessage = (EditText) findViewById(R.id.txtMessage);

		// This must run after labRedHideCode is bound, because setScope writes its text.
		setScope();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			super.onBackPressed();
		} else if (v.getId() == R.id.btnHistory) {
			Intent intent = new Intent(this, RedEnvelopeLogActivity.class);
			intent.putExtra("Type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.btnSubmit) {
			if (checkData()) {
				// Request code 20008 must match the case in onActivityResult, or the chosen users
				// never reach submit.
				if (scope == 3) {
					Intent intent = new Intent(this, SelectUserActivity.class);
					intent.putExtra("Title", "选择意中" + gender);
					startActivityForResult(intent, 20008);
				} else {
					submit(null);
				}
			}
		} else if (v.getId() == R.id.labRedHideCode) {
			switchScope();
		} else if (v.getId() == R.id.txtTag04) {
			Type = 4;
			// clearTag resets all four backgrounds first, so after any tap only the tapped tag
			// shows its highlight drawable.
			clearTag();
			txtTag04.setBackgroundResource(R.drawable.draw_circular_tag_4);
		} else if (v.getId() == R.id.txtTag01) {
			Type = 1;
			clearTag();
			txtTag01.setBackgroundResource(R.drawable.draw_circular_tag_1);
		} else if (v.getId() == R.id.txtTag02) {
			Type = 2;
			clearTag();
			txtTag02.setBackgroundResource(R.drawable.draw_circular_tag_2);
		} else if (v.getId() == R.id.txtTag03) {
			Type = 3;
			clearTag();
			txtTag03.setBackgroundResource(R.drawable.draw_circular_tag_3);
		}
	}

	/**
	 * 切换scope *
	 */
	private void switchScope() {
		// From 3 it goes back to 2 for a "女" user and to 1 for anyone else; every other value goes
		// to 3. For example, a non-"女" user toggles 1 → 3 → 1.
		if (this.scope == 3) {
			UserInfo user = TataApplication.getTicket();
			if (user.Gender.equals("女")) {
				this.scope = 2;
			} else {
				this.scope = 1;
			}
		} else {
			this.scope = 3;
		}
		setScope();
	}

	/**
	 * Only the label text depends on scope. The value itself is read later by onClick and submit.
	 */
	public void setScope() {
		if (this.scope == 3) {
			labRedHideCode.setText(getString(R.string.redenvelope_new_tips_code_all));
		} else {
			labRedHideCode.setText(getString(R.string.redenvelope_new_tips_code_one));
		}
	}

	public void clearTag() {
		txtTag01.setBackgroundResource(R.drawable.draw_circular_bg_tag_01_background);
		txtTag02.setBackgroundResource(R.drawable.draw_circular_bg_tag_02_background);
		txtTag03.setBackgroundResource(R.drawable.draw_circular_bg_tag_03_background);
		txtTag04.setBackgroundResource(R.drawable.draw_circular_bg_tag_04_background);
	}

	/**
	 * 检查数据 *
	 */
	private boolean checkData() {
		// Checks run in order, and the first failure toasts, focuses its field and skips the rest.
		// Later Integer.parseInt calls are safe only because earlier branches already rejected
		// empty or unparsable text.
		boolean flag = true;
		if (txtMoney.getText().length() <= 0) {
			Utility.showToast(this, R.string.redenvelope_new_miss_money, Toast.LENGTH_SHORT);
			txtMoney.requestFocus();
			flag = false;
		} else if (!RegexUtil.isMatch("int+", txtMoney.getText().toString())
				|| !isIntValue(txtMoney.getText().toString())) {// 整型判断
			Utility.showToast(this, R.string.redenvelope_new_miss_money, Toast.LENGTH_SHORT);
			txtMoney.requestFocus();
			flag = false;
		} else if (Integer.parseInt(txtMoney.getText().toString()) < 100) {

			// The amount has passed the digit and parse checks here, so it only has to reach at
			// least 100.
			Utility.showToast(this, R.string.redenvelope_new_money_less, Toast.LENGTH_SHORT);
			txtMoney.requestFocus();
			flag = false;
		} else if (TataApplication.getTicket().Money < Integer.parseInt(txtMoney.getText().toString())) {
			// 提示金额不足页面

			Utility.showConfirmDialog(this, getString(R.string.txt_dialog_pay_no_money_hide),
					getString(R.string.txt_dialog_pay_no_money_canfirm),
					getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
							v.getContext().startActivity(intent);
						}
					});

			flag = false;
		} else if (txtCount.getText().length() <= 0) {
			Utility.showToast(this, R.string.redenvelope_new_miss_count, Toast.LENGTH_SHORT);
			txtCount.requestFocus();
			flag = false;
		} else if (!RegexUtil.isMatch("int+", txtCount.getText().toString())
				|| !isIntValue(txtCount.getText().toString())) {
			Utility.showToast(this, R.string.redenvelope_new_miss_count, Toast.LENGTH_SHORT);
			txtCount.requestFocus();
			flag = false;
		} else if (Integer.parseInt(txtCount.getText().toString()) <= 0) {
			Utility.showToast(this, R.string.redenvelope_new_miss_count, Toast.LENGTH_SHORT);
			txtCount.requestFocus();
			flag = false;
		} else if ((Integer.parseInt(txtMoney.getText().toString()) / Float
				.parseFloat(txtCount.getText().toString())) < 10) {
			Utility.showToast(this, R.string.redenvelope_new_too_less, Toast.LENGTH_SHORT);
			txtCount.requestFocus();
			flag = false;
		} else if (txtMessage.getText().toString().trim().length() <= 0) {
			Utility.showToast(this, R.string.redenvelope_new_miss_message, Toast.LENGTH_SHORT);
			txtMessage.requestFocus();
			flag = false;
		}
		return flag;
	}

	/**
	 * This also returns false on overflow. For example, "99999999999" is all digits but exceeds
	 * int range, so parseInt throws.
	 */
	private static boolean isIntValue(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 20008:
			if (resultCode == RESULT_OK) {
				// A canceled selection (resultCode not OK) does nothing. A null or empty "UserIds"
				// list shows a toast instead of submitting.
				ArrayList<Integer> ids = data.getIntegerArrayListExtra("UserIds");
				Utility.println("RedEnvelopeNew2Activity.onActivityResult:ids=" + ids);
				if (ids != null && ids.size() > 0) {
					submit(ids);
				} else {
					Utility.showToast(getApplicationContext(), R.string.redenvelope_new_miss_user, Toast.LENGTH_SHORT);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交发布 *
	 */
	private void submit(ArrayList<Integer> ids) {
		// The progress bar shows, history hides and submit is disabled until onResponse or onError
		// restores them, so a second tap cannot send a duplicate request.
		progHeader.setVisibility(View.VISIBLE);
		btnHistory.setVisibility(View.GONE);
		btnSubmit.setEnabled(false);

		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("scope", String.valueOf(scope));
		apiParams.with("money", txtMoney.getText().toString());
		apiParams.with("count", txtCount.getText().toString());
		apiParams.with("message", txtMessage.getText().toString().trim());
		apiParams.with("type", Type + "");

		// Only the scope-3 path passes ids. They are joined with commas, so [5, 9, 12] becomes
		// "5,9,12".
		if (ids != null) {
			StringBuilder strIds = new StringBuilder();
			for (Integer id : ids) {
				if (strIds.length() > 0) {
					strIds.append(",");
				}
				strIds.append(id);
			}
			apiParams.with("targetIds", strIds.toString());
		}

		addRequest(new Response.Listener<String>() {
			@Override
			public void onLoadingTotal(int current, int total) {

			}

			@Override
			public void onResponse(String response) {
				// Both callbacks restore the UI before handling the body, so every outcome
				// re-enables submit.
				btnHistory.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnSubmit.setEnabled(true);

				ResponseError error = ResponseError.parseJson(response);
				// A non-null parse result means the body carried an error. Code 600 shows the same
				// top-up dialog as checkData, and any other code toasts the server message.
				if (error != null) {
					// 金额不足
					if (error.Code == 600) {
						Utility.showConfirmDialog(RedEnvelopeNew2Activity.this,
								getString(R.string.txt_dialog_pay_no_money_hide),
								getString(R.string.txt_dialog_pay_no_money_canfirm),
								getString(R.string.txt_dialog_pay_no_money_cancle), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClassName(v.getContext(), "com.dalrotia.tata.main.ui.PayActivity");
										v.getContext().startActivity(intent);
									}
								});
					} else {
						Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					}
				} else {
					// A non-error body longer than 50 characters is shown as a network error. A
					// shorter one is parsed as the new balance, so "350" sets Money to 350 and
					// stores the ticket again.
					if (response.trim().length() > 50) {
						Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {
						UserInfo userInfo = TataApplication.getTicket();
						if (userInfo != null) {
							userInfo.Money = Integer.parseInt(response.trim());
							TataApplication.setTicket(userInfo);
						}

						// The "美人" wording picks success1; the "帅哥" wording picks success2.
						Utility.showToast(
								getApplicationContext(),
								"美人".equals(gender) ? R.string.redenvelope_new_success1
										: R.string.redenvelope_new_success2, Toast.LENGTH_LONG);

						Intent intent = new Intent(RedEnvelopeNew2Activity.this, RedEnvelopeLogActivity.class);
						intent.putExtra("Type", 1);
						startActivity(intent);
						// Finishing after opening the log means Back from the log does not return
						// to the filled form.
						finish();
					}
				}
			}

			@Override
			public void onError(String error) {
				btnHistory.setVisibility(View.VISIBLE);
				progHeader.setVisibility(View.GONE);
				btnSubmit.setEnabled(true);

				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, "/api/redpackets/create", apiParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
