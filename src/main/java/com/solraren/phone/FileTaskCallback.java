/*
 * When a transfer is reported, whatever bSuccess is, it is put at the head of the shared upload
 * list, the activity is told to redraw with message 400, and a progress listener is attached.
 */
package com.solraren.phone;

import com.solraren.sns.file.FileSender;
import com.solraren.sns.file.service.TransferCallback;

class FileTaskCallback implements TransferCallback {
	final ActivitySNSFileExplorer activity;
	
	FileTaskCallback(ActivitySNSFileExplorer activity) {
		this.activity = activity;
	}
	
	@Override
	public void onTransferResult(boolean bSuccess, FileSender task) {
		
		ActivitySNSFileExplorer.uploadTasks.add(0,task);
		activity.callbackHandler.sendEmptyMessage(400);
		task.setCallback(new UploadProgressListener(activity, task));
	}
}
