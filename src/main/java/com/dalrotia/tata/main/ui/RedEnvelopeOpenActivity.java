/*
 * Shows a received red envelope, with the sender's nick, icon, message and a type label taken from
 * intent extras, and sends the open request when btnOpen is tapped. submitOpen posts the user id
 * and envelope id to /api/redpackets/take_v3. Error code 510, error code 511 or an empty body
 * shows a RedEnvelopeFaildDialog that finishes the activity on dismiss. A JSON object body becomes
 * a RedEnvelopeLog plus a Status value, which are forwarded to RedEvelopeOpenDetailAcitivity
 * before this screen finishes.
 */
package com.dalrotia.tata.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.RedEnvelopeLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.dialog.RedEnvelopeFaildDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包<点击拆红包>Activity *
 */
public class RedEnvelopeOpenActivity extends BaseAcitivity implements View.OnClickListener {

	private TextView labSubtitle, txtMessage, txtTag01;
	private Button btnOpen;
	private ImageView imgHead;

	/**
	 * Read from the "Id" extra with a default of 0, and sent as "redEnvelopeId".
	 */
	private int redEnvelopeId = 0;
	/**
	 * Values 1 to 4 pick the label text; any other value leaves the layout's text. It is also
	 * copied into the fallback log built in onResponse.
	 */
	private int Type = 1;
	private String message, userNick, userIcon;
	/**
	 * A single static options object is shared by all instances, with the default user icon for an
	 * empty URI, a failed load and loading.
	 */
	private static DisplayImageOptions options;
	static {
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).showImageForEmptyUri(R.drawable.icon_user_default)
				.showImageOnFail(R.drawable.icon_user_default).showImageOnLoading(R.drawable.icon_user_default).resetViewBeforeLoading(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public Class getChildClass() {
		return getClass();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		beginOpenMain();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redenvelope_open);

		redEnvelopeId = getIntent().getIntExtra("Id", 0);
		message = getIntent().getStringExtra("Message");
		Type = getIntent().getIntExtra("Type", 1);
		userNick = getIntent().getStringExtra("UserNick");
		userIcon = getIntent().getStringExtra("UserIcon");

		// The views must be bound here before onCreate writes the nick, icon, message and label
		// into them.
		intiView();

		labSubtitle.setText(userNick);
		ImageLoader.getInstance().displayImage(userIcon, imgHead, options);
		txtMessage.setText(message);

		if (Type == 1) {
			txtTag01.setText(getString(R.string.redenvelope_txt_item_type_1));

		} else if (Type == 2) {
			txtTag01.setText(getString(R.string.redenvelope_txt_item_type_2));

		} else if (Type == 3) {
			txtTag01.setText(getString(R.string.redenvelope_txt_item_type_3));

		} else if (Type == 4) {
			txtTag01.setText(getString(R.string.redenvelope_txt_item_type_4));
		}
	}

	private void intiView() {
		txtTag01 = (TextView) findViewById(R.id.txtTag01);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		labSubtitle = (TextView) findViewById(R.id.labSubtitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		btnOpen = (Button) findViewById(R.id.btnOpen);
		btnOpen.setOnClickListener(this);
	}

	/**
	 * 启动旋转动画 *
	 */
	public static void startAnimation(ImageView imageView) {
		// Turns the view one full circle around its centre every 8 seconds at a constant speed.
		// fillAfter and a repeat count of Integer.MAX_VALUE keep it spinning.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(8000);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// 一直旋转
		rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
		// 启动动画
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			super.onBackPressed();
		} else if (v.getId() == R.id.btnOpen) {
			submitOpen();
		} else if (v.getId() == R.id.btnHistory) {
			// Opens the log with Type 0, whereas the publish screen opens it with 1.
			Intent intent = new Intent(this, RedEnvelopeLogActivity.class);
			intent.putExtra("Type", 0);
			startActivity(intent);

		}
	}

	/**
	 * 提交拆开红包 *
	 */
	private void submitOpen() {
		// The button stays disabled during the request and is re-enabled at the start of both
		// onResponse and onError.
		btnOpen.setEnabled(false);
		ApiParams apiParams = new ApiParams();
		// Without a ticket the request carries only redEnvelopeId.
		if (TataApplication.getTicket() != null) {
			apiParams.with("userId", TataApplication.getTicket().UserId.toString());
		}
		apiParams.with("redEnvelopeId", String.valueOf(redEnvelopeId));
		addRequest(new Response.Listener<String>() {
			@Override
			public void onLoadingTotal(int current, int total) {

			}

			@Override
			public void onResponse(String response) {
				btnOpen.setEnabled(true);

				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					// 没有或抢完
					if (error.Code.equals(510) || error.Code.equals(511)) {
						RedEnvelopeFaildDialog dialog = new RedEnvelopeFaildDialog(RedEnvelopeOpenActivity.this,
								error.Code.equals(510) ? 2 : 1);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						dialog.show();

						// The size is set after show() so it applies to the created window: the
						// screen width minus 40dp, with a height of -2, which is WRAP_CONTENT.
						dialog.getWindow().setLayout(
								getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(RedEnvelopeOpenActivity.this, 40), -2);

					} else {
						Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					}
				} else {
					// An empty non-error body is handled like code 511, with dialog mode 1.
					if (response.trim().length() <= 0) {
						RedEnvelopeFaildDialog dialog = new RedEnvelopeFaildDialog(RedEnvelopeOpenActivity.this, 1);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								finish();
							}
						});
						dialog.show();

						dialog.getWindow().setLayout(
								getWindowManager().getDefaultDisplay().getWidth() - Utility.dip2px(RedEnvelopeOpenActivity.this, 40), -2);

					} else {
						// Any body that is not a JSON object is shown as a network error.
						if (!response.trim().startsWith("{")) {
							Utility.showToast(getApplicationContext(), R.string.txt_error_networkerror, Toast.LENGTH_LONG);
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);

								// Status stays 0 when the key is absent or null.
								int status = 0;
								if (!jsonObject.isNull("Status")) {
									status = jsonObject.getInt("Status");
								}

								RedEnvelopeLog log = null;
								if (!jsonObject.isNull("RedEnvelopeLog")) {
									log = RedEnvelopeLog.parseJson(jsonObject.getString("RedEnvelopeLog"));
								} else {
									// When the response has no log, one is built from the intent
									// extras so the detail screen still shows the sender and
									// message.
									log = new RedEnvelopeLog();
									log.Type = Type;
									log.UserNick = userNick;
									log.UserIcon = userIcon;
									log.Message = message;
								}
								if (log != null) {

									Intent intent = new Intent(RedEnvelopeOpenActivity.this, RedEvelopeOpenDetailAcitivity.class);
									intent.putExtra("RedEnvelopeLog", log);
									intent.putExtra("status", status);
									startActivity(intent);
									// Finishing means Back from the detail screen does not return
									// to the unopened envelope.
									finish();
								} else {
									Utility.showToast(getApplicationContext(), R.string.error_JsonDataError, Toast.LENGTH_LONG);
								}
							} catch (JSONException e) {
								// A JSON error is only printed; the button was already re-enabled,
								// so the user can tap again.
								e.printStackTrace();
							}
						}
					}

				}
			}

			@Override
			public void onError(String error) {
                btnOpen.setEnabled(true);
				Utility.showToast(getApplicationContext(), error, Toast.LENGTH_SHORT);
			}
		}, "/api/redpackets/take_v3", apiParams);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
