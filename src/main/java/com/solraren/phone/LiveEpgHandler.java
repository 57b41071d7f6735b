/*
 * On message 256 the live EPG activity scrolls to its selected day, run on the handler's thread;
 * other message codes are ignored.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

class LiveEpgHandler extends Handler {

	final ActivityMediaLiveEpg activity; // 宿主界面（直播EPG）

	LiveEpgHandler(ActivityMediaLiveEpg activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 256: // 滚动到选择的天
			activity.scrollToSelectedDay();
			break;
		default:
			break;
		}
	}
}
