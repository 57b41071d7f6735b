// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** One ICE candidate: the media section it belongs to and its SDP line. */
public class IceCandidate {
	public final String sdpMid;
	public final int sdpMLineIndex;
	public final String sdp;

	public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
		this.sdpMid = sdpMid;
		this.sdpMLineIndex = sdpMLineIndex;
		this.sdp = sdp;
	}

	@Override
	public String toString() {
		return sdpMid + ":" + sdpMLineIndex + ":" + sdp;
	}
}
