/*
 * Singleton list of collected media, newest first, kept in the cache file media_collect as a JSON
 * array of body-wrapped media objects. While SNSManager reports online, lookups, membership checks
 * and getMedia go to SNSManager, and add and remove are forwarded to it as well as applied to the
 * local list; offline, only the local list is used. Each change sets the dirty flag, notifies
 * listeners and posts a delayed message, so CollectHandler calls flush on the handler's thread.
 * flush writes only when the flag is set.
 */
package com.solraren.media;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solraren.sns.SNSManager;

public class MediaCollectStore extends LocalStore {

	private final int maxSize = 256;

	private boolean dirty;
	private List<MediaInfo> items;
	private List<CollectListener> listeners;
	private Handler handler;
	private static MediaCollectStore instance = null;

	private MediaCollectStore(Context context, String key) {
		super(context, key);
		this.dirty = false;
		this.items = new ArrayList<MediaInfo>();
		this.listeners = new ArrayList<CollectListener>();
		this.handler = new CollectHandler(this);
	}

	/**
	 * The first call's Context fixes the cache path; later calls ignore their argument and return
	 * the same store. Creating the store does not read the file, so load must be called before
	 * stored items appear.
	 */
	public static MediaCollectStore getInstance(Context context) {
		if (instance == null) {
			instance = new MediaCollectStore(context, "media_collect");
		}
		return instance;
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static MediaCollectStore peekInstance() {
		return instance;
	}
	
	private MediaInfo findMedia(String id)
	{
		// Offline, returns the first local item whose id equals the argument; online, returns
		// whatever SNSManager.getFile gives.
		if(!SNSManager.getInstance().isOnline())
		{
			for (MediaInfo item : this.items) {
				if (item.id.equals(id)) {
					return item;
				}
			}
		}
		else
		{
			return SNSManager.getInstance().getFile(id);
		}
		
		return null;
	}

	// Coalesces changes: the list is written one second after the last change.
	private void scheduleSave() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(256, 1000);
		}
	}

	@Override
	public void load() {
		try {
			this.items.clear();
			String str = this.readFile();
			JSONArray json = new JSONArray(str);
			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				try {
					MediaInfo media = new MediaInfo();
					// Each stored element wraps the media under body, matching toBodyJson. An
					// element that fails to parse is skipped without stopping the rest.
					MediaParser.parseMediaObject(item.getJSONObject("body"),
							media);
					this.items.add(media);
				} catch (Exception e) {
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void flush() {
		if (this.dirty) {
			try {
				JSONArray array = new JSONArray();
				for (MediaInfo media : this.items) {
					JSONObject json = media.toBodyJson();
					array.put(json);
				}
				this.writeFile(array.toString());
			} catch (Exception e) {

			}
			this.dirty = false;
		}
	}

	@Override
	public void clear() {
		this.dirty = true;
		this.items.clear();
		this.scheduleSave();
	}

	public void addListener(CollectListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(CollectListener listener) {
		this.listeners.remove(listener);
	}

	public void addMedia(MediaInfo media) {
		MediaInfo old = this.findMedia(media.id);
		if (old != null) {
			this.items.remove(old);
		}
		// The copy found by findMedia is removed first, and inserting at index 0 keeps the list
		// newest first.
		this.items.add(0, media);
		
		if(SNSManager.getInstance().isOnline()) {
			SNSManager.getInstance().addFile(media);
		}
		
		this.dirty = true;
		for (CollectListener listener : this.listeners) {
			listener.onChanged();
		}
		this.scheduleSave();
	}

	public void removeMedia(String id) {
		MediaInfo old = this.findMedia(id);
		// When the id is not found, nothing changes, no listener runs and no save is scheduled.
		if (old != null) {
			this.items.remove(old);
			this.dirty = true;
			if(SNSManager.getInstance().isOnline()) {
				SNSManager.getInstance().removeFile(old);
			}
			
			for (CollectListener listener : this.listeners) {
				listener.onChanged();
			}
			this.scheduleSave();
		}
	}

	public boolean isCollected(String id) {
		if(SNSManager.getInstance().isOnline()) {
			return SNSManager.getInstance().getFile(id) != null;
		}
		return findMedia(id) != null;
	}

	public List<MediaInfo> getMedia() {
		// A null list from SNSManager falls back to the live local list field.
		if(SNSManager.getInstance().isOnline()) {
			List<MediaInfo> l = SNSManager.getInstance().getFiles();
			if(l != null) {
				return l;
			}
		}
		return this.items;
	}

}
