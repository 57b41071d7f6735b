/*
 * A registration form that checks its fields in a fixed order and shows a long toast for the first
 * rule that fails. The rules are: username not empty, email containing "@", password not empty,
 * confirmation equal to the password, username length 6 to 16, password length at least 6.
 * Example: username "abc" with every other field valid fails the username length rule. When all
 * rules pass, it keeps the credentials, shows the loading dialog and calls SNSManager.register.
 * The result comes back through dispatch and messageHandler.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.common.LoadingDialog;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

/**
 * Registration screen. It validates the form locally, then calls SNSManager.register. Results come
 * back through dispatch and are forwarded to messageHandler.
 */
public class ActivitySNSUserRegister extends Activity implements View.OnClickListener, SnsCallback {
	private ImageButton backButton = null;
	private EditText usernameEdit = null;
	private EditText emailEdit = null;
	private EditText passwordEdit = null;
	private EditText passwordConfirmEdit = null;
	private Button registerButton = null;
	
	String pendingUsername = null;
	String pendingPassword = null;
	
	LoadingDialog loadingDialog = null;
	
	private final int successMsg = 256;
	
	/**
	 * Receives the codes dispatch forwards; onDestroy sets it to null.
	 */
	Handler messageHandler = new SnsUserRegisterHandler(this);
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	final void showToast(String text) {
	    if (text != null) {
	    	CustomToast.makeText(this, text, Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * Finishes this screen before it starts the profile screen, so going back from the profile
	 * does not return to the registration form.
	 */
	final void goToUserInfo()
	{
		finish();
		
		Intent intent = new Intent();
        intent.setClass(this, ActivitySNSUserInfo.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void submitRegister() {
		String username = usernameEdit.getText().toString();
		String email = emailEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Compared with equals, so a confirmation that differs only in letter case fails.
		String comfirmPassword = passwordConfirmEdit.getText().toString();
		if (username == null || username.length() == 0) {
			CustomToast.makeText(this, R.string.sns_login_error_emptyusername, Toast.LENGTH_LONG).show();
		} else if (email == null || email.length() == 0 || email.contains("@") == false) {
			CustomToast.makeText(this, R.string.sns_login_error_email, Toast.LENGTH_LONG).show();
		} else if (password == null || password.length() == 0) {
			CustomToast.makeText(this, R.string.sns_login_error_emptypassword, Toast.LENGTH_LONG).show();
		} else if (password.equals(comfirmPassword) == false) {
			CustomToast.makeText(this, R.string.sns_register_error_password_unmatched, Toast.LENGTH_LONG).show();
		} else if (username.length() > 16 || username.length() < 6) {
			CustomToast.makeText(this, R.string.sns_register_error_username_length, Toast.LENGTH_LONG).show();
		} else if (password.length() < 6) {
			CustomToast.makeText(this, R.string.sns_register_error_password_length, Toast.LENGTH_LONG).show();
		} else {
			// Kept in package-visible fields for SnsUserRegisterHandler, since registration
			// completes later through dispatch.
			pendingUsername = username;
			pendingPassword = password;
			// loadingDialog is created in onCreate, so it is non-null here. This dialog is
			// dismissed in onDestroy.
			loadingDialog.show(R.string.sns_registering);
			// The fourth argument is passed as null.
			SNSManager.getInstance().register(username, password, email, null);
		}
	}
	
	/**
	 * Replaces the saved password in AppSettings; it opens no screen.
	 */
	final void openAccountHelp() {
		AppSettings.setUserPassword(this, "");
	}
	
	@Override
	public void dispatch(final int code, int arg1, int arg2, Object obj) {
		// only the SNS events this screen handles are passed to the handler
		if (code == 161021953 || code == 161021954
				|| code == 160956417 || code == 160956418) {
			if (messageHandler != null) {
				Message msg = new Message();
				msg.what = code;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				messageHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(backButton) == true) {
			goBack();
		} else if (view.equals(registerButton) == true) {
			submitRegister();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        
		setContentView(R.layout.activity_sns_userregister);
		
		backButton = (ImageButton) findViewById(R.id.snsRegisterBack);
		backButton.setOnClickListener(this);
		usernameEdit = (EditText) findViewById(R.id.snsRegisterUserName);
		emailEdit = (EditText) findViewById(R.id.snsRegisterEmail);
		passwordEdit = (EditText) findViewById(R.id.snsRegisterPasswd);
		passwordConfirmEdit = (EditText) findViewById(R.id.snsRegisterPasswdConfirm);
		registerButton = (Button) findViewById(R.id.snsRegisterBtn);
		registerButton.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		SNSManager.getInstance().addListener(this);
		
		// Resets the pending credentials and clears every field, so the form always starts empty.
		pendingUsername = "";
		pendingPassword = "";
		usernameEdit.setText("");
		emailEdit.setText("");
		passwordEdit.setText("");
		passwordConfirmEdit.setText("");
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the listener registration and clears the handler. dispatch checks for null, so
		// nothing is posted afterwards.
		SNSManager.getInstance().removeListener(this);
		// The dialog is dismissed before the activity is destroyed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		
		super.onDestroy();
	}
}
