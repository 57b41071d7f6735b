/*
 * Main screen host. It swaps content fragments, sets up the two-sided sliding menu, starts SNS
 * auto-login and an update check, and turns notification intents into chat or friend-request
 * screens. SNS events come in through dispatch and are posted as Messages to MainHandler.
 * scheduleRefresh and scheduleMessage queue delayed messages on that same handler. onDestroy
 * unregisters the listener and nulls the handler, after which dispatch and both schedule methods
 * do nothing.
 */
package com.solraren.phone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.solraren.common.AppSettings;
import com.solraren.common.UrlParams;
import com.solraren.epg.EpgManager;
import com.solraren.fetch.UpdateCheckThread;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaHistoryStore;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.slidingmenu.BaseActivity;
import com.lanvitia.user.config.AppConfig;

public class ActivityMain extends BaseActivity implements SnsCallback {
	TopTitleFragment slidingMenuFragment = null;
	private View titleView = null;
	private MediaType currentFragment = MediaType.FRAGMENT_NONE;
	private int currentFragmentArg = 0;
	
	/**
	 * Acts only on intents whose START_FROM is "Notification". A missing or non-positive friendid
	 * defaults to -1 and is ignored. It runs from onCreate and again from onNewIntent.
	 */
	private void handleStartIntent(Intent intent) {		
		if (intent == null) {
			return;
		}
		
		String startFrom = intent.getStringExtra("START_FROM");
		String startAction = intent.getStringExtra("START_ACTION");

		if ("Notification".equals(startFrom)) {
			if ("Chat".equals(startAction)) {
				int friendId = intent.getIntExtra("friendid", -1);
				if (friendId > 0) {
					openChat(friendId);
				}
			} else if ("NewFriendRequest".equals(startAction)) {
				int friendId = intent.getIntExtra("friendid", -1);
				if (friendId > 0) {
					openNewFriend(friendId);
				}
			}			
		}
	}

	void startDownload(String link) {
		Intent intent = new Intent();
		intent.putExtra("LINK", link);	
		intent.setClass(this, ActivityDownload.class);
		
		startActivity(intent);
	}
	
	/**
	 * Any type not listed here, such as FRAGMENT_NONE, yields null. The arg is used only for the
	 * item list.
	 */
	private Fragment createFragment(MediaType type, int arg) {
		if (type == MediaType.FRAGMENT_HOT) {
			return new DownloadFragment();
		} else if (type == MediaType.FRAGMENT_POP) {
			return new PopularFragment();
		} else if (type == MediaType.FRAGMENT_LIVE) {
			return new LiveFragment();
		} else if (type == MediaType.FRAGMENT_ITEMLIST) {
			return new MediaListFragment(arg);
		} else if (type == MediaType.FRAGMENT_COLLECT) {
			return new CollectFragment();
		} else if (type == MediaType.FRAGMENT_HISTORY) {
			return new HistoryFragment();
		}

		return null;
	};
	
	final static int upgradeFoundWhat = 256;
	final static int refreshStatusWhat = 257;
	final static int refreshStatusDelayedWhat = 258;
	/**
	 * Removing the pending message before posting means repeated calls collapse into one. Calls at
	 * 0 ms and 300 ms with a 1000 ms delay deliver a single message at 1300 ms.
	 */
	final void scheduleMessage(int delayMillis) {
		if (handler != null) {
			handler.removeMessages(refreshStatusDelayedWhat);
			handler.sendEmptyMessageDelayed(refreshStatusDelayedWhat, delayMillis);
		}
	}
	
	private void openChat(int friendId) {
		Intent startIntent = new Intent();
		startIntent.setClass(this, ActivitySNSChat.class);
		startIntent.putExtra("friendid", friendId);
		startActivity(startIntent);
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void openNewFriend(int friendId) {
		Intent startIntent = new Intent();
		startIntent.setClass(this, ActivitySNSNewFriend.class);
		startIntent.putExtra("FRIEND_UID", friendId);
		startActivity(startIntent);
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Same collapsing as scheduleMessage, with a fixed 500 ms delay.
	 */
	final void scheduleRefresh() {
		if (handler != null) {
			handler.removeMessages(refreshStatusWhat);
			handler.sendEmptyMessageDelayed(refreshStatusWhat, 500);
		}	
	}
	
	/**
	 * Login is tried only when the user is offline and both the stored user name and password are
	 * non-empty. ready is cleared before login starts.
	 */
	private void autoLogin() {
		if (!SNSManager.getInstance().isOnline()) {
			String username = AppSettings.getUserName();
			String password = AppSettings.getUserPassword();
			if ((username != null) && (username.length() > 0) 
				&& (password != null) && (password.length() > 0)) {	
				SNSManager.getInstance().ready = false;
				SNSManager.getInstance().login(username, password);
			}
		}
	}
	
	private void startRunTimeService() {
		Intent intent = new Intent(this, ServiceRunTime.class);
		startService(intent);
	}
	
	public MediaType getCurrentFragment() {
		return currentFragment;
	}
	
	@Override
	public void dispatch(int type, int param1, int param2, Object object) {
		// Only these seven event types are forwarded, and all others are dropped. Forwarding them
		// as a Message moves the handling onto the handler's looper thread instead of the caller's
		// thread.
		if (   (type == 161021953)
			|| (type == 161021955)
			|| (type == 161022208)
			|| (type == 161022225)
			|| (type == 161087505)
			|| (type == 161087508)
			|| (type == 161087506)) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = type;
				msg.arg1 = param1;
				msg.arg2 = param2;
				msg.obj = object;
				handler.sendMessage(msg);
			}
		}
	}

