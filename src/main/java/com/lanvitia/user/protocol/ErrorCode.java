package com.lanvitia.user.protocol;

/**
 * 错误码
 */
public enum ErrorCode {

	/**
	 * <pre>
	 * 请求正确
	 * </pre>
	 */
	NO_ERROR((short) 0x0101, "请求正确"),

	/**
	 * <pre>
	 * 读取内容错误
	 * </pre>
	 */
	ERROR_READCONTENT((short) 0x0102, "读取内容错误"),

	/**
	 * <pre>
	 * 未知错误
	 * </pre>
	 */
	ERROR_UNKNOWN((short) 0x0103, "未知错误"),

	/**
	 * <pre>
	 * 超时
	 * </pre>
	 */
	ERROR_TIMEOUT((short) 0x0104, "超时"),

	
	/**
	 * <pre>
	 * 提示用户用户服务器压力太大不能再次请求
	 * </pre>
	 */
	ERROR_SERVICE_UNAVAILABLE((short) 0x0105, "提示用户用户服务器压力太大不能再次请求"),
	
	/**
	 * <pre>
	 * token失效
	 * </pre>
	 */
	ERROR_TOKEN_INVALID((short) 0x0106, "token失效"),
	
	/**
	 * <pre>
	 * 提示用户访问错误，不要再次请求
	 * </pre>
	 */
	ERROR_TIPMSG((short) 0x0107, "提示用户访问错误，不要再次请求 "),
	
	/**无网络 */
	NO_NETWORK((short) 0x0108, "无网络"),
	
	/**网关超时 */
	ERROR_GATEWAY_TIMEOUT((short) 0x0109, "网关超时"),

	
	/**
	 * <pre>
	 * 服务器繁忙!
	 * </pre>
	 */
	ERROR_SERVICE_BUSY((short) 0x0110, "服务器繁忙!"),
	
	/*********************************************************用户相关的错误码**************************************************************/

	/**
	 * <pre>
	 * 有些参数为空、格式不对
	 * </pre>
	 */
	INVALID_REQ_PARAM((short) 0x0A, "有些参数为空、格式不对"),

	/**
	 * <pre>
	 * 昵称太长。最多24
	 * </pre>
	 */
	NICKNAME_TOO_LONG((short) 0x0B, "昵称太长。最多24"),

	/**
	 * <pre>
	 * 好友备注太长。最多24
	 * </pre>
	 */
	MARKNAME_TOO_LONG((short) 0x0C, "好友备注太长。最多24"),

	/**
	 * <pre>
	 * 添加好友的验证消息太长。最多80
	 * </pre>
	 */
	VERIFY_MSG_TOO_LONG((short) 0x0D, "添加好友的验证消息太长。最多80"),

	/**
	 * <pre>
	 * 聊天消息太长。最多4096
	 * </pre>
	 */
	MSG_BODY_TOO_LONG((short) 0x0E, "聊天消息太长。最多4096"),

	/**
	 * <pre>
	 * 不是你的好友
	 * </pre>
	 */
	NOT_YOUR_FRIEND((short) 0x0F, "不是你的好友"),

	/**
	 * <pre>
	 * 不是媒体聊天室成员
	 * </pre>
	 */
	NOT_MEDIA_CHATROOM_MEMBER((short) 0x10, "不是媒体聊天室成员"),

	/**
	 * <pre>
	 * 代表设备正在做的动作的字符串太长。最多80
	 * </pre>
	 */
	DEVICE_ACTION_TOO_LONG((short) 0x11, "代表设备正在做的动作的字符串太长。最多80"),

	/**
	 * <pre>
	 * 发送给设备的消息太长。最多80
	 * </pre>
	 */
	DEVICE_MSG_BODY_TOO_LONG((short) 0x12, "发送给设备的消息太长。最多80"),

	/**
	 * <pre>
	 * 用户不在线
	 * </pre>
	 */
	RELATED_USER_NOT_ONLINE((short) 0x15, "用户不在线"),

	/**
	 * <pre>
	 * UdpP2p已经开始建立
	 * </pre>
	 */
	UDPP2P_ALREADY_STARTED((short) 0x16, "UdpP2p已经开始建立"),

	/**
	 * <pre>
	 * UdpP2p聊天冲突（相关设备已经有视频或音频聊天存在）
	 * </pre>
	 */
	UDPP2P_ALREADY_BROKEN((short) 0x17, "UdpP2p聊天冲突（相关设备已经有视频或音频聊天存在）");

	
	
	
	/**
	 * General errors use 0x0101 to 0x0110, and user-related errors use 0x0A to 0x17. Because the
	 * codes are hex, ERROR_SERVICE_BUSY (0x0110) is 272, and 0x010A to 0x010F have no constant.
	 * These values overlap PushMessageType codes, so the enum must be known before decoding.
	 */
	private Short code;
	private String description;

	private ErrorCode(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Matches the exact description string and returns null when nothing matches. ERROR_TIPMSG's
	 * description ends with a space, so a lookup must include that space.
	 */
	public static ErrorCode fromDescription(String description) {
		for (ErrorCode errorCode : ErrorCode.values()) {
			if (errorCode.getDescription().equals(description)) {
				return errorCode;
			}
		}
		return null;
	}
	
	/**
	 * Never returns null: an unknown code yields the fixed text "未知枚举项". A null code throws
	 * NullPointerException.
	 */
	public static String getDescriptionByCode(Short code){
		for (ErrorCode errorCode : ErrorCode.values()) { 
			if(errorCode.getCodeValue().compareTo(code) == 0)
				return errorCode.getDescription();
		}
		return "未知枚举项";
	}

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

	/**
	 * Returns the same value as getCode.
	 */
	public Short getCodeValue() {
		return code;
	}
}
