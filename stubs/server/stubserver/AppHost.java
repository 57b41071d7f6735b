package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.solraren.isearchurlservice.SearchUrlService;
import com.solraren.sns.file.service.SNSFileTransService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * Stands in for what the Android host gives the app when it runs under Robolectric, for the
 * tests and the start command: the stand-in servers on 127.0.0.1 with the app's settings
 * pointed at them (one catalogue server per JVM, since ApiUrls reads its settings once, and the
 * video sites' stand-in as the HTTP proxy), and the app's own bound services, which Android
 * creates for bindService and Robolectric leaves to the host.
 */
public final class AppHost {
	private static CatalogServer catalog;
	private static SnsServer sns;
	private static final Map<Class<?>, IBinder> binders = new HashMap<Class<?>, IBinder>();

	private AppHost() {
	}

	public static synchronized CatalogServer catalog() throws Exception {
		if (catalog == null) {
			catalog = new CatalogServer(0);
			catalog.setProperties();
			new SiteServer(catalog, 0).setProperties();
		}
		return catalog;
	}

	public static synchronized SnsServer sns() throws Exception {
		if (sns == null) {
			sns = new SnsServer(0);
			System.setProperty("sns.url", sns.getBaseUrl());
		}
		return sns;
	}

	/** Makes bindService to the app's services connect, as Android would. */
	public static void bindServices(Application app) {
		bind(app, SearchUrlService.class, null);
		// SnsFileTransClient binds with its action as well as the class
		bind(app, SNSFileTransService.class, "com.solraren.sns.file.service.SNSFileTransService.fileTrans");
	}

	/**
	 * One instance of each service per JVM, as Android keeps one per process: SNSFileTransService
	 * listens to SNSManager for as long as it lives, and a second one would answer too.
	 */
	private static void bind(Application app, Class<? extends Service> service, String action) {
		IBinder binder = binders.get(service);
		if (binder == null) {
			binder = Robolectric.setupService(service).onBind(null);
			binders.put(service, binder);
		}
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setClass(app, service),
				new ComponentName(app, service), binder);
	}
}
