/*
 * Changes the user's password. The current password, a new one and its confirmation are checked
 * locally, then sent through SNSManager.updateSetting while a loading dialog shows. The activity
 * registers as an SNSManager listener, and dispatch forwards two result types to
 * ChangePasswdHandler on the UI thread. onDestroy dismisses the dialog, unregisters and clears
 * pending messages, so no result reaches a destroyed screen.
 */
package com.solraren.phone;

import android.app.Activity;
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
import android.widget.Toast;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

public class ActivitySNSUserChangePasswd extends Activity implements OnClickListener, SnsCallback{
	
	private ImageButton backButton = null;
	private EditText orgPasswordInput = null;
	EditText newPasswordInput = null;
	private EditText confirmPasswordInput = null;
	private Button changeButton = null;
	LoadingDialog loadingDialog = null;
	final private int requestLimit = 256;
	private Handler handler = new ChangePasswdHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_sns_userchangepasswd);
				
		backButton = (ImageButton) findViewById(R.id.snsChangePasswdBack);
		backButton.setOnClickListener(this);
		orgPasswordInput = (EditText) findViewById(R.id.snsChangePasswdOrgPasswd);
		newPasswordInput = (EditText) findViewById(R.id.snsChangePasswdNewPasswd);
		confirmPasswordInput = (EditText) findViewById(R.id.snsChangePasswordConfirm);
		changeButton = (Button) findViewById(R.id.snsChangeBtn);
		changeButton.setOnClickListener(this);
		
		loadingDialog = new LoadingDialog(this);
		// Paired with removeListener in onDestroy; between the two calls this screen receives
		// every SNSManager dispatch and filters it.
		SNSManager.getInstance().addListener(this);
		orgPasswordInput.setText("");
		newPasswordInput.setText("");
		confirmPasswordInput.setText("");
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
			// Passing null removes every queued message and callback; nulling the field makes
			// dispatch drop later results.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		
		super.onDestroy();
	}

	final void closeActivity(){
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	/**
	 * A null string is ignored, so a caller can pass an optional message without checking it.
	 */
	final void showToast(String str){
		if (str != null){
			CustomToast.makeText(this, str, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void submitPasswordChange(){
		String orgPassword = orgPasswordInput.getText().toString();
		String newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();
		
		// The checks run in this order and stop at the first failure, each with its own toast:
		// empty current password, empty new password, mismatch, then length.
		if (orgPassword == null || orgPassword.length() == 0){
			CustomToast.makeText(this, R.string.sns_login_error_emptypassword, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (newPassword == null || newPassword.length() == 0){
			CustomToast.makeText(this, R.string.sns_login_error_emptypassword, Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!newPassword.equals(confirmPassword)){
			CustomToast.makeText(this, R.string.sns_register_error_password_unmatched, Toast.LENGTH_LONG).show();
			return;
		}
		
		// Length is checked after the match, so "abc" typed twice fails only here, while "abcdef"
		// and "abcdeg" fail on the mismatch.
		if (newPassword.length() < 6){
			CustomToast.makeText(this, R.string.sns_register_error_password_length, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The request carries the current and the new password. The dialog stays up until the
		// result handler acts or onDestroy dismisses it.
		loadingDialog.show(R.string.sns_registering);
		SNSManager.getInstance().updateSetting(orgPassword, newPassword);
	}
	
	// Forwards the password update results to the UI thread
	@Override
	public void dispatch(int msgType, int status, int size, Object obj) {
		// Other message types are ignored; matching ones carry type, status, size and payload in
		// what, arg1, arg2 and obj.
		if (msgType == 160956419 || 
				msgType == 160956420) 
		{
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
		if (v.equals(backButton)){
			closeActivity();
		}else if (v.equals(changeButton)){
			submitPasswordChange();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
}
