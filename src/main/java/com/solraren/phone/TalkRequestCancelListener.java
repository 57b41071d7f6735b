/*
 * Cancels an outgoing talk request by sending a packet with a null body for callId through
 * SNSManager, then finishes the activity. Only TalkRequestHandler's first reply fills callId.
 */
package com.solraren.phone;

import android.view.View;
import android.view.View.OnClickListener;

import com.solraren.sns.SNSManager;

class TalkRequestCancelListener implements OnClickListener {

	final ActivitySNSChatTalkRequest request;
	
	TalkRequestCancelListener(ActivitySNSChatTalkRequest request)
	{
		this.request = request;
	}
	
	@Override
	public void onClick(View v) {
		SNSManager.getInstance()
				.sendPacket(request.callId, null);
		request.finish();
	}
}
