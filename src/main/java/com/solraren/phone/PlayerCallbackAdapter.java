package com.solraren.phone;

import com.solraren.fetch.FetchListener;

class PlayerCallbackAdapter implements FetchListener {
	final ActivityMain activity;

	PlayerCallbackAdapter(ActivityMain activity) {
		this.activity = activity;
	}

	public void onStart() {
	}

	public void onFinish() {
		// Re-posts message 256 after 3 seconds only while the upgrade task is still running.
		if ((activity.upgradeTask != null) && (activity.upgradeTask.isRunning())
				&& (activity.handler != null))
			activity.handler.sendEmptyMessageDelayed(256, 3000L);
	}
}
