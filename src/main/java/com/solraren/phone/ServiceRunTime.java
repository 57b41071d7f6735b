/*
 * Service that listens for SNS events and raises status bar notifications for chat messages and
 * friend requests. onCreate loads the format strings and registers the listener. dispatch filters
 * event codes and posts them to the handler after a short delay. Notifications are kept in a map
 * keyed by user id, and that id is also the notification id and the PendingIntent request code.
 * onDestroy unregisters, releases the media player and empties the handler.
 */
package com.solraren.phone;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;

import com.solraren.common.AppSettings;
import com.solraren.sns.ChatMessage2;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.HashMap;
import java.util.Map;

public class ServiceRunTime extends Service implements SnsCallback {

	/**
	 * Fetched lazily by the show methods.
	 */
	NotificationManager notificationManager = null;

	/**
	 * Holds the latest notification for each user id. Friend requests and chats share these keys,
	 * so a chat from a user replaces that user's request notification, and the reverse.
	 */
	Map<Integer, Notification> notifications = new HashMap<Integer, Notification>();
	private String fromFormat = null;
	private String fromCountFormat = null;
	private String addFriendTitle = null;
	private String newRequestFormat = null;

	private Handler handler = new NotificationHandler(this);

	private MediaPlayer player = null;
	
	/**
	 * Cancels any notification already shown for this id, then builds the new one from a legacy
	 * notification that carries the icon, ticker and time. The request code equals the friend id,
	 * so each friend gets a separate PendingIntent, and FLAG_CANCEL_CURRENT replaces that friend's
	 * old extras.
	 */
	void showNewFriendNotification(int friendId, String friendAccountName) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Notification notification = notifications.get(friendId);
		if (notification != null) {
			try {
				notificationManager.cancel(friendId);
			} catch (Exception ex) {
			}
		}
		notification = new Notification(R.drawable.ic_launcher, addFriendTitle, System.currentTimeMillis());
		Intent intent = new Intent(this, ActivityMain.class);
		intent.putExtra("friendid", friendId);
		intent.putExtra("START_FROM", "Notification");
		intent.putExtra("START_ACTION", "NewFriendRequest");
		PendingIntent contentIntent = PendingIntent.getActivity(this, friendId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(addFriendTitle)
				.setContentText(String.format(newRequestFormat, friendAccountName)).setContentIntent(contentIntent).build();
		// Auto-cancel removes the notification when it is tapped. Defaults start from zero so
		// sound and vibration follow only the current settings.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = 0;
		if (AppSettings.getNewMessageRing()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (AppSettings.getNewMessageVibrator()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}		
		notifications.put(friendId, notification);
		notificationManager.notify(friendId, notification);
	}

	/**
	 * Follows the same steps as the friend request, keyed by the sender's user id. The title shows
	 * the sender's name and that friend's unread count from SNSManager, and the text is the
	 * message content.
	 */
	void showChatNotification(Friend friend, ChatMessage2 chatMessage) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		Notification notification = notifications.get(friend.userId);
		if (notification != null) {
			try {
				notificationManager.cancel(friend.userId);
			} catch (Exception ex) {
			}
		}
		notification = new Notification(R.drawable.ic_launcher,
				String.format(fromFormat, friend.getName()),
				System.currentTimeMillis());
		Intent intent = new Intent(this, ActivityMain.class);
		intent.putExtra("friendid", friend.userId);
		intent.putExtra("START_FROM", "Notification");
		intent.putExtra("START_ACTION", "Chat");
		PendingIntent contentIntent = PendingIntent.getActivity(this, friend.userId,
				intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(
				String.format(fromCountFormat, friend.getName(),
						SNSManager.getInstance().getUnreadCount(friend.userId)))
				.setContentText(chatMessage.content).setContentIntent(contentIntent).build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults = 0;
		if (AppSettings.getNewMessageRing()) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (AppSettings.getNewMessageVibrator()) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}		
		notifications.put(friend.userId, notification);
		notificationManager.notify(friend.userId, notification);
	}

	/**
	 * True when another app is on top or this app's top activity is not the chat screen; any
	 * failure, such as an empty task list, leaves false.
	 */
	final boolean isNotInChat() {
		boolean empty = false;
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			RunningTaskInfo info = am.getRunningTasks(1).get(0);
			ComponentName cn = info.topActivity;			
			if ("com.solraren.phone".equals(cn.getPackageName())) {
				empty = !"com.solraren.phone.ActivitySNSChat".equals(cn.getClassName());
			} else {
				empty = true;
			}
		} catch (Exception ex) {			
		}
		return empty;
	}

	/**
	 * Any earlier player is stopped and released first, so each call uses a new MediaPlayer on the
	 * default notification sound. Playback starts only when the notification stream volume is
	 * non-zero; otherwise, or on any exception, the method returns false.
	 */
	final boolean playRingtone() {
		boolean started = false;
		Uri notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		try {
			stopRingtone();
			if (player == null) {
				player = new MediaPlayer();
			}
			player.setDataSource(this, notification);
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping(false);
				player.prepare();
				player.start();
				started = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return started;
	}
	
	/**
	 * Release and clearing run even if stop throws, and the exception then reaches the caller.
	 */
	private void stopRingtone() {
		if (player != null) {
			try {
				player.stop();
			} finally {
				player.release();
				player = null;
			}
		}		
	}

	final void vibrate() {
		try {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms; any exception is printed, not thrown.
			vibrator.vibrate(500);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	// Forwards the SNS events that affect notifications to the handler.
	@Override
	public void dispatch(int mainCmd, int subCmd, int transId, Object response) {
		// Only these four event codes are forwarded.
		if ((mainCmd == 161022208)
				|| (mainCmd == 161022225)
				|| (mainCmd == 161087505)
				|| (mainCmd == 161087508)) {

			// The handler is null after onDestroy, so late events are dropped.
			if (handler != null) {
				Message message = new Message();
				message.what = mainCmd;
				message.arg1 = subCmd;
				message.arg2 = transId;
				message.obj = response;

				// Removing a pending message with the same code before the 200 ms delayed post
				// collapses a burst into its last event.
				handler.removeMessages(mainCmd);
				handler.sendMessageDelayed(message, 200);
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means the service can be started but not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The format strings are read here, so the show methods depend on onCreate having run.
		fromFormat = getResources().getString(R.string.sns_friend_message_from);
		fromCountFormat = getResources().getString(R.string.sns_friend_message_from_count);
		addFriendTitle = getResources().getString(R.string.main_chat_addfriend);
		newRequestFormat = getResources().getString(R.string.sns_friend_new_request);
		SNSManager.getInstance().addListener(this);
	}
	
	@Override
	public void onDestroy() {
		SNSManager.getInstance().removeListener(this);
		if (player != null) {
			player.release();
			player = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
}
