// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** A video track that carries no frames, so its renderers never draw. */
public class VideoTrack extends MediaStreamTrack {
	VideoTrack(String id) {
		super(id);
	}

	public void addRenderer(VideoRenderer renderer) {
	}
}
