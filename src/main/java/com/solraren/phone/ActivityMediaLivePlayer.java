/*
 * Plays a live channel chosen from MediaRepository's channel groups and shows the groups as a
 * scrolling radio strip tied to a pager of channel lists. It can also hand playback to another
 * device instead of the local video view. onCreate builds the strip and pages, reads the group and
 * channel indexes from the intent and calls playChannel, which every channel or source change goes
 * through: it either starts a URL load for the local view or re-sends the channel to the connected
 * device. The session fields set by startAirplay decide which path is taken until onMyselfSelected
 * clears them. Layout follows orientation through onConfigurationChanged, and the control bars and
 * forwarded events share messageHandler, which onDestroy empties and sets to null.
 */
package com.solraren.phone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.common.MkVideoView;
import com.solraren.common.ViewChatSubtitle;
import com.solraren.data.MediaStreamInfo;
import com.solraren.discovery.Device;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.media.Channel;
import com.solraren.media.MediaItem;
import com.solraren.media.MediaRepository;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.sns.SnsDevice;
import com.lanvitia.user.protocol.StreamType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the player, pager, radio strip, clicks, chat room, channel lists,
 * source popup, device selector and SNS events, so all of them run through the methods below.
 */
public class ActivityMediaLivePlayer extends FragmentActivity 
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, DeviceSelectorListener, OnItemSelectedListener, ChatRoomListener, ChannelClickListener, SnsCallback {

	private ImageButton backButton = null;
	private RelativeLayout rootLayout = null;
	
	private RelativeLayout playerLayout = null;
	/**
	 * Height is 220 dp in portrait and fills the parent in landscape; updateVideoSize uses the
	 * same 220 dp so the video matches the area.
	 */
	private RelativeLayout videoViewArea = null; // controlled by orientation
	private RelativeLayout channelGroupArea = null; // controlled by orientation
	RelativeLayout videoControlBar = null;  // controlled by orientation
	private RelativeLayout chatroomArea = null;  // controlled by orientation
	private RadioGroup groupRadio = null;
	private ViewPager channelPager = null;
	/**
	 * Index of the shown group. It equals both the pager page and the checked radio id, since
	 * radio buttons get ids 0..n-1, and comparing against it stops the pager and the radio group
	 * from re-triggering each other.
	 */
	private int currentGroupIndex = 0;
	private HorizontalScrollView groupScrollView = null;
	private MediaPagerAdapter channelPagerAdapter = null;
	private FrameLayout channelsPageContainer = null;
	/**
	 * One third of the screen width from onCreate; onCheckedChanged scrolls the strip so the
	 * checked button's left edge sits at this x.
	 */
	private int groupScrollOffset = 0;
	/**
	 * Captured once in onCreate in the orientation of that moment and never refreshed;
	 * updateVideoSize swaps them for landscape.
	 */
	private int screenWidth = 0, screenHeight = 0;
	
	SearchUrlClient searchUrlService = null;
	
	MediaStreamInfo serviceHelper = null;
	String currentUrl = null;
	MkVideoView videoView = null;

	private ProgressBar waitProgress = null;
	private TextView onlyWifiTip = null;
	
	private TextView channelNameText = null;
	private ImageButton screenModeButton = null;
	private ImageButton chatroomButton = null;
	private ImageButton airplayButton = null;
	private Button screenZoomButton = null;
	
	private ChatRoomFragment chatroomFragment = null;
	private Button chatroomCloseButton = null;
	private TextView chatroomTitle = null;
	/**
	 * Stays -1 until a count is known; updateChatroomTitle leaves the title alone while it is
	 * negative.
	 */
	int chatroomPersonCount = -1;
	
	private Button resourceButton = null;
	private Button subtitleButton = null;
	boolean subtitleOn = true;
	
	private final int MSG_PLAYER_START = 0x100;
	private final int MSG_PLAYER_STOP = 0x101;
	private final int MSG_HIDE_CONTROLS = 0x102;
	private final int MSG_SHOW_ERROR = 0x103;

	/**
	 * Ten seconds; each click and each showControlBar re-arms MSG_HIDE_CONTROLS with this delay.
	 */
	private final int HIDE_DELAY_MILLIS = 10000;
	
	private ResourceSelectorDialog resourcePopup = null;
	
	/**
	 * The item last passed to playChannel; its flags field is the index of the chosen link in
	 * links.
	 */
	private MediaItem currentChannel = null;
	
	ViewChatSubtitle chatSubtitleView = null;
	
	private LinearLayout airplayHintLayout = null;
	private TextView airplayHintDevice = null;
	private TextView airplayHintText = null;
	
	/**
	 * Session with another device. remoteDeviceName holds the id or serial given to startAirplay,
	 * not a display name, and hasRemoteSession needs both airplayActive and a non-null
	 * remoteDeviceName.
	 */
	private String remoteDeviceName = null;
	private String remoteDeviceIp = null;
	/**
	 * True when the device was reached over SNS, false for one found by DiscoveryThread.
	 */
	private boolean airplayRemoteMode = false;
	private boolean airplayActive = false;
	
	private Button remoteControlButton = null;
	
	/**
	 * Receives the MSG_ constants and the forwarded SNS actions; it is set to null in onDestroy,
	 * so posting code checks it first.
	 */
	Handler messageHandler = new LivePlayerHandler(this);
	
	// =============================================================================================
	// overrides
	// =============================================================================================
	
	@Override
	public void onCompletion(MediaPlayer mp) {}
	
	/**
	 * Runs once the local stream is ready: playback starts, the stretch mode and display size are
	 * applied to the view, and the wait spinner goes away.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.start();
		applyVideoLayout();
		hideVideoWait();
	}
	
	/**
	 * Shows both error codes in a toast. Returning true marks the error as handled, so MediaPlayer
	 * does not go on to call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		showToast("播放失败 -> " + String.valueOf(what) + ":" + String.valueOf(extra));
		return true;
	}
	
	/**
	 * Back is handled in priority order: an open source popup closes first, then landscape returns
	 * to portrait, then an open chat room closes, and only then does the default handling run.
	 * Other keys go straight to the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bVal = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (isResourcePopupShowing()) {
					dismissResourcePopup();
				} else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						if (isChatroomShown()) {
							hideChatroom();
						} else {
							bVal = super.onKeyDown(keyCode, event);
						}
					}
				}
				break;
			default :
				bVal = super.onKeyDown(keyCode, event);
				break;
		}
		return bVal;
		
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	/**
	 * Keeps the radio strip in step with a swiped page. Checking the radio fires onCheckedChanged,
	 * which finds currentGroupIndex already equal and only scrolls the strip.
	 */
	@Override
	public void onPageSelected(int pageIndex) {
		if (currentGroupIndex != pageIndex) {
			currentGroupIndex = pageIndex;
			groupRadio.check(pageIndex);
		}
	}

	/**
	 * Views are looked up first, then populateGroups fills the pager adapter, then playChannel
	 * runs, which needs every view it touches, and finally the control bar is shown and the
	 * activity registers with SNSManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_media_live_player);
		
		searchUrlService = new SearchUrlClient(this);
		searchUrlService.bind();
		
		serviceHelper = new MediaStreamInfo();
		
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dMetrics = new DisplayMetrics();
		display.getMetrics(dMetrics);
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// With a width of 1080 px this is 360, the x at which onCheckedChanged parks the checked
		// group button.
		groupScrollOffset = display.getWidth() / 3;

		backButton = (ImageButton)findViewById(R.id.livePlayerBack);
		
		rootLayout = (RelativeLayout)findViewById(R.id.mediaLivePlayerRootLayout);
		
		playerLayout = (RelativeLayout)findViewById(R.id.mediaLivePlayerLayout);
		videoViewArea = (RelativeLayout)findViewById(R.id.mediaLiveVideoViewArea);
		channelGroupArea = (RelativeLayout)findViewById(R.id.mediaLiveChannelGroupArea);
		videoControlBar = (RelativeLayout)findViewById(R.id.mediaLivePlayerVideoControlBar);
		chatroomArea = (RelativeLayout)findViewById(R.id.mediaLiveChannelChatroomArea);

		groupRadio = (RadioGroup)findViewById(R.id.mediaLiveGroupRadio);
		groupRadio.setOnCheckedChangeListener(this);
		groupScrollView = (HorizontalScrollView)findViewById(R.id.mediaLiveGroupHorizontalScrollView);
		
		channelsPageContainer = (FrameLayout)findViewById(R.id.mediaLiveChannelsPage);
		// init anonymous viewpager
		channelPager = new ViewPager(this);
		// A pager built in code has no id. This gives it a fixed one, derived from a constant
		// string and the same on every run, because fragments shown in a pager are tied to its id.
		channelPager.setId("VP".hashCode());
		channelsPageContainer.removeAllViews();
		channelsPageContainer.addView(channelPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
				
		channelPagerAdapter = new MediaPagerAdapter(this, getSupportFragmentManager());
		channelPager.setAdapter(channelPagerAdapter);
		channelPager.setOnPageChangeListener(this);
		
		waitProgress = (ProgressBar)findViewById(R.id.mediaLivePlayerWaitProgress);
		onlyWifiTip = (TextView)findViewById(R.id.mediaLivePlayerVideoOnlyWifiTip);
		// Before any channel starts, the spinner is shown only when LoadPermit allows loading on
		// the current network; otherwise the Wi-Fi tip takes its place.
		if (LoadPermit.peekInstance().isMobileAvailable()) {
			onlyWifiTip.setVisibility(View.GONE);
			waitProgress.setVisibility(View.VISIBLE);
		} else {
			onlyWifiTip.setVisibility(View.VISIBLE);
			waitProgress.setVisibility(View.GONE);
		}
		
		videoView = (MkVideoView)findViewById(R.id.mediaLivePlayerVideoView);
		videoView.setOnPreparedListener(this);    // 装备准备完成监听
		videoView.setOnCompletionListener(this);  // 播放完毕监听
		videoView.setOnErrorListener(this);
		
		videoView.setOnTouchListener(new PlayerTouchListener(this));
		
		channelNameText = (TextView)findViewById(R.id.livePlayerChannelName);
	
		screenModeButton = (ImageButton)findViewById(R.id.mediaLivePlayerVideoControlScreenMode);
		chatroomButton = (ImageButton)findViewById(R.id.mediaLivePlayerVideoControlChatroom);
		airplayButton = (ImageButton)findViewById(R.id.mediaLivePlayerVideoControlAirplay);
		screenZoomButton = (Button)findViewById(R.id.mediaLivePlayerVideoControlScreenZoom);
		screenModeButton.setOnClickListener(this);
		chatroomButton.setOnClickListener(this);
		airplayButton.setOnClickListener(this);
		screenZoomButton.setOnClickListener(this);
		
		MediaViewUtils.setDrawableLeft(this, screenZoomButton, R.drawable.common_icon_resize, 30, 30);
		
		chatroomCloseButton = (Button)findViewById(R.id.mediaLiveChannelChatroomClose); 
		chatroomCloseButton.setOnClickListener(this);
		chatroomTitle = (TextView)findViewById(R.id.mediaLiveChannelChatroomTitle);
		
		resourceButton = (Button)findViewById(R.id.mediaLivePlayerResource);
		MediaViewUtils.setDrawableLeft(this, resourceButton, R.drawable.common_video_player_icon_resource, 20, 20);
		resourceButton.setOnClickListener(this);
		subtitleButton = (Button)findViewById(R.id.mediaLivePlayerSubtitle);
		subtitleButton.setOnClickListener(this);
		subtitleOn = true;
		subtitleButton.setSelected(subtitleOn);
		
		backButton.setOnClickListener(this);

		chatSubtitleView = (ViewChatSubtitle)findViewById(R.id.mediaLiveChatSubtitle);
		
		airplayHintLayout = (LinearLayout)findViewById(R.id.mediaLiveAirplayHint);
		airplayHintDevice = (TextView)findViewById(R.id.mediaLiveAirplayHintDevice);
		airplayHintText = (TextView)findViewById(R.id.mediaLiveAirplayHintText);
		
		remoteControlButton = (Button)findViewById(R.id.mediaLiveOpenRemoteControl);
		remoteControlButton.setOnClickListener(this);
		
		// init data
		Intent intent = getIntent();
		// Both indexes default to 0 and must be in range for the repository's groups and for that
		// group's items, since they are used directly below.
		int groupIndex = intent.getIntExtra("GROUP_INDEX", 0);
		int channelIndex = intent.getIntExtra("CHANNEL_INDEX", 0);
		populateGroups(groupIndex, channelIndex);
		
		updateScreenModeLabel();
		
		Channel group = (Channel) MediaRepository.getChannels().get(groupIndex);
		MediaItem item = group.items.get(channelIndex);
		playChannel(item);

		showControlBar();

		SNSManager.getInstance().addListener(this);
	}
	
	/**
	 * Saves nothing: the channel-group pages are built with their group and cannot be re-created
	 * by the fragment manager, so onCreate builds them anew after a restart.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	/**
	 * Teardown order: SNS callbacks are unregistered first so dispatch stops posting, then
	 * playback stops, the chat room is left, the URL service is unbound and the handler is
	 * emptied. The null checks in onMessageSent and dispatch rely on messageHandler being set to
	 * null here.
	 */
	@Override
	protected void onDestroy() {
		
		SNSManager.getInstance().removeListener(this);
		
		videoView.stopPlayback();
		
		if (chatroomFragment != null) {
			chatroomFragment.leaveCurrentRoom();
			chatroomFragment = null;
		}
		
		if (searchUrlService != null) {
			searchUrlService.unbind();
			searchUrlService = null;
		}
		
		if (groupRadio != null) {
			groupRadio.removeAllViews();
		}
		
		if (messageHandler != null) {
			// Passing null clears every pending message, including a delayed MSG_HIDE_CONTROLS.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		super.onDestroy();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		// Reads the orientation from the activity's resources rather than from newConfig; a value
		// that is neither landscape nor portrait changes no layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeLayout();
		} else {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				applyPortraitLayout();
			}
		}
		super.onConfigurationChanged(newConfig);
	
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Radio ids equal group indexes, so checkedId selects the page directly. The strip then
		// scrolls so the button's left edge lands at groupScrollOffset: with an offset of 360, a
		// button left of 900 and scrollX 100, the button sits at 800 on screen and the strip
		// scrolls by 440. Negative values scroll back.
		if (currentGroupIndex != checkedId) {
			selectChannelPage(checkedId);
		}
		RadioButton button = (RadioButton)groupRadio.findViewById(checkedId);
		int scrollX = groupScrollView.getScrollX();
		int currentPos = button.getLeft() - scrollX;
		int bias = (currentPos - groupScrollOffset);
		groupScrollView.smoothScrollBy(bias, 0);
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Closes the player with exitPlayer's slide transition instead of a plain finish.
		exitPlayer();
	
	}
	
	@Override
	public void onClick(View v) {

		// Any click restarts the hide timer, so the controls stay up for ten seconds after the
		// last click.
		messageHandler.removeMessages(MSG_HIDE_CONTROLS);
		messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MILLIS);
		
		if (v.getId() == backButton.getId()) {
			// In landscape the back button only returns to portrait; in portrait it closes the
			// player.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				exitPlayer();
			}
			
		} else if (v.getId() == screenModeButton.getId()) {
			// Toggles by the requested orientation, not the current one. Anything but a landscape
			// request, including the unspecified value at start, goes to landscape, and a
			// landscape request goes to portrait.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
			
		} else if (v.getId() == chatroomButton.getId()) {
			
			// The chat room opens only while SNSManager reports the user online; otherwise a long
			// toast says so and nothing else changes.
			if (!isChatroomShown()) {
				if (SNSManager.getInstance().isOnline()) {
					showChatroom();
				} else {
					Toast.makeText(ActivityMediaLivePlayer.this, R.string.sns_error_unlogin, Toast.LENGTH_LONG).show();
				}
			} else {
				hideChatroom();
			}
			
		} else if (v.getId() == airplayButton.getId()) {
			
			// A fresh selector each time; its choices come back through onMyselfSelected,
			// onLocalDeviceSelected or onRemoteDeviceSelected.
			DeviceSelector selector = new DeviceSelector(this);
			selector.setListener(this);
			selector.show();
			
		} else if (v.getId() == screenZoomButton.getId()) {
			
			toggleScreenMode();
			updateScreenModeLabel();
			
		} else if (v.getId() == chatroomCloseButton.getId()) {
			hideChatroom();
			
		} else if (v.getId() == resourceButton.getId()) {
			
			if (isResourcePopupShowing()) {
				dismissResourcePopup();
			} else {
				showResourcePopup();
			}
			
		} else if (v.getId() == subtitleButton.getId()) {
			
			// Turning subtitles off also clears what the subtitle view already shows; turning them
			// on clears nothing.
			if (subtitleOn) {
				subtitleOn = false;
				// clear subtitles
				if (chatSubtitleView != null) {
					chatSubtitleView.clearAll();
				}
			} else {
				subtitleOn = true;
			}
			
			subtitleButton.setText(subtitleOn ? R.string.media_subtitle_opened : R.string.media_subtitle_closed);
			subtitleButton.setSelected(subtitleOn);
			
		} else if (v.getId() == remoteControlButton.getId()) {
			
			// Opens the remote control screen only while a session exists, passing the stored id,
			// IP and SNS flag.
			if (hasRemoteSession()) {
				openRemoteControl(remoteDeviceName, remoteDeviceIp, airplayRemoteMode);
			}
			
		}
		
	}
	
	// =============================================================================================
	// helpers
	// =============================================================================================
	
	private void populateGroups(int selectedGroupIndex, int selectedChannelIndex) {
		
		// Rebuilds the strip and appends one ChannelListFragment per group to the adapter, so page
		// i and radio id i both mean group i. A 1 x 32 px divider goes between buttons but not
		// after the last one, and dividers get no id. With no groups nothing is selected and the
		// strip stays empty.
		groupRadio.removeAllViews();
		
		int groupCount = MediaRepository.getChannels().size();
		if (groupCount > 0) {			
			for (int i = 0; i < groupCount; i++) {
				Channel channel = (Channel) MediaRepository.getChannels().get(i);
				View parentView = getLayoutInflater().inflate(R.layout.media_radio_button_live_channel_group, null);
				RadioButton button = (RadioButton)parentView.findViewById(R.id.radioButton_hotItemDetail);
				// The id doubles as the group index, which onCheckedChanged reads back.
				button.setId(i);
				button.setText(channel.title);
				RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, MediaViewUtils.dpToPx(this, 48));
				groupRadio.addView(button, param);
				if (i < groupCount - 1) {
					View handlerLine = new View(this);
					param = new RadioGroup.LayoutParams(1, 32);
					handlerLine.setBackgroundColor(getResources().getColor(R.color.media_detail_split_radiobutton));
					handlerLine.setLayoutParams(param);
					groupRadio.addView(handlerLine);
				}
				
				ChannelListFragment fm = new ChannelListFragment(channel, i);
				fm.setClickListener(this);
				channelPagerAdapter.addFragment(fm);
			}
			
			// The page is set first and the radio second, so the check fires onCheckedChanged with
			// an equal index and only the scroll runs.
			currentGroupIndex = selectedGroupIndex;
			selectChannelPage(currentGroupIndex);
			groupRadio.check(currentGroupIndex);
		}
		groupRadio.invalidate();
		
	}
	
	private void selectChannelPage(int index) {
		
		// The only place that moves the pager. currentGroupIndex is updated before setCurrentItem,
		// so the resulting onPageSelected sees no change.
		currentGroupIndex = index;
		channelPager.setCurrentItem(index);
		
	}
	
	final void showToast(String message) {
		
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		
	}
	
	private void startAirplay(String deviceID, String deviceIP, boolean remote) {
		
		// Sends the current channel to another device and stops local playback; nothing happens
		// without a current channel. The command is a JSON object with channel_name set to the
		// item title and action 22. remote picks the transport: SNSManager by serial, or
		// TvRemoteClient opening deviceIP on port 18910 when DiscoveryThread knows the id. The
		// device's name, or null when it is not found, feeds the hint, and the session fields are
		// stored either way, so later playChannel calls keep re-sending.
		if (currentChannel != null) {
			
			JSONObject obj = new JSONObject();
			try {
				obj.put("channel_name", currentChannel.title);
				obj.put("action", 22);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String message = obj.toString();
			
			String name = null;
			
			// name stays null when the device is not found.
			if (remote){
				SnsDevice device = SNSManager.getInstance().getDeviceBySerial(deviceID);
				if (device != null) {
					SNSManager.getInstance().sendCommandToDevice(device, message);
					name = device.platform;
				}
			} else {
				Device device = DiscoveryThread.getInstance().findDevice(deviceID);
				if (device != null) {
					TvRemoteClient.getInstance().open(this, deviceIP, 18910, message);
					name = device.displayName;
				}
			}
			// A cast always ends in portrait; if the activity is in landscape,
			// onConfigurationChanged then applies the portrait layout.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			
			videoView.stopPlayback();
			hideVideoWait();
			
			showAirplayHint(name, remote);
			
			airplayActive = true;
			remoteDeviceName = deviceID;
			remoteDeviceIp = deviceIP;
			airplayRemoteMode = remote;
			
		}
		
	}
	
	private void stopAirplay(String deviceID, String deviceIP, boolean remote) {
		
		// Unlike startAirplay it changes no fields or views; onMyselfSelected clears the session
		// and the hint after calling it.
		String exitKeyDown = ActionMessages.buildKeyExit(1);
		String exitKeyUp = ActionMessages.buildKeyExit(0);
		
		// The exit key's down and up go out back to back in this order. A remote device receives
		// them over SNS, a local one through TvRemoteClient.
		if (remote) {
			SnsDevice device = SNSManager.getInstance().getDeviceBySerial(deviceID);
			SNSManager.getInstance().sendCommandToDevice(device, exitKeyDown);
			SNSManager.getInstance().sendCommandToDevice(device, exitKeyUp);
		} else {
			Device device = DiscoveryThread.getInstance().findDevice(deviceID);
			if (device != null) {
				TvRemoteClient.getInstance().postCommand(exitKeyDown);
				TvRemoteClient.getInstance().postCommand(exitKeyUp);
			}
		}
		
	}

	private void playChannel(MediaItem item) {
		
		// Local playback stops first, then the title, current item and source label are updated
		// and an open source popup closes. With a session, the channel is re-sent to the device.
		// Otherwise, when LoadPermit allows, the chosen link goes to a new MediaUrlLoader started
		// here, and the spinner shows until it is hidden again.
		videoView.stopPlayback();
		channelNameText.setText(item.title);
		
		currentChannel = item;
		
		if (isResourcePopupShowing()) {
			dismissResourcePopup();
		}
		updateResourceLabel();
		
		if (hasRemoteSession()) {
			
			startAirplay(remoteDeviceName, remoteDeviceIp, airplayRemoteMode);
			
			onlyWifiTip.setVisibility(View.GONE);
			
		} else {
			if (LoadPermit.peekInstance().isMobileAvailable()) {
				showVideoWait();
				
				// flags picks the source: with three links and flags 1, the second link plays.
				currentUrl = item.links.get(item.flags);
				MediaUrlLoader loader = new MediaUrlLoader(this, 1, currentUrl);
				loader.start();
				onlyWifiTip.setVisibility(View.GONE);
				
			} else {
				onlyWifiTip.setVisibility(View.VISIBLE);
			}
		}
		
		// update chatroom if opened
		if (chatroomFragment != null) {
			chatroomFragment.switchRoom(StreamType.Live, currentChannel.id);
		}
		
	}
	
	final String resolveLiveUrl(String url) {
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		// The redirect is read here, not followed.
		HttpClientParams.setRedirecting(params, false);
		
		DefaultHttpClient client = new DefaultHttpClient(params);
		String targetUrl = null;
		try {
			HttpGet get = new HttpGet(url);
			get.setHeader("User-Agent", "GGwlPlayer/QQ123456789");
			HttpResponse response = client.execute(get);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				
			} else {
				if ((status == HttpStatus.SC_MOVED_PERMANENTLY) || (status == HttpStatus.SC_MOVED_TEMPORARILY)) {
					Header[] headers = response.getHeaders("VSTLiveURL");
					if (headers.length > 0) {
						targetUrl = headers[0].getValue();
					} else {
						headers = response.getHeaders("Location");
						if (headers.length > 0) {
							targetUrl = new URI(url).resolve(headers[0].getValue()).toString();
						}
					}
				}
			}
			
		} catch (Exception e) {}
		
		client.getConnectionManager().shutdown();
		return targetUrl;
		
	}
	
	private void showVideoWait() {
		
		waitProgress.setVisibility(View.VISIBLE);
		
	}
	
	final void hideVideoWait() {
		
		waitProgress.setVisibility(View.GONE);
		
	}

	final void showControlBar() {
		
		// The bottom bar slides up from 42 dp below only when it is hidden, but the top player
		// layout is made visible and slides down from 48 dp above on every call. The hide timer is
		// then re-armed for ten seconds.
		if (videoControlBar.getVisibility() != View.VISIBLE) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, MediaViewUtils.dpToPx(this, 42), 0);
			animation.setDuration(200);
			videoControlBar.startAnimation(animation);
			videoControlBar.setVisibility(View.VISIBLE);
		}
		
		playerLayout.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, -MediaViewUtils.dpToPx(this, 48), 0);
		animation.setDuration(200);
		playerLayout.startAnimation(animation);
	
		messageHandler.removeMessages(MSG_HIDE_CONTROLS);
		messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, HIDE_DELAY_MILLIS);
		
	}
	
	final void hideControlBar() {
		
		// Mirror of showControlBar, except that it cancels the pending hide instead of re-arming
		// it. The top layout animates out on every call, even when it is already gone.
		if (videoControlBar.getVisibility() != View.GONE) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, MediaViewUtils.dpToPx(this, 42));
			animation.setDuration(200);
			videoControlBar.startAnimation(animation);
			videoControlBar.setVisibility(View.GONE);
		}
		
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -MediaViewUtils.dpToPx(this, 48));
		animation.setDuration(200);
		playerLayout.startAnimation(animation);
		playerLayout.setVisibility(View.GONE);
	
		messageHandler.removeMessages(MSG_HIDE_CONTROLS);
		
	}
	
	private boolean isChatroomShown() {
		
		return chatroomArea.getVisibility() == View.VISIBLE ? true : false;
		
	}
	
	private void showChatroom() {
		
		// The fragment is created once and kept while hidden. Hiding only changes visibility, and
		// leaveCurrentRoom is called only in onDestroy. The room is switched to the current
		// channel on every show.
		if (chatroomArea.getVisibility() != View.VISIBLE) {
			
			if (chatroomFragment == null) {
				
				chatroomFragment = new ChatRoomFragment();
				getSupportFragmentManager()
				   .beginTransaction()
				   .replace(R.id.mediaLiveChannelChatroomLayout, chatroomFragment)
				   .commit();
				chatroomFragment.setListener(this);
				
			}
			
			if (currentChannel != null) {
				chatroomFragment.switchRoom(StreamType.Live, currentChannel.id);
			}
			
			updateChatroomTitle();
			chatroomArea.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
			chatroomArea.startAnimation(animation);
			
		}
		
	}
	
	final void updateChatroomTitle() {
		
		// Skipped while the count is negative. Otherwise the title is the count, a space, then the
		// person and hint strings joined with no space between them.
		if ((chatroomTitle != null) && (chatroomPersonCount >= 0)) {
			String hintText = getResources().getString(R.string.media_chatroom_hit);
			String personText = getResources().getString(R.string.media_chatroom_person);
			chatroomTitle.setText(String.valueOf(chatroomPersonCount) + " " + personText + hintText);
		}
		
	}
	
	private void hideChatroom() {
		
		// Also asks the input method to hide the keyboard for the chat area's window.
		if (chatroomArea.getVisibility() != View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			chatroomArea.startAnimation(animation);
			chatroomArea.setVisibility(View.GONE);
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(chatroomArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}
	
	final boolean isResourcePopupShowing() {
		
		return resourcePopup == null ? false : resourcePopup.isShowing();
		
	}

	private void showResourcePopup() {
	
		// Needs a current channel. The dialog is created once and reused, but its items are
		// rebuilt each time, one label per link numbered from 1, so list position i maps to links
		// index i, which onItemSelected relies on.
		if (!isResourcePopupShowing()) {
			if (currentChannel != null) {
				
				if (resourcePopup == null) {
					resourcePopup = new ResourceSelectorDialog(this);
					resourcePopup.setListener(this);
				}
			
				String hint = getResources().getString(R.string.play_video_live_resource);
				List<String> items = new ArrayList<String>();
				for (int i = 0; i < currentChannel.links.size(); i++) {
					items.add(hint + String.valueOf(i + 1));
				}

				resourcePopup.setItems(items);
				resourcePopup.layoutWindow();

				resourcePopup.show();
			}
		}
		
	}
	
	final void dismissResourcePopup() {
		
		if (isResourcePopupShowing()) {
			resourcePopup.dismiss();
		}
		
	}

	private void applyPortraitLayout() {

		// Leaves full screen and restores the 220 dp video area, the channel groups and the
		// fullscreen icon. The chat room is hidden, the hide timer cancelled, the top layout shown
		// and the bottom bar hidden until showControlBar runs.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoViewArea.getLayoutParams();
		layoutParams.height = MediaViewUtils.dpToPx(this, 220);
		videoViewArea.setLayoutParams(layoutParams);
			screenModeButton.setImageResource(R.drawable.common_icon_video_fullscreen);

			channelGroupArea.setVisibility(View.VISIBLE);
			chatroomArea.setVisibility(View.GONE);
			
			applyVideoLayout();

			messageHandler.removeMessages(MSG_HIDE_CONTROLS);
			playerLayout.setVisibility(View.VISIBLE);
			videoControlBar.setVisibility(View.GONE);
		
	}
	
	private void applyLandscapeLayout() {
		
		// Goes full screen through both the window flag and the system UI flag, hides the channel
		// groups and the chat room, and lets the video area fill the parent. Both control layouts
		// are hidden and the timer is cancelled, so the video starts clear of controls.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		channelGroupArea.setVisibility(View.GONE);
		chatroomArea.setVisibility(View.GONE);
		rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)videoViewArea.getLayoutParams();
		layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		videoViewArea.setLayoutParams(layoutParams);
		screenModeButton.setImageResource(R.drawable.common_icon_video_smallscreen);
	
		applyVideoLayout();

		messageHandler.removeMessages(MSG_HIDE_CONTROLS);
		playerLayout.setVisibility(View.GONE);
		videoControlBar.setVisibility(View.GONE);
		
	}
	
	private void exitPlayer() {
		
		// The slide transition is set right after finish so it applies to this exit.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		
	}
	
	private void toggleScreenMode() {
		
		// Cycles 1 to 5, 5 to 0, and 0 to 1; any other stored value also becomes 1. The new value
		// is saved through AppSettings before applyVideoLayout reads it back.
		int newMode = 1;
		int currentMode = AppSettings.getVideoStretchRatio();
		if (currentMode == 1) {
			newMode = 5;
		} else {
			if (currentMode == 5) {
				newMode = 0;
			}
		}
		AppSettings.setVideoStretchRatio(this, newMode);
		
		applyVideoLayout();
		
	}
	
	private void updateScreenModeLabel() {
		
		// The label follows the same three cases: 1 keeps the ratio, 5 stretches, and anything
		// else shows auto, matching applyVideoLayout's fallback to 0.
		int currentMode = AppSettings.getVideoStretchRatio();
		if (currentMode == 1) {
			screenZoomButton.setText(R.string.play_video_screen_keepratio);
		} else {
			if (currentMode == 5) {
				screenZoomButton.setText(R.string.play_video_screen_stretch);
			} else {
				screenZoomButton.setText(R.string.play_video_screen_auto);
			}
		}
		
	}
	
	private void updateResourceLabel() {
		
		// Shows the one-based source number over the link count: flags 0 with 3 links reads the
		// hint followed by 1/3. Without a current channel the label stays as it was.
		if (currentChannel != null) {
			String hint = getResources().getString(R.string.play_video_live_resource);
			resourceButton.setText(hint + String.valueOf(currentChannel.flags + 1) + "/" + String.valueOf(currentChannel.links.size()));
		}
		
	}

	private void updateVideoSize() {
		
		// The sizes come from onCreate, so landscape passes them swapped: a 1080 x 1920 capture in
		// portrait becomes 1920 x 1080. Portrait uses the full width and the same 220 dp height
		// given to the video area.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setDisplaySize(screenHeight, screenWidth);
		} else {
			videoView.setDisplaySize(screenWidth, MediaViewUtils.dpToPx(this, 220));
		}
		
	}
	
	private void applyVideoLayout() {
		
		updateVideoSize();
		// Any stored ratio other than 1, 5 or 0 is treated as 0 before it reaches the view.
		int value = AppSettings.getVideoStretchRatio();
		if ((value != 1) && (value != 5) && (value != 0)) {
			value = 0;
		}
		videoView.setStretchMode(true, value);
		
	}
	
	private void openRemoteControl(String deviceName, String deviceIP, boolean local) {
		
		// Extras are added only when non-null; START_TYPE carries the session's SNS flag, received
		// here under the parameter name local.
		Intent intent = new Intent(ActivityMediaLivePlayer.this, ActivityRemoteControl.class);
		if (deviceName != null) {
			intent.putExtra("DEVICE_NAME", deviceName);
		}
		if (deviceIP != null) {
			intent.putExtra("DEVICE_IP", deviceIP);
		}
		intent.putExtra("START_TYPE", local);
		startActivity(intent);
		
	}
	
	private void showAirplayHint(String deviceName, boolean remote) {
		
		// The device line shows the remote or local string according to the transport, and the
		// hint text formats the device name into its pattern, a null name included.
		if (remote) {
			airplayHintDevice.setText(R.string.media_airplay_remote_tv);
		} else {
			airplayHintDevice.setText(R.string.media_airplay_local_tv);
		}
		airplayHintText.setText(String.format(getResources().getString(R.string.media_airplay_hint), deviceName));
		airplayHintLayout.setVisibility(View.VISIBLE);
		
	}
	
	private void hideAirplayHint() {
		
		airplayHintLayout.setVisibility(View.GONE);
		
	}
	
	private boolean hasRemoteSession() {
		
		// True only after startAirplay has stored a device and before onMyselfSelected clears it.
		return (airplayActive) && (remoteDeviceName != null);
		
	}
	
	protected String fetchText(String serverUrl, int timeout) {
		
		// GETs serverUrl with the same timeout for connect and read, and returns the body only on
		// 200. Each line gets CRLF appended, the last one included, so lines a and b come back as
		// a, CRLF, b, CRLF. Other statuses and any exception return null, and the connection
		// manager is shut down in every case.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		
		HttpClient client = new DefaultHttpClient(params);
		
		StringBuilder sb = new StringBuilder();
		HttpGet get = new HttpGet(serverUrl);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while(line != null) {
					sb.append(line + "\r\n");
					line = reader.readLine();
				}
				return sb.toString();
			}
			
		} catch (Exception e) {
			return null;
		} finally {
			try {
				client.getConnectionManager().shutdown();
				client = null;
			} catch (Exception e) {}
		}
		return null;
		
	}
	
	
	// ==============================================================================
	// ChatRoomListener
	// ==============================================================================
	
	@Override
	public void onMessageSent(String text) {

		// Forwards the sent text to the handler as MSG_SHOW_ERROR with the text as obj; nothing is
		// posted once onDestroy has cleared the handler.
		if (messageHandler != null) {
				
			Message msg = new Message();
			msg.what = MSG_SHOW_ERROR;
			msg.obj = text;
			messageHandler.sendMessage(msg);
			
		}
		
	}
	
	// ==============================================================================
	// SnsCallback
	// ==============================================================================
	
	@Override
	public void dispatch(int action, int arg1, int arg2, Object data) {
		
		// Only these two action codes are forwarded and all others are dropped. msg.what carries
		// the raw action alongside the MSG_ values used elsewhere, and arg1, arg2 and data are
		// passed on unchanged.
		if ((action == 161021960) || (action == 161021972)) {
			if (messageHandler != null) {
				Message msg = new Message();
				msg.what = action;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = data;
				messageHandler.sendMessage(msg);
			}
		}
		
	}
	
	// ==============================================================================
	// ChannelClickListener
	// ==============================================================================
	
	@Override
	public void onChannelChanged(int position, int index, MediaItem channel) {

		// A tap in any group's list plays that item; position and index are not used.
		playChannel(channel);
		
	}
	
	// ==============================================================================
	// OnItemSelectedListener
	// ==============================================================================
	
	@Override
	public void onItemSelected(int position) {
		
		// Positions outside the link list are ignored. Picking the source already playing only
		// closes the popup; any other is stored in flags and replayed, and playChannel closes the
		// popup.
		if (currentChannel != null) {
			if ((position >= 0) && (position < currentChannel.links.size())) {
				if (position == currentChannel.flags) {
					dismissResourcePopup();
				} else {
					currentChannel.flags = position;
					playChannel(currentChannel);
				}
			}
		}
		
	}
	
	// ==============================================================================
	// DeviceSelectorListener
	// ==============================================================================
	
	@Override
	public void onMyselfSelected() { // back to local play
		
		// Returns to local play only while a session exists. The device gets the exit key, the
		// session fields and the hint are cleared, and playChannel then starts the local load.
		// airplayRemoteMode keeps its value until the next startAirplay overwrites it.
		if (currentChannel != null) {
			
			if (hasRemoteSession()) {
				stopAirplay(remoteDeviceName, remoteDeviceIp, airplayRemoteMode);
				
				airplayActive = false;
				remoteDeviceName = null;
				remoteDeviceIp = null;
				
				hideAirplayHint();
				
				playChannel(currentChannel);
				
			}
			
		}
		
	}
	
	@Override
	public void onLocalDeviceSelected(DeviceSelector selector, String serial) {
		
		// The serial goes in with no IP and remote set to true, so startAirplay looks it up
		// through SNSManager. The Wi-Fi tip is hidden because nothing plays locally.
		startAirplay(serial, null, true);
		onlyWifiTip.setVisibility(View.GONE);
		
		selector.dismiss();
		
	}

	@Override
	public void onRemoteDeviceSelected(DeviceSelector selector, String uid, String pkt) {

		// uid and pkt go in as the id and the IP with remote set to false, so DiscoveryThread
		// looks up the device and pkt is the address TvRemoteClient opens.
		startAirplay(uid, pkt, false);
		onlyWifiTip.setVisibility(View.GONE);
		
		selector.dismiss();
		
	}

}
