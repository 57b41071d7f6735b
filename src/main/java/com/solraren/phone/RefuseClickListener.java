/*
 * Declines an incoming call: closes the replying window and stops its ring, sends the call id
 * through SNSManager, and shows a short toast.
 */
package com.solraren.phone;

import android.view.View;
import android.widget.Toast;

import com.solraren.sns.SNSManager;

class RefuseClickListener implements View.OnClickListener {
	final ReplyingCallWindow owner;
	private final String callId;
	
	RefuseClickListener(ReplyingCallWindow window, String callId) {
		owner = window;
		this.callId = callId;
	}

	@Override
	public void onClick(View view) {
		owner.hide();
		SNSManager.getInstance().sendEvent(callId);
		
		Toast.makeText(owner.context, "拒绝", Toast.LENGTH_SHORT).show();
	}

}
