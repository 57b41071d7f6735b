/*
 * Handles the feedback dialog buttons for ActivityAbout. Submit sends the entered text and contact
 * as URL parameters through the activity's loader while a progress dialog shows. Any other button
 * only clears the fields and closes the dialog.
 */
package com.solraren.phone;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solraren.common.UrlParams;

class FeedbackClickListener implements View.OnClickListener {
	private EditText nameEdit = null;
	private EditText contactEdit = null;
	final ActivityAbout activity;

	public FeedbackClickListener(final ActivityAbout formActivity, EditText name,
			EditText contact) {
		activity = formActivity;
		this.nameEdit = null;
		this.contactEdit = null;
		this.nameEdit = name;
		this.contactEdit = contact;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_trueFeedBack:
			String content = nameEdit.getText().toString();
			String contact = contactEdit.getText().toString();

			// Empty content shows a toast and returns early, leaving the dialog open with its
			// fields intact.
			if (content.length() > 0) {
				String url = activity.getTarget();
				// Both values are URI-encoded before being set as parameters on the activity's
				// target URL.
				url = UrlParams.setParam(url, "content", Uri.encode(content));
				url = UrlParams.setParam(url, "contact", Uri.encode(contact));

				// 显示进度对话框
				activity.loadingDialog.show(R.string.about_feedback_submitting);

				// 提交用户反馈
				activity.imageLoader.load(activity.handler, url, 2, 1);
			} else {
				Toast.makeText(activity, R.string.about_feedback_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
		// A submit has no break, so it continues here too: the fields are cleared and the dialog
		// is closed.
		default:
			nameEdit.setText("");
			contactEdit.setText("");
			activity.feedbackDialog.dismiss();
			break;
		}
	}
}
