package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ChatType;

/**
 * The strings and chatType start null, and the counters start at 0.
 */
public class TaskRecord {

	private String taskId = null;
	private String title = null;
	private String note = null;
	private String detail = null;
	private String target = null;
	/**
	 * Status and priority start at -1, so an unset one reads as -1 rather than 0. As shorts, they
	 * are limited to -32768..32767.
	 */
	private short status = -1;
	private short priority = -1;
	private int progress = 0;
	private int retryCount = 0;
	private int attempts = 0;
	private ChatType chatType = null;
	
	public String getTitle() {
		return title;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public void setStatus(short status) {
		this.status = status;
	}
	public short getStatus() {
		return status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public ChatType getChatType() {
		return chatType;
	}
	public String getNote() {
		return note;
	}
	public short getPriority() {
		return priority;
	}
	
	
}
