/*
 * Maps each client API request to a fixed short code and a Chinese description. fromCode turns a
 * received code back into its constant, and toString yields the description. Codes are grouped by
 * feature: user and friend requests around 0x100x–0x101x, add-friend replies and message listening
 * at 0x102x, friend-circle at 0x103x, P2P at 0x104x, devices at 0x105x, and chat rooms from 0x1061
 * onward.
 */
package com.lanvitia.user.protocol;

/**
 * 接口请求类型
 */
public enum ApiRequestType {

	/**用户登陆*/
	login_url((short) 0x1000, "用户登陆"),

	/**用户退出*/
	loginout_url((short) 0x0001, "用户退出"),

	/**获取用户信息*/
	query_userinfo_url((short) 0x1002, "获取用户信息"),

	/**获取好友列表*/
	query_friend_list((short) 0x1003, "获取好友列表"),
	
	/**更新自己的用户信息*/
	update_nickname_url((short) 0x1004, "更新自己的用户信息"),
	
	/**更新自己的用户信息*/
	update_markname_url((short) 0x1005, "更新自己的用户信息"),
	
	
	/**注册*/
	register_url((short) 0x1006, "用户注册接口"),

	
	/**用户根据昵称搜索好友*/
	search_friend_by_nickname_url((short) 0x1011, "用户根据昵称搜索好友"),
	
	/**用户根据关键字搜素好友*/
	search_friend_by_keyword_url((short) 0x1012, "用户根据关键字搜素好友"),
	

	/**用户添加好友*/
	add_friend_url((short) 0x1013, "用户添加好友"),

	/**删除好友*/
	delete_friend_url((short) 0x1014, "用户删除好友"),
	
	
	/**
	 * Sends a user-to-user message under code 0x1015, right after the friend-management codes
	 * 0x1011–0x1014.
	 */
	send_user_msg_url((short) 0x1015, "用户发送消息"),
	
	
	
 
	/**
	 * Accepts a pending add-friend request, code 0x1021.
	 */
	accept_addfriend_url((short) 0x1021, "接受用户添加好友请求"),
	
	/**
	 * Refuses a pending add-friend request, code 0x1022, paired with the accept code above.
	 */
	refuse_addfriend_url((short) 0x1022, "拒绝用户添加好友请求"),
	
	/**监听用户所有的消息*/
	message_listen_url((short) 0x1023, "监听用户所有的消息"),
	
 

	/**用户分享好友圈消息*/
	send_user_cycle_msg((short) 0x1031, "用户分享好友圈消息"),

	
	/**用户获取自己的好友圈消息请求*/
	query_cycle_msg_url((short) 0x1032, "用户获取自己的好友圈消息请求"),
 
 
	/**用户主动向一个用户发送P2P邀请*/
	udpp2p_invite_url((short) 0x1041, "用户主动向一个用户发送P2P邀请"),

	/**被邀请者拒绝P2P请求*/
	udpp2p_refuse_invite_url((short) 0x1042, "被邀请者拒绝P2P请求"),

	/**被邀请者接受P2P请求 */
	udpp2p_accept_invite_url((short) 0x1043, "被邀请者接受P2P请求 "),

	/**中断p2p请求*/
	udpp2p_calcel_url((short) 0x1044, "中断p2p请求"),
	
	/**udpp2p之间交换信息*/
	udpp2p_exchange_msg_url((short) 0x1045, "udpp2p之间交换信息"),
	
	/**更新当前的设备状态*/
	update_device_action_url((short) 0x1051, "更新当前的设备状态"),
	
	
	/**查询设备列表*/
	query_device_list_url((short) 0x1052, "查询设备列表"),
	
	/**向一个设备发送消息*/
	send_device_msg_url((short) 0x1053, "向一个设备发送消息"),
 
	
	 	/**获取聊天室房间ID*/
	 	chatroom_batch_get_id_url((short) 0x1061, "获取聊天室房间ID"),
	 	
		/**获取媒体聊天室成员个数最多的前N个*/
		 chatroom_top_get_url((short) 0x1062, "获取媒体聊天室成员个数最多的前N个"),
		 
		/**创建聊天室*/
		 chatroom_create_url((short) 0x1063, "创建聊天室"),
		 
		/**删除聊天室*/
		 chatroom_delete_url((short) 0x1064, "删除聊天室"),
		 
		/**加入聊天室*/
		 chatroom_join_url((short) 0x1065, "加入聊天室"),

		/**退出聊天室*/
		 chatroom_quit_url((short) 0x1071, "退出聊天室"),
		 
		/**获取聊天室成员个数*/
		 chatroom_get_member_count_url((short) 0x1072, "获取聊天室成员个数"),
		 
		/**获取聊天室成员列表*/
		 chatroom_get_memeber_list_url((short) 0x1073, "获取聊天室成员列表"),
		 
		/**在聊天发送文本消息*/
		 chatroom_send_msg_url((short) 0x1074, "在聊天发送文本消息"),
		 
		/**获取聊天室聊天历史记录*/
		 chatroom_msg_history_url((short) 0x1075, "获取聊天室聊天历史记录"),
		 
		/**在聊天室给另外一个人发送私有消息*/
		 chatroom_send_private_msg_url((short) 0x1081, "在聊天室给另外一个人发送私有消息"),
		 
		/**获取讨论组列表*/
		 chatroom_child_room_url((short) 0x1082, "获取讨论组列表"),
		 
		/**聊天室邀请其它成员加入*/
		 chatroom_invite_member_join_url((short) 0x1083, "聊天室邀请其它成员加入"),

		/**接受聊天室邀请*/
		 chatroom_accept_join_url((short) 0x1084, "接受聊天室邀请"),

		/**拒绝聊天室邀请*/
		 chatroom_refuse_join_url((short) 0x1085, "拒绝聊天室邀请"),

		/**批量添加聊天室成员*/
		 chatroom_batch_add_member_url((short) 0x1091, "批量添加聊天室成员"),
		 
		/**批量删除聊天室成员*/
		 chatroom_batch_remove_member_url((short) 0x1092, "批量删除聊天室成员"),
		 
		 /**
		  * Requests chat-room info under code 0x1093, continuing the batch-member block that
		  * starts at 0x1091.
		  */
		 chatroom_get_info_url((short) 0x1093, "修改好友备注"),
		 
		/**聊天室信令消息*/
		 chatroom_signaling_msg_url((short) 0x1094, "修改好友备注");

	/**
	 * The wire code that fromCode compares against; every constant above has a distinct value, so
	 * a lookup matches at most one constant.
	 */
	private Short code;
	private String description;

	private ApiRequestType(Short code, String description) {
		this.code = code;
		this.description = description;
	}

	/**
	 * Scans values() in declaration order, so 0x1013 returns add_friend_url, while an unlisted
	 * value such as 0x1016 returns null and callers must check for it. A null argument throws
	 * NullPointerException inside Short.compareTo.
	 */
	public static ApiRequestType fromCode(Short code) {
		for (ApiRequestType type : ApiRequestType.values()) {
			if (type.getCode().compareTo(code) == 0) {
				return type;
			}
		}
		return null;
	}

	public Short getCode() {
		return code;
	}

	/**
	 * Printing or concatenating a constant yields its description text, not its name; use name()
	 * when the identifier is needed.
	 */
	@Override
	public String toString() {
		return description;
	}

}
