/*
 * Serializes a locally gathered ICE candidate to JSON and sends it to the peer through the
 * activity's sendSignal.
 */
package com.solraren.webrtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

class IceCandidateSendRunnable implements Runnable {

	IceCandidateSendRunnable(PeerConnectionObserver owner, IceCandidate candidate) {
		this.owner = owner;
		this.candidate = candidate; 
	}
	
	public void run() {
        JSONObject json = new JSONObject();
        owner.activity.putJson( json, "type", "candidate");
        // label carries the m-line index boxed as Integer, id the media id and candidate the SDP
        // line; SignalingClient.handleSignal reads these same keys back.
        owner.activity.putJson( json, "label", Integer.valueOf(this.candidate.sdpMLineIndex));
        owner.activity.putJson( json, "id", this.candidate.sdpMid);
        owner.activity.putJson( json, "candidate", this.candidate.sdp);

        owner.activity.sendSignal( json.toString());
    }

   	final PeerConnectionObserver owner;
   	private final IceCandidate candidate;
 }
