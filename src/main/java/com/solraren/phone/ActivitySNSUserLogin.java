/*
 * A login form that fills in the saved username and password from AppSettings. Clicking login
 * rejects an empty username and then an empty password, each with a long toast. Otherwise it
 * stores both in savedUsername and savedPassword, clears SNSManager.ready and calls
 * SNSManager.login. The third-party and forgot-password buttons only show fixed short toasts. The
 * register button opens the registration screen with a left-push animation.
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
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

/**
 * Login screen. It rejects empty fields, then starts SNSManager login. Results arrive through
 * dispatch and are forwarded to messageHandler.
 */
public class ActivitySNSUserLogin extends Activity implements View.OnClickListener, SnsCallback  {

	private ImageButton backButton = null;
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private Button loginButton = null;
	private Button forgotPasswordButton = null;
	
	private Button weiboButton = null;
	private Button qqButton = null;
	private Button registerButton = null;
	
	/**
	 * Package-visible copies of the credentials last submitted. They are assigned only after both
	 * fields pass the empty checks.
	 */
	String savedUsername = null;
	String savedPassword = null;
	
	/**
	 * Receives the SNS codes that dispatch filters; onDestroy sets it to null.
	 */
	private Handler messageHandler = new SnsUserLoginHandler(this);
	
	final void goBack() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	/**
	 * A null text is ignored, so no toast appears.
	 */
	final void showToast(String text) {
	    if (text != null) {
	    	CustomToast.makeText(this, text, Toast.LENGTH_SHORT).show();
	    }
	}
	
	/**
	 * getText().toString() does not return null, so only the length checks matter in practice. The
	 * username is checked before the password, so with both empty only the username toast shows.
	 */
	private void login() {
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		if (username == null || username.length() == 0) {
			Toast.makeText(this, R.string.sns_login_error_emptyusername, Toast.LENGTH_LONG).show();
		} else if (password == null || password.length() == 0) {
			Toast.makeText(this, R.string.sns_login_error_emptypassword, Toast.LENGTH_LONG).show();
		} else {
			savedUsername = username;
			savedPassword = password;
			// ready is cleared before the login request is sent.
			SNSManager.getInstance().ready = false;
			SNSManager.getInstance().login(username, password);
		}
	}
	
	private void openRegister() {
		Intent intent = new Intent();
        intent.setClass(this, ActivitySNSUserRegister.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Replaces the saved password in AppSettings; it opens no screen.
	 */
	final void openAccountHelp() {
		AppSettings.setUserPassword(this, "");
	}
	
	@Override
	public void dispatch(int code, int arg1, int arg2, Object obj) {
		// only the SNS events this screen handles are passed to the handler
		if (code == 161021953 || code == 161021954 || code == 161021955
				|| code == 160956433 || code == 160956434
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
		} else if (view.equals(loginButton) == true) {
			login();
		} else if (view.equals(weiboButton) == true) {
			showToast("暂不开放第三方账号登录");
		} else if (view.equals(qqButton) == true) {
			showToast("暂不开放第三方账号登录");
		} else if (view.equals(registerButton) == true) {
			openRegister();
		} else if (view.equals(forgotPasswordButton) == true) {
			showToast("请访问 http://v.sns.example 找回密码");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
        
		setContentView(R.layout.activity_sns_userlogin);
		
		backButton = (ImageButton) findViewById(R.id.snsLoginBack);
		backButton.setOnClickListener(this);
		usernameEdit = (EditText) findViewById(R.id.snsLoginUserName);
		passwordEdit = (EditText) findViewById(R.id.snsLoginPasswd);
		loginButton = (Button) findViewById(R.id.snsLoginBtn);
		loginButton.setOnClickListener(this);
		forgotPasswordButton = (Button) findViewById(R.id.snsloginForgotPasswd);
		forgotPasswordButton.setOnClickListener(this);
		
		weiboButton = (Button) findViewById(R.id.snsLoginByWeibo);
		qqButton = (Button) findViewById(R.id.snsLoginByQQ);
		// Sets 24 by 24 icons to the left of both third-party buttons.
		MediaViewUtils.setDrawableLeft(this, weiboButton, R.drawable.sns_login_other_icon_weibo, 24, 24);
		MediaViewUtils.setDrawableLeft(this, qqButton, R.drawable.sns_login_other_icon_qq, 24, 24);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		
		registerButton = (Button) findViewById(R.id.snsRegister);
		registerButton.setOnClickListener(this);
		
		// Registration with SNSManager happens before the form is filled. Each saved value is
		// written into the form only when it is non-null.
		SNSManager.getInstance().addListener(this);
		
		String username = AppSettings.getUserName();
		String password = AppSettings.getUserPassword();
		if (username != null) {
			usernameEdit.setText(username);
		}
		if (password != null) {
			passwordEdit.setText(password);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration from onCreate. Once the handler is null, dispatch posts
		// nothing.
		SNSManager.getInstance().removeListener(this);
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		
		super.onDestroy();
	}
}
