/*
 * Handles a failed set of a local or remote SDP on the UI thread by logging the error text,
 * showing the connection-failed toast and hanging up with true.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

class SetSdpErrorRunnable implements Runnable {
	SetSdpErrorRunnable( LocalSdpObserver owner, String error) {
		this.owner = owner;
		this.error = error;
	}
	
	public void run() {
		Logger.error(ActivitySNSVideoTalking.LOG_TAG, "setSDP error: " + this.error);
	    CustomToast.makeText( owner.activity, owner.activity.getResources().getString(R.string.p2p_video_connection_failed));
        owner.activity.hangUp( true); 
	}
	
	final LocalSdpObserver owner;
	private final String error;
}
