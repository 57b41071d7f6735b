package com.solraren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

/**
 * App-wide helpers: query parameters, market tag, disk cache settings, bitmap sizing, chmod,
 * the server-corrected clock and the online check.
 */
public class UrlParams {
	private static String market = null;
	private static String cacheDir = null;
	private static int cacheSize = 0;
	/** Server time minus device time, in ms. */
	private static long clockOffset = 0;

	/**
	 * Sets key=value in the query: an existing key gets the new value, else it is appended with ?
	 * or &. The value is taken as it is (callers encode it); a null value leaves the URL as it is.
	 */
	public static String setParam(String url, String key, String value) {
		if (value == null) {
			return url;
		}
		int q = url.indexOf('?');
		if (q >= 0) {
			int at = url.indexOf("&" + key + "=", q);
			if (url.startsWith(key + "=", q + 1)) {
				at = q;
			}
			if (at >= 0) {
				int start = at + key.length() + 2;
				int end = url.indexOf('&', start);
				return url.substring(0, start) + value + (end < 0 ? "" : url.substring(end));
			}
		}
		return url + (q < 0 ? "?" : "&") + key + "=" + value;
	}

	/** The value of key in the query as setParam stored it, or null. */
	public static String getParam(String url, String key) {
		int q = url.indexOf('?');
		if (q < 0) {
			return null;
		}
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return null;
	}

	public static Date getCurrentDate() {
		return new Date(System.currentTimeMillis() + clockOffset);
	}

	/** Takes serverNow as the current time from here on. */
	public static void setCurrentDate(Date serverNow) {
		clockOffset = serverNow.getTime() - System.currentTimeMillis();
	}

	/** An Android system property such as "dev.boxid", or "" when unset. */
	public static String getProperty(String name) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			return (String) c.getMethod("get", String.class, String.class).invoke(null, name, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static void setMarket(String name) {
		market = name;
	}

	public static String getMarket() {
		return market;
	}

	public static void setCacheDir(String path) {
		cacheDir = path;
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static void setCacheSize(int bytes) {
		cacheSize = bytes;
	}

	public static int getCacheSize() {
		return cacheSize;
	}

	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return opts;
	}

	/** Always a new bitmap (callers recycle the one they pass), even when b has that size already. */
	public static Bitmap resizeBitmap(Bitmap b, int w, int h) {
		Bitmap r = Bitmap.createScaledBitmap(b, w, h, true);
		return r == b ? copyBitmap(b) : r;
	}

	public static Bitmap copyBitmap(Bitmap b) {
		return b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** The bitmap scaled to w x h with corners rounded by radius px. */
	public static Bitmap createRoundedBitmap(Bitmap b, int w, int h, float radius) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), rect, paint);
		return out;
	}

	/** The user's head picture as shown on the profile: 120 x 120, rounded. */
	public static Bitmap createHeadBitmap(Bitmap b) {
		return createRoundedBitmap(b, 120, 120, 8f);
	}

	public static Bitmap createThumbnail(Bitmap b) {
		return resizeBitmap(b, 40, 40);
	}
}
