package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.solraren.common.AppSettings;
import com.solraren.fetch.ChannelListFetchThread;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.CatalogServer;

/** The detail screen's player and the live player, with the page resolver service and the keyed and time-shifted channels. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	CatalogServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.catalog();
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		// What ActivityMain sets up before any of these screens opens.
		LoadPermit.getInstance(app);
		MediaCollectStore.getInstance(app).load();
	}

	static ActivityController<ActivityMediaDetailNew> detail(String type, String mid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaDetailNew.class);
		i.putExtra("typeId", type);
		i.putExtra("mid", mid);
		return Robolectric.buildActivity(ActivityMediaDetailNew.class, i).setup();
	}

	static String videoPath(ActivityMediaDetailNew a) throws Exception {
		VideoView v = (VideoView) a.findViewById(R.id.mediaDetailPlayerVideoView);
		MediaScreensTest.waitFor(() -> shadowOf(v).getVideoPath() != null);
		return shadowOf(v).getVideoPath();
	}

	/** Detail: pages, related, poster, collect; the first source's episode is a web page, resolved through the search service. */
	@Test
	public void detailPlaysAPageEpisodeThroughTheSearchService() throws Exception {
		ActivityMediaDetailNew a = detail("1", "101").get();
		MediaScreensTest.waitFor(() -> a.posterBitmap != null && a.mediaItems.size() > 0);
		assertEquals("海港之夜", ((TextView) a.findViewById(R.id.mediaDetailName)).getText().toString());
		assertEquals("港口缉私。", ((TextView) a.findViewById(R.id.mediaDetailDesc)).getText().toString());
		assertEquals(2, a.mediaItems.size());

		a.findViewById(R.id.mediaDetailCollect).performClick();
		assertTrue(MediaCollectStore.peekInstance().isCollected("101"));

		a.findViewById(R.id.mediaDetailPlayBtn).performClick();
		assertEquals(server.getHost() + "/files/stream.mp4?e=101_1_1", videoPath(a));
	}

	/** The source selector switches to the stream source, played as it is. */
	@Test
	public void sourceSelectorPlaysTheOtherSource() throws Exception {
		ActivityMediaDetailNew a = detail("1", "101").get();
		MediaScreensTest.waitFor(() -> a.mediaInfo.episodeGroups.size() == 2);
		a.findViewById(R.id.mediaDetailResource).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((ListView) d.findViewById(R.id.mediaResourceList)).performItemClick(null, 1, 1);
		assertEquals(server.getHost() + "/files/stream.mp4?e=101_17_1", videoPath(a));

		// from the fourth episode to a source that has one: its first plays
		ActivityMediaDetailNew b = detail("2", "201").get();
		MediaScreensTest.waitFor(() -> b.mediaInfo.episodeGroups.size() == 2);
		b.mediaInfo.episodeGroups.get(1).episodes.subList(1, 4).clear();
		b.currentEpisodeId = b.mediaInfo.episodeGroups.get(0).episodes.get(3).episodeId;
		b.findViewById(R.id.mediaDetailResource).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mediaResourceList)).performItemClick(null, 1, 1);
		assertEquals(server.getHost() + "/files/stream.mp4?e=201_17_1", videoPath(b));
	}

	/** An episode page the resolver can't resolve ends in the player's error message. */
	@Test
	public void unresolvablePageShowsTheError() throws Exception {
		ActivityMediaDetailNew a = detail("1", "102").get();
		MediaScreensTest.waitFor(() -> a.mediaInfo.episodeGroups.size() == 1);
		a.mediaInfo.episodeGroups.get(0).episodes.get(0).playUrl = server.getHost() + "/page/nothing.html";
		a.findViewById(R.id.mediaDetailPlayBtn).performClick();
		MediaScreensTest.waitFor(() -> "获取播放地址失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Episodes on eight video sites and a live channel on a ninth play the streams that the data names for
	 * their pages, each through its site's resolver against the sites' stand-in; a page the site doesn't
	 * have ends in the error message.
	 */
	@Test
	public void videoSitePagesPlayTheirStreams() throws Exception {
		String[][] episodes = { { "3", "302", "stream.mp4?e=302_3_1" }, { "4", "402", "stream.mp4?e=402_4_1" },
				{ "10", "1002", "stream.mp4?e=1002_13_1" }, { "8", "802", "mv.flv?e=802_19_1" }, { "5", "502", "stream.mp4?e=502_18_1" },
				{ "11", "1101", "stream.mp4?e=1101_22_1" }, { "11", "1102", "stream.mp4?e=1102_11_1" }, { "1", "103", null } };
		for (String[] e : episodes) {
			ActivityMediaDetailNew a = detail(e[0], e[1]).get();
			MediaScreensTest.waitFor(() -> a.mediaInfo != null && a.mediaInfo.episodeGroups.size() == 2);
			a.findViewById(R.id.mediaDetailPlayBtn).performClick();
			if (e[2] != null) {
				assertEquals(server.getHost() + "/files/" + e[2], videoPath(a));
			} else {
				// Youku's resolver makes a playlist URL of the info reply; the site's playlist lists the stream.
				assertTrue(videoPath(a), videoPath(a).startsWith("http://pl.youku.com/playlist/m3u8?vid=XNjAzMTAz&type=mp4&"));
				assertTrue(MediaScreensTest.read(videoPath(a)).contains(server.getHost() + "/files/stream.mp4?e=103_1_1\n"));
			}
		}
		ActivityMediaLivePlayer l = live(0, 1);
		livePath(l, null);
		l.findViewById(R.id.mediaLivePlayerResource).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mediaResourceList)).performItemClick(null, 1, 1);
		assertEquals(server.getHost() + "/hls/2.m3u8", livePath(l, "none"));

		ActivityMediaDetailNew a = detail("3", "302").get();
		MediaScreensTest.waitFor(() -> a.mediaInfo != null && a.mediaInfo.episodeGroups.size() == 2);
		a.mediaInfo.episodeGroups.get(0).episodes.get(0).playUrl = "http://v.qq.com/cover/j/unknown302.html";
		a.findViewById(R.id.mediaDetailPlayBtn).performClick();
		MediaScreensTest.waitFor(() -> "获取播放地址失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	static ActivityMediaLivePlayer live(int group, int channel) throws Exception {
		if (MediaRepository.getChannels().isEmpty()) {
			new ChannelListFetchThread(RuntimeEnvironment.getApplication(), "live_channels").run();
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaLivePlayer.class);
		i.putExtra("GROUP_INDEX", group);
		i.putExtra("CHANNEL_INDEX", channel);
		return Robolectric.buildActivity(ActivityMediaLivePlayer.class, i).setup().get();
	}

	static String livePath(ActivityMediaLivePlayer a, String old) throws Exception {
		VideoView v = (VideoView) a.findViewById(R.id.mediaLivePlayerVideoView);
		if ("none".equals(old)) {
			v.setVideoPath(old);
		}
		MediaScreensTest.waitFor(() -> shadowOf(v).getVideoPath() != null && !shadowOf(v).getVideoPath().equals(old));
		return shadowOf(v).getVideoPath();
	}

	/** Live player: the first source plays as it is, the source selector's second (a page) is resolved; zoom cycles 1, 5, 0. */
	@Test
	public void livePlayerSwitchesSourceAndZoom() throws Exception {
		ActivityMediaLivePlayer a = live(0, 0);
		assertEquals(server.getHost() + "/files/live.ts?c=1", livePath(a, null));
		a.findViewById(R.id.mediaLivePlayerResource).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mediaResourceList)).performItemClick(null, 1, 1);
		// The page live_1.html resolves into the same stream.
		assertEquals(server.getHost() + "/files/live.ts?c=1", livePath(a, "none"));
		assertTrue(((Button) a.findViewById(R.id.mediaLivePlayerResource)).getText().toString().endsWith("2/2"));

		Button zoom = (Button) a.findViewById(R.id.mediaLivePlayerVideoControlScreenZoom);
		AppSettings.setVideoStretchRatio(a, 0);
		zoom.performClick();
		assertEquals(1, AppSettings.getVideoStretchRatio());
		assertEquals(a.getString(R.string.play_video_screen_keepratio), zoom.getText().toString());
		zoom.performClick();
		assertEquals(5, AppSettings.getVideoStretchRatio());

		// restored after the system ended the app: the channel pages are built anew
		ActivityMediaLivePlayer b = Robolectric.buildActivity(ActivityMediaLivePlayer.class, a.getIntent()).setup().recreate().get();
		assertEquals(MediaRepository.getChannels().size(), ((ViewPager) b.findViewById("VP".hashCode())).getAdapter().getCount());
	}

	/** An account's box that has left the device list, picked again, gets the push hint in both players instead of a crash. */
	@Test
	public void pushToABoxThatLeftShowsTheHint() throws Exception {
		ActivityMediaLivePlayer a = live(0, 0);
		a.onLocalDeviceSelected(new DeviceSelector(a), "Gone-TV");
		assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.mediaLiveAirplayHint).getVisibility());
		ActivityMediaDetailNew d = detail("1", "101").get();
		MediaScreensTest.waitFor(() -> d.mediaInfo.episodeGroups.size() == 2);
		d.controlPage.onLocalDeviceSelected(new DeviceSelector(d), "Gone-TV");
		assertEquals(android.view.View.VISIBLE, d.findViewById(R.id.mediaDetailAirplayHint).getVisibility());
	}

	/**
	 * The keyed channel (5) gets the native key and plays where the redirect points; a tap on the
	 * time-shift channel (6) plays a playlist that the local PlayProxyServer serves.
	 */
	@Test
	public void keyedAndTimeShiftedLiveChannels() throws Exception {
		ActivityMediaLivePlayer a = live(2, 0);
		String keyed = livePath(a, null);
		assertTrue(keyed, keyed.matches(java.util.regex.Pattern.quote(server.getHost() + "/files/live.ts?c=5&k=") + ".+"));

		Fragment group = ((ViewPager) a.findViewById("VP".hashCode())).getAdapter() == null ? null
				: ((MediaPagerAdapter) ((ViewPager) a.findViewById("VP".hashCode())).getAdapter()).getItem(2);
		((ListView) group.getView().findViewById(R.id.mediaLiveChannelList)).performItemClick(null, 1, 1);
		String path = livePath(a, keyed);
		assertTrue(path, path.startsWith("http://127.0.0.1:") && path.contains("key=6"));
		assertTrue(MediaScreensTest.read(path).startsWith("#EXTM3U"));
	}

	/** A media the catalogue doesn't have shows the load failure. */
	@Test
	public void unknownMediaShowsTheLoadFailure() throws Exception {
		ActivityMediaDetailNew a = detail("1", "999").get();
		MediaScreensTest.waitFor(() -> a.findViewById(R.id.linearLayout_loadFailMediaDetail).getVisibility() == android.view.View.VISIBLE);
	}
}
