package com.solraren.phone;

import android.content.DialogInterface;

class ChatRoomDismissListener implements DialogInterface.OnClickListener {

	final ActivitySNSChatRoomChat chat;
	
	ChatRoomDismissListener(ActivitySNSChatRoomChat chat)
	{
		this.chat = chat;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only closes the dialog. Nothing is sent to SNSManager and the activity stays open.
		dialog.dismiss();
	}
}
