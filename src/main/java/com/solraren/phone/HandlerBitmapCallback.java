package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * Hands a loaded poster to PopularFragment's handler as message 256 (arg1 = tile position); the
 * bitmap is recycled when the fragment has gone.
 */
class HandlerBitmapCallback implements OnBitmapLoadedListener {

	final PopularFragment owner;

	HandlerBitmapCallback(PopularFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onBitmapReady(Integer position, Bitmap b) {
		Handler handler = owner.handler;
		if (handler != null) {
			Message m = new Message();
			m.what = PopularFragment.MSG_POSTER_LOADED; // poster loaded
			m.arg1 = position;
			m.obj = b;
			handler.sendMessage(m);
		} else {
			b.recycle();
		}
	}
}
