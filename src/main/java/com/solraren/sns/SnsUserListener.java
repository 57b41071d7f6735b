/*
 * Translates UserEventListener callbacks into changes on the shared SNSManager and integer events
 * sent through dispatchEvent or notifyEvent. Push callbacks for login, friends, invitations,
 * rooms, devices and messages set manager.online, edit channels, clear lists or MessageCache, or
 * call loadUsers or loadDevices before notifying, so receivers run after the state change.
 * Responses to earlier requests either forward their status code and requestId unchanged or look
 * up the object parked in manager.pendingRequests under that requestId. Many callbacks only log
 * and raise nothing.
 */
package com.solraren.sns;

import android.util.Log;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.listener.UserEventListener;
import com.lanvitia.user.api.LoginManager;
import com.lanvitia.user.protocol.ChatRoomType;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.LoginResult;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.CircleMessage;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

class SnsUserListener extends UserEventListener {
	
	/**
	 * Shared manager whose fields online, users, channels, devices and pendingRequests these
	 * callbacks read and write directly.
	 */
	final SNSManager manager;
	
	SnsUserListener(SNSManager mgr) {
		super();
		manager = mgr;
	}

	/**
	 * The current user is read from the channel before disconnect() runs. resetDevices, stopStream
	 * and MessageCache.clear run next, and online plus event 161021953 come only after them.
	 */
	@Override
	public void onLoginSuccess() {
		Log.i("SNSManager", "onLoginSuccess()");
		
		manager.currentUser = LoginManager.getInstance().getChannel().getUser();
		LoginManager.getInstance().disconnect();
		manager.resetDevices();
		manager.stopStream();
		MessageCache.getInstance().clear();
		
		manager.online = true;
		manager.notifyEvent(161021953);
	}

	@Override
	public void onFriendRemoveYour(int userId) {
		Log.i("SNSManager", "onFriendRemoveYour()");
		// Devices are reset before the user id is passed to removeChannel.
		manager.resetDevices();
		manager.removeChannel(userId);
	}

	@Override
	public void onFriendUpdateNickname(int userId, String nickname) {
		Log.i("SNSManager", "onFriendUpdateNickname()");
		manager.loadUsers();
		// The event carries the friend's user id as its first argument. The nickname is not
		// forwarded.
		manager.dispatchEvent(168439809, userId, 0);
	}

	/**
	 * A userId unknown to getChannel gets a new entry with accepted true and avatarUrl stored in
	 * account; a known entry only has pending set and keeps its accepted value. The event carries
	 * the nickname as payload, and resetDevices runs after it.
	 */
	@Override
	public void onFriendAgreeYourApply(int userId, String nickname, String avatarUrl) {
		Log.i("SNSManager", "onFriendAgreeYourApply()");
		FriendEntry o = manager.getChannel(userId);

		if (o == null) {
			o = new FriendEntry();
			o.userId = userId;
			o.nickname = nickname;
			o.message = null;
			o.account = avatarUrl;
			o.pending = true;
			o.accepted = true;
			
			manager.channels.add(o);
		} else {
			o.pending = true;
		}
		
		manager.dispatchEvent(161087505, userId, 0, nickname);
		
		manager.resetDevices();
	}

	@Override
	public void onFriendApply(int fromUserId, String nickname, String avatarUrl, String verifyMsg) {
		Log.i("SNSManager", "onFriendApply()");
		
		// Same flow as onFriendAgreeYourApply, except that a new entry starts with accepted false
		// and keeps the last string in message. Both methods raise the same event number.
		FriendEntry o = manager.getChannel(fromUserId);

		if (o == null) {
			o = new FriendEntry();
			o.userId = fromUserId;
			o.nickname = nickname;
			o.account = avatarUrl;
			o.message = verifyMsg;
			o.pending = true;
			o.accepted = false;
			
			manager.channels.add(o);
		} else {
			o.pending = true;
		}
		
		// Unlike onFriendAgreeYourApply, no resetDevices call follows the event.
		manager.dispatchEvent(161087505, fromUserId, 0, nickname);
	}

	/**
	 * Both int arguments are -1, so receivers get the chat type, udpp2p id and inviter only from
	 * the AccountHolder payload.
	 */
	@Override
	public void onInvitation(ChatType type, String udpp2pId, int inviterId) {
		Log.i("SNSManager", "onInvitation()");
		
		AccountHolder invitation = new AccountHolder();
		invitation.type = type;
		invitation.udpp2pId = udpp2pId;
		invitation.inviterId = inviterId;
		
		manager.dispatchEvent(161153031, -1, -1, invitation);
	}

