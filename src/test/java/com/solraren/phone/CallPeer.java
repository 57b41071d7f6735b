/*
 * Runs as the callee's app in its own JVM: it logs in, keeps the main screen open and turns what
 * appears on screen into stdout lines while it follows commands read from stdin. A daemon thread
 * copies stdin lines into a queue and adds quit when input ends, so the main loop stops once the
 * driving process closes the stream. Each pass of the main loop idles the main looper, applies at
 * most one command and calls step. step compares the current call window and talking screen with
 * the state it kept in window, talk, talking and shownAt on the previous pass, so each change is
 * printed once.
 */
package com.solraren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.webrtc.ActivitySNSVoiceTalking;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.AppHost;

/**
 * The callee of CallsTest, run by it as a second app instance (stubserver.SecondInstance): logs in,
 * keeps the main screen open and reports what the user would see: "ring <text> <ringing>" when the
 * incoming call window shows, "hidden <ringing>" when it goes, "open <screen>" when the call screen
 * opens, "talking <screen>" once its clock runs, "ended" when it closes. Commands on stdin:
 * accept, refuse, hangup.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPeer {
	/**
	 * The incoming call window seen by the previous step, or null. step compares it with the
	 * current window to notice when one appears or goes.
	 */
	View window;
	/**
	 * The talking screen that step built from the last started activity. It is null when none is
	 * open and is reset to null once the screen has ended.
	 */
	ActivityController<? extends Activity> talk;
	/**
	 * Set once the clock of the current talking screen counts, so the talking line is printed once
	 * per screen.
	 */
	boolean talking;
	/**
	 * The time the current call window appeared, or 0 once its ring line has been printed.
	 */
	long shownAt;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers the ring's media info before anything tries to play it.
		CallsTest.giveRingInfo(app);
		AppHost.bindServices(app);
		BlockingQueue<String> commands = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					commands.add(line);
				}
			} catch (Exception e) {
				// the test has ended
			}
			// Reached after input ends or a read exception, so the main loop then receives quit.
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		SNSManager.getInstance().setContext(app);
		SNSManager.getInstance().login(CallsTest.CALLEE, CallsTest.PASSWORD);
		Robolectric.buildActivity(ActivityMain.class).setup();
		List<Friend> friends = new ArrayList<Friend>();
		// Waits up to 20 seconds for the friend list to fill, idling the main looper so login
		// callbacks run. ready is printed even if the list stays empty.
		for (long end = CallsTest.now() + 20000; friends.isEmpty() && CallsTest.now() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			SNSManager.getInstance().copyUsers(friends);
		}
		System.out.println("ready");
		// Starts with an empty command so the first pass only steps. With no command waiting, poll
		// returns null every 20 ms, which matches no branch, so the loop keeps idling and
		// stepping.
		for (String command = ""; !"quit".equals(command); command = commands.poll(20, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
			if ("accept".equals(command) || "refuse".equals(command)) {
				// accept and refuse need the incoming call window from an earlier step; if window
				// is still null, this throws NullPointerException.
				window.findViewById("accept".equals(command) ? R.id.accept : R.id.refuse).performClick();
			} else if ("hangup".equals(command)) {
				// Voice and video talking screens use different cancel buttons.
				talk.get().findViewById(talk.get() instanceof ActivitySNSVoiceTalking ? R.id.cancel : R.id.videoChatCancelBtn)
						.performClick();
			}
			step(app);
		}
	}

	void step(Application app) {
		// The incoming call window is found among the views added through WindowManager by its
		// accept button. If several views have one, the last wins.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
		View shown = null;
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.accept) != null) {
				shown = v;
			}
		}
		RingPlayer ring = RingPlayer.getInstance(app);
		boolean ringing = ring.mediaPlayer != null && ring.mediaPlayer.isPlaying();
		// hidden is printed once, when the window goes. A new or replaced window resets shownAt so
		// the wait for its ring begins again.
		if (shown == null && window != null) {
			System.out.println("hidden " + ringing);
		} else if (shown != window) {
			shownAt = CallsTest.now();
		}
		window = shown;
		// the ring starts on a background thread
		if (shownAt != 0 && shown != null && (ringing || CallsTest.now() - shownAt > 10000)) {
			System.out.println("ring " + ((TextView) shown.findViewById(R.id.chatInfo)).getText() + " " + ringing);
			shownAt = 0;
		}
		// Only a started activity whose class name contains Talking is built here.
		// getNextStartedActivity takes any other intent off the queue, and it is dropped.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null && started.getComponent().getClassName().contains("Talking")) {
			talk = Robolectric.buildActivity(activityClass(started), started).setup();
			talking = false;
			System.out.println("open " + talk.get().getClass().getSimpleName());
		}
		if (talk != null) {
			TextView time = talk.get().findViewById(talk.get() instanceof ActivitySNSVoiceTalking ? R.id.chatTime
					: R.id.videoChatTime);
			// counts is true once the clock shows mm:ss other than 00:00.
			if (!talking && CallsTest.counts(time)) {
				talking = true;
				System.out.println("talking " + talk.get().getClass().getSimpleName());
			}
			// The screen finishes itself when the call ends. It is then taken through pause, stop
			// and destroy so its teardown runs, and ended is printed.
			if (talk.get().isFinishing()) {
				talk.pause().stop().destroy();
				talk = null;
				System.out.println("ended");
			}
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
