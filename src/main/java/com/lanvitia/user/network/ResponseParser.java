/*
 * Turns HTTP response bodies from the user API into typed records and hands each one to a
 * MessageRouter. dispatchResponse matches the request URL against the endpoint fragments in a
 * fixed order and picks a request type. For some endpoints it also calls one of the parse methods
 * here to build the payload. It then works out the error code from the result map and any "errors"
 * array in the body, and routes a Notification2 with that payload. P2P invite responses take an
 * extra step: parseInvite builds a TaskRecord, then processInviteResult matches it against the
 * cached P2P records in AppConfig and either saves a new record or cancels the P2P through P2pApi.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.api.LoginManager;
import com.lanvitia.user.api.P2pApi;
import com.lanvitia.user.dispatch.MessageRouter;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.protocol.ChatRoomType;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.protocol.InviteStep;
import com.lanvitia.user.protocol.RequestError;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.util.Logger;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.ConfigRecord;
import com.lanvitia.user.vo.CircleMessage;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.TaskRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

	/**
	 * Created lazily by getInstance on first use and then shared by every caller.
	 */
	private static ResponseParser instance = null;

	/**
	 * Private, so an instance can only be obtained through getInstance.
	 */
	private ResponseParser() {
	}
	public static ResponseParser getInstance() {
		if (instance == null) {
			instance = new ResponseParser();
		}
		return instance;
	}


	/**
	 * Reads cursor, udpp2p_id and state from the body when they are present, while friend id and
	 * P2P type come from the request parameters. A null or blank body returns an empty TaskRecord
	 * and the parameters are not read. Any exception (malformed JSON, a missing invitee_id or type
	 * parameter, a non-numeric value) is logged, and the record is returned with whatever fields
	 * were set before the failure.
	 */
	public TaskRecord parseInvite(Object msg, Map<String, Object> params){

		TaskRecord task = new TaskRecord();
		try {
			//判断报文是否为空
			if(msg!=null && !"".equals(msg.toString().trim())){

				JSONObject json = new JSONObject(msg.toString());
				if(!json.isNull("cursor")){
					task.setCursor(json.getString("cursor"));
				}
				if(!json.isNull("udpp2p_id")){
					task.setUdpp2pId(json.getString("udpp2p_id"));
				}
				if(!json.isNull("state")){
					// The int is narrowed to short, so a value outside the short range wraps
					// around.
					task.setState((short)json.getInt("state"));
				}
				// params must hold "invitee_id" and "type" whose toString is numeric; for example
				// type "2" becomes Short 2 and is looked up through ChatType.findByCode.
				task.setFriendId(Integer.parseInt(params.get("invitee_id").toString()));
				task.setP2pType(ChatType.findByCode(Short.valueOf(params.get("type").toString())));


			}

		} catch (Exception e) {

			Logger.error("处理p2p邀请invite_url出错:"+e.getMessage());
		}
		return task;
	}

	/**
	 * Returns null when the invite counts as successful, otherwise a failure description that
	 * dispatchResponse stores as the task's reason. The ConfigRecord is built here only so that
	 * its error code can be tested below.
	 */
	public String processInviteResult(Notification2 notification,TaskRecord task){
		String describe = null;

		ConfigRecord config = new ConfigRecord();
		config.setUdpp2pId(task.getUdpp2pId());//udpp2p_id
		config.setRequestType(notification.getRequestType());//请求类型
		config.setErrorCode(notification.getErrorCode());//错误码
		config.setDetailCode(notification.getCode());//详细错误码
		config.setRequestBody(notification.getRequestId());//请求内容
		config.setState(task.getState());//任务状态

		// When the in-memory cache is empty it is loaded from LocalStorage first; load failures
		// are swallowed, so the loop runs on whatever the list then holds.
		try {
			if(AppConfig.getP2pInfoList().size()==0){
				LocalStorage.loadP2pInfo();
			}
		} catch (Exception e) {
		}


		//将匹配的p2p操作记录从缓存中删除
		for(int  i = 0; i<AppConfig.getP2pInfoList().size(); i++){
			Map<String,Object> p2pInfo = (Map<String, Object>) AppConfig.getP2pInfoList().get(i);
			// Needs a logged-in channel with a user. Cached values are compared through toString,
			// so entries holding either Integer or String values match.
			if( Integer.parseInt(p2pInfo.get("myId").toString()) == LoginManager.getInstance().getChannel().getUser().getUserId()
					&& Integer.parseInt(p2pInfo.get("friendId").toString()) == task.getFriendId()
					&& Short.parseShort(p2pInfo.get("p2pType").toString()) == task.getP2pType().getCode().shortValue()){
				//缺少udpp2p_id时从缓存记录中补齐
				if(task.getUdpp2pId()==null){
					// When the response carried no udpp2p_id, the cached one is used, so the new
					// record or the cancel call below still gets an id.
					task.setUdpp2pId(p2pInfo.get("udpp2p_id").toString());
				}
				// The i-- makes the loop recheck index i, because remove shifts the next entry
				// into it. With matches at 0 and 1, removing 0 moves the old 1 to index 0; i-- and
				// then i++ test index 0 again, where otherwise it would be skipped.
				AppConfig.getP2pInfoList().remove(i--);
			}
		}


		// Success needs NO_ERROR, a task state other than 1, 3 or 7, and a task error code other
		// than 23. For example, NO_ERROR with state 3 still takes the cancel branch.
		if(config.getErrorCode().getCodeValue() == ErrorCode.NO_ERROR.getCodeValue()//通过响应码ErrorCode判断邀请是否成功
				&& task.getState() != 1 &&  task.getState() != 3//通过任务状态判断邀请是否成功
				&& task.getState() != 7 && task.getErrorCode() != 23){

			/*
			 * 邀请成功：保存p2p操作记录
			 */
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("myId", LoginManager.getInstance().getChannel().getUser().getUserId());
			map.put("friendId", task.getFriendId());
			map.put("p2pType", task.getP2pType().getCode());
			map.put("udpp2p_id", task.getUdpp2pId());
			// The whole list is written to LocalStorage after the in-memory add, so the stored
			// copy matches memory.
			AppConfig.getP2pInfoList().add(map);
			LocalStorage.saveP2pInfo(AppConfig.getP2pInfoList());
		}else{//邀请失败：取消本次p2p
			// -1 marks an unset value. When both the state and the error code are set, the
			// RequestError text overwrites the InviteStep text; for example state 7 with error
			// code 23 returns the RequestError description for 23.
			if(task.getState() != -1){
				describe = InviteStep.describeCode(task.getState());
			}
			if(task.getErrorCode() != -1){
				describe = RequestError.describeCode(task.getErrorCode());
			}

			// The cancel is sent even when describe is still null.
			new P2pApi().cancelP2p(task.getUdpp2pId(), describe);
		}
		return describe;
	}

	/**
	 * 查询好友列表
	 */
	public List<UserVO> parseFriendList(Object json){

		// A missing "friends" array throws inside the try, so the result is an empty list and the
		// global friend list is left as it was.
		List<UserVO> list = new ArrayList<UserVO>();
				try {
					if(json!=null && !"".equals(json.toString().trim())){
						JSONObject resp = new JSONObject(json.toString());
						JSONArray jsonArray = resp.getJSONArray("friends");
						for(int i = 0; i < jsonArray.length(); i ++){
							UserVO user = new UserVO();
							JSONObject obj = jsonArray.getJSONObject(i);
							// id, nickname, markname and status are required on every entry; a
							// missing one ends the loop and the friend list is not saved.
							user.setUserId(obj.getInt("id"));
							user.setNickname(obj.getString("nickname"));
							user.setMarkname(obj.getString("markname"));
							user.setAvatarUrl(obj.isNull("avatar_url")?null:obj.getString("avatar_url"));
							// Only the exact string "online" marks a user online; any other status
							// counts as offline.
							user.setOnline(obj.getString("status").equals("online")?true:false);
							list.add(user);
						}
						// The global friend list is replaced only when the whole body was parsed.
						AppConfig.saveFriends(list);
					}
				} catch (Exception e) {

					Logger.error("处理得到好友列表出错:"+e.getMessage());
				}
				return list;
	}

	/**
	 * 根据请求URL解析http响应消息，并转发给消息路由
	 * @param router 消息路由
	 * @param result 响应结果，含code与msg
	 * @param url 请求URL
	 * @param requestId 请求id (Request.tag)
	 * @param map 请求参数
	 */
	public void dispatchResponse(MessageRouter router,Map<String, Object> result,String url,String requestId ,Map<String, Object> map){
		// Endpoints with no parser below route this empty Notification2 as their payload.
		Object obj = new Notification2();
		//根据URL判断HTTP请求
		try{
			// result is expected to hold the body under "msg" and an ErrorCode under "code".
			Object json = result.get("msg");
			short requestTypeCode;
			// Matching uses contains and the first branch that matches wins, so the order of these
			// branches decides which endpoint a URL is treated as.
			if(url.contains(ApiEndpoints.getLoginUrl())){
				requestTypeCode = ApiRequestType.login_url.getCode();
			}else if(url.contains(ApiEndpoints.getLogoutUrl())){
				requestTypeCode = ApiRequestType.loginout_url.getCode();
			}else if(url.contains(ApiEndpoints.getQueryUserInfoUrl())){
				requestTypeCode = ApiRequestType.query_userinfo_url.getCode();
			}else if(url.contains(ApiEndpoints.getQueryFriendListUrl())){
				requestTypeCode = ApiRequestType.query_friend_list.getCode();
				obj = parseFriendList(json);
			}else if(url.contains(ApiEndpoints.getUpdateNicknameUrl())){
				requestTypeCode = ApiRequestType.update_nickname_url.getCode();
			}else if(url.contains(ApiEndpoints.getUpdateMarknameUrl())){
				requestTypeCode = ApiRequestType.update_markname_url.getCode();
			}else if(url.contains(ApiEndpoints.getRegisterUrl())){
				requestTypeCode = ApiRequestType.register_url.getCode();
			}else if(url.contains(ApiEndpoints.getSearchFriendByNicknameUrl())){
				requestTypeCode = ApiRequestType.search_friend_by_nickname_url.getCode();
				obj = parseSearchByNickname(json);
			}else if(url.contains(ApiEndpoints.getSearchFriendByKeywordUrl())){
				requestTypeCode = ApiRequestType.search_friend_by_keyword_url.getCode();
				obj = parseSearchByKeyword(json);
			}else if(url.contains(ApiEndpoints.getAddFriendUrl())){
				requestTypeCode = ApiRequestType.add_friend_url.getCode();
			}else if(url.contains(ApiEndpoints.getDeleteFriendUrl())){
				requestTypeCode = ApiRequestType.delete_friend_url.getCode();
			}else if(url.contains(ApiEndpoints.getSendUserMsgUrl())){
				requestTypeCode = ApiRequestType.send_user_msg_url.getCode();
			}else if(url.contains(ApiEndpoints.getAcceptAddFriendUrl())){
				requestTypeCode = ApiRequestType.accept_addfriend_url.getCode();
			}else if(url.contains(ApiEndpoints.getRefuseAddFriendUrl())){
				requestTypeCode = ApiRequestType.refuse_addfriend_url.getCode();
			}else if(url.contains(ApiEndpoints.getMessageListenUrl())){
				requestTypeCode = ApiRequestType.message_listen_url.getCode();
			}else if(url.contains(ApiEndpoints.getSendUserCycleMsgUrl())){
				requestTypeCode = ApiRequestType.send_user_cycle_msg.getCode();
			}else if(url.contains(ApiEndpoints.getQueryCycleMsgUrl())){
				requestTypeCode = ApiRequestType.query_cycle_msg_url.getCode();
				obj = parseCycleMessages(json);
			}else if(url.contains(ApiEndpoints.getUdpP2pInviteUrl())){
				requestTypeCode = ApiRequestType.udpp2p_invite_url.getCode();
				obj = parseInvite(json, map);
			}else if(url.contains(ApiEndpoints.getUdpP2pRefuseInviteUrl())){
				requestTypeCode = ApiRequestType.udpp2p_refuse_invite_url.getCode();
				// Refuse, accept and cancel get a fresh TaskRecord, whatever the body holds.
				obj = new TaskRecord();
			}else if(url.contains(ApiEndpoints.getUdpP2pAcceptInviteUrl())){
				requestTypeCode = ApiRequestType.udpp2p_accept_invite_url.getCode();
				obj = new TaskRecord();
			}else if(url.contains(ApiEndpoints.getUdpP2pCancelUrl())){
				requestTypeCode = ApiRequestType.udpp2p_calcel_url.getCode();
				obj = new TaskRecord();
			}else if(url.contains(ApiEndpoints.getUdpP2pExchangeMsgUrl())){
				requestTypeCode = ApiRequestType.udpp2p_exchange_msg_url.getCode();
			}else if(url.contains(ApiEndpoints.getUpdateDeviceActionUrl())){
				requestTypeCode = ApiRequestType.update_device_action_url.getCode();
			}else if(url.contains(ApiEndpoints.getQueryDeviceListUrl())){
				requestTypeCode = ApiRequestType.query_device_list_url.getCode();
				obj = parseDeviceList(json);
			}else if(url.contains(ApiEndpoints.getSendDeviceMsgUrl())){
				requestTypeCode = ApiRequestType.send_device_msg_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomBatchGetIdUrl())){
				obj = parseChatroomMappings(json);
				requestTypeCode = ApiRequestType.chatroom_batch_get_id_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomTopGetUrl())){
				obj = parseChatroomMedias(json);
				requestTypeCode = ApiRequestType.chatroom_top_get_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomCreateUrl())){
				obj = parseChatroomInfo(json);
				requestTypeCode = ApiRequestType.chatroom_create_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomDeleteUrl())){
				requestTypeCode = ApiRequestType.chatroom_delete_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomJoinUrl())){
				requestTypeCode = ApiRequestType.chatroom_join_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomQuitUrl())){
				requestTypeCode = ApiRequestType.chatroom_quit_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomGetMemberCountUrl())){
				requestTypeCode = ApiRequestType.chatroom_get_member_count_url.getCode();
				obj = parseMemberCount(json);
			}else if(url.contains(ApiEndpoints.getChatroomGetMemberListUrl())){
				obj = parseChatroomMembers(json);
				requestTypeCode = ApiRequestType.chatroom_get_memeber_list_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomSendMsgUrl())){
				requestTypeCode = ApiRequestType.chatroom_send_msg_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomMsgHistoryUrl())){
				requestTypeCode = ApiRequestType.chatroom_msg_history_url.getCode();
				obj = parseChatroomMessages(json);
			}else if(url.contains(ApiEndpoints.getChatroomSendPrivateMsgUrl())){
				requestTypeCode = ApiRequestType.chatroom_send_private_msg_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomChildRoomUrl())){
				requestTypeCode = ApiRequestType.chatroom_child_room_url.getCode();
				obj = parseChildRooms(json);
			}else if(url.contains(ApiEndpoints.getChatroomInviteMemberJoinUrl())){
				requestTypeCode = ApiRequestType.chatroom_invite_member_join_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomAcceptJoinUrl())){
				requestTypeCode = ApiRequestType.chatroom_accept_join_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomRefuseJoinUrl())){
				requestTypeCode = ApiRequestType.chatroom_refuse_join_url.getCode();
			}else if(url.contains(ApiEndpoints.getChatroomBatchAddMemberUrl())){
				requestTypeCode = ApiRequestType.chatroom_batch_add_member_url.getCode();
				obj = parseAddedMemberIds(json);
			}else if(url.contains(ApiEndpoints.getChatroomBatchRemoveMemberUrl())){
				requestTypeCode = ApiRequestType.chatroom_batch_remove_member_url.getCode();
				obj = parseRemovedMemberIds(json);
			}else if(url.contains(ApiEndpoints.getChatroomGetInfoUrl())){
				requestTypeCode = ApiRequestType.chatroom_get_info_url.getCode();
				// The parsed room info is routed as the payload.
				obj = parseRoomInfo(json);
			}else if(url.contains(ApiEndpoints.getChatroomSignalingMsgUrl())){
				requestTypeCode = ApiRequestType.chatroom_signaling_msg_url.getCode();
			}else{
				// 0 marks a URL that matched no endpoint.
				requestTypeCode = 0;
			}
			// Logged before the type lookup, so unmatched URLs are logged too.
			Logger.info("用户请求["+url+"]得到请求状态:"+result.get("code")+"json:"+result.get("msg"));

			ApiRequestType requestType;
			try {
				// requestTypeCode is 0 for an unmatched URL. If fromCode throws, the method
				// returns without routing anything.
				requestType = ApiRequestType.fromCode(Short.valueOf(requestTypeCode));
			} catch (Exception e) {
				Logger.info("访问了一个URL但是这个URL不存在!"+e.getMessage());
				return;
			}


			//1.根据url判断接口，2.根据code判断错误码,3.根据json判断有无detailed_code
			ErrorCode errorCode;
			try {
				// A "code" value of another type fails the cast and the method returns without
				// routing anything.
				errorCode = (ErrorCode) result.get("code");
			} catch (Exception e) {
				Logger.info("客户端请求服务器相应内容解析不到!"+e.getMessage());
				return;
			}
			//根据code、json，获取详细错误码
			short detailedCode = -1;
			//json不为空
			if(json!=null && !"".equals(json.toString().trim())){
				try {
					JSONObject resp = new JSONObject(json.toString());
					if(!resp.isNull("errors")){
						JSONArray jsonArray = resp.getJSONArray("errors");
						//取最后一个错误的errcode，没有错误时为0
						int lastErrcode = 0;
						// Only the last element's errcode survives the loop. For example,
						// [{"errcode":5},{"errcode":9}] gives 9, and an empty array gives 0.
						for(int i = 0; i < jsonArray.length(); i ++){
							JSONObject obj2 = jsonArray.getJSONObject(i);
							lastErrcode = obj2.getInt("errcode");
						}
						detailedCode = (short)lastErrcode;
						//通过detailedCode，获取错误码
						for(ErrorCode code:ErrorCode.values()){
							if(code.getCodeValue().compareTo(detailedCode)==0){
								errorCode = code;
								break;
							}
						}
					}
				} catch (Exception e) {
					// Body parse errors here are only printed, and routing goes on with the error
					// code found so far.
					e.printStackTrace();
					Logger.info("处理http返回body...解析error出错...");
				}
			}

			Notification2 notification = new Notification2();
			notification.setRequestType(requestType);
			notification.setErrorCode(errorCode);
			notification.setCode(detailedCode);
			notification.setRequestId(requestId);

			/*
			 * 对于P2P邀请进行特殊处理
			 */
			if(url.contains(ApiEndpoints.getUdpP2pInviteUrl())){
				TaskRecord task = (TaskRecord) obj;
				obj = task;
				task.setReason(processInviteResult(notification, task));
			}
			// The payload type depends on the matched endpoint: a list, a record, an Integer
			// member count, a TaskRecord, or the placeholder Notification2.
			router.route(notification, obj);
		}catch(Exception exception){
			// Any other failure is printed and logged, and nothing is routed.
			exception.printStackTrace();
			Logger.error("处理用户请求出错..."+exception.getMessage());
		}
	}


	/**
	 * 通过昵称搜索用户
	 */
	public List<UserVO> parseSearchByNickname(Object json){

		// The "users" array is optional, and a missing one yields an empty list. On each entry id
		// is required, while nickname and avatar_url become null when absent.
		List<UserVO> list = new ArrayList<UserVO>();
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject resp = new JSONObject(json.toString());
				if(!resp.isNull("users")){
					JSONArray jsonArray = resp.getJSONArray("users");
					for(int i = 0; i < jsonArray.length(); i ++){
						JSONObject obj = jsonArray.getJSONObject(i);
						UserVO user = new UserVO();
						user.setUserId(obj.getInt("id"));
						user.setNickname(obj.isNull("nickname")?null:obj.getString("nickname"));
						user.setAvatarUrl(obj.isNull("avatar_url")?null:obj.getString("avatar_url"));
						list.add(user);
					}
				}
			}
		} catch (Exception e) {

			Logger.error("处理搜素好友列表出错:"+e.getMessage());
		}
		return list;
	}

	/**
	 * 通过关键字搜索用户
	 */
	public List<UserVO> parseSearchByKeyword(Object json){
		// Reads the same response shape as parseSearchByNickname: optional "users", required id,
		// nullable nickname and avatar_url.
		List<UserVO> list = new ArrayList<UserVO>();
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject resp = new JSONObject(json.toString());
				if(!resp.isNull("users")){
					JSONArray jsonArray = resp.getJSONArray("users");
					for(int i = 0; i < jsonArray.length(); i ++){
						JSONObject obj = jsonArray.getJSONObject(i);
						UserVO user = new UserVO();
						user.setUserId(obj.getInt("id"));
						user.setNickname(obj.isNull("nickname")?null:obj.getString("nickname"));
						user.setAvatarUrl(obj.isNull("avatar_url")?null:obj.getString("avatar_url"));
						list.add(user);
					}
				}
			}
		} catch (Exception e) {

			Logger.error("处理搜素好友列表出错:"+e.getMessage());
		}
		return list;
	}

	/**
	 * 查询好友圈消息，每条消息都带上响应中的cursor
	 */
	public List<CircleMessage> parseCycleMessages(Object json){
		List<CircleMessage> list = new ArrayList<CircleMessage>();
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject resp = new JSONObject(json.toString());
				// The top-level cursor is copied onto every message; when it is absent each
				// message carries null.
				String cursor = null;
				if(!resp.isNull("cursor")){
					cursor = resp.getString("cursor");
				}
				if(!resp.isNull("cycle_msgs")){
					JSONArray jsonArray = resp.getJSONArray("cycle_msgs");
					for(int i = 0; i < jsonArray.length(); i ++){
						CircleMessage device = new CircleMessage();
						JSONObject obj = jsonArray.getJSONObject(i);
						// id, from_user_id, msg_body and sent_at are required; a missing one ends
						// the loop and the messages parsed so far are returned.
						String id = obj.getString("id");
						int from_user_id = obj.getInt("from_user_id");
						String msg_body = obj.getString("msg_body");
						String sent_at = obj.getString("sent_at");
						device.setId(id);
						device.setFromUserId(from_user_id);
						device.setMsgBody(msg_body);
						device.setSentAt(sent_at);
						device.setCursor(cursor);
						list.add(device);

					}
				}
			}
		} catch (Exception e) {

			Logger.error("处理好友圈消息列表出错:"+e.getMessage());
		}
		return list;
	}


	/**
	 * 获取设备列表，device_id相同的设备只保留第一个
	 */
	public List<ChannelRecord> parseDeviceList(Object json){
		List<ChannelRecord> list = new ArrayList<ChannelRecord>();
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject resp = new JSONObject(json.toString());
				if(!resp.isNull("devices")){
					JSONArray jsonArray = resp.getJSONArray("devices");
					for(int i = 0; i < jsonArray.length(); i ++){
						ChannelRecord channel = new ChannelRecord();
						JSONObject obj = jsonArray.getJSONObject(i);
						// device_type is narrowed to short before the DeviceType2 lookup.
						channel.setDeviceType(DeviceType2.fromCode(Short.valueOf((short) obj.getInt("device_type"))));
						channel.setDeviceId(obj.getString( "device_id"));
						channel.setDeviceName(obj.getString("device_name"));
						// A null or missing device_action is replaced by a fixed status text.
						channel.setDeviceAction(obj.isNull("device_action")?"在线中...":obj.getString("device_action"));
						boolean flag = false;
						// Linear scan over the devices kept so far. For example, devices A, B, A
						// yield [A, B], keeping the first A's name and action.
						for(ChannelRecord kept:list){
							if(kept.getDeviceId().equals(channel.getDeviceId())){
								flag = true;
								break;
							}
						}
						if(!flag){
							list.add(channel);
						}
					}
				}
			}
		} catch (Exception e) {

			Logger.error("处理设备列表出错:"+e.getMessage());
		}
		return list;
	}


	/**
	 * 批量查询房间id
	 */
	public List<PlayerRecord> parseChatroomMappings(Object json){
		// Requires a "mappings" array whose entries each have media_type, media_id and room_id.
		// Errors are only printed, and the entries parsed so far are returned.
		List<PlayerRecord> list = new ArrayList<PlayerRecord>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				JSONArray jsonArray = obj.getJSONArray("mappings");
				for(int i = 0; i < jsonArray.length(); i ++){

					PlayerRecord mapping = new PlayerRecord();

					JSONObject obj2 = jsonArray.getJSONObject(i);
					mapping.setMediaType(obj2.getInt("media_type"));
					mapping.setMediaId(obj2.getInt("media_id"));
					mapping.setRoomId(obj2.getString("room_id"));

					list.add(mapping);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 批量查询媒体id
	 */
	public List<PlayerRecord> parseChatroomMedias(Object json){
		// Same shape as parseChatroomMappings, with no room_id read from each entry of the
		// "medias" array.
		List<PlayerRecord> list = new ArrayList<PlayerRecord>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				JSONArray jsonArray = obj.getJSONArray("medias");
				for(int i = 0; i < jsonArray.length(); i ++){
					PlayerRecord media = new PlayerRecord();
					JSONObject obj2 = jsonArray.getJSONObject(i);
					media.setMediaType(obj2.getInt("media_type"));
					media.setMediaId(obj2.getInt("media_id"));

					list.add(media);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 创建聊天室
	 */
	public PlayerRecord parseChatroomInfo(Object json){
		// Returns null for a null or blank body. The record is created before its fields are read,
		// so a missing field returns it partly filled.
		PlayerRecord room = null;
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				room = new PlayerRecord();
				room.setRoomId(obj.getString("room_id"));
				// room_type is narrowed to short before the ChatRoomType lookup.
				room.setRoomType(ChatRoomType.fromCode(Short.valueOf((short) obj.getInt("room_type"))));
				room.setParentRoomId(obj.getString("parent_room_id"));
				room.setCreatorId(obj.getInt("creator_id"));
				room.setTitle(obj.getString("title"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return room;
	}

	/**
	 * 获取房间人数
	 */
	public int parseMemberCount(Object json){
		// An empty body, a missing key and a real count of 0 all return 0. In dispatchResponse the
		// result is boxed into an Integer payload.
		int count = 0;
		try {
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				count = obj.getInt("member_count");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取房间成员列表
	 */
	public List<AlarmRecord> parseChatroomMembers(Object json){
		// Requires a "members" array; each entry needs room_id, user_id, user_nickname,
		// device_type and device_id.
		List<AlarmRecord> list = new ArrayList<AlarmRecord>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				JSONArray jsonArray = obj.getJSONArray("members");
				for(int i = 0; i < jsonArray.length(); i ++){

					JSONObject obj2 = jsonArray.getJSONObject(i);
					AlarmRecord alarm = new AlarmRecord();
					alarm.setRoomId(obj2.getString("room_id"));
					alarm.setUserId(obj2.getInt("user_id"));
					alarm.setUserNickname(obj2.getString("user_nickname"));
					alarm.setDeviceType(DeviceType2.fromCode(Short.valueOf((short) obj2.getInt("device_type"))));
					alarm.setDeviceId(obj2.getString("device_id"));

					list.add(alarm);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 消息历史查询
	 */
	public List<RecordItem> parseChatroomMessages(Object json){
		List<RecordItem> list = new ArrayList<RecordItem>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				// Requires a "msgs" array; the room id is read from each entry's to_room_id field.
				JSONArray jsonArray = obj.getJSONArray("msgs");
				for(int i = 0; i < jsonArray.length(); i ++){

					JSONObject obj2 = jsonArray.getJSONObject(i);
					RecordItem msg = new RecordItem();
					msg.setId(obj2.getString("id"));
					msg.setFromUserId(obj2.getInt("from_user_id"));
					msg.setFromUserNickname(obj2.getString("from_user_nickname"));
					msg.setRoomId(obj2.getString("to_room_id"));
					msg.setMsgBody(obj2.getString("msg_body"));
					msg.setSentAt(obj2.getString("sent_at"));
					// progress_in_seconds is optional and becomes an empty string when absent.
					msg.setProgressInSeconds(obj2.isNull("progress_in_seconds") ? "" : obj2.getString("progress_in_seconds"));

					list.add(msg);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 查询子群
	 */
	public List<PlayerRecord> parseChildRooms(Object json){
		// Requires a "rooms" array whose entries have the same fields as the single room in
		// parseChatroomInfo.
		List<PlayerRecord> list = new ArrayList<PlayerRecord>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				JSONArray jsonArray = obj.getJSONArray("rooms");
				for(int i = 0; i < jsonArray.length(); i ++){

					JSONObject obj2 = jsonArray.getJSONObject(i);
					PlayerRecord room = new PlayerRecord();
					room.setRoomId(obj2.getString("room_id"));
					room.setRoomType(ChatRoomType.fromCode(Short.valueOf((short) obj2.getInt("room_type"))));
					room.setParentRoomId(obj2.getString("parent_room_id"));
					room.setCreatorId(obj2.getInt("creator_id"));
					room.setTitle(obj2.getString("title"));

					list.add(room);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 批量添加成员
	 */
	public List<Integer> parseAddedMemberIds(Object json){
		List<Integer> list = new ArrayList<Integer>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				// Each element of "user_ids" must be an object holding user_id; for example
				// [{"user_id":4},{"user_id":7}] yields [4, 7].
				JSONArray jsonArray = obj.getJSONArray("user_ids");
				for(int i = 0; i < jsonArray.length(); i ++){

					JSONObject obj2 = jsonArray.getJSONObject(i);
					list.add(obj2.getInt("user_id"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 批量移除成员
	 */
	public List<Integer> parseRemovedMemberIds(Object json){
		// Reads the same "user_ids" shape as parseAddedMemberIds.
		List<Integer> list = new ArrayList<Integer>();
		try{
			if(json!=null && !"".equals(json.toString().trim())){
				JSONObject obj = new JSONObject(json.toString());
				JSONArray jsonArray = obj.getJSONArray("user_ids");
				for(int i = 0; i < jsonArray.length(); i ++){

					JSONObject obj2 = jsonArray.getJSONObject(i);
					list.add(obj2.getInt("user_id"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获取房间信息
	 */
	public PlayerRecord parseRoomInfo(Object json){
	    // Reads the same fields as parseChatroomInfo and returns null for a null or blank body.
	    PlayerRecord room = null;
	    try {
	        if(json!=null && !"".equals(json.toString().trim())){
	            JSONObject obj = new JSONObject(json.toString());
	            room = new PlayerRecord();
	            room.setRoomId(obj.getString("room_id"));
	            room.setRoomType(ChatRoomType.fromCode(Short.valueOf((short) obj.getInt("room_type"))));
	            room.setParentRoomId(obj.getString("parent_room_id"));
	            room.setCreatorId(obj.getInt("creator_id"));
	            room.setTitle(obj.getString("title"));
	        }

	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return room;
	 }
}
