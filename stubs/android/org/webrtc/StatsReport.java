// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

/** One statistics report; the stand-in measures nothing, so getStats answers an empty list of them. */
public class StatsReport {
	private StatsReport() {
	}
}
