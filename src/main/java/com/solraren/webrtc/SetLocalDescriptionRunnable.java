/*
 * Applies a created description as the local description on the UI thread. The result is reported
 * to the activity's sessionObserver, not to the owner that created the description.
 */
package com.solraren.webrtc;

import org.webrtc.SessionDescription;

class SetLocalDescriptionRunnable implements Runnable {
	SetLocalDescriptionRunnable( LocalSdpObserver owner, 
			SessionDescription sdp) {
		this.owner = owner;
		this.description = sdp;
	}
	
	public void run() {
        this.owner.activity.peerConnection.setLocalDescription(this.owner.activity.sessionObserver, this.description);
    }

	final LocalSdpObserver owner;
	private final SessionDescription description;
}
