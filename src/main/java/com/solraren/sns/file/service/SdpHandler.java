/*
 * Turns remote signaling text into WebRTC calls for one PeerSession, and starts the offer for the
 * initiator. Descriptions are set as remote, which leads to SdpObserverImpl.onSetSuccess;
 * candidates are queued until that step flushes them and are added directly afterwards.
 */
package com.solraren.sns.file.service;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import com.lanvitia.user.util.Logger;

class SdpHandler {
	final PeerSession owner;

	SdpHandler(PeerSession owner) {
		this.owner = owner;
	}

	public void sendOffer() {
		if (this.owner.initiator) {
			Logger.info("Creating offer...");
			this.owner.peerConnection.createOffer(this.owner.sdpObserver, this.owner.offerConstraints);
		}
	}

	public void handleSdp(String message) {
		try {
			JSONObject json = new JSONObject(message);
			String type = json.getString("type");
			String sdp = json.getString("sdp");
			// Other type values, such as pranswer, are ignored; parse errors and missing keys are
			// printed and the message dropped.
			if (type.equals("answer") || type.equals("offer")) {
				SessionDescription sessionDescription =
	                    new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), sdp);
	                owner.peerConnection.setRemoteDescription(owner.sdpObserver, sessionDescription);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleCandidate(String message) {
		try {
			JSONObject json = new JSONObject(message);
			// Expects the keys sdpMid, sdpMLineIndex and candidate, matching what IceCandidateTask
			// sends.
			IceCandidate candidate = new IceCandidate((String) json.get("sdpMid"), json.getInt("sdpMLineIndex"),
					(String) json.get("candidate"));
			// The queue exists until flushCandidates sets it to null, so a candidate that arrives
			// early is held back rather than added.
			if (owner.pendingCandidates != null) {
				owner.pendingCandidates.add(candidate);
			} else {
				owner.peerConnection.addIceCandidate(candidate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
