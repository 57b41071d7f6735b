/*
 * Plays the media detail screen's video inline and can instead push playback to a remote device,
 * either through discovery on the local network or through the SNS service. Playback is a small
 * state machine held in playState; every change goes through updatePlayState, which also sets
 * which buttons are visible. playEpisode picks an episode and calls loadMediaUrl, which starts a
 * MediaUrlLoader2 thread. That thread reports back through PlayerHandler messages, which set the
 * video path, start playback once it is prepared and refresh the progress bar every second. Most
 * playback fields live on the shared ActivityMediaDetailNew, which this fragment, the loader and
 * the handler read and write directly.
 */
package com.solraren.phone;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.common.MkVideoView;
import com.solraren.common.ViewChatSubtitle;
import com.solraren.data.MediaStreamInfo;
import com.solraren.discovery.Device;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.media.Episode;
import com.solraren.media.EpisodeGroup;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;

import java.util.Iterator;

import org.json.JSONObject;

class MediaDetailPlayFragment extends Fragment implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, DeviceSelectorListener {

	/**
	 * Owning detail activity; it holds the shared playback fields (mediaInfo, playPosition,
	 * playDuration, selectedDefinition and others) that this class, MediaUrlLoader2 and
	 * PlayerHandler read and write.
	 */
	final ActivityMediaDetailNew detailActivity;

	private RelativeLayout videoControlBar = null;// 视频底部的工具栏
	private ImageButton screenModeButton = null;// 全屏/非全屏按钮
	private ImageButton chatroomButton = null;// 聊天室按钮
	private TextView watchPersonsText = null;// 正在观看的人数
	private ImageButton airplayButton = null;// Airplay按钮
	private Button screenZoomButton = null;// 缩放按钮
	private ImageButton playButton = null;// 播放按钮
	private TextView wifiOnlyTipText = null;// 仅WIFI播放提示
	private ImageButton pauseOrPlayButton = null;// 播放/暂停按钮
	private Button definitionButton = null;// 清晰度按钮
	private Button episodesButton = null;// 选集按钮
	ProgressBar waitProgress = null;// 播放缓冲进度条
	private Button remoteControlButton = null;// 遥控按钮
	private LinearLayout airplayHintLayout = null;// Airplay的提示信息
	private TextView airplayHintDeviceText = null;// 设备提示
	private TextView airplayHintText = null;// Airplay的提示
	/**
	 * deviceName, deviceIp and remoteStartType keep the target used by startRemotePlayback, so the
	 * remote control button and onMyselfSelected reach the same device; deviceIp stays null on the
	 * cloud path.
	 */
	private String deviceName = null;// 当前连接的设备名称
	private String deviceIp = null;// 当前连接的设备IP地址
	private boolean remoteStartType = false;// 当前遥控的类型 true：云端遥控 false：局域网遥控
	/**
	 * Together with a non-null deviceName this is what isRemoteConnected checks; while it holds,
	 * onPrepared, onCompletion and the URL loader leave local playback alone.
	 */
	private boolean remoteActive = false;// 遥控是否活动

	private RelativeLayout videoViewArea = null;// 视频播放窗口所在的区域

	MkVideoView videoView = null;// 视屏播放器

	/**
	 * Shared with the video view and filled by MediaUrlLoader2 from a background thread; a
	 * resolved page can give several URLs, which onCompletion plays one after another.
	 */
	MediaStreamInfo mediaUrlList = new MediaStreamInfo();// 播放地址列表
	/**
	 * Latest URL requested by loadMediaUrl; a loader whose URL no longer matches it discards its
	 * result, so only the newest request reaches the player.
	 */
	String pendingUrl = null;// 准备播放的地址

	private RelativeLayout progressArea = null;// 进度条所在区域
	private SeekBar progressSeekBar = null;// 进度条
	private TextView currentTimeText = null;// 当前播放的时间
	private TextView durationTimeText = null;// 总时间

	private LinearLayout snsLoginErrorLayout = null;// 与聊天服务器的连接提示
	private ViewChatSubtitle chatSubtitleView = null;// 聊天字幕
	private ImageView chatRoomBgImage = null;// 聊天室背景图片

	/**
	 * PlayerHandler passes the literal 2, which equals STATE_PLAYING, so these values must keep
	 * their numbers.
	 */
	private final int STATE_NONE = -1;
	private final int STATE_STOPPED = 0;
	private final int STATE_PREPARING = 1;
	private final int STATE_PLAYING = 2;
	private final int STATE_PAUSED = 3;

