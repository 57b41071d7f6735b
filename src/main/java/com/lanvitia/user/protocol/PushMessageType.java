package com.lanvitia.user.protocol;

/**
 * Push notification kinds, keyed by a short code. Codes fall in two ranges, 0x100 to 0x105 and
 * 0x01 to 0x2F. No code repeats, so fromCode finds at most one match.
 */
public enum PushMessageType {

	/*
	 * 登录成功
	 */
	LOGIN_SUCCESS((short) 0x100 ,"登录成功"),

	/*
	 * 登录失败
	 */
	LOGIN_FAILED((short) 0x101 ,"登录失败"),

	/*
	 * 用户退出
	 */
	LOGOUT((short) 0x102 ,"用户退出"),

	/*
	 * 本地网络已断开
	 */
	NO_NETWORK((short) 0x103 ,"本地无网络已断开"),

	/*
	 * 本地网络无法使用
	 */
	GATE_AWAY_504((short) 0x104 ,"本地网络无法使用"),

	/*
	 * 登陆已过时
	 */
	LOGIN_OUT_OF_DATE((short) 0x105 ,"登陆已过时"),

	/**
	 * <pre>
	 * 登陆冲突
	 * </pre>
	 */
	LOGIN_ERROR((short) 0x01 ,"登陆冲突"),

	

	/**
	 * <pre>
	 * 有人向你申请成为好友
	 * </pre>
	 */
	FRIEND_APPLY((short) 0x02 ,"有人向你申请成为好友"),

	/**
	 * <pre>
	 * 你的好友申请被接受
	 * </pre>
	 */
	FRIEND_AGREE_YOUR_APPLY((short) 0x03 ,"你的好友申请被接受"),

	/**
	 * <pre>
	 * 你被好友解除好友关系
	 * </pre>
	 */
	YOUR_BY_REMOVE_FRIEND((short) 0x04 ,"你被好友解除好友关系"),

	/**
	 * <pre>
	 * 好友上线
	 * </pre>
	 */
	YOUR_FRIEND_LINE((short) 0x05 ,"好友上线"),

	/**
	 * <pre>
	 * 好友下线
	 * </pre>
	 */
	YOUR_FRIEND_OFFLINE((short) 0x06 ,"好友下线"),

	/**
	 * <pre>
	 * 好友昵称更新
	 * </pre>
	 */
	FRIEND_NICKNAME_UPDATE((short) 0x08 ,"好友昵称更新"),

	/**
	 * <pre>
	 * 好友头像更新
	 * </pre>
	 */
	FRIEND_AVATAR_UPDATE((short) 0x09 ,"好友头像更新"),

	/**
	 * <pre>
	 * 好友普通文本聊天消息
	 * </pre>
	 */
	FRIEND_MESSAGE((short) 0x0A ,"好友普通文本聊天消息"),

	/**
	 * <pre>
	 * 好友通过好友圈分享给你的消息
	 * </pre>
	 */
	FRIEND_SHARE_YOUR_MESSAGE((short) 0x0B ,"好友通过好友圈分享给你的消息"),
	
	/**
	 * <pre>
	 * 其他某个在线设备的动作有更新
	 * </pre>
	 */
	OTHER_DEVICE_UPDATE((short) 0x0D ,"其他某个在线设备的动作有更新"),

	/**
	 * <pre>
	 * 当前用户的其他某个设备上线
	 * </pre>
	 */
	OTHER_DEVICE_USER_LINE((short) 0x0E ,"当前用户的其他某个设备上线"),

	/**
	 * <pre>
	 * 当前用户的其他某个设备下线
	 * </pre>
	 */
	OTHER_DEVICE_USER_OFFLINE((short) 0x0F ,"当前用户的其他某个设备下线"),

	/**
	 * <pre>
	 * 给当前设备的消息
	 * </pre>
	 */
	CURRENT_DEVICE_MSG((short) 0x10 ,"给当前设备的消息"),

	
	/**
	 * <pre>
	 * 有人给你发送P2P请求
	 * </pre>
	 */
	INVITE_RQUEST((short) 0x15 ,"有人给你发送P2P请求"),

