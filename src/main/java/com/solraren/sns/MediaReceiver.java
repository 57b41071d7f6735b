package com.solraren.sns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Rebuilds SnsFileSystem's storage roots when a storage volume is mounted or removed. */
class MediaReceiver extends BroadcastReceiver {
	final SnsFileSystem owner;

	MediaReceiver(SnsFileSystem owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.refreshRoots();
	}
}
