/*
 * Downloads the hot-keyword list once and passes the raw text to MediaRepository.parseKeywords,
 * ignoring any error it throws.
 */
package com.solraren.fetch;

import android.content.Context;

import com.solraren.media.MediaRepository;
import com.solraren.phone.ApiUrls;

public class PushFetchThread extends FetchThread {

	public PushFetchThread(Context context, String cachePath) {
		super(context, ApiUrls.getHotKeywordsUrl(), cachePath);
	}

	@Override
	protected void onData(String data) {

		try {
			MediaRepository.parseKeywords(data);
		} catch (Exception ex) {

		}
	}
}
