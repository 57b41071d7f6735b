package com.lanvitia.user.listener;

import com.lanvitia.user.protocol.ChatRoomType;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.CircleMessage;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.UserVO;

import java.util.List;

/**
 * Base for user event callbacks. Every method has an empty body, so a subclass overrides only the
 * events it handles, and any event it does not override is dropped without notice. Being abstract,
 * it must still be subclassed, even as an anonymous class with no overrides.
 * The on... methods receive server pushes and local session events; the response... methods
 * receive the result of a request: its request id, the ErrorCode code as a short and, for some,
 * the parsed payload.
 */
public abstract class UserEventListener {

    public void onLoginSuccess() { } 

    /** The LoginResult code of the failure. */
    public void onLoginFailed(short loginResult) { } 

    /** Logged out (by request, by force or by expiry of the session). */
    public void onLoginOut() { } 

    public void onNoLocalNetwork() { } 

    public void onGateAway504() { } 

    public void onLoginOutOfDate() { } 

    /** The account was logged in elsewhere. */
    public void onLoginError() { } 

    /** A friend request. */
    public void onFriendApply(int fromUserId, String nickname, String avatarUrl, String verifyMsg) { } 

    /** Your friend request was accepted. */
    public void onFriendAgreeYourApply(int userId, String nickname, String avatarUrl) { } 

    /** A friend removed you. */
    public void onFriendRemoveYour(int userId) { } 

    public void onFriendOnLine(int userId) { } 

    public void onFriendOffLine(int userId) { } 

    /** A friend changed the nickname. */
    public void onFriendUpdateNickname(int userId, String nickname) { } 

    public void onFriendUpdateAvatar(int userId, String avatarUrl) { } 

    public void onFriendMessage(String id, int fromUserId, String msgBody, String sentAt) { } 

    public void onFriendShareYourMessage(String id, int fromUserId, String msgBody, String sentAt) { } 

    public void onDeviceModifyAction(DeviceType2 deviceType, String deviceId, String deviceName, String deviceAction) { } 

    public void onDeviceOnLine(DeviceType2 deviceType, String deviceId, String deviceName, String deviceAction) { } 

    public void onOtherDeviceUserOffLine(DeviceType2 deviceType, String deviceId, String deviceName, String deviceAction) { } 

    /** A message from another device of the same account. */
    public void onDeviceMsg(DeviceType2 fromDeviceType, String fromDeviceId, String msgBody, String sentAt) { } 

    /** A call invitation. */
    public void onInvitation(ChatType type, String udpp2pId, int inviterId) { } 

    /** The invitee refused your call. */
    public void onRefuseInvitation(String udpp2pId) { } 

    public void onAcceptInvitation(String udpp2pId) { } 

    public void onCancelInvitation(String udpp2pId, String reason) { } 

    /** Another device of this account took the call. */
    public void onNoticeOtherDeviceP2PMsg(String udpp2pId) { } 

    public void onSignalingExchangeMessage(String udpp2pId, String message) { } 

    /** A message in a media chat room. */
    public void onFriendViewYourShareMessage(String id, int fromUserId, String fromUserNickname, String roomId, String msgBody, String sentAt, String progressInSeconds) { } 

    public void onMucRoomPrivateMsg(String id, int fromUserId, String fromUserNickname, String roomId, String msgBody, String sentAt) { } 

    public void onMucRoomMemberJoin(String roomId, int userId, String userNickname, DeviceType2 deviceType, String deviceId) { } 

    public void onMucRoomMemberQuit(String roomId, int userId, String userNickname, DeviceType2 deviceType, String deviceId) { } 

    public void onMucRoomCreated(String roomId, ChatRoomType roomType, String parentRoomId, int creatorId, String title) { } 

    public void onMucRoomDeleted(String roomId) { } 

    public void onMucRoomInvitation(String roomId, ChatRoomType roomType, String parentRoomId, int creatorId, String title) { } 

    public void onMucRoomSignalingMsg(String roomId, String fromDeviceId, String message, String sentAt) { } 

