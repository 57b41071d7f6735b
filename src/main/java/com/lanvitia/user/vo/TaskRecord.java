package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ChatType;

/**
 * A p2p call record. The strings and p2pType start null, and the counters start at 0.
 */
public class TaskRecord {

	private String udpp2pId = null;
	private String cursor = null;
	private String reason = null;
	private String detail = null;
	private String target = null;
	/**
	 * State and errorCode start at -1, so an unset one reads as -1 rather than 0. As shorts, they
	 * are limited to -32768..32767.
	 */
	private short state = -1;
	private short errorCode = -1;
	private int friendId = 0;
	private int retryCount = 0;
	private int attempts = 0;
	private ChatType p2pType = null;
	
	public String getUdpp2pId() {
		return udpp2pId;
	}
	public int getFriendId() {
		return friendId;
	}
	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	public String getCursor() {
		return cursor;
	}
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public void setP2pType(ChatType p2pType) {
		this.p2pType = p2pType;
	}
	public void setUdpp2pId(String udpp2pId) {
		this.udpp2pId = udpp2pId;
	}
	public void setState(short state) {
		this.state = state;
	}
	public short getState() {
		return state;
	}
	public void setCursor(String cursor) {
		this.cursor = cursor;
	}
	public int getRetryCount() {
		return retryCount;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public ChatType getP2pType() {
		return p2pType;
	}
	public String getReason() {
		return reason;
	}
	public short getErrorCode() {
		return errorCode;
	}
	
	
}
