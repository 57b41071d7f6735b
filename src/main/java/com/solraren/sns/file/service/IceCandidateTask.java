/*
 * Serializes a locally gathered ICE candidate to JSON and sends it to the peer as an ice signal,
 * on a thread of its own.
 */
package com.solraren.sns.file.service;

import org.json.JSONObject;
import org.webrtc.IceCandidate;

import com.lanvitia.user.util.Logger;

class IceCandidateTask implements Runnable {
	final PeerObserver owner;
	private final IceCandidate candidate;

	IceCandidateTask(PeerObserver owner, IceCandidate candidate) {
		this.owner = owner;
		this.candidate = candidate;
	}

	@Override
	public void run() {
		Logger.debug("onIceCandidate:");
		JSONObject json = new JSONObject();
		// These keys are the ones SdpHandler.handleCandidate reads on the receiving side.
		PeerSession.putQuietly(json, "sdpMLineIndex", candidate.sdpMLineIndex);
		PeerSession.putQuietly(json, "sdpMid", candidate.sdpMid);
		PeerSession.putQuietly(json, "candidate", candidate.sdp);
		owner.owner.sendIce(json);
	}
}
