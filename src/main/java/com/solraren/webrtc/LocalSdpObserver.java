/*
 * Receives SDP create and set results from the WebRTC library, which may arrive off the UI thread,
 * and reposts each one to the UI thread as a runnable. A created description is rewritten by
 * preferIsac, stored and applied as the local description. SdpSetSuccessRunnable later calls
 * sendLocalDescription and drainIceCandidates here.
 */
package com.solraren.webrtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class LocalSdpObserver implements SdpObserver {
	// All SdpObserver callbacks can be threads!
	LocalSdpObserver(ActivitySNSVideoTalking activity) {
		this.activity = activity;
	}

	public void onCreateFailure(String error) {
		this.activity.runOnUiThread( new CreateSdpErrorRunnable( this, error) );
	}

	public void onCreateSuccess( SessionDescription origSdp) {
		// This observer may create only one description; a second create is passed to abortUnless.
		this.activity.abortUnless(this.localDescription == null, "multiple SDP create?!?");
		this.localDescription = new SessionDescription( origSdp.type, 
				this.activity.preferIsac(origSdp.description) );
		this.activity.runOnUiThread( new SetLocalDescriptionRunnable( this, localDescription) );
	}

	public void onSetFailure(String error) {
		this.activity.runOnUiThread( new SetSdpErrorRunnable( this, error) );
	}

	public void onSetSuccess() {
		this.activity.runOnUiThread( new SdpSetSuccessRunnable(this) );
	}

	final void drainIceCandidates() {
		// Adds every queued remote candidate, then sets the queue to null so that handleSignal
		// adds later candidates directly instead of queuing them.
		for ( IceCandidate candidate : this.activity.queuedCandidates)
			this.activity.peerConnection.addIceCandidate( candidate);
		this.activity.queuedCandidates = null;
	}

	final void sendLocalDescription() {
        JSONObject json = new JSONObject();
        // canonicalForm gives "offer" or "answer", which is the type that handleSignal expects
        // when it parses the message on the other side.
        this.activity.putJson(json, "type", this.localDescription.type.canonicalForm());
        this.activity.putJson(json, "sdp", this.localDescription.description);
        this.activity.sendSignal( json.toString());
	}

	private SessionDescription localDescription; // onCreateSuccess()中赋值
	final ActivitySNSVideoTalking activity; 
}
