/*
 * Sets up process-wide state when the app starts and exposes it through static accessors. onCreate
 * registers error reporting, loads the app version and configures the image loader, then Init
 * stores the application context before anything that reads it. Init also starts push tagging,
 * creates the request queue before the two startup requests that use it, and opens the database.
 * The signed-in user ticket, device id and database live in static fields that are filled lazily
 * from default shared preferences or created on first access, so they all depend on
 * applicationContext already being set. The online store is first loaded from the local database,
 * then refreshed from the server using its UpdateAt value.
 */
package com.dalrotia.tata.libs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.tencent.avsdk.QavsdkApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.VolleyManager.RequestManager;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.entity.onlinestore.OnlineStore;
import com.dalrotia.tata.libs.sqilte.DBSevice;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.Utility;

import java.util.UUID;

public class TataApplication extends QavsdkApplication {

	/**
	 * Created on first call to getAppSetting; reading it through that method means callers never
	 * see null.
	 */
	public static AppSetting mAppSetting;
	public static boolean MainVisitiy=false;
	public   JPushTags jPushTags;

	/**
	 * Cached signed-in user. While null, getTicket tries to reload it from the "Ticket"
	 * preference, so null means either signed out or not read yet.
	 */
	private static UserInfo ticket=null;
	private static String deviceId=null;
	private static String androidId=null;
	/**
	 * Assigned at the start of Init. The static helpers that open preferences or the database pass
	 * this value, so they need Init to have run first.
	 */
	public static Context applicationContext=null;

	public static DBSevice mDbSevice=null;


	public static OnlineStore mOnlineStore;

	/**
	 * Bound to the thread that constructs the application and handed to JPushTags.
	 */
	public  Handler mhHandler=new Handler();

	public TataApplication() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.onError(this);

		Utility.loadAppVersion(this);
		initImageLoader(this);
		Init();

	}

	public void Init(){
		// Must be the first step: FileUtils, getDbSevice, and getTicket inside initJpushTag all
		// read this static context.
		applicationContext=getApplicationContext();
		FileUtils.creatFileCacheSound(applicationContext);

		initJpushTag();//初始化Jpush，启动推送服务

		// Creates the Volley queue that getPayTimeSetting and postOnlineStore add to, so it has to
		// precede both calls.
		RequestManager.init(this);
		ChatOffLineManager.init(this);
		getDbSevice();

		getPayTimeSetting();//获取用户付费聊天配置

		// The local copy is loaded before posting, so the UpdateAt sent to the server comes from
		// stored data.
		initOnlineStore();
		postOnlineStore();

	}
