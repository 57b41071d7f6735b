package com.solraren.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;

import com.lanvitia.user.config.AppConfig;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import stubserver.AppHost;

/**
 * Another device of the account: a second app instance, run by stubserver.SecondInstance in a JVM of
 * its own. It mounts its storage folder (setting peer.storage, else a new one), logs in as
 * peer.account / peer.password, prints "ready <storage folder>" once online, "devices <ids>" as its
 * device list changes, and serves until it
 * reads "quit"; "offline" logs it out, "online" back in, "refresh" asks for the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDevicePeer {
	/** Plays the Android host: dir is this device's mounted external storage and its one volume. */
	static File mountStorage(Application app, File dir) {
		dir.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
				new StorageVolumeBuilder("sdcard", dir, "sdcard", android.os.Process.myUserHandle(),
						Environment.MEDIA_MOUNTED).build());
		return dir;
	}

	/** Runs the main looper (and its clock) until done answers true; false after seconds. */
	static boolean idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
		Instant end = Instant.now().plusSeconds(seconds);
		while (!done.getAsBoolean()) {
			if (Instant.now().isAfter(end)) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return true;
	}

	@Test
	public void serve() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String storage = System.getProperty("peer.storage");
		File dir = mountStorage(app, new File(storage != null ? storage
				: Files.createTempDirectory("peer").toString(), "sdcard"));
		AppConfig.init(app);
		AppHost.bindServices(app);
		SNSManager sns = SNSManager.getInstance();
		sns.initialize(app);
		sns.addListener((event, arg1, arg2, obj) -> {
			if (event == 161021956) {
				List<SnsDevice> devices = new ArrayList<SnsDevice>();
				sns.copyDevices(devices);
				System.out.println("devices " + devices.stream().map(d -> d.alias).collect(Collectors.joining(" ")));
			}
		});
		sns.login(System.getProperty("peer.account"), System.getProperty("peer.password"));
		idleUntil(sns::isOnline, 20);
		System.out.println("ready " + dir.getParent());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line = ""; !"quit".equals(line); line = in.ready() ? in.readLine() : "") {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			if ("offline".equals(line)) {
				sns.disconnect();
				idleUntil(() -> !sns.isOnline(), 20);
				System.out.println("offline");
			} else if ("refresh".equals(line)) {
				sns.stopStream(); // asks for the device list again
			} else if ("online".equals(line)) {
				sns.login(System.getProperty("peer.account"), System.getProperty("peer.password"));
				idleUntil(sns::isOnline, 20);
				System.out.println("ready " + dir.getParent());
			}
		}
	}
}
