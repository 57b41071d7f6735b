package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the video sites whose pages the app's resolvers read (com.solraren.video): youku.com,
 * qq.com, sohu.com, cntv.cn, fun.tv, yinyuetai.com, wasu.cn, www.56.com and pan.baidu.com. The app reaches
 * it as an HTTP proxy (Java's http.proxyHost / http.proxyPort, which setProperties() points here), so the
 * resolvers keep the sites' addresses. It answers the requests of each resolver's main path, in the shape
 * that resolver reads, for the pages that the catalogue data lists under "sites" (page to stream): the page,
 * whose video id is the last word of its file name, then the site's info call for that id, which gives the
 * page's stream (Youku's playlist, made from the info reply, lists it). Anything else gets 404.
 * Start: new SiteServer(catalog, 0) from a test, or main (both stand-ins).
 */
public class SiteServer {
	private final HttpServer server;
	private final CatalogServer catalog;

	public SiteServer(CatalogServer catalog, int port) throws IOException {
		this.catalog = catalog;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The two settings that send the app's requests to other hosts through this server. */
	public void setProperties() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		String path = uri.getRawPath();
		Map<String, String> q = CatalogServer.query(uri.getRawQuery());
		String body = null;
		try {
			String page = "http://" + host + path;
			String stream = catalog.siteStream(page);
			String s;
			if (stream != null) {
				body = page(page, id(page), stream);
			} else if (host.equals("tv.api.3g.youku.com") && path.equals("/common/v3/hasadv/play") && (s = stream(q.get("id"))) != null) {
				body = "{\"sid_data\":{\"sid\":\"" + q.get("id") + "\",\"oip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress()
						+ "\",\"token\":\"" + token(q.get("id")) + "\"},\"results\":{\"m3u8_mp4\":[]}}";
			} else if (host.equals("pl.youku.com") && path.equals("/playlist/m3u8") && (s = stream(q.get("vid"))) != null && token(q.get("vid")).equals(q.get("token"))) {
				body = "#EXTM3U\n#EXTINF:10,\n" + s + "\n#EXT-X-ENDLIST\n";
			} else if (host.equals("vv.video.qq.com") && path.equals("/gethls") && (s = stream(q.get("vid"))) != null) {
				body = q.get("callback") + "({\"vd\":{\"vi\":[{\"url\":\"" + s + "\"}]}})";
			} else if (host.equals("v.m.sohu.com") && path.equals("/api/view.action") && (s = stream(q.get("subjectId"))) != null) {
				body = "{\"details\":[{\"playId\":\"" + q.get("subjectId") + "\",\"url\":\"" + s + "\"}]}";
			} else if (host.equals("vdn.apps.cntv.cn") && path.equals("/api/getHttpVideoInfo.do") && (s = stream(q.get("pid"))) != null) {
				body = "{\"hls_url\":\"" + s + "\"}";
			} else if (host.equals("jsonfe.funshion.com") && path.equals("/media/") && (s = stream(q.get("mid"))) != null) {
				body = "{\"data\":{\"pinfos\":{\"content\":{\"gylang\":{\"fsps\":[{\"serialid\":\"1\",\"number\":\"1\",\"mpurls\":{\"dvd\":{\"url\":\""
						+ s + "\",\"bits\":\"400\"}}}]}}}}}";
			} else if (host.equals("www.yinyuetai.com") && path.equals("/insite/get-video-info") && (s = stream(q.get("videoId"))) != null) {
				// the character before the stream URL holds its length
				body = "videoUrl=" + (char) s.length() + s;
			} else if (host.equals("www.wasu.cn") && path.startsWith("/Api/getVideoUrl/id/") && (s = stream(path.split("/")[4])) != null) {
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><video><![CDATA[" + s + "]]></video></root>";
			} else if (host.equals("vxml.56.com") && path.startsWith("/h5json/") && (s = stream(path.split("/")[2])) != null) {
				body = q.get("callback") + "({\"df\":[{\"type\":\"vga\",\"url\":\"" + s + "\"}]});";
			}
		} catch (Exception e) {
			body = null;
		}
		CatalogServer.reply(ex, body == null ? 404 : 200, "text/html; charset=utf-8",
				(body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8));
	}

	/** The page as its site shows it, with the video id where that site's resolver looks for it. */
	private static String page(String page, String id, String stream) {
		String script;
		if (page.contains("qq.com")) {
			script = "var VIDEO_INFO = {vid:\"" + id + "\"};";
		} else if (page.contains("sohu.com")) {
			script = "var vid=\"" + id + "\";var playlistId=\"" + id + "\";";
		} else if (page.contains("cntv.cn")) {
			script = "var o = {\nvideoCenterId: '" + id + "',\nisLogin: false\n};";
		} else if (page.contains("yinyuetai.com")) {
			return "<html><body><div class=\"videoinfobox\" videoId=\"" + id + "\"></div></body></html>";
		} else if (page.contains("wasu.cn")) {
			script = "var _playId = '" + id + "';\nvar _playUrl = 'vod/" + id + "';";
		} else if (page.contains("www.56.com")) {
			script = "var videoInfo = {\"id\":\"" + id + "\"};";
		} else if (page.contains("pan.baidu.com")) {
			script = "disk.util.ViewShareUtils.viewShareData=\"{\\\"fs_id\\\":\\\"" + id + "\\\",\\\"dlink\\\":\\\"" + stream + "\\\"}\";";
		} else {
			return null;
		}
		return "<html><head><script>" + script + "</script></head><body></body></html>";
	}

	/** The last word of the page's file name. */
	private static String id(String page) {
		String[] words = page.split("[^A-Za-z0-9]+");
		return words[words.length - 2];
	}

	/** The stream of the listed page one of whose words is this id, or null. */
	private String stream(String id) throws Exception {
		for (String page : catalog.sitePages()) {
			if (Arrays.asList(page.split("[^A-Za-z0-9]+")).contains(id)) {
				return catalog.siteStream(page);
			}
		}
		return null;
	}

	private static String token(String id) {
		return Integer.toHexString(("youku:" + id).hashCode());
	}

	/** Starts a catalogue stand-in on the first port (8080) and this server on the second (8081). */
	public static void main(String[] args) throws Exception {
		CatalogServer catalog = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		SiteServer sites = new SiteServer(catalog, args.length > 1 ? Integer.parseInt(args[1]) : 8081);
		System.out.println("Catalogue and site stand-ins; start the app with " + catalog.properties()
				+ ", http.proxyHost=127.0.0.1 and http.proxyPort=" + sites.server.getAddress().getPort());
	}
}
