/*
 * Callback through which a session passes on data channels opened by the remote peer.
 */
package com.solraren.sns.file.service;

import org.webrtc.DataChannel;

public interface ChannelListener {
	void onDataChannel(DataChannel dc);
}
