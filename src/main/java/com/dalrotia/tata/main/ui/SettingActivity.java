/*
 * Settings screen: every row routes through one click handler, which opens other screens, clears
 * the image disk cache, checks for app updates or logs the user out. The image loader's disk-cache
 * size is measured and cleared on background AsyncTasks. btnClearCache's tag holds the last
 * measured size as a Long, and the clearCacheing flag blocks a second clear while one runs. Each
 * onResume resets that tag to 0 and measures again, so clear taps do nothing until a size arrives.
 * Logout revokes any social-login authorization, drops the ticket, push tags and notifications,
 * and returns a result to the caller.
 */
package com.dalrotia.tata.main.ui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.dalrotia.tata.chat.ui.ChatSettingActivity;
import com.dalrotia.tata.libs.AppSetting;
import com.dalrotia.tata.libs.JPushTags;
import com.dalrotia.tata.libs.LoginHelper;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.VolleyManager.ApiParams;
import com.dalrotia.tata.libs.activity.BaseAcitivity;
import com.dalrotia.tata.libs.entity.ResponseError;
import com.dalrotia.tata.libs.entity.Version;
import com.dalrotia.tata.libs.service.UpdateService;
import com.dalrotia.tata.libs.share.Umenglogin;
import com.dalrotia.tata.libs.utils.FileUtils;
import com.dalrotia.tata.libs.utils.StringUtils;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.main.R;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener, so each view registered below is told apart by id in onClick.
 */
public class SettingActivity extends BaseAcitivity implements View.OnClickListener {
	private View btnBack;
	private ProgressBar progHeader;
	private Button btnClearCache, btnVersion, btnAgreement, btnHelp,
			btnFeedback, btnLogout, btnAboutme, btnGiveGood;
	private Button btnMessageSetting;
	/**
	 * True from the moment clearCache starts a task until that task's onPostExecute, so a second
	 * confirmed clear is ignored meanwhile.
	 */
	private boolean clearCacheing = false;
    private LinearLayout btnMobile;
    private TextView txtBind;
    private ImageView imgRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		progHeader = (ProgressBar) findViewById(R.id.progHeader);
        btnMobile=(LinearLayout)findViewById(R.id.btnMobile);
        btnMobile.setOnClickListener(this);
        txtBind=(TextView)findViewById(R.id.txtBind);
        btnMobile.setOnClickListener(this);
        imgRight=(ImageView)findViewById(R.id.imgRight);
		btnMessageSetting = (Button) findViewById(R.id.btnMessageSetting);
		btnMessageSetting.setOnClickListener(this);
		btnClearCache = (Button) findViewById(R.id.btnClearCache);
		btnClearCache.setOnClickListener(this);
		btnFeedback = (Button) findViewById(R.id.btnFeedback);
		btnFeedback.setOnClickListener(this);
		btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(this);
		btnAgreement = (Button) findViewById(R.id.btnAgreement);
		btnAgreement.setOnClickListener(this);
		btnVersion = (Button) findViewById(R.id.btnVersion);
		btnVersion.setOnClickListener(this);
		btnAboutme = (Button) findViewById(R.id.btnAboutme);
		btnAboutme.setOnClickListener(this);
		btnGiveGood = (Button) findViewById(R.id.btnGiveGood);
		btnGiveGood.setOnClickListener(this);
		// Fills the version row from Utility.getVersionName through a format string resource.
		btnVersion
				.setText(getString(R.string.setting_version, Utility.getVersionName()));
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnLogout.setOnClickListener(this);

