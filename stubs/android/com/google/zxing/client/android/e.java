package com.google.zxing.client.android;

/**
 * Stand-in for the QR scanner library's result hub: the app registers one callback with a(f)
 * before it starts CaptureActivity, and the scanner hands the scanned text to it.
 */
public class e {
	private static final e instance = new e();
	private f listener = null;

	public static e a() {
		return instance;
	}

	public synchronized void a(f listener) {
		this.listener = listener;
	}

	/** Hands a scanned text to the registered callback, if any. */
	public void deliver(String text) {
		f target;
		synchronized (this) {
			target = listener;
		}
		if (target != null) {
			target.a(text);
		}
	}
}
