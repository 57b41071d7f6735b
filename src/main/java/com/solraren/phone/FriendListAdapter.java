/*
 * Draws fragment.friends as the friend list, one row per entry, and reuses row views through
 * FriendViewHolder. A friend row shows the avatar from SNSManager, or an online or offline
 * default. It also shows the friend's name and an unread badge whose count comes from
 * SNSManager.getUserUnreadCount.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;

class FriendListAdapter extends BaseAdapter { 
  final MainMenuChatFragment fragment;
  LayoutInflater       layoutInflater = null;

  FriendListAdapter( MainMenuChatFragment fragment, LayoutInflater layoutInflater) {
      this.fragment = fragment;
      this.layoutInflater = layoutInflater;
  }

  @Override
  public int getCount() {
      return fragment.friends.size();
  }

  @Override
  public Object getItem( int position ) {
      return null;
  }

  @Override
  public long getItemId( int position ) {
      return position;
  }

  @Override
  public View getView( int position, View convertView, ViewGroup parent ) {                   

      FriendViewHolder holder;
      // Views are looked up only when a row is first inflated. A recycled row gets its cached
      // holder back from the tag.
      if (convertView == null) {
          convertView = layoutInflater.inflate(R.layout.main_menu_chat_friend_list_item, null);
          holder = new FriendViewHolder(this);
          holder.iconView = (ImageView)convertView.findViewById(R.id.friendIcon);
          holder.nameView = (TextView)convertView.findViewById(R.id.friendName);
          holder.unreadDot = (TextView)convertView.findViewById(R.id.friendMsgUnreadDot);
          convertView.setTag(holder);
      } else {
          holder = (FriendViewHolder) convertView.getTag();
      }

      Friend item = fragment.friends.get(position);
      if( item == null ){
          // a null entry is shown as the new-friend item
          holder.nameView.setText(R.string.main_chat_newfriend);
          holder.iconView.setImageResource(R.drawable.main_menu_chat_icon_new_friend);
      }else{         
          // The online state is passed to the avatar lookup too. When no bitmap comes back, the
          // fallback drawable still follows item.online.
          Bitmap icon = SNSManager.getInstance().getUserAvatar(item, item.online );
          
          if( icon != null ){
            holder.iconView.setImageBitmap(icon);
          }else{
            holder.iconView.setImageResource(item.online ? R.drawable.main_menu_icon_user_online : R.drawable.main_menu_icon_user_offline );
          }
          
          holder.nameView.setText( item.getName() );
          
          int unreadCount = SNSManager.getInstance().getUserUnreadCount(item);
          
          // A recycled row may still show another friend's badge, so both branches set the
          // visibility. Counts above 9 collapse to "N": 12 shows N, 7 shows 7.
          if( unreadCount > 0  ){
              holder.unreadDot.setVisibility(View.VISIBLE);
              String unreadCountText = (unreadCount > 9 ) ? "N" : Integer.toString(unreadCount);
              holder.unreadDot.setText( unreadCountText );
          }else{
              holder.unreadDot.setVisibility(View.GONE);
          }
      }

      return convertView;
  }
}
