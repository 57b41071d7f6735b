/*
 * A settings screen with five on/off preferences kept in AppSettings and a button that opens the
 * about screen. onCreate gives each CheckBox its own switch drawable and sets its saved state.
 * Only after that does it attach the listener, so filling in the saved values does not write them
 * back. Each later toggle writes its new value at once through onCheckedChanged.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.solraren.common.AppSettings;

public class ActivitySetup extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageButton backButton = null;
	private Button aboutButton = null;
	
	private CheckBox notificationCheck = null;
	private CheckBox voiceCheck = null;
	private CheckBox shakeCheck = null;
	private CheckBox onlyWifiPicCheck = null;
	private CheckBox onlyWifiVideoCheck = null;
	
	private void goBack() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	private void openAbout() {
		Intent intent = new Intent();
        intent.setClass(this, ActivityAbout.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Converts 62 by 29 dp to pixels and uses that size for both images and the list. The checked
	 * state is added first and the empty state set last, because StateListDrawable uses the first
	 * state that matches. In the other order, the off image would always show.
	 */
	private StateListDrawable createToggleDrawable() {
		StateListDrawable stateDrawable = new StateListDrawable();
		
		int width = MediaViewUtils.dpToPx(this, 62.0f), height = MediaViewUtils.dpToPx(this, 29.0f);
		Drawable onDrawable = getResources().getDrawable(R.drawable.common_on);
		onDrawable.setBounds(0, 0, width, height);
		Drawable offDrawable = getResources().getDrawable(R.drawable.common_off);
		offDrawable.setBounds(0, 0, width, height);
		
		// A new instance is built for each CheckBox, since a StateListDrawable holds its current
		// state, and one shared instance would show the same image on every box.
		stateDrawable.addState(new int[] {android.R.attr.state_checked}, onDrawable);
		stateDrawable.addState(new int[] {}, offDrawable);
		stateDrawable.setBounds(0, 0, width, height);
		
		return stateDrawable;
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (button.getId() == notificationCheck.getId()) {
			AppSettings.setNewMessageNotification(this, checked);
		} else if (button.getId() == voiceCheck.getId()) {
			AppSettings.setNewMessageRing(this, checked);
		} else if (button.getId() == shakeCheck.getId()) {
			AppSettings.setNewMessageVibrator(this, checked);
		} else if (button.getId() == onlyWifiPicCheck.getId()) {
			AppSettings.setOnlyWifiDownloadPic(this, checked);
		} else if (button.getId() == onlyWifiVideoCheck.getId()) {
			AppSettings.setOnlyWifiPlayVideo(this, checked);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == backButton.getId()) {
			goBack();
		} else if (view.getId() == aboutButton.getId()) {
			openAbout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.activity_setup);
		
		backButton = (ImageButton) findViewById(R.id.settingsBack);
		backButton.setOnClickListener(this);
		
		aboutButton = (Button) findViewById(R.id.settingsAboutBtn);
		MediaViewUtils.setDrawableRight(this, aboutButton, R.drawable.common_arrow_right, 16, 16);
		aboutButton.setOnClickListener(this);
		
		notificationCheck = (CheckBox) findViewById(R.id.settingsNewMessageNotificationCheck);
		voiceCheck = (CheckBox) findViewById(R.id.settingsNewMessageVoiceCheck);
		shakeCheck = (CheckBox) findViewById(R.id.settingsNewMessageShakeCheck);
		onlyWifiPicCheck = (CheckBox) findViewById(R.id.settingsOnlyWifiDownPicCheck);
		onlyWifiVideoCheck = (CheckBox) findViewById(R.id.settingsOnlyWifiPlayVideoCheck);
		
		// setCompoundDrawables uses the bounds already set in createToggleDrawable; without them,
		// the image would not be drawn.
		notificationCheck.setCompoundDrawables(createToggleDrawable(), null, null, null);
		voiceCheck.setCompoundDrawables(createToggleDrawable(), null, null, null);
		shakeCheck.setCompoundDrawables(createToggleDrawable(), null, null, null);
		onlyWifiPicCheck.setCompoundDrawables(createToggleDrawable(), null, null, null);
		onlyWifiVideoCheck.setCompoundDrawables(createToggleDrawable(), null, null, null);
		
		// Saved values are applied before any listener is attached. setChecked here therefore does
		// not call back into AppSettings.
		notificationCheck.setChecked(AppSettings.getNewMessageNotification());
		voiceCheck.setChecked(AppSettings.getNewMessageRing());
		shakeCheck.setChecked(AppSettings.getNewMessageVibrator());
		onlyWifiPicCheck.setChecked(AppSettings.getOnlyWifiDownloadPic());
		onlyWifiVideoCheck.setChecked(AppSettings.getOnlyWifiPlayVideo());
		
		notificationCheck.setOnCheckedChangeListener(this);
		voiceCheck.setOnCheckedChangeListener(this);
		shakeCheck.setOnCheckedChangeListener(this);
		onlyWifiPicCheck.setOnCheckedChangeListener(this);
		onlyWifiVideoCheck.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Nothing to release: the screen registers with no manager, and it holds no handler or
		// dialog.
		super.onDestroy();
	}
}
