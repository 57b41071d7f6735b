/*
 * Adapter that draws the static ActivitySNSFileExplorer.uploadTasks list of FileSender transfers,
 * one row each with direction and path, file icon, progress bar, status text and pause and delete
 * buttons. Each bind attaches fresh PauseClickListener and CancelClickListener instances tied to
 * the current task and position.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UploadListAdapter extends BaseAdapter {
	final ActivitySNSFileExplorer activity;
	private LayoutInflater inflater = null;

	public UploadListAdapter(ActivitySNSFileExplorer activity) {
		this.activity = activity;
		
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() {
		return ActivitySNSFileExplorer.uploadTasks.size();
	}

	public Object getItem(int position) {
		return ActivitySNSFileExplorer.uploadTasks.get(position);
	}

	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Read once, when the list gets the adapter; transfers added later must not give a higher type,
	 * so rows are not recycled (getItemViewType) rather than typed by position.
	 */
	public int getViewTypeCount() {
		// Never returns less than 1: with 0 tasks it is 1, with 3 tasks it is 3.
		return ActivitySNSFileExplorer.uploadTasks.size() <= 0 ? 1 : ActivitySNSFileExplorer.uploadTasks.size();
	}

	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		UploadItemHolder holder = null;

		if (null == convertView) {
			// A view is inflated only for a position inside uploadTasks; otherwise no holder is
			// made and nothing is bound.
			if (position < ActivitySNSFileExplorer.uploadTasks.size()) {
				holder = new UploadItemHolder(this);

				convertView = inflater.inflate(R.layout.sns_fileexplorer_upload_list_item, null);
				holder.fileNameView = (TextView) convertView.findViewById(R.id.upload_textview_filename);
				holder.icon = (ImageView) convertView.findViewById(R.id.upload_imageView_icon);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_file_progress);
				holder.speedView = (TextView) convertView.findViewById(R.id.upload_file_speed_textview);

				holder.stopButton = (ImageView) convertView.findViewById(R.id.upload_file_stop_imageview);

				holder.deleteButton = (ImageView) convertView.findViewById(R.id.upload_file_delete_imageview);

				convertView.setTag(holder);
			}
		} else {
			holder = (UploadItemHolder) convertView.getTag();
		}

		if (holder != null) {
			com.solraren.sns.file.FileSender item = (com.solraren.sns.file.FileSender) ActivitySNSFileExplorer.uploadTasks.get(position);

			// The label is prefixed by direction, so an upload of /sdcard/a.jpg reads
			// "[上传]/sdcard/a.jpg".
			holder.fileNameView.setText(new StringBuilder(item.getUpload() ? "[上传]" : "[下载]").append(item.getFilePath()).toString());
			holder.icon.setImageResource(FileIconMapper.getIconForFileName(item.getFilePath()));
			// speedLimit holds the maxProgress that UploadProgressListener.onProgress stored, so
			// it serves as the bar maximum; with max 2048 and progress 512 the bar is a quarter
			// full.
			holder.progressBar.setMax((int) item.speedLimit);
			holder.progressBar.setProgress((int) item.progress);

			holder.speedView.setText(item.status);

			// The icon and its tag show the transfer's own state, so one tap pauses or resumes it.
			int state = item.isPaused() ? R.drawable.sns_upload_file_start : R.drawable.sns_upload_file_stop;
			holder.stopButton.setImageResource(state);
			holder.stopButton.setTag(state);
			holder.stopButton.setOnClickListener(new PauseClickListener(this, item));

			// The position captured here is what CancelClickListener uses to remove the row from
			// uploadTasks.
			holder.deleteButton.setOnClickListener(new CancelClickListener(this, item, position));
		}

		return convertView;
	}

}
