/*
 * Android Handler that flushes the history store on message code 256, the delayed message its
 * scheduleSave posts; other codes do nothing.
 */
package com.solraren.media;

import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {
	final MediaHistoryStore owner;

	HistoryHandler(MediaHistoryStore owner) {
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
