package com.solraren.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The play URLs of the current stream, played in order. Written by the URL loaders' worker
 * threads and read on the UI thread.
 */
public class MediaStreamInfo {
	private List<String> urls = new ArrayList<String>();
	private int current = 0;

	public synchronized void setUrlList(List<String> list) {
		urls = new ArrayList<String>(list);
		current = 0;
	}

	public synchronized String getCurrentUrl() {
		return current < urls.size() ? urls.get(current) : null;
	}

	/** Advances to the next URL; null after the last one. */
	public synchronized String nextUrl() {
		if (current < urls.size()) {
			current++;
		}
		return getCurrentUrl();
	}

	public synchronized boolean hasMultipleUrls() {
		return urls.size() > 1;
	}
}
