/*
 * Runs the ringing screen of a one-to-one video call, for the caller (intent extra "Call" true)
 * and for the callee. onCreate reads the peer and service from the intent and registers a receiver
 * for the call SDK's broadcasts. It also starts a one-second ticker, loads the peer's display info
 * from the server and loops a ringtone. Button presses, back, the 60-second timeout and the
 * broadcasts each either report a status code to the server and leave, or, once the call connects,
 * hand over to AvActivity through startActivity(). When AvActivity returns, onActivityResult stops
 * the audio service and closes the room.
 */
package com.dalrotia.tata.libs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.avsdk.QavsdkApplication;
import com.tencent.avsdk.control.QavsdkControl;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.eventbus.MessageServiceCallEvent;
import com.dalrotia.tata.libs.utils.Utility;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCallStreamAcitivity extends BaseAcitivity implements
		View.OnClickListener {
	private Button btnOk;
	private Button btnCancel;
	private TextView txtName;
	private TextView txtServiceInfo;
	private TextView txtMoneyInfo;
	private TextView txtTime;
	private ImageView imgHead;
	private QavsdkControl mQavsdkControl;
	/**
	 * Zero means no service; status and info requests send serviceId only when it is positive.
	 */
	private int serviceId = 0;
	/**
	 * Seconds counted by runnableTime since onTime() queued the first tick.
	 */
	private int time = 0;
	private Handler mHandler = new Handler();
	/**
	 * Set by startActivity() so that a tick already running does nothing once the call is handed
	 * over.
	 */
	private boolean finshTime = false;
	/**
	 * Avatar options for the peer's icon; the default user icon shows while loading, on failure
	 * and for an empty URI.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
			.showImageForEmptyUri(R.drawable.icon_user_default)
			.showImageOnFail(R.drawable.icon_user_default)
			.showImageOnLoading(R.drawable.icon_user_default)
			.resetViewBeforeLoading(true).cacheOnDisc(true).build();

	/**
	 * Set when the ticker passes 60 seconds and status 6 has been sent, so a later cancel
	 * broadcast does not also send status 2.
	 */
	private boolean timeout = false;
	/**
	 * Set when this screen refused the call itself and sent status 3, so ACTION_REFUSE_COMPLETE
	 * does not send status 3 a second time.
	 */
	private boolean refuseSent = false;

	/**
	 * Each run adds one second. Up to 60 it shows the count padded to two digits (7 shows "07", 12
	 * shows "12") and queues the next run. The 61st run is the first above 60. It sends status 6,
	 * then refuses (callee) or exits the room (caller), and queues nothing more.
	 */
	Runnable runnableTime = new Runnable() {

		@Override
		public void run() {
			time++;
			if (!finshTime) {
				if (time > 60) {
					// mHandler is nulled by startActivity() and onDestroy(), so a late tick does
					// nothing after those.
					if (mHandler != null) {
						if (!isCall) {
							timeout = true;
							requstCall(mReceiveIdentifier, 6, serviceId);// 超时
							mQavsdkControl.refuse();// 等待超时
						} else {
							timeout = true;
							requstCall(mReceiveIdentifier, 6, serviceId);// 超时
							closeRoom();
						}
					}
				} else {
					if (mHandler != null) {
						if (time < 10) {
							txtTime.setText("0" + time);
						} else {
							txtTime.setText("" + time);
						}
						mHandler.postDelayed(runnableTime, 1000);
					}
				}
			}
		}
	};
	private String mReceiveIdentifier = "";
	private String mSelfIdentifier = "";
	private boolean isCall = false;
	/**
	 * Result codes from the SDK; only the accept and join codes decide anything, gating room entry
	 * and the handover.
	 */
	private int mCreateRoomErrorCode = 0;
	private int mCloseRoomErrorCode = 0;
	private int mAcceptErrorCode = 0;
	private int mInviteErrorCode = 0;
	private int mRefuseErrorCode = 0;
	private int mJoinRoomErrorCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets an incoming call turn the screen on and show over the lock screen; the wake lock is
		// held until onDestroy.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");

		wl.acquire();
		setContentView(R.layout.lib_video_call_activity);
		// Views must exist before the ticker and the info response write to them, and the SDK
		// control must be fetched before invite() uses it.
		initView();
		mQavsdkControl = ((QavsdkApplication) getApplication())
				.getQavsdkControl();
		mReceiveIdentifier = getIntent().getStringExtra("ToUserId");
		mSelfIdentifier = getIntent().getStringExtra("UserId");
		isCall = getIntent().getBooleanExtra("Call", false);
		serviceId = getIntent().getIntExtra("ServiceId", 0);
		initAction();
		// Only the caller sends the invite and hides the accept button; the callee waits for a
		// press of btnOk.
		if (isCall) {
			invite();
			btnOk.setVisibility(View.GONE);
		}
		onTime();
		onPostInfor();
		try {
			startAlarm();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the peer's nickname, icon, service text and price text. An error
	 * response shows its message and closes the screen; otherwise each view is filled only when
	 * its field is present and not null.
	 */
	private void onPostInfor() {
		ApiParams infoParamsApi = new ApiParams();
		infoParamsApi.with("userId", "" + TataApplication.getTicket().UserId);
		infoParamsApi.with("toUserId", mReceiveIdentifier);
		if (serviceId > 0) {
			infoParamsApi.with("serviceId", "" + serviceId);
		}
		addRequest(new Response.Listener<String>() {

			@Override
			public void onLoadingTotal(int progress, int total) {

			}

			@Override
			public void onError(String errorCode) {

			}

			@Override
			public void onResponse(String response) {
				ResponseError error = ResponseError.parseJson(response);
				if (error != null) {
					Utility.showToast(getApplicationContext(), error.Message, Toast.LENGTH_LONG);
					finish();
				} else {
					try {
						JSONObject object = new JSONObject(response);
						if (!object.isNull("UserNick")) {
							txtName.setText(object.getString("UserNick"));
						}
						if (!object.isNull("UserIcon")) {
							ImageLoader.getInstance().displayImage(
									object.getString("UserIcon"), imgHead,
									options);
						}
						if (!object.isNull("ServiceInfo")) {
							txtServiceInfo
									.setText(object.getString("ServiceInfo"));
						}
						if (!object.isNull("MoneyInfo")) {
							txtMoneyInfo
									.setText(object.getString("MoneyInfo"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, "/api/payservice/video_live_calling_info", infoParamsApi);
	}

	public void onTime() {
		// The first tick runs one second after the screen opens.
		mHandler.postDelayed(runnableTime, 1000);
	}

	private void invite() {
		// With no peer id, no invite is sent, and the caller just rings until timeout or cancel.
		if (!TextUtils.isEmpty(mReceiveIdentifier)) {
			mQavsdkControl.invite(mReceiveIdentifier, true);
		}
	}

	/**
	 * Registers the call SDK's broadcast actions; the receiver is unregistered in onDestroy.
	 */
	private void initAction() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.tencent.avsdk.ACTION_ACCEPT_COMPLETE");
		mFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE");
		mFilter.addAction("com.tencent.avsdk.ACTION_INVITE_ACCEPTED");
		mFilter.addAction("com.tencent.avsdk.ACTION_INVITE_CANCELED");
		mFilter.addAction("com.tencent.avsdk.ACTION_INVITE_COMPLETE");
		mFilter.addAction("com.tencent.avsdk.ACTION_INVITE_REFUSED");
		mFilter.addAction("com.tencent.avsdk.ACTION_RECV_INVITE");
		mFilter.addAction("com.tencent.avsdk.ACTION_REFUSE_COMPLETE");
		mFilter.addAction("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE");
		mFilter.addAction("com.tencent.avsdk.ACTION_ROOM_JOIN_COMPLETE");
		registerReceiver(mBroadcastReceiver, mFilter);
	}

	private void initView() {
		btnOk = (Button) findViewById(R.id.btnOk);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		txtName = (TextView) findViewById(R.id.txtName);
		txtServiceInfo = (TextView) findViewById(R.id.txtServiceInfo);
		txtMoneyInfo = (TextView) findViewById(R.id.txtMoneyInfo);
		txtTime = (TextView) findViewById(R.id.txtTime);
		imgHead = (ImageView) findViewById(R.id.imgHead);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * Hands the connected call to AvActivity. It runs on ACTION_INVITE_ACCEPTED for the caller and
	 * on a successful room join for the callee. It clears the free-video flag and saves the
	 * ticket, posts MessageServiceCallEvent and stops the ringtone and ticker. It then starts the
	 * audio service and opens AvActivity with request code 0.
	 */
	private void startActivity() {
		TataApplication.getTicket().CouldFreeVideoLive = 0;
		TataApplication.setTicket(TataApplication.getTicket());
		EventBus.getDefault().post(new MessageServiceCallEvent());
		mMediaPlayer.release();
		// finshTime stops any tick already running, and removing callbacks drops the queued one.
		finshTime = true;
		if (mHandler != null) {
			if (runnableTime != null) {
				mHandler.removeCallbacks(runnableTime);
				mHandler = null;
			}
		}
		if (mQavsdkControl != null) {
			if (mQavsdkControl.getAVContext() != null) {
				if (mQavsdkControl.getAVContext().getAudioCtrl() != null) {
					mQavsdkControl.getAVContext().getAudioCtrl()
							.startTRAEService();
				}
			}
		}
		startActivityForResult(
				new Intent(Intent.ACTION_MAIN)
						.putExtra("identifier", mReceiveIdentifier)
						.putExtra("selfidentifier", mSelfIdentifier)
						.putExtra("ServiceId", serviceId)
						.setClass(this, AvActivity.class), 0);
	}

	/**
	 * Finishes the screen whatever exit code the room returns.
	 */
	private void closeRoom() {
		mCloseRoomErrorCode = mQavsdkControl.exitRoom();
		if (mCloseRoomErrorCode != 0) {
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// The receiver's ACTION_ACCEPT_COMPLETE branch enters the room after this accept.
		if (v.getId() == R.id.btnOk) {
			mQavsdkControl.accept();
		} else if (v.getId() == R.id.btnCancel) {
			// The callee refuses and reports status 3, marking refuseSent first. The caller
			// reports status 2 and leaves the room.
			if (!isCall) {
				refuseSent = true;
				mQavsdkControl.refuse();
				requstCall(mReceiveIdentifier, 3, serviceId);// 拒绝
			} else {
				requstCall(mReceiveIdentifier, 2, serviceId);// 取消
				closeRoom();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mQavsdkControl != null) {
			if (mQavsdkControl.getAVContext() != null) {
				if (mQavsdkControl.getAVContext().getAudioCtrl() != null) {
					mQavsdkControl.getAVContext().getAudioCtrl()
							.stopTRAEService();
				}
			}
		}
		closeRoom();
	}

	@Override
	public void onBackPressed() {
		// Same as btnCancel, after which the default back handling also finishes the screen.
		if (!isCall) {
			refuseSent = true;
			mQavsdkControl.refuse();
			requstCall(mReceiveIdentifier, 3, serviceId);// 拒绝
		} else {
			requstCall(mReceiveIdentifier, 2, serviceId);// 取消
			closeRoom();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		if (mHandler != null) {
			mHandler.removeCallbacks(runnableTime);
			mHandler = null;
		}
		if (null != mMediaPlayer) {
			mMediaPlayer.release();
		}
		wl.release();
		super.onDestroy();
	}

	PowerManager.WakeLock wl;

	/**
	 * The caller hears call_video and the callee received_video, looped until release in
	 * startActivity() or onDestroy().
	 */
	private void startAlarm() throws IllegalStateException, IOException {
		if (isCall) {
			mMediaPlayer = MediaPlayer.create(this, R.raw.call_video);
		} else {
			mMediaPlayer = MediaPlayer.create(this, R.raw.received_video);
		}
		mMediaPlayer.setLooping(true);
		try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMediaPlayer.start();
	}

	MediaPlayer mMediaPlayer;

	/**
	 * Maps each SDK broadcast to a step of the call. Accept leads to entering the room, and the
	 * join then hands over. An invite accepted by the peer hands over at once. Cancel, refuse and
	 * room close finish the screen.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.tencent.avsdk.ACTION_ACCEPT_COMPLETE")) {
				String identifier = intent.getStringExtra("identifier");
				mSelfIdentifier = intent.getStringExtra("selfidentifier");
				mReceiveIdentifier = identifier;
				// roomId falls back to -1 when the extra is missing; the room is entered only when
				// the accept result is 0.
				long roomId = intent.getLongExtra("roomId", -1);
				mAcceptErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mAcceptErrorCode == 0) {
					mQavsdkControl.enterRoom(roomId, identifier, true);
				}
			} else if (action
					.equals("com.tencent.avsdk.ACTION_CLOSE_ROOM_COMPLETE")) {
				finish();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_INVITE_ACCEPTED")) {
				startActivity();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_INVITE_CANCELED")) {
				// After a timeout, status 6 has already been reported, so cancel is not sent
				// again.
				if (!timeout) {
					requstCall(mReceiveIdentifier, 2, serviceId);// 取消
				}
				finish();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_INVITE_COMPLETE")) {
			} else if (action
					.equals("com.tencent.avsdk.ACTION_INVITE_REFUSED")) {
				finish();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_RECV_INVITE")) {
			} else if (action
					.equals("com.tencent.avsdk.ACTION_REFUSE_COMPLETE")) {
				// Status 3 is sent here only when neither the timeout nor this screen's own
				// refusal has reported already.
				if (!timeout && !refuseSent) {
					requstCall(mReceiveIdentifier, 3, serviceId);// 拒绝
				}
				finish();
			} else if (action
					.equals("com.tencent.avsdk.ACTION_ROOM_CREATE_COMPLETE")) {
			} else if (action
					.equals("com.tencent.avsdk.ACTION_ROOM_JOIN_COMPLETE")) {
				// A successful join reports status 4 and then hands the call to AvActivity.
				mJoinRoomErrorCode = intent.getIntExtra("av_error_result", 0);
				if (0 == mJoinRoomErrorCode) {
					requstCall(mReceiveIdentifier, 4, serviceId);// 等待
					startActivity();
				}
			}
		}
	};

	/**
	 * Posts a call status for the peer through RequestManager's application-level request instead
	 * of this screen's addRequest. The response is only parsed and its result is not used.
	 */
	private void requstCall(String userId, int status, int serviceid) {
		ApiParams infoParamsApi = new ApiParams();
		infoParamsApi.with("userId", "" + TataApplication.getTicket().UserId);
		infoParamsApi.with("toUserId", userId);
		infoParamsApi.with("action", "" + status);// 2：取消，3：拒绝，4：等待，6：超时
		if (serviceid > 0) {
			infoParamsApi.with("serviceId", "" + serviceid);
		}
		RequestManager.addApplicationRequest(new Response.Listener<String>() {

			@Override
			public void onLoadingTotal(int progress, int total) {

			}

			@Override
			public void onError(String errorCode) {

			}

			@Override
			public void onResponse(String response) {
				ResponseError.parseJson(response);
			}
		}, "/api/payservice/video_live_status", infoParamsApi);
	}
}
