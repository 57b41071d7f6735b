/*
 * Turns upload progress messages into list refreshes. Codes 100, 200 and 300 all call
 * notifyUploadListChanged. Code 400 resets uploadListButton's image and invalidates the list
 * instead. Other codes are ignored.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

class FileExplorerHandler extends Handler {

	final ActivitySNSFileExplorer explorer;
	
	FileExplorerHandler(ActivitySNSFileExplorer explorer)
	{
		this.explorer = explorer;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100: {// 发送数据成功一个块
			explorer.notifyUploadListChanged();
		}
			break;
		case 200: {// 开始新的文件
			explorer.notifyUploadListChanged();
		}
			break;
		case 300: {// 文件发送完成
			explorer.notifyUploadListChanged();
		}
			break;
		case 400: {// 结束
			explorer.uploadListButton
					.setImageResource(R.drawable.sns_upload_file_down1);
			explorer.notifyUploadListInvalidated();
		}
			break;
		default: {
			break;
		}
		}
	}
}
