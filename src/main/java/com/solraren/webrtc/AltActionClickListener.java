/*
 * Forwards every click on the view it is attached to into the voice call activity's toggleSpeaker.
 */
package com.solraren.webrtc;

import android.view.View;

class AltActionClickListener implements View.OnClickListener {
	AltActionClickListener( ActivitySNSVoiceTalking parent) {
		activity = parent;
	}

	@Override
	public void onClick( View view) {
		activity.toggleSpeaker();
	}
	final ActivitySNSVoiceTalking activity;
}
