/*
 * Enumerates chat-room kinds by short code. Code 1 is a media chat room whose text, audio and
 * video sub-groups use codes 2–4. Code 5 is a friend text group whose audio and video sub-groups
 * use codes 6–7.
 */
package com.lanvitia.user.protocol;

public enum ChatRoomType {
	// 媒体聊天室,是媒体聊天室讨论组的父房间
	MEDIA_CHATROOM((short) 0x01, "媒体聊天室,是媒体聊天室讨论组的父房间"),

	// 媒体聊天室文本讨论组
	CHATROOM_TEXT_GROUP((short) 0x02, "媒体聊天室文本讨论组"),

	// 媒体聊天室音频讨论组
	CHATROOM_AUDIO_GROUP((short) 0x03, "媒体聊天室音频讨论组"),

	// 媒体聊天室视频讨论组
	CHATROOM_VIDEO((short) 0x04, "媒体聊天室视频讨论组"),

	// 好友文本群聊。是音视频群聊的父房间
	FRIEND_CHATROOM((short) 0x05, "好友文本群聊。是音视频群聊的父房间"),

	// 好友音频群聊
	FRIEND_AUDIO_GROUP((short) 0x06, "好友音频群聊"),

	// 好友视频群聊
	FRIEND_VIDEO_GROUP((short) 0x07, "好友视频群聊");

	private Short code;
	private String description;

	private ChatRoomType(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Returns null for any code outside 1–7, for example 0x08. A null argument throws
	 * NullPointerException in Short.compareTo.
	 */
	public static ChatRoomType fromCode(Short code) {
		for (ChatRoomType type : ChatRoomType.values()) {
			if (type.getCode().compareTo(code) == 0) {
				return type;
			}
		}
		return null;
	}

	public Short getCode() {
		return code;
	}

	@Override
	public String toString() {
		return description;
	}

}
