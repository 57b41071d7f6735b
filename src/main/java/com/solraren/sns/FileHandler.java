package com.solraren.sns;

import android.os.Handler;
import android.os.Message;

/** SnsFileSystem's thread handler; what 256 builds the storage roots. */
class FileHandler extends Handler {
	final SnsFileSystem owner;

	FileHandler(SnsFileSystem owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 256) {
			owner.refreshRoots();
		}
	}
}
