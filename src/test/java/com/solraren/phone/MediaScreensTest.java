package com.solraren.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
	@BeforeClass
	public static void startServer() throws Exception {
		AppHost.catalog();
	}

	static void waitFor(java.util.function.BooleanSupplier cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void probe() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		for (int id : new int[] {300, 301, 100, 101}) {
			System.out.println("click " + id);
			View b = main.findViewById(id);
			System.out.println(" button " + b);
			b.performClick();
			ShadowLooper.idleMainLooper();
			Thread.sleep(1500);
			ShadowLooper.idleMainLooper();
			System.out.println(" next " + shadowOf(main).peekNextStartedActivity());
		}
	}
}
