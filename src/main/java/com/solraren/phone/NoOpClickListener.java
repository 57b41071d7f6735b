/*
 * Dialog click listener that ignores every click while holding the main activity.
 */
package com.solraren.phone;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ActivityMain activity;

	NoOpClickListener(ActivityMain activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
