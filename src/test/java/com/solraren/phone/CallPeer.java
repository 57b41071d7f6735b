package com.solraren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solraren.sns.SNSManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.AppHost;

/**
 * The callee of CallsTest, run by it as a second app instance (stubserver.SecondInstance): logs in,
 * keeps the main screen open and reports what the user would see: "ring <text> <ringing>" when the
 * incoming call window shows, "hidden" when it goes, "talking <time>" once the call screen's
 * clock runs, "ended" when that screen closes. Commands on stdin: accept, refuse, hangup.
 */
@RunWith(RobolectricTestRunner.class)
public class CallPeer {
	View window;
	ActivityController<? extends Activity> talk;
	boolean talking;
	long shownAt;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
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
			commands.add("quit");
		});
		reader.setDaemon(true);
		reader.start();
		SNSManager.getInstance().setContext(app);
		SNSManager.getInstance().login(CallsTest.CALLEE, CallsTest.PASSWORD);
		Robolectric.buildActivity(ActivityMain.class).setup();
		System.out.println("ready");
		for (String command = ""; !"quit".equals(command); command = commands.poll(20, TimeUnit.MILLISECONDS)) {
			shadowOf(Looper.getMainLooper()).idle();
			if ("accept".equals(command) || "refuse".equals(command)) {
				window.findViewById("accept".equals(command) ? R.id.accept : R.id.refuse).performClick();
			} else if ("hangup".equals(command)) {
				talk.get().findViewById(talk.get().getClass().getSimpleName().contains("Voice") ? R.id.cancel
						: R.id.videoChatCancelBtn).performClick();
			}
			step(app);
		}
	}

	void step(Application app) {
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow
				.extract(app.getSystemService(android.view.WindowManager.class));
		View shown = null;
		for (View v : wm.getViews()) {
			if (v.findViewById(R.id.accept) != null) {
				shown = v;
			}
		}
		RingPlayer ring = RingPlayer.getInstance(app);
		boolean ringing = ring.mediaPlayer != null && ring.mediaPlayer.isPlaying();
		if (shown == null && window != null) {
			System.out.println("hidden " + ringing);
		} else if (shown != window) {
			shownAt = java.time.Instant.now().toEpochMilli();
		}
		window = shown;
		// the ring starts on a background thread
		if (shownAt != 0 && shown != null && (ringing || java.time.Instant.now().toEpochMilli() - shownAt > 3000)) {
			System.out.println("ring " + ((TextView) shown.findViewById(R.id.chatInfo)).getText() + " " + ringing);
			shownAt = 0;
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started != null && started.getComponent().getClassName().contains("Talking")) {
			talk = Robolectric.buildActivity(activityClass(started), started).setup();
			talking = false;
		}
		if (talk != null) {
			TextView time = talk.get().findViewById(R.id.chatTime) != null ? (TextView) talk.get().findViewById(R.id.chatTime)
					: (TextView) talk.get().findViewById(R.id.videoChatTime);
			if (!talking && time.getText().toString().matches("\\d\\d:\\d\\d")) {
				talking = true;
				System.out.println("talking " + talk.get().getClass().getSimpleName());
			}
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
