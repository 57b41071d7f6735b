/*
 * Ends the video call with hangUp(true) whenever the attached view is clicked.
 */
package com.solraren.webrtc;

import android.view.View;

class HangupClickListener implements View.OnClickListener {
	HangupClickListener(ActivitySNSVideoTalking activity) {
	    this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.hangUp(true);
	}

	final ActivitySNSVideoTalking activity;
}
