/*
 * Request-level error codes with messages. Codes 10 to 18 cover bad parameters, length limits and
 * membership, and 21 to 23 cover offline users and UDP P2P conflicts; there are no constants for
 * 19 or 20.
 */
package com.lanvitia.user.protocol;

/**
 * 请求相关 <br/>
 */
public enum RequestError {
    /** 请求参数错误 */
    INVALID_REQ_PARAM(Short.valueOf((short)10), "有些参数为空、格式不对"),

    /** 昵称长度错误 */
    NICKNAME_TOO_LONG(Short.valueOf((short)11), "昵称太长。最大24"),

    /** 好友备注太长 */
    MARKNAME_TOO_LONG(Short.valueOf((short)12), "好友备注太长。最大24"),

    /** 验证消息太长 */
    VERIFY_MSG_TOO_LONG(Short.valueOf((short)13), "添加好友的验证消息太长。最大80"),

    /** 聊天消息太长 */
    MSG_BODY_TOO_LONG(Short.valueOf((short)14), "聊天消息太长。最大4096"),

    /** 非好友 */
    NOT_YOUR_FRIEND(Short.valueOf((short)15), "不是你的好友"),

    /** 非媒体聊天室成员 */
    NOT_MEDIA_CHATROOM_MEMBER(Short.valueOf((short)16), "不是媒体聊天室成员"),

    /** 设备动作太长 */
    DEVICE_ACTION_TOO_LONG(Short.valueOf((short)17), "代表设备正在做的动作的字符串太长。最大80"),

    /** 设备消息太长 */
    DEVICE_MSG_BODY_TOO_LONG(Short.valueOf((short)18), "发送给设备的消息太长。最大80"),

    /** 相关设备不在线 */
    RELATED_USER_NOT_ONLINE(Short.valueOf((short)21), "用户不在线"),

    /** UdpP2p已经开始建立 */
    UDPP2P_ALREADY_STARTED(Short.valueOf((short)22), "UdpP2p已经开始建立"),

    /** UdpP2p聊天冲突（相关设备已经有视频或音频聊天存在） */
    UDPP2P_ALREADY_BROKEN(Short.valueOf((short)23), "UdpP2p聊天冲突（相关设备已经有视频或音频聊天存在）");

    /**
     * The limits named in the messages (24, 80, 4096) are text only; nothing in this enum checks
     * them.
     */
    private Short code;

    private String message;

    RequestError(Short code, String message){
        this.code = code;
        this.message = message;
    }

    public static String describeCode(Short code){
        // Example: code 19 or 20 falls through to the fallback string, as does any code outside 10
        // to 23.
        for (RequestError error : RequestError.values()) {
            if (error.getCode().compareTo(code) == 0) {
                return error.getMessage();
            }
        }
        return "未知枚举项";
    }

    public String getMessage(){
        return message;
    }

    public Short getCode(){
        return code;
    }

    /**
     * toString gives the message, so the constant name does not appear in printed output.
     */
    public String toString(){
        return message;
    }
}
