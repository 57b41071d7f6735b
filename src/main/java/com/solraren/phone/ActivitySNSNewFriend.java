/*
 * Provides a screen for finding users and reviewing friend requests. It registers as an SNSManager
 * listener, and dispatch forwards six result types to NewFriendHandler on the UI thread. A search
 * passes the typed text to SNSManager.clearCache and shows a loading dialog. Two panels, search
 * results and friend requests, slide in and out, and back hides the visible panel, search results
 * first, before leaving. The request list is a copy of SNSManager's channels refilled by
 * refreshStatusList, and a flag icon shows while the manager reports an offline channel; onDestroy
 * unregisters and clears the handler queue.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.Friend;
import com.solraren.sns.FriendEntry;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.ArrayList;
import java.util.List;

public class ActivitySNSNewFriend extends Activity implements OnClickListener, OnEditorActionListener, SnsCallback {

	private ImageButton backButton = null;
	private Button newFriendsButton = null;
	
	private EditText searchInput = null;	
	private ImageButton searchButton = null;
	LoadingDialog loadingDialog = null;
	
	List<Friend> searchResults = new ArrayList<Friend>();
	LinearLayout searchResultArea = null;
	private ListView searchResultList = null;
	SearchResultAdapter2 searchAdapter = null;
	
	/**
	 * Backing list for the request panel; refreshStatusList overwrites it from SNSManager's
	 * channels.
	 */
	List<FriendEntry> requestList = new ArrayList<FriendEntry>();
	private LinearLayout statusArea = null;
	private ListView statusList = null;
	private FriendRequestAdapter statusAdapter = null;
	private ImageView requestFlag = null;
	private Handler handler = new NewFriendHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_sns_newfriend);
				
		backButton = (ImageButton) findViewById(R.id.snsNewFriendBack);
		backButton.setOnClickListener(this);
		
		newFriendsButton = (Button) findViewById(R.id.snsNewFriendsBtn);
		MediaViewUtils.setDrawableRight(this, newFriendsButton, R.drawable.common_arrow_right, 16, 16);
		newFriendsButton.setOnClickListener(this);
		
		searchInput = (EditText) findViewById(R.id.snsNewFriendName);
		searchInput.setOnEditorActionListener(this);
		
		searchButton = (ImageButton) findViewById(R.id.snsNewFriendSearchBtn);
		searchButton.setOnClickListener(this);
		
		searchResultArea = (LinearLayout) findViewById(R.id.snsNewFriendSearchResultArea);
		searchResultList = (ListView) findViewById(R.id.snsNewFriendSearchResultList);
		searchAdapter = new SearchResultAdapter2(this);
		searchResultList.setAdapter(searchAdapter);
		
		statusArea = (LinearLayout) findViewById(R.id.snsNewFriendStatusArea);
		statusList = (ListView) findViewById(R.id.snsNewFriendStatusList);
		statusAdapter = new FriendRequestAdapter(this);
		statusList.setAdapter(statusAdapter);
		// This must run after statusAdapter is created, since refreshStatusList notifies that
		// adapter.
		refreshStatusList();
		
		requestFlag = (ImageView) findViewById(R.id.snsNewFriendRequestFlag);
		updateRequestFlag();
		
		// Created once here and reused by every search; onDestroy dismisses it.
		loadingDialog = new LoadingDialog(this);
		SNSManager.getInstance().addListener(this);
		
		// A positive FRIEND_UID opens the screen with the request panel already showing; a missing
		// extra gives -1 and keeps the panel hidden.
		if (getIntent().getIntExtra("FRIEND_UID", -1) > 0)
			showStatusArea();
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		SNSManager.getInstance().removeListener(this);
		
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The default true marks the key as consumed; only the fallback branches return what the
		// base class decides.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes one layer per press: with both panels open, the first press hides the
			// search results, the second hides the requests, and the third falls to the default
			// handling.
			if (searchResultArea.getVisibility() == View.VISIBLE){
				hideSearchResultArea();
			}else if (statusArea.getVisibility() == View.VISIBLE){
				hideStatusArea();
			}else{
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	final void updateRequestFlag(){
		if (SNSManager.getInstance().hasOfflineChannel())
			requestFlag.setVisibility(View.VISIBLE);
		else
			requestFlag.setVisibility(View.GONE);
	}
	
	private void closeActivity(){
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	private void submitSearch(){
		String search = searchInput.getText().toString();
		
		// An empty query sends nothing and shows no dialog.
		if (search == null || search.length() == 0){
			return;
		}
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the loading dialog covers the screen.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		loadingDialog.show();
		SNSManager.getInstance().clearCache(search);
	}
		
	final void refreshStatusList(){
		SNSManager.getInstance().copyChannels(requestList);
		// Runs after the copy so the list view rereads requestList.
		statusAdapter.notifyDataSetInvalidated();
	}
	
	final void showSearchResultArea(){
		// The visibility check keeps repeated calls from replaying the slide-in animation; the
		// hide methods use the same guard for slide-out.
		if (searchResultArea.getVisibility() != View.VISIBLE){
			searchResultArea.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			searchResultArea.startAnimation(anim);
		}
	}
	
	private void hideSearchResultArea(){
		if (searchResultArea.getVisibility() != View.GONE){
			searchResultArea.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			searchResultArea.startAnimation(anim);
		}
	}
	
	private void showStatusArea(){
		if (statusArea.getVisibility() != View.VISIBLE){
			statusArea.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			statusArea.startAnimation(anim);
		}
	}
	
	private void hideStatusArea(){
		if (statusArea.getVisibility() != View.GONE){
			statusArea.setVisibility(View.GONE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			statusArea.startAnimation(anim);
		}
	}
	
	// Forwards the SNS results this screen handles to the UI thread
	@Override
	public void dispatch(int msgType, int status, int size, Object obj) {
		// Other message types are ignored; matching ones carry type, status, size and payload in
		// what, arg1, arg2 and obj.
		if (msgType == 161087504 ||
				msgType == 161087505 ||
				msgType == 161087508 ||
				msgType == 161087509 ||
				msgType == 161087506 ||
				msgType == 161087507) 
		{
			// The handler is null after onDestroy, so late results are dropped.
			if (handler != null)
			{
				Message message = new Message();
				message.what = msgType;
				message.arg1 = status;
				message.arg2 = size;
				message.obj = obj;

				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()){
			closeActivity();
		}else if (v.getId() == newFriendsButton.getId()){
			// The requests button toggles its panel rather than only opening it.
			if (statusArea.getVisibility() == View.VISIBLE)
				hideStatusArea();
			else
				showStatusArea();
		}else if (v.getId() == searchButton.getId()){
			// The request panel is closed before a search starts.
			hideStatusArea();
			submitSearch();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Either the keyboard's search action or an Enter key submits. Returning true consumes the
		// event, so the editor's default action does not also run.
		if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
			submitSearch();
			return true;
		}
		return false;
	}
}
