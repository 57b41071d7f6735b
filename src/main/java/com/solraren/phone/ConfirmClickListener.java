/*
 * Dialog click listener that, whatever button is pressed, passes the string captured at
 * construction to the main activity's startDownload.
 */
package com.solraren.phone;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final ActivityMain activity;
	private final String message;

	ConfirmClickListener(ActivityMain activity, String source) {
		this.activity = activity;
		this.message = source;
	}

	public void onClick(DialogInterface dialog, int which) {

		activity.startDownload(message);
	}
}
