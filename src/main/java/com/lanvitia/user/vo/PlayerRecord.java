package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.ChatRoomType;

/**
 * Id has a setter but no getter, so it can only be written through this class.
 */
public class PlayerRecord {

	private int id;
	private String name;
	private String address;
	/**
	 * Port and status default to 0, which is also what an unset port or status reads as.
	 */
	private int port;
	private String url;
	private int status;
	private ChatRoomType roomType;
	
	public int getStatus() {
		return status;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRoomType(ChatRoomType roomType) {
		this.roomType = roomType;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getName() {
		return name;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public ChatRoomType getRoomType() {
		return roomType;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getAddress() {
		return address;
	}
	public int getPort() {
		return port;
	}
	public String getUrl() {
		return url;
	}
	
}
