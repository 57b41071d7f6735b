/*
 * Passes each non-null poster bitmap from the image loader to the adapter's handler as message
 * 256, with the list position in arg1.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class PosterCallback implements OnBitmapLoadedListener {

	final RelativeMediaAdapter adapter; // 相关电影适配器

	PosterCallback(RelativeMediaAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onBitmapReady(Integer key, Bitmap bitmap) {
		if (bitmap != null) {
			Handler handler = adapter.handler;
			if (handler != null) {
				Message msg = new Message();
				msg.what = 256;
				msg.arg1 = key;
				msg.obj = bitmap;
				handler.sendMessage(msg);
			} else {
				// Once release() has nulled the handler, nothing will show this bitmap, so it is
				// recycled here.
				bitmap.recycle();
			}
		}
	}
}