	/**
	 * Ignores every argument: loadDevices runs and 161021956 is raised, the same pair used by
	 * onDeviceOnLine, onOtherDeviceUserOffLine and a successful responseQueryDeviceList.
	 */
	@Override
	public void onDeviceModifyAction(DeviceType2 deviceType, String deviceId, String deviceName, String deviceAction) {
		Log.i("SNSManager", "onDeviceModifyAction()");
		manager.loadDevices();
		manager.notifyEvent(161021956);
	}

	/**
	 * Invitation replies forward only the udpp2p id with -1, -1: 161153033 here, 161153032 for
	 * accept, 161153041 for cancel.
	 */
	@Override
	public void onRefuseInvitation(String udpp2pId) {
		Log.i("SNSManager", "onRefuseInvitation()");
		
		manager.dispatchEvent(161153033, -1, -1, udpp2pId);
	}

	@Override
	public void onAcceptInvitation(String udpp2pId) {
		Log.i("SNSManager", "onAcceptInvitation()");
		
		manager.dispatchEvent(161153032, -1, -1, udpp2pId);
	}

	/**
	 * Join and quit build the same MucRoomMemberInfo, with the nickname in account and deviceId in
	 * extra, and differ only in event code, 161021968 versus 161021969.
	 */
	@Override
	public void onMucRoomMemberJoin(String roomId, int userId, String userNickname, DeviceType2 deviceType, String deviceId) {
		Log.i("SNSManager", "onMucRoomMemberJoin()");
		
		MucRoomMemberInfo member = new MucRoomMemberInfo();
		member.roomId = roomId;
		member.userId = userId;
		member.account = userNickname;
		member.device = deviceType;
		member.extra = deviceId;
		
		manager.dispatchEvent(161021968, -1, -1, member);
	}

	@Override
	public void onMucRoomMemberQuit(String roomId, int userId, String userNickname, DeviceType2 deviceType, String deviceId) {
		Log.i("SNSManager", "onMucRoomMemberQuit()");
		
		MucRoomMemberInfo member = new MucRoomMemberInfo();
		member.roomId = roomId;
		member.userId = userId;
		member.account = userNickname;
		member.device = deviceType;
		member.extra = deviceId;
		
		manager.dispatchEvent(161021969, -1, -1, member);
	}

