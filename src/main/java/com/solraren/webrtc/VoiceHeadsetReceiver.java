package com.solraren.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug events of a voice call: plugging a headset in turns the speakerphone off, pulling
 * it out turns it on (message 301 of the timer handler applies activity.connecting). The state
 * delivered on registration is skipped, so the call starts on the earpiece.
 */
class VoiceHeadsetReceiver extends BroadcastReceiver {
	final ActivitySNSVoiceTalking activity;

	VoiceHeadsetReceiver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()
				|| activity.timerHandler == null) {
			return;
		}
		activity.connecting = intent.getIntExtra("state", 0) != 1;
		activity.timerHandler.sendEmptyMessage(301);
	}
}
