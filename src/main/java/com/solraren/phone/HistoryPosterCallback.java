/*
 * Passes each loaded poster to CollectFragment's handler as a posterWhat message with the position
 * in arg1, and recycles the bitmap when that handler is null.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Message;

public class HistoryPosterCallback implements OnBitmapLoadedListener {
	final CollectFragment host;
	
	public HistoryPosterCallback(CollectFragment panel) {
		host = panel;
	}

	@Override
	public void onBitmapReady(Integer id, Bitmap bm) {
		if (host.handler != null) {
			Message msg = new Message();
			msg.what = CollectFragment.posterWhat;
			msg.arg1 = id;
			msg.obj = bm;
			host.handler.sendMessage(msg);
		} else {
			bm.recycle();
		}
	}
	
}
