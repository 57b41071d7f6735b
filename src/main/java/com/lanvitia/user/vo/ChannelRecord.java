package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.DeviceType2;

/**
 * No constructor sets anything, so every field stays null until its setter runs.
 */
public class ChannelRecord {

	private String alias;
	private DeviceType2 owner;
	private String address;
	/**
	 * Port is kept as a String, so it is neither parsed nor range-checked here.
	 */
	private String port;
	private String protocol;
	private String state;
	
	public DeviceType2 getOwner() {
		return owner;
	}
	public void setOwner(DeviceType2 owner) {
		this.owner = owner;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getAlias() {
		return alias;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getPort() {
		return port;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getProtocol() {
		return protocol;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getState() {
		return state;
	}
	
}
