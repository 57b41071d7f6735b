/*
 * Hands a request notification and its result to one optional ResultCallback; routing does nothing
 * until setListener supplies one.
 */
package com.lanvitia.user.dispatch;

import com.lanvitia.user.listener.ResultCallback;
import com.lanvitia.user.notification.Notification2;

public class MessageRouter {

	private ResultCallback listener = null;
	
	public void route(Notification2 request, Object result) {
		if(listener != null) listener.onResult(request, result);
	}

	public void setListener(ResultCallback callback) {
		this.listener = callback;
	}
	
}
