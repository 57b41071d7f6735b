/*
 * Shows a static screen with one back button. The back key and the button both go through
 * exitActivity, which finishes the screen and plays the slide-right transition.
 */
package com.solraren.phone;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 版权声明：静态文字和返回按钮，从“关于”界面打开。
 */
public class ActivityAboutCopyright extends Activity implements View.OnClickListener {

	private void exitActivity() {
		finish();
		// overridePendingTransition has to follow finish() so this animation replaces the default
		// one.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public void onBackPressed() {
		exitActivity();
	}

	@Override
	public void onClick(View v) {
		exitActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_about_copyright);
		findViewById(R.id.settingsCopyrightBack).setOnClickListener(this);
	}
}
