/*
 * Dialog button listener for ActivityAbout that keeps the activity reference and performs no
 * action on any click.
 */
package com.solraren.phone;

import android.content.DialogInterface;

class AboutDialogListener implements DialogInterface.OnClickListener {
	final ActivityAbout activity;
	
	AboutDialogListener(ActivityAbout activity) {
		this.activity = activity;
	}
	
	//点击对话框按钮时不做处理
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
