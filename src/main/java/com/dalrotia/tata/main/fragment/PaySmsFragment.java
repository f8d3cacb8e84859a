/*
 * Runs a multi-panel top-up flow paid by SMS. The user picks an amount and enters a mobile number,
 * and the server's reply then decides what happens next: the app asks for an SMS verify code,
 * shows a confirm dialog, or opens the SMS app with a prepared message. Panels are shown and
 * hidden from onClick and from the network callbacks. The fields money and orderid carry the
 * chosen amount and the server's order id from createOrder into requestOrderMobile and
 * requestOrder. requestOrder runs only when orderid is positive, after the SMS activity returns or
 * after the verify code is accepted, and it fills the success panel once the order status is
 * "finished".
 */
package com.dalrotia.tata.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.fragment.BaseFragment;
import com.dalrotia.tata.libs.fragment.ConfirmDialog;
import com.dalrotia.tata.libs.utils.RegexUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.ui.FeedbackActivity;
import com.dalrotia.tata.main.ui.PayActivity;
import com.dalrotia.tata.main.ui.PayLogActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySmsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Amount button currently checked in step one. initView checks the 10 button before any click
	 * can happen, so this is non-null once views exist, and btnSubmit1 reads its tag.
	 */
	private RadioButton currentButton = null;
	public final static String TAG = "SMSPAY";
	private TextView labMobileHide;
	private TextView labMoneyText;
	private EditText txtMobile;
	/**
	 * Amount parsed from the checked button's tag and sent as "amount" in createOrder.
	 */
	private int money;
	private LinearLayout pnlStep1;
	private LinearLayout pnlStep2;
	private LinearLayout pnlStep3;
	private Button btnSubmit1;
	private Button btnSubmit2;
	private Button btnSubmit4;
	private Button btnRefresh;
	private TextView labKFMobile;
	/**
	 * The four amount buttons act as one group because checkButton sets every entry in this array.
	 */
	private RadioButton[] moneyButtons;
	private LinearLayout pnlSuccess;
	private TextView labPayMoney;
	private TextView labReturnSB;
	private TextView labPayTime;
	private TextView labOrderNo;
	private TextView labKF;
	private TextView labKFQQ;
	private EditText txtMobile4;
	private LinearLayout pnlStep4;
	private TextView txtHit04;
	private TextView txtHitMoney;
	/**
	 * Stays 0 until a createOrder response carries "orderid". The orderid > 0 checks use this to
	 * keep requestOrder from running without an order.
	 */
	private int orderid;
	/**
	 * 当前第几步 1,2,3
	 */
	private int step = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pay_sms, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		labMoneyText = (TextView) view.findViewById(R.id.labMoneyTip);
		labMobileHide = (TextView) view.findViewById(R.id.MobileHide);
		labKFMobile = (TextView) view.findViewById(R.id.labKFMobile);
		labMobileHide.setText(getString(R.string.sms_mobile_strategy_name,
				TataApplication.getAppSetting().getPaySmsPartner()));
		// The phone number is shown only when the "CustomerTel" config param is longer than 6
		// characters. Otherwise the QQ-only string is used. The param is fetched up to three times
		// instead of being held in a local.
		if (MobclickAgent.getConfigParams(getActivity(), "CustomerTel") != null
				&& MobclickAgent.getConfigParams(getActivity(), "CustomerTel")
						.length() > 6) {
			labKFMobile.setText(getString(R.string.user_pay_customer02,
					MobclickAgent.getConfigParams(getActivity(), "CustomerQQ"),
					MobclickAgent
							.getConfigParams(getActivity(), "CustomerTel")));

		} else {
			labKFMobile.setText(getString(R.string.user_pay_customer03,
					MobclickAgent.getConfigParams(getActivity(), "CustomerQQ")));
		}

		txtMobile4 = (EditText) view.findViewById(R.id.txtMobile4);
		txtHit04 = (TextView) view.findViewById(R.id.txtHit04);
		btnSubmit4 = (Button) view.findViewById(R.id.btnSubmit4);
		pnlStep4 = (LinearLayout) view.findViewById(R.id.pnlStep4);
		txtHitMoney = (TextView) view.findViewById(R.id.txtHitMoney);
		btnSubmit4.setOnClickListener(this);

		pnlStep1 = (LinearLayout) view.findViewById(R.id.pnlStep1);

		// 初始化面板一

		RadioButton btnMoney5 = (RadioButton) view.findViewById(R.id.btnMoney5);
		btnMoney5.setOnClickListener(this);
		RadioButton btnMoney10 = (RadioButton) view.findViewById(R.id.btnMoney10);
		btnMoney10.setOnClickListener(this);
		RadioButton btnMoney20 = (RadioButton) view.findViewById(R.id.btnMoney20);
		btnMoney20.setOnClickListener(this);
		RadioButton btnMoney30 = (RadioButton) view.findViewById(R.id.btnMoney30);
		btnMoney30.setOnClickListener(this);

		moneyButtons = new RadioButton[] { btnMoney5, btnMoney10, btnMoney20,
				btnMoney30 };

		// Checking a default here is what keeps currentButton non-null when btnSubmit1 is tapped
		// without touching an amount.
		checkButton(btnMoney10);

		btnSubmit1 = (Button) view.findViewById(R.id.btnSubmit1);
		btnSubmit1.setOnClickListener(this);

		// 初始化面板二
		pnlStep2 = (LinearLayout) view.findViewById(R.id.pnlStep2);
		txtMobile = (EditText) view.findViewById(R.id.txtMobile);
		btnSubmit2 = (Button) view.findViewById(R.id.btnSubmit2);
		btnSubmit2.setOnClickListener(this);
		// 初始化面板三
		pnlStep3 = (LinearLayout) view.findViewById(R.id.pnlStep3);

		// 初始化面板四
		pnlSuccess = (LinearLayout) view.findViewById(R.id.pnlSuccess);
		labPayMoney = (TextView) view.findViewById(R.id.labPayMoney);
		labReturnSB = (TextView) view.findViewById(R.id.labReturnSB);
		labPayTime = (TextView) view.findViewById(R.id.labPayTime);
		labOrderNo = (TextView) view.findViewById(R.id.labOrderNo);

		labKFQQ = (TextView) view.findViewById(R.id.labKFQQ);
		// These two labels take their contact values from the app settings, while labKFMobile
		// above uses config params.
		labKFQQ.setText(getString(
				R.string.sms_prompt,
				TataApplication.getAppSetting().getCustomerQQ(),
				TataApplication.getAppSetting().getCustomerTel()));

		labKF = (TextView) view.findViewById(R.id.labKF);
		labKF.setText(getString(
				R.string.user_pay_customer,
				TataApplication.getAppSetting().getCustomerQQ(),
				TataApplication.getAppSetting().getCustomerTel()));
	}

	/**
	 * 刷新C币余额
	 */
	public void refreshMoney() {

	}

	/**
	 * Compares by reference. If check is not one of moneyButtons, every button is unchecked and
	 * currentButton keeps its previous value.
	 */
	private void checkButton(RadioButton check) {
		for (RadioButton btn : moneyButtons) {
			if (btn == check) {
				btn.setChecked(true);
				currentButton = btn;
			} else {
				btn.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击第一步的提交按钮进入第二步
		case R.id.btnSubmit1:
			// The tag must be a numeric string, or parseInt throws NumberFormatException; for
			// example, a tag of "20" gives money 20. The mobile field is then pre-filled from the
			// login ticket.
			money = Integer.parseInt(currentButton.getTag().toString());
			step = 2;
			pnlStep1.setVisibility(View.GONE);
			pnlStep2.setVisibility(View.VISIBLE);
			txtMobile.setText(TataApplication.getTicket().Mobile);
			txtMobile.requestFocus();
			// Shows the chosen button's label in parentheses: a label X becomes "(X)".
			labMoneyText.setText("(" + currentButton.getText() + ")");
			break;
		case R.id.btnMoney5:
		case R.id.btnMoney10:
		case R.id.btnMoney20:
		case R.id.btnMoney30:
			checkButton((RadioButton) v);
			break;
		case R.id.btnSubmit4:
			// Only an empty field is rejected. The text is not trimmed, so a code made only of
			// spaces passes through to requestOrderMobile.
			if (txtMobile4.getText() == null
					|| txtMobile4.getText().toString().equals("")) {
				Utility.showToast(getActivity(), "验证码不能为空", Toast.LENGTH_LONG);
				return;
			}
			requestOrderMobile();
			break;
		case R.id.btnSubmit2:
			// An empty trimmed number is rejected first. The text must then match RegexUtil's
			// "mobile" pattern before createOrder is called.
			if (txtMobile.getText().toString().trim().length() <= 0) {
				Utility.showToast(getActivity(), R.string.main_alert_miss_mobile,
						Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			}
			if(!RegexUtil.isMatch("mobile", txtMobile.getText().toString())){
				Utility.showToast(getActivity(), R.string.main_alert_error_mobile,
						Toast.LENGTH_SHORT);
				txtMobile.requestFocus();
				return;
			}
			createOrder();
			break;
		default:
			break;
		}
	}

    /**
	 * 第二步中获取短信充值号码，创建定单
	 */
	private void createOrder() {
		// The wait dialog opened here is closed first thing in both onResponse and onError.
		Utility.showWaitDialog(getActivity(), R.string.alert_wait);
		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("mobile", txtMobile.getText().toString().trim());
		apiParams.with("amount", String.valueOf(money));
		addRequest(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelWaitDialog();
						// A body that ResponseError recognises shows its Message. Otherwise a body
						// that does not start with "{" is treated as a network error before any
						// JSON parsing is tried.
						ResponseError error = ResponseError.parseJson(response);
						if (error != null) {
							Utility.showToast(getActivity()
									.getApplicationContext(), error.Message,
									Toast.LENGTH_LONG);
							return;
						}
						if (!response.trim().startsWith("{")) {
							Utility.showToast(getActivity()
									.getApplicationContext(),
									R.string.txt_error_networkerror,
									Toast.LENGTH_LONG);
							return;
						}
						try {
							JSONObject obj = new JSONObject(response
									.toString().trim());
							// Branches on client_action. SUBMIT_VERIFYCODE opens the verify-code
							// panel, REPLY_VERIFYCODE shows a confirm dialog, and any other value
							// launches the SMS app. A missing or null action gives the failure
							// toast.
							if (!obj.isNull("client_action")) {
								if (obj.getString("client_action").equals(
										"SUBMIT_VERIFYCODE")) {
									String orderid2 = obj.getString("orderid");
									String mobile = obj.optString("mobile");
									orderid = Integer.parseInt(orderid2);
									// optString returns "" for a missing key, so an absent amount
									// still shows as "元".
									String amount = obj.optString("amount")+"元";
									pnlStep2.setVisibility(View.GONE);
									pnlStep3.setVisibility(View.GONE);
									// Step two and step three are both hidden, so the verify-code
									// panel is shown on its own.
									pnlStep4.setVisibility(View.VISIBLE);
									txtHitMoney.setText(amount);
									txtHit04.setText(mobile);
									Utility.showToast(getActivity(),
											"请输入短信验证码", Toast.LENGTH_LONG);
								}else if(obj.getString("client_action").equals(
										"REPLY_VERIFYCODE")){
									String servicer = obj.getString("servicer");
									// The first button opens PayLogActivity and finishes the host
									// activity. The second opens FeedbackActivity and leaves the
									// host open.
									ConfirmDialog dialog = new ConfirmDialog(
											getActivity(),
											getString(R.string.sms_mobile_strategy_name_new, servicer),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															getActivity(),
															PayLogActivity.class);
													startActivity(intent);
													getActivity()
															.finish();
												}

											}, new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															getActivity(),
															FeedbackActivity.class);
													startActivity(intent);
												}
											}, R.style.MyDialog, "充值成功", "联系客服");
									dialog.show();
									// Sized after show(): the width is the display width minus
									// 40dp, converted with Utility.dip2px, and the height wraps
									// its content.
									dialog.getWindow()
											.setLayout(
													getActivity().getWindowManager().getDefaultDisplay().getWidth()
															- Utility
																	.dip2px(
																			getActivity(),
																			40),
													LayoutParams.WRAP_CONTENT);
								
								}else {
									String orderid2 = obj.getString("orderid");
									orderid = Integer.parseInt(orderid2);
									String channel = obj.getString("channel");
									String context = obj
											.getString("smschargetext");

									// The smsto: URI makes channel the recipient, and sms_body
									// pre-fills the message text. The result comes back to
									// onActivityResult under REQ_SEND_SMS.
									Uri smsToUri = Uri.parse("smsto:"
											+ channel);
									Intent intent = new Intent(
											Intent.ACTION_SENDTO, smsToUri);
									intent.putExtra("sms_body", context);
									startActivityForResult(intent,
											REQ_SEND_SMS);
									// Switches to the step-three panel while the user is in the
									// SMS app.
									step = 3;
									pnlStep2.setVisibility(View.GONE);
									pnlStep3.setVisibility(View.VISIBLE);
									Utility.showToast(getActivity(),
											R.string.sms_please_send, Toast.LENGTH_LONG);
								}
							} else {
								Utility.showToast(getActivity()
												.getApplicationContext(),
												R.string.alert_action_faild,
												Toast.LENGTH_SHORT);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Utility.showToast(getActivity()
									.getApplicationContext(),
									R.string.txt_error_networkerror,
									Toast.LENGTH_LONG);
						}

					}

					@Override
					public void onLoadingTotal(int progress, int total) {
					}

					@Override
					public void onError(String error) {
						// Shows the error text as given, without parsing it.
						Utility.cancelWaitDialog();
						Utility.showToast(getActivity().getApplicationContext(),
								error, Toast.LENGTH_SHORT);
					}
				},
				"/sms_charge/get_charge_method.php", apiParams);

	}

	/**
	 * 发送短信结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored. Any return from the SMS app, whether the message was
		// sent or cancelled, queries the order when orderid is positive.
		switch (requestCode) {
		case REQ_SEND_SMS:
			if (orderid > 0) {
				requestOrder();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Request code that ties the SMS intent to the branch in onActivityResult.
	 */
	private static final int REQ_SEND_SMS = 1004;

	/**
	 * 提交短信验证码，订单号放在 mobile 参数中
	 */
	private void requestOrderMobile() {
		Utility.showWaitDialog(getActivity(), R.string.alert_wait);
		ApiParams apiParams = new ApiParams();
		// The verify code is sent as typed, without trimming.
		apiParams.with("verifycode", txtMobile4.getText().toString());
		apiParams.with("mobile", String.valueOf(orderid));
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		addRequest(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelWaitDialog();
						ResponseError error = ResponseError.parseJson(response);
						if (error != null) {
							Utility.showToast(getActivity()
									.getApplicationContext(), error.Message,
									Toast.LENGTH_LONG);
							return;
						}
						// A trimmed body over 20 characters counts as a network error. A shorter
						// body is read as an integer where 1 means success: "1" succeeds, "0"
						// fails, and "abc" throws inside the try, which the catch turns into the
						// same failure toast.
						if (response.trim().length() > 20) {
							Utility.showToast(getActivity()
									.getApplicationContext(),
									R.string.txt_error_networkerror,
									Toast.LENGTH_LONG);
							return;
						}
						try {
							int i = Integer.valueOf(response.trim());
							if (i == 1) {
								// On success the step-three panel replaces the verify-code panel,
								// and the order status is fetched to fill the success panel.
								pnlStep2.setVisibility(View.GONE);
								pnlStep3.setVisibility(View.VISIBLE);
								pnlStep4.setVisibility(View.GONE);
								Utility.showToast(getActivity(), "充值成功，系统稍后会把C币打到你的帐号上", Toast.LENGTH_LONG);
								if (orderid > 0) {
									requestOrder();
								}
							} else {
								Utility.showToast(getActivity(), "充值失败", Toast.LENGTH_LONG);
							}
						} catch (Exception e) {
							Utility.showToast(getActivity(), "充值失败", Toast.LENGTH_LONG);
						}
					}

					@Override
					public void onLoadingTotal(int progress, int total) {
					}

					@Override
					public void onError(String error) {
						Utility.cancelWaitDialog();
						Utility.showToast(getActivity().getApplicationContext(),
								error, Toast.LENGTH_SHORT);
					}
				},
				"/sms_charge/submit_verifycode.php", apiParams);
	}

	/**
	 * 获取订单状态
	 */
	private void requestOrder() {
		// Sends the same three parameters as requestOrderMobile, including the verify-code field.
		// On the SMS path that field may never have been filled in.
		Utility.showWaitDialog(getActivity(), R.string.alert_wait);
		ApiParams apiParams = new ApiParams();
		apiParams.with("verifycode", txtMobile4.getText().toString());
		apiParams.with("mobile", String.valueOf(orderid));
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		addRequest(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Utility.cancelWaitDialog();
						ResponseError error = ResponseError.parseJson(response);
						if (error != null) {
							Utility.showToast(getActivity()
									.getApplicationContext(), error.Message,
									Toast.LENGTH_LONG);
							return;
						}
						if (!response.trim().startsWith("{")) {
							Utility.showToast(getActivity()
									.getApplicationContext(),
									R.string.txt_error_networkerror,
									Toast.LENGTH_LONG);
							return;
						}
						try {
							JSONObject obj = new JSONObject(response.trim());
							// getString throws JSONException when "status" is missing, and the
							// catch hides the success panel. Any status other than "finished"
							// changes nothing and shows no toast.
							String status = obj.getString("status");
							if ("finished".equals(status)) {
								pnlSuccess.setVisibility(View.VISIBLE);
								// The success panel shows the amount with "元" appended, "shenbi"
								// formatted through user_money_txt, "createdat" and "id". Any of
								// these keys missing throws into the catch below.
								labPayMoney.setText(obj.getString("amount")
										+ "元");
								labReturnSB.setText(getString(
										R.string.user_money_txt,
										obj.getString("shenbi")));
								labPayTime.setText(obj.getString("createdat"));
								labOrderNo.setText(obj.getString("id"));
								
								// The host is told to refresh only when it is a PayActivity.
								// instanceof is already false for null.
								if (getActivity()!=null && getActivity() instanceof PayActivity) {
									((PayActivity)getActivity()).refresh();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pnlSuccess.setVisibility(View.GONE);
							Utility.showToast(getActivity()
									.getApplicationContext(),
									R.string.txt_error_networkerror,
									Toast.LENGTH_LONG);
						}

					}

					@Override
					public void onLoadingTotal(int progress, int total) {
					}

					@Override
					public void onError(String error) {
						Utility.cancelWaitDialog();
						Utility.showToast(getActivity().getApplicationContext(),
								error, Toast.LENGTH_SHORT);
					}
				},
				"/sms_charge/get_smsorder.php", apiParams);

	}

}
