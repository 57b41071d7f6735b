package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.phone.R;

import java.io.FileOutputStream;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): plays the Android host for one start of the app. It starts the
 * stand-in servers, launches the app from its launcher intent, starts the activities and services
 * the app asks for, and once the main screen shows the Hot page it prints the texts of the screen
 * (title bar, page, both menus) and draws it to target/main-screen.png (and with each menu open
 * to target/main-screen-left.png and target/main-screen-right.png). Not named like a test, so
 * surefire runs it only when asked (-Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
	private Application app;
	private Activity current;
	private ActivityController<? extends Activity> controller;

	@Test
	public void launch() throws Exception {
		AppHost.catalog();
		AppHost.sns();
		app = RuntimeEnvironment.getApplication();
		AppHost.bindServices(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("launcher intent: " + intent);
		current = start(intent);
		long end = Instant.now().toEpochMilli() + 60000;
		while (!hotShown() && Instant.now().toEpochMilli() < end) {
			run(100);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null) {
				System.out.println("started: " + next);
				ActivityController<? extends Activity> previous = controller;
				current = start(next);
				if (previous.get().isFinishing()) {
					previous.pause().stop().destroy();
				}
			}
		}
		if (!hotShown()) {
			throw new AssertionError("the Hot page did not show within a minute; screen: " + current);
		}
		while (!postersShown() && Instant.now().toEpochMilli() < end) {
			run(100);
		}
		run(500);
		System.out.println("== title bar ==");
		print(current.findViewById(R.id.mainLayoutTopTitle));
		System.out.println("== page ==");
		print(current.findViewById(R.id.mainLayoutFullScreen));
		System.out.println("== left menu ==");
		print(current.findViewById(R.id.menu_frame));
		System.out.println("== right menu ==");
		print(current.findViewById(R.id.menu_frame_two));
		draw("target/main-screen.png");
		current.findViewById(R.id.mainTopTitleLeftBtn).performClick();
		run(500);
		draw("target/main-screen-left.png");
		current.findViewById(R.id.mainTopTitleLeftBtn).performClick();
		run(500);
		current.findViewById(R.id.mainTopTitleRightBtn).performClick();
		run(500);
		draw("target/main-screen-right.png");
	}

	/** Builds and shows the activity an intent names, and starts the services it asks for. */
	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		controller = Robolectric.buildActivity(type, intent).setup();
		Activity activity = controller.get();
		for (Intent s = shadowOf(activity).getNextStartedService(); s != null; s = shadowOf(activity).getNextStartedService()) {
			System.out.println("service: " + s);
			Class<? extends Service> service = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(service, s).create().startCommand(0, 1);
		}
		return activity;
	}

	/** Runs the main looper for that long (its clock included), letting the app's threads work. */
	private static void run(long ms) throws InterruptedException {
		for (long i = 0; i < ms; i += 20) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	private boolean hotShown() {
		ViewGroup rows = (ViewGroup) current.findViewById(R.id.mediaHotRows);
		return rows != null && rows.getChildCount() > 0;
	}

	/** Every poster of the first screen width shows the picture loaded for it (160 x 210). */
	private boolean postersShown() {
		ViewGroup rows = (ViewGroup) current.findViewById(R.id.mediaHotRows);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup grid = (ViewGroup) rows.getChildAt(r).findViewById(R.id.gridView);
			for (int i = 0; i < grid.getChildCount(); i++) {
				View item = grid.getChildAt(i);
				ImageView poster = (ImageView) item.findViewById(R.id.item_imageView);
				if (item.getLeft() < rows.getWidth() && !(poster.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 160)) {
					return false;
				}
			}
		}
		return true;
	}

	private static void print(View view) {
		if (view == null || view.getVisibility() == View.GONE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}

	private void draw(String path) throws Exception {
		View root = current.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + path);
	}
}
