/*
 * Fans pushed messages and request results out to every registered UserEventListener through one
 * shared dispatcher. Pushes pick a callback by their status code, mapped to a PushMessageType.
 * Requests pick one by their ApiRequestType. For each listener the push branch runs before the
 * request branch, so when both arguments are non-null one listener gets both callbacks before the
 * next listener gets any. Each type reads its own payload section of the notification, and the
 * untyped ret object is cast to whatever that request type's callback takes.
 */
package com.lanvitia.user.dispatch;

import com.lanvitia.user.listener.UserEventListener;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.vo.AccountRecord;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.ScheduleRecord;
import com.lanvitia.user.vo.TaskRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher {

	/**
	 * Created lazily by the first getInstance call and then reused for every later call.
	 */
	private static EventDispatcher instance = null;
	/**
	 * The synchronized wrapper makes each add, and the copy taken at the start of dispatch, run
	 * under the list's own lock.
	 */
	private List<UserEventListener> listeners;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private EventDispatcher() {
		listeners = Collections.synchronizedList(new ArrayList<UserEventListener>());
	}
	
	public static EventDispatcher getInstance() {
		if(instance == null) instance = new EventDispatcher();
		return instance;
	}

	// Hands a pushed message and/or a request result to every registered listener.
	public void dispatch(Notification2 pmsg, Notification2 req, Object ret) {
		
		// Loops over a snapshot copy, so a listener added mid-dispatch (even by a callback) does
		// not disturb this loop and is reached only from the next dispatch on.
		for(UserEventListener listener : new ArrayList<UserEventListener>(listeners)) {
			
			// A null pmsg skips push handling only; the request branch below still runs for this
			// listener.
			if(pmsg != null) {
				// fromCode must return a constant, since switching on a null enum reference throws
				// NullPointerException; constants without a case below fall to default and are
				// ignored.
				PushMessageType type = PushMessageType.fromCode(Short.valueOf(pmsg.getStatus()));
				switch(type) {
				case LOGIN_SUCCESS:
					listener.onLoginSuccess();
					break;				
				case LOGIN_FAILED:
					ScheduleRecord resp01 = pmsg.getContent();
					// error code 7 is reported when the response carries no usable code
					Short errorCode = Short.valueOf((short)7);
					try {
						// Any exception while reading or converting the content, including a null
						// record, is swallowed and leaves the default of 7.
						errorCode = Short.valueOf(resp01.getContent());
					} catch (Exception e) {}
					listener.onLoginFailed(errorCode.shortValue());
					break;
				case LOGOUT:
					listener.onLoginOut();
					break;
				case NO_NETWORK:
					listener.onNoLocalNetwork();
					break;
				case GATE_AWAY_504:
					listener.onGateAway504();
					break;
				case LOGIN_OUT_OF_DATE:
					listener.onLoginOutOfDate();
					break;
				case LOGIN_ERROR:
					listener.onLoginError();
					break;
				case FRIEND_APPLY:
					ScheduleRecord resp02 = pmsg.getContent();
					// The FRIEND_* cases all read the getContent() record and pass only the fields
					// their callback takes.
					listener.onFriendApply(resp02.getUserId(), resp02.getNickname(), resp02.getAvatarUrl(), resp02.getVerifyMsg());
					break;
				case FRIEND_AGREE_YOUR_APPLY:
					ScheduleRecord resp03 = pmsg.getContent();
					listener.onFriendAgreeYourApply(resp03.getUserId(), resp03.getNickname(), resp03.getAvatarUrl());
					break;
				case YOUR_BY_REMOVE_FRIEND:
					ScheduleRecord resp04 = pmsg.getContent();
					listener.onFriendRemoveYour(resp04.getUserId());
					break;
				case YOUR_FRIEND_LINE:
					ScheduleRecord resp05 = pmsg.getContent();
					listener.onFriendOnLine(resp05.getUserId());
					break;
				case YOUR_FRIEND_OFFLINE:
					ScheduleRecord resp06 = pmsg.getContent();
					listener.onFriendOffLine(resp06.getUserId());
					break;
				case FRIEND_NICKNAME_UPDATE:
					ScheduleRecord resp07 = pmsg.getContent();
					listener.onFriendUpdateNickname(resp07.getUserId(), resp07.getNickname());
					break;
				case FRIEND_AVATAR_UPDATE:
					ScheduleRecord resp08 = pmsg.getContent();
					listener.onFriendUpdateAvatar(resp08.getUserId(), resp08.getAvatarUrl());
					break;
				case FRIEND_MESSAGE:
					ScheduleRecord resp09 = pmsg.getContent();
					// FRIEND_MESSAGE and FRIEND_SHARE_YOUR_MESSAGE take identical arguments from
					// the same record and differ only in which callback receives them.
					listener.onFriendMessage(resp09.getId(), resp09.getUserId(), resp09.getContent(), resp09.getSentAt());
					break;
				case FRIEND_SHARE_YOUR_MESSAGE:
					ScheduleRecord resp10 = pmsg.getContent();
					listener.onFriendShareYourMessage(resp10.getId(), resp10.getUserId(), resp10.getContent(), resp10.getSentAt());
					break;
				case OTHER_DEVICE_UPDATE:
					// OTHER_DEVICE_* and CURRENT_DEVICE_MSG read getDevice(). CURRENT_DEVICE_MSG
					// passes the message body and send time where the others pass name and action.
					ChannelRecord ch1 = pmsg.getDevice();
					listener.onDeviceModifyAction(ch1.getDeviceType(), ch1.getDeviceId(), ch1.getDeviceName(), ch1.getDeviceAction());
					break;
				case OTHER_DEVICE_USER_LINE:
					ChannelRecord ch2 = pmsg.getDevice();
					listener.onDeviceOnLine(ch2.getDeviceType(), ch2.getDeviceId(), ch2.getDeviceName(), ch2.getDeviceAction());
					break;
				case OTHER_DEVICE_USER_OFFLINE:
					ChannelRecord ch3 = pmsg.getDevice();
					listener.onOtherDeviceUserOffLine(ch3.getDeviceType(), ch3.getDeviceId(), ch3.getDeviceName(), ch3.getDeviceAction());
					break;
				case CURRENT_DEVICE_MSG:
					ChannelRecord ch4 = pmsg.getDevice();
					listener.onDeviceMsg(ch4.getDeviceType(), ch4.getDeviceId(), ch4.getMsgBody(), ch4.getSentAt());
					break;
				case INVITE_RQUEST:
					// Invitation and signaling pushes read getInvite(); most pass just the udpp2p
					// id, while cancel and signaling also pass getReason().
					TaskRecord tr1 = pmsg.getInvite();
					listener.onInvitation(tr1.getP2pType(), tr1.getUdpp2pId(), tr1.getFriendId());
					break;
				case REFUSE_INVITE_RQUEST:
					TaskRecord tr2 = pmsg.getInvite();
					listener.onRefuseInvitation(tr2.getUdpp2pId());
					break;
				case ACCEPT_INVITE_RQUEST:
					TaskRecord tr3 = pmsg.getInvite();
					listener.onAcceptInvitation(tr3.getUdpp2pId());
					break;
				case CANCEL_INVITE_RQUEST:
					TaskRecord tr4 = pmsg.getInvite();
					listener.onCancelInvitation(tr4.getUdpp2pId(), tr4.getReason());
					break;
				case NOTICE_OTHER_DEVICE_MSG:
					TaskRecord tr5 = pmsg.getInvite();
					listener.onNoticeOtherDeviceP2PMsg(tr5.getUdpp2pId());
					break;
				case SIGNALING_EXCHANGE_MESSAGE:
					TaskRecord tr6 = pmsg.getInvite();
					listener.onSignalingExchangeMessage(tr6.getUdpp2pId(), tr6.getReason());
					break;
				case MEDIA_CHATROOM_MSG:
					// Reads the same chat-room record as MUCROOM_MSG but adds
					// getProgressInSeconds() and reports through onFriendViewYourShareMessage.
					RecordItem ri1 = pmsg.getChatRoom();
					listener.onFriendViewYourShareMessage(ri1.getId(), 
							ri1.getFromUserId(), 
							ri1.getFromUserNickname(), 
							ri1.getRoomId(),
							ri1.getMsgBody(),
							ri1.getSentAt(),
							ri1.getProgressInSeconds());
					break;
				case MUCROOM_PRIVATE_MSG:
					RecordItem ri2 = pmsg.getChatRoom();
					listener.onMucRoomPrivateMsg(ri2.getId(), 
							ri2.getFromUserId(), 
							ri2.getFromUserNickname(), 
							ri2.getRoomId(), 
							ri2.getMsgBody(),
							ri2.getSentAt());
					break;
				case MUCROOM_MEMBER_JOIN:
					// Join and quit pass the same five fields from getMember(), so only the
					// callback name tells them apart.
					AlarmRecord ar1 = pmsg.getMember();
					listener.onMucRoomMemberJoin(ar1.getRoomId(), 
							ar1.getUserId(), 
							ar1.getUserNickname(), 
							ar1.getDeviceType(), 
							ar1.getDeviceId());
					break;
				case MUCROOM_MEMBER_QUIT:
					AlarmRecord ar2 = pmsg.getMember();
					listener.onMucRoomMemberQuit(ar2.getRoomId(), 
							ar2.getUserId(), 
							ar2.getUserNickname(), 
							ar2.getDeviceType(), 
							ar2.getDeviceId());
					break;
				case MUCROOM_CREATED:
					// Created and invitation pass identical room fields; deleted passes the room
					// id alone.
					PlayerRecord pr1 = pmsg.getRoom();
					listener.onMucRoomCreated(pr1.getRoomId(), 
							pr1.getRoomType(), 
							pr1.getParentRoomId(), 
							pr1.getCreatorId(), 
							pr1.getTitle());
					break;
				case MUCROOM_DELETED:
					PlayerRecord pr2 = pmsg.getRoom();
					listener.onMucRoomDeleted(pr2.getRoomId());
					break;
				case MUCROOM_INVITATION:
					PlayerRecord pr3 = pmsg.getRoom();
					listener.onMucRoomInvitation(pr3.getRoomId(), 
							pr3.getRoomType(), 
							pr3.getParentRoomId(), 
							pr3.getCreatorId(), 
							pr3.getTitle());
					break;
				case MUCROOM_SIGNALING_MSG:
					// The only push that reads getAttachment().
					AccountRecord ac1 = pmsg.getAttachment();
					listener.onMucRoomSignalingMsg(ac1.getRoomId(), 
							ac1.getFromDeviceId(), 
							ac1.getMessage(), 
							ac1.getSentAt());
					break;
				case MUCROOM_MSG:
					RecordItem ri3 = pmsg.getChatRoom();
					listener.onMucRoomMsg(ri3.getId(), 
							ri3.getFromUserId(), 
							ri3.getFromUserNickname(), 
							ri3.getRoomId(), 
							ri3.getMsgBody(),
							ri3.getSentAt());
					break;
				// Push types without a case are dropped silently.
				default:
					break;
				}
			}
			
			// Handled independently of pmsg, for the same listener, right after any push callback.
			if(req != null) {
				// getRequestType() must be non-null for the same reason as the push switch: a null
				// enum in a switch throws.
				ApiRequestType srctype = req.getRequestType();
				String uuid = req.getRequestId();
				// Read before the switch, so getErrorCode() must be non-null for every request type,
				// even ones that ignore statuscode.
				short statuscode = req.getErrorCode().getCode();
				switch(srctype) {
				case login_url:
					listener.responseLogin(uuid, statuscode);
					break;
				case loginout_url:
					// Reuses the push-style onLoginOut callback and passes neither uuid nor
					// statuscode, so a listener sees the same call as for a LOGOUT push.
					listener.onLoginOut();
					break;
				case query_userinfo_url:
					// Always passes a null UserVO; ret is not read for this type.
					listener.responseQueryUserInfo(uuid, statuscode, (UserVO) null);
					break;
				case query_friend_list:
					// Unchecked raw cast: ret must be a List or null, and its element type is not
					// verified here.
					listener.responseQueryFriendList(uuid, statuscode, (List)ret);
					break;
				case update_nickname_url:
					listener.responseModifyNickname(uuid, statuscode);
					break;
				case update_markname_url:
					listener.responseModifyMarkname(uuid, statuscode);
					break;
				case register_url:
					listener.responseUserRegister(uuid, statuscode);
					break;
				case search_friend_by_nickname_url:
					listener.responseSearchFriendByNickname(uuid, statuscode, (List)ret);
					break;
				case search_friend_by_keyword_url:
					listener.responseSearchFriendByKeyword(uuid, statuscode, (List)ret);
					break;
				case add_friend_url:
					listener.responseSendAddFriend(uuid, statuscode);
					break;
				case delete_friend_url:
					listener.responseSendDeleteFriend(uuid, statuscode);
					break;
				case send_user_msg_url:
					listener.responseSendFriendChatMsg(uuid, statuscode);
					break;
				case accept_addfriend_url:
					listener.responseAcceptFriendAdd(uuid, statuscode);
					break;
				case refuse_addfriend_url:
					listener.responseRefuseFriendAdd(uuid, statuscode);
					break;
				case send_user_cycle_msg:
					listener.responseShareFriendCircleMsg(uuid, statuscode);
					break;
				case query_cycle_msg_url:
					listener.responseQueryFriendCircleMsg(uuid, statuscode, (List)ret);
					break;
				case udpp2p_invite_url:
					// ret must be a non-null TaskRecord, because its reason and udpp2p id are read
					// before the callback.
					TaskRecord udp1 = (TaskRecord)ret;
					listener.responseSendP2PInvitation(uuid, statuscode, udp1.getReason(), udp1.getUdpp2pId());
					break;
				case udpp2p_refuse_invite_url:
					listener.responseRefuseUdpp2pInvite(uuid, statuscode);
					break;
				case udpp2p_accept_invite_url:
					listener.responseAcceptUdpp2pInvite(uuid, statuscode);
					break;
				case udpp2p_calcel_url:
					listener.responseCancelP2PInvitation(uuid, statuscode);
					break;
				case udpp2p_exchange_msg_url:
					listener.responseExchangeP2PSignalingMessage(uuid, statuscode);
					break;
				case update_device_action_url:	
					listener.responseModifyDevice(uuid, statuscode);
					break;
				case query_device_list_url:
					listener.responseQueryDeviceList(uuid, statuscode, (List)ret);
					break;
				case send_device_msg_url:
					listener.responseSendDeviceMsg(uuid, statuscode);
					break;
				case chatroom_batch_get_id_url:
					listener.responseQueryBatchMucRoomId(uuid, statuscode, (List)ret);
					break;
				case chatroom_top_get_url:
					listener.responseQueryChatroomTop10(uuid, statuscode, (List)ret);
					break;
				case chatroom_create_url:
					// ret must be a PlayerRecord or null, or the cast throws ClassCastException.
					listener.responseCreateMucRoom(uuid, statuscode, (PlayerRecord)ret);
					break;
				case chatroom_delete_url:
					listener.responseDeleteMucRoom(uuid, statuscode);
					break;
				case chatroom_join_url:
					listener.responseJoinMucRoom(uuid, statuscode);
					break;
				case chatroom_quit_url:
					listener.responseQuitMediaChatroom(uuid, statuscode);
					break;
				case chatroom_get_member_count_url:
					// ret must be a non-null Integer, since it is unboxed with intValue().
					listener.responseQueryMucRoomMemberCount(uuid, statuscode, ((Integer)ret).intValue());
					break;
				case chatroom_get_memeber_list_url:
					listener.responseQueryMucRoomMembers(uuid, statuscode, (List)ret);
					break;
				case chatroom_send_msg_url:
					listener.responseSendMucRoomMsg(uuid, statuscode);
					break;
				case chatroom_msg_history_url:
					listener.responseQueryMucRoomHistoryMsg(uuid, statuscode, (List)ret);
					break;
				case chatroom_send_private_msg_url:
					listener.responseSendPrivateMucRoomMsg(uuid, statuscode);
					break;
				case chatroom_child_room_url:
					listener.responseQueryMucRoomGroups(uuid, statuscode, (List)ret);
					break;
				case chatroom_invite_member_join_url:
					listener.responseInvitationMemberJoinMucRoom(uuid, statuscode);
					break;
				case chatroom_accept_join_url:
					listener.responseAcceptMucRoomInvitation(uuid, statuscode);
					break;
				case chatroom_refuse_join_url:
					listener.responseRefuseMucRoomInviter(uuid, statuscode);
					break;
				case chatroom_batch_add_member_url:
					// Batch add and remove pass ret as a list to responseQueryIds and
					// responseQueryMoreIds respectively.
					listener.responseQueryIds(uuid, statuscode, (List)ret);
					break;
				case chatroom_batch_remove_member_url:
					listener.responseQueryMoreIds(uuid, statuscode, (List)ret);
					break;
				case chatroom_get_info_url:
					listener.responseQueryMucRoom(uuid, statuscode, (PlayerRecord)ret);
					break;
				case chatroom_signaling_msg_url:
					// Signaling-message results go to the generic responseOther with status only.
					listener.responseOther(uuid, statuscode);
					break;
				// Request types without a case produce no callback.
				default:
					break;
				}
			}
			
		}
	}

	/**
	 * Duplicates are not checked, so a listener added twice receives every callback twice.
	 */
	public void addListener(UserEventListener userEventListener) {
		listeners.add(userEventListener);
	}
	
}
