// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** The microphone source; a device, so the stand-in records nothing. */
public class AudioSource {
	AudioSource() {
	}
}
