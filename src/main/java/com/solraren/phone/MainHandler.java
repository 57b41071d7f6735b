package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.data.UpgradeInfo;
import com.solraren.sns.SNSManager;

/**
 * ActivityMain's handler. 256: the upgrade check found a newer version, so the upgrade dialog
 * opens. 257 and 258: the title bar's new-status flag shows while logged in with unread chat
 * messages or friend requests not yet accepted. The SNS events that ActivityMain forwards
 * schedule that refresh.
 */
class MainHandler extends Handler {
	final ActivityMain activity;

	MainHandler(ActivityMain activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ActivityMain.upgradeFoundWhat:
			UpgradeInfo info = (activity.upgradeTask != null) ? activity.upgradeTask.getConfig() : null;
			if (info != null && !activity.isFinishing()) {
				activity.showUpgradeDialog(activity, activity.getString(R.string.app_name),
						info.versionName, info.description, info.downloadUrl);
			}
			break;
		case ActivityMain.refreshStatusWhat:
		case ActivityMain.refreshStatusDelayedWhat:
			if (activity.slidingMenuFragment == null || activity.slidingMenuFragment.getView() == null) {
				break;
			}
			SNSManager sns = SNSManager.getInstance();
			if (sns.isOnline() && (sns.hasDeviceAlert() || sns.hasOfflineChannel())) {
				activity.slidingMenuFragment.showNewStatusFlag();
			} else {
				activity.slidingMenuFragment.hideNewStatusFlag();
			}
			break;
		default:
			activity.scheduleRefresh();
			break;
		}
	}
}
