// Stand-in for the Android WebRTC binding (org.webrtc, older API): no media or ICE engine, see PeerConnection.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A message channel inside a PeerConnection, carried as frames over the connection's TCP link. Channels
 * are announced in-band: the other side gets them through Observer.onDataChannel.
 */
public class DataChannel {
	/** Defaults: an ordered, reliable channel announced in-band (not pre-negotiated). */
	public static class Init {
	}

	/** One message: its bytes (from position to limit) and whether it is binary or text. */
	public static class Buffer {
		public final ByteBuffer data;
		public final boolean binary;

		public Buffer(ByteBuffer data, boolean binary) {
			this.data = data;
			this.binary = binary;
		}
	}

	public interface Observer {
		void onStateChange();

		void onMessage(Buffer buffer);
	}

	public enum State {
		CONNECTING, OPEN, CLOSING, CLOSED
	}

	private final PeerConnection connection;
	private final String label;
	volatile State state = State.CONNECTING;
	private volatile Observer observer;
	/** Stream id on the link, -1 until announced; the offering side uses even ids, the answering side odd. */
	int id = -1;
	final AtomicLong buffered = new AtomicLong();

	DataChannel(PeerConnection connection, String label) {
		this.connection = connection;
		this.label = label;
	}

	public String label() {
		return label;
	}

	public State state() {
		return state;
	}

	/** Bytes handed to send that are not yet written to the link. */
	public long bufferedAmount() {
		return buffered.get();
	}

	public void registerObserver(Observer observer) {
		this.observer = observer;
	}

	public void unregisterObserver() {
		this.observer = null;
	}

	/** Copies the buffer's remaining bytes and queues them; false unless the channel is OPEN. */
	public boolean send(Buffer buffer) {
		return connection.send(this, buffer);
	}

	/** Closes both ends; the other side's observer sees CLOSED after every message sent before. */
	public void close() {
		connection.close(this);
	}

	/** Closes the channel and drops its observer. */
	public void dispose() {
		observer = null;
		close();
	}

	void changeState(State newState) {
		state = newState;
		notifyState();
	}

	void notifyState() {
		Observer o = observer;
		if (o != null) {
			o.onStateChange();
		}
	}

	void deliver(Buffer buffer) {
		Observer o = observer;
		if (o != null) {
			o.onMessage(buffer);
		}
	}
}
