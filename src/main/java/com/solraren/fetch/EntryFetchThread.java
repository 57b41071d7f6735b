/*
 * Downloads the current-programme feed once and hands the raw text to the EPG manager, discarding
 * any exception the update throws.
 */
package com.solraren.fetch;

import android.content.Context;

import com.solraren.epg.EpgManager;
import com.solraren.phone.ApiUrls;

public class EntryFetchThread extends FetchThread {

	public EntryFetchThread(Context context, String cachePath) {
		super(context, ApiUrls.getEpgNowUrl(), cachePath);
	}

	@Override
	protected void onData(String data) {

		try {
			EpgManager.getInstance().applyProgramUpdates(data);
		} catch (Exception ex) {
			
		}
	}
}
