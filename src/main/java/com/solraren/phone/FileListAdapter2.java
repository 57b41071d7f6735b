/*
 * Renders FileExploreDialog's entries list as rows with an icon, a name and a check button. It
 * reads the dialog's shared state on every call rather than keeping its own copy. Clicks on the
 * check button are routed back to toggleItemCheck.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.FileEntry;

class FileListAdapter2 extends BaseAdapter implements View.OnClickListener
{
  private LayoutInflater inflater;

  public FileListAdapter2(final FileExploreDialog parent)
  {
	  this.dialog = parent;
    inflater = (LayoutInflater)parent.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount()
  {
    if (dialog.entries == null)
      return 0;
    else
      return dialog.entries.size();
  }

  @Override
  public Object getItem(int position)
  {
	  // Returns the position, not the FileEntry; callers read entries directly.
	  return position;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View retView;
    // A new row view gets a holder stored in its tag; a recycled one reuses it.
    if (convertView == null) {        
      FileItemHolder2 fileitemholder = new FileItemHolder2(this);
      retView = inflater.inflate(R.layout.dialog_local_file_explore_list_item, null);
      fileitemholder.nameText = (TextView)retView.findViewById(R.id.item_name);
      fileitemholder.iconView = (ImageView)retView.findViewById(R.id.item_icon);
      fileitemholder.checkBox = (ImageButton)retView.findViewById(R.id.item_check);
      fileitemholder.checkBox.setOnClickListener(this);
      retView.setTag(fileitemholder);    	  
    }
    else {
      retView = convertView;
    }
    FileItemHolder2 itemholder = (FileItemHolder2)retView.getTag();
    FileEntry entry = dialog.entries.get(position);
    itemholder.nameText.setText(entry.name);
    if (entry.isDirectory) {
    	itemholder.iconView.setImageResource(R.drawable.file_explorer_folder);
    }
    else {
    	itemholder.iconView.setImageResource(FileIconMapper.getIconForFileName(entry.name));
    }
    if (dialog.isKeyEmpty()) {
    	// The entry is stored on the button so toggleItemCheck can find it.
    	itemholder.checkBox.setTag(entry);
    	if ("..".equals(entry.name)) {
	    	// INVISIBLE keeps the button's space, so ".." lines up with the other rows.
	    	itemholder.checkBox.setVisibility(View.INVISIBLE);
	    }
	    else {
	    	itemholder.checkBox.setVisibility(View.VISIBLE);
	    	if (entry.isDirectory) {
	    		// Folders never show fully checked. They show a partial check when a ticked entry
	    		// lies under them.
	    		if (dialog.hasSelectedChild(entry)) {
	    			itemholder.checkBox.setImageResource(R.drawable.common_icon_checkedpartial);
	    		}
	    		else {
	    			itemholder.checkBox.setImageResource(R.drawable.common_icon_checkednone);
	    		}
	    	}
	    	else if(dialog.isSelected(entry)) {
	    		itemholder.checkBox.setImageResource(R.drawable.common_icon_checkedall);
	    	}
	    	else {
	    		itemholder.checkBox.setImageResource(R.drawable.common_icon_checkednone);
	    	}
	    }
	}
    else {
    	// Remote mode has no checkboxes.
    	itemholder.checkBox.setVisibility(View.GONE);
    }
    return retView;
  }

  @Override
  public void onClick(View v)
  {
    dialog.toggleItemCheck(v);
  }
  
  final FileExploreDialog dialog;

}
