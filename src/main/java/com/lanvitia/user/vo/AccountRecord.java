package com.lanvitia.user.vo;

/**
 * A chat-room signalling message. Every field is null until set, and each getter returns null for a field that was never set.
 */
public class AccountRecord {

	private String roomId;
	private String fromDeviceId;
	private String message;
	private String sentAt;
	
	public String getRoomId() {
		return roomId;
	}
	
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	
	public String getFromDeviceId() {
		return fromDeviceId;
	}
	
	public void setFromDeviceId(String fromDeviceId) {
		this.fromDeviceId = fromDeviceId;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getSentAt() {
		return sentAt;
	}
	
	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}
	
}
