/*
 * Launch screen that either goes straight to the main activity, when media categories are already
 * loaded, or prepares the app and requests startup data. Preparation loads settings, starts device
 * discovery and starts an image loader, then makes the first request with this activity's handler.
 * The handler, loader and attempt counter are shared with StartupHandler. onDestroy stops the
 * loader and drops queued messages.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.solraren.common.AppSettings;
import com.solraren.common.ImageLoader;
import com.solraren.common.UrlParams;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.media.MediaRepository;
import com.lanvitia.user.config.AppConfig;

public class ActivityStartup extends Activity {
	
	private final int MSG_POLL = 0x0100;
	private final int MSG_DONE = 0x0101;
	
	private final int STATE_IDLE = 0x01;
	
	private int attemptCount = 0;
	boolean polling = false;
	private ImageLoader loader = null;
    
    private Handler handler = new StartupHandler(this);
    
	final void goToMain() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityMain.class);		
		startActivity(intent);
		
		finish();		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	/**
	 * Reposts a poll 100 ms later only while polling is set, so clearing the flag ends the loop.
	 */
	final void schedulePoll() {
		if (polling) {
			handler.sendEmptyMessageDelayed(MSG_POLL, 100);
		}
	}
			
	// Requests the startup data again; gives up after five attempts.
	final boolean checkUpdate() {
		// The count rises on every call, so the sixth and later calls return false without loading
		// anything.
		++attemptCount;
		boolean b = attemptCount <= 5;
		if (b) {
			loader.load(handler, ApiUrls.getHotMediaUrl(), 1, 1);
		}
		return b;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppConfig.init(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_startup);
		
		// The market name comes from the ANDROID_MARKET manifest meta-data; any failure, such as
		// missing meta-data, is printed and startup continues.
		try {			
			UrlParams.setMarket(getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA).metaData
					.getString("ANDROID_MARKET"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}				
		
		if (MediaRepository.getCategories().size() > 0) {
			this.goToMain();
		} else {
			AppSettings.load(this);
			
			DiscoveryThread dt = DiscoveryThread.getInstance();
			dt.startDiscovery();
			
			loader = new ImageLoader();
			loader.start();
			
			checkUpdate();
		}		
	}
		
	@Override
	protected void onDestroy() {
		if (loader != null) {
			loader.stop();
			loader = null;
		}
		// Queued messages are removed before the handler is released, so no delayed poll or reply
		// queued on it is delivered after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}
	
}
