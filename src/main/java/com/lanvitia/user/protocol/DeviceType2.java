/*
 * Identifies client device platforms by short code, from 0x01 for an Android box to 0x07 for
 * macOS, with 0x0A covering any other device.
 */
package com.lanvitia.user.protocol;

/**
 * 设备类型
 */
public enum DeviceType2 {

	// 安卓盒子
	Android_Box((short) 0x01, "安卓盒子"),

	// 安卓手机
	Android_Phone((short) 0x02, "安卓手机"),

	// 安卓pad
	Android_Pad((short) 0x03, "安卓pad"),

	// ios手机
	iOS_Phone((short) 0x04, "IOS_PHONE"),

	// ios_pad
	iOS_Pad((short) 0x05, "iOS_Pad"),

	// windows设备
	Windows((short) 0x06, "Windows"),

	// macOSX设备
	MacOSX((short) 0x07, "MacOSX"),

	// 其它设备
	otherDevice((short) 0x0A, "其它设备");

	private Short code;
	private String description;

	private DeviceType2(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Unlike the other protocol lookups, an unmatched code does not give null: 0x08 or 0x09, for
	 * example, falls through the scan and yields otherDevice. A null argument still throws
	 * NullPointerException.
	 */
	public static DeviceType2 fromCode(Short code) {
		for (DeviceType2 type : DeviceType2.values()) {
			if (type.getCode().compareTo(code) == 0) {
				return type;
			}
		}
		return DeviceType2.otherDevice;
	}

	/**
	 * Returns the same text as toString.
	 */
	public String getDescription() {
		return description;
	}

	public Short getCode() {
		return code;
	}

	@Override
	public String toString() {
		return description;
	}
}
