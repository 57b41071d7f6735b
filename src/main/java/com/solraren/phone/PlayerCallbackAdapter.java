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
		// Re-posts message 256 after 3 seconds only when the upgrade check found a newer version.
		if ((activity.upgradeTask != null) && (activity.upgradeTask.isUpdate())
				&& (activity.handler != null))
			activity.handler.sendEmptyMessageDelayed(ActivityMain.upgradeFoundWhat, 3000L);
	}
}
