package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.DeviceType2;

/**
 * A chat-room member. userId defaults to 0 and the other fields to null.
 */
public class AlarmRecord {

	private String roomId;
	/**
	 * This uses DeviceType2, the same type ChannelRecord stores as deviceType.
	 */
	private DeviceType2 deviceType;
	private String deviceId;
	private String userNickname;
	private int userId;
	public String getRoomId() {
		return roomId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setDeviceType(DeviceType2 deviceType) {
		this.deviceType = deviceType;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserNickname(String userNickname) {
		this.userNickname = userNickname;
	}
	public String getUserNickname() {
		return userNickname;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public DeviceType2 getDeviceType() {
		return deviceType;
	}
	public String getDeviceId() {
		return deviceId;
	}
}
