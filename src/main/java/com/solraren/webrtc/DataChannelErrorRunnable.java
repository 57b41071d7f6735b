/*
 * Runs on the UI thread when the peer opens a data channel and treats that as a failure.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

import org.webrtc.DataChannel;

class DataChannelErrorRunnable implements Runnable {
	DataChannelErrorRunnable( PeerConnectionObserver owner, DataChannel channel) {
		this.owner = owner;
		this.channel = channel;
	}
	
	public void run() {
		// Any incoming channel is logged by its label, followed by the connection-failed toast and
		// hangUp(true).
		Logger.error(ActivitySNSVideoTalking.LOG_TAG, "AppRTC doesn't use data channels, but got: " + this.channel.label() + " anyway!");
		CustomToast.makeText( owner.activity, owner.activity.getResources().getString(R.string.p2p_video_connection_failed));
		owner.activity.hangUp( true); 
	}

	final PeerConnectionObserver owner;
	private final DataChannel channel;
}
