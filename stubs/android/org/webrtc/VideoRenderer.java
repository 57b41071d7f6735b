// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** Draws a video track into its callbacks; no frames come from the stand-in, so nothing is drawn. */
public class VideoRenderer {
	/** Where frames would be drawn; the stand-in calls none of it. */
	public interface Callbacks {
	}

	public VideoRenderer(Callbacks callbacks) {
	}
}
