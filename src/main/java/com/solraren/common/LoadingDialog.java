package com.solraren.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.phone.R;

/**
 * Modal "loading" dialog: a spinner with a line of text. show(), hide() and dismiss() come from
 * Dialog.
 */
public class LoadingDialog extends Dialog {
	private final TextView textView;

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		textView = new TextView(context);
		textView.setPadding(pad, 0, 0, 0);
		textView.setText(R.string.common_loading);
		layout.addView(textView);
		setContentView(layout);
		setCancelable(false);
	}

	public void show(String text) {
		textView.setText(text);
		show();
	}

	public void show(int textRes) {
		show(getContext().getString(textRes));
	}
}
