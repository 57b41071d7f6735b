/*
 * Singleton playback history, newest first, saved in the cache file media_history as a JSON array
 * of objects with eid, pos, et, dur, res and a media body. recordHistory puts a media's entry at
 * the front, replacing any entry with the same media id, and forwards it to SNSManager while that
 * reports online. findEntry and getEntries read from SNSManager when online and from the local
 * list otherwise. Changes set the dirty flag, notify listeners and post a delayed message that
 * makes HistoryHandler call flush, which writes only when the flag is set.
 */
package com.solraren.media;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.solraren.sns.SNSManager;

public class MediaHistoryStore extends LocalStore {

	private final int maxSize = 256;

	private boolean dirty;
	private List<HistoryEntry> entries;
	private List<HistoryListener> listeners;
	private Handler handler;
	private static MediaHistoryStore instance = null;

	private MediaHistoryStore(Context context, String key) {
		super(context, key);

		this.dirty = false;
		this.entries = new ArrayList<HistoryEntry>();
		this.listeners = new ArrayList<HistoryListener>();
		this.handler = new HistoryHandler(this);
	}

	/**
	 * The first Context fixes the file path; the store starts empty until load is called.
	 */
	public static MediaHistoryStore getInstance(Context context) {
		if (instance == null) {
			instance = new MediaHistoryStore(context, "media_history");
		}
		return instance;
	}

	/**
	 * Null before the first getInstance call.
	 */
	public static MediaHistoryStore peekInstance() {
		return instance;
	}

	// Coalesces changes: the history is written one second after the last change.
	private void scheduleSave() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(256, 1000);
		}
	}

	@Override
	public void load() {
		try {
			this.entries.clear();
			String str = this.readFile();
			JSONArray json = new JSONArray(str);

			for (int i = 0; i < json.length(); i++) {
				JSONObject item = json.getJSONObject(i);
				try {
					HistoryEntry entry = new HistoryEntry();
					// Each string field is optional in the file, and a missing key leaves it null;
					// media.body is required, and the inner catch drops an entry that lacks it.
					if (item.has("eid")) {
						entry.episodeId = item.getString("eid");
					}
					if (item.has("pos")) {
						entry.position = item.getString("pos");
					}
					if (item.has("et")) {
						entry.eventType = item.getString("et");
					}
					if (item.has("dur")) {
						entry.duration = item.getString("dur");
					}
					if (item.has("res")) {
						entry.resource = item.getString("res");
					}

					entry.media = new MediaInfo();
					MediaParser.parseMediaObject(
							item.getJSONObject("media").getJSONObject("body"),
							entry.media);

					this.entries.add(entry);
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
				for (HistoryEntry entry : this.entries) {
					JSONObject item = new JSONObject();
					// JSONObject.put with a null value removes the key, so null fields are simply
					// absent and load's has checks cover them.
					item.put("eid", entry.episodeId);
					item.put("pos", entry.position);
					item.put("dur", entry.duration);
					item.put("res", entry.resource);
					item.put("et", entry.eventType);

					// The media is saved in the body-wrapped form that load reads back under
					// media.body.
					item.put("media", entry.media.toBodyJson());
					array.put(item);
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
		this.entries.clear();
		this.scheduleSave();
	}

	public void addListener(HistoryListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(HistoryListener listener) {
		this.listeners.remove(listener);
	}

	public void recordHistory(MediaInfo media, String episodeId,
			String eventType, String pos, String dur, String res) {
		// Reusing the found entry object keeps one entry per media id; its fields are overwritten
		// below.
		HistoryEntry entry = this.findEntry(media.id);
		if(entry != null) {
			this.entries.remove(entry);
		}
		else {
			entry = new HistoryEntry();
		}

		entry.media = media;
		entry.episodeId = episodeId;
		entry.eventType = eventType;
		entry.position = pos;
		entry.duration = dur;
		entry.resource = res;
		
		// Inserting at index 0 moves this media's entry to the front, whether it is new or
		// replaced.
		this.entries.add(0, entry);

		if (SNSManager.getInstance().isOnline()) {
			SNSManager.getInstance().addEntry(entry);
		}
		
		this.dirty = true;
		for (HistoryListener listener : this.listeners) {
			listener.onChanged();
		}
		this.scheduleSave();
	}

	public HistoryEntry findEntry(String id) {
		if (!SNSManager.getInstance().isOnline()) {
			for (HistoryEntry entry : this.entries) {
				// Offline lookup compares media ids, so entries are keyed by media, not by
				// episode.
				if (entry.media.id.equals(id)) {
					return entry;
				}
			}
		} else {
			return SNSManager.getInstance().getRecord(id);
		}
		return null;
	}

	public List<HistoryEntry> getEntries() {
		if (SNSManager.getInstance().isOnline()) {
			// A null list from SNSManager falls back to the local entries.
			List<HistoryEntry> l = SNSManager.getInstance().getRecords();
			if (l != null) {
				return l;
			}
		}
		return this.entries;
	}

}
