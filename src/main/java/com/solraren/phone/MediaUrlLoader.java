/*
 * Background thread that turns a source address into playable URLs for the live player. Page
 * addresses (.html, .htm, .shtml) are resolved through the player's search service. Live-host
 * addresses get a key parameter and optional resolution. Anything else is played as given. Results
 * go to the player's service helper and video view, then 0x0100 for success or 0x0101 for failure
 * is sent to the player's handler. The message is sent only if the source still equals the
 * player's currentUrl.
 */
package com.solraren.phone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.solraren.common.UrlParams;
import net.elnerex.v2.player.LiveKeyUtils;

class MediaUrlLoader extends Thread {
	final ActivityMediaLivePlayer player;
	private String url = null;
	private int requestType = 1;

	MediaUrlLoader(ActivityMediaLivePlayer player, int requestType,
			String source) {
		this.player = player;
		url = source;
		this.requestType = requestType;
	}

	@Override
	public void run() {
		boolean successful = false;

		if (url.endsWith(".html") || url.endsWith(".htm")
				|| url.endsWith(".shtml")) {
			if (player.searchUrlService != null) {
				try {
					List<String> links = player.searchUrlService.search(url,
							requestType);
					// An empty list, an exception, or a source that is no longer current all leave
					// the result unsuccessful.
					if (links.size() > 0 && url.equals(player.currentUrl)) {
						player.serviceHelper.setUrlList(links);
						player.videoView.setMediaUrlList(player.serviceHelper);
						successful = true;
					}
				} catch (Exception ex) {
				}
			}
		} else if (url.contains("elnerex.net/live/")
				|| url.contains("91vst.com/live/")
				|| url.contains("52itv.cn/live/")) {
			// The local clock looks unset, so take the time from the server.
			if (UrlParams.getCurrentDate().getYear() < 114) {
				try {
					// The clock address can be overridden by the clock.url system property; "CST"
					// is stripped before parsing, and any failure keeps the local date.
					String ntp = player.fetchText(
							System.getProperty("clock.url", "http://time.example/getdatetime"),
							10 * 1000).replace("CST", "").trim();
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date date = format.parse(ntp);
					UrlParams.setCurrentDate(date);
				} catch (Exception e) {
				}
			}

			String k = LiveKeyUtils.currentLiveKey();
			String urlIn = UrlParams.setParam(url, "k", k);
			String urlOut = player.resolveLiveUrl(urlIn);

			// Without a resolved address the keyed URL is played directly, so this branch always
			// counts as success.
			if (urlOut == null) {
				urlOut = urlIn;
			}
			successful = true;
			List<String> links = new ArrayList<String>();
			links.add(urlOut);
			if (url.equals(player.currentUrl)) {
				player.serviceHelper.setUrlList(links);
				player.videoView.setMediaUrlList(player.serviceHelper);
			}
		} else {
			// Unlike the other branches, this one applies the URL even when the source is no
			// longer current.
			successful = true;
			List<String> links = new ArrayList<String>();
			links.add(url);
			player.serviceHelper.setUrlList(links);
			player.videoView.setMediaUrlList(player.serviceHelper);
		}

		if (player.messageHandler != null) {
			if (url.equals(player.currentUrl)) {
				player.messageHandler
						.sendEmptyMessage((successful ? 0x0100 : 0x0101));
			}
		}
	}
}
