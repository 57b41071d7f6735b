/*
 * Each test points the library at a local SNS server through the sns.url property and records
 * every listener callback in a queue. It then drives the library and waits in next() for the named
 * event before checking its status or payload. Setup creates two accounts. Teardown logs out
 * LoginManager, and Bob's session when one was made, waiting for each logout before stopping the
 * server. Friendship takes both sides: Alice's request, then Bob's acceptance through a FriendApi
 * bound to his session.
 */
package com.lanvitia.user.api;

import static org.junit.Assert.*;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.dispatch.EventDispatcher;
import com.lanvitia.user.listener.UserEventListener;
import com.lanvitia.user.network.UserSession;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.protocol.LoginResult;
import com.lanvitia.user.vo.UserVO;

import java.net.InetAddress;
import java.net.ServerSocket;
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

/** The library as the app drives it (LoginManager, API classes, listener) against the stand-in SNS server. */
@RunWith(RobolectricTestRunner.class)
public class UserLibraryTest {
	/**
	 * Status that every success check compares with.
	 */
	static final short OK = ErrorCode.NO_ERROR.getCode();

	SnsServer server;
	int aliceId, bobId;
	UserSession bob;
	/**
	 * Each entry holds the callback's name first and its arguments after it; the blocking queue
	 * lets the test thread wait for callbacks that arrive asynchronously.
	 */
	final BlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();

	class Recorder extends UserEventListener {
		@Override public void onLoginSuccess() { events.add(new Object[] {"login"}); }
		@Override public void onLoginFailed(short code) { events.add(new Object[] {"failed", code}); }
		@Override public void onLoginOut() { events.add(new Object[] {"logout"}); }
		@Override public void onFriendAgreeYourApply(int userId, String nickname, String avatarUrl) { events.add(new Object[] {"accepted", userId}); }
		@Override public void onFriendMessage(String id, int from, String body, String sentAt) { events.add(new Object[] {"message", from, body}); }
		@Override public void responseSendAddFriend(String id, short status) { events.add(new Object[] {"added", status}); }
		@Override public void responseSendFriendChatMsg(String id, short status) { events.add(new Object[] {"sent", status}); }
		@Override public void responseQueryFriendList(String id, short status, List<UserVO> friends) { events.add(new Object[] {"friends", status, friends}); }
	}

	/**
	 * Drops events with other names. For example, with "login" then "friends" queued,
	 * next("friends") discards login. Each poll waits up to 20 seconds, so the call fails only
	 * after 20 seconds with no event at all.
	 */
	Object[] next(String name) throws InterruptedException {
		for (Object[] e; (e = events.poll(20, TimeUnit.SECONDS)) != null; ) {
			if (e[0].equals(name)) {
				return e;
			}
		}
		throw new AssertionError("no " + name);
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which getBaseUrl carries.
		server = new SnsServer(0);
		aliceId = server.addAccount("alice", "pw-a", "Alice").id;
		bobId = server.addAccount("bob", "pw-b", "Bob").id;
		System.setProperty("sns.url", server.getBaseUrl());
		AppConfig.init(RuntimeEnvironment.getApplication());
		EventDispatcher.getInstance().addListener(new Recorder());
	}

	@After
	public void logOut() throws Exception {
		LoginManager.getInstance().logout();
		// Waits for the logout callback, so the session has ended before the server stops.
		next("logout");
		if (bob != null) {
			bob.forceLogout();
			next("logout");
		}
		server.stop();
	}

	/** Bob on a second phone; Alice through LoginManager, then friends (Alice asks, Bob accepts). */
	void logInAndMakeFriends() throws Exception {
		bob = new UserSession();
		bob.setDeviceName("bob-phone");
		bob.login("bob", "pw-b");
		bob.startThreads();

		LoginManager.getInstance().login("alice", "pw-a");
		next("login");
		LoginManager.getInstance().disconnect(); // starts the send and push threads, as the app does

		new FriendApi().updateFriendMarkname(bobId, "Bobby", "hello");
		// Element 1 is the status of Alice's add-friend request.
		assertEquals(OK, next("added")[1]);
		bobsFriendApi().updateNickname(aliceId, "Ally");
		// The acceptance carries the id of the account that accepted, which is Bob.
		assertEquals(bobId, next("accepted")[1]);
	}

	FriendApi bobsFriendApi() {
		return new FriendApi() {
			{
				// An instance initializer swaps in Bob's session, so calls through this FriendApi
				// go out as Bob.
				session = bob;
			}
		};
	}

	@Test
	public void logInAndGetTheFriendList() throws Exception {
		logInAndMakeFriends();
		new FriendApi().queryFriendList();
		Object[] e = next("friends");
		assertEquals(OK, e[1]);
		UserVO friend = ((List<UserVO>) e[2]).get(0);
		assertEquals(bobId, friend.getUserId());
		assertEquals("Bob", friend.getNickname());
		assertEquals("Bobby", friend.getMarkname());
		assertTrue(friend.isOnline());
		// After one listing with one friend, AppConfig holds exactly that user.
		assertEquals(1, AppConfig.getUsers().size());

		// a failed listing (here the server's 404) keeps the list from before
		System.setProperty("sns.url", server.getBaseUrl() + "/gone");
		new FriendApi().queryFriendList();
		// The listing fails against the bad path, so its status is anything but OK.
		assertNotEquals(OK, next("friends")[1]);
		System.setProperty("sns.url", server.getBaseUrl());
		assertEquals(1, AppConfig.getUsers().size());
	}

	@Test
	public void unansweredRequestReportsATimeout() throws Exception {
		UserSession alice = new UserSession();
		alice.login("alice", "pw-a");
		// The socket has a backlog of 1 and never accepts. The connection completes, but no reply
		// ever comes, so the 500 ms limit expires.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + silent.getLocalPort() + "/friend/list";
			assertEquals(ErrorCode.ERROR_TIMEOUT, alice.sendRequest(alice, url, null, HttpMethod.GET, 500).get("code"));
		}
	}

	@Test
	public void messageReachesTheOtherAccountOverThePushStream() throws Exception {
		logInAndMakeFriends();
		bobsFriendApi().sendUserMsg(aliceId, "hi Alice");
		Object[] e = next("message");
		assertEquals(bobId, e[1]);
		assertEquals("hi Alice", e[2]);
	}

	@Test
	public void messageToNonFriendReportsTheServersErrorCode() throws Exception {
		LoginManager.getInstance().login("alice", "pw-a");
		next("login");
		LoginManager.getInstance().disconnect();
		new FriendApi().sendUserMsg(bobId, "hi");
		// No friendship was made in this test, so the server refuses the message with
		// NOT_YOUR_FRIEND.
		assertEquals(ErrorCode.NOT_YOUR_FRIEND.getCode(), next("sent")[1]);
	}

	@Test
	public void wrongPasswordEndsInLoginFailed() throws Exception {
		LoginManager.getInstance().login("alice", "wrong");
		// Element 1 of the failed event is the login result code.
		assertEquals(LoginResult.LOGIN_USER_ERROR.getCode(), next("failed")[1]);
	}
}
