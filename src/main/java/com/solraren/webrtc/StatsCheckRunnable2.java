/*
 * Polls the connection's statistics in a self-rescheduling loop. Each run requests stats with a
 * StatsCompleteObserver that posts this same runnable again ten seconds after the report arrives.
 * The loop stops once closedLock[0] is true, and a rejected getStats call ends the call.
 */
package com.solraren.webrtc;

import com.solraren.phone.CustomToast;
import com.solraren.phone.R;

import com.lanvitia.user.util.Logger;

import org.webrtc.PeerConnection;

class StatsCheckRunnable2 implements Runnable {
	StatsCheckRunnable2(ActivitySNSVideoTalking activity, PeerConnection connection) {
		this.activity = activity;
		this.connection = connection;
	}

	public void run() {
		synchronized (this.activity.closedLock[0]) {
			// Once the call is marked closed, no request is made, so no observer reposts the
			// runnable and the polling chain ends.
			if (this.activity.closedLock[0])
				return;
			// A false return from getStats means no report will arrive, so the loop could not
			// continue anyway.
			if ( ! this.connection.getStats( new StatsCompleteObserver(this, this), null)) {
				Logger.error(ActivitySNSVideoTalking.LOG_TAG, "onIceServers:获取状态出错!");
				CustomToast.makeText( this.activity, this.activity.getResources().getString(R.string.p2p_video_connection_failed));
				this.activity.hangUp( true);
				return;
			}
			return;
		}
	}

    final ActivitySNSVideoTalking activity;
	private final PeerConnection connection;
 }
