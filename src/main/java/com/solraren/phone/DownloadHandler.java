/*
 * Turns messages whose what is 5 into ActivityDownload calls on the handler's thread, choosing the
 * call by arg1 and passing arg2 as its first argument.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
	final ActivityDownload activity;
	
	DownloadHandler(ActivityDownload ad) {
		activity = ad;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 5:
				long progress = 0;
				switch (msg.arg1) {
					case 36864:
						activity.onDownloadBegin(msg.arg2);
						return;
					
					case 36867:
						// obj must hold a Long here, or the cast throws ClassCastException.
						progress = (Long) msg.obj;
						activity.onDownloadProgress(msg.arg2, progress);
						return;
					
					case 36865:
						activity.onDownloadSuccess(msg.arg2);
						return;
					
					case 36866:
						activity.onDownloadFailed(msg.arg2);
						return;
				}
		}
		// Only messages that no case above returned from reach the base handler.
		super.handleMessage(msg);
	}
}