/**
 * 获取用户付费聊天配置
 */
	public void getPayTimeSetting(){
		// With no ticket nothing is requested, so the pay-chat config is fetched only for a
		// signed-in user.
		if(getTicket()!=null){
			ApiParams mApiParams=new ApiParams();
			mApiParams.with("userId", getTicket().UserId.toString());


			Response.Listener<String> mlistener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// An error body is shown as a toast. Any other reply that does not start with
					// "{" is shown as a network error. Only a JSON object is saved, keyed by the
					// user id.
					ResponseError mRespError = ResponseError.parseJson(response);
					if (mRespError != null) {
						Utility.showToast(getApplicationContext(),
								mRespError.Message, Toast.LENGTH_LONG);
					} else {
						if (!response.trim().startsWith("{")) {
							Utility.showToast(getApplicationContext(),
									R.string.txt_error_networkerror, Toast.LENGTH_LONG);
						} else {
							 // The ticket is checked again because the user may have signed out
							 // while the request was running.
							 if(getTicket()!=null)getAppSetting().setSavePayTime(response,getTicket().UserId);
						}
					}
				}

				@Override
				public void onLoadingTotal(int Progress, int Total) {

				}

				@Override
				public void onError(String errormessage) {

				}
			};
			RequestManager.addApplicationRequest(
					mlistener,"/api/chat/get_user_paychat_config",mApiParams);
		}

	}
	public static OnlineStore getmOnlineStore() {
		return mOnlineStore;
	}

	private  void initOnlineStore(){
		// When nothing is stored or the stored text fails to parse, an empty store is used.
		// initData runs in every case, and jsonString keeps the raw stored text, which is null
		// when nothing was stored.
		String mstr=getDbSevice().getLockStore(DBSevice.ONLINE_STORE);
		System.out.println("uuuuu" + mstr);

		if(mstr==null){
			mOnlineStore=new OnlineStore();
		}else{
			mOnlineStore=OnlineStore.parseJson(mstr);
			if(mOnlineStore==null){
				mOnlineStore=new OnlineStore();
			}
		}
		mOnlineStore.initData();
		mOnlineStore.jsonString=mstr;
	}

	public void postOnlineStore(){
		ApiParams mApiParams=new ApiParams();
		// Sends the local store's UpdateAt as a string. A reply that is a JSON object goes to
		// saveStore; error bodies and non-JSON replies only produce a toast.
		mApiParams.put("updateAt",mOnlineStore.UpdateAt +"");
		Response.Listener<String> mlistener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ResponseError mRespError = ResponseError.parseJson(response);
				if (mRespError != null) {
					Utility.showToast(getApplicationContext(),
							mRespError.Message, Toast.LENGTH_LONG);
				} else {
					if (!response.trim().startsWith("{")) {
						Utility.showToast(getApplicationContext(),
								R.string.txt_error_networkerror, Toast.LENGTH_LONG);
					} else {

						mOnlineStore.saveStore(response);

					}

				}

			}

			@Override
			public void onLoadingTotal(int Progress, int Total) {

			}

			@Override
			public void onError(String errormessage) {

			}
		};
		RequestManager.addApplicationRequest(
				mlistener,"/api/sys/get_app_param",mApiParams);

	}



	public static AppSetting getAppSetting(){
		if(mAppSetting==null)mAppSetting=new AppSetting();
		return mAppSetting;
	}
	public static Context getContext() {
		return applicationContext;
	}




	/**
	 * Creates the database helper on first call, using the static application context.
	 */
	public static DBSevice getDbSevice() {
		if(mDbSevice == null){
			mDbSevice = new DBSevice(applicationContext);
		}
		return mDbSevice;
	}

	/**
	 * When an existing ticket is replaced by one whose Token is null or empty, the old token is
	 * copied across, so an update without a token keeps the session. Passing null clears both the
	 * cache and the "Ticket" preference. commit writes to disk synchronously.
	 */
	public static void setTicket(UserInfo _ticket) {

		if(ticket!=null&&_ticket!=null)
		{
			if(_ticket.Token==null||_ticket.Token.length()<=0)_ticket.Token=ticket.Token;
		}

		ticket=_ticket;
		final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor=mPreferences.edit();
		if(_ticket==null)
        {
			editor.remove("Ticket");
		}
		else
        {
			editor.putString("Ticket",_ticket.toJson());
		}
		editor.commit();
	}

	/**
	 * Preferences are read only while the cache is null, so after a sign-out every call reads them
	 * again. parseJson may also leave the ticket null.
	 */
	public static UserInfo getTicket() {
		if(ticket==null)
		{
			final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			String mticket=mPreferences.getString("Ticket", null);
			if(mticket!=null)ticket=UserInfo.parseJson(mticket);
		}
		return ticket;
	}




	/**
	 * Returns deviceId if it is set. Otherwise it reads "DeviceId" from preferences, or creates a
	 * new value by taking a random UUID and removing its dashes, which turns 36 characters into
	 * 32. The result is written back on every call.
	 */
	public static String getDeviceId_2() {

		if(deviceId!=null)return deviceId;
		final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		String mDeviceId=mPreferences.getString("DeviceId", null);
		if(mDeviceId==null)mDeviceId=UUID.randomUUID().toString().replace("-", "");

		SharedPreferences.Editor editor=mPreferences.edit();
		editor.putString("DeviceId", mDeviceId);
		editor.commit();
		return mDeviceId;
	}

	public static String getAndroidId() {
		if(deviceId!=null)return deviceId;
		androidId = Settings.Secure.getString(getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return androidId;
	}
	/**
	 * Uses 3 worker threads below normal priority, keeps one size per image in a weakly referenced
	 * memory cache, and names disk files by MD5. The disk cache is capped at 300 * 1024 * 1024 =
	 * 314,572,800 bytes and 1000 files, and tasks run FIFO. This must run before
	 * ImageLoader.getInstance is used.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.memoryCache(new WeakMemoryCache())
				.diskCacheSize(300 * 1024 * 1024) .diskCacheFileCount(1000)
				.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Setup runs only while jPushTags is null, so later calls return the same object. A failed
	 * JPush init is printed and ignored, so the tags are still built. The tags hold the user id
	 * when signed in, the UMENG_CHANNEL metadata as channel, and the persistent device id as
	 * alias, then Save is called.
	 */
	public JPushTags initJpushTag(){
		if(jPushTags==null) {
			JPushInterface.setDebugMode(true);
			try {//初始化Jpush，启动推送服务
				JPushInterface.init(getContext());
			}catch(Exception e){
				e.printStackTrace();
			}
			jPushTags=new JPushTags(getContext(),mhHandler);
			if(getTicket()!=null) {
				jPushTags.UserId = String.valueOf(getTicket().UserId);
			}
			jPushTags.Chenal = Utility.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
			jPushTags.Alias=getDeviceId_2();
			jPushTags.Save();

		}
		return jPushTags;

	}


}
