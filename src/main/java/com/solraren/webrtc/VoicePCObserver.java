package com.solraren.webrtc;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Peer-connection events of a voice call (the voice twin of PeerConnectionObserver). They come on
 * WebRTC's own threads, so each one that touches the screen is handed to the UI thread.
 */
class VoicePCObserver implements PeerConnection.Observer {
	final ActivitySNSVoiceTalking activity;

	VoicePCObserver(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
	}

	/** Ends the call with the voice-failed toast and a bye. */
	private void fail(final String reason) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.abortUnless(false, reason);
			}
		});
	}

	/** Sent as {"type":"candidate","label","id","candidate"}, the keys CallStarter.handleSignal reads. */
	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = new JSONObject();
				activity.putJson(json, "type", "candidate");
				activity.putJson(json, "label", Integer.valueOf(candidate.sdpMLineIndex));
				activity.putJson(json, "id", candidate.sdpMid);
				activity.putJson(json, "candidate", candidate.sdp);
				activity.sendSignal(json.toString());
			}
		});
	}

	/** Voice calls take one stream with at most one audio track and no video. */
	@Override
	public void onAddStream(final MediaStream stream) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.abortUnless(stream.audioTracks.size() <= 1 && stream.videoTracks.isEmpty(),
						"Weird-looking stream: " + stream);
			}
		});
	}

	@Override
	public void onDataChannel(DataChannel channel) {
		fail("voice calls use no data channels, but got: " + channel.label());
	}

	@Override
	public void onError() {
		fail("Peerconnection error");
	}

	/** Once connected the screen switches from "connecting" to the call clock, counted from 0. */
	@Override
	public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
		if (state == PeerConnection.IceConnectionState.CONNECTED) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.elapsedSeconds = 0;
					activity.localHangup = true;
				}
			});
		}
	}

	@Override
	public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
	}

	@Override
	public void onRemoveStream(MediaStream stream) {
	}

	@Override
	public void onRenegotiationNeeded() {
	}

	@Override
	public void onSignalingChange(PeerConnection.SignalingState state) {
	}
}
