package com.solraren.sns.user;

import android.graphics.Bitmap;
import android.os.HandlerThread;

import com.lanvitia.user.config.ServerConfig;
import com.solraren.common.ImageLoader;
import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaInfo;
import com.solraren.sns.UserInfo;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the user web service: access key, profile, head image, favourites and play history of
 * the account, register, password, bind a TV box. The service lives under the SNS server's base
 * URL (setting sns.url) at /usercenter/. Requests are GETs through an ImageLoader whose replies
 * (text or, for the head, a bitmap) reach UserHandler with the request code in arg2: 1 login,
 * 2 user info, 3 head, 4 bind, 5 modify, 6 favourites, 7 history, 8 add history, 9 add favourite,
 * 16 remove favourite, 17 logout, 32 register, 33 password, 34 check user. After 8, 9 and 16 the
 * other devices of the account are told (168427522 history, 168427521 favourites) and reload.
 * State changes run on the handler's own thread; getInstance() and connect() don't touch SNSManager.
 */
public class SnsUserManager {

	private static SnsUserManager instance = null;

	String accessKey = null;
	UserInfo userInfo = new UserInfo();
	boolean userInfoLoaded = false;
	List<MediaInfo> favoriteMedias = new CopyOnWriteArrayList<MediaInfo>();
	List<HistoryEntry> recordEntries = new CopyOnWriteArrayList<HistoryEntry>();
	HeadImage previousHead = null;
	HeadImage currentHead = null;
	String headUrl = null;
	String currentHeadUrl = null;

	private String account = null;
	private String password = null;
	private UserHandler handler = null;
	private final ImageLoader loader = new ImageLoader();

	private SnsUserManager() {
	}

	public static synchronized SnsUserManager getInstance() {
		if (instance == null) {
			instance = new SnsUserManager();
		}
		return instance;
	}

