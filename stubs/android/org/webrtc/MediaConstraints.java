// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/** Mandatory and optional key/value constraints; the stand-in reads none of them. */
public class MediaConstraints {
	public static class KeyValuePair {
		private final String key;
		private final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			return key + ": " + value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	@Override
	public String toString() {
		return "mandatory: " + mandatory + ", optional: " + optional;
	}
}
