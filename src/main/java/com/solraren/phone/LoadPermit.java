/*
 * Lazily created singleton that decides whether loading may proceed under the user's wifi-only
 * settings. Each public check returns true when its setting is off and otherwise defers to
 * checkNetwork, which caches the online status. The first getInstance call fixes the context, and
 * peekInstance returns null until then.
 */
package com.solraren.phone;

import android.content.Context;
import android.os.SystemClock;

import com.solraren.common.AppSettings;
import com.solraren.common.UrlParams;

public class LoadPermit {

	private static LoadPermit instance = null;
	private Context context = null;

	private long lastCheck = 0;
	private boolean connected = false;

	private LoadPermit(Context context) {

		this.context = context;
	}

	public static LoadPermit peekInstance() {
		return instance;
	}

	public static LoadPermit getInstance(Context context) {
		if (instance == null) {
			instance = new LoadPermit(context);
		}
		return instance;
	}

	public boolean isNetworkAvailable() {

		if (!AppSettings.getOnlyWifiDownloadPic())
			return true;

		return checkNetwork(context);
	}
	
	public boolean checkNetwork(Context context){
		
		if (this.context == null)
			return false;
		long current = SystemClock.uptimeMillis();
		// re-check the connection at most every 3 seconds
		if (this.lastCheck + 3000 < current) {
			this.connected = UrlParams.isOnline(context);
			this.lastCheck = current;
		}
		return this.connected;
	}
	
	public boolean isMobileAvailable() {
		
		if (!AppSettings.getOnlyWifiPlayVideo())
			return true;

		return checkNetwork(context);
	}
}
