package com.dalrotia.tata.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.dalrotia.goddess.library.util.ApiUtils;
import com.dalrotia.tata.chat.fragment.MessageFragment;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.ChatOffLineManager;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.TimerRun;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.AdItem;
import com.dalrotia.tata.libs.entity.DeviceLog;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Version;
import com.dalrotia.tata.libs.eventbus.MainEvent;
import com.dalrotia.tata.libs.eventbus.MessageTxtNewsEvent;
import com.dalrotia.tata.libs.eventbus.PersonBrowerEvent;
import com.dalrotia.tata.libs.eventbus.PersonPuaseVideoEvent;
import com.dalrotia.tata.libs.eventbus.StartBackEvent;
import com.dalrotia.tata.libs.fragment.ConfirmDialogTwo;
import com.dalrotia.tata.libs.service.UpdateService;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.utils.WebUtils;
import com.dalrotia.tata.libs.view.DraggableFlagView;
import com.dalrotia.tata.main.R;
import com.dalrotia.tata.main.fragment.DiscoverFragment;
import com.dalrotia.tata.main.fragment.PersonBrowerFragment;
import com.dalrotia.tata.main.fragment.UserFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseAcitivity implements View.OnClickListener, DraggableFlagView.OnDraggableFlagViewListener {

	private LinearLayout rdoGroup;
	private ImageView rdoMessage;
	private ViewPager mViewPager;
	private LinearLayout layMessage;
	private LinearLayout layDiscover;
	private LinearLayout layTopic;
	private LinearLayout layUser;
	private ImageView rdoDiscover;
	private ImageView rdoUser;
	private ImageView rdoTopic;
	private LinearLayout tabCurrent;
	private TextView rdoTxtDiscover;
	private TextView rdoTxtMessage;
	private TextView rdoTxtUser;
	private TextView rdoTxtTopic;
	DraggableFlagView txtNew;
	private PersonBrowerFragment mFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TataApplication.MainVisitiy=true;
		super.onCreate(savedInstanceState);
		EventBus.getDefault().post(new StartBackEvent());
		TimerRun.startTimer();
		if (TataApplication.getTicket() == null) {
			finish();
			return;
		}
		String recommend = getIntent().getStringExtra("recommend");
		if (recommend != null && !recommend.equals("")) {
			requstRecommend(recommend);
		}

		TataApplication app = ((TataApplication) getApplication());
		app.initJpushTag().Save();

		continueAcitity();

		AdItem ad=(AdItem)getIntent().getSerializableExtra("HomeAd");
		if(ad!=null){
			Intent intent=new Intent("com.dalrotia.tata.web");
			intent.putExtra("Url", ad.Url.trim());
			startActivity(intent);
			
			Intent adHit=new Intent("com.dalrotia.intent.action.AD_ACTION");
			adHit.putExtra("AdId", ad.AdId);
			adHit.putExtra("Action", "hit");
			sendBroadcast(adHit);
		}
		
		// 加载
		ChatOffLineManager.initOffLineData();

		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);

		hideRequst();

		rdoGroup = (LinearLayout) findViewById(R.id.rdoGroup);
		rdoMessage = (ImageView) findViewById(R.id.rdoMessage);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		layUser = (LinearLayout) findViewById(R.id.layUser);
		layMessage = (LinearLayout) findViewById(R.id.layMessage);
		rdoDiscover = (ImageView) findViewById(R.id.rdoDiscover);
		layDiscover = (LinearLayout) findViewById(R.id.layDiscover);
		rdoTxtDiscover = (TextView) findViewById(R.id.rdoTxtDiscover);

		layTopic = (LinearLayout) findViewById(R.id.layTopic);
		rdoTxtMessage = (TextView) findViewById(R.id.rdoTxtMessage);
		rdoTxtUser = (TextView) findViewById(R.id.rdoTxtUser);
		rdoTxtTopic = (TextView) findViewById(R.id.rdoTxtTopic);

		layUser.setOnClickListener(this);
		layMessage.setOnClickListener(this);
		layTopic.setOnClickListener(this);
		layDiscover.setOnClickListener(this);

		mViewPager.setAdapter(new mViewPagerAdpater(getSupportFragmentManager()));

		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int which) {
				PersonPuaseVideoEvent pause=new PersonPuaseVideoEvent();
				pause.Type=1;
				if (which == 0) {
					MainActivity.this.onTabChanged(R.id.layTopic);
					pause.Type=0;
					EventBus.getDefault().post(pause);
				} else if (which == 1) {
					MainActivity.this.onTabChanged(R.id.layDiscover);
					EventBus.getDefault().post(pause);
				} else if (which == 2) {
					MainActivity.this.onTabChanged(R.id.layMessage);
					EventBus.getDefault().post(pause);
				} else if (which == 3) {
					MainActivity.this.onTabChanged(R.id.layUser);
					EventBus.getDefault().post(pause);
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				EventBus.getDefault().post(new PersonBrowerEvent());
			}

			public void onPageScrollStateChanged(int state) {

			}
		});

		txtNew = (DraggableFlagView) findViewById(R.id.txtNew);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtNew.getLayoutParams();
		lp.rightMargin = getWindowManager().getDefaultDisplay().getWidth() / 4 + 20;
		txtNew.setOnDraggableFlagViewListener(this);

		rdoUser = (ImageView) findViewById(R.id.rdoUser);
		rdoTopic = (ImageView) findViewById(R.id.rdoTopic);

		showNewsCount();
		onTabChanged(layTopic.getId());

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				postDeviceLog();
				checkUpdate();
				requestHomeAd();
				loadNewestStartPic();
				if(TataApplication.getTicket()!=null){
					AppSetting setting=TataApplication.getAppSetting();
					if(AppSetting.getGivenGood()==1){
						payForGivenGood();
					}
				}
			}
		}, 1000);

	}
	
	private void requstRecommend(String data) {
		ApiParams params = new ApiParams();
		params.with("userId", "" + TataApplication.getTicket().UserId);
		params.with("toUserIds", data);

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				ResponseError.parseJson(data);
			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "/api/chat/hi_recommended", params);
	}

	private void continueAcitity() {
		Intent intent = getIntent();
		String clazz = intent.getStringExtra("KEY_CONTINUE_CLASS");
		String pckge = intent.getStringExtra("KEY_CONTINUE_PACKEGE");
		Bundle b = intent.getBundleExtra("KEY_CONTINUE_BUNDLE");

		if (clazz != null && pckge != null) {
			Intent i = new Intent();
			i.setClassName(this, pckge + "." + clazz);
			if (b != null) {
				i.putExtras(b);
			}
			startActivity(i);
		}
	}

	public void hideRequst() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("Requst_Url");
		String with = intent.getStringExtra("Requst_With");
		if (url != null && url.length() > 5) {
			ApiParams params = new ApiParams();
			if (with != null && with.length() >= 1) {
				params.with(with, "" + TataApplication.getTicket().UserId);
			}
			addRequest(new Response.Listener<String>() {
				@Override
				public void onResponse(String data) {
					ResponseError.parseJson(data);
				}

				@Override
				public void onLoadingTotal(int loaded, int total) {

				}

				@Override
				public void onError(String error) {

				}

			}, url, params);
		}

	}

	public void showHome() {

	}
	/**
	 * 更新消息提示;
	 */
	public void showNewsCount() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long count = TataApplication.getDbSevice().getMessageDialogueNoSeeCount(TataApplication.getTicket().UserId);

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (count > 0) {
							txtNew.setVisibility(View.VISIBLE);
							if (count > 99)
								txtNew.setText("...");
							else
								txtNew.setText(count + "");
						} else {
							txtNew.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();

	}
	public void onEventMainThread(MainEvent event) {
		showNewsCount();
	}

	public void hiddeHome() {

	}

	public int getCurrentViewPager() {
		return mViewPager.getCurrentItem();
	}

	private void clearCheck() {
		rdoTopic.setImageResource(R.drawable.tab_topic_0);
		rdoMessage.setImageResource(R.drawable.tab_message_0);
		rdoUser.setImageResource(R.drawable.tab_user_0);
		rdoDiscover.setImageResource(R.drawable.btn_discover_0);

		rdoTxtMessage.setTextColor(0xff999999);
		rdoTxtUser.setTextColor(0xff999999);
		rdoTxtTopic.setTextColor(0xff999999);
		rdoTxtDiscover.setTextColor(0xff999999);
		tabCurrent = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TataApplication.MainVisitiy=true;
		if (TataApplication.getTicket() == null) {
			finish();
			return;
		}
		
		

		getLocation();
	}
	
	
	private void onTabChanged(int checkedId) {
		if (tabCurrent == null || checkedId != tabCurrent.getId()) {
			
			clearCheck();
			if (checkedId == R.id.layTopic) {
				rdoTopic.setImageResource(R.drawable.tab_topic_1);
	
				rdoTxtTopic.setTextColor(getResources().getColor(R.color.red));
	
				tabCurrent = layTopic;
				return;
			}
	
			if (checkedId == R.id.layMessage) {
				rdoMessage.setImageResource(R.drawable.tab_message_1);
				rdoTxtMessage.setTextColor(getResources().getColor(R.color.red));
				tabCurrent = layMessage;
				return;
			}
	
			if (checkedId == R.id.layUser) {
				rdoUser.setImageResource(R.drawable.tab_user_1);
				rdoTxtUser.setTextColor(getResources().getColor(R.color.red));
				tabCurrent = layUser;
				return;
			}
	
			if (checkedId == R.id.layDiscover) {
				rdoDiscover.setImageResource(R.drawable.btn_discover_1);
				rdoTxtDiscover.setTextColor(getResources().getColor(R.color.red));
				tabCurrent = layDiscover;
				return;
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layTopic) {
			mViewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.layDiscover) {
			mViewPager.setCurrentItem(1);
		} else if (v.getId() == R.id.layMessage) {
			mViewPager.setCurrentItem(2);
		} else if (v.getId() == R.id.layUser) {
			mViewPager.setCurrentItem(3);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.d("APP", "#### ssoHandler.authorizeCallBack");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		TataApplication.MainVisitiy=false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		try {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeGpsStatusListener(listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void checkUpdate() {

		ApiParams params = new ApiParams();
		params.with("client", "android");
		params.with("versionCode", String.valueOf(Utility.getVersionCode()));
		params.with("channel", Utility.getMetaData(this, "UMENG_CHANNEL"));
		params.with("osVersion", String.valueOf(Utility.getSystemVersionCode()));
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				final ResponseError error = ResponseError.parseJson(data);

				if (error == null && data.trim().length() > 0) {

					final Version version = Version.parseJson(data.trim());
					AppSetting set=TataApplication.getAppSetting();
					
					final String apkFile=set.getLastApkVersion(version.VersionCode);
					
					if (apkFile!=null&& FileUtils.isFileExist(apkFile)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.setting_version_foundnew) + version.VersionName).setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (version.Necessary) {
									dialog.dismiss();
									MainActivity.this.finish();
								}
							}
						}).setMessage(version.UpdateLog).setPositiveButton(getString(R.string.btn_installnow), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								// 安装最新的版本，
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setDataAndType(Uri.fromFile(new File(apkFile)), MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkFile)));
								startActivity(i);

							}
						});
						if (!version.Necessary) {
							builder.setNeutralButton(getString(R.string.btn_ignore), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							});
						}
						builder.create().show();
					} else
						if (Utility.isWifiConnected(MainActivity.this)) { // wifi下自动更新

							Intent intent = new Intent(getApplicationContext(), UpdateService.class);
							intent.setAction("download");
							intent.putExtra("Version", version);
							startService(intent);

						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.setting_version_foundnew) + version.VersionName).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (version.Necessary) {
										dialog.dismiss();
										MainActivity.this.finish();
									}
								}
							}).setMessage(version.UpdateLog).setPositiveButton(getString(R.string.btn_updatenow), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									Utility.showToast(getApplicationContext(), R.string.setting_version_downloading, Toast.LENGTH_SHORT);
									// 推送一条通知
									Intent intent = new Intent(getApplicationContext(), UpdateService.class);
									intent.setAction("download");
									intent.putExtra("Version", version);
									intent.putExtra("ShowNotifycation", true);
									intent.putExtra("AutoInstall", true);
									startService(intent);
								}
							});
							if (!version.Necessary) {
								builder.setNeutralButton(getString(R.string.btn_ignore), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								});
							}

							builder.create().show();
						}
				}

			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "/api/sys/check_version", params);
	}

	private void postDeviceLog() {

		AppSetting set = TataApplication.getAppSetting();

		DeviceLog log = set.getDevice(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		ApiParams params = new ApiParams();

		params.with("deviceLog", log.toJson());

		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				final ResponseError error = ResponseError.parseJson(data);

				if (error == null && !MainActivity.this.isFinishing() && data.trim().length() > 0) {

					try {
						JSONObject obj = new JSONObject(data);
						if (!obj.isNull("VipBaobao")) {
							int baobao = obj.getInt("VipBaobao");
							
							ConfirmDialogTwo dialog=new ConfirmDialogTwo(MainActivity.this, getString(R.string.main_baobao_alert,baobao),null);
							dialog.setOkText(getString(R.string.main_baobao_yes));
							dialog.show();
							dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()-Utility.dip2px(MainActivity.this, 40),RelativeLayout.LayoutParams.WRAP_CONTENT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "/api/log/post_devicelog", params);

	}

	private void payForGivenGood() {
		ApiParams params = new ApiParams();
		params.with("eventId", "11");
		params.with("userId", TataApplication.getTicket().UserId.toString());
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				final ResponseError error = ResponseError.parseJson(data);

				if (error == null) {
					
					AppSetting set = TataApplication.getAppSetting();
					AppSetting.setGivenGood(2);
				}
			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "/api/log/report_event", params);
	}

	LocationManager locationManager;
	GpsStatus.Listener listener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {

			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				GpsStatus gpsStatus = locationManager.getGpsStatus(null);
				int maxSatellites = gpsStatus.getMaxSatellites();
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
				int count = 0;
				while (iters.hasNext() && count <= maxSatellites) {
					GpsSatellite satellite = iters.next();
					count++;
				}
				break;
			default:
				break;
			}
		}
	};
	private int count = 0;
	LocationListener locationListener = new LocationListener() {
		// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// Provider被enable时触发此函数，比如GPS被打开
		@Override
		public void onProviderEnabled(String provider) {
		}

		// Provider被disable时触发此函数，比如GPS被关闭
		@Override
		public void onProviderDisabled(String provider) {
		}

		// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
		@Override
		public void onLocationChanged(Location location) {
			updateToNewLocation(location);
		}
	};

	private Criteria getCriteria() {
		Criteria criteria = new Criteria();
		// 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 设置是否要求速度
		criteria.setSpeedRequired(false);
		// 设置是否允许运营商收费
		criteria.setCostAllowed(false);
		// 设置是否需要方位信息
		criteria.setBearingRequired(false);
		// 设置是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 设置对电源的需求
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	private void getLocation() {
		// Context.LOCATION_SERVICE:获取当前位置信息
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				updateToNewLocation(null);
				locationManager = null;
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			updateToNewLocation(null);
			locationManager = null;
			return;
		}

		String locationProvider = locationManager.getBestProvider(getCriteria(), true);
		Location location = null;
		try {
			if (locationProvider != null) {
				// 获取当前位置信息
				location = locationManager.getLastKnownLocation(locationProvider);

				// 添加当前位置变更监听器
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60 * 1000, 500, locationListener);

			}
			// 获取卫星接收到的星数信息 (last: newer systems refuse GpsStatus and throw)
			locationManager.addGpsStatusListener(listener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		updateToNewLocation(location);
	}

	public void updateLocation() {
		if (locationManager == null) {
			getLocation();
		} else {
			try {
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					updateToNewLocation(null);
					locationManager = null;

				}

			} catch (Exception ex) {
				ex.printStackTrace();
				updateToNewLocation(null);
				locationManager = null;
			}
		}
	}

	private void updateToNewLocation(Location location) {

		count++;
		if (location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			posLocation(latitude, longitude);
		} else {
			posLocation(0, 0);
		}
	}

	private void posLocation(double lat, double lo) {
		ApiParams params = new ApiParams();
		if (lat != 0 && lo != 0) {
			params.with("lonX", "" + lo);
			params.with("latY", "" + lat);
		}
		params.with("userId", "" + TataApplication.getTicket().UserId);
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				final ResponseError error = ResponseError.parseJson(data);
				if (error == null) {
					com.dalrotia.tata.libs.entity.Location lod = com.dalrotia.tata.libs.entity.Location.parseJson(data);
					if(lod!=null){
						if(lod.Address!=null&&lod.Address.length()>1) TataApplication.getTicket().Address=lod.Address;
						if(lod.City!=null&&lod.City.length()>1) TataApplication.getTicket().City=lod.City;
						
						if(lod.LatY!=null)TataApplication.getTicket().LatY=lod.LatY;
						if(lod.LonX!=null)TataApplication.getTicket().LonX=lod.LonX;
						TataApplication.setTicket(TataApplication.getTicket());
					}
				}
			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "/api/user/report_location", params);
	}

	@Override
	public void onBackPressed() {

		String[] info = new String[] { "帅哥", "土豪" };
		if (TataApplication.getTicket() != null && "女".equals(TataApplication.getTicket().Gender)) {
			info = new String[] { "美女", "女王" };
		}

		String str = info[0];
		if (TataApplication.getTicket() != null && TataApplication.getTicket().IsVip.intValue() > 0) {
			str = info[1];
		}

		Utility.showConfirmDialog(this, getString(R.string.main_quit, str), getString(R.string.main_quit_yes), getString(R.string.main_quit_no), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.super.onBackPressed();
			}
		});
	}

	// 取首页广告
	private void requestHomeAd() {

		AppSetting set = TataApplication.getAppSetting();

		DeviceLog log = set.getDevice(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());

		ApiParams params = new ApiParams();
		params.with("appkey", "cwb");
		params.with("device", log.toJson());
		ApiUtils.packagingAdArgument(params);
		addRequest(new Response.Listener<String>() {
			@Override
			public void onResponse(String data) {
				if (data.trim().length() > 0) {

					if (data.startsWith("[")) {
						List<AdItem> statics = AdItem.parseJsonArray(data.trim());
						if (statics.size() > 0) {
							AppSetting setting = TataApplication.getAppSetting();
							setting.setHomeAd(statics.get(0));

							DisplayImageOptions optionsVideo = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
							ImageLoader.getInstance().loadImage(statics.get(0).Banner, optionsVideo, TataApplication.getAppSetting().imageLoadingListener);
						} else {
							AppSetting setting = TataApplication.getAppSetting();
							setting.setHomeAd(null);
						}
					}

				} else {
					AppSetting setting = TataApplication.getAppSetting();
					setting.setHomeAd(null);
				}

			}

			@Override
			public void onLoadingTotal(int loaded, int total) {

			}

			@Override
			public void onError(String error) {

			}

		}, "http://ad.adserver.example/?json=get_ad_full_screen", params);
	}

	private void loadNewestStartPic() {
		if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
			String url = MobclickAgent.getConfigParams(this, "StartPagePic");
			if (url != null && url.startsWith("http")) {
				if (FileUtils.isSDWriteable()) {
					AsyncTaskDownload down = new AsyncTaskDownload();
					down.execute(url, ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/loading.png");
				}

			}

		}
	}

	class AsyncTaskDownload extends AsyncTask<String, Integer, ResponseError> {

		@Override
		protected ResponseError doInBackground(String... args) {

			final ResponseError e = new ResponseError();

			final String url = args[0];
			final String saveas = args[1];

			Utility.println("begin download:" + url);
			WebUtils.Download(url, saveas + ".dw", new WebUtils.DownloadListener() {

				public boolean isStop() {
					return isCancelled();
				}

				public boolean onContented(String mime, long contentLen, Long lastMod) {

					File file = new File(saveas);
					if (file.exists()) {

						Utility.println("local.len=" + file.length() + " remote.len=" + contentLen);

						if ((contentLen > 0) && (contentLen == file.length())) {
							Utility.println("file is newest, stop download.");
							return false;
						}

					}
					return true;
				}

				public void onStop() {
					e.Code = R.string.alert_action_cancel;
					e.Message = MainActivity.this.getString(R.string.alert_action_cancel);
					Utility.println("onStop:" + url);
				}

				public void onError(Exception err) {

					e.Code = R.string.txt_error_networkerror;
					if (!MainActivity.this.isFinishing()) {
						e.Message = MainActivity.this.getString(R.string.txt_error_networkerror);
					}

				}
			});

			if (e.Code == null) {
				if (!isCancelled()) {
					File downed = new File(saveas);
					if (downed.exists())
						downed.delete();
					downed = new File(saveas);
					File dwFile = new File(saveas + ".dw");
					if (dwFile.renameTo(downed)) {
						Utility.println("rename download cache to:" + downed.getName() + ",size=" + downed.length());
					}
				}
				return null;
			} else {
				return e;
			}
		}

		@Override
		protected void onCancelled() {
			Utility.println("AsyncTaskDownload.onCancelled");
		}

	}

	@Override
	public void onFlagDismiss(DraggableFlagView v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TataApplication.getDbSevice().UpdateMessageDialogueNoSeeUser(TataApplication.getTicket().UserId.intValue());
			}
		}).start();
		EventBus.getDefault().post(new MessageTxtNewsEvent());
	}
	public class mViewPagerAdpater extends FragmentPagerAdapter {

		public mViewPagerAdpater(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFragment = null;

			if (position == 0) {
				mFragment = new PersonBrowerFragment();
			} else

			if (position == 1) {
				mFragment = new DiscoverFragment();
			} else

			if (position == 2) {
				mFragment = new MessageFragment();
			} else

			if (position == 3) {
				mFragment = new UserFragment();
			}
			return mFragment;
		}

		@Override
		public int getCount() {
			return 4;
		}

	}

}
