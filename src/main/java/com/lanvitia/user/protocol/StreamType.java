/*
 * Distinguishes live streams (0x01) from on-demand streams (0x02); this enum provides no lookup
 * from a code.
 */
package com.lanvitia.user.protocol;

/**
 * 流类型
 */
public enum StreamType {

	// 直播
	Live((short) 0x01, "直播"),

	// 点播
	Vod((short) 0x02, "点播");

	private Short code;
	private String description;

	private StreamType(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	public Short getCode() {
		return code;
	}

	@Override
	public String toString() {
		return description;
	}

}
