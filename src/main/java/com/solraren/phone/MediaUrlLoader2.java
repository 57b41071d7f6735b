/*
 * Resolves the fragment's play URL on a background thread and reports the result through the
 * fragment's handler: 257 on success, 258 on failure.
 */
package com.solraren.phone;

import java.util.ArrayList;
import java.util.List;

class MediaUrlLoader2 extends Thread {
	
	private String url = null;
	private int sourceIndex = 1;
	final MediaDetailPlayFragment fragment;

	/**
	 * Resets definitionMask and selectedDefinition to 0 on the calling thread, so the definition
	 * button hides until a result arrives.
	 */
	MediaUrlLoader2(MediaDetailPlayFragment fragment, int sourceIndex, String url) {
		this.fragment = fragment;
		this.url = url;
		this.sourceIndex = sourceIndex;
		fragment.detailActivity.definitionMask = 0;
		fragment.detailActivity.selectedDefinition = 0;
	}
	
	@Override
	public void run() {
		boolean success = false;
		// 网页地址需要先解析出播放地址
		if (url.endsWith(".html") || url.endsWith(".htm") || url.endsWith(".shtml")) {
			if (fragment.detailActivity.searchUrlHelper != null) {
				try {
					List<String> urls = fragment.detailActivity.searchUrlHelper.search(url, sourceIndex);
					if (urls.size() > 0 && url.equals(fragment.pendingUrl)) {
						fragment.mediaUrlList.setUrlList(urls);
						fragment.videoView.setMediaUrlList(fragment.mediaUrlList);
						fragment.detailActivity.definitionMask = fragment.detailActivity.searchUrlHelper.getStatus();
						fragment.detailActivity.selectedDefinition = fragment.detailActivity.searchUrlHelper.getCode();
						success = true;
					}
				} catch (Exception e) {
				}
			}
		} else {
			// Any other URL is played directly as the only entry, at definition 1.
			success = true;
			List<String> urls = new ArrayList<String>();
			urls.add(url);
			fragment.mediaUrlList.setUrlList(urls);
			fragment.videoView.setMediaUrlList(fragment.mediaUrlList);
			fragment.detailActivity.definitionMask = 1;
			fragment.detailActivity.selectedDefinition = 1;
		}

		// Nothing is posted when the handler is gone, a newer URL was requested or a remote device
		// plays.
		if (fragment.handler != null && url.equals(fragment.pendingUrl) && fragment.isRemoteConnected() == false) {
			int messageId = 258;
			if (success)
				messageId = 257;
			fragment.handler.sendEmptyMessage(messageId);
		}
	}
}
