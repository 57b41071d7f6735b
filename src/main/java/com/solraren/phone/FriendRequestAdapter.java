/*
 * Adapter for activity.requestList that draws each FriendEntry with its nickname, a status icon
 * and a button whose label, enabled state and tag depend on whether the user is already a friend
 * and which side sent the request. Only an incoming request that is not yet done gets an enabled
 * button with the entry in its tag, which AcceptRequestClickListener then accepts.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.FriendEntry;
import com.solraren.sns.SNSManager;

class FriendRequestAdapter extends BaseAdapter {
	final ActivitySNSNewFriend activity;
	private LayoutInflater inflater;
	
	FriendRequestAdapter(ActivitySNSNewFriend activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return activity.requestList.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.requestList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

    	FriendItemHolder holder;
    	if(null == convertView)
		{
    		
			convertView = inflater.inflate(R.layout.sns_new_friend_list_item, null);
			holder = new FriendItemHolder(activity);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.searchResultFriendIcon);
			holder.nickNameView = (TextView)convertView.findViewById(R.id.searchResultFriendNickName);
			holder.statButton = (Button)convertView.findViewById(R.id.searchResultFriendStat);
			// One listener per inflated row; it acts on the FriendEntry held in the tag.
			holder.statButton.setOnClickListener(new AcceptRequestClickListener(activity));
			
			convertView.setTag(holder);
		}else
			holder = (FriendItemHolder) convertView.getTag();
    	
    	FriendEntry req = (FriendEntry) activity.requestList.get(position);
    	
    	if(req.nickname == null)
    		holder.nickNameView.setText("未知");
    	else
    		holder.nickNameView.setText(req.nickname);
    	
    	if(req.flagged)
    		holder.icon.setImageResource(R.drawable.main_menu_icon_user_online);
    	else
    		holder.icon.setImageResource(R.drawable.main_menu_icon_user_offline);
    	
    	// A request counts as done when the user is already a friend or it is both pending and
    	// accepted; pending=true with accepted=false shows the accept button, while pending=true
    	// with accepted=true shows the added state.
    	if(SNSManager.getInstance().hasUser(req.userId) || (req.pending && req.accepted)) {
    		holder.statButton.setText("已添加");
    		holder.statButton.setTextColor(0xFF4C4C4C);	//	深灰
    		holder.statButton.setEnabled(false);
    		// The tag is cleared in each disabled state because rows are recycled, so a reused
    		// button cannot still carry an earlier row's entry.
    		holder.statButton.setTag(null);
    	}else{
    		
    		if(req.pending) {
    			//对方发来的申请
    			holder.statButton.setText("同意");
	    		holder.statButton.setEnabled(true);
	    		holder.statButton.setTextColor(0xFF177FCA);
	    		holder.statButton.setTag(req);
    		}else{
    			
    			//我发出去的申请
    			
    			holder.statButton.setText("待回应");
	    		// A request with pending false is shown disabled with no tag, so a tap sends
	    		// nothing.
	    		holder.statButton.setEnabled(false);
	    		holder.statButton.setTextColor(0xFF4C4C4C);
	    		holder.statButton.setTag(null);
    		}
    	}
    	
		return convertView;
	}
	
}
