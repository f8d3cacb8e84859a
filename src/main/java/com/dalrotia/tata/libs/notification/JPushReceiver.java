package com.dalrotia.tata.libs.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrotia.tata.libs.ChatOffLineManager;
import com.dalrotia.tata.libs.entity.MessageBody;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息：自定义消息的内容是一个MessageBody(Json)。
 * A red packet sent to the user (RED_PAPER_ACTION with the packet's id in TargetId) is recorded and
 * shown by TataRedPaperNotification; every other message by TataActionNotification.
 * Each push also wakes the offline module, which fetches the chat logs that came since the last fetch.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			return;
		ChatOffLineManager.initOffLineData();
		MessageBody messageBody = MessageBody.parseJson(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		if (messageBody == null)
			return;
		if (messageBody.Action.equals(NotifiAction.RED_PAPER_ACTION) && messageBody.TargetId > 0) {
			TataRedPaperNotification.NotifiRedePaper(messageBody, context);
		} else {
			TataActionNotification.ActionNotifiCation(messageBody, context);
		}
	}
}
