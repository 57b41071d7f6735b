package com.solraren.webrtc;

import com.lanvitia.user.util.Logger;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

/**
 * Answer to the one-shot stats check of a voice call: the request went through, the reports are
 * only logged.
 */
class StatsReportCallback implements StatsObserver {
	StatsReportCallback(StatsCheckRunnable owner) {
	}

	@Override
	public void onComplete(StatsReport[] reports) {
		Logger.debug(ActivitySNSVoiceTalking.LOG_TAG, "stats: " + reports.length + " reports");
	}
}
