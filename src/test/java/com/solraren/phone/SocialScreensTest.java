package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitia.user.api.FriendApi;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.network.UserSession;
import com.solraren.sns.SNSManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.SnsServer;

/** The social screens of issue 9, opened as the app opens them, against the stand-in SNS server. */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {
	static int serial;
	SnsServer server;
	String me, friend;
	int myId, friendId;
	UserSession other;
	final SNSManager sns = SNSManager.getInstance();

	@Before
	public void accounts() throws Exception {
		AppHost.catalog();
		server = AppHost.sns();
		AppConfig.init(RuntimeEnvironment.getApplication());
		String tag = Long.toString(System.nanoTime() % 1000000) + (++serial);
		me = "me" + tag;
		friend = "fr" + tag;
		myId = server.addAccount(me, "secret1", "Mia").id;
		friendId = server.addAccount(friend, "secret2", "Finn").id;
	}

	@After
	public void logOut() throws Exception {
		if (sns.isOnline()) {
			sns.disconnect();
			until(() -> !sns.isOnline());
		}
		if (other != null) {
			other.forceLogout();
		}
	}

	/** Runs the main looper until ready is true (about 10 s at most). */
	static void until(Callable<Boolean> ready) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (ready.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The other person, on a device of their own. */
	UserSession other() throws Exception {
		other = new UserSession();
		other.setDeviceName("other-phone");
		other.setTokenKey("other-phone");
		other.login(friend, "secret2");
		other.startThreads();
		return other;
	}

	FriendApi api(final UserSession s) {
		return new FriendApi() {
			{
				session = s;
			}
		};
	}

	<T extends Activity> T open(Activity from, Class<T> screen) {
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
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.no_file_id);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void clickDialogItem(int index) {
		ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(index).performClick();
	}

	void logIn() throws Exception {
		assertTrue(sns.login(me, "secret1"));
		until(() -> sns.isOnline() && sns.getAccountName() != null);
	}

	/** I ask the other person on the library's level, they accept. */
	void logInAndMakeFriends() throws Exception {
		other();
		logIn();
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
		assertEquals(text(R.string.main_chat_userlogin), menu.userNameView.getText().toString());
		menu.userNameView.performClick();
		open(main, ActivitySNSUserLogin.class).finish();

		UserSession box = new UserSession();
		box.setDeviceName("my-box");
		box.setTokenKey("my-box");
		box.login(me, "secret1");
		box.startThreads();
		try {
			logInAndMakeFriends();
			until(() -> "Mia".equals(menu.userNameView.getText().toString()) && menu.friends.size() == 1
					&& menu.devices.size() == 1);
			assertEquals("my-box", menu.devices.get(0).contact.platform);
			assertEquals(View.VISIBLE, view.findViewById(R.id.menuFirstScanDevice).getVisibility());
			ListView friends = (ListView) view.findViewById(R.id.menuChatMyFriendList);
			View row = menu.friendAdapter.getView(0, null, friends);
			assertEquals("Finn", ((TextView) row.findViewById(R.id.friendName)).getText().toString());
			assertTrue(menu.friends.get(0).online);

			api(other).sendUserMsg(myId, "hi");
			until(() -> menu.friendAdapter.getView(0, null, friends).findViewById(R.id.friendMsgUnreadDot)
					.getVisibility() == View.VISIBLE);
			assertEquals("1", ((TextView) menu.friendAdapter.getView(0, null, friends).findViewById(R.id.friendMsgUnreadDot)).getText().toString());

			friends.performItemClick(row, 0, 0);
			assertEquals(friendId, shadowOf(main).getNextStartedActivity().getIntExtra("friendid", -1));
			menu.userNameView.performClick();
			open(main, ActivitySNSUserInfo.class).finish();
			view.findViewById(R.id.menuChatSettings).performClick();
			assertEquals(ActivitySetup.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			box.forceLogout();
		}
	}
}
