package com.solraren.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value settings of the app (the store behind AppSettings).
 */
public class ConfigStore {
	private final SharedPreferences prefs;

	public ConfigStore(Context context) {
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/** "" when the key was never written. */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