	public synchronized void connect() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("SnsUserManager");
			thread.start();
			handler = new UserHandler(this, thread.getLooper());
			handler.sendEmptyMessage(256);
		}
	}

	// ---- calls of SNSManager

	public boolean isLoggedIn() {
		return accessKey != null;
	}

	public void login(String account, String password) {
		this.password = password;
		handler.obtainMessage(258, account).sendToTarget();
	}

	public void register(String user, String pass, String mail, String verifyCode) {
		request(32, "register", "userName", user, "password", pass, "email", mail, "verifyCode", verifyCode);
	}

	/** QQ: asks whether an account is registered for the openId. */
	public void subscribe(String openId) {
		request(34, "checkuser", "openId", openId);
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void updateSetting(String oldPassword, String newPassword) {
		request(33, "password", "accessKey", accessKey, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	/** Modifies the profile; false when not logged in. */
	public boolean startTask(UserInfo info) {
		if (!isLoggedIn()) {
			return false;
		}
		request(5, "modify", "accessKey", accessKey, "nickName", info.nickName, "headUrl", info.headUrl, "sex", info.sex,
				"email", info.email, "phone", info.phone, "address", info.address, "realName", info.realName,
				"birthDay", info.birthDay, "age", info.age, "qq", info.qq, "tel", info.tel, "introduction", info.introduction);
		return true;
	}

	/** Binds the TV box with this device id to the account; false when not logged in. */
	public boolean clearNotification(String deviceId) {
		if (!isLoggedIn() || deviceId == null) {
			return false;
		}
		request(4, "bind", "accessKey", accessKey, "deviceId", deviceId);
		return true;
	}

	public UserInfo getCurrentUser() {
		return userInfo;
	}

	public Bitmap getThumbnail() {
		return currentHead != null ? currentHead.thumbnail : null;
	}

	public Bitmap getPreview() {
		return currentHead != null ? currentHead.image : null;
	}

	/** Another device of the account changed the favourites. */
	public void handleDeviceOnline() {
		handler.sendEmptyMessage(512);
	}

	/** Another device of the account changed the play history. */
	public void handleDeviceOffline() {
		handler.sendEmptyMessage(513);
	}

	public void addEntry(HistoryEntry entry) {
		handler.obtainMessage(262, entry).sendToTarget();
	}

	public HistoryEntry getRecord(String mediaId) {
		for (HistoryEntry e : recordEntries) {
			if (e.media != null && mediaId != null && mediaId.equals(e.media.id)) {
				return e;
			}
		}
		return null;
	}

	public boolean hasRecord(String mediaId) {
		return getRecord(mediaId) != null;
	}

	public List<HistoryEntry> getRecords() {
		return recordEntries;
	}

	public void addFile(MediaInfo media) {
		handler.obtainMessage(263, media).sendToTarget();
	}

	public void removeFile(MediaInfo media) {
		handler.obtainMessage(264, media).sendToTarget();
	}

	public MediaInfo getFile(String mediaId) {
		for (MediaInfo m : favoriteMedias) {
			if (mediaId != null && mediaId.equals(m.id)) {
				return m;
			}
		}
		return null;
	}

	public List<MediaInfo> getFiles() {
		return favoriteMedias;
	}

	// ---- run by UserHandler on its thread

	void startSession() {
		loader.start();
	}

	/** A new login for this account: the previous session ends and its data goes. */
	void onSessionMessage(String account) {
		if (accessKey != null) {
			requestLogout();
		}
		accessKey = null;
		this.account = account;
		userInfo = new UserInfo();
		userInfoLoaded = false;
		favoriteMedias.clear();
		recordEntries.clear();
		headUrl = null;
		request(1, "login", "userName", account, "password", password);
	}

	/** Adds favourites kept elsewhere (e.g. while offline) to the account. */
	void onListMessage(List list) {
		for (Object o : list) {
			if (getFile(((MediaInfo) o).id) == null) {
				onAddFavorite((MediaInfo) o);
			}
		}
	}

	void loadProfile() {
		requestFavorites();
		requestRecords();
	}

	void loadHead() {
		if (headUrl != null && headUrl.length() > 0 && !headUrl.equals(currentHeadUrl)) {
			loader.load(handler, headUrl, 3, ImageLoader.BITMAP);
		}
	}

	void onAddRecord(HistoryEntry e) {
		HistoryEntry old = getRecord(e.media.id);
		if (old != null) {
			recordEntries.remove(old);
		}
		recordEntries.add(0, e);
		if (isLoggedIn()) {
			MediaInfo m = e.media;
			request(8, "history/add", "accessKey", accessKey, "mid", m.id, "media_type_id", m.mediaTypeId, "media_title", m.title,
					"pic_url", m.picUrl, "episode_id", e.episodeId, "play_locate", e.position, "timelong", e.duration,
					"resource_id", e.resource);
		}
	}

	void onAddFavorite(MediaInfo m) {
		MediaInfo old = getFile(m.id);
		if (old != null) {
			favoriteMedias.remove(old);
		}
		favoriteMedias.add(0, m);
		if (isLoggedIn()) {
			request(9, "favorite/add", "accessKey", accessKey, "media_id", m.id, "area_id", m.areaId, "media_type_id", m.mediaTypeId,
					"media_title", m.title, "pic_url", m.picUrl);
		}
	}

	void onRemoveFavorite(MediaInfo m) {
		MediaInfo old = getFile(m.id);
		if (old != null) {
			favoriteMedias.remove(old);
		}
		if (isLoggedIn()) {
			request(16, "favorite/remove", "accessKey", accessKey, "media_id", m.id);
		}
	}

	void requestFavorites() {
		if (isLoggedIn()) {
			request(6, "favorite/list", "accessKey", accessKey);
		}
	}

	void requestRecords() {
		if (isLoggedIn()) {
			request(7, "history/list", "accessKey", accessKey);
		}
	}

	void requestUserDetail() {
		if (isLoggedIn()) {
			request(2, "userinfo", "accessKey", accessKey);
		}
	}

	void requestLogout() {
		request(17, "logout", "accessKey", accessKey);
	}

	void refreshUserInfo() {
		requestUserDetail();
	}

	void saveUserInfo(UserInfo info) {
		startTask(info);
	}

	/** The user info arrived: its head image is loaded when it changed. */
	void onUserInfoReady() {
		headUrl = userInfo.headUrl;
		loadHead();
	}

	/** GET base/usercenter/path with the given name, value pairs (null values are left out). */
	private void request(int code, String path, String... kv) {
		StringBuilder url = new StringBuilder(ServerConfig.getBaseUrl()).append("/usercenter/").append(path);
		try {
			for (int i = 0; i < kv.length; i += 2) {
				if (kv[i + 1] != null) {
					url.append(url.indexOf("?") < 0 ? '?' : '&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
				}
			}
		} catch (Exception e) {
		}
		loader.load(handler, url.toString(), code, ImageLoader.TEXT);
	}
}
