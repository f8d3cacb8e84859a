/*
 * Downloads an APK named in a Version passed through a started-service intent, can show its
 * progress in a status-bar notification, and on completion either opens the file in an installer
 * activity or records its version code and path in the app settings. Control runs from onStart,
 * which unpacks the intent extras, into download, which builds the target path and hands a
 * callback to HttpTools. That callback calls showDownloadNotifycation while loading and on error,
 * and cancelDownloadNotifycation on finish. Both notification methods share
 * DOWNLOAD_NOTIFYCATION_ID, so each update replaces the last one and the cancel removes whichever
 * is showing.
 */
package com.dalrotia.tata.libs.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.Version;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

import java.io.File;

public class UpdateService extends Service {
    /**
     * Status codes passed as the status argument of showDownloadNotifycation; that method picks an
     * icon only for ON_DONWLOAD_PROGRESS, ON_DONWLOAD_SUCCESSED and ON_DONWLOAD_FAILED.
     */
    public final static int ON_START = 1;
    public final static int ON_STOP = 2;
    public final static int ON_QUEUE_CHANGED = 3;
    public final static int ON_DONWLOAD_PROGRESS = 4;
    public final static int ON_DONWLOAD_SUCCESSED = 5;
    public final static int ON_DONWLOAD_FAILED = 6;
    public final static int ON_DONWLOAD_NEXT = 7;
    public final static int ON_DONWLOAD_CANCELED = 8;

    /**
     * Intent action that onStart must see before it reads any extras; any other action is logged
     * and ignored.
     */
    public final static String ACTION_DOWNLOAD = "download";

    /**
     * One notification id shared by showDownloadNotifycation and cancelDownloadNotifycation, so at
     * most one download notification exists at a time.
     */
    public final static int DOWNLOAD_NOTIFYCATION_ID = 23512;

    @Override
    public void onCreate() {
        Log.i("APP", "UpdateService onCreate");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent or null action does nothing. Missing boolean extras default to false, so
        // there is no notification and no auto-install unless the caller sets them.
        if(intent != null) {
            String action = intent.getAction();
            Log.i("APP", "UpdateService onStart, action:" + action);
            if(action != null) {
                if(action.equals(ACTION_DOWNLOAD)) {
                    Version version = (Version)intent.getSerializableExtra("Version");
                    boolean showNotifycation = intent.getBooleanExtra("ShowNotifycation", false);
                    boolean autoInstall = intent.getBooleanExtra("AutoInstall", false);

                    // A null Version extra reaches download, which then returns without starting
                    // anything.
                    download(version, showNotifycation, autoInstall);
                }
            }
        }
    }

    private void download(final Version version, final boolean showNotifycation, final boolean autoInstall) {
        if(version != null) {
            // The file name is the MD5 name generator's output for the URL plus .apk, placed in
            // the image loader's disk cache directory, so the same Version.Url always maps to the
            // same path.
            final String saveAs = ImageLoader.getInstance().getDiskCache().getDirectory() + "/" + new Md5FileNameGenerator().generate(version.Url) + ".apk";
            Utility.println("saveAs:" + saveAs);
            HttpTools downloader = new HttpTools(this);
            // The callback methods run after download has returned; they capture version,
            // showNotifycation, autoInstall and saveAs as final locals.
            downloader.download(version.Url, saveAs, true, new HttpCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    Log.i("APP", "download apk finish.");
                    // The progress notification is removed before the file is handled, so a
                    // finished download leaves no ongoing notification behind.
                    if(showNotifycation) {
                        cancelDownloadNotifycation();
                    }

                    // 打开安装文件
                    if(autoInstall){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the activity is started from a Service
                        // context rather than from an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The MIME type is looked up from the extension of saveAs, which download
                        // always ends in .apk.
                        intent.setDataAndType(Uri.fromFile(new File(saveAs))
                                , MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(saveAs)));
                        startActivity(intent);
                    }else{
                        // Without auto-install, the version code and file path are stored in the
                        // app settings so the saved APK can be found later.
                        TataApplication.getAppSetting().setLastApkVersion(version.VersionCode, saveAs);
                    }
                }

                @Override
                public void onResult(String content) {

                }

                @Override
                public void onError(VolleyError error) {
                    if(showNotifycation) {
                        String errorstr = HttpTools.getVolleyErrorMessage(error);

                        Utility.showToast(getApplicationContext(), errorstr, Toast.LENGTH_LONG);

                        // Progress is -1 here, but the failed status hides the progress bar, so
                        // the value is never drawn.
                        showDownloadNotifycation(ON_DONWLOAD_FAILED, getString(R.string.setting_version_update_faild, errorstr), -1);
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onLoading(long count, long current) {
                    if(showNotifycation) {
                        // Progress is a percentage: with count 2,000,000 and current 500,000 it is
                        // (500,000 * 100f) / 2,000,000 = 25. A count of zero or less leaves it at
                        // 0 instead of dividing by it.
                        int progress = 0;
                        if (count > 0)
                            progress = (int) ((current * 100f) / count);
                        showDownloadNotifycation(ON_DONWLOAD_PROGRESS, getString(R.string.app_name) + " " + version.VersionName, progress);
                    }
                }
            });
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    /**
     * Builds a new Notification with a custom RemoteViews layout on every call; repeated progress
     * calls replace one another because the id is fixed.
     */
    public void showDownloadNotifycation(int status, String infos, int progress) {

        // 创建一个新的通知
        Notification notifycation = new Notification();
        if(status == ON_DONWLOAD_PROGRESS) {
            notifycation.icon = android.R.drawable.stat_sys_download;
        }
        else if(status == ON_DONWLOAD_SUCCESSED) {
            notifycation.icon = android.R.drawable.stat_sys_download_done;
        }
        else if(status == ON_DONWLOAD_FAILED) {
            notifycation.icon = android.R.drawable.stat_notify_error;
        }
        notifycation.tickerText = infos;
        // 通知时使用默认指示灯
        notifycation.defaults = Notification.DEFAULT_LIGHTS ;

        // 完成或失败时加提示音并可自动清除, 否则放到通知栏的"正在运行"组中
        if (status == ON_DONWLOAD_FAILED || status == ON_DONWLOAD_SUCCESSED) {
            notifycation.defaults |= Notification.DEFAULT_SOUND;
            notifycation.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notifycation.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
        //link UI ID
        contentView.setTextViewText(R.id.labInfo, infos);
        // A failed download hides the bar entirely; any other status draws it with a maximum of
        // 100 and the given progress.
        if(status == ON_DONWLOAD_FAILED){
            contentView.setViewVisibility(R.id.progressBar1, View.GONE);
        }else{
            contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
        }
        //set UI ID on real value
        notifycation.contentView = contentView;

        // 点击通知时的延迟意图
        Intent intentForGogo = new Intent(this, Service.class);
        notifycation.contentIntent = PendingIntent.getService(this, 0, intentForGogo, 0);

        // 得到 NotificationManager 获取通知服务的访问权限
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // 发送通知
        try {
            // Exceptions from posting are caught and printed, so a notification failure does not
            // stop the download callback.
            mNotificationManager.notify(DOWNLOAD_NOTIFYCATION_ID, notifycation);
        }
        catch(Exception exp) {
            exp.printStackTrace();
        }
    }

    // 取消更新提示
    private void cancelDownloadNotifycation() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(DOWNLOAD_NOTIFYCATION_ID);
    }
}
