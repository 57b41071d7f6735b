package stubserver;

import com.lanvitia.user.protocol.DeviceType;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for a TV box (set-top box) that the phone finds on the LAN and drives. It decodes no
 * video: it keeps what it plays (media, source, episode, position, live channel, volume, paused)
 * and advances the position while playing.
 * - Discovery: sends "mywa_discovery:NAME" by UDP to 127.0.0.1 (loopback only) on port
 *   tv.discovery.port (default 19101), at once and then every 2 s, until stopAnnouncing or close.
 * - Control: serves the phone's TvRemoteClient on TCP 127.0.0.1:PORT (default 18910). Commands come
 *   as unframed JSON objects: action 1 (a media item: its episodes by source, source_id,
 *   episode_position in s), 22 (live channel_name), 6 (seek_position in ms), 200 (media_id: the
 *   title comes from the catalogue at catalog.url when that is set), and keys {"action":N,
 *   "state":S} (8-11 arrows, 12 menu, 13 OK = pause/resume, 14/15 volume, 16/17 previous/next
 *   episode, 20 exit; state 1 = key down or repeat, 0 = release, which counts only after no down).
 *   It answers each command, and every second while it has something loaded, with the framed
 *   "LENGTH#{"action":5,...}" play state; exit stops playing and sends "{"action":21}".
 * - SNS: loginSns logs it in to the SNS stand-in as a device of an account; device messages carry
 *   the same commands, and the play state goes back, unframed, to the device that sent the last.
 *
 * Start (after mvn -q -ntp test-compile):
 *   mvn -q -ntp exec:java -Dexec.mainClass=stubserver.TvBox -Dexec.classpathScope=test
 *       -Dexec.args="NAME [PORT [SNS_URL ACCOUNT PASSWORD]]"
 */
public class TvBox implements Closeable {
	/** The length it reports for an episode or a live programme (it decodes no stream). */
	static final int EPISODE_MS = 45 * 60 * 1000;

