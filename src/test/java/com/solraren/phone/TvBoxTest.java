package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvitia.user.config.AppConfig;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaHistoryStore;
import com.solraren.sns.SNSManager;

import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppHost;
import stubserver.SnsServer;
import stubserver.TvBox;

/** Push to TV and the remote control, against the stand-in TV box on 127.0.0.1 (LAN and SNS). */
@RunWith(RobolectricTestRunner.class)
public class TvBoxTest {
	/**
	 * Set by box(name) or directly by the SNS tests; stop closes it when non-null.
	 */
	TvBox box;
	/**
	 * Null unless a test opened that screen; stop destroys each one that was built.
	 */
	ActivityController<?> detail, remote;

	@Before
	public void start() throws Exception {
		AppHost.catalog();
		// A port is chosen only once per JVM: after the property is set or the discovery thread is
		// running, later tests reuse it. Binding a DatagramSocket to port 0 gets a port that is
		// free at that moment; the socket is closed at once so discovery can bind it.
		if (System.getProperty("tv.discovery.port") == null && !DiscoveryThread.getInstance().isAlive()) {
			try (DatagramSocket s = new DatagramSocket(0)) {
				System.setProperty("tv.discovery.port", String.valueOf(s.getLocalPort()));
			}
		}
		// as ActivityStartup and ActivityMain do
		DiscoveryThread.getInstance().startDiscovery();
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.init(app);
		LoadPermit.getInstance(app);
		MediaHistoryStore.getInstance(app).load();
		MediaCollectStore.getInstance(app).load();
		// Binds the app's services to the stub hosts after the singletons above are initialised.
		AppHost.bindServices(app);
	}

	@After
	public void stop() throws Exception {
		if (remote != null) {
			remote.pause().stop().destroy();
		}
		if (detail != null) {
			detail.pause().stop().destroy();
		}
		// TvRemoteClient is a singleton that outlives each test, so it is reset after the screens
		// using it are destroyed.
		TvRemoteClient.getInstance().reset();
		if (SNSManager.getInstance().isOnline()) {
			SNSManager.getInstance().disconnect();
			// Waiting for the logout means the next test's login starts from an offline manager.
			until("logout", () -> !SNSManager.getInstance().isOnline());
		}
		if (box != null) {
			box.close();
		}
	}

