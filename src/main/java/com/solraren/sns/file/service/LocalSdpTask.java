/*
 * Applies a freshly created offer or answer as the local description, so the session's SDP
 * observer next gets onSetSuccess, which starts AnswerTask.
 */
package com.solraren.sns.file.service;

import org.webrtc.SessionDescription;

import com.lanvitia.user.util.Logger;

class LocalSdpTask implements Runnable {
	final SdpObserverImpl owner;
	private final SessionDescription sdp;

	LocalSdpTask(SdpObserverImpl owner, SessionDescription sdp) {
		this.owner = owner;
		this.sdp = sdp;
	}

	@Override
	public void run() {
		Logger.debug("onCreateSuccess:");
		SessionDescription description = new SessionDescription(this.sdp.type, this.sdp.description);
		owner.owner.peerConnection.setLocalDescription(owner.owner.sdpObserver, description);
	}
}
