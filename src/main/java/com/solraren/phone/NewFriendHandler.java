/*
 * Applies friend search and request results on the UI thread. Search results replace
 * activity.searchResults and reveal the result area; status-change messages refresh the request
 * list and, when shown, the search rows; send and accept replies close the loading dialog, toast
 * the outcome and, on success, refresh the list and the request flag.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solraren.sns.Friend;

import java.util.List;

class NewFriendHandler extends Handler {
	final ActivitySNSNewFriend activity;
	
	NewFriendHandler(ActivitySNSNewFriend activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		
		switch(msg.what) {
    	// Search result; obj must be a non-null list of Friend.
    	case 161087504: {
    		@SuppressWarnings("unchecked")
			List<Friend> result = (List<Friend>) msg.obj;
    		//关闭加载对话框
    		activity.loadingDialog.dismiss();
    		
    		// An empty search only shows a toast, leaving the earlier results and the result area
    		// as they were.
    		if(result.size() == 0) {
    			Toast.makeText(activity, R.string.sns_searchfriends_empty,Toast.LENGTH_LONG).show();
    			break;
    		}
    		
    		//显示搜索结果
    		activity.searchResults.clear();
    		activity.searchResults.addAll(result);
    		activity.searchAdapter.notifyDataSetInvalidated();
    		activity.showSearchResultArea();
    		break;
    	}
		case 161087505:
			//刷新请求列表
			activity.refreshStatusList();
			// Search rows are refreshed as well because their buttons depend on friend and channel
			// state that may just have changed.
			if(activity.searchResultArea.getVisibility() == View.VISIBLE)
				//刷新搜索结果
				activity.searchAdapter.notifyDataSetChanged();
			break;
		case 161087506: {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "好友申请发送成功", Toast.LENGTH_LONG).show();
			activity.refreshStatusList();
			activity.updateRequestFlag();
			break;
		}
		case 161087507: {

			activity.loadingDialog.dismiss();
			// The failure reason arrives as a String in obj and is appended to the toast text.
			String reason = (String)msg.obj;
			Toast.makeText(activity, "好友申请发送失败:"+reason, Toast.LENGTH_LONG).show();

			break;
		}
		case 161087508: {
			activity.loadingDialog.dismiss();
			Toast.makeText(activity, "同意好友申请发送成功", Toast.LENGTH_LONG).show();
			activity.refreshStatusList();
			activity.updateRequestFlag();
			break;
		}
		case 161087509: {

			activity.loadingDialog.dismiss();
			String reason = (String)msg.obj;
			Toast.makeText(activity, "同意好友申请发送失败:"+reason, Toast.LENGTH_LONG).show();

			break;
		}
		}//switch(msg.what)
	}
}