	public final String name;
	private final ServerSocket server;
	private final DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	private final int discoveryPort;
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
		Thread t = new Thread(r, "TvBox");
		t.setDaemon(true);
		return t;
	});
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private volatile boolean announcing = true, closed;

	// what it plays
	public String title, subTitle, sourceId, channel;
	public int episode, volume = 50, lastKey;
	public boolean playing;
	private List<String> episodes = new ArrayList<String>();
	private long position, since;
	private final boolean[] down = new boolean[32];

	// SNS
	private String snsUrl, token, controller;

	/** port 0 takes a free port; see getPort. */
	public TvBox(String name, int port) throws IOException {
		this.name = name;
		this.discoveryPort = Integer.parseInt(System.getProperty("tv.discovery.port", "19101"));
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		thread("TvBox-accept", this::accept);
		timer.scheduleWithFixedDelay(this::announce, 0, 2, TimeUnit.SECONDS);
		timer.scheduleWithFixedDelay(this::report, 1, 1, TimeUnit.SECONDS);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stopAnnouncing() {
		announcing = false;
	}

	/** Position in ms, advanced by the time played since the last change. */
	public synchronized long position() {
		return position + (playing ? System.nanoTime() / 1000000 - since : 0);
	}

	private void announce() {
		if (announcing) {
			byte[] b = ("mywa_discovery:" + name).getBytes(StandardCharsets.UTF_8);
			try {
				udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), discoveryPort));
			} catch (IOException e) {
				System.out.println("TvBox: announce failed: " + e);
			}
		}
	}

	private void accept() {
		while (!closed) {
			try {
				Socket s = server.accept();
				clients.add(s);
				thread("TvBox-client", () -> read(s));
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Splits the stream into JSON objects by their braces (the phone sends no frame). */
	private void read(Socket s) {
		try (Socket socket = s; InputStream in = s.getInputStream()) {
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			int depth = 0;
			boolean quoted = false, escaped = false;
			for (int c; (c = r.read()) >= 0;) {
				if (depth == 0 && c != '{') {
					continue;
				}
				sb.append((char) c);
				if (escaped) {
					escaped = false;
				} else if (quoted) {
					escaped = c == '\\';
					quoted = c != '"';
				} else if (c == '"') {
					quoted = true;
				} else if (c == '{') {
					depth++;
				} else if (c == '}' && --depth == 0) {
					command(sb.toString(), null);
					sb.setLength(0);
				}
			}
		} catch (IOException e) {
			// the phone has gone
		}
		clients.remove(s);
	}

	/** Acts on one command; from is the SNS device that sent it, null on the LAN. */
	synchronized void command(String text, String from) {
		System.out.println("TvBox " + name + " <- " + text);
		try {
			JSONObject c = new JSONObject(text);
			int action = c.getInt("action");
			if (from != null) {
				controller = from;
			}
			if (action == 1 || action == 200) {
				JSONObject media = action == 1 ? c : fetchMedia(c.getString("media_id"));
				sourceId = c.optString("source_id");
				episodes = new ArrayList<String>();
				JSONArray list = media.optJSONObject("episodes") == null ? null : media.getJSONObject("episodes").optJSONArray(sourceId);
				for (int i = 0; list != null && i < list.length(); i++) {
					episodes.add(list.getJSONObject(i).optString("title"));
				}
				title = media.has("title") ? media.getString("title") : c.getString("media_id");
				channel = null;
				play(0, c.optInt("episode_position") * 1000L);
			} else if (action == 22) {
				channel = title = c.getString("channel_name");
				episodes = new ArrayList<String>();
				play(0, 0);
			} else if (action == 6) {
				play(episode, c.getLong("seek_position"));
			} else if (action >= 8 && action <= 20) {
				int state = c.optInt("state");
				if (state == 1 || !down[action]) {
					key(action);
				}
				down[action] = state == 1;
				lastKey = action;
				if (action == 20) {
					return;
				}
			}
			report();
		} catch (Exception e) {
			System.out.println("TvBox: bad command: " + e);
		}
	}

	private void key(int key) {
		if (key == 14 || key == 15) {
			volume = Math.max(0, Math.min(100, volume + (key == 14 ? 5 : -5)));
		} else if (key == 13 && title != null) {
			position = position();
			since = System.nanoTime() / 1000000;
			playing = !playing;
		} else if ((key == 16 || key == 17) && !episodes.isEmpty()) {
			play(Math.max(0, Math.min(episodes.size() - 1, episode + (key == 17 ? 1 : -1))), 0);
		} else if (key == 20 && title != null) {
			title = channel = null;
			playing = false;
			send("{\"action\":21}");
		}
	}

	private void play(int episodeIndex, long positionMs) {
		episode = episodeIndex;
		subTitle = episode < episodes.size() ? episodes.get(episode) : "";
		position = positionMs;
		since = System.nanoTime() / 1000000;
		playing = true;
	}

	/** The play state (action 5) to every LAN client and to the SNS controller. */
	synchronized void report() {
		if (title != null) {
			JSONObject m = new JSONObject();
			try {
				m.put("action", 5).put("title", title).put("sub_title", subTitle).put("episode", String.valueOf(episode + 1))
						.put("resource", channel == null ? sourceId : "").put("duration", String.valueOf(EPISODE_MS))
						.put("position", String.valueOf(Math.min(position(), EPISODE_MS)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			send(m.toString());
		}
	}

	private void send(String json) {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		for (Socket s : clients) {
			try {
				OutputStream out = s.getOutputStream();
				out.write((b.length + "#").getBytes(StandardCharsets.UTF_8));
				out.write(b);
				out.flush();
			} catch (IOException e) {
				clients.remove(s);
			}
		}
		if (token != null && controller != null) {
			try {
				http("/device/send_msg", "to_device_type=2&to_device_id=" + controller + "&msg_body=" + URLEncoder.encode(json, "UTF-8"));
			} catch (IOException e) {
				controller = null;
			}
		}
	}

	// ---- SNS

	/** Logs in to the SNS stand-in as device NAME of the account and takes its device messages. */
	public void loginSns(String url, String account, String password) throws Exception {
		snsUrl = url;
		JSONObject reply = new JSONObject(http("/oauth/token", "grant_type=password&username=" + URLEncoder.encode(account, "UTF-8")
				+ "&password=" + URLEncoder.encode(password, "UTF-8") + "&device_name=" + URLEncoder.encode(name, "UTF-8")));
		token = reply.getString("access_token");
		thread("TvBox-sns", this::listen);
	}

	private void listen() {
		while (!closed && token != null) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(snsUrl + "/notification/listen?max_wait_seconds=30").openConnection();
				c.setRequestProperty("Authorization", "Bearer " + token);
				BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
				for (String line; !closed && (line = r.readLine()) != null;) {
					if (line.startsWith("data:")) {
						JSONArray msgs = new JSONObject(line.substring(5)).getJSONArray("msgs");
						for (int i = 0; i < msgs.length(); i++) {
							JSONObject v = msgs.getJSONObject(i).getJSONObject("value");
							if ("16".equals(msgs.getJSONObject(i).getString("msg_type"))) {
								command(v.getString("msg_body"), v.getString("from_device_id"));
							}
						}
					}
				}
				r.close();
			} catch (Exception e) {
				if (!closed) {
					System.out.println("TvBox: SNS stream ended: " + e);
					token = null;
				}
			}
		}
	}

	private String http(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(snsUrl + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", token == null ? "Basic " + DeviceType.BOX_DEVICE.getPayload() : "Bearer " + token);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The media item from the catalogue's getMediaInfo, as the box's own client would fetch it. */
	private JSONObject fetchMedia(String id) throws Exception {
		String base = System.getProperty("catalog.url");
		if (base != null) {
			try (InputStream in = new URL(base + "/uvvInterface/getMediaInfo?mid=" + URLEncoder.encode(id, "UTF-8")).openStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("body");
			}
		}
		return new JSONObject();
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void close() {
		closed = true;
		timer.shutdownNow();
		udp.close();
		try {
			server.close();
			for (Socket s : clients) {
				s.close();
			}
			if (token != null) {
				http("/oauth/logout", "");
			}
		} catch (IOException e) {
			// already gone
		}
		token = null;
	}

	public static void main(String[] args) throws Exception {
		TvBox box = new TvBox(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 18910);
		if (args.length > 4) {
			box.loginSns(args[2], args[3], args[4]);
		}
		System.out.println("TV box " + box.name + " on 127.0.0.1:" + box.getPort() + ", announcing to 127.0.0.1:" + box.discoveryPort);
		// its threads are daemons: the program runs until it is stopped
		Thread.currentThread().join();
	}
}
