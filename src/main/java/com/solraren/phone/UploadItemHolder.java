/*
 * View cache for one transfer row; stopButton's tag holds the drawable id PauseClickListener reads
 * to decide pause or resume.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class UploadItemHolder {
	final UploadListAdapter adapter;
	
	public UploadItemHolder(UploadListAdapter adapter) {
		this.adapter = adapter;
	}
	
	//显示文件图标
	ImageView icon;
	// 显示文件名称
	TextView fileNameView;
	ProgressBar progressBar;
	//显示传输速度
	TextView speedView;
	
	ImageView stopButton;
	ImageView deleteButton;
}
