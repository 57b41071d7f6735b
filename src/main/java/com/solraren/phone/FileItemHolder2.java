/*
 * Holds one row's views so FileListAdapter2 can reuse them when a row view is recycled.
 */
package com.solraren.phone;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class FileItemHolder2
{
  TextView nameText;
  ImageView iconView;
  ImageButton checkBox;

  FileItemHolder2(FileListAdapter2 fileListAdapter)
  {
	  adapter = fileListAdapter;
  }
  
  final FileListAdapter2 adapter;
}
