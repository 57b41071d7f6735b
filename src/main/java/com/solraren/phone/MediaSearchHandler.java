/*
 * Routes messages for the search screen to ActivityMediaSearch. Step codes defined by the activity
 * call its fetch, show and search methods, and a popular-words message carries its word in obj. A
 * network reply arrives with what 1.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import com.solraren.media.MediaParser;

class MediaSearchHandler extends Handler { 
	final ActivityMediaSearch activity;
	
	MediaSearchHandler(ActivityMediaSearch activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ActivityMediaSearch.hotKeywordsWhat:
			activity.fetchHotKeywords();
			break;
		case ActivityMediaSearch.showHotKeywordsWhat:
			activity.showHotKeywords();
			break;
		case ActivityMediaSearch.popWordsWhat:
			String hotword = (String) msg.obj;
			activity.startSearch(hotword);
			break;
		case ActivityMediaSearch.showHistoryWhat:
			activity.showHistory();
			break;
		case 1:
			switch (msg.arg1) {
			case 36865:
				// The reply text is parsed into a new list that is passed to showPopWords; other
				// arg1 values are ignored.
				String receiveStr = (String) msg.obj;
				ArrayList<String> popWordList = new ArrayList<String>();
				MediaParser.parseStringList(receiveStr, popWordList);
				activity.showPopWords(popWordList);
				break;
			}
			break;
		}
	}
}
