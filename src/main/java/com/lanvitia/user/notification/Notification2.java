/*
 * Carries one push notification or API result to the EventDispatcher. status holds the type code
 * that NotificationListener maps through PushMessageType. Every field is set independently through
 * plain setters with no checks. A sender fills only the slots its type needs, and the rest keep
 * their defaults: null for objects, 0 for status and -1 for code. Readers must therefore pick the
 * payload slot that matches the status.
 */
package com.lanvitia.user.notification;

import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.vo.AccountRecord;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.PlayerRecord;
import com.lanvitia.user.vo.RecordItem;
import com.lanvitia.user.vo.ScheduleRecord;
import com.lanvitia.user.vo.TaskRecord;

/**
 * 推送消息
 */
public class Notification2 {

    /**
     * 错误编码，默认 -1
     */
    private short code = -1;

    /**
     * 推送消息类型
     */
    private short status;

    /**
     * 内容
     */
    private ScheduleRecord content;

    /**
     * 请求类型
     */
    private ApiRequestType requestType;

    /**
     * 命令错误码
     */
    private ErrorCode errorCode;

    /**
     * Device payload. NotificationListener reads the id, name, type and message body from it.
     */
    private ChannelRecord device;
    /**
     * Holds the member for room join and quit notifications.
     */
    private AlarmRecord member;
    /**
     * Invite payload for P2P requests. The friend id is read from it.
     */
    private TaskRecord invite;
    private String extra;
    private String requestId;

    /**
     * room is read for room creation, deletion and invitation. chatRoom is read for room and
     * private chat messages.
     */
    private PlayerRecord room;
    private RecordItem chatRoom;
    private AccountRecord attachment;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestType(ApiRequestType requestType) {
        this.requestType = requestType;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setDevice(ChannelRecord device) {
        this.device = device;
    }

    public void setContent(ScheduleRecord content) {
        this.content = content;
    }

    public void setMember(AlarmRecord member) {
        this.member = member;
    }

    public void setChatRoom(RecordItem chatRoom) {
        this.chatRoom = chatRoom;
    }

    public void setAttachment(AccountRecord attachment) {
        this.attachment = attachment;
    }

    public void setRoom(PlayerRecord room) {
        this.room = room;
    }

    public void setInvite(TaskRecord invite) {
        this.invite = invite;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * There is no range check, so any short replaces the -1 default.
     */
    public void setCode(short code) {
        this.code = code;
    }

    public ApiRequestType getRequestType() {
        return requestType;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * This type code is matched by PushMessageType.fromCode, and it stays 0 unless set.
     */
    public void setStatus(short status) {
        this.status = status;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public short getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public short getStatus() {
        return status;
    }

    public RecordItem getChatRoom() {
        return chatRoom;
    }

    public PlayerRecord getRoom() {
        return room;
    }

    public AlarmRecord getMember() {
        return member;
    }

    public AccountRecord getAttachment() {
        return attachment;
    }


    public ChannelRecord getDevice() {
        return device;
    }

    /**
     * Null unless set. LoginManager and LoginTask store a ScheduleRecord here holding the logout
     * text, the login result code or the failure message.
     */
    public ScheduleRecord getContent() {
        return content;
    }

    public TaskRecord getInvite() {
        return invite;
    }
}
