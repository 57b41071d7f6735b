/*
 * Fetches media details for each id in the given list, one request per id, and adds every result
 * with a non-empty title to the repository history, which the constructor clears. shouldRun keeps
 * the loop going while attempts is a valid index, and buildUrl uses that same counter to pick the
 * id, so ids are requested in list order. A null list means no requests.
 */
package com.solraren.fetch;

import android.content.Context;

import com.solraren.common.UrlParams;
import com.solraren.media.MediaInfo;
import com.solraren.media.MediaParser;
import com.solraren.media.MediaRepository;
import com.solraren.phone.ApiUrls;

import java.util.List;

public class MidFetchThread extends FetchThread {
	private List<Integer> midList = null;

	public MidFetchThread(Context context, List<Integer> mids) {
		super(context, ApiUrls.getMediaInfoUrl(), null);

		this.midList = mids;
		MediaRepository.clearHistory();
	}

	@Override
	protected String buildUrl(String u) {

		// With mids [5, 9], pass 0 sends mid=5 and pass 1 sends mid=9. shouldRun then stops the
		// loop at attempts 2.
		int index = this.attempts;
		String midStr = Integer.toString(this.midList.get(index));
		return UrlParams.setParam(u, "mid", midStr);
	}

	@Override
	protected void onData(String data) {

		try {
			MediaInfo item = new MediaInfo();
			MediaParser.parseMedia(data, item);

			if (item.title != null && item.title.length() > 0) {
				MediaRepository.addHistory(item);
			}
		} catch (Exception ex) {
			
		}
	}

	@Override
	protected boolean shouldRun() {
		if (this.midList == null) {
			return false;
		}
		
		if (this.attempts < 0 || this.attempts >= this.midList.size()) {
			return false;
		}
		return true;
	}
}
