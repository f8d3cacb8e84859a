/*
 * Posts a status-bar notification for a pushed message, showing the sender's avatar when it loads.
 * ActionNotifiCation asks the shared ImageLoader for a 60x60 avatar. Each outcome except start and
 * cancel ends in showNotifiRequsetHi, with a rounded bitmap on success or null otherwise. That
 * method moves to the main looper, fills a custom RemoteViews layout and picks the tap Intent from
 * messageBody.Action. It then chooses full alerts (notifiTrue) or a light-only variant
 * (notififalse) from the do-not-disturb flag and the user settings. Every notification is posted
 * under id 0, so each new one replaces the previous.
 */
package com.dalrotia.tata.libs.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.dalrotia.tata.libs.entity.MessageBody;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.utils.ImageUtil;
import com.dalrotia.tata.libs.utils.StringUtils;

import java.util.Date;

/**
 * 推送消息通知：加载用户头像后在通知栏显示
 * 
 * 
 */
public class TataActionNotification {

	/**
	 * Shared by every avatar load: exact scaling, RGB_565 decoding, memory and disk caching, and
	 * the default user icon while loading, for an empty uri and on failure.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.considerExifParams(true).showImageForEmptyUri(R.drawable.icon_user_default)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.icon_user_default)//
			.showImageOnLoading(R.drawable.icon_user_default)//
			.cacheOnDisk(true).build();

	/**
	 * Returns without any notification when getTicket() is null. Otherwise the notification
	 * appears later, from the loader's callbacks, not before this method returns.
	 */
	public static void ActionNotifiCation(final MessageBody messageBody, final Context context) {
		if (TataApplication.getTicket() == null) {
			return;
		}

		ImageSize imageSize = new ImageSize(60, 60);
		ImageLoader.getInstance().loadImage(messageBody.UserIcon, imageSize, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A failed avatar load still posts the notification; the null bitmap makes the
				// layout fall back to the launcher icon.
				showNotifiRequsetHi(messageBody, context, null);
			}

			@Override
			public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {
				if (loadedImage == null) {
					showNotifiRequsetHi(messageBody, context, null);
				} else {
					// Rounding runs on a new thread off the loader callback. It does not matter
					// which thread finishes, because showNotifiRequsetHi posts its work back to
					// the main looper.
					new Thread(new Runnable() {

						@Override
						public void run() {
							showNotifiRequsetHi(messageBody, context, ImageUtil.getRoundedCornerBitmapLruCache(
									loadedImage, 60, imageUri));
						}
					}).start();

				}
			}

			// A cancelled load posts nothing, unlike a failed one.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

	}