    public void onMucRoomMsg(String id, int fromUserId, String fromUserNickname, String roomId, String msgBody, String sentAt) { } 

    public void responseLogin(String requestId, short status) { } 

    /** Always receives null: the user info is read at login. */
    public void responseQueryUserInfo(String requestId, short status, UserVO userInfo) { } 

    public void responseQueryFriendList(String requestId, short status, List<UserVO> friends) { } 

    public void responseModifyNickname(String requestId, short status) { } 

    public void responseModifyMarkname(String requestId, short status) { } 

    public void responseUserRegister(String requestId, short status) { } 

    public void responseSearchFriendByNickname(String requestId, short status, List<UserVO> users) { } 

    public void responseSearchFriendByKeyword(String requestId, short status, List<UserVO> users) { } 

    public void responseSendAddFriend(String requestId, short status) { } 

    public void responseSendDeleteFriend(String requestId, short status) { } 

    public void responseSendFriendChatMsg(String requestId, short status) { } 

    public void responseAcceptFriendAdd(String requestId, short status) { } 

    public void responseRefuseFriendAdd(String requestId, short status) { } 

    public void responseShareFriendCircleMsg(String requestId, short status) { } 

    public void responseQueryFriendCircleMsg(String requestId, short status, List<CircleMessage> messages) { } 

    /** reason: why the invitation failed (null on success); udpp2pId: the call id. */
    public void responseSendP2PInvitation(String requestId, short status, String reason, String udpp2pId) { } 

    public void responseRefuseUdpp2pInvite(String requestId, short status) { } 

    public void responseAcceptUdpp2pInvite(String requestId, short status) { } 

    public void responseCancelP2PInvitation(String requestId, short status) { } 

    public void responseExchangeP2PSignalingMessage(String requestId, short status) { } 

    public void responseModifyDevice(String requestId, short status) { } 

    public void responseQueryDeviceList(String requestId, short status, List<ChannelRecord> devices) { } 

    public void responseSendDeviceMsg(String requestId, short status) { } 

    /** The room of each media item: mediaType, mediaId (getRoomNumber) and roomId. */
    public void responseQueryBatchMucRoomId(String requestId, short status, List<PlayerRecord> rooms) { } 

    /** The media items with the most popular rooms: mediaType and mediaId (getRoomNumber). */
    public void responseQueryChatroomTop10(String requestId, short status, List<PlayerRecord> medias) { } 

    public void responseCreateMucRoom(String requestId, short status, PlayerRecord room) { } 

    public void responseDeleteMucRoom(String requestId, short status) { } 

    public void responseJoinMucRoom(String requestId, short status) { } 

    public void responseQuitMediaChatroom(String requestId, short status) { } 

    public void responseQueryMucRoomMemberCount(String requestId, short status, int memberCount) { } 

    public void responseQueryMucRoomMembers(String requestId, short status, List<AlarmRecord> members) { } 

    public void responseSendMucRoomMsg(String requestId, short status) { } 

    public void responseQueryMucRoomHistoryMsg(String requestId, short status, List<RecordItem> messages) { } 

    public void responseSendPrivateMucRoomMsg(String requestId, short status) { } 

    public void responseQueryMucRoomGroups(String requestId, short status, List<PlayerRecord> rooms) { } 

    public void responseInvitationMemberJoinMucRoom(String requestId, short status) { } 

    public void responseAcceptMucRoomInvitation(String requestId, short status) { } 

    public void responseRefuseMucRoomInviter(String requestId, short status) { } 

    /** Ids of the members added. */
    public void responseQueryIds(String requestId, short status, List<Integer> userIds) { } 

    /** Ids of the members removed. */
    public void responseQueryMoreIds(String requestId, short status, List<Integer> userIds) { } 

    public void responseQueryMucRoom(String requestId, short status, PlayerRecord room) { } 

    /** Result of a chat-room signalling message. */
    public void responseOther(String requestId, short status) { } 

}
