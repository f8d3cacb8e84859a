/*
 * Splash screen that picks one of three looks, then routes the user on after two seconds and
 * finishes itself. If a home ad exists, the user has a ticket and the ad's banner is already in
 * the image disk cache, the ad is shown. Otherwise, a start picture is decoded from the cached
 * loading.png on a background task, or a default panel is shown. The tapped ad is kept in homeAd
 * and passed to MainActivity. The decoded start bitmap is owned by this activity and recycled in
 * onDestroy.
 */
package com.dalrotia.tata.main.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.AdItem;
import com.dalrotia.tata.libs.entity.UserInfo;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;

import org.json.JSONObject;

public class WelcomeActivity extends BaseAcitivity implements View.OnClickListener {
	
	private View pnlDefault = null;
	private ImageView imgStart = null;
	private ImageView imgAdBottom = null;
	/**
	 * Decodes the start picture file off the main thread and returns null if decoding throws.
	 */
	class GetStartPicTask extends AsyncTask<File, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(File... arg0) {
			Bitmap b = null;
			try
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inDensity = 240;
				opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// arg0[0] is the single file passed in by task.execute(f) in onCreate.
				b = BitmapFactory.decodeFile(arg0[0].toString(), opt);
				
				ImageUtil.addBitmapRef(b);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				b = null;
			}
			return b;
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// If the timer has already called enter() and finish(), the bitmap is neither shown
			// nor stored in startBitmap, so onDestroy does not recycle it.
			if(!isFinishing())
			{
				startBitmap = result;
				if(startBitmap != null)
					imgStart.setImageBitmap(startBitmap);
				else
					Utility.println("decode loading.png faild");
			}
		}
	}
	
	private Bitmap startBitmap = null;
	
	/**
	 * Stays null unless the user taps an ad image; enter() forwards it to MainActivity either way.
	 */
	private AdItem homeAd = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		// Sends a request only when offline data exists and there is a ticket; the reply is not
		// awaited before the splash continues.
		saveOfflineUserInfo();
		
		MobclickAgent.updateOnlineConfig(this);
		pnlDefault = findViewById(R.id.pnlDefault);
		imgStart = (ImageView)findViewById(R.id.imgStart);
		imgAdBottom = (ImageView)findViewById(R.id.imgAdBottom);
		
		imgStart.setOnClickListener(this);
		TataApplication.getAppSetting();
		
		// Requiring the banner to be in the disk cache lets the ad appear within the two-second
		// splash without waiting on the network.
		AdItem ad = AppSetting.getHomeAd();
		if(ad != null && TataApplication.getTicket() != null &&
				DiskCacheUtils.findInCache(ad.Banner, ImageLoader.getInstance().getDiskCache()) != null)
		{
			showHomeAd(ad);
		}
		else
		{
			// The config value only switches on start-picture mode when it begins with "http"; the
			// image itself is read from loading.png in the disk cache directory, not from that
			// value.
			String loadingPic = MobclickAgent.getConfigParams(this, "StartPagePic");
			if(loadingPic != null && loadingPic.startsWith("http"))
			{
				pnlDefault.setVisibility(View.GONE);
				imgStart.setVisibility(View.VISIBLE);
				if(ImageLoader.getInstance().getDiskCache().getDirectory() != null)
				{
					File f = new File(ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/loading.png");
					// only use the cached start picture if it is less than five days old
					if(f.exists() && f.lastModified() > System.currentTimeMillis() - 3600L * 24 * 5 * 1000)
					{
						// imgStart is already visible but stays empty until onPostExecute sets the
						// bitmap.
						GetStartPicTask task = new GetStartPicTask();
				        task.execute(f);
					}
					else
					{
						showWelcome();
					}
				}
				else
				{
					showWelcome();
				}
			}
			else
			{
				showWelcome();
			}
		}
		
		// Navigation always happens after 2000 ms in every mode; the isFinishing check skips it
		// when a tap has already called enter().
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                   enter();
                }
            }
        }, 2000);
		
		sendBroadcast(new Intent("com.dalrotia.intent.action.AD_ACTIONS"));
    }
	
	/**
	 * Logged-in users with a non-blank nickname and a non-null icon go to MainActivity; all others
	 * go to StartAcitvity. finish() then removes the splash so Back cannot return to it.
	 */
	private void enter(){
		
		if(LoginHelper.isLogin())
		{
			UserInfo ti = TataApplication.getTicket();
			// trim() makes a whitespace-only nickname such as "  " count as missing.
			if(ti.UserNick == null || ti.UserNick.trim().length() <= 0 || ti.UserIcon == null)
			{
				Intent i = new Intent(this, StartAcitvity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
			else
			{
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("HomeAd", homeAd);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
		else
		{
			Intent i = new Intent(this, StartAcitvity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		
		finish();
	}
	
	private void showWelcome()
	{
		pnlDefault.setVisibility(View.VISIBLE);
		imgStart.setVisibility(View.GONE);
		imgAdBottom.setVisibility(View.GONE);
	}
	
	private void showHomeAd(AdItem ad)
	{
		pnlDefault.setVisibility(View.GONE);
		imgStart.setVisibility(View.VISIBLE);
		imgAdBottom.setVisibility(View.VISIBLE);
		
		// RGB_565 with memory and disk caching; EXACTLY scales the banner to the view's size.
		DisplayImageOptions optionsPhoto = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true)
			.resetViewBeforeLoading(true)
			.cacheOnDisc(true)
			.build();
			
		ImageLoader.getInstance().displayImage(
				ad.Banner, 
				imgStart, 
				optionsPhoto, 
				TataApplication.getAppSetting().imageLoadingListener);
		// The tag marks imgStart as showing an ad, which is how onClick tells ad mode apart from
		// start-picture mode.
		imgStart.setTag(ad);
		// Reports a "show" action for this AdId; this is separate from the AD_ACTIONS broadcast
		// sent at the end of onCreate.
		Intent i = new Intent("com.dalrotia.intent.action.AD_ACTION");
		i.putExtra("AdId", ad.AdId);
		i.putExtra("Action", "show");
		sendBroadcast(i);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.imgStart)
		{
			if(!isFinishing())
			{
				// With no tag (start-picture or default mode), a tap enters at once. With an ad
				// tag, the tap only records the ad, and navigation still waits for the timer.
				if(v.getTag() == null)
				{
					enter();
				}
				else
				{
					AdItem ad = (AdItem)v.getTag();
					homeAd = ad;
				}
			}
		}
	}
	
	private void saveOfflineUserInfo()
	{
		JSONObject offlineData = TataApplication.getAppSetting().getOfflineUserInfo();
		// names() is null for an empty JSONObject, so both checks reject {}.
		if(offlineData != null && offlineData.names() != null && offlineData.length() > 0
				&& TataApplication.getTicket() != null)
		{
			ApiParams params = new ApiParams();
			params.with("userId", TataApplication.getTicket().UserId.toString());
			params.with("json", offlineData.toString());
			// All three callbacks are empty, so the response and errors are ignored, and the
			// offline data is not cleared here.
			addRequest(new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					
				}

				@Override
				public void onLoadingTotal(int total, int loaded) {
					
				}

				@Override
				public void onError(String error) {
					
				}
			}, "/api/user/modify_userextendinfo", params);
		}
	}
	@Override
	protected void onDestroy() {
		// Only the bitmap this activity decoded itself is recycled; the ad image loaded by
		// ImageLoader is left alone.
		if(startBitmap != null && !startBitmap.isRecycled())
		{
			startBitmap.recycle();
			startBitmap = null;
		}
		super.onDestroy();
	}
}
