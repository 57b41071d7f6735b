/*
 * Drives the SNSManager singleton against a local SnsServer that holds two accounts, alice and
 * bob. Every callback goes into a queue, and next() drains that queue until the wanted event codes
 * have arrived. Bob acts through a second UserSession and his own FriendApi, and the phone acts as
 * alice. Because the manager is a singleton, stop() must leave it offline and unsubscribed before
 * the next test logs in again.
 */
package com.solraren.sns;

import static org.junit.Assert.*;

import com.lanvitia.user.api.DeviceMessageApi;
import com.lanvitia.user.api.FriendApi;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.network.UserSession;
import com.solraren.media.MediaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.SnsServer;

/** SNSManager as the screens drive it, against the stand-in SNS server (user library and user web service). */
@RunWith(RobolectricTestRunner.class)
public class SnsManagerTest {
	SnsServer server;
	int aliceId, bobId;
	UserSession bob;
	SNSManager sns;
	final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
	/**
	 * Keeps the event code, arg1 and obj at indexes 0, 1 and 2 and drops arg2, so the tests read
	 * results as e[1] and e[2].
	 */
	final SnsCallback recorder = (event, arg1, arg2, obj) -> events.add(new Object[] {event, arg1, obj});

	@Before
	public void start() throws Exception {
		server = new SnsServer(0);
		aliceId = server.addAccount("alice", "pw-a", "Alice").id;
		bobId = server.addAccount("bob", "pw-b", "Bob").id;
		// The property has to be set before AppConfig.init, which is where the server address is
		// read.
		System.setProperty("sns.url", server.getBaseUrl());
		AppConfig.init(RuntimeEnvironment.getApplication());
		sns = SNSManager.getInstance();
		sns.addListener(recorder);
	}

	@After
	public void stop() throws Exception {
		if (sns.isOnline()) {
			sns.disconnect();
			// Waits for the event that follows disconnect, so the next test's login cannot overlap
			// this test's logout.
			next(161021955);
		}
		if (bob != null) {
			bob.forceLogout();
		}
		sns.removeListener(recorder);
		server.stop();
	}

	/** Waits for all these events, in any order (others are skipped); returns the last one's record. */
	Object[] next(Integer... wanted) throws InterruptedException {
		List<Integer> left = new ArrayList<Integer>(Arrays.asList(wanted));
		Object[] last = null;
		// Each poll waits up to 20 seconds; a null poll ends the loop and leads to the
		// AssertionError below. Events that are not wanted are dropped, and a code listed twice
		// needs two matching events.
		for (Object[] e; !left.isEmpty() && (e = events.poll(20, TimeUnit.SECONDS)) != null;) {
			if (left.remove(e[0])) {
				last = e;
			}
		}
		if (!left.isEmpty()) {
			throw new AssertionError("no event " + left);
		}
		// If no codes are passed, this returns null without reading the queue.
		return last;
	}

	UserSession session(String name, String password, String device) throws Exception {
		UserSession s = new UserSession();
		s.setDeviceName(device);
		s.setTokenKey(device);
		s.login(name, password);
		s.startThreads();
		return s;
	}

	FriendApi api(final UserSession s) {
		return new FriendApi() {
			{
				// The instance initializer fills the inherited session field, so calls go out as
				// the given user.
				session = s;
			}
		};
	}

	/** Bob's box is on; Alice logs in on this phone, asks Bob, Bob accepts. */
	void logInAndMakeFriends() throws Exception {
		bob = session("bob", "pw-b", "bob-box");
		assertTrue(sns.login("alice", "pw-a"));
		next(161021953);
		sns.addChannel(bobId, "Bob", "hello");
		next(161087506);
		api(bob).updateNickname(aliceId, "Ally");
		// This event carries the friend's id in arg1, here bob's.
		assertEquals(bobId, next(161087505)[1]);
		next(161021957);
	}

	@Test
	public void logInFillsFriendsAndDevices() throws Exception {
		UserSession box = session("alice", "pw-a", "alice-box");
		logInAndMakeFriends();
		Friend friend = sns.getUserById(bobId);
		assertEquals("Bob", friend.getName());
		assertTrue(friend.online);
		assertTrue(sns.getChannel(bobId).accepted);
		List<SnsDevice> devices = new ArrayList<SnsDevice>();
		// Devices arrive asynchronously, so the list is polled at most ten times, 200 ms apart,
		// which is about two seconds in all.
		for (int i = 0; i < 10 && devices.size() < 2; i++, Thread.sleep(200)) {
			sns.copyDevices(devices);
		}
		assertEquals(2, devices.size());

		// the box's file-service signal and a plain message, routed by their envelope
		final SnsDevice boxDevice = sns.getDeviceBySerial("alice-box");
		DeviceMessageApi boxApi = new DeviceMessageApi() {
			{
				session = box;
			}
		};
		String phone = sns.getDeviceBySerial(sns.getDeviceName()).alias;
		// The JSON envelope marked as a device message arrives as a DeviceCommand naming the box's
		// alias, while the plain text at the next call arrives under a different code with the
		// text in params.
		boxApi.sendDeviceMessage(2, phone, "{\"t\":\"device\",\"act\":\"notify\",\"dt\":{\"cmd\":\"sdp\",\"prm\":\"{}\"}}");
		assertEquals(boxDevice.alias, ((DeviceCommand) next(161153056)[2]).deviceId);
		boxApi.sendDeviceMessage(2, phone, "volume+");
		assertEquals("volume+", ((DeviceCommand) next(161022464)[2]).params);
		box.forceLogout();
	}

	@Test
	public void messageFromFriendArrivesUnread() throws Exception {
		logInAndMakeFriends();
		api(bob).sendUserMsg(aliceId, "hi Alice");
		Object[] e = next(161022208);
		assertEquals(bobId, e[1]);
		assertEquals("hi Alice", ((ChatMessage2) e[2]).content);
		assertEquals(1, sns.getUserUnreadCount(sns.getUserById(bobId)));
		assertTrue(sns.hasDeviceAlert());
	}

	@Test
	public void favouritesComeBackFromTheUserWebService() throws Exception {
		sns.login("alice", "pw-a");
		next(161021953, 161087496);
		MediaInfo m = new MediaInfo();
		m.id = "42";
		m.title = "Film";
		m.mediaTypeId = "1";
		sns.addFile(m);
		sns.disconnect();
		next(161021955);
		sns.login("alice", "pw-a");
		next(161021953, 161087496);
		assertEquals("Film", sns.getFile("42").title);
		// Not the same object, so the favourite was rebuilt from the server's copy after the new
		// login.
		assertNotSame(m, sns.getFile("42"));
	}

	@Test
	public void wrongPasswordRaisesLoginFailed() throws Exception {
		sns.login("alice", "wrong");
		assertNotNull(next(161021954)[2]);
		assertFalse(sns.isOnline());
	}
}
