package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.DeviceType2;

/**
 * Level defaults to 0 and the other fields to null. Nothing checks the range of level.
 */
public class AlarmRecord {

	private String id;
	/**
	 * This uses DeviceType2, the same type ChannelRecord stores as owner.
	 */
	private DeviceType2 type;
	private String time;
	private String message;
	private int level;
	public String getId() {
		return id;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setType(DeviceType2 type) {
		this.type = type;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getLevel() {
		return level;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public DeviceType2 getType() {
		return type;
	}
	public String getTime() {
		return time;
	}
}
