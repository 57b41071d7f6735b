/*
 * Decides the next signaling step after a description is set: an initiator sends its offer or
 * flushes queued candidates, and a responder creates its answer, then sends it and flushes.
 */
package com.solraren.sns.file.service;

import com.lanvitia.user.util.Logger;

class AnswerTask implements Runnable {
	final SdpObserverImpl owner;

	AnswerTask(SdpObserverImpl owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.owner.initiator) {
			if (owner.owner.peerConnection.getRemoteDescription() != null) {
				owner.flushCandidates();
			} else {
				owner.sendLocalSdp(owner.owner.peerConnection);
			}
		} else if (owner.owner.peerConnection.getLocalDescription() == null) {
			Logger.info("Creating answer");
			// The owning observer is the callback, so the created answer returns through
			// onCreateSuccess and is then set as local.
			owner.owner.peerConnection.createAnswer(owner, owner.owner.offerConstraints);
		} else {
			owner.sendLocalSdp(owner.owner.peerConnection);
			owner.flushCandidates();
		}
	}
}
