/*
 * Receives peer connection events from the WebRTC library and hands each relevant one to the
 * activity's UI thread as its own runnable: added and removed streams, incoming data channels,
 * errors and new local ICE candidates. ICE state, gathering, signaling and renegotiation callbacks
 * do nothing.
 */
package com.solraren.webrtc;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

class PeerConnectionObserver implements PeerConnection.Observer {
	PeerConnectionObserver(ActivitySNSVideoTalking activity) {
		this.activity = activity;
	}

	@Override
	public void onAddStream( MediaStream stream) {
		this.activity.runOnUiThread( new AddStreamRunnable( this, stream) );
	}

	@Override
	public void onDataChannel( DataChannel channel) {
		this.activity.runOnUiThread( new DataChannelErrorRunnable( this, channel) );
	}

	@Override
	public void onError() {
		this.activity.runOnUiThread( new PeerErrorRunnable( this) );
	}

	@Override
	public void onIceCandidate( final IceCandidate candidate) {
		this.activity.runOnUiThread( new IceCandidateSendRunnable( this, candidate) );
	}

	/**
	 * Empty: connection state changes do not affect the call here.
	 */
	@Override
	public void onIceConnectionChange( PeerConnection.IceConnectionState state) {
	}

	@Override
	public void onIceGatheringChange( PeerConnection.IceGatheringState state) {
	}

	@Override
	public void onRemoveStream( final MediaStream stream) {
		this.activity.runOnUiThread( new RemoveStreamRunnable( this, stream) );
	}

	@Override
	public void onRenegotiationNeeded( ) {
	}

	@Override
	public void onSignalingChange( PeerConnection.SignalingState state) {
	}

	final ActivitySNSVideoTalking activity;
}
