/*
 * Handles thumbnail download results for an image grid adapter. A success carries a bitmap that is
 * recycled at once if the adapter is inactive, otherwise resized to 160 by 210 and given to
 * setBitmap for index arg2, with the copy recycled if refused. Both success and failure then call
 * scheduleLoad, and message 257 calls loadNext.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.solraren.common.UrlParams;

class ThumbHandler extends Handler {
	final ImageGridAdapter adapter;

	ThumbHandler(ImageGridAdapter adapter) {
		this.adapter = adapter;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			switch (msg.arg1) {
			case 36865:
				int i = msg.arg2;
				Bitmap image1 = (Bitmap) msg.obj;
				if (!adapter.active) {
					image1.recycle();
					return;
				}
				Bitmap image2 = UrlParams.resizeBitmap(image1, 160, 210);
				image1.recycle();
				if (!adapter.setBitmap(i, image2)) {
					image2.recycle();
				}
				adapter.scheduleLoad();
				break;

			case 36866:
				adapter.recordFailure(msg.arg2);
				adapter.scheduleLoad();
				break;
			}
			break;

		case 257:
			adapter.loadNext();
			break;
		}
	}
}
