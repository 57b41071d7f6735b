/*
 * On each timer tick, adds one to the video activity's elapsedSeconds and sends message 100 so
 * that CallTimerHandler redraws the time label.
 */
package com.solraren.webrtc;

import java.util.TimerTask;

class CallTimerTask extends TimerTask {
	CallTimerTask(ActivitySNSVideoTalking parent) {
		this.activity = parent;
	}

	public void run() {
		this.activity.elapsedSeconds++;
		this.activity.timerHandler.sendEmptyMessage(100);
	}

	final ActivitySNSVideoTalking activity;
}
