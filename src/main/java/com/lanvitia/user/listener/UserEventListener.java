package com.lanvitia.user.listener;

import com.lanvitia.user.protocol.ChatRoomType;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType2;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.DeviceRecord;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.UserVO;

import java.util.List;

/**
 * Base for user event callbacks. Every method has an empty body, so a subclass overrides only the
 * events it handles, and any event it does not override is dropped without notice. Being abstract,
 * it must still be subclassed, even as an anonymous class with no overrides.
 */
public abstract class UserEventListener {

    public void onLoginSuccess2() { } 

    /**
     * The status here is an int. onShortCode carries a short, so values outside -32768..32767 can
     * only arrive through this form.
     */
    public void onErrorCode(int status) { } 

    public void onErrorMessage(int status, String reason) { } 

    /**
     * Device ids are int here but String in onDeviceStatus, so matching the two needs a
     * conversion.
     */
    public void onDeviceEvent(int deviceId, String text, String extra) { } 

    public void onDeviceInfo(int deviceId, String deviceHost, String devicePort, String config) { } 

    public void onChatEvent(ChatType chatType, String username, int deviceId) { } 

    public void onDeviceTypeEvent(DeviceType2 deviceType, String id, String name, String devicePort) { } 

    public void onMessage(String message) { } 

    public void onDeviceTypeInfo(String deviceType, int deviceId, String deviceHost, DeviceType2 recordType, String devicePort) { } 

    public void onChannelInfo(String deviceType, int deviceId, String deviceHost, String devicePort) { } 

    public void onChannelDetail(String deviceType, int deviceId, String deviceHost, String devicePort, String detail, String extra) { } 

    public void onChannelFull(String deviceType, int deviceId, String deviceHost, String devicePort, String detail, String extra, String note) { } 

    public void onRoomEvent(String username, ChatRoomType roomType, String roomName, int messageCount, String message) { } 

    public void onPairResult(String destination, String result) { } 

    public void onUserInfo(String sourceId, String msgType, String content, String message) { } 

    /**
     * A short status limits values to -32768..32767; the same holds for every (String, short)
     * callback below.
     */
    public void onStatus(String messageId, short status) { } 

    public void onStatusValue(String messageId, short status, int value) { } 

    public void onUserVO(String sourceId, short msgType, UserVO userVO) { } 

    public void onPlayer(String username, short playerId, PlayerRecord playerRecord) { } 

    public void onStringResult(String username, short msgType, String params, String result) { } 

    public void onUserList(String sourceId, short msgType, List<UserVO> userList) { } 

    public void onShortCode(short status) { } 

    public void onLogout() { } 

    public void onStatusCode(int statusCode) { } 

    public void onCodeMessage(int code, String message) { } 

    public void onDeviceTypeResult(DeviceType2 type, String id, String name, String value) { } 

    public void onDeviceName(String name) { } 

    public void onDeviceTypeDetail(String key, int number, String text, DeviceType2 type, String extra) { } 

    public void onDeviceDetail(String key, int number, String text, String extra) { } 

    public void onDeviceFull(String key, int number, String text, String extra, String detail, String note) { } 

    public void onRoomDetail(String roomId, ChatRoomType roomType, String roomName, int memberCount, String message) { } 

    public void onStringPair(String key, String value) { } 

    public void onDeviceStatus(String deviceId, short status) { } 

    public void onPlayerDetail(String username, short playerId, PlayerRecord playerRecord) { } 

    public void onUserListResult(String sourceUid, short count, List<UserVO> userList) { } 

    public void onTimeout() { } 

    public void onCount(int count) { } 

    public void onDeviceTypeUpdate(DeviceType2 type, String recordId, String name, String address) { } 

    public void onNameChanged(String status) { } 

    public void onStatusUpdate(String id, short status) { } 

    public void onUserListUpdate(String username, short updateType, List<UserVO> userList) { } 

    public void onReset() { } 

    public void onDeviceTypeAdded(DeviceType2 deviceType, String id, String name, String ip) { } 

    public void onDeleted(String deletedId) { } 

    public void onTypeUpdate(String id, short type) { } 

    /**
     * The update callbacks come in pairs, one for a single item and one for a list, such as
     * onKeyUpdate and onKeyListUpdate. Overriding one of a pair does not bring the other, so both
     * must be overridden to receive single and list updates.
     */
    public void onDeviceListUpdate(String username, short updateType, List<DeviceRecord> deviceList) { } 

    public void onStart() { } 

    public void onRecordUpdate(String recordId, short recordType) { } 

    public void onChannelListUpdate(String id, short type, List<ChannelRecord> channelList) { } 

    public void onStop() { } 

    public void onItemUpdate(String id, short type) { } 

    public void onPlayerListUpdate(String id, short type, List<PlayerRecord> playerList) { } 

    public void onGroupUpdate(String groupId, short operationCode) { } 

    public void onGroupListUpdate(String id, short type, List<PlayerRecord> playerList) { } 

    public void onHandleUpdate(String id, short type) { } 

    public void onAlarmListUpdate(String id, short type, List<AlarmRecord> alarmList) { } 

    public void onScheduleUpdate(String id, short type) { } 

    public void onRecordListUpdate(String id, short type, List<RecordItem> itemList) { } 

    public void onJobUpdate(String jobId, short operationCode) { } 

    public void onJobListUpdate(String username, short jobType, List<PlayerRecord> jobList) { } 

    public void onKeyUpdate(String id, short type) { } 

    public void onKeyListUpdate(String id, short type, List<Integer> keyList) { } 

    public void onLevelUpdate(String id, short type) { } 

    public void onLevelListUpdate(String id, short type, List<Integer> levelList) { } 

    public void onMarkUpdate(String messageId, short messageType) { } 

    public void onNoteUpdate(String id, short type) { } 

    public void onOptionUpdate(String id, short type) { } 

    public void onPriorityUpdate(String id, short value) { } 

    public void onQueueUpdate(String id, short status) { } 

    public void onRangeUpdate(String id, short value) { } 

    public void onSlotUpdate(String id, short type) { } 

    public void onTagUpdate(String id, short level) { } 

    public void onUnitUpdate(String id, short value) { } 

    public void onVersionUpdate(String id, short status) { } 

    public void onWindowUpdate(String versionId, short status) { } 

    public void onXUpdate(String id, short value) { } 

    public void onYUpdate(String id, short value) { } 

}
