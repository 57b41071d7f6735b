/*
 * Leaves the room by sending a report for roomId through SNSManager, then dismisses the dialog and
 * finishes the activity.
 */
package com.solraren.phone;

import android.content.DialogInterface;

import com.solraren.sns.SNSManager;

class ChatRoomLeaveListener implements DialogInterface.OnClickListener {

	final ActivitySNSChatRoomChat chat;
	
	ChatRoomLeaveListener(ActivitySNSChatRoomChat chat)
	{
		this.chat = chat;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SNSManager.getInstance()
				.sendReport(this.chat.roomId);
		// Dismissing before finish() keeps the dialog from outliving the activity's window.
		dialog.dismiss();
		this.chat.finish();
	}
}
