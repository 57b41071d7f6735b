package com.solraren.webrtc;

import android.app.Activity;
import android.util.Log;

/**
 * Process-wide handler for uncaught exceptions while a call screen is open: logs the exception,
 * closes the screen, then passes the exception on to the handler that was installed before.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final Activity activity;
	private final Thread.UncaughtExceptionHandler previous;

	CrashHandler(Activity activity) {
		this.activity = activity;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A handler left by an earlier call screen is skipped, so the chain does not grow.
		this.previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
