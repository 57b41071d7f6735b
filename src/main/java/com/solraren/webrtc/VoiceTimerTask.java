/*
 * On each tick, adds one to elapsedSeconds and asks VoiceTimerHandler to redraw. It sends message
 * 100 for the formatted time when localHangup is set, and message 101 for the dotted label
 * otherwise.
 */
package com.solraren.webrtc;

import java.util.TimerTask;

class VoiceTimerTask extends TimerTask{
	VoiceTimerTask(ActivitySNSVoiceTalking parent) {
		activity = parent;
	}

	public void run() {
		
		activity.elapsedSeconds++;

		if ( activity.localHangup ) {
			activity.timerHandler.sendEmptyMessage( 100);
		} else {
			activity.timerHandler.sendEmptyMessage( 101);
		}
	}
	
	final ActivitySNSVoiceTalking activity;
}