		// Visibility is decided once at creation from LoginHelper.isLogin(); onResume does not
		// recheck it.
		if (LoginHelper.isLogin()) {
			btnLogout.setVisibility(View.VISIBLE);
		} else
			btnLogout.setVisibility(View.GONE);

	}

	public void onResume() {
		// Must be a Long (0L, not 0), because onClick and AsyncTaskClearCache cast the tag to
		// Long; an Integer here would throw ClassCastException on the first clear tap.
		btnClearCache.setTag(0L);
        readCacheSize();
        // The number counts as unbound when there is no ticket, Mobile is null, or it has 8 or
        // fewer characters; an 11-digit value is shown and hides the arrow, an 8-character one
        // shows the fixed unbound label.
        if(TataApplication.getTicket()==null||TataApplication.getTicket().Mobile==null||TataApplication.getTicket().Mobile.length()<=8){
            txtBind.setText("未绑定");
            imgRight.setVisibility(View.VISIBLE);
        }else{
            txtBind.setText(TataApplication.getTicket().Mobile);
            imgRight.setVisibility(View.GONE);
        }
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			onBackPressed();
		} else if (v.getId() == R.id.btnClearCache) {
			// Size from the latest measurement; 0 while measuring or when the cache is empty,
			// which makes the tap a no-op.
			long len = (Long) btnClearCache.getTag();
			if (clearCacheing || len <= 0)
				return;

			// clearCache runs only from the dialog's confirm callback, not directly on the tap.
			Utility.showConfirmDialog(this,
					getString(R.string.setting_clear_cache_comfirm),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							clearCache();
						}
					});
		} else if (v.getId() == R.id.btnFeedback) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btnHelp) {
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btnAgreement) {
			// Reads an online config parameter through MobclickAgent; a null or very short value
			// (5 characters or fewer) falls back to the built-in page.
			String url = MobclickAgent.getConfigParams(this,
					"AgreementPage");
			if (url == null || url.length() <= 5)
				url = "http://www.agreement-host.example/compact.html";
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("Url", url);
			intent.putExtra("Title", "用户协议");
			startActivity(intent);
		} else if (v.getId() == R.id.btnGiveGood) {
			// If no app handles the market: scheme, startActivity throws ActivityNotFoundException
			// and the catch opens a web page instead; the given-good flag is set only when the
			// market intent started.
			try {
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getPackageName()));
				startActivity(intent);
				AppSetting appSetting=TataApplication.getAppSetting();
				appSetting.setGivenGood(1);
			} catch (Exception e) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://m.app.xiaomi.com/detail/90690"));
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btnVersion) {
			checkUpdate();
		} else if (v.getId() == R.id.btnAboutme) {
			Intent intent = new Intent(this, AboutmeActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.btnLogout ) {
			Utility.showConfirmDialog(SettingActivity.this,
					getString(R.string.user_logout_confirm),null,
					null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
                            // quitUmeng reads the ticket, so it must run before setTicket(null); a
                            // null ticket means nothing is left to log out of.
                            if(TataApplication.getTicket()==null)
                                return;
                            quitUmeng();
							TataApplication.setTicket(null);
							JPushTags.getJpushTags(SettingActivity.this).clearALL();
							NotificationManager mNotificationManager = (NotificationManager) SettingActivity.this.getSystemService(SettingActivity.this.NOTIFICATION_SERVICE);
							mNotificationManager.cancelAll();
							// The Logout extra with RESULT_OK lets the caller that started this
							// screen react to the logout after finish().
							Intent intent = new Intent();
							intent.putExtra("Logout", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					});

		}  else if (v.getId()==R.id.btnMobile){
            // Opens the bind flow only when the number is unbound, using the same rule as
            // onResume. A bound number, or no logged-in user, makes the row inert.
            if(TataApplication.getTicket()!=null&&(TataApplication.getTicket().Mobile==null||TataApplication.getTicket().Mobile.length()<=8)) {
                Intent intent = new Intent(this, BindMobileGuideActivity.class);
                startActivity(intent);
            }
        } else if (v.getId()==R.id.btnMessageSetting)  {
            Intent intent=new Intent(this, ChatSettingActivity.class);
            startActivity(intent);

        }

	}    public void quitUmeng(){
           // Revokes the third-party authorization matching the ticket's Platform: "sina" maps to
           // SINA, "weixin" to WEIXIN, "qq" to QZONE, and any other value does nothing. Requires a
           // non-null ticket. Logout does not wait for these callbacks.
           final Umenglogin umenglogin=new Umenglogin(SettingActivity.this,null);
           if(TataApplication.getTicket().Platform!=null){
                if(TataApplication.getTicket().Platform.equals("sina")){

                    umenglogin.initUMSocialService().deleteOauth(SettingActivity.this, SHARE_MEDIA.SINA, new SocializeListeners.SocializeClientListener() {

                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onComplete(int status, SocializeEntity entity) {
                            // Status 200 is treated as success; either way the outcome is only
                            // printed and does not change the logout flow.
                            if (status == 200) {
                                System.out.println("新浪成功");

                            } else {
                                System.out.println("新浪错误");

                            }
                        }
                    });
                }else if(TataApplication.getTicket().Platform.equals("weixin")){
                    umenglogin.initUMSocialService().deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.SocializeClientListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, SocializeEntity entity) {
                            if (status == 200) {
                                System.out.println("微信成功");

                            } else {
                                System.out.println("微信错误");

                            }
                        }
                    });
                }else if(TataApplication.getTicket().Platform.equals("qq")){
                    umenglogin.initUMSocialService().deleteOauth(SettingActivity.this, SHARE_MEDIA.QZONE, new SocializeListeners.SocializeClientListener() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(int status, SocializeEntity entity) {

                        }
                    });
                }

        }
    }

	/**
	 * With a disk-cache directory, starts an AsyncTaskReadCache on its path and shows the loading
	 * label until the result arrives; without one, shows the no-data label and stores size 0.
	 */
	private void readCacheSize() {
		if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
			AsyncTaskReadCache task = new AsyncTaskReadCache();
			task.execute(ImageLoader.getInstance().getDiskCache()
					.getDirectory().getAbsolutePath());
			btnClearCache.setText(R.string.setting_clear_cache_loading);
		} else {
			setClearCacheText(0);
		}
	}

	/**
	 * Stores the size in the button tag and picks the label: above 0 it shows the formatted size
	 * (for example 2048 bytes through StringUtils.formatFileSize), otherwise the no-data text.
	 */
	public void setClearCacheText(long size) {
		if (size > 0)
			btnClearCache.setText(getString(R.string.setting_clear_cache,
					StringUtils.formatFileSize(size)));
		else
			btnClearCache.setText(R.string.setting_clear_cache_nodata);
		btnClearCache.setTag(size);

	}

	
	/**
	 * Sets the in-progress flag only when a directory exists; if it is null nothing starts and the
	 * label keeps the old size.
	 */
	private void clearCache() {
		if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
			AsyncTaskClearCache task = new AsyncTaskClearCache();
			task.execute(ImageLoader.getInstance().getDiskCache()
					.getDirectory().getAbsolutePath());
			clearCacheing = true;
			btnClearCache.setText(R.string.setting_clear_cache_clearing);
		}
	}
	
	/**
	 * Deletes the cache files on a background thread and reports true, or false if
	 * FileUtils.clearFiles throws IOException.
	 */
	class AsyncTaskClearCache extends AsyncTask<String, Void, Boolean> {

		public AsyncTaskClearCache() {
		}

		@Override
		protected Boolean doInBackground(String... args) {
			Boolean success;
			Utility.println("clear cache:" + args[0]);
			try{
				FileUtils.clearFiles(args[0]);
				success=true;
			}catch(IOException e){
				e.printStackTrace();
				success=false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A finishing activity gets no UI updates from the result.
			if (!isFinishing()) {
				clearCacheing = false;
				// The tag still holds the size measured before clearing, so the success toast
				// reports that amount as freed (a 5 MB measurement gives a 5 MB toast) before
				// readCacheSize measures again.
				long len = (Long) btnClearCache.getTag();
				if (result) {
					Utility.showToast(getApplicationContext(),
							getString(R.string.setting_clear_cache_success,StringUtils.formatFileSize(len)),
							Toast.LENGTH_SHORT);
					readCacheSize();
				} else {
					Utility.showToast(getApplicationContext(),
							R.string.setting_clear_cache_faild,
							Toast.LENGTH_SHORT);
					// On failure the old size label is restored and the tag is left unchanged, so
					// the user can retry.
					btnClearCache.setText(getString(R.string.setting_clear_cache,StringUtils.formatFileSize(len)));
				}
			}
		}
		@Override
	protected void onCancelled() {
		super.onCancelled();
		Utility.println("AsyncTaskLoadFromCache Canceled");
	}
	}
	
	/**
	 * Sums the directory size in the background; any exception yields 0, which shows the no-data
	 * label and disables clearing.
	 */
	class AsyncTaskReadCache extends AsyncTask<String, Void, Long> {

		public AsyncTaskReadCache() {
		}

		@Override
		protected Long doInBackground(String... args) {
			Utility.println("cache at:" + args[0]);
            long len=0;
            try{
                len=FileUtils.getDirSize(new File(args[0]));
            }catch(Exception e) {
                e.printStackTrace();
            }
			return len;
		}

		@Override
		protected void onPostExecute(Long result) {
			if (!isFinishing()) {
				// Through setClearCacheText, so the tag is updated together with the label.
				setClearCacheText( result);
			}
		}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Utility.println("AsyncTaskLoadFromCache Canceled");
	}
	}
	/**
	 * Shows a wait dialog and sends client type, version code, channel (from UMENG_CHANNEL
	 * metadata) and OS version to the check_version endpoint through BaseAcitivity's addRequest.
	 */
	private void checkUpdate()
	{
		Utility.showWaitDialog(SettingActivity.this,R.string.alert_wait);
		ApiParams apiParams=new ApiParams();
		apiParams.with("client", "android");
		apiParams.with("versionCode",String.valueOf(Utility.getVersionCode()));
		apiParams.with("channel", Utility.getMetaData(this,"UMENG_CHANNEL"));
		apiParams.with("osVersion",String.valueOf(Utility.getSystemVersionCode()));
		
		addRequest(new Response.Listener<String>(){
			@Override
			public void onResponse(String json) {
				// Every outcome first dismisses the wait dialog, in onResponse as in onError.
				Utility.cancelWaitDialog();	
				
				// An error object in the body shows its message; an empty body means the app is
				// current; anything else is parsed as a Version.
				ResponseError re=ResponseError.parseJson(json);
				if(re!=null){
			        Utility.showToast(getApplicationContext(),re.Message,Toast.LENGTH_LONG);
				}
				else if(json.trim().length()<=0){
					Utility.showToast(SettingActivity.this, getString(R.string.setting_version_updated), Toast.LENGTH_LONG);
				}
				else{
					final Version version=Version.parseJson(json.trim());
					AppSetting appSetting=TataApplication.getAppSetting();
					// Looks up a previously downloaded APK for this VersionCode; when the file
					// still exists, the dialog offers to install it instead of downloading again.
					final String apkFile=appSetting.getLastApkVersion(version.VersionCode);
					if(apkFile!=null&&FileUtils.isFileExist(apkFile)){
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this).setTitle(
								getString(R.string.setting_version_foundnew)+version.VersionName).setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										// Cancelling the dialog (for example with Back) on a
										// mandatory update closes this screen; on an optional
										// update it only closes the dialog.
										if(version.Necessary)
										{
											dialog.dismiss();
											SettingActivity.this.finish();
										}
									}
								}).setMessage(version.UpdateLog).setPositiveButton(
								getString(R.string.btn_installnow), new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog, int whichButton) {
											Intent intent = new Intent("android.intent.action.VIEW");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											// The install intent's MIME type is derived from the
											// file's extension through MimeTypeMap.
											intent.setDataAndType(Uri.fromFile(new File(apkFile) ),MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(apkFile)));
											startActivity(intent);
											}
										}
								);
						// Only optional updates get an ignore button; a mandatory update offers
						// install or cancel.
						if(!version.Necessary)
						{
							builder.setNeutralButton(getString(R.string.btn_ignore),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
							});
						}
						builder.create().show();
					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this).setTitle(
								getString(R.string.setting_version_foundnew)+version.VersionName).setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										if(version.Necessary)
										{
											dialog.dismiss();
											SettingActivity.this.finish();
										}
									}
								}).setMessage(version.UpdateLog).setPositiveButton(
								getString(R.string.btn_updatenow), new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog, int whichButton) {
											Utility.showToast(getApplicationContext(),
													R.string.setting_version_downloading,
													Toast.LENGTH_SHORT);
											// Hands the Version to UpdateService with the download
											// action, asking for a notification and automatic
											// install when done.
											Intent intent = new Intent(getApplicationContext(),UpdateService.class);
											intent.setAction("download");
											intent.putExtra("Version", version);
								    		intent.putExtra("ShowNotifycation",true);
								    		intent.putExtra("AutoInstall",true);
								    		startService(intent);

										}
										}
								);
						// Same rule as the install dialog: no ignore button for a mandatory
						// update.
						if(!version.Necessary)
						{
							builder.setNeutralButton(getString(R.string.btn_ignore),
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
							});
						}
						builder.create().show();
					}
				}
			}
			@Override
			public void onLoadingTotal(int progress,int total){			
			}

			@Override
			public void onError(String message){
				Utility.cancelWaitDialog();	
		        // Shows the error message text from the request layer as a short toast.
		        Utility.showToast(getApplicationContext(),message,Toast.LENGTH_SHORT);
			} 
		},"/api/sys/check_version",apiParams);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	
}
