package com.solraren.video;

import static org.junit.Assert.*;

import android.app.Activity;

import com.solraren.isearchurlservice.SearchUrlClient;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppHost;
import stubserver.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class VideoResolverTest {
	static CatalogServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.catalog();
	}

	/** A page goes through the bound search service and the default resolver into stream URLs. */
	@Test
	public void pageResolvesThroughTheSearchService() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppHost.bindServices(activity.getApplication());
		SearchUrlClient client = new SearchUrlClient(activity);
		assertTrue(client.bind());
		ShadowLooper.idleMainLooper();
		List<String> urls = client.search(server.getHost() + "/page/201_1_2.html", 2);
		assertEquals(1, urls.size());
		assertEquals(server.getHost() + "/files/stream.mp4?e=201_1_2", urls.get(0));
		assertEquals(2, client.getStatus());

		// A page the resolver doesn't know gives no URL.
		assertTrue(client.search(server.getHost() + "/page/nothing.html", 2).isEmpty());
	}

	/** A Funshion play page whose address ends in a slash after the episode number resolves to its stream. */
	@Test
	public void funshionPlayPageResolves() throws Exception {
		VideoResolver resolver = new VideoResolver("http://www.funshion.com/subject/play/100201/1/", 2);
		assertTrue(resolver.resolve(Robolectric.buildActivity(Activity.class).get()));
		assertEquals(server.getHost() + "/files/stream.mp4?e=1002_13_1", resolver.getUrls().get(0));
	}

	/** The time-shift channel plays through PlayProxyServer, behind the live edge. */
	@Test
	public void timeShiftChannelServesAPlaylistThroughTheProxy() throws Exception {
		String page = new org.json.JSONObject(read(server.getHost() + "/uvs/live/live_json?ver=")).getJSONObject("results")
				.getJSONObject("response").getJSONArray("channels").getJSONObject(5).getString("data_link");
		VideoResolver resolver = new VideoResolver(page, 2);
		assertTrue(resolver.resolve(Robolectric.buildActivity(Activity.class).get()));
		String proxy = resolver.getUrls().get(0);
		assertTrue(proxy, proxy.startsWith("http://127.0.0.1:") && proxy.contains("key=6&back=30"));
		String m3u8 = read(proxy);
		assertTrue(m3u8, m3u8.startsWith("#EXTM3U"));
		// 30 s back: the segments from three before the live edge on, not the server's whole window
		long now = System.currentTimeMillis() / 10000;
		String first = m3u8.substring(m3u8.indexOf("&s=") + 3, m3u8.indexOf('\n', m3u8.indexOf("&s=")));
		assertEquals(m3u8, now - 2, Long.parseLong(first), 1);
		assertTrue(m3u8, m3u8.endsWith("&s=" + now + "\n"));
	}

	static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
