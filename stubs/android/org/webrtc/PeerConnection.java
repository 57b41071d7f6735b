// Stand-in for the Android WebRTC binding (org.webrtc, older API). It has no ICE, DTLS, SCTP or media engine:
// two peers on this machine meet over one TCP connection on 127.0.0.1 that carries their data channels as frames.
// The offering side listens on an ephemeral port and the answering side connects to it from an ephemeral port of
// its own; each side's SDP (m=application line) and ICE candidate name its port.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection to one peer. Frames on the link: type byte, channel id, length, bytes (OPEN carries the label).
 * <p>
 * Threads: every callback of one connection (Observer, SdpObserver, StatsObserver and its channels'
 * DataChannel.Observer) runs on that connection's own event thread, one at a time and in the order of the events;
 * none runs on the caller's thread. A channel's messages arrive in the order they were sent, after the channel's
 * OPEN and before its CLOSED.
 */
public class PeerConnection {
	public static class IceServer {
		public final String uri;

		public IceServer(String uri) {
			this.uri = uri;
		}
	}

	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onError();

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onDataChannel(DataChannel dataChannel);

		void onRenegotiationNeeded();
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
	}

	public enum IceGatheringState {
		NEW, GATHERING, COMPLETE
	}

	public enum SignalingState {
		STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
	}

	private static final String HOST = "127.0.0.1";
	/** How long the link may take to come up before the connection reports FAILED. */
	private static final int TIMEOUT_MS = 30000;
	private static final byte OPEN = 0, TEXT = 1, BINARY = 2, CLOSE = 3;
	private static final Pattern ENDPOINT = Pattern.compile("^m=application (\\d+) ", Pattern.MULTILINE);
	private static final Pattern MSID = Pattern.compile("a=msid:(\\S+) (\\S+)");

	private final Observer observer;
	private final ExecutorService events = thread("webrtc-events");
	private final ExecutorService writer = thread("webrtc-writer");
	private final List<DataChannel> channels = new ArrayList<DataChannel>();
	private final List<MediaStream> localStreams = new CopyOnWriteArrayList<MediaStream>();
	private volatile SessionDescription localDescription;
	private volatile SessionDescription remoteDescription;
	/** Used on the event thread only. */
	private IceConnectionState iceState = IceConnectionState.NEW;
	private int remotePort;
	/** The offering side's endpoint. */
	private ServerSocket server;
	/** The answering side's endpoint, then the link on both sides. */
	private Socket socket;
	/** Set while the link is up. */
	private DataOutputStream out;
	private int nextId;
	private volatile boolean disposed;

	PeerConnection(Observer observer) {
		this.observer = observer;
	}

	public DataChannel createDataChannel(String label, DataChannel.Init init) {
		DataChannel channel = new DataChannel(this, label);
		synchronized (this) {
			channels.add(channel);
			if (disposed) {
				channel.state = DataChannel.State.CLOSED;
			} else if (out != null) {
				announce(channel);
			}
		}
		return channel;
	}

	public void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
		post(() -> {
			try {
				sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, describe(listen())));
			} catch (IOException e) {
				sdpObserver.onCreateFailure(e.toString());
			}
		});
	}

	public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
		post(() -> {
			if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
				sdpObserver.onCreateFailure("no remote offer");
				return;
			}
			try {
				sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, describe(bind())));
			} catch (IOException e) {
				sdpObserver.onCreateFailure(e.toString());
			}
		});
	}

	/** Succeeds for an offer or answer that this connection created; then reports this side's candidate. */
	public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
		post(() -> {
			boolean offer = sdp.type == SessionDescription.Type.OFFER;
			int port = localPort(offer);
			if (port < 0) {
				sdpObserver.onSetFailure("no " + sdp.type.canonicalForm() + " was created here");
				return;
			}
			localDescription = sdp;
			observer.onSignalingChange(offer ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
			sdpObserver.onSetSuccess();
			observer.onIceGatheringChange(IceGatheringState.GATHERING);
			observer.onIceCandidate(new IceCandidate("data", 0, "candidate:1 1 tcp 1518280447 " + HOST + " " + port
					+ " typ host tcptype " + (offer ? "passive" : "active")));
			observer.onIceGatheringChange(IceGatheringState.COMPLETE);
			connectWhenReady();
		});
	}

	/** Takes the peer's port from the SDP; the peer's streams are reported through onAddStream. */
	public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
		post(() -> {
			Matcher endpoint = ENDPOINT.matcher(sdp.description);
			boolean answer = sdp.type != SessionDescription.Type.OFFER;
			SessionDescription local = localDescription;
			if (!endpoint.find() || answer != (local != null && local.type == SessionDescription.Type.OFFER)) {
				sdpObserver.onSetFailure("unexpected " + sdp.type.canonicalForm() + ", or no m=application endpoint");
				return;
			}
			remotePort = Integer.parseInt(endpoint.group(1));
			remoteDescription = sdp;
			observer.onSignalingChange(answer ? SignalingState.STABLE : SignalingState.HAVE_REMOTE_OFFER);
			for (MediaStream stream : remoteStreams(sdp.description)) {
				observer.onAddStream(stream);
			}
			sdpObserver.onSetSuccess();
			connectWhenReady();
		});
	}

	public SessionDescription getLocalDescription() {
		return localDescription;
	}

	public SessionDescription getRemoteDescription() {
		return remoteDescription;
	}

	/** The link's endpoint comes from the SDP, so a candidate adds nothing; false before the remote description. */
	public boolean addIceCandidate(IceCandidate candidate) {
		return !disposed && remoteDescription != null;
	}

	/** The stream is named in the next offer or answer, so that the peer gets onAddStream. */
	public boolean addStream(MediaStream stream, MediaConstraints constraints) {
		return localStreams.add(stream);
	}

	/** Nothing is measured: the observer gets an empty report list. false once disposed. */
	public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
		if (disposed) {
			return false;
		}
		post(() -> statsObserver.onComplete(new StatsReport[0]));
		return true;
	}

	/**
	 * Closes the connection; frames already queued are written first. Every open channel, then the observer
	 * (ICE and signalling CLOSED), is told afterwards on the event thread; nothing is reported after that.
	 */
	public void dispose() {
		List<DataChannel> closed = new ArrayList<DataChannel>();
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			out = null;
			closeQuietly(server);
			final Socket link = socket;
			writer.execute(() -> closeQuietly(link));
			writer.shutdown();
			for (DataChannel channel : channels) {
				if (channel.state != DataChannel.State.CLOSED) {
					channel.state = DataChannel.State.CLOSED;
					closed.add(channel);
				}
			}
		}
		for (DataChannel channel : closed) {
			post(channel::notifyState);
		}
		post(() -> {
			setIce(IceConnectionState.CLOSED);
			observer.onSignalingChange(SignalingState.CLOSED);
		});
		events.shutdown();
	}

	boolean send(DataChannel channel, DataChannel.Buffer buffer) {
		ByteBuffer data = buffer.data.duplicate();
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		synchronized (this) {
			if (channel.state != DataChannel.State.OPEN || out == null) {
				return false;
			}
			channel.buffered.addAndGet(bytes.length);
			write(buffer.binary ? BINARY : TEXT, channel.id, bytes, channel);
		}
		return true;
	}

	void close(DataChannel channel) {
		synchronized (this) {
			if (channel.state == DataChannel.State.CLOSED) {
				return;
			}
			channel.state = DataChannel.State.CLOSED;
			if (channel.id >= 0 && out != null) {
				write(CLOSE, channel.id, new byte[0], null);
			}
		}
		post(channel::notifyState);
	}

	private synchronized int listen() throws IOException {
		if (disposed) {
			throw new IOException("disposed");
		}
		if (server == null) {
			server = new ServerSocket(0, 1, InetAddress.getByName(HOST));
		}
		return server.getLocalPort();
	}

	private synchronized int bind() throws IOException {
		if (disposed) {
			throw new IOException("disposed");
		}
		if (socket == null) {
			socket = new Socket();
			socket.bind(new InetSocketAddress(HOST, 0));
		}
		return socket.getLocalPort();
	}

	private synchronized int localPort(boolean offer) {
		if (offer) {
			return server == null ? -1 : server.getLocalPort();
		}
		return socket == null ? -1 : socket.getLocalPort();
	}

	/** The SDP text: this side's endpoint, and an audio and a video section naming its streams' tracks. */
	private String describe(int port) {
		StringBuilder audio = new StringBuilder();
		StringBuilder video = new StringBuilder();
		for (MediaStream stream : localStreams) {
			for (AudioTrack track : stream.audioTracks) {
				audio.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
			}
			for (VideoTrack track : stream.videoTracks) {
				video.append("a=msid:").append(stream.label()).append(' ').append(track.id()).append("\r\n");
			}
		}
		StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this))
				.append(" 2 IN IP4 " + HOST + "\r\ns=-\r\nt=0 0\r\n");
		sdp.append("m=application ").append(port).append(" TCP/DTLS/SCTP webrtc-datachannel\r\n")
				.append("c=IN IP4 " + HOST + "\r\na=mid:data\r\n");
		if (audio.length() > 0) {
			sdp.append("m=audio 9 RTP/SAVPF 103 0\r\na=mid:audio\r\na=rtpmap:103 ISAC/16000\r\na=rtpmap:0 PCMU/8000\r\n")
					.append(audio);
		}
		if (video.length() > 0) {
			sdp.append("m=video 9 RTP/SAVPF 100\r\na=mid:video\r\na=rtpmap:100 VP8/90000\r\n").append(video);
		}
		return sdp.toString();
	}

	private static Collection<MediaStream> remoteStreams(String sdp) {
		Map<String, MediaStream> streams = new LinkedHashMap<String, MediaStream>();
		boolean video = false;
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("m=")) {
				video = line.startsWith("m=video");
			}
			Matcher msid = MSID.matcher(line);
			if (msid.matches()) {
				MediaStream stream = streams.get(msid.group(1));
				if (stream == null) {
					stream = new MediaStream(msid.group(1));
					streams.put(msid.group(1), stream);
				}
				if (video) {
					stream.addTrack(new VideoTrack(msid.group(2)));
				} else {
					stream.addTrack(new AudioTrack(msid.group(2)));
				}
			}
		}
		return streams.values();
	}

	/** On the event thread: once both descriptions are set, the link is made on a thread of its own. */
	private void connectWhenReady() {
		if (localDescription == null || remoteDescription == null || iceState != IceConnectionState.NEW) {
			return;
		}
		setIce(IceConnectionState.CHECKING);
		final boolean offering = localDescription.type == SessionDescription.Type.OFFER;
		Thread link = new Thread(() -> link(offering), "webrtc-link");
		link.setDaemon(true);
		link.start();
	}

	/** Makes the link (FAILED if it can't), opens the channels made so far, then reads frames until it ends. */
	private void link(boolean offering) {
		Socket link;
		DataInputStream in;
		try {
			if (offering) {
				ServerSocket listening;
				synchronized (this) {
					listening = server;
				}
				listening.setSoTimeout(TIMEOUT_MS);
				link = listening.accept();
				listening.close();
			} else {
				synchronized (this) {
					link = socket;
				}
				link.connect(new InetSocketAddress(HOST, remotePort), TIMEOUT_MS);
			}
			link.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(link.getInputStream()));
			synchronized (this) {
				if (disposed) {
					link.close();
					return;
				}
				socket = link;
				out = new DataOutputStream(new BufferedOutputStream(link.getOutputStream()));
				nextId = offering ? 0 : 1;
				post(() -> setIce(IceConnectionState.CONNECTED));
				for (DataChannel channel : channels) {
					announce(channel);
				}
			}
		} catch (IOException e) {
			post(() -> {
				if (!disposed) {
					setIce(IceConnectionState.FAILED);
				}
			});
			return;
		}
		try {
			while (true) {
				byte type = in.readByte();
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				received(type, id, data);
			}
		} catch (IOException e) {
			lost(link);
		}
	}

	private void received(byte type, int id, byte[] data) {
		if (type == OPEN) {
			final DataChannel channel = new DataChannel(this, new String(data, StandardCharsets.UTF_8));
			channel.id = id;
			synchronized (this) {
				channels.add(channel);
			}
			post(() -> {
				channel.state = DataChannel.State.OPEN;
				observer.onDataChannel(channel);
				channel.notifyState();
			});
			return;
		}
		final DataChannel channel = find(id);
		if (channel == null) {
			return;
		}
		if (type == CLOSE) {
			post(() -> {
				if (channel.state != DataChannel.State.CLOSED) {
					channel.changeState(DataChannel.State.CLOSED);
				}
			});
		} else {
			final DataChannel.Buffer buffer = new DataChannel.Buffer(ByteBuffer.wrap(data), type == BINARY);
			post(() -> channel.deliver(buffer));
		}
	}

	/** The peer went away: DISCONNECTED, then every channel still open is CLOSED. */
	private void lost(Socket link) {
		synchronized (this) {
			out = null;
		}
		closeQuietly(link);
		post(() -> {
			if (disposed) {
				return;
			}
			setIce(IceConnectionState.DISCONNECTED);
			List<DataChannel> open;
			synchronized (this) {
				open = new ArrayList<DataChannel>(channels);
			}
			for (DataChannel channel : open) {
				if (channel.state != DataChannel.State.CLOSED) {
					channel.changeState(DataChannel.State.CLOSED);
				}
			}
		});
	}

	/** Holding the lock with the link up: gives the channel an id, tells the peer and opens it. */
	private void announce(DataChannel channel) {
		if (channel.id >= 0 || channel.state != DataChannel.State.CONNECTING) {
			return;
		}
		channel.id = nextId;
		nextId += 2;
		write(OPEN, channel.id, channel.label().getBytes(StandardCharsets.UTF_8), null);
		channel.state = DataChannel.State.OPEN;
		post(channel::notifyState);
	}

	private synchronized DataChannel find(int id) {
		for (DataChannel channel : channels) {
			if (channel.id == id) {
				return channel;
			}
		}
		return null;
	}

	/** Holding the lock with the link up: queues one frame; the sender's buffered amount drops once written. */
	private void write(final byte type, final int id, final byte[] data, final DataChannel counted) {
		final DataOutputStream link = out;
		writer.execute(() -> {
			try {
				link.writeByte(type);
				link.writeInt(id);
				link.writeInt(data.length);
				link.write(data);
				link.flush();
			} catch (IOException e) {
				// The reading side notices the broken link and reports it.
			} finally {
				if (counted != null) {
					counted.buffered.addAndGet(-data.length);
				}
			}
		});
	}

	private void setIce(IceConnectionState state) {
		iceState = state;
		observer.onIceConnectionChange(state);
	}

	private void post(Runnable task) {
		try {
			events.execute(task);
		} catch (RejectedExecutionException e) {
			// Disposed: nothing more is reported.
		}
	}

	private static ExecutorService thread(final String name) {
		return Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, name);
			thread.setDaemon(true);
			return thread;
		});
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// Already closed.
		}
	}
}
