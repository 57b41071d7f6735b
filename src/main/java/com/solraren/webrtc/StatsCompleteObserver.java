/*
 * Ignores the contents of the stats report and reposts the given runnable on the activity's
 * localView ten seconds later, which keeps the StatsCheckRunnable2 loop going.
 */
package com.solraren.webrtc;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

class StatsCompleteObserver implements StatsObserver {
	StatsCompleteObserver(final StatsCheckRunnable2 owner, final Runnable runnable) {
		this.owner = owner;
		this.runnable = runnable;
	}

	public void onComplete( StatsReport[] reports) {
		this.owner.activity.localView.postDelayed( this.runnable, 10000L);
	}
	
	final StatsCheckRunnable2 owner;
	private final Runnable runnable;
}
