/*
 * Shows the signed-in user's profile header, balance, VIP level and expiry, and lets the user buy
 * 1, 3, 6 or 12 months of VIP or open the payment screen. onCreate builds the views, fills them
 * from the cached ticket in TataApplication, then asks the server for storage items to show a
 * count. A purchase goes to /api/user/buyvip; its reply replaces the cached ticket and bindData
 * redraws from it. Returning from PayActivity with request code 20006 reloads user info, so the
 * shown balance follows any top-up.
 */
package com.dalrotia.tata.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.StorageItem;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.util.Date;

/**
 * progHeader is shown while any request is pending and hidden in each response and error callback.
 */
public class VipActivity extends BaseAcitivity implements View.OnClickListener {

	private ImageView btnBack;
	private ProgressBar progHeader;
	private TextView labNick;
	private ImageView imgPhoto;
	private TextView labAge;
	private ImageView imgGender, imgVip, imgVerify;

	private TextView labMoney, labBaobao, labExpires;
	private Button btnPay;

	private Button btnVip1, btnVip3, btnVip6, btnVip12;
	private TextView labVip1, labVip3, labVip6, labVip12;
	private ScrollView scrollView1;
	private View pnlVip, pnlVipLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		intiView();
		bindData();
		requestStorageItem();
	}

	/**
	 * Must run before bindData and the requests, since they use these fields.
	 */
	private void intiView() {
		btnBack = (ImageView) this.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar) this.findViewById(R.id.progHeader);
		scrollView1 = (ScrollView) this.findViewById(R.id.scrollView1);

		labNick = (TextView) this.findViewById(R.id.labNick);
		labAge = (TextView) this.findViewById(R.id.labAge);
		labMoney = (TextView) this.findViewById(R.id.labMoney);
		labBaobao = (TextView) this.findViewById(R.id.labBaobao);
		labExpires = (TextView) this.findViewById(R.id.labExpires);

		imgPhoto = (ImageView) this.findViewById(R.id.imgPhoto);
		imgGender = (ImageView) this.findViewById(R.id.imgGender);
		imgVip = (ImageView) this.findViewById(R.id.imgVip);
		imgVerify = (ImageView) this.findViewById(R.id.imgVerify);

		pnlVip = this.findViewById(R.id.pnlVip);
		pnlVipLine = this.findViewById(R.id.pnlVipLine);

		btnPay = (Button) this.findViewById(R.id.btnPay);
		btnPay.setOnClickListener(this);

		btnVip1 = (Button) this.findViewById(R.id.btnVip1);
		btnVip1.setOnClickListener(this);
		labVip1 = (TextView) this.findViewById(R.id.labVip1);
		btnVip3 = (Button) this.findViewById(R.id.btnVip3);
		btnVip3.setOnClickListener(this);
		labVip3 = (TextView) this.findViewById(R.id.labVip3);
		btnVip6 = (Button) this.findViewById(R.id.btnVip6);
		btnVip6.setOnClickListener(this);
		labVip6 = (TextView) this.findViewById(R.id.labVip6);
		btnVip12 = (Button) this.findViewById(R.id.btnVip12);
		btnVip12.setOnClickListener(this);
		labVip12 = (TextView) this.findViewById(R.id.labVip12);

		// getVipPrice returns a string pair: index 0 is the price, index 1 a second amount that is
		// shown together with ten times its value, e.g. "5" is shown as 5 and 50. Both must parse
		// as integers or Integer.parseInt throws.
		String[] vipPrice = TataApplication.getAppSetting().getVipPrice(1);
		btnVip1.setText(getString(R.string.user_vip1_price, vipPrice[0]));
		// The parsed price is kept as the button's tag so onClick can compare it with the balance
		// without reading the settings again.
		btnVip1.setTag(Integer.parseInt(vipPrice[0]));
		labVip1.setText(getString(R.string.user_vip_baobao, vipPrice[1],
				Integer.parseInt(vipPrice[1]) * 10));

		vipPrice = TataApplication.getAppSetting().getVipPrice(3);
		btnVip3.setText(getString(R.string.user_vip3_price, vipPrice[0]));
		btnVip3.setTag(Integer.parseInt(vipPrice[0]));
		labVip3.setText(getString(R.string.user_vip_baobao, vipPrice[1],
				Integer.parseInt(vipPrice[1]) * 10));

		vipPrice = TataApplication.getAppSetting().getVipPrice(6);
		btnVip6.setText(getString(R.string.user_vip6_price, vipPrice[0]));
		btnVip6.setTag(Integer.parseInt(vipPrice[0]));
		labVip6.setText(getString(R.string.user_vip_baobao, vipPrice[1],
				Integer.parseInt(vipPrice[1]) * 10));

		vipPrice = TataApplication.getAppSetting().getVipPrice(12);
		btnVip12.setText(getString(R.string.user_vip12_price, vipPrice[0]));
		btnVip12.setTag(Integer.parseInt(vipPrice[0]));
		labVip12.setText(getString(R.string.user_vip_baobao, vipPrice[1],
				Integer.parseInt(vipPrice[1]) * 10));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads only the cached ticket, so it reflects the server only after a request has replaced
	 * the ticket with setTicket.
	 */
	private void bindData() {
		UserInfo user = TataApplication.getTicket();

		Utility.bindUserTitle(user, labNick, imgGender, labAge, imgVip,
				imgVerify);

		// With no icon URL the photo view keeps whatever image it already shows.
		if (user.UserIcon != null) {
			ImageLoader.getInstance()
					.displayImage(user.UserIcon, imgPhoto,
							TataApplication.getAppSetting().userIconOptions,
							TataApplication.getAppSetting().imageLoadingListener);
		}

		labMoney.setText(String.valueOf(user.Money));

		// Zero or a negative IsVip hides the VIP panel and its divider; a redraw after a purchase
		// makes them visible again.
		if (user.IsVip <= 0) {
			pnlVip.setVisibility(View.GONE);
			pnlVipLine.setVisibility(View.GONE);
		} else {
			pnlVip.setVisibility(View.VISIBLE);
			pnlVipLine.setVisibility(View.VISIBLE);

			String[] vipLevels = getResources().getStringArray(
					R.array.vip_level);
			// An IsVip at or beyond the array length falls back to index 1; e.g. with a 4-entry
			// array, IsVip 2 picks entry 2 and IsVip 7 picks entry 1.
			String level = vipLevels[1];
			if (user.IsVip < vipLevels.length)
				level = vipLevels[user.IsVip];
			// VipExpires is turned into a Date and shown as yyyy-MM-dd inside the level text.
			Date expires = new Date(user.VipExpires);
			labExpires.setText(getString(R.string.user_vip_level, level,
					StringUtils.formatDateTime(expires, "yyyy-MM-dd")));
		}
	}

	/**
	 * Handles back, the pay button and the four VIP buttons registered in intiView.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			super.onBackPressed();

		} else if (v.getId() == R.id.btnPay) {

			Intent intent = new Intent(this, PayActivity.class);
			// 20006 is the request code that onActivityResult matches to refresh user info.
			this.startActivityForResult(intent, 20006);

		} else if (v.getId() == R.id.btnVip1 || v.getId() == R.id.btnVip3
				|| v.getId() == R.id.btnVip6 || v.getId() == R.id.btnVip12) {

			// The tag is the Integer price set in intiView; the check uses the cached balance, so
			// it can be out of date until user info is reloaded.
			int money = (Integer) v.getTag();
			if (TataApplication.getTicket().Money >= money) {

				// Each button maps to its month count, which is sent as the month parameter.
				if (v.getId() == R.id.btnVip1)
					requestVip(1);
				else if (v.getId() == R.id.btnVip3)
					requestVip(3);
				else if (v.getId() == R.id.btnVip6)
					requestVip(6);
				else if (v.getId() == R.id.btnVip12)
					requestVip(12);

			} else {
				// Not enough balance: a confirm dialog whose confirm action opens PayActivity with
				// the same request code, so the refresh also runs after this path.
				Utility.showConfirmDialog(this,
						getString(R.string.txt_dialog_pay_no_money_hide),
						getString(R.string.txt_dialog_pay_no_money_canfirm),
						getString(R.string.txt_dialog_pay_no_money_cancle),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(VipActivity.this,
										PayActivity.class);
								VipActivity.this.startActivityForResult(intent,
										20006);
							}
						});
			}

		}
	}

	/**
	 * A response that parses as a ResponseError, or does not start with "{", leaves the screen
	 * unchanged apart from hiding the progress bar.
	 */
	private void requestUserInfo() {

		progHeader.setVisibility(View.VISIBLE);

		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progHeader.setVisibility(View.GONE);
				ResponseError error = ResponseError.parseJson(response);
				if (error == null && response.trim().startsWith("{")) {
					UserInfo userInfo = UserInfo.parseJson(response);
					if (userInfo != null) {
						// The fresh ticket replaces the cached one before bindData, which reads
						// from it.
						TataApplication.setTicket(userInfo);
						bindData();
					} else {
						Utility.showToast(getApplicationContext(),
								R.string.error_JsonDataError, Toast.LENGTH_LONG);
					}
				}
			}

			@Override
			public void onLoadingTotal(int curse, int total) {
			}

			@Override
			public void onError(String message) {
				progHeader.setVisibility(View.GONE);
			}
		};
		addRequest(listener, "/api/user/get_userinfo", apiParams);
	}

	/**
	 * Fills labBaobao with the Num of the storage item whose ItemId is -1.
	 */
	private void requestStorageItem() {

		progHeader.setVisibility(View.VISIBLE);

		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progHeader.setVisibility(View.GONE);
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else {
					if (!response.trim().startsWith("{")) {
						Utility.showToast(getApplicationContext(),
								R.string.txt_error_networkerror,
								Toast.LENGTH_LONG);
					} else {
						// Set to zero first, so a list without a matching item, or one that fails
						// to parse, still shows 0 instead of the layout's text.
						labBaobao.setText(getString(R.string.user_vip_baobao_count, 0));
						
						StorageItem.StorageItems result = StorageItem
								.parseJsonArrary(response);
						if (result != null && result.result != null) {
							// Stops at the first match; later items with the same ItemId are
							// ignored.
							for (StorageItem item : result.result) {
								if (item.ItemId.equals(-1)) {
									labBaobao.setText(getString(R.string.user_vip_baobao_count, item.Num));
									break;
								}
							}
						}
					}
				}
			}

			@Override
			public void onLoadingTotal(int curse, int total) {
			}

			@Override
			public void onError(String message) {
				progHeader.setVisibility(View.GONE);
			}
		};
		addRequest(listener, "/api/user/list_storageitems", apiParams);
	}

	/**
	 * Buys VIP for the given number of months; the server reply is expected to be the updated user
	 * info.
	 */
	private void requestVip(int month) {

		progHeader.setVisibility(View.VISIBLE);
		// All four buttons are disabled so no second purchase can start while this one is pending;
		// both onResponse and onError enable them again.
		btnVip1.setEnabled(false);
		btnVip3.setEnabled(false);
		btnVip6.setEnabled(false);
		btnVip12.setEnabled(false);

		ApiParams apiParams = new ApiParams();
		apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		apiParams.with("month", month + "");

		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				progHeader.setVisibility(View.GONE);
				btnVip1.setEnabled(true);
				btnVip3.setEnabled(true);
				btnVip6.setEnabled(true);
				btnVip12.setEnabled(true);

				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message,
							Toast.LENGTH_LONG);
				} else {
					// A reply that is neither an error object nor JSON starting with "{" is
					// reported as a network error.
					if (!response.trim().startsWith("{")) {
						Utility.showToast(getApplicationContext(),
								R.string.txt_error_networkerror,
								Toast.LENGTH_LONG);
					} else {
						UserInfo userInfo = UserInfo.parseJson(response);
						if (userInfo != null) {
							TataApplication.setTicket(userInfo);
							// bindData must run before the dialog is built, because the message
							// reads labExpires, which only then holds the new expiry.
							bindData();

							Utility.showMessageDialog(VipActivity.this,
									getString(R.string.user_vip_buy_success,
											labExpires.getText()),
									new DialogInterface.OnDismissListener() {

										@Override
										public void onDismiss(
												DialogInterface dialog) {
											// After the dialog closes the page scrolls back to the
											// top, where the updated header and VIP panel are.
											scrollView1.smoothScrollTo(0, 0);
										}
									});

						} else {
							Utility.showToast(getApplicationContext(),
									R.string.error_JsonDataError,
									Toast.LENGTH_LONG);
						}
					}
				}
			}

			@Override
			public void onLoadingTotal(int curse, int total) {
			}

			@Override
			public void onError(String message) {
				progHeader.setVisibility(View.GONE);
				btnVip1.setEnabled(true);
				btnVip3.setEnabled(true);
				btnVip6.setEnabled(true);
				btnVip12.setEnabled(true);
				Utility.showToast(getApplicationContext(), message,
						Toast.LENGTH_SHORT);
			}
		};
		addRequest(listener, "/api/user/buyvip", apiParams);
	}

	/**
	 * The refresh runs for any result code, so cancelling payment also reloads user info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 20006:
			requestUserInfo();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
