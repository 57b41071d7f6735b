/*
 * Loads bitmaps by URL for list positions. load() submits a job to a fixed thread pool. The job
 * reads the cached file or downloads and saves it, decodes it scaled to imageWidth, stores it in
 * an LruCache and reports it to the listener on the pool thread. pending holds at most one job per
 * position, so a new load for a position cancels the previous one. get() reads only memory.
 * clear() cancels every job, and release() also shuts the pool down, after which load() does
 * nothing.
 */
package com.solraren.phone;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Poster loader for list rows: bitmaps by URL from memory, from the disk cache in
 * UrlParams.getCacheDir() (trimmed to UrlParams.getCacheSize() bytes) or from the network, on a
 * pool of worker threads. Each load ends in listener.onBitmapReady(position, bitmap).
 */
public class ImageCache {
	private final ExecutorService pool;
	/**
	 * The capacity is 8 << 20 = 8388608 bytes, and sizeOf counts each bitmap's byte count. For
	 * example, a 400x600 ARGB_8888 poster takes 960000 bytes, so about eight fit.
	 */
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap b) {
			return b.getByteCount();
		}
	};
	private final Map<Integer, Future<?>> pending = new HashMap<Integer, Future<?>>();
	private OnBitmapLoadedListener listener = null;
	private int imageWidth = 0;

	public ImageCache(int threads) {
		pool = Executors.newFixedThreadPool(threads);
	}

	public void setListener(OnBitmapLoadedListener listener) {
		this.listener = listener;
	}

	/** Bitmaps wider than this are decoded at a power-of-two reduction. */
	public void setImageWidth(int width) {
		imageWidth = width;
	}

	/** The bitmap of url if it is in memory, else null. */
	public Bitmap get(int pos, String url) {
		Bitmap b = url == null ? null : memory.get(url);
		// Recycled bitmaps can still sit in the cache, so they are reported as a miss.
		return b == null || b.isRecycled() ? null : b;
	}

	public void load(final int pos, final String url) {
		if (url == null || pool.isShutdown()) {
			return;
		}
		synchronized (pending) {
			// Cancel and submit share the lock, so two loads for one position never both stay
			// registered.
			cancel(pos);
			// The one-element array lets the job reach its own Future, which exists only after
			// submit returns.
			final Future<?>[] self = new Future<?>[1];
			self[0] = pool.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap b = fetch(url);
					synchronized (pending) {
						// The job waits on the same lock, so put has already happened by the time
						// it gets here. The entry is removed only if it is still this job's, which
						// keeps a newer load for the position tracked.
						if (pending.get(pos) == self[0]) {
							pending.remove(pos);
						}
					}
					// cancel(true) interrupts a running job. If the flag is still set, the bitmap
					// is not reported, though it stays in memory.
					if (b != null && listener != null && !Thread.currentThread().isInterrupted()) {
						listener.onBitmapReady(pos, b);
					}
				}
			});
			pending.put(pos, self[0]);
		}
	}

	public void cancel(int pos) {
		synchronized (pending) {
			Future<?> f = pending.remove(pos);
			if (f != null) {
				// A job that has not started yet never runs; a running one is interrupted.
				f.cancel(true);
			}
		}
	}

	/** Cancels every load and empties the memory cache. */
	public void clear() {
		synchronized (pending) {
			for (Future<?> f : pending.values()) {
				f.cancel(true);
			}
			pending.clear();
		}
		memory.evictAll();
	}

	public void release() {
		clear();
		// After shutdownNow, load() returns at once through its isShutdown check.
		pool.shutdownNow();
	}

	private Bitmap fetch(String url) {
		try {
			byte[] data = null;
			File file = null;
			if (UrlParams.getCacheDir() != null) {
				// The file name is the hex of the URL's hash; for example, a hash of 255 gives
				// "ff".
				file = new File(UrlParams.getCacheDir(), Integer.toHexString(url.hashCode()));
				if (file.exists()) {
					data = ImageLoader.readAll(new FileInputStream(file));
				}
			}
			if (data == null) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(20000);
				// Any status other than 200 yields no bitmap, and nothing is written to disk.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				data = ImageLoader.readAll(conn.getInputStream());
				conn.disconnect();
				if (file != null) {
					save(file, data);
				}
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only reads the size into outWidth and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// Doubles the sample size while the halved width still reaches imageWidth. For
			// outWidth 1000 and imageWidth 200: 500 and 250 pass, 125 stops, so inSampleSize is 4
			// and the bitmap is 250 wide.
			while (imageWidth > 0 && opts.outWidth / (opts.inSampleSize * 2) >= imageWidth) {
				opts.inSampleSize *= 2;
			}
			Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			if (b != null) {
				memory.put(url, b);
			}
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the file, then deletes the oldest files while the folder is over the cache size. */
	private static void save(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		File[] files = file.getParentFile().listFiles();
		// Sorted oldest first by modification time, so the file just written is deleted last.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// A cache size of zero or less turns trimming off. With a limit of 100 and files of 60, 50
		// and 30, oldest first, only the 60 is deleted, leaving 80.
		for (int i = 0; i < files.length && total > UrlParams.getCacheSize() && UrlParams.getCacheSize() > 0; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
