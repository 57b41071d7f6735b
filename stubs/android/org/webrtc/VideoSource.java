// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** The camera source; a device, so the stand-in captures nothing and stop/restart/dispose change nothing. */
public class VideoSource {
	VideoSource() {
	}

	public void stop() {
	}

	public void restart() {
	}

	public void dispose() {
	}
}
