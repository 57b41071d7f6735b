package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the QR scanner library's capture screen, a camera device that is not rebuilt here.
 * Instead of decoding camera frames it takes the code's text from a text field; "OK" hands it to
 * the callback registered with e.a().a(f) and closes the screen.
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		codeText = new EditText(this);
		codeText.setSingleLine(true);
		layout.addView(codeText);
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(this);
		layout.addView(ok);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		String text = codeText.getText().toString().trim();
		if (text.length() > 0) {
			e.a().deliver(text);
			finish();
		}
	}
}
