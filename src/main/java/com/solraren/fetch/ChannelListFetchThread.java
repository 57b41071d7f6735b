/*
 * Keeps the live channel list current by loading the disk cache into the repository first, then
 * asking the server only for changes past the stored version. buildUrl replays any cached body
 * through onData before the request is built. onData parses the reply, replaces channels and
 * groups when both arrays are non-empty, and saves the raw body and the version.
 */
package com.solraren.fetch;

import android.content.Context;

import com.solraren.common.AppSettings;
import com.solraren.common.UrlParams;
import com.solraren.media.MediaRepository;
import com.solraren.phone.ApiUrls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListFetchThread extends FetchThread {

	public ChannelListFetchThread(Context context, String cachePath) {
		super(context, ApiUrls.getLiveJsonUrl(), cachePath);
	}

	@Override
	protected String buildUrl(String u) {
		
		String ver = AppSettings.getChannelListVersion();
		if (ver == null) {
			ver = "";
		}
		try {
			String cache = readCache();
			if (cache != null) {
				onData(cache);
			}
			// This check runs after the cache replay. A usable cache keeps the stored version,
			// while an empty repository sends an empty "ver" and so asks for the full list.
			if (MediaRepository.getItems().size() == 0) {
				ver = "";
			}
		} catch (Exception ex) {
			
		}
		return UrlParams.setParam(u, "ver", ver);
	}

	@Override
	protected void onData(String data) {

		try {
			JSONObject body = new JSONObject(data);
			JSONObject res = 
					body.getJSONObject("results").getJSONObject("response");
			boolean success = Boolean.parseBoolean(res.getString("is_success"));
			if (!success) {
				return;
			}
			
			String version = res.getString("version");
			if (!res.has("channels") || !res.has("groups")) {
				return;
			}
			
			JSONArray channels = res.getJSONArray("channels");
			JSONArray streams = res.getJSONArray("groups");
			if (channels.length() > 0 && streams.length() > 0) {
				MediaRepository.parseChannelsAndItems(channels, streams);
				writeCache(data);
			}
			// The version is stored even when the arrays were empty and nothing was replaced or
			// cached.
			AppSettings.setChannelListVersion(context, version);
			
		} catch (Exception ex) {
			
		}
	}
}
