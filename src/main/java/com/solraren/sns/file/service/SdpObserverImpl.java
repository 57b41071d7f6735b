/*
 * A single SdpObserver serves each session for creating and setting both local and remote
 * descriptions. Each successful creation starts LocalSdpTask to set the description as local, and
 * each successful set starts AnswerTask, which uses sendLocalSdp and flushCandidates to carry on
 * the exchange. Every step runs on a new thread, and failures are only printed.
 */
package com.solraren.sns.file.service;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SdpObserverImpl implements SdpObserver {
	final PeerSession owner;

	SdpObserverImpl(PeerSession owner) {
		this.owner = owner;
	}

	// Applies queued candidates; afterwards new candidates go straight to the connection.
	final void flushCandidates() {
		if (owner.pendingCandidates != null) {
			for (IceCandidate candidate : owner.pendingCandidates) {
				owner.peerConnection.addIceCandidate(candidate);
			}
		}
		owner.pendingCandidates = null;
	}

	/**
	 * Sends the connection's current local description under the type and sdp keys, the shape
	 * SdpHandler.handleSdp reads.
	 */
	final void sendLocalSdp(PeerConnection pc) {
		SessionDescription localDescription = pc.getLocalDescription();
		JSONObject json = new JSONObject();
		PeerSession.putQuietly(json, "type", localDescription.type.canonicalForm());
		PeerSession.putQuietly(json, "sdp", localDescription.description);
		owner.sendSdp(json);
	}

	@Override
	public void onCreateFailure(String error) {
		new RuntimeException("createSDP error: " + error).printStackTrace();
	}

	@Override
	public void onCreateSuccess(SessionDescription sdp) {
		new Thread(new LocalSdpTask(this, sdp)).start();
	}

	@Override
	public void onSetFailure(String error) {
		new RuntimeException("onSetFailure:" + error).printStackTrace();
	}

	@Override
	public void onSetSuccess() {
		new Thread(new AnswerTask(SdpObserverImpl.this)).start();
	}

}
