package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own catalogue server (api.example/uvs: uvvInterface, software, live),
 * for the search suggestion service (so.v.360.cn/suggest.php) and for the clock services
 * (getdatetime). Every answer is computed from stubs/server/catalog.json, where "{host}" stands
 * for this server's address and "{b64:text}" for the Base64 of text; posters and channel logos are
 * solid-colour PNGs made on request. It also answers the generic page resolver (parse.php) for the
 * pages its data lists, keyed live URLs (elnerex.net/live/) with a VSTLiveURL redirect, and a
 * moving live HLS window (/hls/) for the time-shift channel. An episode source whose kind is a
 * page URL plays that page; the data's "sites" names the streams of such video site pages, which
 * SiteServer serves.
 * Start: main(port), or start(0) from a test; setProperties() points the app's settings at it.
 */
public class CatalogServer {
	private final HttpServer server;
	private final JSONObject data;
	private final String host;

	public CatalogServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		host = "http://127.0.0.1:" + server.getAddress().getPort();
		String file = System.getProperty("catalog.data", "stubs/server/catalog.json");
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).replace("{host}", host);
		Matcher b64 = Pattern.compile("\\{b64:([^}]*)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (b64.find()) {
			b64.appendReplacement(sb, Base64.getEncoder().encodeToString(b64.group(1).getBytes(StandardCharsets.UTF_8)));
		}
		data = new JSONObject(b64.appendTail(sb).toString());
		// "series": per type a title and a count n, added as n plain media "title 1".."title n"
		// (ids type*100+51 on, hot and added rising with the number).
		JSONObject series = data.has("series") ? data.getJSONObject("series") : new JSONObject();
		for (String type : names(series)) {
			for (int n = 1; n <= series.getJSONArray(type).getInt(1); n++) {
				data.getJSONArray("medias").put(new JSONObject().put("id", Integer.toString(Integer.parseInt(type) * 100 + 50 + n))
						.put("title", series.getJSONArray(type).getString(0) + " " + n).put("media_type_id", type)
						.put("genres", new JSONArray()).put("area_id", "1").put("year", "2010").put("hot", n)
						.put("added", String.format("2010-01-%02d", n)).put("episodes", new JSONObject("{\"17\":[\"stream\",1]}")));
			}
		}
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		CatalogServer s = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Catalogue stand-in on " + s.host + "; start the app with " + s.properties());
	}

	public String getHost() {
		return host;
	}

	public void stop() {
		server.stop(0);
	}

	/** The app's settings (Java system properties) that name this server. */
	public Map<String, String> properties() {
		Map<String, String> p = new HashMap<String, String>();
		p.put("catalog.url", host + "/uvs");
		p.put("feedback.url", host + "/uvs/uvvInterface/");
		p.put("epg.url", host + "/uvs/live");
		p.put("suggest.url", host + "/suggest.php?fmt=json");
		p.put("clock.url", host + "/getdatetime");
		p.put("resolver.url", host + "/parse.php");
		return p;
	}

	public void setProperties() {
		for (Map.Entry<String, String> e : properties().entrySet()) {
			System.setProperty(e.getKey(), e.getValue());
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try {
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/img/")) {
				reply(ex, 200, "image/png", image(path));
			} else if (path.startsWith("/files/")) {
				Object size = data.getJSONObject("files").opt(path.substring(7));
				reply(ex, size == null ? 404 : 200, "application/octet-stream", size == null ? new byte[0] : bytes((Integer) size));
			} else if (path.startsWith("/page/")) {
				text(ex, 200, "<html><body><video src=\"" + host + "/files/stream.mp4?p=" + name + "\"></video></body></html>");
			} else if (name.equals("parse.php")) {
				// The generic resolver: the stream of a page this server lists, none for another.
				String page = q.containsKey("kw") ? q.get("kw") : "";
				String id = page.substring(page.lastIndexOf('/') + 1).replace(".html", "");
				String stream = page.startsWith(host + "/page/") ? pageStream(id) : null;
				text(ex, 200, "<html><body>" + (stream == null ? "" : "<input type=\"hidden\" name=\"inf\" value=\"" + stream + "\">") + "</body></html>");
			} else if (path.contains("/elnerex.net/live/")) {
				// Keyed live stream: without a key it is refused, with one it redirects to the stream.
				if (q.get("k") == null || q.get("k").isEmpty()) {
					text(ex, 403, "no key");
				} else {
					String target = host + "/files/live.ts?c=" + name + "&k=" + q.get("k");
					ex.getResponseHeaders().set("VSTLiveURL", target);
					ex.getResponseHeaders().set("Location", target);
					reply(ex, 302, "text/plain", new byte[0]);
				}
			} else if (path.startsWith("/hls/")) {
				// A live window of the last 30 ten-second segments, moving with the clock.
				long seq = System.currentTimeMillis() / 10000;
				StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + (seq - 29) + "\n");
				for (long i = seq - 29; i <= seq; i++) {
					m3u8.append("#EXTINF:10,\n/files/live.ts?c=").append(name.replace(".m3u8", "")).append("&s=").append(i).append('\n');
				}
				text(ex, 200, m3u8.toString());
			} else if (name.equals("getdatetime")) {
				text(ex, 200, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			} else {
				Object answer = answer(name, q);
				if (answer == null) {
					text(ex, 404, "{\"code\":\"1\",\"message\":\"not found\"}");
				} else {
					text(ex, 200, answer.toString());
				}
			}
		} catch (Exception e) {
			text(ex, 500, e.toString());
		}
	}

	private Object answer(String name, Map<String, String> q) throws Exception {
		switch (name) {
		case "getHotMedia": {
			JSONArray body = new JSONArray();
			JSONArray types = data.getJSONArray("types");
			for (int i = 0; i < types.length(); i++) {
				String type = types.getJSONArray(i).getString(0);
				JSONArray medias = new JSONArray();
				for (JSONObject m : find("media_type_id", type, "hot")) {
					medias.put(media(m));
				}
				body.put(new JSONObject().put("type_id", type).put("type_name", types.getJSONArray(i).getString(1)).put("medias", medias));
			}
			return wrap(body);
		}
		case "getHotKeywords": {
			JSONArray words = new JSONArray();
			for (JSONObject m : find(null, null, "hot")) {
				words.put(new JSONObject().put("full_name", m.getString("title")));
			}
			return wrap(new JSONObject().put("keywords", new JSONObject().put("1", words)));
		}
		case "getMediaInfo": {
			List<JSONObject> l = find("id", q.get("mid"), null);
			return l.isEmpty() ? null : wrap(media(l.get(0)));
		}
		case "getRelateM": {
			List<JSONObject> l = find("id", q.get("mid"), null);
			JSONArray body = new JSONArray();
			for (JSONObject m : l.isEmpty() ? l : find("media_type_id", l.get(0).getString("media_type_id"), "hot")) {
				if (!m.getString("id").equals(q.get("mid"))) {
					body.put(media(m));
				}
			}
			return l.isEmpty() ? null : wrap(body);
		}
		case "searchMedia":
			return search(q);
		case "feedback":
			System.out.println("feedback: " + q.get("content") + " / " + q.get("contact"));
			return new JSONObject().put("code", "0").put("message", "");
		case "upgrade_check": {
			JSONObject u = data.getJSONObject("upgrade");
			return u.getString("package_name").equals(q.get("pkg")) ? wrap(u) : null;
		}
		case "live_json":
			return liveJson(q.get("ver"));
		case "epg_now":
			return epgNow();
		case "epg_today":
			return new JSONObject().put("results", new JSONObject().put("day_epg", day(q.get("cno"), new Date())));
		case "epg_bydate":
			return new JSONObject().put("results", new JSONObject().put("day_epg",
					day(q.get("cno"), new SimpleDateFormat("yyyy-MM-dd").parse(q.get("date")))));
		case "epg_weekly": {
			Calendar c = Calendar.getInstance();
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			JSONArray week = new JSONArray();
			for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
				week.put(day(q.get("cno"), c.getTime()));
			}
			return new JSONObject().put("results", new JSONObject().put("week_epg", week));
		}
		case "suggest.php": {
			JSONArray words = new JSONArray();
			String kw = q.containsKey("kw") ? q.get("kw").toLowerCase() : "";
			for (JSONObject m : find(null, null, "hot")) {
				if (m.getString("title").toLowerCase().contains(kw)) {
					words.put(m.getString("title"));
				}
			}
			return words;
		}
		default:
			return null;
		}
	}

	/** mt, ct (genre), area, year, keyword filter; order hot or time; pages pn (from 0) of ps. */
	private JSONObject search(Map<String, String> q) throws Exception {
		String order = q.get("order");
		List<JSONObject> l = find("media_type_id", q.get("mt"), "hot".equals(order) ? "hot" : "time".equals(order) ? "added" : null);
		JSONArray body = new JSONArray();
		int ps = q.containsKey("ps") ? Integer.parseInt(q.get("ps")) : 20;
		int skip = ps * (q.containsKey("pn") ? Integer.parseInt(q.get("pn")) : 0);
		for (JSONObject m : l) {
			if ((q.get("ct") == null || ("," + m.getJSONArray("genres").join(",") + ",").contains("," + q.get("ct") + ","))
					&& (q.get("area") == null || q.get("area").equals(m.getString("area_id")))
					&& (q.get("year") == null || q.get("year").equals(m.getString("year")))
					&& (q.get("keyword") == null || m.getString("title").toLowerCase().contains(q.get("keyword").toLowerCase()))
					&& skip-- <= 0 && body.length() < ps) {
				body.put(media(m));
			}
		}
		return wrap(body);
	}

	private JSONObject liveJson(String ver) throws Exception {
		JSONObject live = data.getJSONObject("live");
		JSONObject r = new JSONObject().put("is_success", "true").put("version", live.getString("version"));
		if (!live.getString("version").equals(ver)) {
			JSONArray channels = new JSONArray();
			JSONArray cs = live.getJSONArray("channels");
			for (int i = 0; i < cs.length(); i++) {
				JSONObject c = cs.getJSONObject(i);
				JSONArray links = c.getJSONArray("links");
				JSONArray other = new JSONArray();
				for (int j = 1; j < links.length(); j++) {
					other.put(links.getString(j));
				}
				channels.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
						.put("picture", host + "/img/logo/" + c.getString("id") + ".png")
						.put("data_link", links.getString(0)).put("other_res", other));
			}
			r.put("channels", channels).put("groups", live.getJSONArray("groups"));
		}
		return new JSONObject().put("results", new JSONObject().put("response", r));
	}

	/** Per channel the programme on now and the next one, each with its duration in ms. */
	private JSONObject epgNow() throws Exception {
		JSONArray body = new JSONArray();
		JSONObject all = data.getJSONObject("live").getJSONObject("programmes");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date now = new Date();
		Date tomorrow = new Date(now.getTime() + 24 * 3600 * 1000L);
		for (String cno : names(all)) {
			// Today's programmes, then tomorrow's first two so the last of today has an end.
			JSONArray day = all.getJSONArray(cno);
			List<Date> starts = new ArrayList<Date>();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < day.length() + 2; i++) {
				JSONArray p = day.getJSONArray(i % day.length());
				starts.add(at(i < day.length() ? now : tomorrow, p.getString(0)));
				names.add(p.getString(1));
			}
			int i = 0;
			while (!starts.get(i + 1).after(now)) {
				i++;
			}
			for (int k = i; k < i + 2; k++) {
				body.put(new JSONObject().put("cno", cno).put("name", names.get(k)).put("time", f.format(starts.get(k)))
						.put("duration", Long.toString(starts.get(k + 1).getTime() - starts.get(k).getTime())));
			}
		}
		return wrap(body);
	}

	private JSONObject day(String cno, Date date) throws Exception {
		JSONArray day = data.getJSONObject("live").getJSONObject("programmes").getJSONArray(cno);
		JSONArray epgs = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (int i = 0; i < day.length(); i++) {
			epgs.put(new JSONObject().put("time", f.format(at(date, day.getJSONArray(i).getString(0))))
					.put("name", day.getJSONArray(i).getString(1)));
		}
		return new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(date)).put("epgs", epgs);
	}

	/** The stream URL of a page that the data lists (an episode or a live link), or null. */
	private String pageStream(String id) throws Exception {
		JSONArray medias = data.getJSONArray("medias");
		for (int i = 0; i < medias.length(); i++) {
			JSONObject m = medias.getJSONObject(i);
			JSONObject spec = m.getJSONObject("episodes");
			for (String source : names(spec)) {
				for (int n = 1; n <= spec.getJSONArray(source).getInt(1); n++) {
					if (id.equals(m.getString("id") + "_" + source + "_" + n) && "page".equals(spec.getJSONArray(source).getString(0))) {
						return host + "/files/stream.mp4?e=" + id;
					}
				}
			}
		}
		return data.getJSONObject("live").toString().replace("\\/", "/").contains(host + "/page/" + id + ".html") && id.startsWith("live_")
				? host + "/files/live.ts?c=" + id.substring(5) : null;
	}

	/** The stream of a video site's page that the data lists under "sites", or null. */
	public String siteStream(String page) throws Exception {
		return data.getJSONObject("sites").optString(page, null);
	}

	public List<String> sitePages() throws Exception {
		return names(data.getJSONObject("sites"));
	}

	private static Date at(Date day, String hhmm) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(new SimpleDateFormat("yyyy-MM-dd").format(day) + " " + hhmm);
	}

	/** The medias whose key equals value (all for a null key or value), sorted down by sortKey. */
	private List<JSONObject> find(String key, String value, final String sortKey) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray medias = data.getJSONArray("medias");
		for (int i = 0; i < medias.length(); i++) {
			JSONObject m = medias.getJSONObject(i);
			if (key == null || value == null || value.equals(m.getString(key))) {
				l.add(m);
			}
		}
		if (sortKey != null) {
			Collections.sort(l, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					Object x = a.opt(sortKey);
					Object y = b.opt(sortKey);
					return x instanceof Number ? Double.compare(b.optDouble(sortKey), a.optDouble(sortKey))
							: String.valueOf(y).compareTo(String.valueOf(x));
				}
			});
		}
		return l;
	}

	/** The media object of the reply: the data entry with its poster and its episodes. */
	private JSONObject media(JSONObject m) throws Exception {
		JSONObject out = new JSONObject(m.toString());
		out.remove("genres");
		out.remove("hot");
		out.remove("added");
		out.put("pic_url", host + "/img/poster/" + m.getString("id") + ".png");
		// The detail page reads the description as detail_desc.
		out.put("detail_desc", m.optString("description"));
		JSONObject episodes = new JSONObject();
		JSONObject spec = m.getJSONObject("episodes");
		for (String source : names(spec)) {
			JSONArray kind = spec.getJSONArray(source);
			JSONArray eps = new JSONArray();
			for (int n = 1; n <= kind.getInt(1); n++) {
				String id = m.getString("id") + "_" + source + "_" + n;
				eps.put(new JSONObject().put("id", id).put("resource_id", source).put("title", "第" + n + "集")
						.put("full_name", m.getString("title") + " 第" + n + "集")
						.put("play_url", kind.getString(0).startsWith("http://") ? kind.getString(0)
								: "page".equals(kind.getString(0)) ? host + "/page/" + id + ".html" : host + "/files/stream.mp4?e=" + id));
			}
			episodes.put(source, eps);
		}
		return out.put("episodes", episodes);
	}

	private static List<String> names(JSONObject o) {
		List<String> l = new ArrayList<String>();
		for (java.util.Iterator<String> i = o.keys(); i.hasNext();) {
			l.add(i.next());
		}
		return l;
	}

	private static JSONObject wrap(Object body) throws Exception {
		return new JSONObject().put("body", body).put("message", "").put("code", "0");
	}

	/** A solid PNG: /img/poster/<id>.png 160x210, any other 64x64, its colour from the path. */
	private static byte[] image(String path) throws IOException {
		boolean poster = path.startsWith("/img/poster/");
		BufferedImage img = new BufferedImage(poster ? 160 : 64, poster ? 210 : 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static byte[] bytes(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (i * 31 % 251);
		}
		return b;
	}

	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void text(HttpExchange ex, int code, String body) throws IOException {
		reply(ex, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
