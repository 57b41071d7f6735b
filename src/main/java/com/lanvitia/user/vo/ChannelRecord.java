/*
 * Mutable holder for one device: its id, DeviceType2, name and action text, plus a message body
 * and send time. Each field has its own setter and getter, keeps the value exactly as given and
 * reads null until set; there is no other logic or shared state.
 */
package com.lanvitia.user.vo;

import com.lanvitia.user.protocol.DeviceType2;

public class ChannelRecord {

	private String deviceId;
	private DeviceType2 deviceType;
	private String deviceName;
	/**
	 * The device_action text as received (or the default status text); not checked here.
	 */
	private String deviceAction;
	private String msgBody;
	private String sentAt;
	
	/**
	 * Returns whatever setDeviceType stored last, including null.
	 */
	public DeviceType2 getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(DeviceType2 deviceType) {
		this.deviceType = deviceType;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceAction(String deviceAction) {
		this.deviceAction = deviceAction;
	}
	public String getDeviceAction() {
		return deviceAction;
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
	
}
