/*
 * Drives a DownloadFragment from messages on the handler's thread: what 1 carries a request
 * result, 257 resets the mark bar, and 256 redraws it while the hot fragment is current.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.media.MediaRepository;

class DownloadPanelHandler extends Handler {
	final DownloadFragment panel;
	
	DownloadPanelHandler(DownloadFragment panel) {
		this.panel = panel;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				switch (msg.arg1) {
					case 36865:
						switch (msg.arg2) {
							case 256: // GET Categories
								// The response text is parsed into MediaRepository first, so
								// onCategoriesLoaded already sees the new categories.
								MediaRepository.parseCategories(msg.obj.toString());
								panel.onCategoriesLoaded();
								return;
						}
						return;
					
					case 36866:
						panel.onRequestFailed();
						return;
				}
				return;
			
			case 257:
				panel.resetMarkBar();
				panel.shownMarkPosition = -1;
				return;
			
			case 256:
				MediaType io = ((ActivityMain) panel.getActivity()).getCurrentFragment();
				if (MediaType.FRAGMENT_HOT == io) {
					// Redraws only when the mark moved since the last draw; a 257 reset sets the
					// shown position to -1 to force this.
					if (panel.shownMarkPosition != panel.markPosition) {
						panel.updateMarkBar(panel.markBar.getHeight(), panel.markPosition);
						panel.shownMarkPosition = panel.markPosition;
					}
				}
				break;
		}
	}
}
