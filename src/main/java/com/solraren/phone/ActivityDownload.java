/*
 * Downloads an APK from the "LINK" extra into the app's cache directory and hands it to the system
 * package installer. onCreate adds a market parameter to the URL and starts an ImageLoader
 * download that reports to DownloadHandler. The onDownload* callbacks update the progress bar or
 * finish the download. The cancelled flag, shared between onClick and onDownloadFailed, keeps a
 * failure toast from appearing after the user cancels.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;

import java.io.File;

public class ActivityDownload extends Activity implements OnClickListener
{
	private String cachePath = null;
	private ImageLoader downloader = null;
	private ProgressBar progressBar = null;
	private Button cancelButton;
	private boolean cancelled = false;

	/**
	 * Each download callback returns true.
	 */
	protected boolean onDownloadBegin(int reqId) {
		Log.d("iHomeShared", "=======>onDownLoadBegin");
		return true;
	}

	protected boolean onDownloadProgress(int reqId, long percent) {		
		Log.d("iHomeShared", "=======>onDownLoadProgress:percent=" + percent);
		// The percent value is narrowed to int for the progress bar, so it is expected to fall
		// within 0 to 100.
		progressBar.setProgress((int)percent);
		
		return true;
	}

	protected boolean onDownloadSuccess(int reqId) {
		Log.d("iHomeShared", "=======>onDownLoadSuccess");
		Log.d("iHomeShared", "=======cachePath=" + cachePath);
		// Mode 644 makes the file readable by other processes. The installer launched next reads
		// it from this app's private cache directory.
		UrlParams.chmod("644", cachePath);
		
		SystemClock.sleep(100);
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
		startActivity(intent);
		
		finish();
		
		return true;
	}

	protected boolean onDownloadFailed(int reqId) {
		Log.d("iHomeShared", "=======>onDownLoadFailed");
		
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
		
		// When the failure follows a user cancel, the toast and finish are skipped because onClick
		// has already finished the activity.
		if (!cancelled) {
			Toast.makeText(this, R.string.upgrade_download_fail, Toast.LENGTH_LONG).show();
			finish();
		}
		
		return true;
	}
	
	public void onClick(View v) {
		if (v == cancelButton) {
			cancelled = true;
			if (downloader != null) {
				downloader.stop();
				downloader = null;
			}
			
			finish();
		}
	}

	private Handler handler = new DownloadHandler(this);

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download);
		
		progressBar = (ProgressBar)findViewById(R.id.DownloadProgress);
		cancelButton = (Button)findViewById(R.id.ButtonCancel);
		cancelButton.setOnClickListener(this);
		cancelButton.requestFocus();
		cancelled = false;

		Intent intent = getIntent();
		File dataFlie = getCacheDir();
		// Every download writes to the same fixed file name, so a new download overwrites the last
		// one.
		cachePath = dataFlie.getAbsolutePath() + "/temp_download.apk";

		String link = intent.getStringExtra("LINK");
		Log.d("iHomeShared", "Download URL=" + link);
		
		// With no link, nothing is downloaded and the progress bar stays at its initial value.
		if (link != null) {
			if (downloader == null) {
				downloader = new ImageLoader();
				downloader.start();
			}
			
			String url = UrlParams.setParam(link, "market", UrlParams.getMarket());
			downloader.download(handler, url, 0, cachePath);
		}
	}

	protected void onDestroy() {
		if (downloader != null) {
			downloader.stop();
			downloader = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Back finishes the activity without setting cancelled. The downloader is stopped later in
	 * onDestroy.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			bRet = true;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}	
}
