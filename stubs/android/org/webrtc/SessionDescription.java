// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

import java.util.Locale;

/** An offer or answer: its type and SDP text. */
public class SessionDescription {
	public enum Type {
		OFFER, PRANSWER, ANSWER;

		/** "offer", "pranswer" or "answer", as sent on the wire. */
		public String canonicalForm() {
			return name().toLowerCase(Locale.ROOT);
		}

		public static Type fromCanonicalForm(String canonical) {
			return valueOf(canonical.toUpperCase(Locale.ROOT));
		}
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
