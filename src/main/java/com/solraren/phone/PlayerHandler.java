/*
 * Runs the fragment's playback messages on the handler's looper thread; the ids are the ones
 * posted by the fragment and by MediaUrlLoader2.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class PlayerHandler extends Handler {
	
	final MediaDetailPlayFragment fragment;
	
	PlayerHandler(MediaDetailPlayFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 262:
			fragment.updatePlayState(2);
			if (fragment.videoView != null) {
				// 有上次的播放进度时先跳转到该进度
				if (this.fragment.detailActivity.playProgress > 10 && (!fragment.mediaUrlList.hasMultipleUrls())) {
					fragment.videoView.start();
					fragment.seekToSeconds(this.fragment.detailActivity.playProgress);
				} else {
					fragment.videoView.start();
					fragment.waitProgress.setVisibility(View.GONE);
					fragment.updateProgress();
				}
			}
			break;
		case 261:
			if (fragment.isMediaActive())
				fragment.updateProgress();
			break;
		case 257:
			fragment.updateDefinitionButton();
			fragment.setVideoPath(fragment.mediaUrlList.getCurrentUrl());
			break;
		case 258:
			CustomToast.makeText(fragment.getActivity(),
					"获取播放地址失败", Toast.LENGTH_LONG).show();
			fragment.resetLoading();
			break;
		}
	}
}
