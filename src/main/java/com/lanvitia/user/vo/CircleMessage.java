package com.lanvitia.user.vo;

/**
 * A friend-circle message. Exposes setters only, no getters.
 */
public class CircleMessage {

	private String id;
	private String msgBody;
	private String sentAt;
	private int fromUserId;
	private String cursor;

	public void setId(String id) {
		this.id = id;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
}