	@SuppressWarnings("deprecation")
	private static void showNotifiRequsetHi(final MessageBody messageBody, final Context context, final Bitmap mBitmap) {
		// All RemoteViews and NotificationManager work runs on the main thread, whichever thread
		// (loader callback or rounding thread) calls in.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The ticker text joins the prefix, Title, a space and Message. For Title "A" and
				// Message "B" it reads "温馨提醒：A B"; a null Title shows as "null".
				Notification notification = new Notification(R.drawable.ic_launcher, "温馨提醒：" + messageBody.Title + " "
						+ messageBody.Message, System.currentTimeMillis());

				RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.lib_notification);
				if (mBitmap == null) {
					view.setImageViewResource(R.id.notification_icon, R.drawable.ic_launcher);
				} else {
					view.setImageViewBitmap(R.id.notification_icon, mBitmap);
				}
				view.setTextViewText(R.id.notification_name, messageBody.Message);
				view.setTextViewText(R.id.notification_time,
						StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "HH:mm"));

				Intent intent;
				if (messageBody.Action.equals(NotifiAction.MAIN_ACTION)) {
					intent = new Intent("com.dalrotia.tata.main");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view.setTextViewText(R.id.notification_title, "系统提醒");

				}

				else if (messageBody.Action.equals(NotifiAction.REQUST_ACTION)) {
					view.setTextViewText(R.id.notification_title, "系统提醒");
					intent = new Intent("com.dalrotia.tata.main");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// MainActivity.hideRequst posts to Url, with the user's id under the name in Target.
					intent.putExtra("Requst_Url", messageBody.Url);
					intent.putExtra("Requst_With", messageBody.Target);
				}

				else if (messageBody.Action.equals(NotifiAction.PERSON_ACTION)) {
					view.setTextViewText(R.id.notification_title, "系统提醒");
					intent = new Intent("com.dalrotia.tata.usershow");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Target must be a decimal integer, e.g. "42" gives UserId 42; anything else
					// throws NumberFormatException before the notification is posted. The same
					// holds in the other branches that parse Target.
					intent.putExtra("UserId", Integer.valueOf(messageBody.Target));
				}

				else if (messageBody.Action.equals(NotifiAction.PAY_ACTION)) {
					view.setTextViewText(R.id.notification_title, "系统提醒");
					intent = new Intent();
					// Unlike the other branches, this one targets the activity by explicit class
					// name, not by an action string.
					intent.setClassName(context, "com.dalrotia.tata.main.ui.PayActivity");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				else if (messageBody.Action.equals(NotifiAction.ATTENTION_ACTION)) {
					view.setTextViewText(R.id.notification_title, "关注提醒");
					intent = new Intent("com.dalrotia.tata.usershow");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", Integer.valueOf(messageBody.Target));
				}

				else if (messageBody.Action.equals(NotifiAction.FRIEND_TOPIC_ACTION)) {
					view.setTextViewText(R.id.notification_title, "好友话题提醒");
					intent = new Intent("com.dalrotia.tata.usershow");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", Integer.valueOf(messageBody.Target));
				}

				else if (messageBody.Action.equals(NotifiAction.ATTENTION_TOPIC_ACTION)) {
					view.setTextViewText(R.id.notification_title, "好友话题提醒");
					intent = new Intent("com.dalrotia.tata.usershow");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("UserId", Integer.valueOf(messageBody.Target));
				}

				else if (messageBody.Action.equals(NotifiAction.WEB_ACTION)) {
					view.setTextViewText(R.id.notification_title, "系统提醒");
					intent = new Intent("com.dalrotia.tata.web");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Title", messageBody.Title);
					intent.putExtra("Url", messageBody.Url);
				}

				else if (messageBody.Action.equals(NotifiAction.RED_PAPER_ACTION)) {
					view.setTextViewText(R.id.notification_title, "红包提醒");
					intent = new Intent("com.dalrotia.tata.red_envelope_log");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Only the constant Type 1 is passed; no field of the message reaches this
					// screen.
					intent.putExtra("Type", 1);
				}

				else if (messageBody.Action.equals(NotifiAction.RED_PAGER_DETAILS_ACTION)) {
					view.setTextViewText(R.id.notification_title, "红包详情");
					intent = new Intent("com.dalrotia.tata.red_envelope_Detail");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("Id", Integer.valueOf(messageBody.Target));
				}else if (messageBody.Action.equals(NotifiAction.BROWER_PERSON_COUNT)) {
					view.setTextViewText(R.id.notification_title, "系统提醒");
					intent = new Intent("action.com.dalrotia.tata.main.brower.person");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				else {
					// An unrecognised Action opens the main screen exactly as MAIN_ACTION does.
					intent = new Intent("com.dalrotia.tata.main");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					view.setTextViewText(R.id.notification_title, "系统提醒");
				}

				// With do-not-disturb on, or AllNotify disabled, every type gets the light-only
				// variant. Otherwise a type's own setting decides: "1" gives full alerts, any
				// other value gives light-only, and a missing setting gives full alerts. Types
				// with no setting key always get full alerts.
				if (!TataApplication.getAppSetting().isDND() && isAllNoti()) {
					if (messageBody.Action.equals(NotifiAction.RED_PAPER_ACTION)
							|| messageBody.Action.equals(NotifiAction.RED_PAGER_DETAILS_ACTION)) {

						// Both red-packet actions share the PushRedEnvelope key, so one setting
						// controls both.
						Setting setting = TataApplication.getAppSetting().getUserSetting(
								"PushRedEnvelope");

						if (setting != null) {
							String value = setting.SettingValue;
							if ("1".equals(value)) {
								notifiTrue(notification);
							} else {
								notififalse(notification);
							}
						} else {
							notifiTrue(notification);
						}

					} else if (messageBody.Action.equals(NotifiAction.FRIEND_TOPIC_ACTION)) {
						// FRIEND_TOPIC_ACTION and ATTENTION_TOPIC_ACTION both read PushTopic, so
						// one setting controls both.
						Setting setting = TataApplication.getAppSetting().getUserSetting("PushTopic");

						if (setting != null) {
							String value = setting.SettingValue;
							if ("1".equals(value)) {
								notifiTrue(notification);
							} else {
								notififalse(notification);
							}
						} else {
							notifiTrue(notification);
						}

					} else if (messageBody.Action.equals(NotifiAction.ATTENTION_TOPIC_ACTION)) {

						Setting setting = TataApplication.getAppSetting().getUserSetting("PushTopic");

						if (setting != null) {
							String value = setting.SettingValue;
							if ("1".equals(value)) {
								notifiTrue(notification);
							} else {
								notififalse(notification);
							}
						} else {
							notifiTrue(notification);
						}
					}

					else if (messageBody.Action.equals(NotifiAction.ATTENTION_ACTION)) {
						Setting setting = TataApplication.getAppSetting().getUserSetting("NewFans");

						if (setting != null) {
							String value = setting.SettingValue;
							if ("1".equals(value)) {
								notifiTrue(notification);
							} else {
								notififalse(notification);
							}
						} else {
							notifiTrue(notification);
						}
					}

					else {
						notifiTrue(notification);
					}
				} else {
					notififalse(notification);
				}

				// A title of at least one character overrides the branch's default title; a null
				// or empty Title keeps the default.
				if (messageBody != null && messageBody.Title != null && messageBody.Title.length() >= 1) {
					view.setTextViewText(R.id.notification_title, messageBody.Title);
				}

				notification.contentView = view;
				// OR-ing keeps the flags that notififalse set (auto-cancel plus show-lights) while
				// making sure auto-cancel is set in the notifiTrue case too.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// Request code 0 with FLAG_UPDATE_CURRENT makes a matching existing PendingIntent
				// take this intent's extras. A tap on an older notification for the same action
				// therefore gets the newest Url, UserId or Id.
				PendingIntent contentIntent = PendingIntent
						.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				nm.notify(0, notification);
			}
		});

	}

	@SuppressWarnings("deprecation")
	public static void notifiTrue(Notification notification) {
		notification.defaults = Notification.DEFAULT_ALL;
	}

	@SuppressWarnings("deprecation")
	public static void notififalse(Notification notification) {
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xff0000ff;
		notification.ledOffMS = 0;
		notification.ledOnMS = 1;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
	}

	/**
	 * 是否开启全部通知，未设置时默认开启
	 */
	public static boolean isAllNoti() {
		// Any stored value other than "1", including a null SettingValue, returns false; only a
		// missing setting falls through to true.
		Setting setting = TataApplication.getAppSetting().getUserSetting("AllNotify");

		if (setting != null) {
			String value = setting.SettingValue;
			if ("1".equals(value)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
