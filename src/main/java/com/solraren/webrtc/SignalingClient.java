/*
 * Drives the offer/answer exchange for the video call. startCall creates an offer only on the
 * initiator side, and handleSignal parses each JSON message from the peer. Candidates are queued
 * while the activity's queuedCandidates list exists and are added directly once it is null. Offers
 * and answers pass through preferIsac before they become the remote description. A bye ends the
 * call with hangUp(false); any other type, or any failure to parse, shows the failure toast and
 * hangs up with true.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

class SignalingClient {
	SignalingClient(ActivitySNSVideoTalking activity) {
		this.activity = activity;
	}

	public void startCall() {
		if ( activity.session.isInitiator() )
			activity.peerConnection.createOffer( activity.sessionObserver, activity.sdpConstraints);
	}

	public void handleSignal(String message) {
		try {
			JSONObject json = new JSONObject(message);
			String type = (String) json.get("type");
			// Example: {"type":"candidate","id":"audio","label":0,"candidate":"..."} becomes
			// IceCandidate("audio", 0, "...").
			if (type.equals("candidate")) {
				IceCandidate candidate = new IceCandidate( (String) json.get("id"),
						json.getInt("label"), (String) json.get("candidate"));
				if (this.activity.queuedCandidates != null) {
					this.activity.queuedCandidates.add(candidate);
				} else {
					this.activity.peerConnection.addIceCandidate(candidate);
				}
			} else if ((type.equals("answer")) || (type.equals("offer"))) {
				SessionDescription description = new SessionDescription( 
						SessionDescription.Type.fromCanonicalForm(type), 
						this.activity.preferIsac((String) json.get("sdp")));
				// Completion goes to sessionObserver; on the callee side, SdpSetSuccessRunnable
				// then creates the answer.
				this. activity.peerConnection.setRemoteDescription( this.activity.sessionObserver, description);
			} else {
				if (type.equals("bye")) {
					Logger.debug( ActivitySNSVideoTalking.LOG_TAG, "对方已经退出!");
					CustomToast.makeText( this.activity, this.activity.getResources().getString(R.string.p2p_other_user_exit));
					activity.hangUp( false); 
				} else {
					Logger.error( ActivitySNSVideoTalking.LOG_TAG, "OnMessage：无法解析JSON!");
					CustomToast.makeText( this.activity, this.activity.getResources().getString(R.string.p2p_video_connection_failed));
					activity.hangUp( true); 
				}
			} 
		} catch ( Exception e) {
             // A missing key, a wrong value type or bad JSON all land here and end the call
             // instead of propagating.
             e.printStackTrace();
             CustomToast.makeText( this.activity, this.activity.getResources().getString(R.string.p2p_video_connection_failed));
             activity.hangUp( true);
		}
	}

	public void disconnect() {
        // A remote disconnect is handled the same way as a local hang-up with true.
        activity.hangUp( true);
	}

	final ActivitySNSVideoTalking activity;
}
