/*
 * Each call to download works out a save path from the URL and starts an HttpTools download whose
 * callbacks drive one notification, always posted under notifycationId, so every update replaces
 * the one before. onStart and onLoading show the progress form, onError shows the error form, and
 * onCancelled removes the notification. The shared failed flag, set by onError or onCancelled,
 * stops onFinish from clearing the notification and starting the installer. ImageLoader must be
 * set up before download, because the path is taken from its disk cache.
 */
package com.dalrotia.tata.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrotia.tata.libs.utils.Utility;
import com.dalrotia.tata.libs.volleydownload.HttpCallback;
import com.dalrotia.tata.libs.volleydownload.HttpTools;

/**
 * Downloads an offered app's APK into the image loader's disk cache, shows the progress in a
 * notification of its own, and opens the installer when the download has finished without error.
 */
public class AppDownloader {
    private Context context;
    private String url;
    private String name;
    /**
     * Taken from url.hashCode(), so two downloaders for the same URL share one notification slot.
     */
    private int notifycationId;
    /**
     * Never reset, so it holds for the whole life of the instance.
     */
    private boolean failed = false;

    public AppDownloader(Context context, String url, String name, String iconUrl, String adId, String packageName) {
        this.context = context;
        this.url = url;
        this.name = name;
        this.notifycationId = url.hashCode();
    }

    public void download() {
        // The MD5 name depends only on the URL, so downloading the same URL again writes to the
        // same file.
        final String saveAs = ImageLoader.getInstance().getDiskCache().getDirectory() + "/" + new Md5FileNameGenerator().generate(url) + ".apk";
        HttpTools downloader = new HttpTools(context);
        downloader.download(url, saveAs, true, new HttpCallback() {
            @Override
            public void onStart() {
                showDownloadNotifycation(android.R.drawable.stat_sys_download, name, 0);
            }

            @Override
            public void onFinish() {
                // onError and onCancelled come before onFinish and leave their own notification.
                if (!failed) {
                    // The notification is removed before the installer opens, so no ongoing
                    // progress entry is left behind.
                    cancelDownloadNotifycation();
                    Utility.installApp(context, saveAs);
                }
            }

            @Override
            public void onResult(String content) {

            }

            @Override
            public void onError(VolleyError error) {
                failed = true;
                String errorstr = HttpTools.getVolleyErrorMessage(error);
                Utility.showToast(context, errorstr, Toast.LENGTH_LONG);
                // A progress of -1 selects the error form: the notification can be tapped away,
                // and the bar is hidden.
                showDownloadNotifycation(android.R.drawable.stat_notify_error, context.getString(R.string.appdownloader_faild, name, errorstr), -1);
            }

            @Override
            public void onCancelled() {
                failed = true;
                cancelDownloadNotifycation();
            }

            @Override
            public void onLoading(long count, long current) {
                int progress = 0;
                if (count > 0)
                    progress = (int) ((current * 100f) / count);
                showDownloadNotifycation(android.R.drawable.stat_sys_download, name, progress);
            }
        });
    }

    /**
     * A progress below 0 shows the text without the progress bar, for a failed download.
     */
    private void showDownloadNotifycation(int icon, String infos, int progress) {
        Notification notifycation = new Notification();
        notifycation.icon = icon;
        notifycation.tickerText = infos;
        // A running download is marked ongoing so it can't be swiped away, while the error form
        // clears itself on a tap.
        if (progress < 0) {
            notifycation.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            notifycation.flags |= Notification.FLAG_ONGOING_EVENT;
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.labInfo, infos);
        if (progress < 0) {
            contentView.setViewVisibility(R.id.progressBar1, View.GONE);
        } else {
            contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
        }
        notifycation.contentView = contentView;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failure to notify is printed and swallowed, so the download callback goes on.
        try {
            mNotificationManager.notify(notifycationId, notifycation);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void cancelDownloadNotifycation() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifycationId);
    }
}
