/*
 * Handles taps in the search screen's popular-words list, hot-keyword grid and history grid by
 * opening results for the tapped entry's text. The tapped list is found by comparing view ids, and
 * each position is checked against that list's size before the entry is read.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityMediaSearch activity;
	
	SearchItemClickListener(ActivityMediaSearch activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == activity.popWordsList.getId()) {
			if (position >= 0 && position < activity.popWords.size()) {
				activity.openResult((String) activity.popWords.get(position));
			}
		} else if (parent.getId() == activity.hotKeywordsGrid.getId()) {
			if (position >= 0 && position < activity.hotKeywords.size()) {
				activity.openResult((String) activity.hotKeywords.get(position));
			}
		} else if (parent.getId() == activity.historyGrid.getId()) {
			if (position >= 0 && position < activity.history.size()) {
				activity.openResult((String) activity.history.get(position));
			}
		}
	}
}
