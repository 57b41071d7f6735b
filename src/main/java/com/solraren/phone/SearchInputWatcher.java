package com.solraren.phone;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Sends the search input to ActivityMediaSearch's handler as 0x102 (obj = text) 300 ms after the
 * last change, so fast typing asks for suggestions once.
 */
class SearchInputWatcher implements TextWatcher {
	final ActivityMediaSearch activity;

	SearchInputWatcher(ActivityMediaSearch activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Handler h = activity.handler;
		if (h != null) {
			h.removeMessages(ActivityMediaSearch.popWordsWhat);
			h.sendMessageDelayed(h.obtainMessage(ActivityMediaSearch.popWordsWhat, s.toString()), 300);
		}
	}
}
