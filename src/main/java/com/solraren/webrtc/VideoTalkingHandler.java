/*
 * Dispatches messages for the video call. A signalling payload goes to
 * SignalingClient.handleSignal, and an offline notice ends the call through disconnect.
 */
package com.solraren.webrtc;

import android.os.Handler;
import android.os.Message;

import com.lanvitia.user.util.Logger;

class VideoTalkingHandler extends Handler {

	VideoTalkingHandler(ActivitySNSVideoTalking parent) {
		activity = parent;
	}

	@Override
	public void handleMessage( Message msg) {
		switch ( msg.what) {
		case 161153040: // signalling message received from the peer
			// A null payload is only logged and the call continues; other message codes are
			// ignored.
			if (null != msg.obj) {
				activity.signaler.handleSignal( (String) msg.obj);
			}else {
                Logger.info("SNS_NOTIFY_P2P_RECEIVE_EXCHANGEMSG: msg.obj=null");
			}
			break;
		case 161153041: // peer went offline
			activity.signaler.disconnect();
             break;
		}

	}
	
	final ActivitySNSVideoTalking activity;
}
