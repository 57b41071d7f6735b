package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Signalling of a voice call (the voice twin of SignalingClient): the caller's offer, and the
 * messages of the peer relayed by the SNS server (candidate, offer, answer, bye).
 */
class CallStarter {
	final ActivitySNSVoiceTalking activity;

	CallStarter(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	/** Only the caller makes the offer; the callee waits for it in handleSignal. */
	void start() {
		if (activity.session.isInitiator()) {
			activity.peerConnection.createOffer(activity.sessionObserver, activity.sdpConstraints);
		}
	}

	/**
	 * Reads the JSON that VoicePCObserver and VoiceSDPObserver send. A bye ends the call without
	 * answering; an unknown type or unreadable text fails it.
	 */
	void handleSignal(String message) {
		try {
			JSONObject json = new JSONObject(message);
			String type = json.getString("type");
			if (type.equals("candidate")) {
				IceCandidate candidate = new IceCandidate(json.getString("id"), json.getInt("label"),
						json.getString("candidate"));
				if (activity.queuedCandidates != null) {
					activity.queuedCandidates.add(candidate);
				} else {
					activity.peerConnection.addIceCandidate(candidate);
				}
			} else if (type.equals("answer") || type.equals("offer")) {
				SessionDescription description = new SessionDescription(
						SessionDescription.Type.fromCanonicalForm(type), activity.preferIsac(json.getString("sdp")));
				activity.peerConnection.setRemoteDescription(activity.sessionObserver, description);
			} else if (type.equals("bye")) {
				Logger.debug(ActivitySNSVoiceTalking.LOG_TAG, "对方已经退出!");
				CustomToast.makeText(activity, activity.getResources().getString(R.string.p2p_other_user_exit));
				activity.hangUp(false);
			} else {
				activity.abortUnless(false, "OnMessage: unknown type " + type);
			}
		} catch (Exception e) {
			e.printStackTrace();
			activity.abortUnless(false, "OnMessage: " + e);
		}
	}

	/** The peer left: ends the call as a local hang-up. */
	void disconnect() {
		activity.hangUp(true);
	}
}
