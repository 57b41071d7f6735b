/*
 * Android Handler that calls the collect store's flush when it receives message code 256, which
 * the store's scheduleSave posts; it ignores other codes.
 */
package com.solraren.media;

import android.os.Handler;
import android.os.Message;

class CollectHandler extends Handler {

	final MediaCollectStore owner;

	CollectHandler(MediaCollectStore owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			owner.flush();
			break;
		default:
			break;
		}
	}

}