	void until(String what, BooleanSupplier done) throws InterruptedException {
		// The deadline is 15 s on nanoTime. Each pass checks the condition first, idles the main
		// looper, then sleeps 20 ms so the app's background threads can run. The failure message
		// is "no " plus what.
		for (long end = System.nanoTime() + 15_000_000_000L; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("no " + what, System.nanoTime() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * TvRemoteClient.open waits up to 20 s for its looper thread with SystemClock.sleep, which under
	 * Robolectric only moves the clock: the test waits for that thread as the real sleep would.
	 */
	void clientReady() throws InterruptedException {
		TvRemoteClient.getInstance().prepare();
		until("client looper", () -> TvRemoteClient.getInstance().handler != null);
	}

	TvBox box(String name) throws Exception {
		// Port 0 lets the box take any free port; tv.port tells the app where to connect to it.
		box = new TvBox(name, 0);
		System.setProperty("tv.port", String.valueOf(box.getPort()));
		// Returns only once discovery has heard the box announce under this exact name.
		until("discovery", () -> DiscoveryThread.getInstance().findDevice(name) != null);
		return box;
	}

	/** The detail screen of the series 201 (4 episodes), loaded. */
	ActivityMediaDetailNew detail() throws Exception {
		// The extras select type 2, media 201.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaDetailNew.class).putExtra("typeId", "2").putExtra("mid", "201");
		detail = Robolectric.buildActivity(ActivityMediaDetailNew.class, intent).setup();
		ActivityMediaDetailNew a = (ActivityMediaDetailNew) detail.get();
		// The title stays null until the media info has loaded, so this is the signal that the
		// screen is ready.
		until("media", () -> a.mediaInfo.title != null);
		return a;
	}

	/** The device selector of the detail screen's airplay button. */
	static Dialog selector(Activity a) {
		a.findViewById(R.id.mediaDetailPlayerVideoControlAirplay).performClick();
		// The most recently shown dialog is the selector the click just opened.
		return ShadowDialog.getLatestDialog();
	}

	static ViewGroup lan(Dialog selector) {
		return (ViewGroup) selector.findViewById(R.id.mediaDeviceSelectorLocalArea);
	}

	static Button button(ViewGroup area, String text) {
		// Returns the first Button whose text equals the given text, or null. Callers either
		// assert on the result or click it directly.
		for (int i = 0; i < area.getChildCount(); i++) {
			View v = area.getChildAt(i);
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
				return (Button) v;
			}
		}
		return null;
	}

	@Test
	public void discoveredBoxIsListedInDeviceSelector() throws Exception {
		box("Living@0001");
		Dialog selector = selector(detail());
		assertNotNull(button(lan(selector), "Living@1"));
		assertNotNull(selector.findViewById(R.id.mediaDeviceSelectorMyself));
	}

	/** Pushes series 201 to the box from the detail screen, then opens the remote control as its button does. */
	ActivityRemoteControl pushAndOpenRemote(String device, boolean sns) throws Exception {
		Activity a = detail();
		clientReady();
		Dialog selector = selector(a);
		// sns picks the selector's remote area instead of its LAN area. A missing button makes the
		// click throw.
		button(sns ? (ViewGroup) selector.findViewById(R.id.mediaDeviceSelectorRemoteArea) : lan(selector), device).performClick();
		// The box records the title once it has received the play command.
		until("play command", () -> "城南旧事".equals(box.title));
		a.findViewById(R.id.mediaDetailOpenRemoteControl).performClick();
		// The remote control is built from the intent the detail screen started, so it gets the
		// extras that screen chose.
		remote = Robolectric.buildActivity(ActivityRemoteControl.class, shadowOf(a).getNextStartedActivity()).setup();
		return (ActivityRemoteControl) remote.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pushedEpisodeShowsOnRemoteControl() throws Exception {
		box("Living@0001");
		ActivityRemoteControl rc = pushAndOpenRemote("Living@1", false);
		assertEquals("1", box.sourceId);
		until("play state", () -> "城南旧事".equals(text(rc, R.id.textView_episodeTitle_control)));
		assertEquals("第1集", text(rc, R.id.textView_episodeSubTitle_control));
		assertEquals("00:45:00", text(rc, R.id.textView_timeLong_control));
		until("position", () -> text(rc, R.id.textView_timeLocate_control).compareTo("00:00:01") >= 0);

		// closed and opened again: only the open screen hears the box
		remote.pause().stop().destroy();
		// The old instance's title is cleared as a marker. If the destroyed screen still heard the
		// box, its title would be set again and the assertNull below would fail.
		rc.title = null;
		remote = Robolectric.buildActivity(ActivityRemoteControl.class, rc.getIntent()).setup();
		until("play state again", () -> "城南旧事".equals(text((Activity) remote.get(), R.id.textView_episodeTitle_control)));
		assertNull(rc.title);
	}

	static void press(View key, long heldMs) {
		// Down at time 0 and up at heldMs. With heldMs 0 nothing is idled in between, so it is a
		// single tap.
		key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		if (heldMs > 0) {
			// Advancing the looper by the hold time lets the key's repeat callbacks fire before
			// release.
			ShadowLooper.idleMainLooper(heldMs, TimeUnit.MILLISECONDS);
		}
		key.dispatchTouchEvent(MotionEvent.obtain(0, heldMs, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void keyPressesReachTheBox() throws Exception {
		box("Living@0001");
		ActivityRemoteControl rc = pushAndOpenRemote("Living@1", false);
		press(rc.findViewById(R.id.button_next_control), 0);
		until("next episode", () -> "第2集".equals(text(rc, R.id.textView_episodeSubTitle_control)));
		// held: repeated every 180 ms, then released
		press(rc.findViewById(R.id.button_addSound_control), 400);
		until("volume", () -> box.volume == 65);
		assertEquals(14, box.lastKey);
	}

	@Test
	public void snsBoxIsDrivenThroughTheServer() throws Exception {
		SnsServer server = AppHost.sns();
		server.addAccount("tv-owner", "pw", "Owner");
		box = new TvBox("Bedroom-TV", 0);
		// Without announcements the app cannot find the box on the LAN, so it is reached only
		// through SNS.
		box.stopAnnouncing();
		box.loginSns(server.getBaseUrl(), "tv-owner", "pw");
		SNSManager sns = SNSManager.getInstance();
		assertTrue(sns.login("tv-owner", "pw"));
		// The box counts as reachable once the SNS manager lists it under its serial.
		until("SNS device", () -> sns.getDeviceBySerial("Bedroom-TV") != null);
		ActivityRemoteControl rc = pushAndOpenRemote("Bedroom-TV", true);
		assertTrue(rc.snsMode);
		until("play state", () -> "城南旧事".equals(text(rc, R.id.textView_episodeTitle_control)));
		press(rc.findViewById(R.id.button_next_control), 0);
		until("next episode", () -> "第2集".equals(text(rc, R.id.textView_episodeSubTitle_control)));
	}

	/** The right menu lists the account's box; its device menu's first item opens the remote control over SNS. */
	@Test
	public void rightMenuDeviceMenuOpensSnsRemoteControl() throws Exception {
		SnsServer server = AppHost.sns();
		server.addAccount("menu-owner", "pw", "Owner");
		// a box away from this LAN: its announcements go to a port nobody hears
		String lan = System.setProperty("tv.discovery.port", "9");
		box = new TvBox("Study-TV", 0);
		System.setProperty("tv.discovery.port", lan);
		box.loginSns(server.getBaseUrl(), "menu-owner", "pw");
		SNSManager sns = SNSManager.getInstance();
		assertTrue(sns.login("menu-owner", "pw"));
		// Built without an intent; the right menu fragment sits in menu_frame_two.
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		MainMenuChatFragment menu = (MainMenuChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two);
		// Gives the index of the device whose contact platform is Study-TV, or -1. It is
		// recomputed on every call because the list fills in asynchronously.
		java.util.function.IntSupplier row = () -> {
			for (int i = 0; i < menu.devices.size(); i++) {
				if (menu.devices.get(i).contact != null && "Study-TV".equals(menu.devices.get(i).contact.platform)) {
					return i;
				}
			}
			return -1;
		};
		until("listed box", () -> row.getAsInt() >= 0);
		((android.widget.ListView) menu.getView().findViewById(R.id.menuFirstMyDeviceList)).performItemClick(null, row.getAsInt(), row.getAsInt());
		// The device menu's items are found by tag, so tag 0 is its first item.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("Study-TV", open.getStringExtra("DEVICE_NAME"));
		remote = Robolectric.buildActivity(ActivityRemoteControl.class, open).setup();
		ActivityRemoteControl rc = (ActivityRemoteControl) remote.get();
		assertTrue(rc.snsMode);
		press(rc.findViewById(R.id.button_addSound_control), 0);
		until("volume key", () -> box.lastKey == 14 && box.volume == 55);
	}

	@Test
	public void silentBoxLeavesTheList() throws Exception {
		// Announcements stop right after discovery first sees the box, so the list starts to age
		// from that point.
		box("Hall@0003").stopAnnouncing();
		Activity a = detail();
		assertNotNull(button(lan(selector(a)), "Hall@1"));
		// 30 s without an announcement, on the looper's clock
		until("expiry", () -> {
			// Each poll moves the looper clock 31 s, past the 30 s expiry, before checking whether
			// discovery has dropped the box.
			ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
			return DiscoveryThread.getInstance().findDevice("Hall@0003") == null;
		});
		// The old selector is dismissed so that the reopened one is built from the current device
		// list.
		ShadowDialog.getLatestDialog().dismiss();
		assertNull(button(lan(selector(a)), "Hall@1"));
	}
}
