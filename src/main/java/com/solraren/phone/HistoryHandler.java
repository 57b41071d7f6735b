/*
 * Runs HistoryFragment updates on the handler's thread. The three history and SNS ids reload the
 * list. A 257 message hands a loaded poster to the adapter, which recycles it when no row shows
 * that position.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class HistoryHandler extends Handler {
	final HistoryFragment fragment;
	
	HistoryHandler(HistoryFragment hf) {
		fragment = hf;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// history or SNS changes: reload the list
			case 161087497:
			case 161021953:
			case 161021955:
				fragment.refresh();
				return;
			
			case 257:
				Bitmap bm = (Bitmap) msg.obj;
				if (!fragment.adapter.applyPoster(msg.arg1, bm)) {
					bm.recycle();
				}
				return;
		}
	}
}
