/*
 * Forwards each notification to one optional MessageHandler; the string argument is unused, and
 * nothing happens while no callback is set.
 */
package com.lanvitia.user.dispatch;

import com.lanvitia.user.listener.MessageHandler;
import com.lanvitia.user.notification.Notification2;

public class EventRelay {
	
	private MessageHandler callback = null;

	public void setCallback(MessageHandler callback) {
		this.callback = callback;
	}

	public void forward(String string, Notification2 note) {
		if(callback != null) callback.handle(note);
	}

}
