/*
 * Caches the icon, name and date views of one file row so a recycled row skips findViewById;
 * dateView is null for grid rows.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class FileItemHolder {
	
	final FileListAdapter adapter;
	
	FileItemHolder(FileListAdapter adapter) {
		this.adapter = adapter;
	}
	
	ImageView icon;		//显示文件图标
	TextView nameView;	//显示文件名称
	TextView dateView;	//显示文件修改日期
}
