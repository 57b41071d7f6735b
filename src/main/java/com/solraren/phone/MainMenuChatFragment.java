/*
 * Builds the menu page from a user header, a device list and a friend list, and keeps them current
 * from two event sources. onActivityCreated registers the fragment with SNSManager and
 * DiscoveryThread. Their callbacks only post codes to a MainChatHandler, which later calls back
 * into the refresh and header methods on the thread that created the fragment. The adapters and
 * click listeners read the package-visible devices, friends, selectedDevice and deviceMenu fields
 * directly. onDestroy unregisters both listeners, drops queued messages and nulls the handler.
 * Every poster checks for that null and then sends nothing.
 */
package com.solraren.phone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import com.solraren.common.ButtonDialog;
import com.solraren.common.ButtonItem;
import com.solraren.discovery.DeviceListener;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu page that lists the user's devices and friends.
 */
public class MainMenuChatFragment extends Fragment implements View.OnClickListener, DeviceListener, SnsCallback
{
    /**
     * Package-visible because MainChatHandler sets its text.
     */
    TextView                 userNameView     = null;
    private ImageView          userHeadView  = null;
    
    private ImageButton finishButton = null;
    private ImageButton scanButton = null;    
    private ListView deviceListView = null;
    private DeviceListAdapter deviceAdapter = null;
    
    /**
     * Refilled in place by refreshDeviceList. The adapter and click listener index into this same
     * list object, so it is cleared and refilled rather than replaced.
     */
    List<ContactEntry> devices = new ArrayList<ContactEntry>();
    ContactEntry selectedDevice = null;
    
    /**
     * Set by showDeviceMenu and dismissed and cleared by DeviceMenuClickListener after a choice.
     */
    ButtonDialog deviceMenu = null;
    
    private ListView friendListView = null;
    FriendListAdapter friendAdapter = null;
    /**
     * Refilled in place by refreshFriendList, and read by index from FriendListAdapter,
     * FriendItemClickListener and MainChatHandler.
     */
    List<Friend> friends = new ArrayList<Friend>();
    
    private RelativeLayout friendLayout = null;
    private ImageButton newFriendButton = null;
    ImageView newFriendFlag = null;

    private final int deviceBindWhat = 256;
    
    
    private int screenHeight = 0;
    
    /**
     * Holds the call window last shown by MainChatHandler, so a later code can hide it.
     */
    ReplyingCallWindow callDialog = null;
    
    /**
     * Nulled in onDestroy. Every method that posts to it checks for null first, so events arriving
     * after destroy are dropped.
     */
    Handler handler = new MainChatHandler(this);
    
    /**
     * Falls back to the account name when the nickname is null or empty.
     */
    String getUserName() {
        String userName = SNSManager.getInstance().getNickname();
        if (userName == null || userName.length() == 0 ){
            userName = SNSManager.getInstance().getAccountName();
        }
        return userName;
    }
    
    /**
     * A null head shows the default head drawable, which is how the logged-out header is drawn.
     */
    void setUserHead( Bitmap head ) {
        if( head == null )
            userHeadView.setImageResource(R.drawable.main_menu_default_user_head);
        else userHeadView.setImageBitmap(head);
    }
    
    /**
     * Id 0 is remote control; an entry with an SNS contact also gets id 1, the file explorer (see
     * DeviceMenuClickListener). selectedDevice only needs to be set before a click arrives.
     */
    void showDeviceMenu( ContactEntry item ){
        List<ButtonItem> items = new ArrayList<ButtonItem>();
        items.add( new ButtonItem(this.getResources().getString( R.string.media_airplay_remote_control), 0));
        if( item.contact != null ) items.add( new ButtonItem(this.getResources().getString( R.string.sns_device_menu_files), 1));
        deviceMenu = new ButtonDialog(this.getActivity(), items);
        deviceMenu.setOnItemClickListener(new DeviceMenuClickListener(this));
        deviceMenu.show();
        selectedDevice = item;
    }

