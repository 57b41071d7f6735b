/*
 * Keeps a most-recent-first list of search keywords in a cache file, stored as a JSON array of
 * strings. load appends each trimmed, non-empty entry from the file. addKeyword and clear change
 * the list and set a dirty flag, and flush writes the array only when that flag is set. Nothing
 * here flushes on its own, so callers decide when changes reach disk.
 */
package com.solraren.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class KeywordStore extends LocalStore {

	private final int maxSize = 10;
	private List<String> keywords;
	private boolean dirty;

	public KeywordStore(Context context, String key) {
		super(context, key);
		this.keywords = new ArrayList<String>();
		this.dirty = false;
	}

	@Override
	public void load() {
		try {
			String str = this.readFile();
			JSONArray json = new JSONArray(str);

			for (int i = 0; i < json.length(); i++) {
				String rawKey = json.getString(i).trim();
				if (rawKey.length() > 0) {
					this.keywords.add(rawKey);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void flush() {
		if (this.dirty) {
			try {
				JSONArray json = new JSONArray();
				for (String key : this.keywords) {
					json.put(key);
				}
				this.writeFile(json.toString());
			} catch (Exception e) {

			}
			// The flag is cleared even when the write throws, so nothing is rewritten until the
			// next change.
			this.dirty = false;
		}
	}

	@Override
	public void clear() {
		this.dirty = true;
		this.keywords.clear();
	}

	// Moves the keyword to the front; new keywords push out the oldest beyond the limit.
	public void addKeyword(String key) {
		this.dirty = true;
		if (this.keywords.contains(key)) {
			this.keywords.remove(key);
			this.keywords.add(0, key);
		} else {
			this.keywords.add(0, key);
		
			// Only a new keyword grows the list, so at most one element is dropped from the end;
			// for example, adding an eleventh keyword to ten removes the oldest one.
			if (this.keywords.size() > this.maxSize) {
				this.keywords.remove(this.keywords.size() - 1);
			}
		}
	}

	public List<String> getKeywords() {
		// Returns the live list, so edits made through it do not set the dirty flag.
		return this.keywords;
	}

}
