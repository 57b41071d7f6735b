/*
 * Shows one SNS contact, found by the USER_ID intent extra, and lets the user change its mark name
 * or remove it. onCreate looks the contact up through SNSManager and finishes at once if none is
 * found; otherwise it binds the views, registers this screen as an SNSManager listener and fills
 * the fields. Save and remove each start a request on SNSManager and show a loading dialog.
 * dispatch forwards four result types to FriendInfoHandler on the UI thread. onDestroy unregisters
 * and drops pending handler messages, so no result reaches a destroyed screen.
 */
package com.solraren.phone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

public class ActivitySNSFriendInfo extends Activity implements OnClickListener, SnsCallback {
	
	private ImageButton backButton = null;
	private ImageButton saveButton = null;
	private Button removeFriendButton = null;
	
	private ImageView headImage = null;
	private EditText markNameInput = null;
	private TextView nickNameView = null;	
	private TextView introView = null;
	private TextView sexView = null;
	private LoadingDialog loadingDialog = null;
	final private int requestLimit = 256;
	
	Friend friend = null;
	private Handler messageHandler = new FriendInfoHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_sns_friendinfo);
				
		// A missing extra yields -1, and whatever getUserById returns for that id decides whether
		// the screen stays open.
		int userid = getIntent().getIntExtra("USER_ID", -1);
		friend = SNSManager.getInstance().getUserById(userid);
		// Returning here skips view binding and listener registration, so the view fields stay
		// null when no contact was found.
		if (friend == null){
			finishWithResult(RESULT_CANCELED);
			return;
		}
						
		removeFriendButton = (Button) findViewById(R.id.snsRemoveFriendBtn);
		backButton = (ImageButton) findViewById(R.id.snsFriendInfoBack);
		saveButton = (ImageButton) findViewById(R.id.snsFriendInfoSave);
		markNameInput = (EditText) findViewById(R.id.snsFriendInfoMarkname);
		nickNameView = (TextView) findViewById(R.id.snsFriendInfoNickName);
		headImage = (ImageView) findViewById(R.id.snsFriendInfoHead);
		introView = (TextView) findViewById(R.id.snsFriendInfoIntro);
		sexView = (TextView) findViewById(R.id.snsFriendInfoSex);
		
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		removeFriendButton.setOnClickListener(this);
		
		// Registered after the views exist, so a dispatched result can update them; paired with
		// removeListener in onDestroy.
		SNSManager.getInstance().addListener(this);
		
		showFriendInfo();
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		SNSManager.getInstance().removeListener(this);
		if (messageHandler != null)
		{
			// Passing null clears every queued message and callback, and nulling the field makes
			// dispatch drop later results instead of posting them to a finished activity.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.onDestroy();
	}
	
	private void showFriendInfo(){
		// The editable field starts with the current userName, which saveMarkName compares against
		// to skip unchanged saves.
		markNameInput.setText(friend.userName);
		nickNameView.setText(friend.nickname);
				
		// When no avatar bitmap comes back, setHeadBitmap falls back to the online-user icon.
		Bitmap head = SNSManager.getInstance().getUserAvatar(friend, true);
		setHeadBitmap(head);
		introView.setText("");
		sexView.setText("");
	}
	
	private void setHeadBitmap(Bitmap bitmap){
		if (bitmap == null){
			headImage.setImageResource(R.drawable.main_menu_icon_user_online);
		}
		else{
			headImage.setImageBitmap(bitmap);
		}
	}
	
	private void removeFriend(){
		showLoadingDialog();
		// Nothing is awaited here; the dialog stays up until hideLoadingDialog is called or
		// onDestroy dismisses it.
		SNSManager.getInstance().removeUser(friend);
	}
	
	private void saveMarkName(){
		String markName = markNameInput.getText().toString();
		// Empty input is rejected with a toast. Input equal to the current name sends no request
		// and shows no dialog, so saving "Bob" unchanged does nothing.
		if (markName.length() == 0){
			CustomToast.makeText(this, R.string.sns_friend_error_emptymarkname, Toast.LENGTH_LONG).show();
			return;
		}
		if (!markName.equals(friend.userName)){
			showLoadingDialog();
			SNSManager.getInstance().setUserName(friend, markName);
		}
	}
	
	private void showLoadingDialog(){
		// The dialog is created lazily and then reused, so repeated saves or removals show the
		// same dialog.
		if (loadingDialog == null){
			loadingDialog = new LoadingDialog(this); 
		}
		loadingDialog.show();
	}
	
	final void hideLoadingDialog(){
		if (loadingDialog != null){
			loadingDialog.dismiss();
		}
	}
	
	// Forwards the SNS results this screen handles to the UI thread
	@Override
	public void dispatch(int msgType, int status, int size, Object obj) {
		// Other SNSManager message types are ignored. Matching ones are copied into a Message
		// whose what, arg1, arg2 and obj carry the type, status, size and payload.
		if (msgType == 161087510 ||
			msgType == 161087511 ||
			msgType == 161087512 ||
			msgType == 161087513) 
		{
			if (messageHandler != null)
			{
				Message message = new Message();
				message.what = msgType;
				message.arg1 = status;
				message.arg2 = size;
				message.obj = obj;

				messageHandler.sendMessage(message);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.equals(backButton)){
			finishWithResult(RESULT_CANCELED);
		}else if (v.equals(removeFriendButton)){
			removeFriend();
		}else if (v.equals(saveButton)){
			saveMarkName();
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}
	
	void finishWithResult(int resultCode){
		// The result is set before finish so the caller receives it; the transition override after
		// finish replaces the default exit animation.
		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
