package com.solraren.webrtc;

import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Offer/answer steps of a voice call (the voice twin of LocalSdpObserver with its runnables). The
 * callbacks come on WebRTC's threads; each step runs on the UI thread.
 */
class VoiceSDPObserver implements SdpObserver {
	final ActivitySNSVoiceTalking activity;
	/** Set once, in onCreateSuccess. */
	private SessionDescription localDescription;

	VoiceSDPObserver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	private void onUiThread(Runnable r) {
		activity.runOnUiThread(r);
	}

	@Override
	public void onCreateSuccess(final SessionDescription origSdp) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				activity.abortUnless(localDescription == null, "multiple SDP create?!?");
				if (activity.peerConnection == null) {
					return;
				}
				localDescription = new SessionDescription(origSdp.type, activity.preferIsac(origSdp.description));
				activity.peerConnection.setLocalDescription(VoiceSDPObserver.this, localDescription);
			}
		});
	}

	/**
	 * The caller sends its offer once it is set and adds the queued candidates once the answer is
	 * set; the callee answers the offer, then sends the answer and adds the queued candidates.
	 */
	@Override
	public void onSetSuccess() {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.peerConnection == null) {
					return;
				}
				if (activity.session.isInitiator()) {
					if (activity.peerConnection.getRemoteDescription() != null) {
						drainIceCandidates();
					} else {
						sendLocalDescription();
					}
				} else if (activity.peerConnection.getLocalDescription() == null) {
					activity.peerConnection.createAnswer(VoiceSDPObserver.this, activity.sdpConstraints);
				} else {
					sendLocalDescription();
					drainIceCandidates();
				}
			}
		});
	}

	@Override
	public void onCreateFailure(final String error) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				activity.abortUnless(false, "createSDP error: " + error);
			}
		});
	}

	@Override
	public void onSetFailure(final String error) {
		onUiThread(new Runnable() {
			@Override
			public void run() {
				activity.abortUnless(false, "setSDP error: " + error);
			}
		});
	}

	/** Adds the candidates queued so far; later ones go to the connection directly. */
	void drainIceCandidates() {
		for (IceCandidate candidate : activity.queuedCandidates) {
			activity.peerConnection.addIceCandidate(candidate);
		}
		activity.queuedCandidates = null;
	}

	void sendLocalDescription() {
		JSONObject json = new JSONObject();
		activity.putJson(json, "type", localDescription.type.canonicalForm());
		activity.putJson(json, "sdp", localDescription.description);
		activity.sendSignal(json.toString());
	}
}
