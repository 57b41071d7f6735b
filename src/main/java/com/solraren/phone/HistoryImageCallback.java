/*
 * Forwards each poster loaded by the image cache to the fragment's handler as a 257 message with
 * the row position in arg1, and recycles the bitmap when there is no handler.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Message;

public class HistoryImageCallback implements OnBitmapLoadedListener {
	final HistoryFragment fragment;
	public HistoryImageCallback(HistoryFragment hf) {
		fragment = hf;
	}
	@Override
	public void onBitmapReady(Integer id, Bitmap bm) {
		if (fragment.handler != null) {
			Message msg = new Message();
			msg.what = 257;
			msg.arg1 = id;
			msg.obj = bm;
			fragment.handler.sendMessage(msg);
		} else {
			bm.recycle();
		}
	}
}
