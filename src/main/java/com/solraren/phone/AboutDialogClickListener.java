/*
 * Starts the download of the URL given at construction through ActivityAbout.startDownload,
 * whichever dialog button was pressed.
 */
package com.solraren.phone;

import android.content.DialogInterface;

class AboutDialogClickListener implements
		android.content.DialogInterface.OnClickListener {

	final ActivityAbout activity;
	private final String url;
	
	AboutDialogClickListener(ActivityAbout activity,String url)
	{
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startDownload(url);
	}
}
