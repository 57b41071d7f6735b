/*
 * Turns a server push batch, a JSON string stored under the "msg" key of a map, into Notification2
 * objects and forwards the recognised ones through the caller's EventRelay under the
 * TargetType.REQUEST key. handleMessages parses the batch and maps each entry's msg_type to a
 * PushMessageType. It then fills a record type chosen per case: ScheduleRecord for friend events,
 * ChannelRecord for device events, TaskRecord for p2p invites, and RecordItem, AlarmRecord,
 * PlayerRecord or AccountRecord for rooms. For some types it first updates shared state held in
 * AppConfig: the friend list, the channel records and the stored p2p invites. The send* methods
 * forward single notifications that carry only a status, for no network, an expired login and a
 * gateway timeout.
 */
package com.lanvitia.user.network;

import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.api.LoginManager;
import com.lanvitia.user.dispatch.EventRelay;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.ChatRoomType;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.protocol.TargetType;
import com.lanvitia.user.util.LocalStorage;
import com.lanvitia.user.util.Logger;
import com.lanvitia.user.vo.AccountRecord;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.ScheduleRecord;
import com.lanvitia.user.vo.TaskRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息处理
 */

public class MessageHandler {
    /**
     * Created on first use by getInstance; the class keeps no other fields, so every caller shares
     * one handler whose state all lives in AppConfig and LocalStorage.
     */
    private static MessageHandler instance = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private MessageHandler() {
    }

