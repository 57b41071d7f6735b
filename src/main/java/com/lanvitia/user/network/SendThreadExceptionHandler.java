/*
 * Records "threadName-message" through LocalStorage.saveUserError and prints the stack trace when
 * the thread it is attached to dies from an uncaught exception.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.util.LocalStorage;

class SendThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	final UserSession session;

    SendThreadExceptionHandler(UserSession session) {
    	this.session = session;
    }

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		LocalStorage.saveUserError(thread.getName()+"-"+throwable.getMessage());
		throwable.printStackTrace();
	}
}
