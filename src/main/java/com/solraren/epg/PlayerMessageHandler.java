package com.solraren.epg;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Runs on the EpgManager thread. Takes the ImageLoader text replies of requestEpg/requestDaily
 * (request id cno = today, cno+4096 = weekly, cno+8192 = by date), fills the schedules and tells
 * the listeners; message 516 is the hourly refresh of the loaded channels.
 */
class PlayerMessageHandler extends Handler {
	final EpgManager owner;

	PlayerMessageHandler(EpgManager owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 516) {
			ArrayList<ChannelSchedule> copy;
			synchronized (owner) {
				copy = new ArrayList<ChannelSchedule>(owner.channels);
			}
			for (ChannelSchedule cs : copy) {
				if (cs.todayLoaded || cs.weekLoaded) {
					cs.todayLoaded = cs.weekLoaded = false;
					cs.todayRequested = cs.weekRequested = false;
					owner.requestEpg(cs.channelId);
				}
			}
			return;
		}
		if (msg.what != 1) {
			return;
		}
		int kind = msg.arg2 / 4096;
		int cno = msg.arg2 % 4096;
		ChannelSchedule cs = owner.channelFor(cno);
		boolean ok = msg.arg1 == 0x9001 && msg.obj != null;
		if (kind == 1) {
			cs.weekRequested = false;
			if (ok) {
				owner.parseWeekEpg(cs, (String) msg.obj);
				cs.weekLoaded = true;
			}
		} else {
			if (kind == 0) {
				cs.todayRequested = false;
			}
			if (ok) {
				owner.parseDayEpg(cs, (String) msg.obj);
				cs.todayLoaded |= kind == 0;
			}
		}
		if (ok) {
			owner.rescheduleRefresh();
		} else {
			cs.failureCount++;
		}
		synchronized (owner.listeners) {
			for (EpgListener l : owner.listeners) {
				if (!ok) {
					l.onEpgError(cno);
				} else if (kind == 1) {
					l.onWeeklyUpdated(cno);
				} else {
					l.onTodayUpdated(cno);
				}
			}
		}
	}
}
