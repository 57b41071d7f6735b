/*
 * Runs FileExploreDialog's deferred work on the handler's thread: loading the roots, hiding the
 * progress dialog, and caching and showing a remote listing.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.FileEntry;
import com.solraren.sns.FileMessage;

import java.util.List;

class FileExploreHandler extends Handler
{
  FileExploreHandler(FileExploreDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void handleMessage(Message message)
  {
    switch (message.what)
    {
    case 257:
    	this.dialog.loadRootEntries();
	    break;
    case 0x0B001002:
    	dialog.hideProgress();		
		break;
    // Rewrites each entry's path as currentPath plus its name, caches the list under currentPath
    // and, in remote mode, shows it. A reply with null entries leaves the progress dialog showing.
    case 0x0B001001: 
        {
            FileMessage msg = (FileMessage)message.obj;
            if (msg.entries != null) {
            	List<FileEntry> list = (List<FileEntry>)msg.entries;
            	for(FileEntry entry : list) {
            		entry.path = dialog.currentPath + entry.name;
            	}
            	FileListCache.putEntries(dialog.accountKey, dialog.currentPath, list);
            	dialog.hideProgress();
        		if (!dialog.isKeyEmpty()) dialog.loadPath(dialog.currentPath);
            }
        }
		break;
    default:
      break;
    }
  }

final FileExploreDialog dialog;
}
