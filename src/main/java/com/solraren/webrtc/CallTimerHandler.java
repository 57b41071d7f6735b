/*
 * When message 100 arrives, sets the video call's time label to the activity's elapsedSeconds
 * formatted by formatDuration; CallTimerTask sends these messages.
 */
package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;

class CallTimerHandler extends Handler {
	CallTimerHandler(ActivitySNSVideoTalking parent) {
		this.activity = parent;
	}

	public void handleMessage(Message msg) {
		// Messages with any other what value are ignored.
		if (msg.what == 100)
			this.activity.timeText.setText(this.activity
					.formatDuration(this.activity.elapsedSeconds));
	}

	final ActivitySNSVideoTalking activity;
}
