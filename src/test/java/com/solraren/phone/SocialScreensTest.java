/*
 * Drives the social screens against an SNS server from AppHost. Each test gets two freshly named
 * accounts, logs the app's shared SNSManager in as the first, and plays the second account through
 * a separate UserSession that acts as another device. Replies arrive on background threads, so
 * until idles the main looper in 50 ms steps until a condition holds. open consumes the next
 * started Intent, asserts its target and builds that screen from it. api and the RoomApi subclass
 * bind library API objects to a chosen session through their session field. After each test,
 * logOut disconnects the app, logs the other device out and clears the saved name and password.
 */
package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.lanvitia.user.api.FriendApi;
import com.lanvitia.user.api.RoomApi;
import com.solraren.common.AppSettings;
import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.listener.MessageHandler;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.network.UserSession;
import com.solraren.media.MediaCollectStore;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.SnsServer;

/** The social screens, opened as the app opens them, against the stand-in SNS server. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
	/**
	 * Static, so it keeps counting across the tests of one run and each test's usernames differ
	 * from earlier ones.
	 */
	static int serial;
	SnsServer server;
	String me, friend;
	int myId, friendId;
	/**
	 * Session of the second account once other() has run; logOut logs it out when non-null, so a
	 * test that already left sets it back to null.
	 */
	UserSession other;
	final SNSManager sns = SNSManager.getInstance();

	@Before
	public void accounts() throws Exception {
		AppHost.catalog();
		server = AppHost.sns();
		// The property is set before AppConfig.init, which runs next and reads the configuration.
		System.setProperty("sns.url", server.getBaseUrl()); // other classes may have pointed it at theirs
		AppConfig.init(RuntimeEnvironment.getApplication());
		// nanoTime modulo a million, then the counter: 123456 and 3 give "1234563", so the
		// accounts are "me1234563" and "fr1234563".
		String tag = Long.toString(System.nanoTime() % 1000000) + (++serial);
		me = "me" + tag;
		friend = "fr" + tag;
		// The server's ids address messages, channels and API calls between the two accounts.
		myId = server.addAccount(me, "secret1", "Mia").id;
		friendId = server.addAccount(friend, "secret2", "Finn").id;
	}

	@After
	public void logOut() throws Exception {
		// Disconnects only when online, then waits, so the next test starts offline.
		if (sns.isOnline()) {
			sns.disconnect();
			until(() -> !sns.isOnline());
		}
		if (other != null) {
			leave(other);
		}
		// Clears the name and password that login and register screens store.
		AppSettings.setUserName(RuntimeEnvironment.getApplication(), null);
		AppSettings.setUserPassword(RuntimeEnvironment.getApplication(), null);
	}

	/** Runs the main looper until ready is true (about 10 s at most). */
	static void until(Callable<Boolean> ready) throws Exception {
		// At most 500 rounds of a 50 ms looper idle plus a 20 ms sleep. The looper is idled before
		// the first check, so even a condition that is already true runs one idle, which until(()
		// -> true) relies on.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (ready.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Another device logs out, as its own process would: forceLogout would also tell this
	 * process's listeners that the app's own session ended.
	 */
	static void leave(UserSession s) {
		// The event stream is stopped before the logout request, which posts to the logout URL
		// with a 10000 timeout argument.
		s.setRunning(true);
		s.disconnectEventStream();
		s.sendRequest(s, ApiEndpoints.getLogoutUrl(), null, HttpMethod.POST, 10000);
	}

	/** The other person, on a device of their own. */
	UserSession other() throws Exception {
		// Device name and token key are the same string; login comes before startThreads.
		other = new UserSession();
		other.setDeviceName("other-phone");
		other.setTokenKey("other-phone");
		other.login(friend, "secret2");
		other.startThreads();
		return other;
	}

	/**
	 * The instance initializer assigns the session field that FriendApi declares, so calls go out
	 * as the given session rather than the app's.
	 */
	FriendApi api(final UserSession s) {
		return new FriendApi() {
			{
				session = s;
			}
		};
	}

	<T extends Activity> T open(Activity from, Class<T> screen) {
		// The Intent is consumed; if no screen was started, the null causes a
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Text of the last toast, plain or CustomToast. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A custom toast carries its text in a TextView with id no_file_id; if that view is
		// absent, the plain toast text is returned instead.
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.no_file_id);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void clickDialogItem(int index) {
		// Dialog rows are found by a tag equal to their index, counted from 0.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(index).performClick();
	}

	void logIn() throws Exception {
		// login reports acceptance at once, but online state and account name arrive later, hence
		// the wait.
		assertTrue(sns.login(me, "secret1"));
		until(() -> sns.isOnline() && sns.getAccountName() != null);
	}

	/** I ask the other person on the library's level, they accept. */
	void logInAndMakeFriends() throws Exception {
		other();
		logIn();
		// The channel is the friend request; updateNickname from the other session acts as the
		// acceptance, after which the friend becomes known locally.
		sns.addChannel(friendId, "Finn", "hello");
		until(() -> sns.getChannel(friendId) != null);
		api(other).updateNickname(myId, "Mia");
		until(() -> sns.getUserById(friendId) != null);
	}

	@Test
	public void rightMenuShowsAccountDevicesAndFriends() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		MainMenuChatFragment menu = (MainMenuChatFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame_two);
		View view = menu.getView();
		// Logged out, the name view shows the login label and a click opens the login screen,
		// which is finished at once.
		assertEquals(text(R.string.main_chat_userlogin), menu.userNameView.getText().toString());
		menu.userNameView.performClick();
		open(main, ActivitySNSUserLogin.class).finish();

		// A second device logged in as the first account, so the menu lists exactly one device,
		// whose platform is "my-box".
		UserSession box = new UserSession();
		box.setDeviceName("my-box");
		box.setTokenKey("my-box");
		box.login(me, "secret1");
		box.startThreads();
		try {
			logInAndMakeFriends();
			// Nickname, one friend and one device are all waited for, since they arrive at
			// separate times.
			until(() -> "Mia".equals(menu.userNameView.getText().toString()) && menu.friends.size() == 1
					&& menu.devices.size() == 1);
			assertEquals("my-box", menu.devices.get(0).contact.platform);
			assertEquals(View.VISIBLE, view.findViewById(R.id.menuFirstScanDevice).getVisibility());
			ListView friends = (ListView) view.findViewById(R.id.menuChatMyFriendList);
			// The row is taken straight from the adapter; the list is never laid out.
			View row = menu.friendAdapter.getView(0, null, friends);
			assertEquals("Finn", ((TextView) row.findViewById(R.id.friendName)).getText().toString());
			assertTrue(menu.friends.get(0).online);

			// A message from the other session shows the unread dot on this friend's row, with a
			// count of "1".
			api(other).sendUserMsg(myId, "hi");
			until(() -> menu.friendAdapter.getView(0, null, friends).findViewById(R.id.friendMsgUnreadDot)
					.getVisibility() == View.VISIBLE);
			assertEquals("1", ((TextView) menu.friendAdapter.getView(0, null, friends).findViewById(R.id.friendMsgUnreadDot)).getText().toString());

			// A friend row opens the chat with that friend's id as an int extra.
			friends.performItemClick(row, 0, 0);
			assertEquals(friendId, shadowOf(main).getNextStartedActivity().getIntExtra("friendid", -1));
			menu.userNameView.performClick();
			open(main, ActivitySNSUserInfo.class).finish();
			view.findViewById(R.id.menuChatSettings).performClick();
			assertEquals(ActivitySetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The extra device is logged out even when an assertion fails.
			leave(box);
		}
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void logInChecksFieldsAndPassword() throws Exception {
		ActivitySNSUserLogin login = Robolectric.buildActivity(ActivitySNSUserLogin.class).setup().get();
		login.findViewById(R.id.snsLoginBtn).performClick();
		// Both field checks run with no until, so they are decided on the device before any
		// request is sent.
		assertEquals(text(R.string.sns_login_error_emptyusername), ShadowToast.getTextOfLatestToast());
		type(login, R.id.snsLoginUserName, me);
		login.findViewById(R.id.snsLoginBtn).performClick();
		assertEquals(text(R.string.sns_login_error_emptypassword), ShadowToast.getTextOfLatestToast());

		type(login, R.id.snsLoginPasswd, "wrong1");
		login.findViewById(R.id.snsLoginBtn).performClick();
		// refused: the server's reason shows and the stored password is cleared
		until(() -> "".equals(AppSettings.getUserPassword()));
		assertNotEquals(text(R.string.sns_login_error_emptypassword), toast());
		assertFalse(sns.isOnline());
		assertFalse(login.isFinishing());

		type(login, R.id.snsLoginPasswd, "secret1");
		login.findViewById(R.id.snsLoginBtn).performClick();
		// Only a successful login finishes the screen; the name and password are then stored as
		// typed.
		until(() -> login.isFinishing());
		assertTrue(sns.isOnline());
		assertEquals(me, AppSettings.getUserName());
		assertEquals("secret1", AppSettings.getUserPassword());
	}

	@Test
	public void registerLogsInAndOpensTheProfile() throws Exception {
		ActivitySNSUserLogin login = Robolectric.buildActivity(ActivitySNSUserLogin.class).setup().get();
		login.findViewById(R.id.snsRegister).performClick();
		ActivitySNSUserRegister register = open(login, ActivitySNSUserRegister.class);
		String name = "new" + me;
		type(register, R.id.snsRegisterUserName, name);
		type(register, R.id.snsRegisterEmail, "n@example.org");
		type(register, R.id.snsRegisterPasswd, "secret3");
		// Mismatched passwords are rejected locally with a toast, before any request is sent.
		type(register, R.id.snsRegisterPasswdConfirm, "secret4");
		register.findViewById(R.id.snsRegisterBtn).performClick();
		assertEquals(text(R.string.sns_register_error_password_unmatched), toast());

		type(register, R.id.snsRegisterPasswdConfirm, "secret3");
		register.findViewById(R.id.snsRegisterBtn).performClick();
		// After a successful register the app is logged in as the new name and starts the profile
		// screen.
		until(() -> register.isFinishing());
		assertEquals(name, sns.getAccountName());
		assertEquals(name, AppSettings.getUserName());
		open(register, ActivitySNSUserInfo.class);
	}

	@Test
	public void profileSavesEditsAndHeadImageThenLogsOut() throws Exception {
		logIn();
		ActivitySNSUserInfo info = Robolectric.buildActivity(ActivitySNSUserInfo.class).setup().get();
		assertEquals(me, ((TextView) info.findViewById(R.id.snsUserInfoUsername)).getText().toString());
		assertEquals("Mia", ((TextView) info.findViewById(R.id.snsUserInfoNickName)).getText().toString());
		type(info, R.id.snsUserInfoNickName, "Mira");
		type(info, R.id.snsUserInfoIntro, "hello");

		// the gallery, then the crop screen, answer as the host's apps would
		info.findViewById(R.id.snsUserInfoHead).performClick();
		// Dialog item 1 leads to the gallery pick; its result URI then triggers the crop request.
		clickDialogItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop result hands back a 128 by 128 red bitmap in the "data" extra.
		Bitmap head = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		head.eraseColor(Color.RED);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", head));
		until(() -> true); // the cropped head is loaded through the screen's handler
		info.findViewById(R.id.snsUserInfoSave).performClick();
		// "修改成功" is the text of the save-success toast.
		until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		info.findViewById(R.id.snsLogoutBtn).performClick();
		until(() -> info.isFinishing());
		assertFalse(sns.isOnline());
		// Logging out and back in shows that the nickname, head image and introduction were kept
		// by the server, not only on screen.
		logIn();
		until(() -> "Mira".equals(sns.getNickname()) && sns.getThumbnail() != null);
		assertEquals("hello", sns.getCurrentSession().introduction);
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		logIn();
		ActivitySNSUserInfo info = Robolectric.buildActivity(ActivitySNSUserInfo.class).setup().get();
		info.findViewById(R.id.snsUserInfoChangePasswd).performClick();
		ActivitySNSUserChangePasswd change = open(info, ActivitySNSUserChangePasswd.class);
		type(change, R.id.snsChangePasswdOrgPasswd, "wrong1");
		type(change, R.id.snsChangePasswdNewPasswd, "secret9");
		type(change, R.id.snsChangePasswordConfirm, "secret9");
		change.findViewById(R.id.snsChangeBtn).performClick();
		// String.valueOf turns a missing toast into "null", so the check fails quietly and keeps
		// waiting rather than throwing.
		until(() -> String.valueOf(toast()).startsWith("修改失败"));
		assertFalse(change.isFinishing());

		type(change, R.id.snsChangePasswdOrgPasswd, "secret1");
		change.findViewById(R.id.snsChangeBtn).performClick();
		until(() -> change.isFinishing());
		// The stored password follows the change, and the later login with the new password
		// confirms the server took it.
		assertEquals("secret9", AppSettings.getUserPassword());
		sns.disconnect();
		until(() -> !sns.isOnline());
		assertTrue(sns.login(me, "secret9"));
		until(() -> sns.isOnline());
	}

	@Test
	public void newFriendSearchSendsARequestTheOtherAccepts() throws Exception {
		other();
		logIn();
		ActivitySNSNewFriend screen = Robolectric.buildActivity(ActivitySNSNewFriend.class).setup().get();
		type(screen, R.id.snsNewFriendName, "nobody" + me);
		screen.findViewById(R.id.snsNewFriendSearchBtn).performClick();
		// A name that matches no account gives the empty-search toast.
		until(() -> text(R.string.sns_searchfriends_empty).equals(ShadowToast.getTextOfLatestToast()));

		type(screen, R.id.snsNewFriendName, friend);
		screen.findViewById(R.id.snsNewFriendSearchBtn).performClick();
		until(() -> screen.searchResultArea.getVisibility() == View.VISIBLE);
		assertEquals(friendId, screen.searchResults.get(0).userId);
		ListView results = (ListView) screen.findViewById(R.id.snsNewFriendSearchResultList);
		// The status label sits in the result row; "添加" marks someone who is not yet a friend.
		TextView add = (TextView) screen.searchAdapter.getView(0, null, results).findViewById(R.id.searchResultFriendStat);
		assertEquals("添加", add.getText().toString());
		add.performClick();
		until(() -> "好友申请发送成功".equals(ShadowToast.getTextOfLatestToast()));

		api(other).updateNickname(myId, "Mia");
		// The other session's nickname update accepts the request; the row is bound again so the
		// label reads "已添加".
		until(() -> sns.hasUser(friendId));
		assertEquals("已添加", ((TextView) screen.searchAdapter.getView(0, null, results)
				.findViewById(R.id.searchResultFriendStat)).getText().toString());
	}

	@Test
	public void chatShowsUnreadSendsReceivesAndStartsACall() throws Exception {
		logInAndMakeFriends();
		api(other).sendUserMsg(myId, "hi Mia");
		Friend finn = sns.getUserById(friendId);
		// The unread count is 1 before the chat opens, and opening it must reset it to 0.
		until(() -> sns.getUserUnreadCount(finn) == 1);

		ActivitySNSChat chat = Robolectric.buildActivity(ActivitySNSChat.class,
				new Intent().putExtra("friendid", friendId)).setup().get();
		assertEquals("hi Mia", chat.messages.get(0).get("text"));
		assertEquals(0, sns.getUserUnreadCount(finn));

		final List<String> received = new CopyOnWriteArrayList<String>();
		// Records "userId:content" for every user message the other session receives.
		other.getSender().setCallback(new MessageHandler() {
			@Override
			public void handle(Notification2 note) {
				if (note.getContent() != null) {
					received.add(note.getContent().getUserId() + ":" + note.getContent().getContent());
				}
			}
		});
		type(chat, R.id.snsChatInput, "hi Finn");
		chat.findViewById(R.id.snsChatSend).performClick();
		// sent: the spinner goes, and the other person's session gets it
		until(() -> Integer.valueOf(-1).equals(chat.messages.get(1).get("icon")) && received.contains(myId + ":hi Finn"));
		api(other).sendUserMsg(myId, "how are you");
		until(() -> chat.messages.size() == 3);
		// Index 2 is the incoming reply, marked with person 1; with the chat open it adds no
		// unread count.
		assertEquals(1, chat.messages.get(2).get("person"));
		assertEquals(0, sns.getUserUnreadCount(finn));

		chat.findViewById(R.id.snsChatMore).performClick();
		GridView types = (GridView) chat.findViewById(R.id.snsChatTypeGrid);
		// Grid item 1 starts a call request to this friend with video set to true.
		types.performItemClick(null, 1, 1);
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(ActivitySNSChatTalkRequest.class.getName(), call.getComponent().getClassName());
		assertEquals(friendId, call.getIntExtra("friendid", -1));
		assertTrue(call.getBooleanExtra("video", false));

		// the friend goes offline: the message is marked failed
		leave(other);
		// Cleared so that logOut does not log the same session out again.
		other = null;
		until(() -> sns.getUserById(friendId) != null && !sns.getUserById(friendId).online);
		type(chat, R.id.snsChatInput, "bye");
		chat.findViewById(R.id.snsChatSend).performClick();
		// With the friend offline, the message at index 3 gets the send-error icon.
		until(() -> Integer.valueOf(R.drawable.sns_chat_msg_send_error).equals(chat.messages.get(3).get("icon")));
	}

	@Test
	public void friendInfoFromTheChatSetsMarkNameAndRemoves() throws Exception {
		logInAndMakeFriends();
		ActivitySNSChat chat = Robolectric.buildActivity(ActivitySNSChat.class,
				new Intent().putExtra("friendid", friendId)).setup().get();
		// Adds one message row so that position 0 has the other person's avatar to click.
		chat.addMessage("x", 1, -1);
		chat.chatAdapter.getView(0, null, null).findViewById(R.id.chatlist_avatar_other).performClick();
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		ActivitySNSFriendInfo info = Robolectric.buildActivity(ActivitySNSFriendInfo.class, request.intent).setup().get();
		assertEquals("Finn", ((TextView) info.findViewById(R.id.snsFriendInfoMarkname)).getText().toString());

		type(info, R.id.snsFriendInfoMarkname, "Finny");
		info.findViewById(R.id.snsFriendInfoSave).performClick();
		until(() -> text(R.string.sns_friend_modify_success).equals(toast()));

		info.findViewById(R.id.snsRemoveFriendBtn).performClick();
		until(() -> info.isFinishing());
		// Removing the friend finishes the info screen with result code 1; passing that result to
		// the chat finishes the chat as well.
		assertEquals(1, shadowOf(info).getResultCode());
		assertFalse(sns.hasUser(friendId));
		shadowOf(chat).receiveResult(request.intent, 1, null);
		assertTrue(chat.isFinishing());
	}

	/** The status bar's service, with the main screen on top as the host reports it. */
	ShadowNotificationManager notifications() {
		Application app = RuntimeEnvironment.getApplication();
		// Settings are loaded, and the task list is set so the main screen is reported on top,
		// before the service is created.
		AppSettings.load(app);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, ActivityMain.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
		Robolectric.buildService(ServiceRunTime.class).create();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Taps the notification: the main screen opens with its intent and opens the next screen. */
	Intent tap(Notification n, Class<?> next) {
		// The Intent saved in the notification's PendingIntent starts the main screen, which then
		// starts the target screen itself.
		Intent start = shadowOf(n.contentIntent).getSavedIntent();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, start).setup().get();
		// Started Intents are consumed in order and those for other screens are skipped; the loop
		// stops at the first match.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(next.getName())) {
				return i;
			}
		}
		throw new AssertionError("not opened: " + next);
	}

	@Test
	public void messageNotificationOpensTheChat() throws Exception {
		logInAndMakeFriends();
		ShadowNotificationManager bar = notifications();
		api(other).sendUserMsg(myId, "ping");
		// Message notifications use the friend's id as their notification id, and show the message
		// as content text.
		until(() -> bar.getNotification(friendId) != null);
		assertEquals("ping", shadowOf(bar.getNotification(friendId)).getContentText().toString());
		Intent chat = tap(bar.getNotification(friendId), ActivitySNSChat.class);
		assertEquals(friendId, chat.getIntExtra("friendid", -1));
		Robolectric.buildActivity(ActivitySNSChat.class, chat).setup();
		// Opening the chat removes that friend's notification.
		until(() -> bar.getNotification(friendId) == null);
	}

	@Test
	public void friendRequestNotificationOpensTheRequestToAccept() throws Exception {
		other();
		logIn();
		ShadowNotificationManager bar = notifications();
		// A mark-name update from the other session sends this account a friend request, which
		// shows as a notification under the friend's id.
		api(other).updateFriendMarkname(myId, "Mia", "I am Finn");
		until(() -> bar.getNotification(friendId) != null);
		Intent request = tap(bar.getNotification(friendId), ActivitySNSNewFriend.class);
		ActivitySNSNewFriend screen = Robolectric.buildActivity(ActivitySNSNewFriend.class, request).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.snsNewFriendStatusArea).getVisibility());
		ListView requests = (ListView) screen.findViewById(R.id.snsNewFriendStatusList);
		TextView accept = (TextView) requests.getAdapter().getView(0, null, requests).findViewById(R.id.searchResultFriendStat);
		// "同意" labels the accept action for a pending request; accepting adds the friend and
		// removes the notification.
		assertEquals("同意", accept.getText().toString());
		accept.performClick();
		until(() -> sns.hasUser(friendId) && bar.getNotification(friendId) == null);
	}

	@Test
	public void scanningATvCodeBindsTheBox() throws Exception {
		logIn();
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
		// The scan item shows only once the login has reached the menu.
		until(() -> menu.findViewById(R.id.menuFirstScanDevice).getVisibility() == View.VISIBLE);
		menu.findViewById(R.id.menuFirstScanDevice).performClick();
		Activity scanner = open(main, CaptureActivity.class);
		// The scanner's first content child is a form: child 0 takes the code text, child 1
		// submits it.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(0)).setText("box-0001");
		form.getChildAt(1).performClick();
		until(() -> "机顶盒设备绑定成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mediaChatRoomJoinsCountsSendsAndReceives() throws Exception {
		other();
		logIn();
		// the detail screen of media 101, as a media tile opens it; its chat room button shows the panel
		Application app = RuntimeEnvironment.getApplication();
		// Services, the load permit and the favourites store are set up before the detail screen
		// is built.
		AppHost.bindServices(app);
		LoadPermit.getInstance(app);
		MediaCollectStore.getInstance(app).load();
		ActivityMediaDetailNew detail = Robolectric.buildActivity(ActivityMediaDetailNew.class, new Intent(app, ActivityMediaDetailNew.class)
				.putExtra("typeId", "1").putExtra("mid", "101")).setup().get();
		ChatRoomFragment room = (ChatRoomFragment) detail.getSupportFragmentManager().findFragmentById(R.id.mediaDetailChatroomLayout);
		// joined by media id: the member count (asked for after the join) counts this phone
		until(() -> room.roomId != null && ((TextView) detail.findViewById(R.id.mediaDetailWatchPersons)).getText().toString().startsWith("1 "));
		assertEquals("已经加入聊天室", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.mediaDetailPlayerVideoControlChatroom).performClick();
		assertTrue(detail.isChatroomShowing());

		// the other person joins the same room and writes
		RoomApi theirs = new RoomApi() {
			{
				session = other;
			}
		};
		// The other session opens the same room and writes through sendMediaProgress; the message
		// arrives with that session's user id.
		theirs.openRoom(room.roomId);
		theirs.sendMediaProgress(room.roomId, "nice film", "0");
		until(() -> room.messages.size() == 1);
		assertEquals("nice film", room.messages.get(0).content);
		assertEquals(friendId, room.messages.get(0).userId);

		final List<String> received = new CopyOnWriteArrayList<String>();
		other.getSender().setCallback(new MessageHandler() {
			@Override
			public void handle(Notification2 note) {
				if (note.getChatRoom() != null) {
					received.add(note.getChatRoom().getFromUserId() + ":" + note.getChatRoom().getMsgBody());
				}
			}
		});
		room.getView().findViewById(R.id.chatroom_chat_button).performClick();
		// An empty input is refused with a toast and adds no message.
		assertEquals("聊天消息不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) room.getView().findViewById(R.id.chatroom_chat_text)).setText("agreed");
		room.getView().findViewById(R.id.chatroom_chat_button).performClick();
		// The own message is in the list right after the click; only the other session's receipt
		// needs a wait.
		assertEquals("agreed", room.messages.get(1).content);
		until(() -> received.contains(myId + ":agreed"));
	}
}
