/*
 * Caches avatar bitmaps per user id on its own looper thread. requestAvatar records a path and
 * schedules a refresh. The refresh runs through AvatarHandler on this thread and passes entries
 * without an image to the ImageLoader, and AvatarHandler then stores the results or counts
 * failures.
 */
package com.solraren.sns;

import android.graphics.Bitmap;
import android.os.Looper;

import com.solraren.common.ImageLoader;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AvatarCacheThread extends Thread {
	
	private final int loaderId = 1;
	
	private static AvatarCacheThread instance = null;
	
	private ImageLoader loader = null;
	
	/**
	 * Created in run(), so scheduleRefresh does nothing until then; run() calls it once to pick up
	 * requests made earlier.
	 */
	private AvatarHandler handler = null;

	// Requests come from the library's threads while this thread walks the map.
	Map<Integer, ListItem> avatars = new ConcurrentHashMap<Integer, ListItem>();

	private AvatarCacheThread() {
		this.loader = new ImageLoader();
		this.loader.start();
		
		this.start();
	}
	
	public static AvatarCacheThread getInstance() {
		if (instance == null) {
			instance = new AvatarCacheThread();
		}
		
		return instance;
	}

	/**
	 * Drops every queued message and callback of the handler, then posts one kind-1 message 100 ms
	 * later, so a burst of calls yields a single retry pass.
	 */
	final void scheduleRefresh() {
		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	final void retryPending() {
		Set<Integer> keys = this.avatars.keySet();
		for (Integer k : keys) {
			ListItem item = this.avatars.get(k);

			// each avatar is downloaded at most three times
			if (item.image == null && !item.selected && item.name != null
					&& item.count < 3) {
				this.loader.load(this.handler, item.name, k.intValue(), 2);
			}
		}
	}

	public Bitmap getBitmap(Integer userId) {
		Bitmap r = null;

		ListItem item = this.avatars.get(userId);
		if (item != null) {
			r = item.preview;
		}

		return r;
	}

	public Bitmap getBitmapOfKind(Integer userId, boolean original) {
		Bitmap r = null;

		ListItem item = this.avatars.get(userId);
		if (item != null) {
			r = original ? item.image : item.thumb;
		}

		return r;
	}

	/**
	 * A null path never replaces an existing entry; a new id with a null path gets an entry that
	 * retryPending skips.
	 */
	public void requestAvatar(Integer userId, String avatarPath) {
		ListItem item = this.avatars.get(userId);

		// A known id is loaded again only when its path changed (a friend's new avatar).
		if (item == null || (avatarPath != null && !avatarPath.equals(item.name))) {
			item = new ListItem(this);
			item.selected = false;
			item.name = avatarPath;

			item.count = 0;
			item.index = userId;

			this.avatars.put(userId, item);

			this.scheduleRefresh();
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		
		this.handler = new AvatarHandler(this);
		
		this.scheduleRefresh();
		
		Looper.loop();
	}
}
