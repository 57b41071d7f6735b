/*
 * Handles a peer connection error on the UI thread by logging it, showing the connection-failed
 * toast and hanging up with true.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

class PeerErrorRunnable implements Runnable {
	PeerErrorRunnable(PeerConnectionObserver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Logger.error(ActivitySNSVideoTalking.LOG_TAG, "Peerconnection error");
		CustomToast.makeText( owner.activity, owner.activity.getResources().getString(R.string.p2p_video_connection_failed));
		owner.activity.hangUp( true); 
	}

	final PeerConnectionObserver owner;
}
