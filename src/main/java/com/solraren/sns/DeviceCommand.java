package com.solraren.sns;

import com.lanvitia.user.protocol.DeviceType2;

/**
 * A message from another device of this account that is not a file-system reply: a file-service
 * command (events 161153056-58) or any other device message (event 161022464).
 */
public class DeviceCommand {
	/** The sender's device id. */
	public String deviceId;
	/** The sender's device type, when known. */
	public DeviceType2 device;
	/** The command's parameters or the message body. */
	public String params;
}
