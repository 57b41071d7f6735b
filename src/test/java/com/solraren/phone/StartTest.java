package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.media.MediaRepository;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppHost;

/** The start: splash from the launcher intent to the main screen with its menus and the Hot page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private ActivityController<ActivityMain> main;

	@Before
	public void fresh() throws Exception {
		AppHost.catalog();
		AppHost.sns();
		// as in a new process: the splash loads the catalogue
		MediaRepository.getCategories().clear();
	}

	@After
	public void close() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** Runs the main looper until the condition holds, letting the app's threads work. */
	private static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = Instant.now().toEpochMilli() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", Instant.now().toEpochMilli() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** Launches the splash as the launcher does and opens the screen it starts. */
	private void launch() throws Exception {
		main = Robolectric.buildActivity(ActivityMain.class, splash()).setup();
	}

	/** Launches the splash as the launcher does; the intent of the screen it starts. */
	private Intent splash() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solraren.phone");
		final ActivityStartup splash = (ActivityStartup) Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertTrue(splash.isFinishing());
		assertEquals(ActivityMain.class.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	private ViewGroup hotRows() {
		return (ViewGroup) main.get().findViewById(R.id.mediaHotRows);
	}

	@Test
	public void startShowsMainWithMenusAndHotRows() throws Exception {
		launch();
		ActivityMain activity = main.get();
		until(() -> hotRows().getChildCount() > 0);
		// one row per category of the stand-in catalogue, in its order
		assertEquals(8, hotRows().getChildCount());
		View first = hotRows().getChildAt(0);
		assertEquals("电影", ((TextView) first.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("海港之夜", ((TextView) first.findViewById(R.id.item_textView)).getText().toString());
		// the row's strip shows all its posters, each loaded from the server (160 x 210)
		final ViewGroup grid = (ViewGroup) first.findViewById(R.id.gridView);
		assertEquals(3, grid.getChildCount());
		assertTrue(grid.getWidth() >= grid.getChildAt(2).getRight());
		until(() -> {
			for (int i = 0; i < 3; i++) {
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.item_imageView)).getDrawable();
				if (((BitmapDrawable) d).getBitmap().getWidth() != 160) {
					return false;
				}
				assertFalse(((BitmapDrawable) d).getBitmap().isRecycled());
			}
			return true;
		});
		// left menu: 2 + 2 + 9 page buttons; right menu: the account line, logged out
		assertNotNull(activity.findViewById(R.id.menu_frame).findViewById(308));
		assertEquals(activity.getString(R.string.main_chat_userlogin),
				((TextView) activity.findViewById(R.id.menuChatUserName)).getText().toString());
		assertNotNull(activity.findViewById(R.id.mainTopTitleSearchBtn));
		// the services the main screen starts come up
		for (Intent s = shadowOf(activity).getNextStartedService(); s != null; s = shadowOf(activity).getNextStartedService()) {
			if (s.getComponent().getClassName().equals(ServiceRunTime.class.getName())) {
				Robolectric.buildService(ServiceRunTime.class, s).create().startCommand(0, 1).destroy();
				return;
			}
		}
		fail("ServiceRunTime not started");
	}

	@Test
	public void leftMenuSwitchesThePage() throws Exception {
		launch();
		ActivityMain activity = main.get();
		activity.findViewById(R.id.mainTopTitleLeftBtn).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());
		activity.findViewById(100).performClick();
		until(() -> !activity.getSlidingMenu().isMenuShowing());
		assertEquals(MediaType.FRAGMENT_COLLECT, activity.getCurrentFragment());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainLayoutFullScreen) instanceof CollectFragment);
		assertNull(activity.findViewById(R.id.mediaHotRows));
		// a rotation recreates the screen, left menu included
		main.recreate();
		assertNotNull(main.get().findViewById(R.id.menu_frame).findViewById(100));
	}

	@Test
	public void splashRetriesWhileTheCatalogueIsDownAndStillOpensMain() throws Exception {
		final AtomicInteger requests = new AtomicInteger();
		final ServerSocket down = new ServerSocket(0);
		Thread refuser = new Thread(() -> {
			try {
				while (true) {
					try (Socket s = down.accept()) {
						requests.incrementAndGet();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						while (!in.readLine().isEmpty()) {
							// the request's head
						}
						s.getOutputStream().write("HTTP/1.1 503 Down\r\nContent-Length: 0\r\n\r\n".getBytes());
					}
				}
			} catch (Exception e) {
				// closed
			}
		});
		refuser.start();
		String host = ApiUrls.apiHost;
		ApiUrls.apiHost = "http://127.0.0.1:" + down.getLocalPort() + "/uvs";
		try {
			Intent next = splash();
			assertEquals(5, requests.get());
			main = Robolectric.buildActivity(ActivityMain.class, next).setup();
			// the Hot page asks again and shows that it failed
			until(() -> main.get().findViewById(R.id.mediaHotFailed).getVisibility() == View.VISIBLE);
			assertEquals(0, hotRows().getChildCount());
		} finally {
			ApiUrls.apiHost = host;
			down.close();
		}
	}
}