	/**
	 * Starts at STATE_NONE, so the first updatePlayState(STATE_STOPPED) from onCreateView counts
	 * as a change and applies the stopped UI.
	 */
	private int playState = STATE_NONE;
	/**
	 * PlayerHandler taking message ids 261 (progress tick), 262 (start after prepare), 257 and 258
	 * (URL loaded or failed); onDestroy sets it to null, which is why each use checks it first.
	 */
	Handler handler = null;

	MediaDetailPlayFragment(ActivityMediaDetailNew detailActivity) {
		this.detailActivity = detailActivity;
		handler = new PlayerHandler(this);
	}

	// 将秒格式化成：小时：分钟：秒
	private String formatTime(int second) {
		// Integer division splits the seconds: 3725 gives 3725/3600 = 1 hour, 125/60 = 2 minutes
		// and 125%60 = 5 seconds, so 01:02:05; hours are not wrapped, so 360000 gives 100:00:00.
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600
				/ 60, second % 3600 % 60);
	}

	// 启动遥控
	// @param: deviceName 设备名称
	// @param: deviceIp 设备IP
	// @param: startType 遥控类型
	private void startRemoteControl(String deviceName, String deviceIp,
			boolean startType) {
		// Opens ActivityRemoteControl for the target; name and IP extras are added only when they
		// are non-null, so a cloud target arrives without DEVICE_IP.
		Intent intent = new Intent(getActivity(), ActivityRemoteControl.class);
		if (deviceName != null)
			intent.putExtra("DEVICE_NAME", deviceName);
		if (deviceIp != null)
			intent.putExtra("DEVICE_IP", deviceIp);
		intent.putExtra("START_TYPE", startType);
		startActivity(intent);
	}

	// 跳转到指定的进度
	// @param: seconds 指定的进度
	void seekToSeconds(int seconds) {
		// The player takes milliseconds; the int product holds only up to 2,147,483 seconds.
		int milliSeconds = seconds * 1000;
		if (isMediaActive() && videoView != null) {
			// Cancels the pending progress tick so the bar does not move while the seek runs;
			// onSeekComplete hides the spinner and restarts the ticks.
			if (handler != null)
				handler.removeMessages(261);
			waitProgress.setVisibility(View.VISIBLE);
			videoView.seekTo(milliSeconds);
		}
	}

	// 推送到设备播放
	// @param: deviceName 设备名
	// @param: deviceIp 设备IP
	// @param: startType 播放类型
	private void startRemotePlayback(String deviceName, String deviceIp,
			boolean startType) {
		// Without loaded media info nothing is pushed, and local playback is left as it is.
		if (detailActivity.mediaInfo != null) {
			String toastName = null;
			JSONObject json = null;
			try {
				// The cloud target (startType true) gets only the media, source and episode
				// identifiers; the LAN target gets the whole mediaInfo JSON with the same source
				// and position plus the media type.
				if (startType) {
					json = new JSONObject();
					json.put("action", 200);
					json.put("media_id", detailActivity.mediaId);
					json.put("source_id", detailActivity.currentSeriesId);
					json.put("episode_position", detailActivity.playPosition);
				} else {
					json = detailActivity.mediaInfo.toJson();
					json.put("action", 1);
					json.put("source_id", detailActivity.currentSeriesId);
					json.put("episode_position", detailActivity.playPosition);
					json.put("media_type", detailActivity.typeId);
				}
			} catch (Exception e) {
				// Errors are only logged; a null json skips the push below.
				e.printStackTrace();
			}
			if (json != null) {
				if (startType) {
					// On the cloud path the device name is looked up as an SNS serial; the hint
					// name stays null when no device matches.
					SnsDevice device = SNSManager.getInstance()
							.getDeviceBySerial(deviceName);
					SNSManager.getInstance().sendCommandToDevice(device,
							json.toString());
					if (device != null)
						toastName = device.platform;
				} else {
					// The LAN connection to the given IP on port 18910 is opened only when
					// discovery still knows the device name; the local player is stopped and the
					// remote state set in either case.
					Device device = DiscoveryThread.getInstance().findDevice(
							deviceName);
					if (device != null) {
						TvRemoteClient.getInstance().open(getActivity(),
								deviceIp, 18910, json.toString());
						toastName = device.displayName;
					}
				}
				// 调整屏幕方向
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					detailActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				// 准备playerView
				stopPlayback();
				// At this point the local player is stopped and a landscape screen has been
				// switched to portrait; the play buttons stay hidden and the hint names the target
				// until onMyselfSelected brings playback back.
				hidePlayButton();
				showAirplayHint(toastName, startType);
				// The target is recorded last, so isRemoteConnected becomes true only after the
				// push; from then on prepare, completion and loader results are ignored locally.
				this.remoteActive = true;
				this.deviceName = deviceName;
				this.deviceIp = deviceIp;
				this.remoteStartType = startType;
			}
		}
	}

	// 发送遥控指令
	// @param: deviceName 设备名
	// @param: deviceIp 设备IP
	// @param: startype 遥控指令类型
	private void sendRemoteActions(String deviceName, String deviceIp,
			boolean startType) {
		// Both paths send the same two messages, built with 1 and then 0, in that order.
		String start = ActionMessages.buildKeyExit(1);
		String end = ActionMessages.buildKeyExit(0);
		if (startType == true) {
			SnsDevice device = SNSManager.getInstance().getDeviceBySerial(
					deviceName);
			SNSManager.getInstance().sendCommandToDevice(device, start);
			SNSManager.getInstance().sendCommandToDevice(device, end);
		} else {
			// On the LAN path the commands go through TvRemoteClient's current connection, and
			// only when discovery still lists the device.
			Device device = DiscoveryThread.getInstance().findDevice(deviceName);
			if (device != null) {
				TvRemoteClient.getInstance().postCommand(start);
				TvRemoteClient.getInstance().postCommand(end);
			}
		}
	}

	// 更新播放状态
	// @param: newState 当前播放的状态
	void updatePlayState(int newState) {
		// Acts only on a change, so repeating the current state does nothing.
		if (playState != newState) {
			playState = newState;
			switch (playState) {
			// Stopped and paused show the large play button only when LoadPermit allows mobile
			// playback; stopped also cancels the progress tick.
			case STATE_STOPPED:
				if (LoadPermit.peekInstance().isMobileAvailable())
					playButton.setVisibility(View.VISIBLE);
				pauseOrPlayButton
						.setImageResource(R.drawable.play_video_btn_play);
				definitionButton.setVisibility(View.GONE);
				if (detailActivity.subtitleButton != null)
					detailActivity.subtitleButton.setVisibility(View.GONE);
				if (handler != null)
					handler.removeMessages(261);
				break;
			// While preparing, the definition and subtitle buttons stay hidden until playback
			// starts.
			case STATE_PREPARING:
				// 准备播放
				playButton.setVisibility(View.GONE);
				pauseOrPlayButton
						.setImageResource(R.drawable.play_video_btn_play);
				definitionButton.setVisibility(View.GONE);
				if (detailActivity.subtitleButton != null)
					detailActivity.subtitleButton.setVisibility(View.GONE);
				break;
			// Playing and paused both show the definition button and, if the activity has one, the
			// subtitle button; only playing shows the pause icon.
			case STATE_PLAYING:
				// 播放状态
				playButton.setVisibility(View.GONE);
				pauseOrPlayButton
						.setImageResource(R.drawable.play_video_btn_pause);
				definitionButton.setVisibility(View.VISIBLE);
				if (detailActivity.subtitleButton != null)
					detailActivity.subtitleButton.setVisibility(View.VISIBLE);
				break;
			case STATE_PAUSED:
				// 暂停
				if (LoadPermit.peekInstance().isMobileAvailable())
					playButton.setVisibility(View.VISIBLE);
				pauseOrPlayButton
						.setImageResource(R.drawable.play_video_btn_play);
				definitionButton.setVisibility(View.VISIBLE);
				if (detailActivity.subtitleButton != null)
					detailActivity.subtitleButton.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	// 显示进度条
	private void showProgressArea() {
		// Fades in over 200 ms only when the area goes from hidden to visible, so the per-second
		// calls from updateProgress do not restart the animation.
		if (progressArea.getVisibility() != View.VISIBLE) {
			progressArea.setVisibility(View.VISIBLE);
			AlphaAnimation anim = new AlphaAnimation(0f, 1f);
			anim.setDuration(200);
			progressArea.startAnimation(anim);
		}
		// 进度条赋值
		if (detailActivity.playDuration > 0 && detailActivity.playPosition >= 0) {
			progressSeekBar.setMax(detailActivity.playDuration);
			progressSeekBar.setProgress(detailActivity.playPosition);
			currentTimeText.setText(formatTime(detailActivity.playPosition));
			durationTimeText.setText(formatTime(detailActivity.playDuration));
		} else {
			progressSeekBar.setMax(0);
			progressSeekBar.setProgress(0);
			currentTimeText.setText("00:00:00");
			durationTimeText.setText("00:00:00");
		}
	}

	// 隐藏进度条
	private void hideProgressArea() {
		// Fades out only when the area was not already gone.
		if (progressArea.getVisibility() != View.GONE) {
			progressArea.setVisibility(View.GONE);
			// 执行动画
			AlphaAnimation anim = new AlphaAnimation(1f, 0f);
			anim.setDuration(200);
			progressArea.startAnimation(anim);
		}
	}

	// 更新播放进度条
	final void updateProgress() {
		// Runs only while preparing, playing or paused; once the state leaves these, the tick is
		// not rescheduled and the loop ends.
		if (isMediaActive()) {
			// Player times in milliseconds are truncated to seconds, so 90500 ms becomes 90;
			// mediaDuration mirrors the same value.
			detailActivity.playDuration = videoView.getDuration() / 1000;
			detailActivity.playPosition = videoView.getCurrentPosition() / 1000;
			detailActivity.mediaDuration = detailActivity.playDuration;
			// The bar is redrawn only while the activity's top layout is showing.
			if (detailActivity.isTopLayoutShowing())
				showProgressArea();
			// 1s之后再次更新
			if (handler != null) {
				// Removing first keeps at most one tick pending, so repeated calls from seek
				// completion or the control bar do not stack loops; PlayerHandler calls back here
				// each second.
				handler.removeMessages(261);
				handler.sendEmptyMessageDelayed(261, 1000);
			}
		}
	}

	// 隐藏等待进度
	final void resetLoading() {
		// Called after a failed URL load or a player error: hides the spinner and offers the play
		// button again if mobile playback is allowed.
		waitProgress.setVisibility(View.GONE);
		if (LoadPermit.peekInstance().isMobileAvailable())
			playButton.setVisibility(View.VISIBLE);
	}

	// 更新清晰度设置
	final void updateDefinitionButton() {
		// selectedDefinition is set by MediaUrlLoader2: 1, 2 and 4 pick the standard, high and
		// super-high labels; any other value, including the 0 set when a load starts, hides the
		// button.
		if (detailActivity.selectedDefinition == 1) {
			definitionButton
					.setText(R.string.play_video_standard_definition);
			definitionButton.setVisibility(View.VISIBLE);
		} else if (detailActivity.selectedDefinition == 2) {
			definitionButton.setText(R.string.play_video_high_definition);
			definitionButton.setVisibility(View.VISIBLE);
		} else if (detailActivity.selectedDefinition == 4) {
			definitionButton
					.setText(R.string.play_video_super_high_definition);
			definitionButton.setVisibility(View.VISIBLE);
		} else {
			definitionButton.setVisibility(View.GONE);
		}
	}

	// 更新聊天室提示
	public void updateSnsLoginTip() {
		// Shows the login hint whenever the SNS service is offline; does nothing before the view
		// exists.
		if (snsLoginErrorLayout != null) {
			if (SNSManager.getInstance().isOnline())
				snsLoginErrorLayout.setVisibility(View.GONE);
			else
				snsLoginErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	// 设置聊天背景
	// @param: bitmap 背景图片
	public void setChatRoomBackground(Bitmap bitmap) {
		// Null bitmaps and calls made before onCreateView are ignored; onCreateView applies the
		// activity's poster itself.
		if (bitmap != null && chatRoomBgImage != null) {
			chatRoomBgImage.setImageBitmap(bitmap);
		}
	}

	// 选择通过云端推送的设备
	@Override
	public void onLocalDeviceSelected(DeviceSelector selector, String deviceName) {
		// Takes the cloud push path (startType true) with no IP, then hides the Wi-Fi-only tip and
		// closes the selector.
		startRemotePlayback(deviceName, null, true);
		wifiOnlyTipText.setVisibility(View.GONE);
		selector.dismiss();
	}

	// 选择局域网内的设备
	@Override
	public void onRemoteDeviceSelected(DeviceSelector selector,
			String deviceName, String deviceIp) {
		// Takes the LAN push path with the device IP, then hides the tip and closes the selector.
		startRemotePlayback(deviceName, deviceIp, false);
		wifiOnlyTipText.setVisibility(View.GONE);
		selector.dismiss();
	}

	// 设置字幕
	// @param: text 字幕文字
	public void setChatSubtitle(String text) {
		if (chatSubtitleView != null) {
			chatSubtitleView.showText(text);
		}
	}

	// 设置字幕
	// @param: text 字幕文字
	public void setChatSubtitleWithTime(String text, int time) {
		if (chatSubtitleView != null) {
			chatSubtitleView.showColoredText(text, time);
		}
	}

	// 播放页是否正在显示：视图已显示，且是翻页器的当前页
	final boolean isShowing() {
		return isVisible() && getUserVisibleHint();
	}

	// 更新Airplay提示
	// @param: airplayName Airplay的设备名
	// @param: remoteAirplay 是否为远程Airplay
	public void showAirplayHint(String airplayName, boolean remoteAirplay) {
		// The first line names whether the target is remote or local; the second puts airplayName
		// into the formatted hint string.
		if (remoteAirplay)
			airplayHintDeviceText
					.setText(R.string.media_airplay_remote_tv);
		else
			airplayHintDeviceText
					.setText(R.string.media_airplay_local_tv);

		airplayHintText.setText(String.format(
				getResources().getString(R.string.media_airplay_hint),
				airplayName));
		airplayHintLayout.setVisibility(View.VISIBLE);
	}

	// 隐藏聊天字幕
	public void hideChatSubtitle() {
		if (chatSubtitleView != null)
			chatSubtitleView.clearAll();
	}

	// 解析并加载播放地址
	// @param: mediaUrl 播放地址
	public void loadMediaUrl(String mediaUrl) {
		// pendingUrl is set before the thread starts, so this loader and any older one still
		// running compare against it and drop stale results.
		pendingUrl = mediaUrl;
		// pendingDefinition becomes the loader's sourceIndex; the loader's constructor also resets
		// definitionMask and selectedDefinition to 0 on this thread.
		MediaUrlLoader2 urlLoader2 = new MediaUrlLoader2(this,
				detailActivity.pendingDefinition, pendingUrl);
		urlLoader2.start();
	}

	// 竖屏小窗口播放
	public void enterFullScreen() {
		// Puts the player in the portrait strip: system UI visible, video area fixed at 220 dp
		// (the same height updateVideoSize uses in portrait), the enlarge icon, and the top layout
		// and chatroom shown again.
		detailActivity.rootLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewArea
				.getLayoutParams();
		params.height = MediaViewUtils.dpToPx(getActivity(), 220);
		videoViewArea.setLayoutParams(params);
		screenModeButton.setImageResource(R.drawable.common_icon_video_fullscreen);
		applyScreenMode();
		detailActivity.showTopLayout(true);
		updateSnsLoginTip();
		detailActivity.showChatroom(false);
	}

	// 设置播放文件
	// @param: uri 播放的文件路径
	public void setVideoPath(String uri) {
		// Stops the current playback first; the new path then prepares and comes back through
		// onPrepared, which starts playback through message 262.
		if (videoView != null) {
			videoView.stopPlayback();
			videoView.setVideoPath(uri);
		}
	}

	// 全屏播放
	public void exitFullScreen() {
		// Lets the video area fill its parent, switches to the shrink icon, and hides the panels
		// and the chatroom.
		detailActivity.rootLayout.setSystemUiVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoViewArea
				.getLayoutParams();
		params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		videoViewArea.setLayoutParams(params);
		screenModeButton.setImageResource(R.drawable.common_icon_video_smallscreen);
		applyScreenMode();
		detailActivity.hideAllPanels();
		detailActivity.hideChatroom(false);
	}

	// 更新视频大小
	public void updateVideoSize() {
		// In landscape the activity's screenHeight is passed as the width and screenWidth as the
		// height; in portrait the full width is used with a 220 dp height.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			videoView.setDisplaySize(detailActivity.screenHeight, detailActivity.screenWidth);
		} else {
			videoView.setDisplaySize(detailActivity.screenWidth,
					MediaViewUtils.dpToPx(getActivity(), 220));
		}
	}

	// 应用播放模式
	public void applyScreenMode() {
		updateVideoSize();
		// Only stretch ratios 0, 1 and 5 are accepted; any other stored value, for example 3,
		// falls back to 0.
		int mode = AppSettings.getVideoStretchRatio();
		if (mode == 1
				|| mode == 5
				|| mode == 0)
			;
		else
			mode = 0;
		videoView.setStretchMode(true, mode);
	}

	// 更新选集按钮
	public void updateEpisodesButton() {
		if (episodesButton == null)
			return; // media loaded before this page's view: onCreateView applies it
		if (detailActivity.hasMultipleEpisodes())
			episodesButton.setVisibility(View.VISIBLE);
		else
			episodesButton.setVisibility(View.GONE);
	}

	// 更新观看人数
	public void updateWatchPersons() {
		if (watchPersonsText != null) {
			// A negative lastRequestCode leaves the text unchanged; otherwise the text is the
			// count, a space, then the person string and the hit string.
			if (detailActivity.lastRequestCode >= 0) {
				String str1 = getResources().getString(
						R.string.media_chatroom_hit);
				String str2 = getResources()
						.getString(R.string.media_chatroom_person);
				watchPersonsText.setText(detailActivity.lastRequestCode + " "
						+ str2 + str1);
			}
		}
	}

	// 显示底部工具栏
	public void showControlBar() {
		// Slides up from 42 dp below over 200 ms, only when the bar is not already visible.
		if (videoControlBar != null
				&& videoControlBar.getVisibility() != View.VISIBLE) {
			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f,
					MediaViewUtils.dpToPx(getActivity(), 42f), 0.0f);
			anim.setDuration(200);
			videoControlBar.startAnimation(anim);
			videoControlBar.setVisibility(View.VISIBLE);
		}
		// showProgressArea is called directly because updateProgress shows the area only while the
		// top layout is showing.
		if (isMediaActive()) {
			updateProgress();
			showProgressArea();
		}
	}

	// 隐藏底部工具栏
	public void hideControlBar() {
		// Slides down by 42 dp; the progress area is hidden even when the bar was already gone.
		if (videoControlBar != null
				&& videoControlBar.getVisibility() != View.GONE) {
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
					MediaViewUtils.dpToPx(getActivity(), 42f));
			anim.setDuration(200);
			videoControlBar.startAnimation(anim);
			videoControlBar.setVisibility(View.GONE);
		}
		hideProgressArea();
	}

	// 显示播放按钮
	public void showPlayButton() {
		// The large play button follows the mobile-playback permission; the small pause/play
		// button is shown again.
		if (playButton != null) {
			if (LoadPermit.peekInstance().isMobileAvailable()) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseOrPlayButton != null)
			pauseOrPlayButton.setVisibility(View.VISIBLE);
	}

	// 隐藏播放按钮
	public void hidePlayButton() {
		if (playButton != null)
			playButton.setVisibility(View.GONE);
		if (pauseOrPlayButton != null)
			pauseOrPlayButton.setVisibility(View.GONE);
	}

	// 隐藏Airplay提示
	public void hideAirplayHint() {
		airplayHintLayout.setVisibility(View.GONE);
	}

	// 手机是否已经连接远程设备
	public boolean isRemoteConnected() {
		// startRemotePlayback sets both after pushing, and onMyselfSelected clears both.
		return remoteActive && deviceName != null;
	}

	// 停止播放
	public void stopPlayback() {
		// Each step is null-checked, so this can run before onCreateView or after onDestroy; the
		// final updatePlayState does nothing when the state is already stopped.
		if (videoView != null)
			videoView.stopPlayback();
		if (waitProgress != null)
			waitProgress.setVisibility(View.GONE);
		if (handler != null)
			handler.removeMessages(261);
		updatePlayState(STATE_STOPPED);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Buttons are told apart by view id; whichever branch runs, the activity's hide timer is
		// restarted at the end.
		if (view.getId() == screenModeButton.getId()) {
			// 全屏/退出全屏
			if (detailActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				detailActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				if (detailActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					detailActivity
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		} else if (view.getId() == chatroomButton.getId()) {
			// 显示/隐藏聊天室
			if (SNSManager.getInstance().isOnline()) {
				if (detailActivity.isChatroomShowing()) {
					detailActivity.chatroomShown = false;
					detailActivity.hideChatroom(true);
				} else {
					detailActivity.chatroomShown = true;
					detailActivity.showChatroom(true);
				}
			} else {
				CustomToast.makeText(getActivity(),
						R.string.sns_error_unlogin, Toast.LENGTH_LONG).show();
			}
		} else if (view.getId() == airplayButton.getId()) {
			// 启动AIRPLAY
			DeviceSelector selector = new DeviceSelector(getActivity());
			selector.setListener(this);
			selector.show();
		} else if (view.getId() == screenZoomButton.getId()) {
			// 缩放
		} else if (view.getId() == playButton.getId()
				|| view.getId() == pauseOrPlayButton.getId()) {
			// 播放/暂停
			if (playState == STATE_PAUSED) {
				videoView.start();
				updatePlayState(STATE_PLAYING);
			} else if (playState == STATE_PLAYING) {
				videoView.pause();
				updatePlayState(STATE_PAUSED);
				detailActivity.pendingFinish = true;
				if (handler != null) {
					handler.removeMessages(263);
					handler.sendEmptyMessageDelayed(263, 5000);
				}
			} else {
				playEpisode();
			}
		} else if (view.getId() == remoteControlButton.getId()) {
			// 遥控
			if (isRemoteConnected())
				startRemoteControl(deviceName, deviceIp, remoteStartType);
		} else if (view.getId() == definitionButton.getId()) {
			// 清晰度设置
			if (detailActivity.isDefinitionMenuShowing()) {
				detailActivity.dismissDefinitionMenu();
			} else {
				int[] position = new int[2];
				definitionButton.getLocationOnScreen(position);
				detailActivity.showDefinitionMenu(position[0], position[1]);
			}
		} else if (view.getId() == episodesButton.getId()) {
			// 选集按钮
			if (detailActivity.isEpisodePopupShowing()) {
				detailActivity.hideEpisodePopup();
			} else {
				detailActivity.showEpisodePopup();
			}
		} else if (view.getId() == snsLoginErrorLayout.getId()) {
			// 打开登录
			detailActivity.openLogin();
		}

		// 重新启动定时器
		detailActivity.restartHideTimer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (isRemoteConnected() == false) {
			// Multi-part media moves on to the next URL, which prepares and starts through
			// onPrepared; after the last part the position resets to 0 and the state becomes
			// stopped.
			String nextUrl = mediaUrlList.nextUrl();
			if (nextUrl != null) {
				setVideoPath(nextUrl);
			} else {
				detailActivity.playPosition = 0;
				updatePlayState(STATE_STOPPED);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's root layout_ attributes are not applied here.
		View detailPlayView = inflater.inflate(
				R.layout.media_detail_fragment_play, null);

		// 底部的工具栏按钮
		videoControlBar = (RelativeLayout) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlBar);
		screenModeButton = (ImageButton) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlScreenMode);
		chatroomButton = (ImageButton) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlChatroom);
		airplayButton = (ImageButton) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlAirplay);
		screenZoomButton = (Button) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlScreenZoom);
		definitionButton = (Button) detailPlayView
				.findViewById(R.id.mediaDetailVideoDefinition);
		pauseOrPlayButton = (ImageButton) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoControlPauseOrPlay);
		episodesButton = (Button) detailPlayView
				.findViewById(R.id.mediaDetailVideoEpisodes);
		MediaViewUtils.setDrawableLeft(getActivity(), screenZoomButton,
				R.drawable.common_icon_resize, 30, 30);
		screenModeButton.setOnClickListener(this);
		chatroomButton.setOnClickListener(this);
		airplayButton.setOnClickListener(this);
		screenZoomButton.setOnClickListener(this);
		pauseOrPlayButton.setOnClickListener(this);
		definitionButton.setOnClickListener(this);
		episodesButton.setOnClickListener(this);

		// 观看人数
		watchPersonsText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailWatchPersons);

		// 播放按钮
		playButton = (ImageButton) detailPlayView
				.findViewById(R.id.mediaDetailPlayBtn);
		playButton.setOnClickListener(this);

		// 仅WIFI播放
		wifiOnlyTipText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailPlayVideoOnlyWifiTip);
		// Without mobile-playback permission the Wi-Fi-only tip replaces the play button.
		if (LoadPermit.peekInstance().isMobileAvailable()) {
			wifiOnlyTipText.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);
		} else {
			wifiOnlyTipText.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}

		// 视频播放器
		videoViewArea = (RelativeLayout) detailPlayView
				.findViewById(R.id.mediaDetailVideoViewArea);
		videoView = (MkVideoView) detailPlayView
				.findViewById(R.id.mediaDetailPlayerVideoView);
		// Prepare and completion come back to this fragment; the error and seek listeners are
		// attached to the MediaPlayer later, in onPrepared.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnTouchListener(new PlayerTouchListener2(this));

		// 等待进度条
		waitProgress = (ProgressBar) detailPlayView
				.findViewById(R.id.mediaDetailPlayerWaitProgress);
		waitProgress.setVisibility(View.GONE);

		// AIRPLAY提示
		airplayHintLayout = (LinearLayout) detailPlayView
				.findViewById(R.id.mediaDetailAirplayHint);
		airplayHintDeviceText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailAirplayHintDevice);
		airplayHintText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailAirplayHintText);

		// 遥控
		remoteControlButton = (Button) detailPlayView
				.findViewById(R.id.mediaDetailOpenRemoteControl);
		remoteControlButton.setOnClickListener(this);

		// 进度条
		progressArea = (RelativeLayout) detailPlayView
				.findViewById(R.id.mediaDetailProgressArea);
		progressSeekBar = (SeekBar) detailPlayView
				.findViewById(R.id.mediaDetailProgressSeekBar);
		currentTimeText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailProgressCurrentTime);
		durationTimeText = (TextView) detailPlayView
				.findViewById(R.id.mediaDetailProgressDurationTime);
		// Only onStopTrackingTouch acts, so dragging seeks once, on release.
		progressSeekBar.setOnSeekBarChangeListener(this);

		// 聊天字幕
		chatSubtitleView = (ViewChatSubtitle) detailPlayView
				.findViewById(R.id.mediaDetailChatSubtitle);
		// This and the calls below apply state the activity may have loaded before this view
		// existed: watch count, poster background, login hint and episodes button.
		updateWatchPersons();

		// 聊天图标背景
		chatRoomBgImage = (ImageView) detailPlayView
				.findViewById(R.id.mediaDetaiChatRoomBgImg);
		if (detailActivity.posterBitmap != null)
			setChatRoomBackground(detailActivity.posterBitmap);

		// 聊天室的未登陆提示
		snsLoginErrorLayout = (LinearLayout) detailPlayView
				.findViewById(R.id.mediaSNSChatLoginError);
		snsLoginErrorLayout.setOnClickListener(this);
		updateSnsLoginTip();

		// 更新选集按钮
		updateEpisodesButton();

		// On first creation playState is STATE_NONE, so this applies the stopped UI; it needs the
		// views bound above.
		updatePlayState(STATE_STOPPED);

		return detailPlayView;
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// Drops all pending ticks and starts; with the handler null, later posts from this
			// class and from MediaUrlLoader2 are skipped, and onPrepared starts the player
			// directly.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Stops playback while the views still exist.
		stopPlayback();
		super.onDestroyView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Shows the player's what code, clears the spinner and stops; returning true reports the
		// error as handled, so MediaPlayer does not go on to call onCompletion.
		CustomToast.makeText(getActivity(), "播放错误 [" + what + "]",
				Toast.LENGTH_LONG).show();
		resetLoading();
		updatePlayState(STATE_STOPPED);
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Ignored while a remote device plays; otherwise the seek and error listeners are attached
		// and the start is left to message 262, or done here if the handler is gone.
		if (isRemoteConnected() == false) {
			mp.setOnSeekCompleteListener(this);
			mp.setOnErrorListener(this);
			if (handler != null) {
				handler.sendEmptyMessage(262);
			} else {
				mp.start();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Resumes after a seek unless paused, hides the spinner and restarts the one-second ticks
		// that seekToSeconds cancelled.
		if (isRemoteConnected() == false && videoView != null) {
			if (playState != STATE_PAUSED)
				videoView.start();
			waitProgress.setVisibility(View.GONE);
			updateProgress();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Progress is in seconds because showProgressArea set the bar's max to playDuration.
		seekToSeconds(seekBar.getProgress());
	}

	// 播放器是否处于活动状态
	// @return: 活动状态
	public boolean isMediaActive() {
		// Preparing counts as active, so playEpisode refuses a second start and seeks are accepted
		// while loading.
		return (playState == STATE_PREPARING || playState == STATE_PLAYING || playState == STATE_PAUSED);
	}

	// 播放选集
	// @return: 选集的播放状态
	public boolean playEpisode() {
		boolean play = false;
		// Mobile-playback permission is checked first; without it a toast and the Wi-Fi tip show
		// and false is returned.
		if (!LoadPermit.peekInstance().isMobileAvailable()) {
			CustomToast
					.makeText(
							getActivity(),
							R.string.settings_only_wifi_play_video,
							Toast.LENGTH_LONG).show();
			wifiOnlyTipText.setVisibility(View.VISIBLE);
			return play;
		}
		// Returns false while something already loads or plays; restartPlayback stops playback
		// first for this reason.
		if (isMediaActive())
			return play;

		try {
			// Uses the group at currentSeriesIndex and takes the episode whose id equals
			// currentEpisodeId (the last match if ids repeat), or else the first episode.
			EpisodeGroup series = detailActivity.mediaInfo.episodeGroups
					.get(detailActivity.currentSeriesIndex);
			Episode episode = null;
			if (detailActivity.currentEpisodeId != null) {
				for (Iterator<Episode> it = series.episodes.iterator(); it
						.hasNext();) {
					Episode item = it.next();
					if (detailActivity.currentEpisodeId
							.equals(item.episodeId))
						episode = item;
				}
			}
			if (episode == null)
				episode = series.episodes.get(0);
			// The chosen episode becomes current, position and duration reset to 0, and the state
			// becomes preparing before the URL load starts, so the loader's result lands on a
			// preparing player.
			detailActivity.currentEpisodeId = episode.episodeId;
			detailActivity.currentFormat = episode.title;
			detailActivity.playPosition = 0;
			detailActivity.playDuration = 0;
			waitProgress.setVisibility(View.VISIBLE);
			updatePlayState(STATE_PREPARING);
			loadMediaUrl(episode.playUrl);
			play = true;
		} catch (Exception e) {
			CustomToast.makeText(getActivity(), "媒体信息错误,无法播放",
					Toast.LENGTH_LONG).show();
		}
		return play;
	}

	// 重启
	public void restartPlayback() {
		// Must stop first, because playEpisode returns at once while media is active.
		stopPlayback();
		playEpisode();
	}

	// 选择自己设备
	@Override
	public void onMyselfSelected() {
		if (detailActivity.mediaInfo != null) {
			// Acts only when connected: sends the exit commands to the device, clears the target,
			// hides the hint, restores the buttons and starts local playback of the current
			// episode.
			if (isRemoteConnected()) {
				sendRemoteActions(deviceName, deviceIp, remoteStartType);
				remoteActive = false;
				deviceName = null;
				deviceIp = null;
				hideAirplayHint();
				showPlayButton();
				playEpisode();
			}
		}
	}
}
