/*
 * Turns the about screen's result messages into UI: an upgrade was found, there is no upgrade, or
 * a feedback submission finished. Every handled branch first hides the activity's shared loading
 * dialog, then may show an upgrade dialog or a toast. The upgrade branch reads its details from
 * the activity's update-check thread, so that thread must still be referenced when the message is
 * handled.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solraren.data.UpgradeInfo;

class AboutHandler extends Handler {
	final ActivityAbout activity;

	AboutHandler(ActivityAbout activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ActivityAbout.upgradeFoundWhat:
			activity.loadingDialog.hide();
			// If the thread or its config is null, only the dialog is hidden and nothing else is
			// shown.
			if (activity.updateCheckThread != null) {
				UpgradeInfo upgradeInfo = activity.updateCheckThread.getConfig();
				if (upgradeInfo != null) {
					activity.showUpgradeDialog(activity, activity.getString(R.string.app_name),
							upgradeInfo.versionName, upgradeInfo.description, upgradeInfo.downloadUrl);
				}
			}
			break;
		case ActivityAbout.noUpgradeWhat:
			activity.loadingDialog.hide();
			CustomToast.makeText(activity, R.string.upgrade_newest_version,
					Toast.LENGTH_LONG).show();
			break;
		case 0x01:
			// arg1 picks the success or failure outcome and arg2 the step: 1 only hides the
			// dialog, 2 also shows the matching toast, and any other value does nothing.
			switch (msg.arg1) {
			case 36865:
				switch (msg.arg2) {
				case 1:
					activity.loadingDialog.hide();
					break;
				case 2:
					activity.loadingDialog.hide();
					Toast.makeText(activity,
							R.string.about_feedback_submit_success,
							Toast.LENGTH_LONG).show();
					break;
				}
				break;
			case 36866:
				switch (msg.arg2) {
				case 1:
					activity.loadingDialog.hide();
					break;
				case 2:
					activity.loadingDialog.hide();
					Toast.makeText(activity,
							R.string.about_feedback_submit_failed,
							Toast.LENGTH_LONG).show();
					break;
				}
				break;
			}
			break;
		}
	}
}
