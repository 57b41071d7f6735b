package com.lanvitia.user.dispatch;

import com.lanvitia.user.config.AppConfig;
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

/**
 * Singleton that fans out pushed messages and request results to every registered listener, in the
 * order they were added.
 */
public class EventDispatcher {

	private static EventDispatcher instance = null;
	private List<UserEventListener> listeners;
	
	private EventDispatcher() {
		// Each add runs under the list's own lock, so addListener may be called from another
		// thread.
		listeners = Collections.synchronizedList(new ArrayList<UserEventListener>());
	}
	
	public static EventDispatcher getInstance() {
		// Created on first call; every later call returns the same instance.
		if(instance == null) instance = new EventDispatcher();
		return instance;
	}

	// Hands a pushed message and/or a request result to every registered listener.
	public void dispatch(Notification2 pmsg, Notification2 req, Object ret) {
		
		// Per listener, the push callback runs before the request callback. A listener added twice
		// is called twice.
		for(UserEventListener listener : listeners) {
			
			if(pmsg != null) {
				// The switch needs a non-null type. A null from fromCode throws
				// NullPointerException, and the remaining listeners get nothing.
				PushMessageType type = PushMessageType.fromCode(Short.valueOf(pmsg.getStatus()));
				switch(type) {
				case LOGIN_SUCCESS:
					listener.onLoginSuccess2();
					break;				
				case LOGIN_FAILED:
					ScheduleRecord resp01 = pmsg.getContent();
					// error code 7 is reported when the response carries no usable code
					Short errorCode = Short.valueOf((short)7);
					// Failures from a null content or from Short.valueOf are caught here, so the
					// default code is kept.
					try {
						errorCode = Short.valueOf(resp01.e());
					} catch (Exception e) {}
					listener.onLoginFailed(errorCode.shortValue());
					break;
				case LOGOUT:
					listener.onTimeout();
					break;
				case NO_NETWORK:
					listener.onReset();
					break;
				case GATE_AWAY_504:
					listener.onStart();
					break;
				case LOGIN_OUT_OF_DATE:
					listener.onStop();
					break;
				case LOGIN_ERROR:
					listener.onLogout();
					break;
				case FRIEND_APPLY:
					ScheduleRecord resp02 = pmsg.getContent();
					// Unlike LOGIN_FAILED, these cases read the record unguarded, so getContent()
					// must be non-null for these types.
					listener.onDeviceInfo(resp02.b(), resp02.c(), resp02.g(), resp02.d());
					break;
				case FRIEND_AGREE_YOUR_APPLY:
					ScheduleRecord resp03 = pmsg.getContent();
					listener.onDeviceEvent(resp03.b(), resp03.c(), resp03.g());
					break;
				case YOUR_BY_REMOVE_FRIEND:
					ScheduleRecord resp04 = pmsg.getContent();
					listener.onMessage(resp04.b());
					break;
				case YOUR_FRIEND_LINE:
					ScheduleRecord resp05 = pmsg.getContent();
					listener.onStatusCode(resp05.b());
					break;
				case YOUR_FRIEND_OFFLINE:
					ScheduleRecord resp06 = pmsg.getContent();
					listener.onFriendOffline(resp06.b());
					break;
				case FRIEND_NICKNAME_UPDATE:
					ScheduleRecord resp07 = pmsg.getContent();
					listener.onPairResult(resp07.b(), resp07.c());
					break;
				case FRIEND_AVATAR_UPDATE:
					ScheduleRecord resp08 = pmsg.getContent();
					listener.onFriendNicknameUpdate(resp08.b(), resp08.g());
					break;
				case FRIEND_MESSAGE:
					ScheduleRecord resp09 = pmsg.getContent();
					listener.onFriendRequest(resp09.a(), resp09.b(), resp09.e(), resp09.f());
					break;
				case FRIEND_SHARE_YOUR_MESSAGE:
					ScheduleRecord resp10 = pmsg.getContent();
					listener.onFriendAgreeApply(resp10.a(), resp10.b(), resp10.e(), resp10.f());
					break;
				case OTHER_DEVICE_UPDATE:
					// OTHER_DEVICE_* and CURRENT_DEVICE_MSG read getDevice(). CURRENT_DEVICE_MSG
					// passes e() and f() where the others pass c() and d().
					ChannelRecord ch1 = pmsg.getDevice();
					listener.onOtherDeviceUpdate(ch1.a(), ch1.b(), ch1.c(), ch1.d());
					break;
				case OTHER_DEVICE_USER_LINE:
					ChannelRecord ch2 = pmsg.getDevice();
					listener.onOtherDeviceUserLine(ch2.a(), ch2.b(), ch2.c(), ch2.d());
					break;
				case OTHER_DEVICE_USER_OFFLINE:
					ChannelRecord ch3 = pmsg.getDevice();
					listener.onOtherDeviceUserOffline(ch3.a(), ch3.b(), ch3.c(), ch3.d());
					break;
				case CURRENT_DEVICE_MSG:
					ChannelRecord ch4 = pmsg.getDevice();
					listener.onCurrentDeviceMessage(ch4.a(), ch4.b(), ch4.e(), ch4.f());
					break;
				case INVITE_RQUEST:
					// The invite and signaling types read getInvite(), which must be non-null.
					TaskRecord tr1 = pmsg.getInvite();
					listener.onInviteRequest(tr1.d(), tr1.a(), tr1.c());
					break;
				case REFUSE_INVITE_RQUEST:
					TaskRecord tr2 = pmsg.getInvite();
					listener.onRefuseInvite(tr2.a());
					break;
				case ACCEPT_INVITE_RQUEST:
					TaskRecord tr3 = pmsg.getInvite();
					listener.onAcceptInvite(tr3.a());
					break;
				case CANCEL_INVITE_RQUEST:
					TaskRecord tr4 = pmsg.getInvite();
					listener.onCancelInvite(tr4.a(), tr4.e());
					break;
				case NOTICE_OTHER_DEVICE_MSG:
					TaskRecord tr5 = pmsg.getInvite();
					listener.onNoticeOtherDevice(tr5.a());
					break;
				case SIGNALING_EXCHANGE_MESSAGE:
					TaskRecord tr6 = pmsg.getInvite();
					listener.onSignalingExchange(tr6.a(), tr6.e());
					break;
				case MEDIA_CHATROOM_MSG:
					RecordItem ri1 = pmsg.getChatRoom();
					listener.onMediaChatRoomMessage(ri1.a(), 
							ri1.b(), 
							ri1.c(), 
							ri1.d(),
							ri1.e(),
							ri1.f(),
							ri1.g());
					break;
				case MUCROOM_PRIVATE_MSG:
					RecordItem ri2 = pmsg.getChatRoom();
					listener.onMucRoomPrivateMessage(ri2.a(), 
							ri2.b(), 
							ri2.c(), 
							ri2.d(), 
							ri2.e(),
							ri2.f());
					break;
				case MUCROOM_MEMBER_JOIN:
					AlarmRecord ar1 = pmsg.getMember();
					listener.onMucRoomMemberJoin(ar1.a(), 
							ar1.b(), 
							ar1.c(), 
							ar1.d(), 
							ar1.e());
					break;
				case MUCROOM_MEMBER_QUIT:
					AlarmRecord ar2 = pmsg.getMember();
					listener.onMucRoomMemberQuit(ar2.a(), 
							ar2.b(), 
							ar2.c(), 
							ar2.d(), 
							ar2.e());
					break;
				case MUCROOM_CREATED:
					PlayerRecord pr1 = pmsg.getRoom();
					listener.onMucRoomCreated(pr1.b(), 
							pr1.c(), 
							pr1.d(), 
							pr1.e(), 
							pr1.f());
					break;
				case MUCROOM_DELETED:
					PlayerRecord pr2 = pmsg.getRoom();
					listener.onMucRoomDeleted(pr2.b());
					break;
				case MUCROOM_INVITATION:
					PlayerRecord pr3 = pmsg.getRoom();
					listener.onMucRoomInvitation(pr3.b(), 
							pr3.c(), 
							pr3.d(), 
							pr3.e(), 
							pr3.f());
					break;
				case MUCROOM_SIGNALING_MSG:
					AccountRecord ac1 = pmsg.getAttachment();
					listener.onMucRoomSignaling(ac1.a(), 
							ac1.b(), 
							ac1.c(), 
							ac1.d());
					break;
				case MUCROOM_MSG:
					RecordItem ri3 = pmsg.getChatRoom();
					listener.onMucRoomMessage(ri3.a(), 
							ri3.b(), 
							ri3.c(), 
							ri3.d(), 
							ri3.e(),
							ri3.f());
					break;
				// Push types not listed here reach no listener.
				default:
					break;
				}
			}
			
			// This branch is independent of the push branch, so one call can deliver both.
			if(req != null) {
				ApiRequestType srctype = req.getSource();
				String uuid = req.getText();
				// Read before the switch, so getTarget() must be non-null for every request type,
				// even ones that ignore statuscode.
				short statuscode = req.getTarget().b();
				// srctype must be non-null, or the switch throws.
				switch(srctype) {
				case login_url:
					listener.onLogin(uuid, statuscode);
					break;
				case loginout_url:
					// Delivers the same callback as the LOGOUT push.
					listener.onTimeout();
					break;
				case query_userinfo_url:
					// The user info callback always receives null here. ret is not passed on.
					listener.onUserInfo(uuid, statuscode, (UserVO) null);
					break;
				case query_friend_list:
					// Saved once per listener before that listener is notified. With three
					// listeners, the list is saved three times. ret must be a List or null.
					AppConfig.saveFriendList((List)ret);
					listener.onFriendList(uuid, statuscode, (List)ret);
					break;
				case update_nickname_url:
					listener.onUpdateNickname(uuid, statuscode);
					break;
				case update_markname_url:
					listener.onUpdateMarkName(uuid, statuscode);
					break;
				case register_url:
					listener.onRegister(uuid, statuscode);
					break;
				case search_friend_by_nickname_url:
					listener.onSearchByNickname(uuid, statuscode, (List)ret);
					break;
				case search_friend_by_keyword_url:
					listener.onSearchByKeyword(uuid, statuscode, (List)ret);
					break;
				case add_friend_url:
					listener.onAddFriend(uuid, statuscode);
					break;
				case delete_friend_url:
					listener.onDeleteFriend(uuid, statuscode);
					break;
				case send_user_msg_url:
					listener.onSendUserMessage(uuid, statuscode);
					break;
				case accept_addfriend_url:
					listener.onAcceptAddFriend(uuid, statuscode);
					break;
				case refuse_addfriend_url:
					listener.onRefuseAddFriend(uuid, statuscode);
					break;
				case send_user_cycle_msg:
					listener.onSendUserCycleMessage(uuid, statuscode);
					break;
				case query_cycle_msg_url:
					listener.onQueryCycleMessage(uuid, statuscode, (List)ret);
					break;
				case udpp2p_invite_url:
					// ret must be a non-null TaskRecord here.
					TaskRecord udp1 = (TaskRecord)ret;
					listener.onUdpP2pInvite(uuid, statuscode, udp1.e(), udp1.a());
					break;
				case udpp2p_refuse_invite_url:
					listener.onUdpP2pRefuseInvite(uuid, statuscode);
					break;
				case udpp2p_accept_invite_url:
					listener.onUdpP2pAcceptInvite(uuid, statuscode);
					break;
				case udpp2p_calcel_url:
					listener.onUdpP2pCancel(uuid, statuscode);
					break;
				case udpp2p_exchange_msg_url:
					listener.onUdpP2pExchangeMessage(uuid, statuscode);
					break;
				case update_device_action_url:	
					listener.onUpdateDeviceAction(uuid, statuscode);
					break;
				case query_device_list_url:
					listener.onQueryDeviceList(uuid, statuscode, (List)ret);
					break;
				case send_device_msg_url:
					listener.onSendDeviceMessage(uuid, statuscode);
					break;
				case chatroom_batch_get_id_url:
					listener.onChatRoomBatchGetId(uuid, statuscode, (List)ret);
					break;
				case chatroom_top_get_url:
					listener.onChatRoomTopGet(uuid, statuscode, (List)ret);
					break;
				case chatroom_create_url:
					listener.onChatRoomCreate(uuid, statuscode, (PlayerRecord)ret);
					break;
				case chatroom_delete_url:
					listener.onChatRoomDelete(uuid, statuscode);
					break;
				case chatroom_join_url:
					listener.onChatRoomJoin(uuid, statuscode);
					break;
				case chatroom_quit_url:
					listener.onChatRoomQuit(uuid, statuscode);
					break;
				case chatroom_get_member_count_url:
					// ret must be a non-null Integer, or intValue throws.
					listener.onChatRoomMemberCount(uuid, statuscode, ((Integer)ret).intValue());
					break;
				case chatroom_get_memeber_list_url:
					listener.onChatRoomMemberList(uuid, statuscode, (List)ret);
					break;
				case chatroom_send_msg_url:
					listener.onChatRoomSendMessage(uuid, statuscode);
					break;
				case chatroom_msg_history_url:
					listener.onChatRoomMessageHistory(uuid, statuscode, (List)ret);
					break;
				case chatroom_send_private_msg_url:
					listener.onChatRoomSendPrivateMessage(uuid, statuscode);
					break;
				case chatroom_child_room_url:
					listener.onChatRoomChildRoom(uuid, statuscode, (List)ret);
					break;
				case chatroom_invite_member_join_url:
					listener.onChatRoomInviteMemberJoin(uuid, statuscode);
					break;
				case chatroom_accept_join_url:
					listener.onChatRoomAcceptJoin(uuid, statuscode);
					break;
				case chatroom_refuse_join_url:
					listener.onChatRoomRefuseJoin(uuid, statuscode);
					break;
				case chatroom_batch_add_member_url:
					listener.onChatRoomBatchAddMember(uuid, statuscode, (List)ret);
					break;
				case chatroom_batch_remove_member_url:
					listener.onChatRoomBatchRemoveMember(uuid, statuscode, (List)ret);
					break;
				case chatroom_get_info_url:
					listener.onChatRoomGetInfo(uuid, statuscode, (PlayerRecord)ret);
					break;
				case chatroom_signaling_msg_url:
					listener.onChatRoomSignalingMessage(uuid, statuscode);
					break;
				// Request types not listed here reach no listener.
				default:
					break;
				}
			}
			
		}
	}

	/**
	 * No duplicate or null check. A null listener makes the next dispatch throw when it reaches
	 * that entry.
	 */
	public void addListener(UserEventListener userEventListener) {
		listeners.add(userEventListener);
	}
	
}
