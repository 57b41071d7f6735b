// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** Receives the answer to PeerConnection.getStats. */
public interface StatsObserver {
	void onComplete(StatsReport[] reports);
}
