/*
 * Runs notification work for ServiceRunTime on the handler's thread. Chat and friend events post a
 * notification when notifications are enabled and isNotInChat is true, and otherwise fall back to
 * vibration and ringtone as set; the clear messages remove a stored notification by id and cancel
 * it.
 */
package com.solraren.phone;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.sns.ChatMessage2;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;

// 处理新消息提醒及清除通知
class NotificationHandler extends Handler
{

	final ServiceRunTime service;

	NotificationHandler(ServiceRunTime serviceRunTime)
	{
		service = serviceRunTime;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 161022208:
			Integer unreadNumber = msg.arg1;
			// arg1 is used as a user id; events for unknown users are dropped.
			Friend user = SNSManager.getInstance().getUserById(unreadNumber);
			if (user != null)
			{
				if (AppSettings.getNewMessageNotification() && service.isNotInChat())
				{
					service.showChatNotification(user, (ChatMessage2) msg.obj);
				}
				else
				{
					if (AppSettings.getNewMessageVibrator())
					{
						service.vibrate();
					}
					if (AppSettings.getNewMessageRing())
					{
						service.playRingtone();
					}
				}
			}
			break;

		case 161022225:
			int userId = msg.arg1;
			// Only ids recorded in service.notifications are cancelled, since that map and the
			// notification manager share the same id.
			Notification notification = service.notifications.get(userId);
			if (notification != null)
			{
				service.notifications.remove(userId);
				if (service.notificationManager != null)
				{
					service.notificationManager.cancel(userId);
				}
			}
			break;

		case 161087505:
			int id = msg.arg1;
			String content = (String) msg.obj;
			// Events need a positive id and non-null text.
			if (id > 0 && content != null)
			{
				if (AppSettings.getNewMessageNotification() && service.isNotInChat())
				{
					service.showNewFriendNotification(id, content);
				}
				else
				{
					if (AppSettings.getNewMessageVibrator())
					{
						service.vibrate();
					}
					if (AppSettings.getNewMessageRing())
					{
						service.playRingtone();
					}
				}
			}
			break;

		case 161087508:
			// Same removal as for chat notifications, keyed by arg1.
			int notificationId = msg.arg1;
			Notification existing = service.notifications.get(notificationId);
			if (existing != null)
			{
				service.notifications.remove(notificationId);
				if (service.notificationManager != null)
				{
					service.notificationManager.cancel(notificationId);
				}
			}
			break;
		}
	}

}
