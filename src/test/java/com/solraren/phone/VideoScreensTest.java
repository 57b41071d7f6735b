package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solraren.media.MediaCollectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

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
	}

	/** A media the catalogue doesn't have shows the load failure. */
	@Test
	public void unknownMediaShowsTheLoadFailure() throws Exception {
		ActivityMediaDetailNew a = detail("1", "999").get();
		MediaScreensTest.waitFor(() -> a.findViewById(R.id.linearLayout_loadFailMediaDetail).getVisibility() == android.view.View.VISIBLE);
	}
}
