/*
 * Exercises the catalogue fetch jobs end to end under Robolectric. Each test drives an ImageLoader
 * or a fetch thread against the host prepared once in startServer, then checks what the
 * repositories and parsers make of the replies. Loader replies arrive as Messages on a handler
 * backed by a HandlerThread, which copies each one into the replies queue so the test thread can
 * block on it with a timeout. start must run before any load or download call so that the handler
 * exists and the loader is started, and stopLoader stops the loader after each test. The
 * live-channel test instead calls run on the fetch threads, so they work synchronously on the test
 * thread.
 */
package com.solraren.media;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;
import com.solraren.epg.EpgEntry;
import com.solraren.epg.EpgManager;
import com.solraren.fetch.ChannelListFetchThread;
import com.solraren.fetch.EntryFetchThread;
import com.solraren.phone.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;

/** The catalogue jobs against the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
	/**
	 * Filled from the handler thread and drained by the test thread; poll waits up to 10 seconds
	 * for each reply.
	 */
	private final LinkedBlockingQueue<Message> replies = new LinkedBlockingQueue<Message>();
	private final ImageLoader loader = new ImageLoader();
	/**
	 * Set by start and null until then, so request and the download test call start before they
	 * use it.
	 */
	private Handler handler;

	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.catalog();
	}

	/**
	 * Runs after every test, including one that failed part way, so the loader started in that
	 * test is stopped.
	 */
	@After
	public void stopLoader() {
		loader.stop();
	}

	/**
	 * Starts a fresh handler and loader, loads url as text under id and waits for one reply. arg1
	 * must be SUCCESS and arg2 must echo id, and the reply text is in obj. If nothing arrives
	 * within 10 seconds, poll returns null and reading m.arg1 throws NullPointerException, which
	 * fails the test.
	 */
	private Message request(String url, int id) throws Exception {
		start();
		loader.load(handler, url, id, ImageLoader.TEXT);
		Message m = replies.poll(10, TimeUnit.SECONDS);
		assertEquals(ImageLoader.SUCCESS, m.arg1);
		assertEquals(id, m.arg2);
		return m;
	}

	private void start() {
		HandlerThread t = new HandlerThread("replies");
		t.start();
		// handleMessage runs on the HandlerThread, and the looper recycles each Message after
		// dispatch, so Message.obtain copies it before it goes into the queue.
		handler = new Handler(t.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		};
		loader.start();
	}

	@Test
	public void startupCatalogueIsParsedIntoCategories() throws Exception {
		// parseCategories stores its result in MediaRepository's static state, which getCategories
		// then reads. The request id 1 is only echoed back in arg2.
		MediaRepository.parseCategories((String) request(ApiUrls.getHotMediaUrl(), 1).obj);
		List<MediaCategory> categories = MediaRepository.getCategories();
		assertEquals(8, categories.size());
		assertEquals("1", categories.get(0).typeId);
		MediaInfo first = categories.get(0).medias.get(0);
		assertEquals("海港之夜", first.title);
		assertEquals(2, first.episodeGroups.size());
		assertTrue(first.picUrl.endsWith(".png"));
	}

	@Test
	public void filteredSearchPageKeepsOrderAndPaging() throws Exception {
		String url = ApiUrls.getSearchMediaUrl();
		url = UrlParams.setParam(url, "mt", "1");
		url = UrlParams.setParam(url, "ps", "1");
		url = UrlParams.setParam(url, "pn", "0");
		url = UrlParams.setParam(url, "year", "2012");
		url = UrlParams.setParam(url, "order", "hot");
		// pn is set to 0 and then to 1. With ps at 1, the assertions expect a one-item page whose
		// entry has id 102.
		url = UrlParams.setParam(url, "pn", "1");
		List<MediaInfo> page = new ArrayList<MediaInfo>();
		MediaParser.parseMediaList((String) request(url, 3).obj, page);
		assertEquals(1, page.size());
		assertEquals("102", page.get(0).id);
	}

	@Test
	public void liveChannelsAndNowNextGuide() throws Exception {
		// run is called directly rather than start, so the fetch finishes on the test thread
		// before the assertions. It fills MediaRepository's channel list and, as the last
		// assertion checks, leaves a cache file named live_channels.
		new ChannelListFetchThread(RuntimeEnvironment.getApplication(), "live_channels").run();
		assertEquals(3, MediaRepository.getChannels().size());
		assertEquals("CCTV-5", MediaRepository.getChannels().get(0).items.get(1).title);
		assertEquals(2, MediaRepository.findItemById(1).links.size());
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "live_channels").exists());

		// Also run synchronously and after the channels are loaded, so getNowAndNext for id 3
		// reads guide entries that EpgManager already holds.
		new EntryFetchThread(RuntimeEnvironment.getApplication(), null).run();
		EpgEntry e = EpgManager.getInstance().getNowAndNext(3);
		Date now = new Date();
		// The next programme is missing late in the evening, when it starts tomorrow.
		assertFalse(e.current.startTime.after(now));
		// Together with the previous assertion, now must fall inside the current programme:
		// startTime at or before now, and endTime strictly after it.
		assertTrue(e.current.endTime.after(now));
	}

	@Test
	public void downloadReportsProgressThenSuccessAndFailsForMissingFile() throws Exception {
		// Download replies come in a fixed order: one BEGIN, then PROGRESS messages whose obj is a
		// Long that must strictly increase, then SUCCESS.
		start();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp_download.apk");
		// The download host is the catalog.url property with its /uvs segment removed. If the
		// property is unset, getProperty returns null and replace throws NullPointerException.
		String host = System.getProperty("catalog.url").replace("/uvs", "");
		loader.download(handler, host + "/files/phone.apk", 7, file.getPath());
		assertEquals(ImageLoader.BEGIN, replies.poll(10, TimeUnit.SECONDS).arg1);
		Message m = replies.poll(10, TimeUnit.SECONDS);
		long last = -1;
		// Loops while the messages are PROGRESS, and the first other message stays in m. A poll
		// timeout yields null and fails on m.arg1.
		for (; m.arg1 == ImageLoader.PROGRESS; m = replies.poll(10, TimeUnit.SECONDS)) {
			assertTrue((Long) m.obj > last);
			last = (Long) m.obj;
		}
		// The last progress value is 100 while the file is 48000 bytes, so progress is not counted
		// in bytes.
		assertEquals(100, last);
		assertEquals(ImageLoader.SUCCESS, m.arg1);
		assertEquals(48000, file.length());

		File missing = new File(file.getParent(), "missing.apk");
		// For a missing file the first reply is already FAILURE, echoing id 8 with no BEGIN before
		// it, and nothing is left at the target path.
		loader.download(handler, host + "/files/missing.apk", 8, missing.getPath());
		m = replies.poll(10, TimeUnit.SECONDS);
		assertEquals(ImageLoader.FAILURE, m.arg1);
		assertEquals(8, m.arg2);
		assertFalse(missing.exists());
	}
}
