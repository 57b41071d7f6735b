/*
 * Takes message 256 from PosterCallback and, on the handler's thread, gives the bitmap in obj to
 * the adapter for the row whose position is in arg1.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class PosterHandler extends Handler {

	final RelativeMediaAdapter adapter; // 相关电影适配器

	PosterHandler(RelativeMediaAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 256: { // 海报加载完成
			int position = msg.arg1;
			adapter.setPosterBitmap(position, (Bitmap) msg.obj);
			break;
		}
		default:
			break;
		}
	}
}