	/**
	 * <pre>
	 * 被邀请者拒绝了你的UdpP2p邀请
	 * </pre>
	 */
	REFUSE_INVITE_RQUEST((short) 0x16 ,"被邀请者拒绝了你的UdpP2p邀请"),

	/**
	 * <pre>
	 * 被邀请者接受了你的UdpP2p邀请
	 * </pre>
	 */
	ACCEPT_INVITE_RQUEST((short) 0x17 ,"被邀请者接受了你的UdpP2p邀请"),
	

	/**
	 * <pre>
	 * UdpP2p通信被取消
	 * </pre>
	 */
	CANCEL_INVITE_RQUEST((short) 0x1A ,"UdpP2p通信被取消"),
	
	/**
	 * <pre>
	 * 其他设备已经有一个设备接受了UdpP2p邀请
	 * </pre>
	 */
	NOTICE_OTHER_DEVICE_MSG((short) 0x1D ,"其他设备已经有一个设备接受了UdpP2p邀请"),

	
	/**
	 * <pre>
	 * 通过信令服务器交换的信令信息
	 * </pre>
	 */
	SIGNALING_EXCHANGE_MESSAGE((short) 0x1E ,"通过信令服务器交换的信令信息"),
	
	
	/**
	 * <pre>
	 * 媒体聊天室消息
	 * </pre>
	 */
	 MEDIA_CHATROOM_MSG((short) 0x27 ,"媒体聊天室消息"),
	
	/**
	 * <pre>
	 * 聊天室私聊消息
	 * </pre>
	 */
	 MUCROOM_PRIVATE_MSG((short) 0x28 ,"聊天室私聊消息"),
	/**
	 * <pre>
	 * 聊天室成员加入
	 * </pre>
	 */
	 MUCROOM_MEMBER_JOIN((short) 0x29 ,"聊天室成员加入"),
	/**
	 * <pre>
	 * 聊天室成员退出
	 * </pre>
	 */
	 MUCROOM_MEMBER_QUIT((short) 0x2A ,"聊天室成员退出"),
	/**
	 * <pre>
	 * 聊天室建立
	 * </pre>
	 */
	 MUCROOM_CREATED((short) 0x2B ,"聊天室建立"),
	/**
	 * <pre>
	 * 聊天室销毁了
	 * </pre>
	 */
	 MUCROOM_DELETED((short) 0x2C ,"聊天室销毁了"),
	/**
	 * <pre>
	 * 聊天室邀请
	 * </pre>
	 */
	 MUCROOM_INVITATION((short) 0x2D ,"聊天室邀请"),

	/**
	 * <pre>
	 * 设备之间p2p交换的信令消息
	 * </pre>
	 */
	 MUCROOM_SIGNALING_MSG((short) 0x2E ,"设备之间p2p交换的信令消息"),
		/**
		 * <pre>
		 * 聊天室消息
		 * </pre>
		 */
		 MUCROOM_MSG((short) 0x2F ,"聊天室消息");
	
	
	private Short code;
	private String description;

	private PushMessageType(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Scans every constant and returns null when no code matches. A null argument throws
	 * NullPointerException from Short.compareTo.
	 */
	public static PushMessageType fromCode(Short code) {
		for (PushMessageType type : PushMessageType.values()) {
			if (type.getCode().compareTo(code) == 0) {
				return type;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Reverse lookup by exact, case-sensitive description text. Returns null when nothing matches.
	 * The answer is only unambiguous while descriptions stay unique, as they are now.
	 */
	public static Short getCodeByDescription(String description) {
		for (PushMessageType type : PushMessageType.values()) {
			if (type.getDescription().equals(description)) 
				return type.getCode();
		}
		return null;
	}
	
	
	

	public String getDescription() {
		return description;
	}

	public Short getCode() {
		return code;
	}

	/**
	 * Gives the description, not the constant name, so logs show the description text. Use name()
	 * and valueOf to round-trip by name.
	 */
	@Override
	public String toString() {
		return description;
	}

}
