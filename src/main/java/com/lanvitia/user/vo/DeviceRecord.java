package com.lanvitia.user.vo;

/**
 * Exposes setters only, no getters. Port is an int here but a String in ChannelRecord.
 */
public class DeviceRecord {

	private String host;
	private String name;
	private String password;
	private int port;
	private String token;
	
	
	public void setHost(String host) {
		this.host = host;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
