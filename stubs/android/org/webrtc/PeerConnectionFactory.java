// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

import java.util.List;

/** Makes peer connections and the (empty) media objects. */
public class PeerConnectionFactory {
	/** There is no native engine to set up. */
	public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio, boolean initializeVideo) {
		return true;
	}

	/** The ICE servers and constraints are not needed: the peers meet on 127.0.0.1. */
	public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, MediaConstraints constraints,
			PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
		return new VideoSource();
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}

	/** Holds no resources. */
	public void dispose() {
	}
}
