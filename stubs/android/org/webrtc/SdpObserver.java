// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** Told the outcome of createOffer/createAnswer and setLocalDescription/setRemoteDescription. */
public interface SdpObserver {
	void onCreateSuccess(SessionDescription sdp);

	void onSetSuccess();

	void onCreateFailure(String error);

	void onSetFailure(String error);
}
