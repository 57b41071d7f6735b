// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** A track with an id and nothing else: no audio or video flows through the stand-in. */
public class MediaStreamTrack {
	private final String id;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}

	/** Holds no resources. */
	public void dispose() {
	}
}
