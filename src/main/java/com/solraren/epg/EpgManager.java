/*
 * Fetches, caches and queries per-channel program guides. getInstance lazily builds one instance,
 * which starts an ImageLoader and this thread; run prepares a Looper and creates the handler that
 * every load is given. requestEpg and requestDaily queue fetches under distinct ids. parseDayEpg,
 * parseWeekEpg and applyProgramUpdates write JSON into ChannelSchedule and DaySchedule objects,
 * which getNowAndNext reads. Channel and day lists change here only inside synchronized methods,
 * while listeners use their own lock.
 */
package com.solraren.epg;

import android.os.Looper;
import android.os.SystemClock;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgManager extends Thread {

	private final int expireMillis=1000*60*60*1;
	/**
	 * Set in run on this thread once its Looper exists; null before that.
	 */
	PlayerMessageHandler handler=null;
	private boolean running=false;
	int pendingCount=0;
	private ImageLoader downloader=null;
	List<ChannelSchedule> channels=new ArrayList<ChannelSchedule>();
	List<EpgListener> listeners=new ArrayList<EpgListener>();
	private static EpgManager instance=null;
	
	/**
	 * downloader and running are set before this.start, so run and early requests see them.
	 */
	private EpgManager() {
		downloader = new ImageLoader();
		downloader.start();
		running = true;
		this.start();
	}
	
	public static synchronized EpgManager getInstance() {
		if (instance==null) instance = new EpgManager();
		return instance;
	}
	
	/** The setting epg.url (the server's live EPG base) followed by path. */
	private static String epgUrl(String path) {
		return System.getProperty("epg.url", "http://api.example/uvs/live") + path;
	}

	private String todayUrl(int cno){
		String uri=epgUrl("/epg_today");
		uri = UrlParams.setParam(uri, "cno", Integer.toString(cno));
		return uri;
	}
	
	private String weeklyUrl(int cno) {
		String  uri=epgUrl("/epg_weekly"); 
		uri=UrlParams.setParam(uri, "cno", Integer.toString(cno));
		return uri;
	}
	
	private String dailyUrl(int cno, Date date) {
		String uri=epgUrl("/epg_bydate");
		uri=UrlParams.setParam(uri, "cno", Integer.toString(cno));
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		uri =UrlParams.setParam(uri,"date", sdf.format(date));
		return uri;
	}
	
	/*
	 * {"results": {"day_epg": {"date": "yyyy-MM-dd", "epgs": [{"time": "yyyy-MM-dd HH:mm", "url": ..., "name": ...}, ...]}}}
	 */
	synchronized void parseDayEpg(ChannelSchedule schedule, String json){
		// The day is replaced and stamped fresh only after all programs are read. A failure
		// partway leaves the cached day as it was, and the error is printed.
		try {
			JSONObject j=new JSONObject(json);
			j=j.getJSONObject("results");
			j=j.getJSONObject("day_epg");
			Date date= parseDate(j.getString("date"));
			List<Program> parsed=new ArrayList<Program>();
			
			JSONArray a=j.getJSONArray("epgs");
			for (int i = 0 ; i < a.length(); ++i)        
		    { 
		        JSONObject o = a.getJSONObject(i); 
		        Program p=new Program();
		        // parseDateTime gives null for a malformed time, and the program is still kept.
		        p.startTime=parseDateTime(o.getString("time"));
		        p.title=o.getString("name");
		        try {
		        	p.url = o.getString("url");
		        	p.url = URLDecoder.decode(p.url, "UTF-8");
		        	if (!p.url.startsWith("http://")) {
		        		p.url = null;
		        	}
		        } catch (Exception e) {
		        	p.url = null;
		        }
		        parsed.add(p);
		    } 
			DaySchedule day=schedule.getOrCreateDay(date);
			day.programs.clear();
			day.programs.addAll(parsed);
			day.updatedAt = SystemClock.uptimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lenient local-zone parse; bad input prints the error and returns null. A new formatter is
	 * made per call because SimpleDateFormat is not thread-safe.
	 */
	private Date parseDate(String s){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public void requestDaily(int cno, Date date) {
		//某cno每天的数据
		ChannelSchedule cs=channelFor(cno);
		if (cs==null) return;
		String uri=dailyUrl(cno, date);
		// Ids are cno for today, cno + 4096 for the week and cno + 8192 for a date, e.g. cno 12
		// gives 12, 4108 and 8204; they stay distinct while cno is below 4096. No requested flag
		// is set, so each call starts a new load.
		downloader.load(handler, uri, cno + 8192, 1);
	}

	/**
	 * Each week_epg element has the day_epg shape; a failure in a later day leaves the earlier
	 * days already replaced.
	 */
	synchronized void parseWeekEpg(ChannelSchedule schedule,  String json) {
		try {
			JSONObject j=new JSONObject(json);
			j=j.getJSONObject("results");
			JSONArray a1=j.getJSONArray("week_epg");
			// Each listed day replaces its cached programs and is stamped fresh once all its
			// entries are read, with the same rule as parseDayEpg.
			for (int i1=0;i1<a1.length();i1++) {		
				JSONObject j1=a1.getJSONObject(i1);
				Date date= parseDate(j1.getString("date"));
				List<Program> parsed=new ArrayList<Program>();

				JSONArray a=j1.getJSONArray("epgs");
				for (int i = 0 ; i < a.length(); ++i) {
					JSONObject o = a.getJSONObject(i); 
					Program p=new Program();
					p.startTime=parseDateTime(o.getString("time"));
					p.title=o.getString("name");
					try {
						p.url = o.getString("url");
						p.url = URLDecoder.decode(p.url, "UTF-8");
						if (!p.url.startsWith("http://")) {
							p.url = null;
						}
					} catch (Exception e) {
						p.url = null;
					} 
					parsed.add(p);
				} 
				DaySchedule day=schedule.getOrCreateDay(date);
				day.programs.clear();
				day.programs.addAll(parsed);
				day.updatedAt = SystemClock.uptimeMillis();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get-or-create: an unseen cno gets an empty schedule, so the result is never null and
	 * hasNoChannels turns false after the first call.
	 */
	synchronized ChannelSchedule channelFor(int cno) {
		ChannelSchedule schedule=null;
		for (ChannelSchedule c:channels) {
			if (c.channelId==cno) {
				schedule=c;
				break;
			}
		}
		if (schedule==null) {
			schedule=new ChannelSchedule();
			schedule.channelId=cno;
			channels.add(schedule);
		}
		return schedule;
	}

	private Date parseDateTime(String s){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date d = null;
		try {
			d = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Removing pending 516 messages first keeps at most one queued, due an hour after the latest
	 * call.
	 */
	final void rescheduleRefresh() {
		handler.removeMessages(516);
		handler.sendEmptyMessageDelayed(516, expireMillis);
	}
	
	/**
	 * Today and the week each load only while neither their loaded nor their requested flag is
	 * set; setting requested first makes repeat calls no-ops, and findFreshDay clears today's
	 * flags once today's data goes stale.
	 */
	public final void requestEpg(int cno) {
		ChannelSchedule cs=channelFor(cno);
		if (cs == null) return;
		String uri;
		if (!cs.todayLoaded && !cs.todayRequested) {
			uri=todayUrl(cno);
			cs.todayRequested = true;
			downloader.load(handler, uri, cno, 1);
		}
		if (!cs.weekLoaded && !cs.weekRequested){
			uri=weeklyUrl(cno);
			cs.weekRequested = true;
			downloader.load(handler, uri, cno + 4096, 1);
		}
	}
	
	/**
	 * Ignores a duplicate; guarded by the list's lock, not this object's.
	 */
	public void addListener(EpgListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l)) listeners.add(l);
		}
	}

	public void removeListener(EpgListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	public synchronized ChannelSchedule findChannel(int cno) {
		for (ChannelSchedule c:channels) {
			if (c.channelId==cno) return c;
		}
		return null;
	}
	
	/*
	 * {"body": [{"time": "yyyy-MM-dd HH:mm", "cno": ..., "name": ..., "duration": ...}, ...]}
	 * @param updateInfo
	 */
	public synchronized void applyProgramUpdates(String updateInfo){
		try {
			JSONObject j=new JSONObject(updateInfo);
			JSONArray array = j.getJSONArray("body");
			//一条报文可能包含多个节目单的更新信息，每个节目单更新信息都包含channel id, 更新起始时间，新节目名称和持续时间
			for (int i = 0 ; i < array.length(); ++i) {
				JSONObject o = array.getJSONObject(i);
				// cno, name and time are required, and cno must parse as an int; any failure ends
				// the whole message and keeps the entries already applied.
				String cno=o.getString("cno");
				String name=o.getString("name");
				String timeString=o.getString("time");
				String duration=null;
				if (o.has("duration")) {
					duration=o.getString("duration");
				}
				
				//根据cno找到对应的日epg
				ChannelSchedule cs=channelFor(Integer.parseInt(cno));
				
				Date updateTime=parseDateTime(timeString);
				// The text before the first space keys the day, so the program goes into that
				// date's DaySchedule.
				String dateString=timeString.substring(0, timeString.indexOf(" "));
				Date updateDate=parseDate(dateString);
				
				Date endTime = null;
				// duration is milliseconds after the start, e.g. 1800000 after 20:00 ends at
				// 20:30; a non-numeric one leaves endTime null.
				if (duration!=null) {
					long millis;
					try {
						millis=Long.parseLong(duration);
						endTime = new Date(updateTime.getTime()+millis);
					} catch (Exception e) {
						endTime = null;
					}
				}
				
				//根据日期找到对应的DaySchedule对象，在其中寻找要更新的节目项
				//如果没有匹配项，保存新节目项
				DaySchedule ds=cs.getOrCreateDay(updateDate);
				// Finds the slot in start-ordered programs: just after the last earlier start, or
				// -1 on an equal start. With 08:00, 09:00 and 10:00, 09:30 gives 2, 11:00 gives 3
				// and 09:00 gives -1; an empty list gives 0.
				int index = 0;
				for (int k=0;k<ds.programs.size();k++) {
					Program p=ds.programs.get(k);
					if (p.startTime.before(updateTime)) {
						index = k+1;
					} else if (p.startTime.equals(updateTime)) {
						index = -1;
						break;
					} else {
						index = k;
						break;
					}
				}
				if (index<0) continue;		//匹配，不需要更新
				Program updateProgram = new Program();
				updateProgram.startTime = updateTime;
				updateProgram.endTime = endTime;
				updateProgram.title = name;
				updateProgram.url = null;
				// Only an insertion restamps the day, which renews today's 30 minutes of
				// freshness.
				ds.updatedAt = SystemClock.uptimeMillis();
				ds.programs.add(index, updateProgram);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public synchronized boolean hasNoChannels() {
		return channels.size()==0;
	}
	
	@Override
	public void run() {
		while (running) {
			// Looper.prepare binds a Looper to this thread, the handler is built on it, and loop
			// dispatches messages until the looper quits.
			Looper.prepare();
			handler=new PlayerMessageHandler(this);
			Looper.loop();
		}
		handler=null;
	}
	
	/**
	 * Returns null for an unknown channel, a missing or stale today, or an exception.
	 */
	public synchronized EpgEntry getNowAndNext(int cno) {
		EpgEntry nn=null;
		try {
			ChannelSchedule c=findChannel(cno);
			if (c==null) return nn;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date now=UrlParams.getCurrentDate();
			Date today=sdf.parse(sdf.format(now));
			DaySchedule day=c.findFreshDay(today);
			if (day==null) return nn;
			
			// A program is current only when now lies strictly between its start and the next
			// start, e.g. with 08:00, 09:00 and 10:00, 09:30 gives 09:00 then 10:00.
			for (int i=0;i<day.programs.size()-1;i++) {
				//并不认为最后一项是正在播放的
				Program current=day.programs.get(i);
				Program next=day.programs.get(i+1);
				if (now.after(current.startTime) && now.before(next.startTime)) {
					nn=new EpgEntry();
					nn.current=current;
					nn.next=next;
					break;
				}
			}
			// No pair matched, e.g. at 11:00 or at exactly 09:00: the first program is taken, with
			// the second as next, or null if there is only one.
			if (nn==null && day.programs.size()>0) {
				//未找到时取当天第一项节目
				Program current=day.programs.get(0);
				Program next=day.programs.size()>1?day.programs.get(1):null;
				nn=new EpgEntry();
				nn.current=current;
				nn.next=next;
			}
		} catch (Exception e) {
			
		}
		return nn;
		
	}
}
