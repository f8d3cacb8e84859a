/*
 * Turns incoming chat logs into Android status-bar notifications. notifiyManagerChat sorts a batch
 * on a worker thread into chat requests, buy-time events and ordinary messages, and collapses
 * ordinary messages to one entry per sender. Buy-time and message entries are read back from the
 * database and handed to a loader that fetches the sender's avatar through Universal Image Loader
 * and rounds it before display. Each show method posts its work to the main looper, fills a
 * RemoteViews layout, and posts under an id taken from the sender id, so a newer notification for
 * the same sender replaces the older one. notifiTrue and notififalse choose between a full alert
 * and a light-only one.
 */
package com.dalrotia.tata.libs.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.ChatLog;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.entity.SmileData;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class TataNotification {
	/**
	 * Shared by both avatar loaders: images are cached in memory and on disk, decoded as RGB_565,
	 * and the default user icon stands in while loading, on an empty URI and on failure.
	 */
	private static DisplayImageOptions options;
	/**
	 * Messages whose sender id equals this value are skipped by notifiyManagerChat; while it stays
	 * 0, only senders with id 0 are filtered.
	 */
	public static int OppositeId = 0;
	
	static{
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.icon_user_default)
		.showImageOnFail(R.drawable.icon_user_default)
		.showImageOnLoading(R.drawable.icon_user_default)
		.cacheOnDisk(true).build();
	}
	
	public static void messageNotifi()
	{
	}
	
	/**
	 * Runs on a new thread because it reads the database; lastId is exclusive, so only ordinary
	 * messages with LogId greater than it raise a notification.
	 */
	public static void notifiyManagerChat(final Context context, final ArrayList<ChatLog> mChatLogs,final long lastId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a ticket there is no current user id to compare against or to look
				// dialogues up by, so the whole batch is dropped.
				if(TataApplication.getTicket()==null)return;
				ArrayList<MessageDialogue> mMessageDialogues=new ArrayList<MessageDialogue>();
				for (int i = 0; i < mChatLogs.size(); i++) {
					if(mChatLogs.get(i).UserId==-3){//屏蔽会话
						continue;
					}else if(mChatLogs.get(i).UserId==-2){//聊天请求
						showNotifiRequsetHi(mChatLogs.get(i), context);
					}else {
						//购买时间通知
						if (mChatLogs.get(i).Type==18&&mChatLogs.get(i).Content.IsBuyTime==1) {
							// The dialogue for this sender is loaded from the database on this
							// worker thread; the avatar load and the notification follow
							// asynchronously.
							notifiLoaderMessageDialogueBuyTime(
									mChatLogs.get(i),
									TataApplication
											.getDbSevice().getMessageDialogue(
													TataApplication.getTicket().UserId, mChatLogs
															.get(i).UserId),
									context);
						} else {
							// Example with lastId 10: logs from user 7 with LogId 10 and 11 and
							// from user 9 with LogId 12 give entries for 7 and 9; LogId 10 fails
							// the strict comparison.
							if (!mChatLogs.get(i).UserId.equals(TataApplication.getTicket().UserId)&&!mChatLogs.get(i).UserId.equals(OppositeId) && mChatLogs.get(i).LogId > lastId) {
								// A sender already collected is not added again, so several new
								// messages from one person produce a single notification.
								boolean isconcat = true;
								for (int j = 0; j < mMessageDialogues.size(); j++) {
									if (mMessageDialogues.get(j).OppositeId
											.equals(mChatLogs.get(i).UserId)) {
										isconcat = false;
										break;
									}
								}
								if (isconcat) {
									// This object only serves as a key for the duplicate check and
									// for the database lookup below; the notification is built
									// from the stored dialogue.
									MessageDialogue mMessageDialogue = new MessageDialogue();
									mMessageDialogue.UserId = TataApplication.getTicket().UserId;
									mMessageDialogue.OppositeId = mChatLogs.get(i).UserId;
									if(mMessageDialogue.OppositeId==-1){
										mMessageDialogue.OppositeNick="小秘书";
									}else {
										mMessageDialogue.OppositeNick=mChatLogs.get(i).UserNick;
									}
									mMessageDialogues.add(mMessageDialogue);
								}
							}
						}
					}
				}
				// Reading the stored dialogue supplies the unread count, last content and time
				// that showNotifiMessageDialogue displays.
				for (int j = 0; j < mMessageDialogues.size(); j++) {
					notifiLoaderMessageDialogue(
					TataApplication
							.getDbSevice().getMessageDialogue(
									mMessageDialogues.get(j).UserId,
									mMessageDialogues.get(j).OppositeId), context);
				}
			}
		}).start();
	}
	
	public static void notifiLoaderMessageDialogue(final MessageDialogue mMessageDialogue,final Context context)
	{
		// The avatar is requested at 60 by 60 pixels, matching the size passed to the rounding
		// helper below.
		ImageSize mImageSize = new ImageSize(60,
				60);
		/**
		 * com.nostra13.universalimageloader.core.assist.ImageSize(int width,int height)
		 * - width - Width for image 宽度 - height - Height for image
		 * 
		 * 高度
		 */
		ImageLoader.getInstance().loadImage(mMessageDialogue.OppositeIcon, mImageSize, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed load still shows the notification, with the launcher icon in
						// place of the avatar.
						showNotifiMessageDialogue(context, mMessageDialogue, null);
					}

					@Override
					public void onLoadingComplete(final String imageUri,
							View view, final Bitmap loadedImage) {
						// A null bitmap is handled like a failure so that the notification is
						// never dropped here.
						if (loadedImage == null) {
							showNotifiMessageDialogue(context, mMessageDialogue, null);
							return;
						}
						// Rounding runs on its own thread; the show method then moves the posting
						// back to the main looper.
						new Thread(new Runnable() {
							@Override
							public void run() {
								showNotifiMessageDialogue(context, mMessageDialogue, ImageUtil
										.getRoundedCornerBitmapLruCache(loadedImage, 60,
												imageUri));
							}
						}).start();
					}

					// A cancelled load shows no notification at all, as this method and
					// onLoadingStarted are empty.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
	
	public static void notifiLoaderMessageDialogueBuyTime(final ChatLog mlog,final MessageDialogue mMessageDialogue,final Context context)
	{
		ImageSize mImageSize = new ImageSize(60,
				60);
		/**
		 * com.nostra13.universalimageloader.core.assist.ImageSize(int width,int height)
		 * - width - Width for image 宽度 - height - Height for image
		 * 
		 * 高度
		 */
		ImageLoader.getInstance().loadImage(mMessageDialogue.OppositeIcon, mImageSize, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						showNotifiRequsetBuyTime(mlog, context, mMessageDialogue, null);
					}

					@Override
					public void onLoadingComplete(final String imageUri,
							View view, final Bitmap loadedImage) {
						if (loadedImage == null) {
							showNotifiRequsetBuyTime(mlog, context, mMessageDialogue, null);
							return;
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								showNotifiRequsetBuyTime(mlog, context, mMessageDialogue, ImageUtil
										.getRoundedCornerBitmapLruCache(loadedImage, 60,
												imageUri));
							}
						}).start();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
	
	/**
	 * 购买时间通知
	 * @param mlog
	 * @param context
	 * @param mMessageDialogue
	 * @param mBitmap
	 */
	public static void showNotifiRequsetBuyTime(final ChatLog mlog, final Context context,final MessageDialogue mMessageDialogue,final Bitmap mBitmap)
	{
		// The notification is built and posted on the main thread, whatever thread the image
		// callback or caller ran on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The second argument is the ticker text, formed as the sender's nick, a colon and
				// the message text.
				Notification n = new Notification(R.drawable.ic_launcher,
						mlog.Content.UserNick
								+ ":" + mlog.Content.Text,
								System.currentTimeMillis());
				RemoteViews view = new RemoteViews(context
						.getPackageName(),
						R.layout.lib_notification_buy_time);
				// With no rounded avatar the launcher icon fills the head image.
				if (mBitmap == null) {
					view.setImageViewResource(R.id.imgHead,
							R.drawable.ic_launcher);
				} else {
					view.setImageViewBitmap(R.id.imgHead,
							mBitmap);
				}
				view.setTextViewText(
						R.id.txtContent,
						mlog.Content.UserNick
								+ "购买您的时间 赶快看一下吧～");
				view.setTextViewText(
						R.id.txtTime,
						StringUtils.formatDateTime(new Date(
								mlog.Pubtime.longValue()),
								"HH:mm"));
				n.contentView = view;
				
				// This builder sets no defaults or flags; the alert comes from this raw resource
				// sound addressed by an android.resource URI.
				n.sound = Uri
				.parse("android.resource://"
						+ context.getPackageName()
						+ "/"
						+ R.raw.jiedan);

				Intent i = new Intent(
						"action.com.dalrotia.tata.chat.ui.ChatActivity");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("MESSAGE_DIALOGUE",
						mMessageDialogue);
				// The negated id keeps this notification and its PendingIntent apart from the same
				// sender's chat notification: for sender 42, chat uses 42 and buy-time uses -42.
				PendingIntent contentIntent = PendingIntent
						.getActivity(
								context,
								-mMessageDialogue.OppositeId,
								i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				n.contentIntent = contentIntent;
				nm.notify(-mMessageDialogue.OppositeId,
						n);
			
			
			}
		});
	}
	
	/**
	 * 处理聊天请求
	 * @param mlog
	 * @param context
	 */
	public static void showNotifiRequsetHi(final ChatLog mlog, final Context context){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification n = new Notification(R.drawable.ic_launcher,
						mlog.Content.UserNick
								+ ":" + mlog.Content.Text,
								System.currentTimeMillis());
				RemoteViews view = new RemoteViews(context
						.getPackageName(),
						R.layout.lib_notification);
				view.setImageViewResource(R.id.notification_icon,
						R.drawable.ic_launcher);
				view.setTextViewText(
						R.id.notification_title,
						mlog.Content.UserNick);
				view.setTextViewText(
						R.id.notification_name,
						mlog.Content.Text);
				view.setTextViewText(
						R.id.notification_time,
						StringUtils.formatDateTime(new Date(
								mlog.Pubtime.longValue()),
								"HH:mm"));
				n.contentView = view;
				// Full defaults and auto-cancel on every request; flags is assigned rather than
				// ORed, so earlier flags are discarded.
				n.defaults=Notification.DEFAULT_ALL;
				n.flags=Notification.FLAG_AUTO_CANCEL;
				Intent i = new Intent(
						"action.com.dalrotia.tata.chat.ui.ReceiveRequseActivity");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// notifiyManagerChat calls this only for UserId -2, so every chat request shares
				// request code and notification id -2 and the latest one replaces the previous;
				// the intent carries no extras.
				PendingIntent contentIntent = PendingIntent
						.getActivity(context,
								mlog.UserId,
								i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				n.contentIntent = contentIntent;
				nm.notify(mlog.UserId,
						n);
			}
		});
		
	}
	
	/**
	 * The lock covers only posting the Runnable; the build itself runs later on the main thread,
	 * outside the lock.
	 */
	public static synchronized void showNotifiMessageDialogue(final Context context, final MessageDialogue mMessageDialogue,final Bitmap mBitmap){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification n;
				String Name=mMessageDialogue.OppositeNick;
				if(mMessageDialogue.OppositeId==-1){
					Name="小秘书";
				}
				// With at most one unread message the ticker shows that message run through
				// SmileData.textSmileNotify; with more it shows the count, for example
				// Name:[3条未读消息] for NotSeeCount 3.
				if (mMessageDialogue.NotSeeCount<=1) {
					n = new Notification(
							R.drawable.ic_launcher,
							Name + ":"
									+ SmileData.textSmileNotify(mMessageDialogue.LastContent),
							System.currentTimeMillis());
				} else {
					n = new Notification(
							R.drawable.ic_launcher,
							Name + ":[" + mMessageDialogue.NotSeeCount + "条未读消息]",
							System.currentTimeMillis());
				}
				RemoteViews view = new RemoteViews(context
						.getPackageName(),
						R.layout.lib_notification);
				// Set to OppositeNick first and overwritten with Name below for id -1, which has
				// its own icon and ignores the avatar.
				view.setTextViewText(R.id.notification_title, mMessageDialogue.OppositeNick);
				if(mMessageDialogue.OppositeId==-1){
					view.setImageViewResource(R.id.notification_icon,
							R.drawable.icon_mesage_manager);
					view.setTextViewText(R.id.notification_title, Name);
				}else {
					if(mBitmap==null){
						view.setImageViewResource(R.id.notification_icon,
								R.drawable.ic_launcher);
					}else {
						view.setImageViewBitmap(R.id.notification_icon,
								mBitmap);
					}
				}
				if (mMessageDialogue.NotSeeCount<=1) {
					view.setTextViewText(R.id.notification_name,
							SmileData.textSmileNotify(mMessageDialogue.LastContent));
				} else {
					view.setTextViewText(R.id.notification_name,
							"[" + mMessageDialogue.NotSeeCount + "条未读消息]");
				}
				view.setTextViewText(R.id.notification_time,
						StringUtils.formatDateTime(new Date(mMessageDialogue.LastTime),
								"HH:mm"));
				n.contentView = view;
				// For ids -1, -2 and -4 the alert depends on a per-kind user setting: only the
				// value "1" gives sound and vibration, while any other value or a missing setting
				// gives the light-only alert.
				if(mMessageDialogue.OppositeId==-1){//小秘书
					Setting mSetting=TataApplication.getAppSetting().getUserSetting("PushRecommend");
					if(mSetting!=null){
						if ("1".equals(mSetting.SettingValue)) {//通知+声音
							notifiTrue(n);
						}else {
							notififalse(n);
						}
					}else {
						notififalse(n);
					}
				}
				else if(mMessageDialogue.OppositeId==-2){//聊天请求
					Setting mSetting=TataApplication.getAppSetting().getUserSetting("PushChatRequest");
					if(mSetting!=null){
						if ("1".equals(mSetting.SettingValue)) {//通知+声音
							notifiTrue(n);
						}else {
							notififalse(n);
						}
					}else {
						notififalse(n);
					}
				} 
				else if (mMessageDialogue.OppositeId==-4) {//红包消息
					Setting mSetting=TataApplication.getAppSetting().getUserSetting("PushRedEnvelope");//红包消息
					if(mSetting!=null){
						if ("1".equals(mSetting.SettingValue)) {//通知+声音
							notifiTrue(n);
						}else {
							notififalse(n);
						}
					}else {
						notififalse(n);
					}
				}  
				else {
					// Every other sender always gets the full alert.
					notifiTrue(n);
				}
				/* 设置点击通知的动作 */
				Intent i = new Intent(
						"action.com.dalrotia.tata.chat.ui.ChatActivity");
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("MESSAGE_DIALOGUE",
						mMessageDialogue);
				// Request code and notification id are both the opposite id, so each conversation
				// keeps one notification whose PendingIntent extras FLAG_UPDATE_CURRENT refreshes
				// with the latest dialogue.
				PendingIntent contentIntent = PendingIntent
						.getActivity(
								context,
								mMessageDialogue.OppositeId,
								i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				n.contentIntent = contentIntent;
				nm.notify(mMessageDialogue.OppositeId,
						n);
			
			
			}
		});
	}
	
	/**
	 * 消息通知响铃
	 * @param n
	 */
	public static void notifiTrue(Notification n){
		// Replaces defaults and adds auto-cancel to the existing flags.
		n.defaults=Notification.DEFAULT_ALL;
		n.flags|=Notification.FLAG_AUTO_CANCEL;
	}
	/**
	 * 消息通知不响铃
	 * @param n
	 */
	public static void notififalse(Notification n){
		// Assignment clears any flags set before; defaults are not touched, so a fresh
		// Notification keeps none and makes no sound or vibration.
		n.flags=Notification.FLAG_AUTO_CANCEL;
		n.ledARGB = Color.BLUE;
		// Off 0 with on 1 asks for a steady blue light rather than a blinking one.
		n.ledOffMS = 0;
		n.ledOnMS = 1;//闪光时间，毫秒
		n.flags|= Notification.FLAG_SHOW_LIGHTS;
	}
}
