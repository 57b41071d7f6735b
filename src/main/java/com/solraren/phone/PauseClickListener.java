/*
 * Toggles one transfer between paused and running; the button's tag holds the drawable id now
 * shown, and that id, not the task, decides the action.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.ImageView;

class PauseClickListener implements android.view.View.OnClickListener {

	final UploadListAdapter adapter;
	private final com.solraren.sns.file.FileSender task;
	
	PauseClickListener(UploadListAdapter adapter,com.solraren.sns.file.FileSender task) {
		this.adapter = adapter;
		this.task = task;
	}

	public void onClick(View v) {

		ImageView view = (ImageView) v;
		// The tag must already hold one of the two drawable ids, as UploadListAdapter sets it; the
		// stop icon means the transfer is running, so a tap pauses it.
		int nTag = Integer.parseInt(view.getTag().toString());
		if (nTag == R.drawable.sns_upload_file_stop) {
			view.setImageResource(R.drawable.sns_upload_file_start);
			view.setTag(Integer.valueOf(R.drawable.sns_upload_file_start));
			//设置停止状态
			task.pauseTransfer(true);
		} else {
			view.setImageResource(R.drawable.sns_upload_file_stop);
			view.setTag(Integer.valueOf(R.drawable.sns_upload_file_stop));
			//设置启动状态
			task.pauseTransfer(false);
			
		}
	}
}
