/*
 * Runs file explorer actions and applies remote replies on the UI thread. Local codes create or
 * rename a folder or show a toast; reply codes are matched against activity.pendingTasks by
 * request id, and a reply whose id is not pending is dropped. Successful replies update
 * FileListCache under the device alias and then refresh the visible list, and the pending entry is
 * removed once the reply is applied. List replies carry a FileMessage whose target is the id,
 * while the other replies carry the id as a String in obj.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.FileEntry;
import com.solraren.sns.FileMessage;

import java.util.List;

class FileExplorerHandler2 extends Handler {
	final ActivitySNSFileExplorer activity;
	
	FileExplorerHandler2(ActivitySNSFileExplorer activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 256:
			activity.createFolder((String) msg.obj);
			break;
		case 257:
			activity.renameSelected((String) msg.obj);
			break;
		case 500: 
			CustomToast.makeText(activity,msg.obj.toString());
			break;
			
		case 184553473: {
			//获取文件列表成功
			FileMessage fm = (FileMessage)msg.obj;
			
			//消息判定，自广播发来的消息，如未曾发起过，需忽略
			String reqId = fm.target;
			PendingOperation po = activity.pendingTasks.get(reqId);
			if(po == null) break;
			activity.pendingTasks.remove(reqId);
			
			List<FileEntry> newFiles = fm.entries;
			// The shown list changes only when the reply has entries; a null list keeps the old
			// contents but still hides the progress indicator.
			if(newFiles != null) {
				//更新文件列表
				for(FileEntry file : newFiles) {
					// Paths are built by plain concatenation, so currentPath "/music/" and name
					// "a.mp3" give "/music/a.mp3"; currentPath therefore has to end with the
					// separator already.
					file.path = new StringBuilder(String.valueOf(activity.currentPath)).append(file.name).toString();
				}
				// Sorted before caching so the cache and the displayed list share one order.
				FileListCache.sortEntries(newFiles);
				
				FileListCache.putEntries(activity.device.alias, activity.currentPath, newFiles);
				
				activity.fileList.clear();
				activity.fileList.addAll(newFiles);
				activity.notifyAdapters();
				activity.pathText.setText(activity.currentPath);
			}
			
			activity.hideProgress();
			break;
		}
		case 184553474: {
			//获取文件列表失败
			FileMessage fm = (FileMessage)msg.obj;
			
			String reqId = fm.target;
			PendingOperation po = activity.pendingTasks.get(reqId);
			if(po == null) break;
			
			activity.pendingTasks.remove(reqId);
			activity.hideProgress();
			CustomToast.makeText(activity,activity.getResources().getString(R.string.sns_explore_err_lsfailed));
			break;
		}
		
		// The progress indicator and toast are handled before the pending check, as in the other
		// delete, folder and rename replies, so they appear even for an id this screen did not
		// send.
		case 184553477: {
			activity.hideProgress();
			CustomToast.makeText(activity,"删除成功");
			
			String reqId = (String)msg.obj;
			PendingOperation po = activity.pendingTasks.get(reqId);
			if(po == null) break;
			
			String fullPath = po.path;
			// For a delete, po.path is the full path of the removed entry; the cache entry is
			// dropped before reloadFiles runs.
			if(fullPath != null) {
				FileListCache.deleteEntry(activity.device.alias, fullPath);
				activity.reloadFiles();
			}
			activity.pendingTasks.remove(reqId);
			break;
		}
		
		case 184553478: {
			activity.hideProgress();
			CustomToast.makeText(activity,"删除失败");
			String reqId = (String)msg.obj;
			if(activity.pendingTasks.get(reqId) == null) break;
			activity.pendingTasks.remove(reqId);
			break;
		}
		case 184553475: {
			activity.hideProgress();
			CustomToast.makeText(activity,"新建文件夹成功");
			
			String reqId = (String)msg.obj;
			PendingOperation po = activity.pendingTasks.get(reqId);
			// For a new folder po.path is the parent directory and po.name the folder name; if
			// either, the pending entry or the device is missing the reply is dropped and its
			// pending entry stays.
			if(po == null || po.path == null || po.name == null || activity.device == null) break;
			
			FileListCache.createFile(activity.device.alias, po.path, po.name);
			activity.pendingTasks.remove(reqId);
			
			// The list is refreshed only when the folder was made in the directory now shown, e.g.
			// parent "/a/" while viewing "/a/".
			if(po.path.equals(activity.currentPath))
				activity.refreshList(true);
			break;
		}
		
		case 184553476: {
			activity.hideProgress();
			CustomToast.makeText(activity,"新建文件夹失败");
			
			String reqId = (String)msg.obj;
			if(activity.pendingTasks.get(reqId) == null) break;
			activity.pendingTasks.remove(reqId);
			break;
		}
		case 184553481: {
			activity.hideProgress();
			CustomToast.makeText(activity,"操作成功");
			
			String reqId = (String)msg.obj; 
			PendingOperation po = activity.pendingTasks.get(reqId);
			if(po == null) break;
			
			String fullPath = po.path;
			String newName = po.name;
			// For a rename po.path is the old full path and po.name the new name; both must be set
			// for the cache to change.
			if(fullPath != null && newName != null) {
				FileListCache.renameEntry(activity.device.alias, fullPath, newName);
				activity.reloadFiles();
			}
			activity.pendingTasks.remove(reqId);
			
			break;
		}
		
		case 184553482: {
			activity.hideProgress();
			CustomToast.makeText(activity,"操作失败");
			
			String reqId = (String)msg.obj;
			if(activity.pendingTasks.get(reqId) == null) break;
			activity.pendingTasks.remove(reqId);
			break;
		}
		}
	}
}
