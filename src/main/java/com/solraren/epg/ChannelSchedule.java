/*
 * Caches one channel's guide as a DaySchedule per date, with flags for whether today's and the
 * week's data were requested or loaded.
 */
package com.solraren.epg;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelSchedule {
	public int channelId;
	public boolean todayLoaded=false;
	public boolean weekLoaded=false;
	public boolean todayRequested=false;
	public boolean weekRequested=false;
	public int requestCount=0;
	public int failureCount=0;
	public List<DaySchedule> days = new ArrayList<DaySchedule>();

	/**
	 * Days match by Date equality only; an unmatched date gets a new empty day appended.
	 */
	public DaySchedule getOrCreateDay(Date date) {
		DaySchedule ds=null;
		for (DaySchedule d:days) {
			if (date.equals(d.date)) {
				ds = d;
				break;
			}
		}
		if (ds==null) {
			ds = new DaySchedule();
			ds.date = date;
			days.add(ds);
		}
		return ds;
	}

	public DaySchedule findFreshDay(Date date) {
		DaySchedule ds=null;
		for (DaySchedule d:days) {
			if (date.equals(d.date)) {
				ds = d;
				break;
			}
		}
		if (ds!=null) {
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				// Formatting and reparsing now as yyyy-MM-dd gives today's local midnight, so only
				// today's day can expire.
				Date cd=sdf.parse(sdf.format(new Date()));
				if (cd.equals(ds.date)) {
					//当前日的节目单，30分钟失效
					long now=SystemClock.uptimeMillis();
					// The day is stale after 1,800,000 ms of uptime: stamped at 1,000,000, it
					// drops once uptime passes 2,800,000, and clearing the flags lets requestEpg
					// fetch today again.
					if (ds.updatedAt+1800000L<now) {
						requestCount=0;
						todayLoaded=false;
						todayRequested=false;
						ds=null;
					}
				}
			} catch (Exception e) {
				
			}
		}
		return ds;
	}
}
