package com.solraren.sns;

import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.vo.ChannelRecord;

/**
 * One of the account's own logged-in devices (TV box, PC, phone), as SNSManager.loadDevices builds
 * it from the library's device list.
 */
public class SnsDevice {
	/** Device type; its code is the to_device_type of device messages. */
	public DeviceType2 owner;
	/** The server's device id: the address of device messages and the key of getDeviceByName. */
	public String alias;
	/** The device's login name (this phone's is SNSManager.getDeviceName()); key of getDeviceBySerial. */
	public String platform;
	public String address;
	public ChannelRecord record;
}
