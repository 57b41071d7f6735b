/*
 * Handles a failed SDP creation on the UI thread: it logs the error text, shows the
 * connection-failed toast and hangs up with true.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

class CreateSdpErrorRunnable implements Runnable {
	CreateSdpErrorRunnable( LocalSdpObserver owner, String error) {
		this.owner = owner;
		this.error = error;
	}
	
	public void run() {
		Logger.error(ActivitySNSVideoTalking.LOG_TAG,"createSDP error: " + this.error);
		CustomToast.makeText( owner.activity, owner.activity.getResources().getString(R.string.p2p_video_connection_failed));
		owner.activity.hangUp( true); 
	}

	final LocalSdpObserver owner;
	private final String error;
}
