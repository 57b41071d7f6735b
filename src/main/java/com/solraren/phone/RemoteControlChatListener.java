package com.solraren.phone;

import android.util.Log;

import com.solraren.sns.SnsEventListener;
import com.solraren.sns.SnsRoomMessage;

class RemoteControlChatListener implements SnsEventListener {

	final ActivityRemoteControl remoteControl;
	
	RemoteControlChatListener(ActivityRemoteControl remoteControl)
	{
		this.remoteControl = remoteControl;
	}
	
	@Override
	public void onEvent(int event, int arg0, int arg1, Object arg2) {
		switch (event) {
		// Only this event code is handled. arg2 must be an SnsRoomMessage. A bad cast or a throw
		// from handleJsonCommand is caught and printed, which also skips the log line.
		case 161022464: {
			try {
				SnsRoomMessage chatRoomMsg = (SnsRoomMessage) arg2;
				this.remoteControl.handleJsonCommand(chatRoomMsg.body);
				Log.e("ActivityRemoteControl",
						"SnsChartRoomMessageListener--> msgBody: "
								+ chatRoomMsg.body);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
			break;

		default:
			break;
		}
	}
}
