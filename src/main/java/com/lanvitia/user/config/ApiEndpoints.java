package com.lanvitia.user.config;

/**
 * URLs of the SNS server, built on ServerConfig's base URL. ResponseParser recognises a finished
 * request by url.contains(...) in the order of the get... methods below, so no URL here is part of
 * one listed after it. The request names used by the API classes return the same string as the
 * get... name of the request they send.
 */
public class ApiEndpoints {

	private static String url(String path) {
		return ServerConfig.getBaseUrl() + path;
	}

	public static String getLoginUrl() {
		return url("/oauth/token");
	}

	public static String getLogoutUrl() {
		return url("/oauth/logout");
	}

	public static String getQueryUserInfoUrl() {
		return url("/user/info");
	}

	public static String getQueryFriendListUrl() {
		return url("/friend/list");
	}

	public static String getUpdateNicknameUrl() {
		return url("/user/update_nickname");
	}

	public static String getUpdateMarknameUrl() {
		return url("/friend/update_markname");
	}

	public static String getRegisterUrl() {
		return url("/user/register");
	}

	public static String getSearchFriendByNicknameUrl() {
		return url("/friend/search_by_nickname");
	}

	public static String getSearchFriendByKeywordUrl() {
		return url("/friend/search_by_keyword");
	}

	public static String getAddFriendUrl() {
		return url("/friend/add");
	}

	public static String getDeleteFriendUrl() {
		return url("/friend/delete");
	}

	public static String getSendUserMsgUrl() {
		return url("/friend/send_msg");
	}

	public static String getAcceptAddFriendUrl() {
		return url("/friend/accept");
	}

	public static String getRefuseAddFriendUrl() {
		return url("/friend/refuse");
	}

	public static String getMessageListenUrl() {
		return url("/notification/listen");
	}

	public static String getSendUserCycleMsgUrl() {
		return url("/friend/share_cycle_msg");
	}

	public static String getQueryCycleMsgUrl() {
		return url("/friend/cycle_msgs");
	}

	public static String getUdpP2pInviteUrl() {
		return url("/udpp2p/invite");
	}

	public static String getUdpP2pRefuseInviteUrl() {
		return url("/udpp2p/refuse");
	}

	public static String getUdpP2pAcceptInviteUrl() {
		return url("/udpp2p/accept");
	}

	public static String getUdpP2pCancelUrl() {
		return url("/udpp2p/cancel");
	}

	public static String getUdpP2pExchangeMsgUrl() {
		return url("/udpp2p/exchange_msg");
	}

	public static String getUpdateDeviceActionUrl() {
		return url("/device/update_action");
	}

	public static String getQueryDeviceListUrl() {
		return url("/device/list");
	}

	public static String getSendDeviceMsgUrl() {
		return url("/device/send_msg");
	}

	public static String getChatroomBatchGetIdUrl() {
		return url("/chatroom/batch_get_id");
	}

	public static String getChatroomTopGetUrl() {
		return url("/chatroom/top");
	}

	public static String getChatroomCreateUrl() {
		return url("/chatroom/create");
	}

	public static String getChatroomDeleteUrl() {
		return url("/chatroom/delete");
	}

	public static String getChatroomJoinUrl() {
		return url("/chatroom/join");
	}

	public static String getChatroomQuitUrl() {
		return url("/chatroom/quit");
	}

	public static String getChatroomGetMemberCountUrl() {
		return url("/chatroom/member_count");
	}

	public static String getChatroomGetMemberListUrl() {
		return url("/chatroom/members");
	}

	public static String getChatroomSendMsgUrl() {
		return url("/chatroom/send_msg");
	}

	public static String getChatroomMsgHistoryUrl() {
		return url("/chatroom/history");
	}

	public static String getChatroomSendPrivateMsgUrl() {
		return url("/chatroom/send_private_msg");
	}

	public static String getChatroomChildRoomUrl() {
		return url("/chatroom/child_rooms");
	}

	public static String getChatroomInviteMemberJoinUrl() {
		return url("/chatroom/invite_member");
	}

	public static String getChatroomAcceptJoinUrl() {
		return url("/chatroom/accept_join");
	}

	public static String getChatroomRefuseJoinUrl() {
		return url("/chatroom/refuse_join");
	}

	public static String getChatroomBatchAddMemberUrl() {
		return url("/chatroom/batch_add_member");
	}

	public static String getChatroomBatchRemoveMemberUrl() {
		return url("/chatroom/batch_remove_member");
	}

	public static String getChatroomGetInfoUrl() {
		return url("/chatroom/info");
	}

	public static String getChatroomSignalingMsgUrl() {
		return url("/chatroom/signaling_msg");
	}

	public static String getTokenUrl() {
		return getLoginUrl();
	}

	public static String getUserInfoUrl() {
		return getQueryUserInfoUrl();
	}

	public static String getPullMessageUrl() {
		return getMessageListenUrl();
	}

	public static String queryFriendListUrl() {
		return getQueryFriendListUrl();
	}

	public static String deleteFriendUrl() {
		return getDeleteFriendUrl();
	}

	public static String sendUserMsgUrl() {
		return getSendUserMsgUrl();
	}

	public static String updateFriendMarknameUrl() {
		return getAddFriendUrl();
	}

	public static String searchFriendByKeywordUrl() {
		return getSearchFriendByKeywordUrl();
	}

	public static String updateMarknameUrl() {
		return getUpdateMarknameUrl();
	}

	public static String updateNicknameUrl() {
		return getAcceptAddFriendUrl();
	}

	public static String deviceMessageListUrl() {
		return getQueryDeviceListUrl();
	}

	public static String sendDeviceMessageUrl() {
		return getSendDeviceMsgUrl();
	}

	public static String inviteP2pUrl() {
		return getUdpP2pInviteUrl();
	}

	public static String createP2pUrl() {
		return getUdpP2pAcceptInviteUrl();
	}

	public static String acceptP2pUrl() {
		return getUdpP2pRefuseInviteUrl();
	}

	public static String cancelP2pUrl() {
		return getUdpP2pCancelUrl();
	}

	public static String p2pMessageUrl() {
		return getUdpP2pExchangeMsgUrl();
	}

	public static String roomListUrl() {
		return getChatroomTopGetUrl();
	}

	public static String attachMediaUrl() {
		return getChatroomBatchGetIdUrl();
	}

	public static String openRoomUrl() {
		return getChatroomJoinUrl();
	}

	public static String mediaProgressUrl() {
		return getChatroomSendMsgUrl();
	}

	public static String leaveRoomUrl() {
		return getChatroomQuitUrl();
	}

	public static String roomUrl() {
		return getChatroomGetMemberCountUrl();
	}

	public static String roomMembersUrl() {
		return getChatroomGetMemberListUrl();
	}
}
