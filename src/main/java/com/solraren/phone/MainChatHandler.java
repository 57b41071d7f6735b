/*
 * Carries out the UI work for MainMenuChatFragment on the handler's thread. The fragment posts
 * codes here from dispatch and from the discovery callbacks, and ScanResultListener posts code
 * 256. Each code picks an action: refreshing the header, rebuilding the device or friend lists,
 * redrawing the friend rows, toggling the new-friend flag, showing toasts, or showing and hiding
 * the call window. It reads and writes the fragment's package-visible views, lists and callDialog
 * directly, so those must be set up before any message arrives. Unknown codes are ignored.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solraren.sns.AccountHolder;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.lanvitia.user.protocol.ChatType;

class MainChatHandler extends Handler {
    final MainMenuChatFragment fragment;
    MainChatHandler( MainMenuChatFragment fragment ){
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage( Message msg ) {
        switch( msg.what ){            
        case 256: {
            // device id read from a scanned code
            String deviceID = (String)msg.obj;
            if( deviceID != null ){
                // The boolean from clearNotification picks the toast: true shows the
                // binding-in-progress text, false the user-status-error text. A null id shows
                // nothing.
                if( SNSManager.getInstance().clearNotification( deviceID ) ) {
                    Toast.makeText( fragment.getActivity(), "正在绑定电视设备...", Toast.LENGTH_LONG ).show();
                }else{
                    Toast.makeText( fragment.getActivity(), "用户状态错误...", Toast.LENGTH_LONG ).show();
                }
            }
        }   break;
        // Updates the avatar and name, then rebuilds both lists.
        case 161021953:{
            fragment.setUserHead( SNSManager.getInstance().getThumbnail() );
            fragment.userNameView.setText(fragment.getUserName());
            fragment.refreshDeviceList();
            fragment.refreshFriendList();
        }   break;
        // Resets the header to the default avatar and the login prompt but leaves both lists
        // alone. Code 161021955 below does the same and also rebuilds both lists.
        case 161021954:{
            fragment.setUserHead( null );
            fragment.userNameView.setText(R.string.main_chat_userlogin);
        }   break;
        case 161021955:{
            fragment.setUserHead( null );
            fragment.userNameView.setText(R.string.main_chat_userlogin);
            fragment.refreshDeviceList();
            fragment.refreshFriendList();
        }   break;
        case 161021956: {
            fragment.refreshDeviceList();
        }   break;
        case 161021957: {
            fragment.refreshFriendList();
        }   break;
        // The friend list is redrawn only when the friend with id arg1 is listed and has unread
        // messages. The search skips null entries and stops at the first match.
        case 161022208:{
            Integer userID = msg.arg1;
            for( int i = 0; i < fragment.friends.size(); ++i ){
                Friend friend = fragment.friends.get(i);
                if( friend != null && userID.intValue() == friend.userId ){
                    if( SNSManager.getInstance().getUserUnreadCount(friend) > 0 ) {
                        fragment.friendAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }   break;
        case 161022225: {
            fragment.friendAdapter.notifyDataSetChanged();
        }   break;
        case 161087489: {
            fragment.setUserHead( SNSManager.getInstance().getThumbnail() );
        }   break;
        case 161087490: {
            fragment.friendAdapter.notifyDataSetChanged();
        }   break;
        case 161087491:
            Toast.makeText( fragment.getActivity(), "机顶盒设备绑定成功", Toast.LENGTH_LONG).show();
            break;
        case 161087492:
            Toast.makeText( fragment.getActivity(), "机顶盒设备绑定失败", Toast.LENGTH_LONG).show();
            break;
        case 161087493: {
            fragment.userNameView.setText(fragment.getUserName());
        }   break;
        // These three codes share one action: the new-friend flag is shown exactly when
        // hasOfflineChannel is true.
        case 161087505:
        case 161087506:
        case 161087508: {
            if( SNSManager.getInstance().hasOfflineChannel() ){
                fragment.newFriendFlag.setVisibility(View.VISIBLE);
            }else{
                fragment.newFriendFlag.setVisibility(View.GONE);
            }
            
        }   break;
        case 161153031:{    
            // incoming call request
            AccountHolder caller = (AccountHolder) msg.obj;
            // The friend id is read from caller.inviterId. Callers not in the friend list get no
            // dialog. The video flag is set when caller.type equals ChatType.VIDEO.
            Friend friend = SNSManager.getInstance().getUserById(caller.inviterId);
            if( friend != null ){    
                // A window still shown for an earlier call is removed and its ring stopped first.
                if( fragment.callDialog != null )
                    fragment.callDialog.hide();
                // The new window is kept in callDialog so that codes 161153041 and 161153042 can
                // hide it later.
                fragment.callDialog = new ReplyingCallWindow();                                  
                fragment.callDialog.showReplying(fragment.getActivity(), 
                        friend, 
                        caller.type.compareTo(ChatType.VIDEO) == 0 ? true : false, 
                        caller.udpp2pId );
            }   
        }    break;
        case 161153041: {
            if( fragment.callDialog != null )
                fragment.callDialog.hide();
        }    break;
        case 161153042: {
            if( fragment.callDialog != null ){
                fragment.callDialog.hide();
            }
        }break;
        // Copies headUrl from SNSManager's record for friend arg1 into the matching entry of
        // fragment.friends, then redraws. Nothing changes when either record is missing or the
        // adapter has not been created.
        case 168439809: {
            int friendID = msg.arg1;
            if( fragment.friendAdapter != null ){
                Friend tempUser = SNSManager.getInstance().getUserById(friendID);
                Friend user = null;
                for( int i = 0; i < fragment.friends.size(); ++i ){
                    if( fragment.friends.get(i).userId == friendID ){
                        user = fragment.friends.get(i);
                        break;
                    }
                }
                if( tempUser != null && user != null ){
                    user.headUrl = tempUser.headUrl;
                    fragment.friendAdapter.notifyDataSetChanged();
                }
            }
        }   break;    
        default:
            break;
        }
    }
}
