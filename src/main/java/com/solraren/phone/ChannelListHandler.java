/*
 * Runs each poster-loaded message (256, arg1 = row position) on the handler's thread. A bitmap
 * that no bound row takes is recycled.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ChannelListHandler extends Handler {

	final ChannelListFragment owner;
	
	ChannelListHandler(ChannelListFragment outer) {
		
		owner = outer;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {

		case 256: // poster loaded

			Bitmap b = (Bitmap) msg.obj;

			if (!owner.adapter.applyPoster(msg.arg1, b)) {
				b.recycle();
			}

			break;

		default:
			break;
		}
	}

}
