package com.lanvitia.user.vo;

/**
 * Content of a push about a friend (or of a local login/logout event, which sets content only).
 * String fields start null and userId starts at 0 until set.
 */
public class ScheduleRecord {

	private String id;
	private int userId;
	/**
	 * Stored as given; nothing checks their format.
	 */
	private String nickname;
	private String verifyMsg;
	private String content;
	private String sentAt;
	private String avatarUrl;
	
	public String getId() {
		return id;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getUserId() {
		return userId;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setVerifyMsg(String verifyMsg) {
		this.verifyMsg = verifyMsg;
	}
	public String getVerifyMsg() {
		return verifyMsg;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	public void setSentAt(String sentAt) {
		this.sentAt = sentAt;
	}
	public String getSentAt() {
		return sentAt;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	
}
