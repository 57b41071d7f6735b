/*
 * Drives the app's media screens under Robolectric: each test builds an activity, clicks through
 * its views, and checks either the lists filled from the catalogue host that AppHost provides or
 * the Intent the screen starts next. Fetches finish off the main thread, so tests poll with
 * waitFor, which alternates a short sleep with idling the main looper until a condition holds or
 * ten seconds pass. page opens a main-screen page by clicking a view id on a freshly set-up
 * ActivityMain, next pops the next started Intent and fails if there is none, and list makes a
 * ListView build its rows so getChildAt returns them. The popular-page test also logs an SNS
 * account in, and its finally block takes the shared SNSManager offline again before the next
 * test.
 */
package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solraren.common.AppSettings;
import com.solraren.common.FilterDialog;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaHistoryStore;
import com.solraren.media.MediaInfo;
import com.solraren.media.MediaParser;
import com.solraren.media.MediaRepository;
import com.solraren.sns.SNSManager;
import com.lanvitia.user.protocol.StreamType;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppHost;

/** The media pages of the main screen and the screens they open, against the catalogue stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
	/**
	 * Application context from Robolectric, used to build explicit Intents and to run the channel
	 * fetch directly.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, ahead of any screen being built.
		AppHost.catalog();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * A condition that is already true returns at once without touching the looper; the deadline
	 * is checked only after a failed check, so a slow condition fails with "timed out" after about
	 * 10 s.
	 */
	static void waitFor(BooleanSupplier cond) throws Exception {
		// The sleep lets worker threads progress, and idling the main looper for 20 ms runs the
		// callbacks they posted, whose results the condition reads.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Opens a page of the main screen through its left-menu button. */
	static ActivityMain page(int button) throws Exception {
		// setup() runs create, start and resume, so the menu views exist before the click; the
		// click's fragment work is posted and idleMainLooper runs it before the page is returned.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	static String read(String url) throws Exception {
		// The \A delimiter matches only at the start of input, so next() returns the whole
		// response as one token; an empty response makes next() throw NoSuchElementException.
		return new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	static Intent next(Activity a) {
		// getNextStartedActivity consumes the Intent, so two calls to next check two separate
		// starts in order.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		return i;
	}

	static ListView list(View root, int id) {
		ListView l = (ListView) root.findViewById(id);
		// Under Robolectric a ListView has no child rows until populateItems lays them out from
		// the adapter; without it getChildAt returns null.
		shadowOf(l).populateItems();
		return l;
	}

	/** Popular page (logged in): the SNS top chat rooms' media are fetched and laid out as tiles; a tile opens the detail. */
	@Test
	public void popularPageShowsTopRoomsMedia() throws Exception {
		// Creates the account on the SNS server before ActivityMain exists.
		AppHost.sns().addAccount("pop", "pw", "Pop");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		SNSManager sns = SNSManager.getInstance();
		java.util.concurrent.BlockingQueue<Object> top = new java.util.concurrent.LinkedBlockingQueue<Object>();
		// Only callbacks whose what code equals 161021973 are queued; their obj is later read as a
		// list of rooms.
		com.solraren.sns.SnsCallback topRooms = (what, a1, a2, obj) -> {
			if (what == 161021973) {
				top.add(obj);
			}
		};
		sns.addListener(topRooms);
		try {
			sns.login("pop", "pw");
			waitFor(sns::isOnline);
			// Watching media 201 makes its chat room, which the top list then names.
			sns.sendConfig(StreamType.Vod, 201);
			// A null from a 10 s poll timeout and an empty list both start another search; the
			// loop has no retry cap and ends only once a non-empty list arrives.
			for (Object rooms = null; rooms == null || ((java.util.List<?>) rooms).isEmpty();) {
				sns.startSearch();
				rooms = top.poll(10, java.util.concurrent.TimeUnit.SECONDS);
			}
			// View id 201 is the main-screen button for the popular page; its tiles load
			// asynchronously into mediaPopListArea.
			main.findViewById(201).performClick();
			ShadowLooper.idleMainLooper();
			android.widget.RelativeLayout tiles = (android.widget.RelativeLayout) main.findViewById(R.id.mediaPopListArea);
			waitFor(() -> tiles.getChildCount() > 0);
			View tile = null;
			// The last tile whose label ends with the expected room suffix wins; if none matches,
			// tile stays null and the click throws NullPointerException.
			for (int i = 0; i < tiles.getChildCount(); i++) {
				if (((TextView) tiles.getChildAt(i).findViewById(R.id.item_textView)).getText().toString().endsWith("@城南旧事")) {
					tile = tiles.getChildAt(i);
				}
			}
			tile.performClick();
			// The tile's Intent carries the media id as a String extra.
			assertEquals("201", next(main).getStringExtra("mid"));
		} finally {
			// The listener goes before the disconnect, and the wait for offline keeps the
			// singleton from staying logged in for later tests.
			sns.removeListener(topRooms);
			sns.disconnect();
			waitFor(() -> !sns.isOnline());
		}
	}

	/** Live page: groups, rows with now/next; a row opens the live player, its guide button the programme guide. */
	@Test
	public void livePageOpensPlayerAndGuide() throws Exception {
		ActivityMain main = page(300);
		// Five group buttons mean the groups arrived; now/next for channel number 2 must also be
		// loaded before rows can show a programme.
		waitFor(() -> ((RadioGroup) main.findViewById(R.id.mediaLiveGroupRadio)).getChildCount() == 5);
		waitFor(() -> com.solraren.epg.EpgManager.getInstance().getNowAndNext(2) != null);
		// The pager is found by the view id "VP".hashCode(); its first fragment holds the channel
		// list for the first group.
		ListView channels = (ListView) ((ChannelListFragment) ((LiveGroupAdapter) ((ViewPager) main.findViewById("VP".hashCode()))
				.getAdapter()).getItem(0)).getView().findViewById(R.id.mediaLiveChannelList);
		((ChannelListFragment) ((LiveGroupAdapter) ((ViewPager) main.findViewById("VP".hashCode())).getAdapter()).getItem(0)).refreshList();
		// refreshList runs first so the rows are rebound with the guide data that has now arrived,
		// then populateItems lays them out.
		shadowOf(channels).populateItems();
		View row = channels.getChildAt(1);
		assertEquals("CCTV-5", ((TextView) row.findViewById(R.id.textView_channelName)).getText().toString());
		assertNotEquals("暂无", ((TextView) row.findViewById(R.id.textView_programName)).getText().toString());
		// The programme time must read as two HH:MM times joined by " - ", for example "19:30 -
		// 20:00".
		assertTrue(((TextView) row.findViewById(R.id.textView_programTime)).getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

		// Row position 1 goes out as CHANNEL_INDEX 1, while the guide button of the same row sends
		// CHANNEL_NO 2, the channel number the earlier wait used.
		channels.performItemClick(row, 1, 1);
		Intent player = next(main);
		assertEquals(ActivityMediaLivePlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(1, player.getIntExtra("CHANNEL_INDEX", -1));
		row.findViewById(R.id.programguide_button).performClick();
		assertEquals(2, next(main).getIntExtra("CHANNEL_NO", -1));
	}

	/** Programme guide: seven day pages, Monday first; today's page lists the channel's programmes. */
	@Test
	public void guideFillsTheDayPages() throws Exception {
		// run() is called rather than start(), so the channel list is fetched on this thread and
		// is in MediaRepository before the guide screen reads it.
		if (MediaRepository.getChannels().isEmpty()) {
			new com.solraren.fetch.ChannelListFetchThread(app, "live_channels").run();
		}
		ActivityMediaLiveEpg epg = Robolectric.buildActivity(ActivityMediaLiveEpg.class,
				new Intent(app, ActivityMediaLiveEpg.class).putExtra("CHANNEL_NO", 1)).setup().get();
		RadioGroup days = (RadioGroup) epg.findViewById(R.id.mediaLiveEpgDayRadio);
		// Day buttons use ids 0 to 6; the first one's label starts with the first entry of the
		// day-name array, and id 6 existing confirms the seventh day.
		assertTrue(((TextView) days.findViewById(0)).getText().toString().startsWith(epg.getResources().getStringArray(R.array.media_live_programguide_epgdays)[0]));
		assertNotNull(days.findViewById(6));
		ViewPager pager = (ViewPager) epg.findViewById("VP".hashCode());
		assertEquals(7, pager.getAdapter().getCount());
		// The page's fragment view may not exist yet and its list fills after a fetch, so the wait
		// checks both before reading six programmes.
		waitFor(() -> {
			View v = ((android.support.v4.app.Fragment) ((LiveEpgPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
			return v != null && ((ListView) ((android.view.ViewGroup) v).getChildAt(0)).getAdapter().getCount() == 6;
		});
		View v = ((android.support.v4.app.Fragment) ((LiveEpgPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getView();
		assertEquals("00:00 夜间新闻", ((ListView) ((android.view.ViewGroup) v).getChildAt(0)).getAdapter().getItem(0).toString());
	}

	/** Category list: new first, then hot; the filter's year narrows it; a tap opens the detail with the type. */
	@Test
	public void categoryListOrdersFiltersAndOpensDetail() throws Exception {
		// View id 301 opens a category list into the full-screen container.
		ActivityMain main = page(301);
		MediaListFragment f = (MediaListFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainLayoutFullScreen);
		// Three items with 102 first is the "new" order; checking the hot button must reorder the
		// same three with 101 first.
		waitFor(() -> f.items.size() == 3 && !f.loading);
		assertEquals("102", f.items.get(0).id);
		((RadioGroup) f.getView().findViewById(R.id.radioGroup_categoryDetail)).check(R.id.radioButton_hot);
		waitFor(() -> f.items.size() == 3 && f.items.get(0).id.equals("101"));

		f.getView().findViewById(R.id.button_filter).performClick();
		FilterDialog filter = (FilterDialog) ShadowDialog.getLatestDialog();
		// Group position 2 of the filter dialog is the year group; clicking it fills the options
		// list.
		list(filter.getWindow().getDecorView(), R.id.filterDialogGroups).performItemClick(null, 2, 2);
		ListView years = list(filter.getWindow().getDecorView(), R.id.filterDialogOptions);
		// Years are addressed from the end of the list: with 20 entries the index is 20 - 1 - 12 =
		// 7; the next assertion checks that entry reads "2012", so a list of another length fails
		// there instead of filtering by a wrong year.
		int y2012 = years.getCount() - 1 - 12;
		assertEquals("2012", years.getAdapter().getItem(y2012).toString());
		years.performItemClick(null, y2012, y2012);
		// The year filter leaves two of the three items.
		waitFor(() -> f.items.size() == 2 && !f.loading);

		((android.widget.GridView) f.getView().findViewById(R.id.mediaItemListGrid)).performItemClick(null, 0, 0);
		Intent detail = next(main);
		// The detail Intent carries the category type "1" and the first item's id, both as
		// Strings.
		assertEquals("1", detail.getStringExtra("typeId"));
		assertEquals(f.items.get(0).id, detail.getStringExtra("mid"));
	}

	/** Category list, scrolled to its end: the footer spinner shows while the next page of 21 loads. */
	@Test
	public void categoryListLoadsNextPageAtEnd() throws Exception {
		// View id 307 opens a category whose first page holds 21 items.
		ActivityMain main = page(307);
		MediaListFragment f = (MediaListFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainLayoutFullScreen);
		waitFor(() -> f.items.size() == 21 && !f.loading);
		View more = f.getView().findViewById(R.id.mediaItemListMoreDowning);
		android.widget.GridView grid = (android.widget.GridView) f.getView().findViewById(R.id.mediaItemListGrid);
		// the last cell bound twice before the load-more runs still asks for the next page only
		grid.getAdapter().getView(20, null, grid);
		// Selecting the last cell binds it again, this time through the grid's scrolling.
		grid.setSelection(20);
		// One main-looper task at a time, up to the load-more request, so the reply can't land unseen.
		for (int i = 0; !f.loading; i++) {
			assertTrue(i < 100);
			shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		}
		assertEquals(View.VISIBLE, more.getVisibility());
		// Going from 21 to 23 items, and no further, shows that one page was requested despite the
		// two bindings.
		waitFor(() -> f.items.size() == 23 && !f.loading);
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("551", f.items.get(22).id);
	}

	/** Favourites and history, logged out: the local stores' media are listed and open the detail. */
	@Test
	public void favouritesAndHistoryListLocalMedia() throws Exception {
		MediaInfo m = new MediaInfo();
		// The media is parsed from the catalogue's getMediaInfo reply for mid 201, using the URL
		// in the catalog.url system property.
		MediaParser.parseMedia(read(System.getProperty("catalog.url") + "/getMediaInfo?mid=201"), m);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		MediaCollectStore.peekInstance().addMedia(m);
		// The episode title "第1集" passed here is what the history row shows later.
		MediaHistoryStore.peekInstance().recordHistory(m, "1", "第1集", "65", "2400", "1");
		// View ids 100 and 101 open the favourites and history pages, each filled from the local
		// store.
		main.findViewById(100).performClick();
		ShadowLooper.idleMainLooper();
		ListView collect = list(main.findViewById(R.id.mainLayoutFullScreen), R.id.mediaCollectList);
		assertEquals(1, collect.getCount());
		collect.performItemClick(collect.getChildAt(0), 0, 0);
		assertEquals("201", next(main).getStringExtra("mid"));

		main.findViewById(101).performClick();
		ShadowLooper.idleMainLooper();
		ListView history = list(main.findViewById(R.id.mainLayoutFullScreen), R.id.mediaHistoryList);
		assertEquals(1, history.getCount());
		assertEquals("第1集", ((TextView) history.getChildAt(0).findViewById(R.id.textView_recordEpisodeTitle)).getText().toString());
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals("201", next(main).getStringExtra("mid"));
	}

	/** Search: hot keywords, suggestions while typing, Enter opens the results; an empty input opens nothing. */
	@Test
	public void searchSuggestsAndOpensResults() throws Exception {
		ActivityMediaSearch s = Robolectric.buildActivity(ActivityMediaSearch.class).setup().get();
		waitFor(() -> ((android.widget.GridView) s.findViewById(R.id.mediaSearchHotKeywords)).getAdapter() != null
				&& ((android.widget.GridView) s.findViewById(R.id.mediaSearchHotKeywords)).getAdapter().getCount() > 0);
		EditText input = (EditText) s.findViewById(R.id.mediaSearchInput);
		// Enter on the empty input must start nothing; assertNull reads without failing on null,
		// unlike next.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertNull(shadowOf(s).getNextStartedActivity());

		input.setText("海");
		ListView pop = (ListView) s.findViewById(R.id.mediaSearchPopWords);
		// Typing one character shows the suggestion list; two entries for "海" are expected.
		waitFor(() -> pop.getVisibility() == View.VISIBLE && pop.getAdapter().getCount() == 2);
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent result = next(s);
		assertEquals("海", result.getStringExtra("KEYWORD"));

		// The results screen is built from the Intent the search screen started, so KEYWORD
		// arrives as it was sent.
		ActivityMediaSearchResult r = Robolectric.buildActivity(ActivityMediaSearchResult.class, result).setup().get();
		waitFor(() -> r.results.size() == 2 && !r.loading);
		ListView rows = list(r.getWindow().getDecorView(), R.id.mediaSearchResultList);
		assertEquals(2, rows.getCount());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertNotNull(next(r).getStringExtra("mid"));
	}

	/** Search results: the "more" row after a full page of 20 loads the next page, the last one drops it. */
	@Test
	public void searchResultsMoreRowLoadsNextPage() throws Exception {
		ActivityMediaSearchResult r = Robolectric.buildActivity(ActivityMediaSearchResult.class,
				new Intent(app, ActivityMediaSearchResult.class).putExtra("KEYWORD", "风光")).setup().get();
		// Twenty results is a full page, so the adapter adds one "more" row, making 21 rows.
		waitFor(() -> r.results.size() == 20 && !r.loading);
		ListView rows = (ListView) r.findViewById(R.id.mediaSearchResultList);
		assertEquals(21, rows.getAdapter().getCount());
		// the more row bound twice before the load runs still asks for the next page only
		rows.getAdapter().getView(20, null, rows);
		rows.setSelection(20);
		waitFor(() -> r.results.size() == 21 && !r.loading);
		// After the second page brings one result there are 21 results and still 21 rows, because
		// the short page drops the "more" row.
		assertEquals(21, rows.getAdapter().getCount());
		assertEquals("风光 21", r.results.get(20).title);
	}

	/** Settings write their check boxes through; About shows the version and opens copyright, upgrade, website. */
	@Test
	public void settingsAndAbout() throws Exception {
		ActivitySetup setup = Robolectric.buildActivity(ActivitySetup.class).setup().get();
		CheckBox pic = (CheckBox) setup.findViewById(R.id.settingsOnlyWifiDownPicCheck);
		// The setting is read first and clicked twice, so the test leaves it as it found it.
		boolean was = AppSettings.getOnlyWifiDownloadPic();
		pic.performClick();
		assertEquals(!was, AppSettings.getOnlyWifiDownloadPic());
		pic.performClick();
		setup.findViewById(R.id.settingsAboutBtn).performClick();
		assertEquals(ActivityAbout.class.getName(), next(setup).getComponent().getClassName());

		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.settingsAboutVersion)).getText().toString().contains(" v"));
		about.findViewById(R.id.settingsAboutCopyrightBtn).performClick();
		assertEquals(ActivityAboutCopyright.class.getName(), next(about).getComponent().getClassName());
		Robolectric.buildActivity(ActivityAboutCopyright.class).setup();
		about.findViewById(R.id.settingsAboutBrowseWebsiteBtn).performClick();
		assertEquals(Intent.ACTION_VIEW, next(about).getAction());

		about.findViewById(R.id.settingsAboutUpgradecheckBtn).performClick();
		// The upgrade check answers asynchronously, so the wait ends once the latest dialog is an
		// AlertDialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		// Named as the main screen's upgrade dialog names it: the app, then the version name.
		assertTrue(shadowOf(upgrade).getMessage().toString().startsWith(about.getString(R.string.upgrade_name) + about.getString(R.string.app_name)
				+ "\n" + about.getString(R.string.upgrade_version) + "1.1\n"));
		// The positive button leads to ActivityDownload, whose Intent is then used to build that
		// screen.
		upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = next(about);
		assertEquals(ActivityDownload.class.getName(), download.getComponent().getClassName());

		// The download runs and hands the APK to the installer.
		ActivityDownload d = Robolectric.buildActivity(ActivityDownload.class, download).setup().get();
		// peekNextStartedActivity leaves the Intent in place, so next(d) can still read its APK
		// MIME type.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", next(d).getType());
	}
}
