/*
 * Runs on its own thread and POSTs the raw bytes of one local file as the request body. It then
 * reads the url field of the reply JSON and hands the file's base name and that URL to the
 * callback, which runs on this worker thread. The callback is read only once, after the upload, so
 * it must be set before start().
 */
package com.solraren.phone;

import com.lanvitia.user.config.ServerConfig;
import com.solraren.common.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Uploads the user's head picture to the user web service (under the SNS server's base URL,
 * setting sns.url) and reports the picture's public URL to the callback.
 */
class OssUploadThread extends Thread {
	private final String localPath;
	private UploadCallback callback = null;

	OssUploadThread(String localPath) {
		this.localPath = localPath;
	}

	void setCallback(UploadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Only the base name is sent, URL-encoded in the query; e.g. /sdcard/a b.jpg gives
		// name=a+b.jpg.
		String name = new File(localPath).getName();
		String url = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.getBaseUrl() + "/usercenter/upload?name="
					+ URLEncoder.encode(name, "UTF-8")).openConnection();
			try {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				try (OutputStream out = conn.getOutputStream();
						InputStream in = new FileInputStream(localPath)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
				// Any other status, or any exception above (including a reply without url), leaves
				// url null, and the callback still runs.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String reply = new String(ImageLoader.readAll(conn.getInputStream()), "UTF-8");
					url = new JSONObject(reply).getString("url");
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (callback != null) {
			callback.onUploaded(name, url);
		}
	}
}
