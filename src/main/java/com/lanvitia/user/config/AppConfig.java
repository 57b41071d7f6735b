package com.lanvitia.user.config;

import android.content.Context;

import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide state of the user library: the application context, the access tokens with the
 * device type each was issued for (both persisted by LocalStorage), and the cached friend list,
 * own-device list and p2p invite records.
 */
public class AppConfig {

	private static Context context = null;
	private static Map<String, Object> tokens = new HashMap<String, Object>();
	private static Map<String, Short> tokenDeviceTypes = new HashMap<String, Short>();
	private static List<UserVO> users = new CopyOnWriteArrayList<UserVO>();
	private static List<ChannelRecord> channelRecords = new CopyOnWriteArrayList<ChannelRecord>();
	private static List<Map<String, Object>> p2pInfoList = new CopyOnWriteArrayList<Map<String, Object>>();

	public static void init(Context context) {
		AppConfig.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Context getContext() {
		return context;
	}

	/** Token key (or user name) to access token. */
	public static Map<String, Object> getTokens() {
		return tokens;
	}

	public static void setToken(Map<String, Object> token) {
		tokens = token;
	}

	/** Token key (or user name) to the code of the DeviceType the token was issued for. */
	public static Map<String, Short> getTokenDeviceTypes() {
		return tokenDeviceTypes;
	}

	public static void setTokenDeviceTypes(Map<String, Short> map) {
		tokenDeviceTypes = map;
	}

	public static List<UserVO> getUsers() {
		return users;
	}

	public static void saveFriends(List<UserVO> list) {
		users = new CopyOnWriteArrayList<UserVO>(list);
	}

	public static List<ChannelRecord> getChannelRecords() {
		return channelRecords;
	}

	public static void saveDevices(List<ChannelRecord> list) {
		channelRecords = new CopyOnWriteArrayList<ChannelRecord>(list);
	}

	/** Stored p2p invites, each with the keys myId, friendId, p2pType and udpp2p_id. */
	public static List<Map<String, Object>> getP2pInfoList() {
		return p2pInfoList;
	}

	public static void setP2pInfo(List<Map<String, Object>> list) {
		p2pInfoList = new CopyOnWriteArrayList<Map<String, Object>>(list);
	}
}
