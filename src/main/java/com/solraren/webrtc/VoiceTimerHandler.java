/*
 * Applies timer and control messages to the voice call screen. 100 shows the formatted elapsed
 * time, 101 animates the dotted in-call label, 201 unmutes and 202 mutes the microphone, and 301
 * sets speaker mode from the connecting flag.
 */
package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;

class VoiceTimerHandler extends Handler{
	VoiceTimerHandler(ActivitySNSVoiceTalking parent) {
		activity = parent;
	}

	@Override
	public void handleMessage( Message msg) {
		
		if ( msg.what == 100) {
			// 实现计时
			activity.timeText.setText( ActivitySNSVoiceTalking.formatDuration( activity.elapsedSeconds));

		} else if ( msg.what == 101){
			// Here elapsedSeconds serves as a dot counter: values 0 to 2 pick one to three dots,
			// and a higher value resets it to 0 without redrawing. For example, ticks 1, 2 and 3
			// give two dots, three dots, then a reset.
			if (activity.elapsedSeconds == 0) {
				activity.timeText.setText("正在通话中.  ");
			} else if (activity.elapsedSeconds == 1) {
				activity.timeText.setText("正在通话中.. ");
			} else if (activity.elapsedSeconds == 2) {
				activity.timeText.setText("正在通话中...");
			} else {
				activity.elapsedSeconds = 0;
			}
		} else if(msg.what == 201){ 
			//恢复麦克风
			activity.audioManager.setMicrophoneMute(false);
		} else if(msg.what == 202){
			//关闭麦克风
			activity.audioManager.setMicrophoneMute(true);
		}
		else if( msg.what == 301){
			activity.setSpeakerMode( activity.connecting);
		}
	}
	
	final ActivitySNSVoiceTalking activity;
}
