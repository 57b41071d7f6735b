/*
 * Drives calls from the caller's side while CallPeer, started in startPeer, plays the callee in
 * another process and reports through text lines. The accounts are created once per class. The
 * first logIn makes them friends through direct HTTP posts and waits for the peer's ready line,
 * then each test logs the caller in and waits for the callee to appear. placeCall opens the chat
 * and request screens and waits for the peer's ring, and accept carries the peer's acceptance
 * through to both talking screens with a running clock. The tests end a call by hang-up, refusal
 * or cancellation, and logOut disconnects and destroys the screens each test opened. await
 * alternates reading peer lines with running this instance's main looper, so both sides keep
 * progressing.
 */
package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.network.UserSession;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.HttpMethod;
import com.solraren.sns.SNSManager;
import com.solraren.webrtc.ActivitySNSVideoTalking;
import com.solraren.webrtc.ActivitySNSVoiceTalking;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppHost;
import stubserver.SecondInstance;

/**
 * Calls between two friends: this instance is the caller, CallPeer (a second app instance in its
 * own JVM) the callee, both against the same stand-in SNS server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
	/**
	 * Both accounts share one password, which CallPeer also uses to log in.
	 */
	static final String CALLER = "caller13", CALLEE = "callee13", PASSWORD = "pw13";
	static int callerId, calleeId;
	/**
	 * Static, so the friend setup in logIn runs only before the first test of the class.
	 */
	static boolean friends;
	static SecondInstance peer;
	/** The chat and request screens of the test, destroyed after it. */
	final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	/** The host's part: Robolectric's media player gets the ring's information. */
	static void giveRingInfo(Context context) {
		// Robolectric's media player can only play a data source that has media info. The ring
		// resource gets a 300 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
				+ R.raw.phonering), new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@BeforeClass
	public static void startPeer() throws Exception {
		AppHost.catalog();
		// The server assigns the ids, which are kept for the friend posts and for looking up the
		// callee.
		callerId = AppHost.sns().addAccount(CALLER, PASSWORD, "Caller").id;
		calleeId = AppHost.sns().addAccount(CALLEE, PASSWORD, "Callee").id;
		// Starts CallPeer in its own JVM. logIn later waits for the peer's ready line.
		peer = new SecondInstance(CallPeer.class);
	}

	@AfterClass
	public static void stopPeer() {
		peer.close();
	}

	@Before
	public void logIn() throws Exception {
		AppConfig.init(RuntimeEnvironment.getApplication());
		giveRingInfo(RuntimeEnvironment.getApplication());
		if (!friends) {
			UserSession caller = session(CALLER), callee = session(CALLEE);
			// Each side posts its half of the friendship from its own setup session, and both
			// posts must return NO_ERROR before the sessions are logged out.
			post(caller, ApiEndpoints.updateFriendMarknameUrl(), "related_user_id", calleeId, "markname", "Callee",
					"verify_msg", "");
			post(callee, ApiEndpoints.updateNicknameUrl(), "related_user_id", callerId, "markname", "Caller");
			caller.forceLogout();
			callee.forceLogout();
			friends = true;
			// Up to 60 seconds for the peer's ready line, which it prints once its friend list
			// fills or after 20 seconds.
			assertNotNull(peer.await("ready", 60000));
		}
		SNSManager.getInstance().setContext(RuntimeEnvironment.getApplication());
		assertTrue(SNSManager.getInstance().login(CALLER, PASSWORD));
		// Waits up to 10 seconds for the caller to be online and to know the callee. Nothing fails
		// here on a timeout, so later steps fail instead.
		for (long end = now() + 10000; !(SNSManager.getInstance().isOnline()
				&& SNSManager.getInstance().getUserById(calleeId) != null) && now() < end;) {
			idle(50);
		}
	}

	@After
	public void logOut() throws InterruptedException {
		// Screens are destroyed in the order they were opened: chat, then request.
		for (ActivityController<? extends Activity> screen : screens) {
			screen.pause().stop().destroy();
		}
		SNSManager.getInstance().disconnect();
		for (long end = now() + 10000; SNSManager.getInstance().isOnline() && now() < end;) {
			idle(20);
		}
	}

	static UserSession session(String name) throws Exception {
		UserSession s = new UserSession();
		s.setDeviceName(name + "-setup");
		s.setTokenKey(name + "-setup");
		s.login(name, PASSWORD);
		return s;
	}

	/**
	 * kv alternates String keys and values: ("a", 1, "b", 2) gives {a=1, b=2}. An odd count throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	static void post(UserSession s, String url, Object... kv) {
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		// Fails unless the code entry of the response map equals NO_ERROR.
		assertEquals(ErrorCode.NO_ERROR, s.sendRequest(s, url, params, HttpMethod.POST, 30000).get("code"));
	}

	static long now() {
		return Instant.now().toEpochMilli();
	}

	/**
	 * Runs queued main-looper work, sleeps so background threads can post more, then runs that
	 * work too.
	 */
	static void idle(long ms) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The peer's next line starting with prefix, running this instance's main looper meanwhile. */
	static String await(String prefix) throws InterruptedException {
		// Polls the peer in 30 ms slices for up to 20 seconds and idles the main looper after each
		// slice, so this side's callbacks keep running while the peer waits on them.
		for (long end = now() + 20000; now() < end;) {
			String line = peer.await(prefix, 30);
			shadowOf(Looper.getMainLooper()).idle();
			if (line != null) {
				return line;
			}
		}
		throw new AssertionError("peer never said " + prefix);
	}

	/** The call clock shows a time past 00:00. */
	static boolean counts(TextView time) {
		// 00:00 is excluded so a clock that shows but has not ticked yet does not count. For
		// example, 00:01 counts but 0:01 does not match.
		return time.getText().toString().matches("\\d\\d:\\d\\d") && !time.getText().toString().equals("00:00");
	}

	static boolean signalling(Activity talk) {
		// Reads the private field queuedCandidates of the talking screen: non-null while queued
		// candidates are held, null once they are drained.
		return ReflectionHelpers.getField(talk, "queuedCandidates") != null;
	}

	/** Opens the chat with the callee and picks voice (row 0) or video (row 1) in its options. */
	ActivitySNSChatTalkRequest placeCall(boolean video) throws InterruptedException {
		// The chat screen must be screens[0] and the request screen screens[1]. placeCall runs
		// once per test, so these indexes hold.
		Intent chat = new Intent(RuntimeEnvironment.getApplication(), ActivitySNSChat.class).putExtra("friendid", calleeId);
		screens.add(Robolectric.buildActivity(ActivitySNSChat.class, chat).setup());
		Activity chatScreen = screens.get(0).get();
		((GridView) chatScreen.findViewById(R.id.snsChatTypeGrid)).performItemClick(null, video ? 1 : 0, 0);
		// The grid click starts the request screen, which is built from the intent the chat screen
		// started.
		screens.add(Robolectric.buildActivity(ActivitySNSChatTalkRequest.class, shadowOf(chatScreen).getNextStartedActivity())
				.setup());
		ActivitySNSChatTalkRequest request = (ActivitySNSChatTalkRequest) screens.get(1).get();
		if (video) {
			// the host: a front camera, and the preview's surface comes up
			Camera.CameraInfo front = new Camera.CameraInfo();
			front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(0, front);
			SurfaceView preview = request.findViewById(R.id.talkRequestPreview);
			// Robolectric does not create the surface itself, so each registered callback is
			// called by hand. Camera 0 is registered first, and request.camera must be set
			// afterwards.
			for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				c.surfaceCreated(preview.getHolder());
			}
			assertNotNull(request.camera);
		}
		// The caller's own media controller must already be playing before the peer's ring is
		// checked.
		assertTrue(shadowOf(request.mediaController).isReallyPlaying());
		// The peer's ring line must carry the replying text for the call type followed by true,
		// meaning its ring was playing.
		String ring = await("ring");
		assertTrue(ring, ring.startsWith("ring " + request.getString(video ? R.string.chat_video_replying
				: R.string.chat_voice_replying) + " true"));
		return request;
	}

	/** The callee accepts; both sides open the talking screen, signalling ends and the clock runs. */
	ActivityController<? extends Activity> accept(ActivitySNSChatTalkRequest request, Class<? extends Activity> screen)
			throws Exception {
		peer.send("accept");
		Intent started = null;
		// Idles until the request screen starts the talking screen or 10 seconds pass. On a
		// timeout, started stays null and the class-name check throws.
		for (long end = now() + 10000; started == null && now() < end; idle(20)) {
			started = shadowOf(request).getNextStartedActivity();
		}
		assertTrue(request.isFinishing());
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// voiceonly defaults to true when it is missing, so a video call passes only if the extra
		// is set to false.
		assertEquals(screen == ActivitySNSVoiceTalking.class, started.getBooleanExtra("voiceonly", true));
		// the caller's offer goes out as its screen opens: the callee's screen listens by then, as on a device
		assertEquals("open " + screen.getSimpleName(), await("open"));
		// The caller's talking screen is set up only after the peer's open line has arrived.
		ActivityController<? extends Activity> talk = Robolectric.buildActivity(screen, started).setup();
		assertEquals("talking " + screen.getSimpleName(), await("talking"));
		// the answer is applied (the caller's queued candidates are drained)
		TextView time = talk.get().findViewById(screen == ActivitySNSVoiceTalking.class ? R.id.chatTime : R.id.videoChatTime);
		// Waits up to 10 seconds until signalling is done and the clock counts; both conditions
		// are then asserted.
		for (long end = now() + 10000; (signalling(talk.get()) || !counts(time)) && now() < end;) {
			idle(50);
		}
		assertFalse(signalling(talk.get()));
		assertTrue(time.getText().toString(), counts(time));
		return talk;
	}

	@Test
	public void voiceCallTalksUntilCalleeHangsUp() throws Exception {
		ActivityController<? extends Activity> talk = accept(placeCall(false), ActivitySNSVoiceTalking.class);
		// After the callee hangs up, the caller's screen must finish by itself within 5 seconds.
		peer.send("hangup");
		await("ended");
		for (long end = now() + 5000; !talk.get().isFinishing() && now() < end;) {
			idle(20);
		}
		assertTrue(talk.get().isFinishing());
		talk.pause().stop().destroy();
	}

	@Test
	public void videoCallTalksUntilCallerHangsUp() throws Exception {
		ActivityController<? extends Activity> talk = accept(placeCall(true), ActivitySNSVideoTalking.class);
		// The caller's own cancel finishes its screen at once, and the peer must then report
		// ended.
		talk.get().findViewById(R.id.videoChatCancelBtn).performClick();
		assertTrue(talk.get().isFinishing());
		talk.pause().stop().destroy();
		await("ended");
	}

	@Test
	public void refusedCallClosesRequest() throws Exception {
		ActivitySNSChatTalkRequest request = placeCall(false);
		peer.send("refuse");
		// The peer's window goes with its ring stopped, and the request screen never starts a
		// talking screen.
		assertEquals("hidden false", await("hidden"));
		for (long end = now() + 5000; !request.isFinishing() && now() < end;) {
			idle(20);
		}
		assertTrue(request.isFinishing());
		assertNull(shadowOf(request).getNextStartedActivity());
	}

	@Test
	public void cancelledCallHidesCalleeWindow() throws Exception {
		ActivitySNSChatTalkRequest request = placeCall(false);
		// Waits up to 5 seconds for the request to hold a callId before cancelling, so the cancel
		// applies to a call that already has an id.
		for (long end = now() + 5000; request.callId == null && now() < end;) {
			idle(20);
		}
		request.findViewById(R.id.cancel).performClick();
		assertTrue(request.isFinishing());
		assertEquals("hidden false", await("hidden"));
	}
}
