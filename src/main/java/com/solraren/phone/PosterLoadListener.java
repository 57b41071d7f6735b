/*
 * Passes each poster bitmap from the image cache to the list fragment's handler as message 256,
 * with the row position in arg1. Once onDestroyView has nulled the handler, the bitmap is recycled
 * instead.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Message;

class PosterLoadListener implements OnBitmapLoadedListener {

	final ChannelListFragment owner;
	
	PosterLoadListener(ChannelListFragment outer) {
		owner = outer;
	}

	@Override
	public void onBitmapReady(Integer position, Bitmap b) {

		ChannelListHandler handler = owner.handler;
		if (handler != null) {

			Message m = new Message();
			m.what = 256; // poster loaded
			m.arg1 = position;
			m.obj = b;
			handler.sendMessage(m);
		} else {

			b.recycle();
		}
	}
}