    public static MessageHandler getInstance() {
        // The first call constructs the handler, and every later call returns that same object.
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    /**
     * 处理推送回来的数据
     *
     * @param event
     * @param map
     * @throws JSONException
     */
    public void handleMessages(EventRelay event, Map<String, Object> map) throws JSONException {

        // These keep their defaults unless the whole payload parses. success is set only after
        // msgs is read, so a payload that is not valid JSON or lacks "msgs" leaves nothing to
        // process.
        String cursor = "";
        JSONArray msgs = null;
        boolean success = false;

        try {
            // A missing, null or blank "msg" entry skips parsing, and the method then returns
            // without forwarding anything. The entry is read through toString, so any object whose
            // text is JSON works.
            if (map.get("msg") != null && !"".equals(map.get("msg").toString().trim())) {
                JSONObject jsonObject = new JSONObject(map.get("msg").toString());
                if (!jsonObject.isNull("cursor")) {
                    // The cursor is taken only when the key is present and not JSON null;
                    // otherwise it stays an empty string.
                    cursor = jsonObject.getString("cursor");//下一页游标
                }
                // getJSONArray throws if "msgs" is missing or is not an array, which lands in the
                // catch below with success still false.
                msgs = jsonObject.getJSONArray("msgs");
                success = true;
            }

        } catch (Exception e) {
            // Parse failures are only printed. The method then falls through and, with success
            // still false, forwards nothing.
            e.printStackTrace();
        }

        // Exceptions inside this loop are not caught here. A JSONException from a missing required
        // key or a non-object entry, or a NumberFormatException from a non-numeric msg_type or
        // type, leaves handleMessages at that entry, so the later entries of the batch are not
        // handled.
        if (success && msgs != null) {
            short code;
            JSONObject value = null;
            // An entry without "value" gets an empty object, not the previous entry's one.
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject msgsDetail = msgs.getJSONObject(i);
                // msg_type is read as text and parsed to a short, so "12" gives 12; non-numeric
                // text or a number outside the short range throws.
                code = Short.valueOf(msgsDetail.getString("msg_type"));
                value = msgsDetail.isNull("value") ? new JSONObject() : msgsDetail.getJSONObject("value");
                Notification2 notification = new Notification2();
                // The status carries the raw type code so receivers can tell the payload kind
                // apart. The extra, TargetType.REQUEST as a string, is also the key that every
                // forward in this class uses.
                notification.setStatus(code);
                notification.setExtra(TargetType.REQUEST.toString());

                PushMessageType type = PushMessageType.fromCode(code);
                if (type == null) {
                    continue; // unknown types are dropped; the rest of the batch still runs
                }
                switch (type) {//消息处理

                    // A login conflict ignores value entirely; only the fixed text goes out.
                    case LOGIN_ERROR:
                        ScheduleRecord sr = new ScheduleRecord();
                        sr.setContent("登陆冲突");
                        notification.setContent(sr);
                        event.forward(notification.getExtra(), notification);

                        break;
                    //    申请好友;
                    case FRIEND_APPLY:
                        ScheduleRecord friendRequestModel = new ScheduleRecord();
                        // from_user_id is required, and getInt throws if it is absent. The avatar,
                        // nickname and verify message become null when they are missing or JSON
                        // null.
                        friendRequestModel.setUserId(value.getInt("from_user_id"));
                        friendRequestModel.setAvatarUrl(value.isNull("from_user_avatar_url") ? null : value.getString("from_user_avatar_url"));
                        friendRequestModel.setNickname(value.isNull("from_user_nickname") ? null : value.getString("from_user_nickname"));
                        friendRequestModel.setVerifyMsg(value.isNull("verify_msg") ? null : value.getString("verify_msg"));
                        friendRequestModel.setContent("有人向你申请好友");
                        notification.setContent(friendRequestModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //同意添加您为好友;
                    case FRIEND_AGREE_YOUR_APPLY:
                        ScheduleRecord responseModel = new ScheduleRecord();
                        responseModel.setUserId(value.getInt("related_user_id"));
                        responseModel.setNickname(value.isNull("related_user_nickname") ? null : value.getString("related_user_nickname"));
                        responseModel.setAvatarUrl(value.isNull("related_user_avatar_url") ? null : value.getString("related_user_avatar_url"));
                        responseModel.setContent("好友申请被接受");
                        notification.setContent(responseModel);
                        // The local friend list is updated before forwarding, so the new friend,
                        // marked online, is already in AppConfig.getUsers() when the notification
                        // goes out.
                        updateFriendList(responseModel, true);//在接收端添加上
                        event.forward(notification.getExtra(), notification);
                        break;
                    //    被好友删除
                    case YOUR_BY_REMOVE_FRIEND:
                        ScheduleRecord byRemoveFriendModel = new ScheduleRecord();
                        byRemoveFriendModel.setUserId(value.getInt("related_user_id"));
                        byRemoveFriendModel.setContent("你被好友移除好友关系");
                        notification.setContent(byRemoveFriendModel);
                        // The user is removed from the friend list before forwarding; an id that
                        // is not in the list changes nothing.
                        updateFriendList(byRemoveFriendModel, false);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	好友上线
                    case YOUR_FRIEND_LINE:
                        ScheduleRecord FriendOnlineModel = new ScheduleRecord();
                        FriendOnlineModel.setUserId(value.getInt("related_user_id"));
                        FriendOnlineModel.setContent("好友上线");
                        notification.setContent(FriendOnlineModel);
                        // This only flips the online flag of an existing friend; an unknown id
                        // does not add one.
                        updateOnlineState(FriendOnlineModel, true);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	好友下线
                    case YOUR_FRIEND_OFFLINE:
                        ScheduleRecord FriendOfflineModel = new ScheduleRecord();
                        FriendOfflineModel.setUserId(value.getInt("related_user_id"));
                        FriendOfflineModel.setContent("好友离线");
                        notification.setContent(FriendOfflineModel);
                        updateOnlineState(FriendOfflineModel, false);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	好友改昵称
                    case FRIEND_NICKNAME_UPDATE:
                        ScheduleRecord scheduleModel = new ScheduleRecord();
                        scheduleModel.setUserId(value.getInt("related_user_id"));
                        // Unlike FRIEND_APPLY, the nickname here is read with getString and has no
                        // null fallback, so a missing key throws and ends the batch.
                        scheduleModel.setNickname(value.getString("related_user_nickname"));
                        notification.setContent(scheduleModel);
                        updateNickname(scheduleModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	好友改头像
                    case FRIEND_AVATAR_UPDATE:
                        ScheduleRecord af = new ScheduleRecord();
                        af.setUserId(value.getInt("related_user_id"));
                        af.setAvatarUrl(value.getString("related_user_avatar_url"));
                        notification.setContent(af);
                        updateAvatar(af);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	好友消息
                    case FRIEND_MESSAGE:
                        // Plain friend messages are only forwarded; nothing is stored locally.
                        ScheduleRecord messageModel = new ScheduleRecord();
                        messageModel.setId(value.getString("id"));//消息id
                        messageModel.setUserId(value.getInt("from_user_id"));//消息来源好友id
                        messageModel.setContent(value.getString("msg_body"));//消息内容
                        messageModel.setSentAt(value.getString("sent_at"));//时间
                        notification.setContent(messageModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //	自己的好友转发了一条自己发给他的消息
                    case FRIEND_SHARE_YOUR_MESSAGE:
                        // Built exactly like FRIEND_MESSAGE from the same keys; only the status
                        // code lets receivers tell a shared message from a direct one.
                        ScheduleRecord shareModel = new ScheduleRecord();
                        shareModel.setId(value.getString("id"));//消息id
                        shareModel.setUserId(value.getInt("from_user_id"));//消息来源好友id
                        shareModel.setContent(value.getString("msg_body"));//消息内容
                        shareModel.setSentAt(value.getString("sent_at"));//时间
                        notification.setContent(shareModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //其他设备消息,设备更新(设备离线，设置在线等)
                    case OTHER_DEVICE_UPDATE:
                        ChannelRecord deviceModel3 = new ChannelRecord();
                        // The int device_type is narrowed to a short before the lookup, so a value
                        // such as 65537 wraps to 1.
                        deviceModel3.setDeviceType(DeviceType2.fromCode((short) value.getInt("device_type")));
                        deviceModel3.setDeviceId(value.getString("device_id"));
                        deviceModel3.setDeviceName(value.getString("device_name"));//设备名称
                        String st;
                        // A missing or null device_action is shown as the fixed online text rather
                        // than left empty.
                        if (value.isNull("device_action")) {
                            st = "在线中...";
                        } else {
                            st = value.getString("device_action");
                        }
                        deviceModel3.setDeviceAction(st);//设备状态
                        notification.setDevice(deviceModel3);
                        checkDevice(deviceModel3);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //其他设备消息,设备上线
                    case OTHER_DEVICE_USER_LINE:
                        ChannelRecord deviceModel4 = new ChannelRecord();
                        deviceModel4.setDeviceType(DeviceType2.fromCode((short) value.getInt("device_type")));
                        deviceModel4.setDeviceId(value.getString("device_id"));
                        deviceModel4.setDeviceName(value.getString("device_name"));//设备名称
                        String st1;
                        if (value.isNull("device_action")) {
                            st1 = "在线中...";
                        } else {
                            st1 = value.getString("device_action");
                        }
                        deviceModel4.setDeviceAction(st1);//设备状态
                        notification.setDevice(deviceModel4);
                        // Any stored channel with the same deviceName is replaced, and this one is
                        // put first before listeners are notified.
                        updateDevice(deviceModel4, true);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //其他设备消息,设备离线
                    case OTHER_DEVICE_USER_OFFLINE:
                        ChannelRecord deviceModel5 = new ChannelRecord();
                        deviceModel5.setDeviceType(DeviceType2.fromCode((short) value.getInt("device_type")));
                        deviceModel5.setDeviceId(value.getString("device_id"));
                        deviceModel5.setDeviceName(value.getString("device_name"));//设备名称
                        // Unlike the two device cases above, device_action has no default here and
                        // must be present.
                        deviceModel5.setDeviceAction(value.getString("device_action"));
                        notification.setDevice(deviceModel5);
                        // With isLine set to false, the matching channel is only removed and not
                        // added again.
                        updateDevice(deviceModel5, false);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //其他端对当前设备
                    case CURRENT_DEVICE_MSG:
                        // This record fills msgBody and sentAt, which the other device pushes
                        // leave null, and no deviceName or deviceAction.
                        ChannelRecord deviceModel6 = new ChannelRecord();
                        // The device identity comes from the from_ keys of the sending device, not
                        // from the device_ keys used by the other device pushes.
                        deviceModel6.setDeviceType(DeviceType2.fromCode((short) value.getInt("from_device_type")));
                        deviceModel6.setDeviceId(value.getString("from_device_id"));
                        deviceModel6.setMsgBody(value.getString("msg_body"));
                        deviceModel6.setSentAt(value.getString("sent_at"));//时间
                        notification.setDevice(deviceModel6);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //p2p请求
                    case INVITE_RQUEST:
                        TaskRecord taskModel = new TaskRecord();
                        // type arrives as text and is parsed to a short before the ChatType
                        // lookup, so non-numeric text throws NumberFormatException out of
                        // handleMessages.
                        taskModel.setP2pType(ChatType.findByCode(Short.valueOf(value.getString("type"))));
                        taskModel.setUdpp2pId(value.getString("udpp2p_id"));
                        taskModel.setFriendId(value.getInt("inviter_id"));
                        notification.setInvite(taskModel);
                        // The invite is saved to the stored p2p list before forwarding, replacing
                        // any earlier invite from the same friend with the same type.
                        saveP2pInvite(taskModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //拒绝p2p申请
                    case REFUSE_INVITE_RQUEST:
                        TaskRecord inviteRequestModel = new TaskRecord();
                        // A refusal carries only the session id; with no udpp2p_id, the forwarded
                        // TaskRecord is empty.
                        if (!value.isNull("udpp2p_id")) {
                            inviteRequestModel.setUdpp2pId(value.getString("udpp2p_id"));
                        }
                        notification.setInvite(inviteRequestModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //接受p2p申请
                    case ACCEPT_INVITE_RQUEST:
                        TaskRecord acceptInviteModel = new TaskRecord();
                        if (!value.isNull("udpp2p_id")) {
                            acceptInviteModel.setUdpp2pId(value.getString("udpp2p_id"));
                        }
                        notification.setInvite(acceptInviteModel);
                        event.forward(notification.getExtra(), notification);
                        break;

                    //取消p2p申请
                    case CANCEL_INVITE_RQUEST:
                        TaskRecord cancelInviteModel = new TaskRecord();
                        // reason defaults to an empty string only when udpp2p_id is present;
                        // without an id, neither field is set.
                        if (!value.isNull("udpp2p_id")) {
                            cancelInviteModel.setUdpp2pId(value.getString("udpp2p_id"));
                            cancelInviteModel.setReason(value.isNull("reason") ? "" : value.getString("reason"));
                        }
                        notification.setInvite(cancelInviteModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //通知另外一个设备要处理这个消息
                    case NOTICE_OTHER_DEVICE_MSG:
                        TaskRecord noticeModel = new TaskRecord();
                        if (!value.isNull("udpp2p_id")) {
                            noticeModel.setUdpp2pId(value.getString("udpp2p_id"));
                        }
                        notification.setInvite(noticeModel);
                        event.forward(notification.getExtra(), notification);
                        break;

                    //udpp2p_id 信令
                    case SIGNALING_EXCHANGE_MESSAGE:
                        TaskRecord udpp2pIdModel = new TaskRecord();
                        if (!value.isNull("udpp2p_id")) {
                            udpp2pIdModel.setUdpp2pId(value.getString("udpp2p_id"));
                        }
                        if (!value.isNull("message")) {
                            // The signaling text from "message" travels in the reason field of the
                            // TaskRecord.
                            udpp2pIdModel.setReason(value.getString("message"));
                        }
                        notification.setInvite(udpp2pIdModel);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //音视频直播公共群房间消息
                    case MEDIA_CHATROOM_MSG:
                        RecordItem recordModelChat = new RecordItem();//聊天数据
                        recordModelChat.setId(value.getString("id"));
                        recordModelChat.setFromUserId(value.getInt("from_user_id"));
                        recordModelChat.setFromUserNickname(value.getString("from_user_nickname"));
                        recordModelChat.setRoomId(value.getString("to_room_id"));
                        recordModelChat.setMsgBody(value.getString("msg_body"));
                        recordModelChat.setSentAt(value.getString("sent_at"));
                        // Only this live-room case copies progress_in_seconds. Otherwise it
                        // matches MUCROOM_MSG, and both read the room from to_room_id.
                        recordModelChat.setProgressInSeconds(value.getString("progress_in_seconds"));
                        notification.setChatRoom(recordModelChat);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间文字消息
                    case MUCROOM_PRIVATE_MSG:
                        RecordItem recordModelChat2 = new RecordItem();//聊天数据
                        recordModelChat2.setId(value.getString("id"));
                        // Private room messages take the room from room_id, not from to_room_id as
                        // the public room cases do.
                        recordModelChat2.setRoomId(value.getString("room_id"));
                        recordModelChat2.setFromUserId(value.getInt("from_user_id"));
                        recordModelChat2.setFromUserNickname(value.getString("from_user_nickname"));
                        recordModelChat2.setMsgBody(value.getString("msg_body"));
                        recordModelChat2.setSentAt(value.getString("sent_at"));
                        notification.setChatRoom(recordModelChat2);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间成员加入
                    case MUCROOM_MEMBER_JOIN:
                        AlarmRecord recordModelChat3 = new AlarmRecord();
                        recordModelChat3.setRoomId(value.getString("room_id"));
                        recordModelChat3.setUserId(value.getInt("user_id"));
                        // The nickname falls back to an empty string, while the room, user and
                        // device fields are all required.
                        recordModelChat3.setUserNickname(value.isNull("user_nickname") ? "" : value.getString("user_nickname"));
                        recordModelChat3.setDeviceType(DeviceType2.fromCode((short) value.getInt("device_type")));
                        recordModelChat3.setDeviceId(value.getString("device_id"));
                        notification.setMember(recordModelChat3);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间成员退出
                    case MUCROOM_MEMBER_QUIT:
                        AlarmRecord recordModelChat4 = new AlarmRecord();
                        recordModelChat4.setRoomId(value.getString("room_id"));
                        recordModelChat4.setUserId(value.getInt("user_id"));
                        recordModelChat4.setUserNickname(value.isNull("user_nickname") ? "" : value.getString("user_nickname"));
                        recordModelChat4.setDeviceType(DeviceType2.fromCode((short) value.getInt("device_type")));
                        recordModelChat4.setDeviceId(value.getString("device_id"));
                        notification.setMember(recordModelChat4);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间被创建
                    case MUCROOM_CREATED:
                        PlayerRecord cm = new PlayerRecord();
                        cm.setRoomId(value.getString("room_id"));
                        // room_type is narrowed to a short before the ChatRoomType lookup.
                        // parent_room_id is required and read with getString, while a missing
                        // title becomes an empty string.
                        cm.setRoomType(ChatRoomType.fromCode((short) value.getInt("room_type")));
                        cm.setParentRoomId(value.getString("parent_room_id"));
                        cm.setCreatorId(value.getInt("creator_id"));
                        cm.setTitle(value.isNull("title") ? "" : value.getString("title"));
                        notification.setRoom(cm);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间被删除
                    case MUCROOM_DELETED:
                        // A deletion carries only the room id.
                        PlayerRecord cm3 = new PlayerRecord();
                        cm3.setRoomId(value.getString("room_id"));
                        notification.setRoom(cm3);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //被邀请进入房间
                    case MUCROOM_INVITATION:
                        // Filled from the same keys as MUCROOM_CREATED; receivers tell the two
                        // apart by status.
                        PlayerRecord cm4 = new PlayerRecord();
                        cm4.setRoomId(value.getString("room_id"));
                        cm4.setRoomType(ChatRoomType.fromCode((short) value.getInt("room_type")));
                        cm4.setParentRoomId(value.getString("parent_room_id"));
                        cm4.setCreatorId(value.getInt("creator_id"));
                        cm4.setTitle(value.isNull("title") ? "" : value.getString("title"));
                        notification.setRoom(cm4);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //房间信令
                    case MUCROOM_SIGNALING_MSG:
                        AccountRecord recordModelChat6 = new AccountRecord();
                        recordModelChat6.setRoomId(value.getString("room_id"));
                        recordModelChat6.setFromDeviceId(value.getString("from_device_id"));
                        recordModelChat6.setMessage(value.getString("message"));
                        recordModelChat6.setSentAt(value.getString("sent_at"));
                        // Room signaling goes out as the notification's attachment, not in its
                        // room or chat fields.
                        notification.setAttachment(recordModelChat6);
                        event.forward(notification.getExtra(), notification);
                        break;
                    //公共群文字消息
                    case MUCROOM_MSG:
                        RecordItem recordModelChat7 = new RecordItem();//聊天数据
                        recordModelChat7.setId(value.getString("id"));
                        recordModelChat7.setFromUserId(value.getInt("from_user_id"));
                        recordModelChat7.setFromUserNickname(value.getString("from_user_nickname"));
                        recordModelChat7.setRoomId(value.getString("to_room_id"));
                        recordModelChat7.setMsgBody(value.getString("msg_body"));
                        recordModelChat7.setSentAt(value.getString("sent_at"));
                        notification.setChatRoom(recordModelChat7);
                        event.forward(notification.getExtra(), notification);
                        break;

                    // Known types that have no case here, such as NO_NETWORK, LOGIN_OUT_OF_DATE
                    // and GATE_AWAY_504, are skipped without forwarding; the send* methods emit
                    // those instead.
                    default:
                        break;
                }
            }

        }
    }

    /**
     * 更新好友列表
     *
     * @param scheduleModel
     * @param isAddFriend
     */
    private void updateFriendList(ScheduleRecord scheduleModel, boolean isAddFriend) {
        // A null record is ignored. Adding is idempotent by userId: an existing friend is left as
        // it is, and otherwise a new UserVO with the record's nickname and avatar, marked online,
        // is appended. Removing deletes only the first entry with that userId.
        if (scheduleModel != null) {
            boolean isHas = false;
            if (isAddFriend) {
                for (UserVO u : AppConfig.getUsers()) {
                    if (u.getUserId() == scheduleModel.getUserId()) {
                        isHas = true;
                        break;
                    }
                }
                if (!isHas) {
                    UserVO u = new UserVO();
                    u.setUserId(scheduleModel.getUserId());
                    u.setNickname(scheduleModel.getNickname());
                    u.setAvatarUrl(scheduleModel.getAvatarUrl());
                    u.setOnline(true);
                    AppConfig.getUsers().add(u);
                }
            } else {
                // An index loop is used so the list can be modified, and the break right after
                // remove stops the scan before it walks over shifted indices.
                for (int j = 0; j < AppConfig.getUsers().size(); j++) {
                    if (AppConfig.getUsers().get(j).getUserId() == scheduleModel.getUserId()) {
                        AppConfig.getUsers().remove(j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 没有网络
     */
    public void sendNoNetwork(EventRelay event) {
        // The status is the NO_NETWORK code, looked up from the constant's string form. The
        // notification has no content and is forwarded under the same REQUEST key as pushed
        // messages.
        Notification2 notification = new Notification2();
        notification.setStatus(PushMessageType.getCodeByDescription(PushMessageType.NO_NETWORK.toString()));
        notification.setExtra(TargetType.REQUEST.toString());
        event.forward(notification.getExtra(), notification);
    }

    /**
     * 更新设备
     *
     * @param deviceModel
     * @param isLine
     */
    public void updateDevice(ChannelRecord deviceModel, boolean isLine) {
        // Channels are keyed by deviceName. At most one matching entry is removed before the online
        // device is re-inserted at index 0, so the most recently online device comes first.
        for (int j = 0; j < AppConfig.getChannelRecords().size(); j++) {
            // Stored records are compared by deviceName with equals, so a stored record whose name
            // is null would throw here.
            if (AppConfig.getChannelRecords().get(j).getDeviceName().equals(deviceModel.getDeviceName())) {
                AppConfig.getChannelRecords().remove(j);
                break;
            }
        }
        // Example: with records [A, B, C], B coming online gives [B, A, C], while B going offline
        // gives [A, C].
        if (isLine) {
            AppConfig.getChannelRecords().add(0, deviceModel);
        }
    }

    /**
     * Sets the flag on the first friend whose userId matches; if no friend matches, nothing
     * changes and no friend is added.
     */
    public void updateOnlineState(ScheduleRecord scheduleModel, boolean isOnline) {
        for (UserVO u : AppConfig.getUsers()) {
            if (u.getUserId() == scheduleModel.getUserId()) {
                u.setOnline(isOnline);
                break;
            }
        }
    }

    /**
     * 修改昵称
     */
    public void updateNickname(ScheduleRecord scheduleModel) {
        // The new nickname is set before logging, so the log line shows the changed name.
        for (UserVO u : AppConfig.getUsers()) {
            if (u.getUserId() == scheduleModel.getUserId()) {
                u.setNickname(scheduleModel.getNickname());
                Logger.info("用户[" + u.getNickname() + "]修改昵称!");
                break;
            }
        }
    }

    /**
     * 修改头像
     *
     * @param af
     */
    public void updateAvatar(ScheduleRecord af) {
        // Only the first matching friend is updated; the log shows that friend's nickname and the
        // new avatar URL.
        for (UserVO u : AppConfig.getUsers()) {
            if (u.getUserId() == af.getUserId()) {
                u.setAvatarUrl(af.getAvatarUrl());
                Logger.info("用户[" + u.getNickname() + "]修改头像!" + u.getAvatarUrl());
                break;
            }
        }
    }

    /**
     * Same shape as sendNoNetwork, but with the LOGIN_OUT_OF_DATE status code.
     */
    public void sendLoginOutOfDate(EventRelay event) {
        Notification2 notification = new Notification2();
        notification.setStatus(PushMessageType.getCodeByDescription(PushMessageType.LOGIN_OUT_OF_DATE.toString()));
        notification.setExtra(TargetType.REQUEST.toString());
        event.forward(notification.getExtra(), notification);
    }

    /**
     * 本地存储p2p邀请数据
     *
     * @param invite
     */
    public void saveP2pInvite(TaskRecord invite) {
        // When the in-memory list is empty, it is first filled from LocalStorage, so the duplicate
        // check and the save below also cover invites stored earlier. Any load failure is
        // swallowed, and the method carries on with whatever the list then holds.
        try {
            if (AppConfig.getP2pInfoList().size() == 0) {
                LocalStorage.loadP2pInfo();
            }
        } catch (Exception e) {
        }
        //删除掉相同的数据
        for (int i = 0; i < AppConfig.getP2pInfoList().size(); i++) {
            Map<String, Object> map = AppConfig.getP2pInfoList().get(i);
            // An entry matches when myId is the logged-in user's id and friendId and p2pType equal
            // the invite's. Values are parsed from toString, so stored numbers and numeric strings
            // compare alike. This needs a logged-in channel from LoginManager.
            if (Integer.parseInt(map.get("myId").toString()) == LoginManager.getInstance().getChannel().getUser().getUserId() &&
                    Integer.parseInt(map.get("friendId").toString()) == invite.getFriendId() &&
                    Short.parseShort(map.get("p2pType").toString()) == invite.getP2pType().getCode()) {
                // i-- after remove keeps the index on the element that slid into place. For
                // example, removing index 1 of [a, b, c] re-checks c at index 1, so every match is
                // removed, not only the first.
                AppConfig.getP2pInfoList().remove(i--);//替换

            }
        }

        // The new invite is appended after the duplicates are gone, so each user, friend and type
        // combination keeps one entry, holding the latest udpp2p_id.
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("myId", LoginManager.getInstance().getChannel().getUser().getUserId());
        map1.put("friendId", invite.getFriendId());
        map1.put("p2pType", invite.getP2pType().getCode());
        map1.put("udpp2p_id", invite.getUdpp2pId());
        AppConfig.getP2pInfoList().add(map1);
        // The whole list, not just the new entry, is written back to storage.
        LocalStorage.saveP2pInfo(AppConfig.getP2pInfoList());

    }

    /**
     * 网关超时(504)
     *
     * @param event
     */
    public void sendGateAway(EventRelay event) {
        // Same shape as sendNoNetwork, but with the GATE_AWAY_504 status code.
        Notification2 notification = new Notification2();
        notification.setStatus(PushMessageType.getCodeByDescription(PushMessageType.GATE_AWAY_504.toString()));
        notification.setExtra(TargetType.REQUEST.toString());
        event.forward(notification.getExtra(), notification);
    }

    /**
     * 检查设备是否在本地
     *
     * @param deviceModel
     */
    public void checkDevice(ChannelRecord deviceModel) {
        for (ChannelRecord d : AppConfig.getChannelRecords()) {
            if (d.getDeviceName().equals(deviceModel.getDeviceName())) {
                break;
            }
        }
    }
}
