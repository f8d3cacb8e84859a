/*
 * Stores an incoming red-envelope message as a dialogue with the fixed opposite id -4 and raises a
 * notification for it. NotifiRedePaper writes the database on a worker thread and signals
 * listeners through EventBus; notifiPager then builds the notification on the main looper. Whether
 * it alerts depends on do-not-disturb, the AllNotify setting and the PushRedEnvelope setting. Each
 * notification uses id 0, so a new envelope replaces the previous one.
 */
package com.dalrotia.tata.libs.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.TataApplication;
import com.dalrotia.tata.libs.entity.MessageBody;
import com.dalrotia.tata.libs.entity.MessageDialogue;
import com.dalrotia.tata.libs.entity.Setting;
import com.dalrotia.tata.libs.eventbus.MessageEvent;
import com.dalrotia.tata.libs.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class TataRedPaperNotification {
	
	
	/**
	 * Both steps check the ticket again, so if it is cleared between them the dialogue may be
	 * stored without a notification.
	 */
	public static void NotifiRedePaper(final MessageBody messageBody,final Context context){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(TataApplication.getTicket()!=null){
					MessageDialogue mMessageDialogue=new MessageDialogue();
					mMessageDialogue.OppositeId=-4;
					mMessageDialogue.LastContent=messageBody.Content;
					mMessageDialogue.UserId=TataApplication.getTicket().UserId;
					mMessageDialogue.LastType=9;
					mMessageDialogue.LastTime=messageBody.PubTime;
					TataApplication.getDbSevice().insertLockMessageDialogue(mMessageDialogue);
					// Posted after the insert, so subscribers that reload dialogues see the new
					// row.
					EventBus.getDefault().post(new MessageEvent());
				}
				if(TataApplication.getTicket()!=null){
					notifiPager(messageBody,context);
				}
			}
		}).start();
	}
	
	/**
	 * A missing AllNotify setting counts as enabled; a stored value counts only when it is exactly
	 * "1".
	 */
	public static boolean isAllNoti() {
		boolean isAllNoti = false;
		Setting mSetting = TataApplication.getAppSetting().getUserSetting(
				"AllNotify");
		if (mSetting != null) {
			if ("1".equals(mSetting.SettingValue)) {// 通知+声音
				isAllNoti = true;
			} else {
				isAllNoti = false;
			}
		} else {
			isAllNoti = true;
		}
		return isAllNoti;
	}
	
	public static void notifiPager(final MessageBody messageBody,final Context context){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {

				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification n;
				n = new Notification(
						R.drawable.icon_notifi_red_paper,
						messageBody.Title + " "
								+ messageBody.Content,
						System.currentTimeMillis());
				RemoteViews view = new RemoteViews(context
						.getPackageName(),
						R.layout.lib_notification);
				view.setImageViewResource(
							R.id.notification_icon,
							R.drawable.icon_notifi_red_paper);
				view.setTextViewText(
						R.id.notification_title,
						messageBody.Title);
				view.setTextViewText(
							R.id.notification_name,
							messageBody.Content);
				view.setTextViewText(
						R.id.notification_time,
						StringUtils.formatDateTime(new Date(
								messageBody.PubTime),
								"HH:mm"));
				n.contentView = view;
				Setting mSetting = TataApplication.getAppSetting()
						.getUserSetting("PushRedEnvelope");// 红包消息
				// Example: DND off, AllNotify missing and PushRedEnvelope missing give the full
				// alert; an explicit PushRedEnvelope value other than "1" or DND on gives the
				// light-only one.
				if ((!TataApplication.getAppSetting().isDND())
						&& isAllNoti()) {
					if (mSetting != null) {
						if ("1".equals(mSetting.SettingValue)) {// 通知+声音
							notifiTrue(n);
						} else {
							notififalse(n);
						}
					} else {
						notifiTrue(n);
					}
				} else {
					notififalse(n);
				}
				// OR keeps FLAG_SHOW_LIGHTS from notififalse and adds
				// AUTO_CANCEL.
				n.flags |= Notification.FLAG_AUTO_CANCEL;// 点击删除通知

				Intent i = new Intent(
						"com.dalrotia.tata.red_envelope_open");
				i.putExtra("Id", messageBody.TargetId);
				i.putExtra("UserNick", messageBody.UserNick);
				i.putExtra("UserIcon", messageBody.UserIcon);
				i.putExtra("Type", messageBody.Type);
				i.putExtra("Message", messageBody.Content);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of the pending
				// intent left by the previous envelope.
				PendingIntent contentIntent = PendingIntent
						.getActivity(context, 0, i,
								PendingIntent.FLAG_UPDATE_CURRENT);
				n.contentIntent = contentIntent;
				nm.notify(0, n);

			}
		});
	}
	
	/**
	 * 消息通知响铃
	 * @param n
	 */
	public static void notifiTrue(Notification n){
		// Unlike the chat version, flags are not touched, so callers must add auto-cancel
		// themselves.
		n.defaults=Notification.DEFAULT_ALL;
	}
	/**
	 * 消息通知不响铃
	 * @param n
	 */
	public static void notififalse(Notification n){
		// Assignment discards earlier flags; the light settings that follow ask for a steady blue
		// light with no sound.
		n.flags=Notification.FLAG_AUTO_CANCEL;
		n.ledARGB = Color.BLUE;
		n.ledOffMS = 0;
		n.ledOnMS = 1;//闪光时间，毫秒
		n.flags|= Notification.FLAG_SHOW_LIGHTS;
	}
}