    void openChat( Friend friend ){
        Intent intent = new Intent();
        intent.setClass( getActivity(), ActivitySNSChat.class);
        intent.putExtra("friendid", friend.userId );
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    void openFileExplorer( String deviceID ){
        Intent intent = new Intent(getActivity(), ActivitySNSFileExplorer.class );
        intent.putExtra("DEVICE_ID", deviceID );
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Extras are added only when non-null. A nearby device passes name and ip with startType
     * false, and an SNS contact passes only a name with startType true.
     */
    final void openRemoteControl( String name, String ip, boolean startType ){
        Intent intent = new Intent( getActivity(), ActivityRemoteControl.class );
        if( name != null ) intent.putExtra("DEVICE_NAME", name );
        if( ip != null ) intent.putExtra("DEVICE_IP", ip );
        intent.putExtra("START_TYPE", startType );
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void openLogin(){
        Intent intent = new Intent();
        intent.setClass( getActivity(), ActivitySNSUserLogin.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void openUserInfo(){
        Intent intent = new Intent();
        intent.setClass( getActivity(), ActivitySNSUserInfo.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void openSettings(){
        Intent intent = new Intent();
        intent.setClass( getActivity(), ActivitySetup.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    private void openNewFriend(){
        Intent intent = new Intent();
        intent.setClass( getActivity(), ActivitySNSNewFriend.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Clears devices and lets MediaViewUtils.loadItems refill it, then sets the ListView's height
     * to fit every row.
     */
    final void refreshDeviceList() {
        
        devices.clear();
        
        MediaViewUtils.loadItems(devices);
        
        // The scan button is offered only while SNSManager reports being online.
        if( SNSManager.getInstance().isOnline() ){
            scanButton.setVisibility(View.VISIBLE);
        }else{
            scanButton.setVisibility(View.GONE);
        }
        
        final int itemHeight = MediaViewUtils.dpToPx( getActivity(), 60.0F);
        // Height is rows times the item height, plus 1, plus half a pixel per row by integer
        // division. With 180 px rows and 5 devices it is 5*180 + 1 + 2 = 903 px.
        final int listHeight = devices.size() * itemHeight  + 1 + devices.size()/ 2;
        
        LinearLayout.LayoutParams listLP = (LinearLayout.LayoutParams)deviceListView.getLayoutParams();
        listLP.height = listHeight;
        deviceListView.setLayoutParams(listLP);
        
        // The adapter is invalidated after the height is set, so the rows are redrawn from the
        // refilled list.
        deviceAdapter.notifyDataSetInvalidated();
        
    }
    
    /**
     * Only copies the code and arguments into a Message for the handler, so all UI work happens
     * later in MainChatHandler. Codes not listed here are dropped.
     */
    @Override
    public void dispatch(int message, int arg1, int arg2, Object arg3) {
        // A local copy is taken so the null check and the send use the same reference even if
        // onDestroy clears the field in between.
        final Handler h = handler;
        switch( message ){
        case 161021953:
        case 161021954:
        case 161021955:
        case 161021956:
        case 161021957:
        case 161087489:
        case 161087490:
        case 161153031:
        case 161153041:
        case 161087491:
        case 161087492:
        case 161087493:
        case 161153042:
        case 161087505:
        case 161087508:
        case 161087506:
        case 168439809:
            if( h != null ){
                Message msg = new Message();
                msg.what = message;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = arg3;
                h.sendMessage(msg);
            }
            break;
        case 161022208:
        case 161022225:{
            // these are handed on one second later
            if( h != null ){
                Message msg = new Message();
                msg.what = message;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                msg.obj = arg3;
                h.sendMessageDelayed(msg, 1000L);
            }
        }   break;
        default:
            break;
        }      
    }
    
    /**
     * Online, copyUsers refills friends and both friend views are shown. Offline, the list is
     * cleared and hidden. The height formula matches refreshDeviceList, so an empty list gets 1
     * px.
     */
    final void refreshFriendList() {
        if( SNSManager.getInstance().isOnline() ){
            SNSManager.getInstance().copyUsers(friends);
            friendLayout.setVisibility(View.VISIBLE);
            friendListView.setVisibility(View.VISIBLE);
        }else{
            friends.clear();
            friendLayout.setVisibility(View.GONE);
            friendListView.setVisibility(View.GONE);
        }
        
        int itemHeight = MediaViewUtils.dpToPx( getActivity(), 60.0F);
        final int listHeight = friends.size() * itemHeight  + 1 + friends.size()/ 2;
        LinearLayout.LayoutParams listLP = (LinearLayout.LayoutParams)friendListView.getLayoutParams();
        listLP.height = listHeight;
        friendListView.setLayoutParams(listLP);
        
        friendAdapter.notifyDataSetInvalidated();
    }

    /**
     * Both discovery events lead to one full device refresh through code 161021956. The id and
     * name are not used.
     */
    @Override
    public void onDeviceAdded( String id, String name ) {
        final Handler h = handler;
        if( h != null){
            h.sendEmptyMessage(161021956);
        }
    }

    @Override
    public void onDeviceRemoved( String id, String name ) {
        final Handler h = handler;
        if( h != null){
            h.sendEmptyMessage(161021956);
        }
    }
    
    /**
     * Registers with both event sources once the activity exists. onDestroy removes both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SNSManager.getInstance().addListener(this);
        DiscoveryThread.getInstance().addListener(this);
    }

    @Override
    public void onClick( View v ) {
        
        // A tap on the header's name or avatar opens the login page when offline and the user info
        // page when online.
        if (v.equals(userNameView) || v.equals(userHeadView)) {   
            if(!SNSManager.getInstance().isOnline()){
                openLogin();
            }else{
                openUserInfo();
            }    
        }else if (v.equals(finishButton)) {
            openSettings();            
        }else if (v.equals(scanButton)) {
            // scan a device code; the result arrives in ScanResultListener
            com.google.zxing.client.android.e.a().a(new ScanResultListener(this));
            Intent openCameraIntent = new Intent(getActivity(),CaptureActivity.class);
            startActivity(openCameraIntent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            
        } else if (v.equals(newFriendButton)) {
            openNewFriend();
        }
    }
       
    /**
     * Every view, adapter and listener is wired before the two refresh calls at the end, which
     * need deviceListView, friendListView, scanButton and friendLayout to be set.
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
                
        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        
        View view = inflater.inflate(R.layout.main_menu_chat, null);
                        
        this.userNameView = (TextView)view.findViewById( R.id.menuChatUserName);
        this.userHeadView = (ImageView)view.findViewById( R.id.menuChatUserHead);
        this.userNameView.setOnClickListener(this);
        this.userHeadView.setOnClickListener(this);
        
        this.scanButton = (ImageButton)view.findViewById( R.id.menuFirstScanDevice);
        scanButton.setOnClickListener(this);
        
        this.deviceListView = (ListView) view.findViewById(R.id.menuFirstMyDeviceList );
        this.deviceAdapter = new DeviceListAdapter(this, inflater);
        this.deviceListView.setAdapter(deviceAdapter);
        this.deviceListView.setOnItemClickListener(new DeviceItemClickListener(this));
        
        this.friendListView = (ListView) view.findViewById(R.id.menuChatMyFriendList );
        this.friendAdapter = new FriendListAdapter(this, inflater);
        this.friendListView.setAdapter(friendAdapter);
        this.friendListView.setOnItemClickListener(new FriendItemClickListener(this));
        
        this.friendLayout = (RelativeLayout)view.findViewById(R.id.menuChatFriendLayout);
        this.newFriendButton = (ImageButton)view.findViewById(R.id.menuChatNewFrient);
        this.newFriendButton.setOnClickListener(this);
        this.newFriendFlag = (ImageView)view.findViewById(R.id.menuChatNewFriendRequestFlag);
        
        // Online, the header starts with the thumbnail and name. Offline, it keeps the layout's
        // image and shows the login prompt.
        if( SNSManager.getInstance().isOnline() ){
            setUserHead( SNSManager.getInstance().getThumbnail() );
            userNameView.setText(getUserName());
        }else{
            userNameView.setText(R.string.main_chat_userlogin);
        }
        
        this.finishButton = (ImageButton)view.findViewById( R.id.menuChatSettings);
        finishButton.setOnClickListener(this);
        
        this.refreshDeviceList();
        this.refreshFriendList();
                            
        return view;
    }  
    
    /**
     * removeCallbacksAndMessages(null) drops every pending message, including the one-second
     * delayed ones from dispatch, before the handler is nulled.
     */
    @Override
    public void onDestroy() {
        SNSManager.getInstance().removeListener(this);
        DiscoveryThread.getInstance().removeListener(this);
        if( handler != null ){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
