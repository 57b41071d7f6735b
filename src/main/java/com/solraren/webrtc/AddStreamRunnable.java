/*
 * Runs on the UI thread for a stream the peer connection has added. It checks the stream's shape
 * and attaches any video to the activity's remote renderer.
 */
package com.solraren.webrtc;

import org.webrtc.MediaStream;
import org.webrtc.VideoRenderer;

class AddStreamRunnable implements Runnable {
	AddStreamRunnable( PeerConnectionObserver owner, 
			MediaStream stream) {
		this.owner = owner;
		this.stream = stream;
	}
	
	public void run() {
		// A stream with more than one audio track or more than one video track is passed to
		// abortUnless, with the stream in the message.
		owner.activity.abortUnless( stream.audioTracks.size() <= 1 && 
				stream.videoTracks.size() <= 1, 
				"Weird-looking stream: " + stream);
		if (stream.videoTracks.size() == 1)
			stream.videoTracks.get(0)
			 		.addRenderer( new VideoRenderer( owner.activity.remoteRenderer));
	}

	final PeerConnectionObserver owner;
	private final MediaStream stream;
}
