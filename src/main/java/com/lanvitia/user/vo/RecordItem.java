/*
 * Bean with seven fields, each written by its own setter and read back by its getter, with no
 * logic beyond that.
 */
package com.lanvitia.user.vo;

/**
 * A chat-room message. All string fields start null. Setters store values exactly as given, without trimming or
 * validation.
 */
public class RecordItem {

	private String id;
	private String fromUserNickname;
	private String roomId;
	private String msgBody;
	private String sentAt;
	/**
	 * progressInSeconds is kept as a string, so a caller that needs it as a number must parse it
	 * first.
	 */
	private String progressInSeconds;
	/**
	 * The sender's user id.
	 */
	private int fromUserId;
	public String getId() {
		return id;
	}
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Returns 0 if setFromUserId was never called, since an int field defaults to 0.
	 */
	public int getFromUserId() {
		return fromUserId;
	}
	public void setFromUserNickname(String fromUserNickname) {
		this.fromUserNickname = fromUserNickname;
	}
	public String getFromUserNickname() {
		return fromUserNickname;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
	public String getMsgBody() {
		return msgBody;
	}
	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}
	public String getSentAt() {
		return sentAt;
	}
	public void setProgressInSeconds(String progressInSeconds) {
		this.progressInSeconds = progressInSeconds;
	}
	public String getProgressInSeconds() {
		return progressInSeconds;
	}
}
