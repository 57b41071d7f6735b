/*
 * Stores each transfer callback's value on its FileSender and posts an empty message to
 * activity.callbackHandler (100 for status, 200 for progress, 300 for error), so the list is
 * redrawn on the handler's thread rather than the caller's.
 */
package com.solraren.phone;

class UploadProgressListener implements com.solraren.sns.file.TransferCallback {
	final ActivitySNSFileExplorer activity;
	
	private com.solraren.sns.file.FileSender task = null;
	
	public UploadProgressListener(ActivitySNSFileExplorer activity, com.solraren.sns.file.FileSender task) {
		this.activity = activity;
		this.task = task;
	}

	public void onStatus(String status) {

		task.setStatus(status);
		activity.callbackHandler.sendEmptyMessage(100);
	}
	
	public void onProgress(String fileName, long maxProgress, long progress) {

		// maxProgress is saved as the speed limit, which UploadListAdapter then uses as the
		// progress bar maximum.
		task.setSpeedLimit(maxProgress);
		task.setProgress(progress);
		activity.callbackHandler.sendEmptyMessage(200);
	}

	public void onError(String error) {

		task.setPeer(error);
		activity.callbackHandler.sendEmptyMessage(300);
	}
}
