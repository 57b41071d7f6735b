package com.solraren.phone;

import android.util.Log;

import com.solraren.sns.SnsCallback;
import com.solraren.sns.DeviceCommand;

class RemoteControlChatListener implements SnsCallback {

	final ActivityRemoteControl remoteControl;
	
	RemoteControlChatListener(ActivityRemoteControl remoteControl)
	{
		this.remoteControl = remoteControl;
	}
	
	@Override
	public void dispatch(int event, int arg0, int arg1, Object arg2) {
		switch (event) {
		// Only this event code is handled. arg2 must be a DeviceCommand. A bad cast or a throw
		// from handleJsonCommand is caught and printed, which also skips the log line.
		case 161022464: {
			try {
				DeviceCommand chatRoomMsg = (DeviceCommand) arg2;
				this.remoteControl.handleJsonCommand(chatRoomMsg.params);
				Log.e("ActivityRemoteControl",
						"SnsChartRoomMessageListener--> msgBody: "
								+ chatRoomMsg.params);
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
