package com.lanvitia.user.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing helpers for finally blocks: both accept null and never throw.
 */
public class StreamUtils {

	/** Closes the stream; a failure is logged. */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			Logger.error("close failed: " + e.getMessage());
		}
	}

	/** Closes the stream and ignores any failure. */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignored) {
		}
	}
}
