package com.solraren.video;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * One time-shift session of PlayProxyServer: a background thread reads the live HLS playlist of
 * the channel again and again and keeps its segments, each with the time it started on the
 * server-corrected clock. takePlaylist serves the segments that start timeBack seconds before
 * now, so the channel plays that far behind the live edge.
 */
public class PlaylistFetcher extends Thread {

	static class Segment {
		long sequence;
		long startMillis;
		double seconds;
		String url;
	}

	private final String videoId;
	private final long timeBackMillis;
	private final String sourceUrl;
	private final List<Segment> segments = new ArrayList<Segment>();
	private volatile boolean cancelled = false;
	private long nextSequence = -1;

	public PlaylistFetcher(String videoId, long timeBackSeconds, String forcedUrl) {
		this.videoId = videoId;
		this.timeBackMillis = timeBackSeconds * 1000L;
		this.sourceUrl = forcedUrl;
		if (forcedUrl != null) {
			setDaemon(true);
			start();
		}
	}

	public String getVideoId() {
		return videoId;
	}

	public void cancel() {
		cancelled = true;
		interrupt();
	}

	/**
	 * Waits until at least minSegments segments from the shifted position on are known, or
	 * timeoutMs runs out; returns the m3u8 text, or null.
	 */
	public synchronized String takePlaylist(int minSegments, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cancelled) {
			List<Segment> window = window();
			if (window.size() >= minSegments) {
				return toPlaylist(window);
			}
			long wait = end - System.currentTimeMillis();
			if (wait <= 0 || sourceUrl == null) {
				break;
			}
			try {
				wait(Math.min(wait, 500));
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	private List<Segment> window() {
		long position = UrlParams.getCurrentDate().getTime() - timeBackMillis;
		List<Segment> window = new ArrayList<Segment>();
		for (Segment s : segments) {
			if (!window.isEmpty() || s.startMillis + (long) (s.seconds * 1000) > position) {
				window.add(s);
			}
		}
		return window;
	}

	private String toPlaylist(List<Segment> window) {
		double target = 1;
		for (Segment s : window) {
			target = Math.max(target, Math.ceil(s.seconds));
		}
		StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
		sb.append("#EXT-X-TARGETDURATION:").append((long) target).append('\n');
		sb.append("#EXT-X-MEDIA-SEQUENCE:").append(window.get(0).sequence).append('\n');
		for (Segment s : window) {
			sb.append("#EXTINF:").append(s.seconds).append(",\n").append(s.url).append('\n');
		}
		return sb.toString();
	}

	/** Reads the live playlist; new segments end at the moment they are read (the live edge). */
	private synchronized void merge(String text) throws Exception {
		long sequence = 0;
		double seconds = 0;
		List<Segment> fresh = new ArrayList<Segment>();
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
				sequence = Long.parseLong(line.substring(22).trim());
			} else if (line.startsWith("#EXTINF:")) {
				String d = line.substring(8);
				seconds = Double.parseDouble(d.contains(",") ? d.substring(0, d.indexOf(',')) : d);
			} else if (line.length() > 0 && !line.startsWith("#")) {
				if (sequence > nextSequence || nextSequence < 0) {
					Segment s = new Segment();
					s.sequence = sequence;
					s.seconds = seconds;
					s.url = new URL(new URL(sourceUrl), line).toString();
					fresh.add(s);
				}
				sequence++;
			}
		}
		long now = UrlParams.getCurrentDate().getTime();
		long start = now;
		for (int i = fresh.size() - 1; i >= 0; i--) {
			start -= (long) (fresh.get(i).seconds * 1000);
			fresh.get(i).startMillis = start;
		}
		segments.addAll(fresh);
		// segments that ended a minute before the shifted position are no longer served
		while (!segments.isEmpty() && segments.get(0).startMillis + (long) (segments.get(0).seconds * 1000) < now - timeBackMillis - 60000) {
			segments.remove(0);
		}
		if (!fresh.isEmpty()) {
			nextSequence = fresh.get(fresh.size() - 1).sequence;
		}
		notifyAll();
	}

	@Override
	public void run() {
		while (!cancelled) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(sourceUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					merge(new String(ImageLoader.readAll(conn.getInputStream()), "UTF-8"));
				} finally {
					conn.disconnect();
				}
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
