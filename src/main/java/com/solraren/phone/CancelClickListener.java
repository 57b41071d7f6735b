/*
 * Delete button listener for one transfer row: it stops the transfer, drops it from the shared
 * static upload list by the row position captured at bind time, and asks the activity to redraw
 * that list.
 */
package com.solraren.phone;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final UploadListAdapter adapter;
	private final com.solraren.sns.file.FileSender task;
	private final int position;
	
	CancelClickListener(UploadListAdapter adapter, com.solraren.sns.file.FileSender task, int position) {
		this.adapter = adapter;
		this.task = task;
		this.position = position;
	}

	public void onClick(View v) {
		task.deleteTransfer();
		ActivitySNSFileExplorer.uploadTasks.remove(position);
		adapter.activity.notifyUploadListInvalidated();
	}

}
