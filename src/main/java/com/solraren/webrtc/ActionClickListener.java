/*
 * Forwards every click on the view it is attached to into the voice call activity's toggleMute,
 * using the activity passed at construction.
 */
package com.solraren.webrtc;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	ActionClickListener(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	@Override
	public void onClick( View view) {
			activity.toggleMute();
	}
	
	final ActivitySNSVoiceTalking activity;
}
