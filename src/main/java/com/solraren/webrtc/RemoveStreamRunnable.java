package com.solraren.webrtc;

import org.webrtc.MediaStream;

class RemoveStreamRunnable implements Runnable {

	RemoveStreamRunnable( PeerConnectionObserver owner, MediaStream stream) {
		this.owner = owner;
		this.stream = stream;
	}
	
	public void run() {
		// Expects the removed stream to hold at least one video track.
		this.stream.videoTracks.get(0).dispose();
	}
	
	final PeerConnectionObserver owner;
	private final MediaStream stream;
}
