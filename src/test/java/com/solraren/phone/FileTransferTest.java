/*
 * Tests the file explorer against FileDevicePeer, a second app instance logged into the same
 * account from its own JVM with its own storage folder. startPeer creates the account and starts
 * the peer. It then seeds the peer's docs folder with a short text file and 200000 random bytes
 * and picks a separate temporary folder as this side's storage. Each test logs in, waits until the
 * peer is known by its serial and until the peer's device list shows both devices. It then drives
 * the explorer through clicks, long presses, menus and name screens, and checks the results
 * directly in the peer's folder on disk. logOut disconnects and waits until the peer lists only
 * itself, so every test starts from the same device state.
 */
package com.solraren.phone;

import static com.solraren.phone.FileDevicePeer.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvitia.user.config.AppConfig;
import com.solraren.sns.FileEntry;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;
import com.solraren.sns.file.service.SNSFileTransService;
import com.solraren.sns.file.service.SnsFileTransClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppHost;
import stubserver.SecondInstance;

/** The file explorer and file transfer between two devices of one account (this JVM and a peer). */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
	/**
	 * Shared by every test: started in startPeer and closed after the class.
	 */
	static SecondInstance peer;
	/**
	 * peerStorage is the peer's mounted sdcard folder, which the tests read and write directly;
	 * storage is this side's folder.
	 */
	static File peerStorage, storage;
	/**
	 * Service binding and initialize run only for the first test; later tests reuse the instance
	 * from SNSManager.getInstance.
	 */
	static boolean started;
	SNSManager sns;
	SnsDevice device;
	ActivityController<ActivitySNSFileExplorer> explorer;

	@BeforeClass
	public static void startPeer() throws Exception {
		System.setProperty("sns.url", AppHost.sns().getBaseUrl());
		AppHost.sns().addAccount("filer", "pw-f", "Filer");
		// The peer receives the account and its device setting as system properties of its own
		// JVM.
		peer = new SecondInstance(FileDevicePeer.class, "sns.device.mac=peer", "peer.account=filer",
				"peer.password=pw-f");
		String ready = peer.await("ready ", 60000);
		assertNotNull("peer did not start", ready);
		// The line is ready followed by a space and the peer's folder, so substring(6) keeps the
		// folder, and sdcard is appended as FileDevicePeer does when it mounts.
		peerStorage = new File(ready.substring(6), "sdcard");
		// the files that the tests find on the other device
		new File(peerStorage, "docs").mkdirs();
		Files.write(new File(peerStorage, "docs/a.txt").toPath(), "hello".getBytes());
		byte[] bytes = new byte[200000];
		// Seed 2 makes the download content the same on every run.
		new Random(2).nextBytes(bytes);
		Files.write(new File(peerStorage, "docs/down.bin").toPath(), bytes);
		// One temporary folder for the class, mounted again by every logIn.
		storage = new File(Files.createTempDirectory("phone").toFile(), "sdcard");
	}

	@AfterClass
	public static void stopPeer() {
		// quit makes the peer leave its serve loop before close is called.
		peer.send("quit");
		peer.close();
	}

	@Before
	public void logIn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FileDevicePeer.mountStorage(app, storage);
		AppConfig.init(app);
		sns = SNSManager.getInstance();
		if (!started) {
			AppHost.bindServices(app);
			sns.initialize(app);
			started = true;
		}
		// Drops every line already waiting from the peer, each within 1 ms, so later awaits see
		// only this test's lines.
		while (peer.await("", 1) != null) {
			// lines of earlier tests
		}
		sns.login("filer", "pw-f");
		// Fails if the peer's device is not known within 20 seconds.
		assertTrue(idleUntil(() -> sns.getDeviceBySerial("Android手机@peer") != null, 20));
		device = sns.getDeviceBySerial("Android手机@peer");
		// the peer answers only devices it has listed
		peerSees(2);
	}

	@After
	public void logOut() throws Exception {
		if (explorer != null) {
			explorer.pause().stop().destroy();
		}
		sns.disconnect();
		idleUntil(() -> !sns.isOnline(), 20);
		// After this side disconnects, only the peer itself should remain in its list.
		peerSees(1);
	}

	/** Waits until the peer lists this many devices (itself and this one), refreshing its list. */
	static void peerSees(int count) throws InterruptedException {
		String line = "";
		// A devices line is devices followed by one alias per device, so count devices give count
		// + 1 words; for count 2 that is "devices x y". It tries up to 8 times, waiting 3 seconds
		// each, and sends refresh after each silent try.
		for (int i = 0; i < 8 && line.split(" ").length != count + 1; i++) {
			line = peer.await("devices ", 3000);
			if (line == null) {
				line = "";
				peer.send("refresh");
			}
		}
		assertEquals(count + 1, line.split(" ").length);
	}

	/**
	 * Each call replaces explorer, and logOut destroys only the screen opened last.
	 */
	ActivitySNSFileExplorer open(String deviceId) {
		explorer = Robolectric.buildActivity(ActivitySNSFileExplorer.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivitySNSFileExplorer.class).putExtra("DEVICE_ID", deviceId)).setup();
		return explorer.get();
	}

	/** Waits until the explorer shows an entry of this name; clicks it when it is a folder. */
	FileEntry show(ActivitySNSFileExplorer a, String name) throws Exception {
		FileEntry[] found = new FileEntry[1];
		// found is a one-element array so the lambda can store the match, and the last matching
		// entry wins. This only waits and returns the entry; click does the clicking.
		assertTrue("no " + name, idleUntil(() -> {
			for (FileEntry e : a.fileList) {
				if (e.name.equals(name)) {
					found[0] = e;
				}
			}
			return found[0] != null;
		}, 20));
		return found[0];
	}

	void click(ActivitySNSFileExplorer a, String name) throws Exception {
		show(a, name);
		ListView list = a.findViewById(R.id.snsFileExplorerList);
		// Clicks every entry with this name, using its position in fileList as the list position.
		for (int i = 0; i < a.fileList.size(); i++) {
			if (a.fileList.get(i).name.equals(name)) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	/** Long-presses the entry, as the list does. */
	void longPress(ActivitySNSFileExplorer a, String name) throws Exception {
		show(a, name);
		ListView list = a.findViewById(R.id.snsFileExplorerList);
		for (int i = 0; i < a.fileList.size(); i++) {
			if (a.fileList.get(i).name.equals(name)) {
				// Calls the listener directly with a null view, and with position and id both i.
				list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
			}
		}
	}

	/** Clicks the button of this text in the menu that is showing. */
	void menu(int text) {
		// The menu buttons are the children of the first child of the dialog's content view. Each
		// button whose text equals the string resource is clicked.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		items = (ViewGroup) items.getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((Button) items.getChildAt(i)).getText().toString().equals(RuntimeEnvironment.getApplication().getString(text))) {
				items.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the name screen the explorer started with this name, and hands its result back. */
	void enterName(ActivitySNSFileExplorer a, String name) {
		// Takes the next activity started for result, so the explorer must just have started the
		// name screen.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		ActivitySNSInputName input = Robolectric.buildActivity(ActivitySNSInputName.class, started).setup().get();
		EditText field = input.findViewById(R.id.snsCreateFolderName);
		shadowOf(input).setCurrentFocus(field); // the user taps into the field
		field.setText(name);
		input.findViewById(R.id.snsCreateFolderOk).performClick();
		// Delivers the name screen's result code and intent to the explorer, which then creates or
		// renames the folder on the peer.
		shadowOf(a).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
	}

	@Test
	public void makesRenamesAndRemovesAFolder() throws Exception {
		ActivitySNSFileExplorer a = open(device.alias);
		// The explorer opens at the device root, where the peer's sdcard folder is listed. Folders
		// made inside it land directly in peerStorage.
		click(a, "sdcard");
		show(a, "docs");
		a.findViewById(R.id.snsFileExplorerBtnCreateFolder).performClick();
		enterName(a, "box");
		show(a, "box");
		assertTrue(new File(peerStorage, "box").isDirectory());

		longPress(a, "box");
		menu(R.string.sns_explore_fs_rename);
		enterName(a, "crate");
		show(a, "crate");
		assertTrue(new File(peerStorage, "crate").isDirectory());
		assertFalse(new File(peerStorage, "box").exists());

		// the name screen left with back before anything has focus just closes
		longPress(a, "crate");
		menu(R.string.sns_explore_fs_rename);
		// With nothing focused, back must only finish the name screen. Its result is never handed
		// back, so crate keeps its name.
		ActivitySNSInputName input = Robolectric.buildActivity(ActivitySNSInputName.class, shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
		input.onBackPressed();
		assertTrue(input.isFinishing());

		longPress(a, "crate");
		menu(R.string.sns_explore_fs_delete);
		// Delete needs no name screen; the folder must first vanish on the peer and then from the
		// list.
		assertTrue(idleUntil(() -> !new File(peerStorage, "crate").exists(), 20));
		assertTrue(idleUntil(() -> a.fileList.stream().noneMatch(e -> e.name.equals("crate")), 20));
	}

	/** In the folder picker that is showing: opens the entry of this name, or checks it. */
	FileExploreDialog pick(String name, boolean check) {
		// The picker is the latest dialog, and idling first lets its list load.
		FileExploreDialog dialog = (FileExploreDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = dialog.findViewById(R.id.listFiles);
		for (int i = 0; i < dialog.entries.size(); i++) {
			if (dialog.entries.get(i).name.equals(name)) {
				// The row view is built from the adapter rather than taken from the list, so the
				// clicks work without a layout pass.
				View row = list.getAdapter().getView(i, null, list);
				if (check) {
					row.findViewById(R.id.item_check).performClick();
				} else {
					list.performItemClick(row, i, i);
				}
				return dialog;
			}
		}
		throw new AssertionError("no " + name + " in " + dialog.entries);
	}

	/** Waits until the file holds these bytes. */
	static void assertArrives(byte[] bytes, File file) throws Exception {
		assertTrue(file + " not received", idleUntil(() -> {
			try {
				// The length check comes first, so the file is read only once its size matches. An
				// IOException while the file is still being written counts as not yet arrived.
				return file.length() == bytes.length && Arrays.equals(bytes, Files.readAllBytes(file.toPath()));
			} catch (IOException e) {
				return false;
			}
		}, 30));
	}

	/** Writes a local file of random bytes and uploads it to the other device's docs folder. */
	ActivitySNSFileExplorer upload(String name, byte[] bytes) throws Exception {
		// The array length is the seed, so each size gets the same content on every run. The
		// caller's array is filled in place, and assertArrives later compares against it.
		new Random(bytes.length).nextBytes(bytes);
		Files.write(new File(storage, name).toPath(), bytes);
		ActivitySNSFileExplorer a = open(device.alias);
		click(a, "sdcard");
		click(a, "docs");
		// Waits for the docs listing before Upload is pressed, so the upload goes to docs.
		show(a, "a.txt");
		a.findViewById(R.id.snsFileExplorerBtnUpload).performClick();
		// In the picker, opens this side's sdcard, then checks the file and confirms.
		pick("sdcard", false);
		pick(name, true).findViewById(R.id.btnSelect).performClick();
		return a;
	}

	@Test
	public void uploadsAFileToTheOtherDevice() throws Exception {
		byte[] bytes = new byte[300000];
		ActivitySNSFileExplorer a = upload("up.bin", bytes);
		shadowOf(Looper.getMainLooper()).idle();
		// paused as it starts; the list redraws, and one tap on its start icon resumes it
		a.findViewById(R.id.snsFileExplorerBtnUploadList).performClick();
		ListView list = a.findViewById(R.id.snsFileUploadList);
		// Row 0's icon is clicked twice, each time on a freshly built view from the adapter, so
		// the second click sees the redrawn state.
		list.getAdapter().getView(0, null, list).findViewById(R.id.upload_file_stop_imageview).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.upload_file_stop_imageview).performClick();
		// Up to 30 seconds for the peer's copy to match byte for byte.
		assertArrives(bytes, new File(peerStorage, "docs/up.bin"));
		// the other device lists its folder as it is now
		a.findViewById(R.id.snsFileExplorerBtnRefresh).performClick();
		show(a, "up.bin");
	}

	@Test
	public void downloadsAFileFromTheOtherDevice() throws Exception {
		ActivitySNSFileExplorer a = open(device.alias);
		click(a, "sdcard");
		click(a, "docs");
		longPress(a, "down.bin");
		pick("sdcard", true).findViewById(R.id.btnSelect).performClick();
		assertArrives(Files.readAllBytes(new File(peerStorage, "docs/down.bin").toPath()), new File(storage, "down.bin"));
	}

	@Test
	public void aDownloadThatCannotBeWrittenShowsTheError() throws Exception {
		Files.write(new File(peerStorage, "docs/held.bin").toPath(), new byte[5000]);
		// a folder here has the file's name
		new File(storage, "held.bin").mkdirs();
		ActivitySNSFileExplorer a = open(device.alias);
		click(a, "sdcard");
		click(a, "docs");
		// Refresh makes the explorer list held.bin, which was written on the peer after the folder
		// was first listed.
		a.findViewById(R.id.snsFileExplorerBtnRefresh).performClick();
		longPress(a, "held.bin");
		pick("sdcard", true).findViewById(R.id.btnSelect).performClick();
		// Reads the first task in the static uploadTasks list, which also holds this download. Its
		// peer field must be set and mention mergeFragments, and its status must differ from the
		// string asserted against below.
		assertTrue(idleUntil(() -> !ActivitySNSFileExplorer.uploadTasks.isEmpty() && ActivitySNSFileExplorer.uploadTasks.get(0).peer != null, 30));
		assertTrue(ActivitySNSFileExplorer.uploadTasks.get(0).peer.contains("mergeFragments"));
		assertNotEquals("完成", ActivitySNSFileExplorer.uploadTasks.get(0).status);
	}

	@Test
	public void resumesAnInterruptedUploadAfterARestart() throws Exception {
		byte[] bytes = new byte[100000];
		ActivitySNSFileExplorer a = upload("big.bin", bytes);
		shadowOf(Looper.getMainLooper()).idle();
		// paused in the transfer list as it starts
		a.findViewById(R.id.snsFileExplorerBtnUploadList).performClick();
		ListView list = a.findViewById(R.id.snsFileUploadList);
		list.getAdapter().getView(0, null, list).findViewById(R.id.upload_file_stop_imageview).performClick();
		// Before the restart, the peer must hold a record naming big.bin under mywa/<user
		// id>/accept, while docs/big.bin does not exist yet.
		File accepted = new File(peerStorage, "mywa/" + sns.getUserId() + "/accept");
		assertTrue(idleUntil(() -> accepted.listFiles() != null && Arrays.stream(accepted.listFiles()).anyMatch(f -> {
			try {
				return new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("big.bin");
			} catch (IOException e) {
				return false;
			}
		}), 20));
		assertFalse(new File(peerStorage, "docs/big.bin").exists());

		// the app restarts: its transfers, lists and connections are gone; the explorer opens again
		explorer.pause().stop().destroy();
		// Clears the transfers, the task list and the group members kept across screens, since a
		// new process would start without them. The peer keeps the partial upload.
		SnsFileTransClient.getInstance().cancelAll();
		ActivitySNSFileExplorer.uploadTasks.clear();
		SNSFileTransService.groupMembers.clear();
		open(device.alias);
		// Reopening the explorer is all it takes for the upload to resume and finish.
		assertArrives(bytes, new File(peerStorage, "docs/big.bin"));
	}

	@Test
	public void aDeviceThatWentOfflineIsReported() throws Exception {
		// The peer logs out and confirms with an offline line.
		peer.send("offline");
		assertNotNull(peer.await("offline", 20000));
		try {
			assertTrue(idleUntil(() -> sns.getDeviceBySerial("Android手机@peer") == null, 20));
			ActivitySNSFileExplorer a = open(device.alias);
			// The explorer shows the no-device error in a custom toast view and finishes itself.
			TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.no_file_id);
			assertEquals(a.getString(R.string.sns_explore_err_nodevice), toast.getText().toString());
			assertTrue(a.isFinishing());
		} finally {
			// Brings the peer back online even when an assertion fails, so logOut and later tests
			// find it.
			peer.send("online");
			assertNotNull(peer.await("ready", 20000));
		}
	}

	@Test
	public void listsTheOtherDevicesFolder() throws Exception {
		ActivitySNSFileExplorer a = open(device.alias);
		click(a, "sdcard");
		click(a, "docs");
		assertFalse(show(a, "a.txt").isDirectory);
		// The path label shows the folder with a leading and a trailing slash.
		assertEquals("/sdcard/docs/", a.pathText.getText().toString());
	}
}
