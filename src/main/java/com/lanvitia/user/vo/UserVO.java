package com.lanvitia.user.vo;

/**
 * A user: the logged-in account (user name, password, device) or a friend / search result (id,
 * nickname, avatar, markname, online state).
 */
public class UserVO {
	private int userId;
	private String userName;
	private String password;
	private int deviceType;
	private String deviceId;
	private String nickname;
	private String avatarUrl;
	private String markname;
	private boolean online;

	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getMarkname() {
		return markname;
	}
	public void setMarkname(String markname) {
		this.markname = markname;
	}
	public boolean isOnline() {
		return online;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
}
