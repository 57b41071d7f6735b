/*
 * Runs a looper thread and stores its Handler in the subtitle, where SubtitleDrawTask posts its
 * frames.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Looper;

class SubtitleThread extends Thread {
	final ViewChatSubtitle subtitle ;
	SubtitleThread(ViewChatSubtitle subtitle){
		super();
		this.subtitle = subtitle;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		subtitle.handler = new Handler();
		Looper.loop();
	}

}
