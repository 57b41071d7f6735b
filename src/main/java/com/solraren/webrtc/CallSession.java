package com.solraren.webrtc;

import android.app.Activity;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

import java.util.LinkedList;
import java.util.List;

/**
 * The parameters of one call (side, udpp2p id, voice only) and the source of its ICE servers. The
 * TURN/STUN host:port is the setting sns.ice.server, as for the file service's peer connections.
 */
class CallSession {
	enum State {
		CLOSED
	}

	private final Activity activity;
	private final IceServerListener listener;
	private boolean initiator;
	private boolean voiceOnly;

	CallSession(Activity activity, IceServerListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Keeps the call's parameters, then hands the ICE servers to the listener on the UI thread (at
	 * once when called there).
	 */
	void configure(boolean initiator, String udpp2pId, boolean voiceOnly) {
		this.initiator = initiator;
		this.voiceOnly = voiceOnly;
		String server = System.getProperty("sns.ice.server", "relay.example:3478");
		final List<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
		iceServers.add(new PeerConnection.IceServer("turn:" + server));
		iceServers.add(new PeerConnection.IceServer("stun:" + server));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onIceServers(iceServers);
			}
		});
	}

	boolean isInitiator() {
		return initiator;
	}

	/** Peer-connection constraints: DTLS-SRTP key agreement. */
	MediaConstraints createConstraints() {
		MediaConstraints constraints = new MediaConstraints();
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
		return constraints;
	}

	/** null for a voice-only call, which sends no video. */
	MediaConstraints getVideoConstraints() {
		return voiceOnly ? null : new MediaConstraints();
	}

	MediaConstraints getAudioConstraints() {
		return new MediaConstraints();
	}
}