	public void showUpgradeDialog(Context context, String name, String version,
			String remarks, final String link) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle(R.string.upgrade_hint);
	
		String txtName = getString(R.string.upgrade_name);
		String txtVersion = getString(R.string.upgrade_version);
		String txtRemarks = getString(R.string.upgrade_remarks);
		
		String strMessage = txtName + name + "\n" + txtVersion + version + "\n" + 
				txtRemarks + remarks;
		alertDialog.setMessage(strMessage);
		alertDialog.setPositiveButton(R.string.common_ok,
				new ConfirmClickListener(this, link));
		alertDialog.setNegativeButton(context.getResources()
				.getString(R.string.common_cancel),
				new NoOpClickListener(this));

		// show() returns the dialog, and touching outside it will not cancel it.
		alertDialog.show().setCanceledOnTouchOutside(false);
	}
	
	UpdateCheckThread upgradeTask = null;

	/**
	 * A request for the current type with the same param is skipped and returns false.
	 * FRAGMENT_ITEMLIST with arg 3 followed by arg 5 still triggers a replace. The current type
	 * and arg are recorded before the transaction is committed.
	 */
	public boolean switchFragment(MediaType fragmentType, int param) {
		if ((fragmentType == currentFragment) && (currentFragmentArg == param)) {
			return false;
		}
		
		Fragment newFrament = createFragment(fragmentType, param);
		currentFragment = fragmentType;
		currentFragmentArg = param;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.mainLayoutFullScreen, newFrament);
		transaction.commit();
		
		return true;
	}
	
	public ActivityMain() {
		super(R.string.app_name);
	}
	
	Handler handler = new MainHandler(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 2: menus on both sides
		getSlidingMenu().setMode(2);

		setContentView(R.layout.activity_main);
		
		AppConfig.init(this);
		
		SNSManager.getInstance().setContext(this);
		SNSManager.getInstance().initialize(this);
		EpgManager.getInstance();
		LoadPermit.getInstance(this);

		String rootPath = getApplicationContext().getFilesDir().getAbsolutePath();
		UrlParams.setCacheDir(rootPath + "/cache");
		// 30 * 1024 * 1024 = 31,457,280 bytes.
		UrlParams.setCacheSize(30 * 1024 * 1024);
		switchFragment(MediaType.FRAGMENT_HOT, 0);

		getSlidingMenu().setTouchModeAbove(0);

		getSlidingMenu().setSecondaryMenu(R.layout.slidingmenu_menu_frame_two);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.slidingmenu_shadowright);

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.menu_frame_two,
						new MainMenuChatFragment()).commit();
		

		titleView = findViewById(R.id.mainLayoutTopTitle);
				
		slidingMenuFragment = new TopTitleFragment();		 		
		getSupportFragmentManager().beginTransaction().replace(
				R.id.mainLayoutTopTitle,
				slidingMenuFragment).commit();
			
		// The listener is registered before autoLogin, so events from that login can reach
		// dispatch.
		SNSManager.getInstance().addListener(this);
		
		autoLogin();		
		
		MediaHistoryStore.getInstance(this).load();
		MediaCollectStore.getInstance(this).load();
		
		// An update check starts on every creation of this activity. Its results go to a
		// PlayerCallbackAdapter.
		upgradeTask = new UpdateCheckThread(this, null);
		upgradeTask.setListener(new PlayerCallbackAdapter(this));
		upgradeTask.startFetch();

		// Refresh is scheduled here only when the user is already online.
		if (SNSManager.getInstance().isOnline()) {
			scheduleRefresh();
		}
		
		startRunTimeService();
		
		handleStartIntent(getIntent());
	}

	public void onDestroy() {
		// Unregistering keeps the SNS manager from calling dispatch on this destroyed activity.
		SNSManager.getInstance().removeListener(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}		
		
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		switch (keyCode) {
		// The Menu key opens or closes the sliding menu instead of taking its default action.
		case KeyEvent.KEYCODE_MENU:
			toggle();
			bRet = true;
			break;

		default:
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}	
	
	/**
	 * Handles intents delivered to the running instance, so notification taps work without a new
	 * onCreate.
	 */
	protected void onNewIntent(Intent intent) {
		handleStartIntent(intent);
	};
}
