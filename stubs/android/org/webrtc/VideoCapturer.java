// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** A camera; a device, so the stand-in's camera opens under any name and captures nothing. */
public class VideoCapturer {
	private VideoCapturer() {
	}

	/** null when no name is given. */
	public static VideoCapturer create(String deviceName) {
		return deviceName == null || deviceName.isEmpty() ? null : new VideoCapturer();
	}
}
