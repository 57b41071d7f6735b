/*
 * Shows one media item as a three-page pager around a control page, with a sliding top bar, a
 * chatroom panel and popups for picking a source group, an episode or a definition. onCreate reads
 * the "typeId" and "mid" extras, starts an ImageLoader and requests the media info. Replies and
 * SNS events arrive as messages on a DetailHandler built with this activity. The current selection
 * is held in shared fields (series index and id, episode id, format, positions):
 * restorePlaybackState fills them from history or defaults, the selectors change them and then
 * restart playback on the control page, and onDestroy writes them back to history.
 */
package com.solraren.phone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.ImageLoader;
import com.solraren.common.LoadingDialog;
import com.solraren.common.TouchViewPager;
import com.solraren.common.UrlParams;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.media.Episode;
import com.solraren.media.EpisodeGroup;
import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaCategories;
import com.solraren.media.MediaCollectStore;
import com.solraren.media.MediaHistoryStore;
import com.solraren.media.MediaInfo;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.lanvitia.user.protocol.StreamType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class ActivityMediaDetailNew extends FragmentActivity 
implements OnPageChangeListener, OnClickListener, 
DefinitionListener, EpisodeSelectorListener, 
OnItemSelectedListener, ChatRoomListener, SnsCallback {
	
	RelativeLayout rootLayout = null;
	private LinearLayout tagBottomLayout = null;
	
	LoadingDialog loadHelper = null;
	
	String typeId = null;
	String mediaId = null;
	
	Bitmap posterBitmap = null;
	MediaInfo mediaInfo = new MediaInfo();
	List<MediaInfo> mediaItems = new ArrayList<MediaInfo>();
	
	/**
	 * currentSeriesIndex -1 means no group is chosen yet; restorePlaybackState resolves it to a
	 * real index into mediaInfo.episodeGroups.
	 */
	String currentSeriesId = null;
	int currentSeriesIndex = -1;
	int playPosition = -1;
	int playDuration = -1;
	int mediaDuration = -1;
	String currentFormat = null;
	String currentEpisodeId = null;
	
	/**
	 * Position playback starts from; it is set to 0 for a newly picked episode or when the saved
	 * position is within 10 of the duration.
	 */
	int playProgress = -1;
	
	private ImageLoader mediaRequest = null;
	private ImageLoader subtitleRequest = null;

	/**
	 * Message codes handled by the DetailHandler; dispatch also posts SNS type codes directly as
	 * message codes.
	 */
	private final int msgMediaInfo = 0x100;
	private final int msgMidLoad = 0x101;
	private final int msgSubtitleLoad = 0x102;
	private final int msgAutoHide = 0x103;
	private final int msgToast = 0x104;
	private final int msgCollect = 0x105;
	private final int msgRelated = 0x106;
	private final int msgPlayState = 0x107;
	/**
	 * Delay in milliseconds (10 s) before msgAutoHide is delivered, posted by showTopLayout and
	 * restartHideTimer.
	 */
	private final int autoHideDelayMs = 10000;
	
	/**
	 * Request codes passed to ImageLoader.load so each reply on the handler can be matched to its
	 * request.
	 */
	private final int requestMediaInfoCode = 0x10000;
	private final int requestSubtitleCode = 0x10001;
	private final int requestRelatedCode = 0x10002;
	
	private LinearLayout loadFailLayout = null;
	
	private ImageButton backButton = null;
	private TextView titleView = null;
	private Button resourceButton = null;
	Button subtitleButton = null;
	private ImageButton collectButton = null;
	private RelativeLayout topLayout = null;
	
	/**
	 * Toggled by the subtitle button; turning it off also hides the chat subtitle on the control
	 * page.
	 */
	boolean subtitleEnabled = true;
	
	RelativeFragment videoPage = null;
	MediaDetailPlayFragment controlPage = null;
	DetailFragment relatedPage = null;
	
	private TouchViewPager pager = null;
	/**
	 * One dot per pager page; activeDot starts at -1 so the first setActiveDot always lights a
	 * dot.
	 */
	private ImageView[] dotViews = new ImageView[3];
	private int activeDot = -1;
	
	int screenWidth = 0;
	int screenHeight = 0;
	
	SearchUrlClient searchUrlHelper = null;
	
	/**
	 * Bit set of the definitions offered, read by showDefinitionMenu; selectedDefinition is the
	 * current one and pendingDefinition the one chosen for the next restart.
	 */
	int definitionMask = 0;
	int selectedDefinition = 0;
	int pendingDefinition = 1;
	
	private ResourceSelectorDialog resourcePopup = null;
	private EpisodeSelector episodePopup = null;
	private DefinitionSelector definitionPopup = null;
	/**
	 * Filled in onCreate with the display names for definition bits 4, 2 and 1.
	 */
	private Map<Integer, String> definitionNames = new HashMap<Integer, String>();
	
	private ChatRoomFragment chatroomFragment = null;
	private FrameLayout chatroomLayout = null;
	/**
	 * Gate for showChatroom; the back key clears it, so later page switches no longer reopen the
	 * chatroom.
	 */
	boolean chatroomShown = false;
	
	int lastRequestCode = -1;
	boolean pendingFinish = false;
	
	/**
	 * Set to null in onDestroy, which is why callbacks check it before posting.
	 */
	private Handler handler = new DetailHandler(this);
	
	/** Chatroom */
	@Override
	public void onMessageSent(String senderUuid) {
		// The handler is null after onDestroy, so a late message callback is dropped; otherwise
		// the sender id is posted as msgToast.
		if (handler != null) {
			Message messageMessage = new Message();
			messageMessage.what = msgToast;
			messageMessage.obj = senderUuid;
			handler.sendMessage(messageMessage);
		}
	}

	@Override
	public void onScrolled() {
		// Scrolling the chat counts as activity and postpones the auto-hide.
		restartHideTimer();
	}

	@Override
	public void onItemSelected(int position) {
		// switchSeries runs first because updateResourceButton and the episodes button read the
		// currentSeriesId and index it changes.
		switchSeries(position);
		updateResourceButton();
		if (controlPage != null) {
			controlPage.updateEpisodesButton();
		}
		hideResourcePopup();
	}
	
	@Override
	public void onEpisodeSelected(int position) {
		selectEpisode(position);
		hideEpisodePopup();
		
	}

	@Override
	public void onDefinitionSelected(int menuId) {
		// Picking the definition already in use only closes the menu; a different one is stored as
		// pending and playback is restarted to apply it.
		if (menuId != selectedDefinition) {
			pendingDefinition = menuId;
			if (controlPage != null) {
				controlPage.restartPlayback();
			}
		}
		dismissDefinitionMenu();
	}
	
	@Override
	public void onBackPressed() {
		finishWithAnimation();
	}
	
	@Override
	public void onClick(View view) {
		// Tapping the load-failure panel retries the media info request with the loading dialog
		// shown.
		if (view.getId() == loadFailLayout.getId()) {
			hideLoadFail();
			loadHelper.show();
			requestMediaInfo();
		} else if (view.getId() == backButton.getId()) {
			// In landscape, back rotates to portrait instead of leaving the screen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				finishWithAnimation();
			}
		} else if (view.getId() == resourceButton.getId()) {
			if (isResourcePopupShowing()) {
				hideResourcePopup();
			} else {
				showResourcePopup();
			}
		} else if (view.getId() == subtitleButton.getId()) {
			if (subtitleEnabled) {
				subtitleEnabled = false;
				if (controlPage != null) {
					controlPage.hideChatSubtitle();
				}
			} else {
				subtitleEnabled = true;
			}
			// update subtitle button state
			subtitleButton.setText(subtitleEnabled ? R.string.media_subtitle_opened : R.string.media_subtitle_closed);
			subtitleButton.setSelected(subtitleEnabled);
		} else if (view.getId() == collectButton.getId()) {
			// The button's selected state decides whether this tap removes or adds the media in
			// the collection store.
			if (collectButton.isSelected()) {
				MediaCollectStore.peekInstance().removeMedia(mediaInfo.id);
				collectButton.setSelected(false);
				CustomToast.makeText(this, getResources().getString(R.string.play_video_cancel_collect_success));
			} else {
				MediaCollectStore.peekInstance().addMedia(mediaInfo);
				collectButton.setSelected(true);
				CustomToast.makeText(this, getResources().getString(R.string.play_video_collect_success));
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Page 1 is the control page: it darkens the top bar and shows the chatroom if allowed;
		// any other page hides the chatroom and restores the title background.
		setActiveDot(arg0);
		if (arg0 == 1) {
			topLayout.setBackgroundColor(0x6C000000);
			if (controlPage != null) {
				controlPage.updateSnsLoginTip();
			}
			showChatroom(false);
		} else {
			hideChatroom(false);
			topLayout.setBackgroundResource(R.drawable.main_top_title_bg);
		}
	}

	@Override
	public void dispatch(int typeMsg, int errMsg, int errVal, Object objParam) {
		// forward SNS login state events to the handler
		if (typeMsg == 161021953 
				|| typeMsg == 161021954
				|| typeMsg == 161021955
				|| typeMsg == 161021960
				|| typeMsg == 161021972) {
			// Only the five listed type codes are forwarded; the message code is the type code
			// itself and the arguments and object pass unchanged.
			if (handler != null) {
				Message msgSNSLogin = new Message();
				msgSNSLogin.what = typeMsg;
				msgSNSLogin.arg1 = errMsg;
				msgSNSLogin.arg2 = errVal;
				msgSNSLogin.obj = objParam;
				handler.sendMessage(msgSNSLogin);
			}
		}
	}
	
	// SNS user login
	final void openLogin() {
		Intent intent = new Intent();
		intent.setClass(ActivityMediaDetailNew.this, ActivitySNSUserLogin.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void updateResourceButton() {
		// Label and 20x20 left icon both come from currentSeriesId, so it must be set before this
		// runs.
		String name = MediaCategories.sourceName(currentSeriesId);
		Integer icon = MediaCategories.iconId(currentSeriesId);
		resourceButton.setText(name);
		MediaViewUtils.setDrawableLeft(this, resourceButton, icon.intValue(), 20, 20);
	}
	
	final void refreshMediaView() {
		titleView.setText(mediaInfo.title);
		if (relatedPage != null) {
			relatedPage.updateInfo();
		}

		// restorePlaybackState must run before the resource and episodes buttons are updated,
		// since both read the selection fields it sets.
		restorePlaybackState();
		updateResourceButton();
		
		if (controlPage != null) {
			controlPage.updateEpisodesButton();
		}
	}

	final void hideAllPanels() {
		if (controlPage != null) {
			controlPage.hideControlBar();
		}
		if (isTopLayoutShowing()) {
			// Slides the top bar up by 48 dp over 200 ms, closes every popup and cancels a pending
			// auto-hide, so nothing reappears on its own.
			final float distance = MediaViewUtils.dpToPx(this, 48.0F);
			TranslateAnimation topAniOut = new TranslateAnimation(0, 0, 0, -distance);
			topAniOut.setDuration(200);
			topLayout.startAnimation(topAniOut);
			topLayout.setVisibility(View.GONE);
		}
		if (isResourcePopupShowing()) {
			hideResourcePopup();
		}
		if (isEpisodePopupShowing()) {
			hideEpisodePopup();
		}
		if (isDefinitionMenuShowing()) {
			dismissDefinitionMenu();
		}
		handler.removeMessages(msgAutoHide);
	}
	
	final boolean isTopLayoutShowing() {
		return topLayout.getVisibility() == View.VISIBLE;
	}
	
	final void showDefinitionMenu(int x, int y) {
		if (definitionPopup == null) {
			definitionPopup = new DefinitionSelector(this);
			definitionPopup.setListener(this);
		}
		
		// mask bits: 4 super high, 2 high, 1 standard definition
		List<String> items = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		// Entries are added from highest to lowest; for example a mask of 5 gives the super high
		// and standard names with ids 4 and 1.
		if ((definitionMask & 4) == 4) {
			items.add(definitionNames.get(4));
			ids.add(4);
		}
		if ((definitionMask & 2) == 2) {
			items.add(definitionNames.get(2));
			ids.add(2);
		}
		if ((definitionMask & 1) == 1) {
			items.add(definitionNames.get(1));
			ids.add(1);
		}
		
		definitionPopup.setData(items, ids, selectedDefinition);
		definitionPopup.showAt(x, y);
	}
	
	final void showChatroom(boolean animation) {
		// Shows only when chatroomShown allows it and the panel is hidden, so repeated page
		// switches do not replay the animation.
		if (chatroomShown && !isChatroomShowing()) {
			chatroomLayout.setVisibility(View.VISIBLE);
			if (animation) {
				Animation aniIn = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
				chatroomLayout.startAnimation(aniIn);	
			}
		}
	}
	
	private void initChatroom() {
		// Created once and placed into the chatroom layout; later calls reuse the existing
		// fragment.
		if (chatroomFragment == null) {
			chatroomFragment = new ChatRoomFragment();
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.mediaDetailChatroomLayout, chatroomFragment).commit();
			chatroomFragment.setListener(this);
		}
	}
	
	// join chatroom of mediaId
	final void joinChatroom() {
		// Joins only when SNS is online and a media id exists; the id is parsed as an integer, so
		// a non-numeric id throws and is logged without joining.
		if (SNSManager.getInstance().isOnline() && mediaId != null) {
			try {
				chatroomFragment.switchRoom(StreamType.Vod, Integer.parseInt(mediaId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	final boolean isChatroomShowing() {
		return chatroomLayout.getVisibility() == View.VISIBLE;
	}
	
	final void hideChatroom(boolean animation) {
		if (animation) {
			Animation aniOut = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			chatroomLayout.startAnimation(aniOut);
		}
		chatroomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The parameter asks for an auto-hide: the control bar is shown, the top bar slides down by 48
	 * dp only if hidden, any pending auto-hide is cancelled, and with true a new one is posted
	 * after 10000 ms.
	 */
	final void showTopLayout(boolean hide) {
		if (controlPage != null) {
			controlPage.showControlBar();
		}
		
		if (!isTopLayoutShowing()) {
			topLayout.setVisibility(View.VISIBLE);
			final float distance = MediaViewUtils.dpToPx(this, 48.0F);
			TranslateAnimation topAniOut = new TranslateAnimation(0, 0, -distance, 0);
			topAniOut.setDuration(200);
			topLayout.startAnimation(topAniOut);
		}
		handler.removeMessages(msgAutoHide);
		if (hide) {
			handler.sendEmptyMessageDelayed(msgAutoHide, autoHideDelayMs);	
		}
	}
	
	/**
	 * The same index, or one outside episodeGroups, only resumes playback when it is not already
	 * active. A real switch keeps the episode position: the current episode's index in the old
	 * group is reused in the new group (0 if not found or past its end), and the play position
	 * carries over.
	 */
	private void switchSeries(int newSeriesIndex) {
		if (currentSeriesIndex == newSeriesIndex || newSeriesIndex < 0 || newSeriesIndex >= mediaInfo.episodeGroups.size()) {
			// resume playback if not active
			if (controlPage == null || controlPage.isMediaActive()) return;
			controlPage.playEpisode();
		} else {
			// switch to another series
			try {
				// With currentSeriesIndex still -1 this get throws; the catch logs it and leaves
				// the selection unchanged.
				EpisodeGroup episodeGroupFrom = mediaInfo.episodeGroups.get(currentSeriesIndex);
				EpisodeGroup episodeGroupTo = mediaInfo.episodeGroups.get(newSeriesIndex);

				// For example, if the current episode is index 3 of the old group and the new
				// group has only 2 episodes, playback starts at index 0.
				int episodeIndex = episodeGroupFrom.indexOfEpisode(currentEpisodeId);
				if (episodeIndex < 0 || episodeIndex >= episodeGroupTo.episodes.size()) {
					episodeIndex = 0;
				}

				currentEpisodeId = episodeGroupTo.episodes.get(episodeIndex).episodeId;
				currentFormat = episodeGroupTo.episodes.get(episodeIndex).title;
				currentSeriesId = episodeGroupTo.name;
				currentSeriesIndex = newSeriesIndex;
				// Carries the old play position into the new group so playback resumes at the same
				// point.
				playProgress = playPosition;

				if (controlPage != null) {
					controlPage.restartPlayback();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void showBottomTag() {
		if (tagBottomLayout.getVisibility() != View.VISIBLE) {
			tagBottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setActiveDot(int index) {
		// Out-of-range indexes are ignored; a change resets the old dot, lights the new one and
		// shows the top bar without scheduling auto-hide.
		if (index < 0 || index >= dotViews.length) {
			return;
		}
		if (index != activeDot) {
			// release previous dot
			if (activeDot >= 0 && activeDot < dotViews.length) {
				dotViews[activeDot].setImageResource(R.drawable.common_dot_0);
			}
			
			activeDot = index;
			
			// update active dot
			dotViews[activeDot].setImageResource(R.drawable.common_dot_1);
			
			showTopLayout(false);
		}
	}
	
	/**
	 * A different episode starts from position 0 with a restart; the same episode only resumes
	 * when not already active. Any exception, such as an index of -1, leaves the state unchanged.
	 */
	private void selectEpisode(int position) {
		try {
			EpisodeGroup episodeGroup = mediaInfo.episodeGroups.get(currentSeriesIndex);
			if (position < 0 || position >= episodeGroup.episodes.size()) {
				return;
			}
			
			Episode episode = episodeGroup.episodes.get(position);
			if (!episode.episodeId.equals(currentEpisodeId)) {
				currentEpisodeId = episode.episodeId;
				playProgress = 0;
				if (controlPage != null) {
					controlPage.restartPlayback();
				}
			} else {
				if (controlPage == null || controlPage.isMediaActive()) return;
				controlPage.playEpisode();
			}
		} catch (Exception e) {
		}
	}
	
	private void hideBottomTag() {
		if (tagBottomLayout.getVisibility() != View.GONE) {
			tagBottomLayout.setVisibility(View.GONE);
		}
	}
	
	private boolean isResourcePopupShowing() {
		if (resourcePopup == null) {
			return false;
		}
		return resourcePopup.isShowing();
	}
	
	private void showResourcePopup() {
		// Names and icons are built in episodeGroups order, so the position returned to
		// onItemSelected is the group index switchSeries expects.
		if (isResourcePopupShowing() || mediaInfo == null) {
			return;
		}
		if (resourcePopup == null) {
			resourcePopup = new ResourceSelectorDialog(this);
			resourcePopup.setListener(this);
		}
		List<String> names = new ArrayList<String>();
		List<Integer> icons = new ArrayList<Integer>();
		for (int idx = 0; idx < mediaInfo.episodeGroups.size(); idx++) {
			String seriesId = mediaInfo.episodeGroups.get(idx).name;
			names.add(MediaCategories.sourceName(seriesId));
			icons.add(MediaCategories.iconId(seriesId));
		}
		
		resourcePopup.setItemsWithIcons(names, icons);
		resourcePopup.layoutWindow();
		resourcePopup.show();
	}
	
	private void hideResourcePopup() {
		if (isResourcePopupShowing()) {
			resourcePopup.dismiss();
		}
	}
	
	final void showEpisodePopup() {
		if (episodePopup == null) {
			episodePopup = new EpisodeSelector(this, typeId);
			episodePopup.setListener(this);
		}
		
		// check playback
		int currentEpisodeIndex = -1;
		if (controlPage != null && controlPage.isMediaActive()) {
			currentEpisodeIndex = mediaInfo.episodeGroups.get(currentSeriesIndex).indexOfEpisode(currentEpisodeId);
		}
		episodePopup.setEpisodes(mediaInfo.episodeGroups.get(currentSeriesIndex).episodes, currentEpisodeIndex);
		
		episodePopup.showDialog();
	}
	
	final void hideEpisodePopup() {
		if (episodePopup != null) {
			episodePopup.dismiss();
		}
	}
	
	final boolean isEpisodePopupShowing() {
		if (episodePopup == null) {
			return false;
		}
		return episodePopup.isShowing();
	}
	
	final void restartHideTimer() {
		// Removing before re-posting keeps at most one auto-hide message pending.
		if (handler != null) {
			handler.removeMessages(msgAutoHide);
			handler.sendEmptyMessageDelayed(msgAutoHide, autoHideDelayMs);
		}
	}
	
	// hide definition window
	final void dismissDefinitionMenu() {
		if (definitionPopup != null) {
			definitionPopup.dismiss();
		}
	}
	
	final boolean isDefinitionMenuShowing() {
		if (definitionPopup == null) {
			return false;
		}
		return definitionPopup.isShowing();
	}
	
	private void requestMediaInfo() {
		// Uses mediaRequest started in onCreate; the reply reaches the handler tagged with
		// requestMediaInfoCode.
		String url = ApiUrls.getMediaInfoUrl();
		url = UrlParams.setParam(url, "mid", mediaId);
		mediaRequest.load(handler, url, requestMediaInfoCode, 1);
	}
	
	final void requestSubtitle() {
		// Loads mediaInfo.picUrl and skips a null or empty url; the loader is created and started
		// on first use, then reused.
		String url = mediaInfo.picUrl;
		if (url == null || url.length() <= 0) {
			return;
		}
		
		if (subtitleRequest == null) {
			subtitleRequest = new ImageLoader();
			subtitleRequest.start();
		}
		subtitleRequest.load(handler, url, requestSubtitleCode, 2);
	}
	
	final void requestRelatedInfo() {
		// Shares mediaRequest with the media info request; the request code tells the two replies
		// apart.
		String url = ApiUrls.getRelateMediaUrl();
		url = UrlParams.setParam(url, "mid", mediaId);
		mediaRequest.load(handler, url, requestRelatedCode, 1);
	}
	
	final void showLoadFail() {
		loadFailLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideLoadFail() {
		loadFailLayout.setVisibility(View.GONE);
	}
	
	private void restorePlaybackState() {
		// A history entry supplies group name, episode, format and positions, and the group index
		// is looked up by name; a missing entry or any parse failure leaves the index at -1.
		HistoryEntry historyItem = MediaHistoryStore.getInstance(this).findEntry(mediaInfo.id);
		try {
			if (historyItem != null) {
				currentSeriesId = historyItem.resource;
				currentEpisodeId = historyItem.episodeId;
				currentFormat = historyItem.eventType;
				playPosition = Integer.parseInt(historyItem.position);
				playDuration = Integer.parseInt(historyItem.duration);
				currentSeriesIndex = mediaInfo.indexOfGroup(currentSeriesId);
			} else {
				currentSeriesIndex = -1;
			}
		} catch (Exception e) {
			currentSeriesIndex = -1;
		}

		// Negative positions, such as the initial -1 when no history exists, are clamped to 0.
		if (playPosition < 0) {
			playPosition = 0;
		}
		if (playDuration < 0) {
			playDuration = 0;
		}

		// Without a usable history group it falls back to mediaInfo.resourceId, then to group 0,
		// and always starts that group's first episode.
		if (currentSeriesIndex < 0) {
			currentSeriesId = mediaInfo.resourceId;
			currentSeriesIndex = mediaInfo.indexOfGroup(currentSeriesId);
			if (currentSeriesIndex < 0) {
				currentSeriesIndex = 0;
				currentSeriesId = mediaInfo.episodeGroups.get(0).name;
			}
			// choose first episode as default 
			currentEpisodeId = mediaInfo.episodeGroups.get(currentSeriesIndex).episodes.get(0).episodeId;
			currentFormat = mediaInfo.episodeGroups.get(currentSeriesIndex).episodes.get(0).title;
		}

		playProgress = playPosition;
		// check end position
		if (Math.abs(playProgress - playDuration) < 10) {
			playProgress = 0;
		}
	}
	
	private void savePlaybackState() {
		// Nothing is recorded until every selection field is set and the play and media durations
		// are both positive.
		if (mediaInfo == null || currentSeriesId == null || currentSeriesIndex < 0 
				|| playPosition < 0 || playDuration <= 0 || mediaDuration <= 0 
				|| currentEpisodeId == null || currentFormat == null) {
			return;
		}
		MediaHistoryStore.getInstance(this).recordHistory(
				mediaInfo, currentEpisodeId, currentFormat, 
				Integer.toString(playPosition), Integer.toString(playDuration), currentSeriesId);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape sets the fullscreen flag, locks pager swiping and hides the dot bar; portrait
		// undoes each of these.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterFullscreen();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullscreen();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three pages are built below with this activity and cannot be re-created by the
		// fragment manager, so fragments saved before a restart are not restored.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_media_detail);
		
		// initialize settings
		DisplayMetrics metricsDisplay = new DisplayMetrics();
		Display displayScreen = getWindowManager().getDefaultDisplay();
        displayScreen.getMetrics(metricsDisplay);
        screenWidth = displayScreen.getWidth();
        screenHeight = displayScreen.getHeight();
		
		definitionNames.put(4, 
				getResources().getString(R.string.play_video_super_high_definition));
		definitionNames.put(2, 
				getResources().getString(R.string.play_video_high_definition));
		definitionNames.put(1, 
				getResources().getString(R.string.play_video_standard_definition));
		// initialize activity
		rootLayout = (RelativeLayout) findViewById(R.id.mediaDetailRootLayout);
		tagBottomLayout = (LinearLayout)findViewById(R.id.mediaDetailTagBottom);
		loadFailLayout = (LinearLayout) findViewById(R.id.linearLayout_loadFailMediaDetail);

		loadFailLayout.setOnClickListener(this);
		backButton = (ImageButton) findViewById(R.id.mediaDetailBack);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.mediaDetailName);
		
		resourceButton = (Button) findViewById(R.id.mediaDetailResource);
		resourceButton.setOnClickListener(this);
		
		collectButton = (ImageButton) findViewById(R.id.mediaDetailCollect);
		collectButton.setOnClickListener(this);
		
		subtitleButton = (Button) findViewById(R.id.mediaDetailSubtitle);
		subtitleButton.setOnClickListener(this);
		
		subtitleEnabled = true;
		subtitleButton.setSelected(true);
		
		dotViews[0] = (ImageView) findViewById(R.id.mediaDetailTagDot0);
		dotViews[1] = (ImageView) findViewById(R.id.mediaDetailTagDot1);
		dotViews[2] = (ImageView) findViewById(R.id.mediaDetailTagDot2);
		
		topLayout = (RelativeLayout) findViewById(R.id.mediaDetailTopLayout);
		
		chatroomLayout = (FrameLayout) findViewById(R.id.mediaDetailChatroomLayout);
		
		FrameLayout viewPagesLayout = (FrameLayout) findViewById(R.id.mediaDetailViewPages);
		pager = new TouchViewPager(this);
		// The pager is made in code rather than the layout, so it is given a fixed id here.
		pager.setId("VP".hashCode());
		
		MediaDetailPagerAdapter adapter = new MediaDetailPagerAdapter(this,
				getSupportFragmentManager());
		
		// Adding order fixes the page indexes: the control page is index 1, which onPageSelected
		// and setCurrentItem rely on.
		videoPage = new RelativeFragment(this);
		controlPage = new MediaDetailPlayFragment(this);
		relatedPage = new DetailFragment(this);
		
		adapter.addFragment(videoPage);
		adapter.addFragment(controlPage);
		adapter.addFragment(relatedPage);

		pager.setAdapter(adapter);
		viewPagesLayout.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(1);
		
		Intent intent = getIntent();
		typeId = intent.getStringExtra("typeId");
		mediaId = intent.getStringExtra("mid");
		
		// Without both extras the activity closes before the loaders, handler listeners or
		// chatroom are set up; the null checks in onDestroy cover these.
		if (typeId == null || mediaId == null) {
			finish();
			return;
		}
		
		mediaRequest = new ImageLoader();
		mediaRequest.start();
		
		loadHelper = new LoadingDialog(this);
		loadHelper.show();
		
		searchUrlHelper = new SearchUrlClient(this);
		searchUrlHelper.bind();

		requestMediaInfo();
		if (MediaCollectStore.peekInstance().isCollected(mediaId)) {
			collectButton.setSelected(true);
		} else {
			collectButton.setSelected(false);
		}
		// chatroom
		SNSManager.getInstance().addListener((SnsCallback)this);
		initChatroom();
		joinChatroom();
	}
	
	@Override
	protected void onDestroy() {
		// History is saved first, while the selection fields and mediaInfo are still in place.
		savePlaybackState();
		
		if (chatroomFragment != null) {
			chatroomFragment.leaveCurrentRoom();
			chatroomFragment = null;
		}
		// SNS msg push off
		SNSManager.getInstance().removeListener((SnsCallback) this);
		
		if (mediaRequest != null) {
			mediaRequest.stop();
			mediaRequest = null;
		}
		if (subtitleRequest != null) {
			subtitleRequest.stop();
			subtitleRequest = null;
		}
		if (handler != null) {
			// Dropping every pending message and nulling the handler turns later callbacks such as
			// onMessageSent and dispatch into no-ops.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (posterBitmap != null) {
			posterBitmap.recycle();
			posterBitmap = null;
		}
		
		if (searchUrlHelper != null) {
			searchUrlHelper.unbind();
			searchUrlHelper = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in landscape returns to portrait; with the chatroom visible it closes it and clears
		// chatroomShown; otherwise the default handling runs, which leads to onBackPressed and
		// finishWithAnimation.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (isChatroomShowing()) {
				chatroomShown = false;
				hideChatroom(true);
			} else {
				// finish normally
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		
		return ret;
	}
	
	private void exitFullscreen() {
		// set window params
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (controlPage != null) {
			controlPage.enterFullScreen();
		}
		
		if (pager != null) {
			pager.setTouchAble(true);
		}
		showBottomTag();
	}
	
	private void enterFullscreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (controlPage != null) {
			controlPage.exitFullScreen();
		}
		
		if (pager != null) {
			pager.setTouchAble(false);
		}
		hideBottomTag();
	}
	
	private void finishWithAnimation() {
		// The transition is set right after finish so the closing uses the slide-right animation.
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	final boolean hasMultipleEpisodes() {
		try {
			// An invalid index or missing group throws inside the try, so the method then returns
			// false.
			return mediaInfo.episodeGroups.get(currentSeriesIndex).episodes.size() > 1;
		} catch (Exception e) {
		}
		return false;
	}
	
}
