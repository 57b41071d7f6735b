/*
 * Adapter that draws activity.fileList as list or grid rows, the mode fixed at construction. Each
 * row view is inflated once with its FileItemHolder kept in the view tag, and every bind fills
 * that holder from the FileEntry at the given position.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.FileEntry;

class FileListAdapter extends BaseAdapter {
	final ActivitySNSFileExplorer activity;
	private LayoutInflater inflater;
	private boolean listMode = true;
	
	public FileListAdapter(ActivitySNSFileExplorer activity, boolean bListMode)
	{
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		listMode = bListMode;
	}
	
	@Override
	public int getCount() {
		
		return activity.fileList.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position as an Integer, not the FileEntry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItemHolder holder;
		
		if(null == convertView)
		{
			holder = new FileItemHolder(this);
			
			// listMode never changes after construction, so a recycled view always has the layout
			// this branch would inflate.
			if(listMode) {
				convertView = inflater.inflate(R.layout.sns_fileexplorer_list_item, null);
				holder.dateView = (TextView)convertView.findViewById(R.id.textView_date);
			} else {
				convertView = inflater.inflate(R.layout.sns_fileexplorer_grid_item, null);
				// The grid layout has no date field; binding skips the date when dateView is null.
				holder.dateView = null;
			}
			
			holder.icon = (ImageView)convertView.findViewById(R.id.imageView_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.textView_name);
			 
			convertView.setTag(holder);
		}else{
			holder = (FileItemHolder) convertView.getTag();
		}
		
		FileEntry item = (FileEntry) activity.fileList.get(position);
		if(item.isDirectory) {
			// At the root each directory entry is drawn as a disk, deeper in the tree as a folder.
			if(activity.atRoot)
				holder.icon.setImageResource(R.drawable.file_explorer_disk);
			else
				holder.icon.setImageResource(R.drawable.file_explorer_folder);
		}else{
			//如果是文件，根据文件类型添加图标
			holder.icon.setImageResource(FileIconMapper.getIconForFileName(item.name));
		}
		
		holder.nameView.setText(item.name);
		if(holder.dateView != null)
			holder.dateView.setText(item.modified);
		
		return convertView;
	}
}
