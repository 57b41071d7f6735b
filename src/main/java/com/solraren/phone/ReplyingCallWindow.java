/*
 * Shows an incoming-call overlay above other apps and the lock screen, with the caller's name,
 * avatar and call kind, and plays a ring until the call is answered or refused. showReplying
 * builds a new view on every call and adds it through the application's WindowManager. hide
 * removes that view and stops the ring. hide relies on view being set, so it must follow a call to
 * showReplying. The accept and refuse listeners receive this window so they can close it.
 */
package com.solraren.phone;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;

import java.util.List;

public class ReplyingCallWindow {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	Context context;
	private View view;
	private RingPlayer ringer;

	/**
	 * Built once and reused. TYPE_APPLICATION_OVERLAY needs the system alert window permission. The flags
	 * show it over the lock screen and turn the screen on, while FLAG_NOT_FOCUSABLE leaves key
	 * input to the window behind.
	 */
	private void initLayoutParams() {
		if (this.layoutParams == null) {
			layoutParams = new WindowManager.LayoutParams();
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			layoutParams.format = PixelFormat.OPAQUE;
			layoutParams.flags = layoutParams.flags
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			layoutParams.windowAnimations = android.R.style.Animation_Translucent;
			
		}
	}

	/**
	 * Removes the view only while it is attached, so repeated calls do no harm.
	 */
	public void hide() {
		if (view.getParent() != null)
			windowManager.removeView(view);
		if (ringer != null)
			ringer.stopRing();
	}

	/**
	 * Scans up to 30 running tasks. For each one whose top activity belongs to this package, it
	 * relaunches that activity with REORDER_TO_FRONT, so the existing instance comes forward
	 * rather than a new one.
	 */
	public void bringAppToFront(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> appTask = activityManager
				.getRunningTasks(30);
		String packageName = context.getPackageName();
		for (int i = 0; i < appTask.size(); i++) {
			if (packageName.equals(appTask.get(i).topActivity.getPackageName())) {
				System.out.println("后台  " + appTask.get(i).topActivity.getClassName());
				String className = appTask.get(i).topActivity.getClassName();
				
				Intent intentAppToFront = new Intent();
				intentAppToFront.setAction(Intent.ACTION_MAIN);
				intentAppToFront.addCategory(Intent.CATEGORY_LAUNCHER);
				try {
					intentAppToFront.setComponent(new ComponentName(context, Class.forName(className)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				intentAppToFront
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(intentAppToFront);
			}
		}
	}
	
	public void showReplying(Context context, Friend friend, boolean isVideo, String callId) {
		
		// Kept so RefuseClickListener can show its toast with it.
		this.context = context;
		//显示floatwindow将app切换到前台
		bringAppToFront(this.context);
		
		view = View.inflate(this.context, R.layout.sns_talk_replying, null);
		TextView textView = (TextView) view.findViewById(R.id.chatFriendName);
		textView.setText(friend.getName());
		
		ImageView chatFIcon = (ImageView) view.findViewById(R.id.chatFriendIcon);		
		Bitmap bitmap = SNSManager.getInstance().getUserAvatar(friend,
				friend.online);
		// Falls back to the online-user icon when no avatar bitmap is available.
		if(bitmap != null) {
			chatFIcon.setImageBitmap(bitmap);
		} else {
			chatFIcon.setImageResource(R.drawable.main_menu_icon_user_online);
		}
		
		TextView chatFInfo = (TextView) view.findViewById(R.id.chatInfo);
		if(isVideo) {
			chatFInfo.setText(R.string.chat_video_replying);
		} else {
			chatFInfo.setText(R.string.chat_voice_replying);
		}
		
		Button refuse = (Button) view.findViewById(R.id.refuse);
		refuse.setOnClickListener(new RefuseClickListener(this, callId));
		Button accept = (Button) view.findViewById(R.id.accept);
		accept.setOnClickListener(new AcceptCallListener(this, friend, callId, isVideo));
		
		// Runs on the freshly inflated view, which has no parent yet, so it only stops a ring left
		// over from an earlier call. windowManager may still be null at this point; that is
		// harmless because removeView is skipped.
		hide();
		windowManager = (WindowManager) this.context
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		initLayoutParams();
		if (view.getParent() == null)
			windowManager.addView(view, layoutParams);
		ringer = RingPlayer.getInstance(this.context);
		ringer.playRing();
	}
}
