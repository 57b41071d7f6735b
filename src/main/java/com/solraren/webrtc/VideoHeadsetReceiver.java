package com.solraren.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headset plug events of a video call: a plugged headset takes the sound, without one the
 * speakerphone does.
 */
class VideoHeadsetReceiver extends BroadcastReceiver {
	final ActivitySNSVideoTalking activity;

	VideoHeadsetReceiver(ActivitySNSVideoTalking activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
			activity.setSpeakerMode(intent.getIntExtra("state", 0) != 1);
		}
	}
}