	/**
	 * id must parse as an int: a null or non-numeric id such as "abc" makes parseInt throw, the
	 * catch prints it, and the message is neither cached nor dispatched. Incoming messages start
	 * with sent and read false and are added to MessageCache before the event fires.
	 */
	@Override
	public void onFriendMessage(String id, int fromUserId, String msgBody, String sentAt) {
		Log.i("SNSManager", "onFriendMessage()");
		
		try {
			ChatMessage2 chat = new ChatMessage2();
			chat.id = Integer.parseInt(id);
			chat.userId = fromUserId;
			chat.content = msgBody;
			chat.timestamp = sentAt;
			chat.sent = false;
			chat.read = false;
			
			MessageCache.getInstance().addMessage(chat.userId, chat);
			
			manager.dispatchEvent(161022208, chat.userId, 0, chat);
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Private room messages, room creation and room signaling are only logged; no state changes
	 * and no event is raised.
	 */
	@Override
	public void onMucRoomPrivateMsg(String id, int fromUserId, String fromUserNickname, String roomId, String msgBody, String sentAt) {
		Log.i("SNSManager", "onMucRoomPrivateMsg()");
	}

	@Override
	public void onFriendViewYourShareMessage(String id, int fromUserId, String fromUserNickname, String roomId,
			String msgBody, String sentAt, String progressInSeconds) {
		Log.i("SNSManager", "onFriendViewYourShareMessage()");
		
		// Messages whose fromUserId equals the logged-in user's own id are ignored.
		if (LoginManager.getInstance().getChannel().getUser().getUserId() != fromUserId) {
			// userId and senderId both take fromUserId, and the event's int arguments are 0, 0.
			ChatMessage newMsg = new ChatMessage();
			newMsg.userId = fromUserId;
			newMsg.roomId = roomId;
			newMsg.senderId = fromUserId;
			newMsg.nickname = fromUserNickname;
			newMsg.content = msgBody;
			newMsg.time = sentAt;
			
			manager.dispatchEvent(161021960, 0, 0, newMsg);
		}
	}

	@Override
	public void onMucRoomCreated(String roomId, ChatRoomType roomType, String parentRoomId, int creatorId,
			String title) {
		Log.i("SNSManager", "onMucRoomCreated()");
	}

	/**
	 * The reason text is dropped; only the udpp2p id reaches receivers.
	 */
	@Override
	public void onCancelInvitation(String udpp2pId, String reason) {
		Log.i("SNSManager", "onCalcelInvitation()");
		
		manager.dispatchEvent(161153041, -1, -1, udpp2pId);
	}

	@Override
	public void onMucRoomSignalingMsg(String roomId, String fromDeviceId, String message, String sentAt) {
		Log.i("SNSManager", "onMucRoomSignalingMsg()");
	}

	/**
	 * Forwards the signaling text itself rather than the udpp2p id, which is discarded.
	 */
	@Override
	public void onSignalingExchangeMessage(String udpp2pId, String message) {
		Log.i("SNSManager", "onSignalingExchangeMessage()");
		
		manager.dispatchEvent(161153040, -1, -1, message);
	}

	/**
	 * Uses 0, 0 for the int arguments, where the other udpp2p push events use -1, -1.
	 */
	@Override
	public void onNoticeOtherDeviceP2PMsg(String udpp2pId) {
		Log.i("SNSManager", "onNoticeOtherDeviceP2PMsg()");
		
		manager.dispatchEvent(161153042, 0, 0, udpp2pId);
	}

	@Override
	public void onNoLocalNetwork() {
		Log.i("SNSManager", "onNoLocalNetwork()");
	}

	@Override
	public void onMucRoomDeleted(String roomId) {
		Log.i("SNSManager", "onMucRoomDeleted()");
	}

	@Override
	public void onGateAway504() {
		Log.i("SNSManager", "onGateAway504()");
	}

	/**
	 * onLoginOutOfDate, onLoginError and onLoginFailed all clear online and send 161021954,
	 * differing only in payload. The first two send a fixed text and the last sends LoginResult's
	 * description of statusCode. None of them clears the cached lists the way onLoginOut does.
	 */
	@Override
	public void onLoginOutOfDate() {
		Log.i("SNSManager", "onLoginOutOfDate()");
		manager.online = false;
		manager.dispatchEvent(161021954, 0, 0, "登陆过时...");
	}

	/**
	 * Users, channels, devices and MessageCache are cleared before 161021955 is sent, so its
	 * receivers run against the cleared lists.
	 */
	@Override
	public void onLoginOut() {
		Log.i("SNSManager", "onLoginOut()");
		manager.online = false;
		
		manager.users.clear();
		manager.channels.clear();
		manager.devices.clear();
		MessageCache.getInstance().clear();
		
		manager.notifyEvent(161021955);
	}

	@Override
	public void onLoginError() {
		Log.i("SNSManager", "onLoginError()");
		manager.online = false;
		manager.dispatchEvent(161021954, 0, 0, "登陆错误...");
	}

	@Override
	public void onLoginFailed(short statusCode) {
		Log.i("SNSManager", "onLoginFailed()");
		manager.online = false;
		String desc = LoginResult.describeCode(Short.valueOf(statusCode));
		manager.dispatchEvent(161021954, 0, 0, desc);
	}

	/**
	 * Online and offline both ignore userId, call loadUsers and raise the same 161021957 as a
	 * successful friend-list response, so receivers can't tell which friend changed.
	 */
	@Override
	public void onFriendOnLine(int userId) {
		Log.i("SNSManager", "onFriendOnLine()");
		manager.loadUsers();
		manager.notifyEvent(161021957);
	}

	@Override
	public void onFriendOffLine(int userId) {
		Log.i("SNSManager", "onFriendOffLine()");
		manager.loadUsers();
		manager.notifyEvent(161021957);
	}

	/**
	 * The new avatarUrl is not passed on; AvatarCacheThread.requestAvatar reloads an id only when
	 * it is given a path different from the stored one.
	 */
	@Override
	public void onFriendUpdateAvatar(int userId, String avatarUrl) {
		Log.i("SNSManager", "onFriendUpdateAvatar()");
		manager.loadUsers();
		manager.notifyEvent(168439810);
	}

	@Override
	public void onFriendShareYourMessage(String id, int fromUserId, String msgBody, String sentAt) {
		Log.i("SNSManager", "onFriendShareYourMessage()");
	}

	@Override
	public void onMucRoomMsg(String id, int fromUserId, String fromUserNickname, String roomId,
			String msgBody, String sentAt) {
		Log.i("SNSManager", "onMucRoomMsg()");
	}

	@Override
	public void onMucRoomInvitation(String roomId, ChatRoomType roomType, String parentRoomId, int creatorId,
			String title) {
		Log.i("SNSManager", "onMucRoomInvatation()");
	}

	@Override
	public void onDeviceOnLine(DeviceType2 deviceType,
			String deviceId, String deviceName, String deviceAction) {
		Log.i("SNSManager", "onDeviceOnLine()");
		manager.loadDevices();
		manager.notifyEvent(161021956);
	}

	/**
	 * Same reload and 161021956 as onDeviceOnLine, followed by a second event, -1718616000.
	 */
	@Override
	public void onOtherDeviceUserOffLine(DeviceType2 deviceType, String deviceId,
			String deviceName, String deviceAction) {
		Log.i("SNSManager", "onOtherDeviceUserOffLine()");
		manager.loadDevices();
		manager.notifyEvent(161021956);
		manager.notifyEvent(-1718616000);
	}

	@Override
	public void onDeviceMsg(DeviceType2 fromDeviceType, String fromDeviceId,
			String msgBody, String sentAt) {
		Log.i("SNSManager", "onDeviceMsg()");
		
		boolean filtered = false;

		// handleSystemMessage runs only when dispatchDeviceMessage returns false. The event fires
		// only if both return false.
		if (manager.dispatchDeviceMessage(fromDeviceId, msgBody) || manager.handleSystemMessage(msgBody)) {
			filtered = true;
		}

		// Messages that neither handler consumed reach receivers as a DeviceCommand with the raw
		// body in params.
		if (!filtered) {
			DeviceCommand command = new DeviceCommand();
			command.device = fromDeviceType;
			command.deviceId = fromDeviceId;
			command.params = msgBody;
			
			manager.dispatchEvent(161022464, 0, 0, command);			
		}
	}

	@Override
	public void responseLogin(String requestId, short code) {
		Log.i("SNSManager", "responseLogin()");
	}

	@Override
	public void responseModifyNickname(String requestId, short code) {
		Log.i("SNSManager", "responseModifyNickname()");
	}

	/**
	 * The object parked under requestId is cast to Friend; a wrong type or any other exception
	 * lands in the empty catch, so no event fires. Success is a code equal to NO_ERROR's, and the
	 * entry stays in pendingRequests, unlike in the friend-add responses.
	 */
	@Override
	public void responseModifyMarkname(String requestId, short code) {
		Log.i("SNSManager", "responseModifyMarkname()");
		
		try {
			Friend f;
			synchronized (manager) { // the sender parks its request under this lock
				f = (Friend) manager.pendingRequests.get(requestId);
			}
			
			if (f != null) {
				if (code == ErrorCode.NO_ERROR.getCode().shortValue()) {
					manager.dispatchEvent(161087512, f.userId, 0);
				} else {
					manager.dispatchEvent(161087513, f.userId, 0);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * On NO_ERROR the list is saved through AppConfig.saveFriends before loadUsers and 161021957;
	 * any other code is dropped without an event.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void responseQueryFriendList(String requestId, short code, List<UserVO> result) {
		Log.i("SNSManager", "responseQueryFriendList() : " + code);
		
		if (code == ErrorCode.NO_ERROR.getCode().shortValue()) {
			AppConfig.saveFriends((List<UserVO>) result);
			
			manager.loadUsers();
			manager.notifyEvent(161021957);
		}
	}

	/**
	 * code is not checked; the markname becomes userName and the UserVO itself is kept in userVo.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void responseSearchFriendByKeyword(String requestId, short code, List<UserVO> result) {
		Log.i("SNSManager", "responseSearchFriendByKeyword()");
		
		List<Friend> friends = new ArrayList<Friend>();
		// index is the insertion point just after the last online friend. For example, input A
		// off, B on, C off, D on puts B at 0 and D at 1, then appends A and C, ending B, D, A, C.
		int index = 0;
		
		for (UserVO user : (List<UserVO>) result) {
			Friend friend = new Friend();
			friend.userId = user.getUserId();
			friend.nickname = user.getNickname();
			friend.headUrl = user.getAvatarUrl();
			friend.online = user.isOnline();
			friend.userName = user.getMarkname();
			friend.userVo = user;
			
			// online users are kept at the front, in arrival order
			if (user.isOnline()) {
				friends.add(index, friend);
				index++;
			} else {
				friends.add(friend);
			}
		}
		
		Log.d("SNSManager", "friends : " + friends.size());
		
		manager.dispatchEvent(161087504, 0, 0, friends);
	}

	/**
	 * Same mapping, ordering and event 161087504 as the keyword search, so receivers can't tell
	 * which search produced the list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void responseSearchFriendByNickname(String requestId, short code, List<UserVO> result) {
		Log.i("SNSManager", "responseSearchFriendByNickname()");
		
		List<Friend> friends = new ArrayList<Friend>();
		int index = 0;
		
		for (UserVO user : (List<UserVO>) result) {
			Friend friend = new Friend();
			friend.userId = user.getUserId();
			friend.nickname = user.getNickname();
			friend.headUrl = user.getAvatarUrl();
			friend.online = user.isOnline();
			friend.userName = user.getMarkname();
			friend.userVo = user;
			
			// online users are kept at the front, in arrival order
			if (user.isOnline()) {
				friends.add(index, friend);
				index++;
			} else {
				friends.add(friend);
			}
		}
		
		Log.d("SNSManager", "friends : " + friends.size());
		
		manager.dispatchEvent(161087504, 0, 0, friends);
	}

	@Override
	public void responseUserRegister(String requestId, short code) {
		Log.i("SNSManager", "responseUserRegister()");
	}

	@Override
	public void responseQueryFriendCircleMsg(String requestId, short code, List<CircleMessage> result) {
		Log.i("SNSManager", "responseQueryFriendCircleMsg()");
	}

	/**
	 * Mirrors responseQueryFriendList for devices: AppConfig.saveDevices, loadDevices, then
	 * 161021956, and nothing on failure.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void responseQueryDeviceList(String requestId, short code, List<ChannelRecord> result) {
		Log.i("SNSManager", "responseQueryDeviceList()");
		
		if (code == ErrorCode.NO_ERROR.getCode().shortValue()) {
			AppConfig.saveDevices((List<ChannelRecord>) result);
			
			manager.loadDevices();
			manager.notifyEvent(161021956);
		}
	}

	/**
	 * Success notifies 161087510 before resetDevices; failure sends 161087511 with ErrorCode's
	 * text for the code.
	 */
	@Override
	public void responseSendDeleteFriend(String requestId, short code) {
		Log.i("SNSManager", "responseSendDeleteFriend()");
		
		if (code == ErrorCode.NO_ERROR.getCode().shortValue()) {
			manager.notifyEvent(161087510);
			
			manager.resetDevices();
		} else {
			String err = ErrorCode.getDescriptionByCode(Short.valueOf(code));
			manager.dispatchEvent(161087511, 0, 0, err);
		}
	}

	/**
	 * code is not checked; room numbers are collected in the order received, and an empty result
	 * still dispatches an empty list.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void responseQueryChatroomTop10(String requestId, short code, List<PlayerRecord> result) {
		Log.i("SNSManager", "responseQueryChatroomTop10()");
		
		List<Integer> r = new ArrayList<Integer>();
		for (PlayerRecord item : (List<PlayerRecord>) result) {
			r.add(item.getRoomNumber());
		}
		
		manager.dispatchEvent(161021973, 0, 0, r);
	}

	/**
	 * Sends the status code as the first int and requestId as payload; the udpp2p and room
	 * responses below use the same code, -1, requestId shape.
	 */
	@Override
	public void responseSendFriendChatMsg(String requestId, short code) {
		Log.i("SNSManager", "responseSendFriendChatMsg()");
		manager.dispatchEvent(161022224, code, -1, requestId);
	}

	/**
	 * The parked object is cast to FriendEntry. On success it is marked accepted and added unless
	 * channels already holds an entry with its userId; then 161087508 carries that id and
	 * resetDevices runs. On failure 161087509 carries the error text. The entry is removed either
	 * way, so a second response for the same requestId does nothing.
	 */
	@Override
	public void responseAcceptFriendAdd(String requestId, short code) {
		Log.i("SNSManager", "responseAcceptFriendAdd()");
		
		Object tmp;
		synchronized (manager) { // the sender parks its request under this lock
			tmp = manager.pendingRequests.get(requestId);
		}
		
		if (tmp != null) {
			if (ErrorCode.NO_ERROR.getCodeValue().shortValue() == code) {
				FriendEntry e = (FriendEntry) tmp;
				e.accepted = true;
				
				if (!manager.channels.contains(e)) {
					manager.channels.add(e);
				}
				manager.dispatchEvent(161087508, e.userId, 0);

				manager.resetDevices();
			} else {
				String err = ErrorCode.getDescriptionByCode(Short.valueOf(code));
				manager.dispatchEvent(161087509, 0, 0, err);
			}
			
			manager.pendingRequests.remove(requestId);
		}
	}

	/**
	 * Same flow as responseAcceptFriendAdd, also marking the entry accepted on success, but with
	 * 161087506 and 161087507 and no resetDevices.
	 */
	@Override
	public void responseSendAddFriend(String requestId, short code) {
		Log.i("SNSManager", "responseSendAddFriend()");
		
		Object tmp;
		synchronized (manager) { // the sender parks its request under this lock
			tmp = manager.pendingRequests.get(requestId);
		}
		
		if (tmp != null) {
			if (ErrorCode.NO_ERROR.getCodeValue().shortValue() == code) {
				FriendEntry e = (FriendEntry) tmp;
				e.accepted = true;
				
				if (!manager.channels.contains(e)) {
					manager.channels.add(e);
				}
				
				manager.notifyEvent(161087506);
			} else {
				String err = ErrorCode.getDescriptionByCode(Short.valueOf(code));
				manager.dispatchEvent(161087507, 0, 0, err);
			}
			
			manager.pendingRequests.remove(requestId);
		}
	}

	@Override
	public void responseRefuseFriendAdd(String requestId, short code) {
		Log.i("SNSManager", "responseRefuseFriendAdd()");
	}

	/**
	 * Only the first record's room id is used; a null or empty result dispatches a null id, still
	 * with the code, and skips the log line.
	 */
	@Override
	public void responseQueryBatchMucRoomId(String requestId, short code, List<PlayerRecord> result) {
		String id = null;
		if (result != null && result.size() > 0) {
			Log.i("SNSManager", "responseQueryBatchMucRoomId");
			id = ((PlayerRecord) result.get(0)).getRoomId();
		}
		
		manager.dispatchEvent(161021974, code, -1, id);
	}

	/**
	 * The udpp2p refuse, accept, cancel and signaling responses send 161153027, 161153026,
	 * 161153028 and 161153029, each as code, -1, requestId.
	 */
	@Override
	public void responseRefuseUdpp2pInvite(String requestId, short code) {
		Log.i("SNSManager", "responseRefuseUdpp2pInviteUrl()");
		
		manager.dispatchEvent(161153027, code, -1, requestId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void responseQueryMucRoomMembers(String requestId, short code, List<AlarmRecord> result) {
		Log.i("SNSManager", "responseQueryMucRoomMembers()");
	}

	/**
	 * The member count travels in the first int argument; code is not forwarded.
	 */
	@Override
	public void responseQueryMucRoomMemberCount(String requestId, short code, int result) {
		Log.i("SNSManager", "responseQueryMucRoomMemberCount()");
		
		manager.dispatchEvent(161021972, result, 0);
	}

	@Override
	public void responseAcceptUdpp2pInvite(String requestId, short code) {
		Log.i("SNSManager", "responseAcceptUdpp2pInvite()");
		
		manager.dispatchEvent(161153026, code, -1, requestId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void responseQueryMucRoomHistoryMsg(String requestId, short code, List<RecordItem> result) {
		Log.i("SNSManager", "responseQueryMucRoomHistoryMsg()");
		
		manager.dispatchEvent(161021971, code, -1, result);
	}

	@Override
	public void responseCancelP2PInvitation(String requestId, short code) {
		Log.i("SNSManager", "responseCancelP2PInvitation()");
		
		manager.dispatchEvent(161153028, code, -1, requestId);
	}

	@Override
	public void responseExchangeP2PSignalingMessage(String requestId, short code) {
		Log.i("SNSManager", "responseExchangeP2PSignalingMessage()");
		
		manager.dispatchEvent(161153029, code, -1, requestId);
	}

	/**
	 * Room groups go out as the raw PlayerRecord list with the code.
	 */
	@Override
	public void responseQueryMucRoomGroups(String requestId, short code, List<PlayerRecord> result) {
		Log.i("SNSManager", "responseQueryMucRoomGroups()");
		
		manager.dispatchEvent(161021959, code, -1, result);
	}

	@Override
	public void responseQueryIds(String requestId, short code, List<Integer> result) {
	}

	@Override
	public void responseQueryMoreIds(String requestId, short code, List<Integer> result) {
	}

	/**
	 * Share, device-change, device-message and room-deletion responses only log, so their codes
	 * never reach receivers.
	 */
	@Override
	public void responseShareFriendCircleMsg(String requestId, short code) {
		Log.i("SNSManager", "responseShareFriendCircleMsg()");
	}

	@Override
	public void responseModifyDevice(String requestId, short code) {
		Log.i("SNSManager", "responseModifyDevice()");
	}

	@Override
	public void responseSendDeviceMsg(String requestId, short code) {
		Log.i("SNSManager", "responseSendDeviceMsg() statusCode = " + code);
	}

	@Override
	public void responseDeleteMucRoom(String requestId, short errorCode) {
		Log.i("SNSManager", "responseDeleteMucRoom()");
	}

	/**
	 * Join, quit and room-message responses send 161021958, 161021961 and 161021970 in the code,
	 * -1, requestId shape.
	 */
	@Override
	public void responseJoinMucRoom(String requestId, short errorCode) {
		Log.i("SNSManager", "responseJoinMucRoom()");
		
		manager.dispatchEvent(161021958, errorCode, -1, requestId);
	}

	@Override
	public void responseQuitMediaChatroom(String requestId, short errorCode) {
		Log.i("SNSManager", "responseQuitMediaChatroom()");
		
		manager.dispatchEvent(161021961, errorCode, -1, requestId);
	}

	@Override
	public void responseSendMucRoomMsg(String requestId, short errorCode) {
		Log.i("SNSManager", "responseSendMucRoomMsg()");
		
		manager.dispatchEvent(161021970, errorCode, -1, requestId);
	}

	@Override
	public void responseSendPrivateMucRoomMsg(String requestId, short code) {
		Log.i("SNSManager", "responseSendPrivateMucRoomMsg()");
	}

	@Override
	public void responseInvitationMemberJoinMucRoom(String requestId, short code) {
		Log.i("SNSManager", "responseInvitationMemberJoinMucRoom()");
	}

	@Override
	public void responseAcceptMucRoomInvitation(String requestId, short code) {
		Log.i("SNSManager", "responseAcceptMucRoomInvitation()");
	}

	@Override
	public void responseRefuseMucRoomInviter(String requestId, short code) {
		Log.i("SNSManager", "responseRefuseMucRoomInviter()");
	}

	@Override
	public void responseOther(String requestId, short errorCode) {
	}

	/**
	 * A non-null udpp2pId is sent even when a reason is also present; the reason goes out only
	 * when the id is null.
	 */
	@Override
	public void responseSendP2PInvitation(String requestId,
			short statusCode, String reason, String udpp2pId) {
		Log.i("SNSManager", "responseSendP2PInvitation()");

		// Receivers tell the two cases apart by the third argument: -1 comes with the udpp2p id, 0
		// comes with the reason.
		if (udpp2pId != null) {
			manager.dispatchEvent(161153025, statusCode, -1, udpp2pId);
		} else {
			manager.dispatchEvent(161153025, statusCode, 0, reason);
		}
	}

	/**
	 * User-info, room-creation and room-query responses raise no event; the first two only log.
	 */
	@Override
	public void responseQueryUserInfo(String requestId, short statusCode,
			UserVO userInfo) {
		Log.i("SNSManager", "responseQueryUserInfo()");
	}

	@Override
	public void responseCreateMucRoom(String requestId, short statusCode,
			PlayerRecord room) {
		Log.i("SNSManager", "responseCreateMucRoom()");
	}

	@Override
	public void responseQueryMucRoom(String requestId, short code, PlayerRecord result) {
	}
}
