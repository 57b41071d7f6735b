/*
 * Per-channel callbacks for today, weekly and failed guide loads.
 */
package com.solraren.epg;

public interface EpgListener {
	public void onTodayUpdated(int cno);
	public void onWeeklyUpdated(int cno);
	public void onEpgError(int cno);
}
