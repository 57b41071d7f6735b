package com.solraren.webrtc;

import org.webrtc.MediaStream;

class RemoveStreamRunnable implements Runnable {

	RemoveStreamRunnable( PeerConnectionObserver owner, MediaStream stream) {
		this.owner = owner;
		this.stream = stream;
	}
	
	public void run() {
		// Disposes the first video track, if the removed stream holds one.
		if (!this.stream.videoTracks.isEmpty()) {
			this.stream.videoTracks.get(0).dispose();
		}
	}
	
	final PeerConnectionObserver owner;
	private final MediaStream stream;
}
