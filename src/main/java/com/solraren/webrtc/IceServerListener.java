package com.solraren.webrtc;

import org.webrtc.PeerConnection;

import java.util.List;

/**
 * Told the ICE servers of a call once CallSession has them, on the UI thread; the call screens
 * build their peer connection there.
 */
public interface IceServerListener {
	void onIceServers(List<PeerConnection.IceServer> iceServers);
}
