package com.google.zxing.client.android;

/**
 * Stand-in for the QR scanner library's result callback (the scanner needs a camera, which is not
 * rebuilt here): receives the text of a scanned code.
 */
public interface f {
	void a(String text);
}
