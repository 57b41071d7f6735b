/*
 * Stages of an invitation, coded 1 to 8: the server receives and forwards the request, the invitee
 * answers, both sides' UDP details arrive, then success or cancellation. toString returns the
 * message.
 */
package com.lanvitia.user.protocol;

/**
 * 邀请阶段 <br/>
 */
public enum InviteStep {
    /** 服务器已经收到请求 */
    SERVER_RECEIVE(Short.valueOf((short)1), "服务器已经收到请求"),

    /** 服务器已经转发请求给被邀请者 */
    SERVER_FORWARD_REQUEST(Short.valueOf((short)2), "服务器已经转发请求给被邀请者"),

    /** 被邀请者拒绝了邀请 */
    INVITE_REFUSE_REQUEST(Short.valueOf((short)3), "被邀请者拒绝了邀请"),

    /** 被邀请者接受了邀请 */
    INVITE_ACCEPT_REQUEST(Short.valueOf((short) 4), "被邀请者接受了邀请"),

    /** 服务器收到了邀请者的UDP信息 */
    SERVER_RECEIVE_INVITE_UDPINFO(Short.valueOf((short) 5), "服务器收到了邀请者的UDP信息"),

    /** 服务器收到了被邀请者的UDP信息 */
    SERVER_RECEIVE_BY_INVITE_UDPINFO(Short.valueOf((short) 6), "服务器收到了被邀请者的UDP信息"),

    /** 已经建立成功 */
    REQUEST_SUCCESS(Short.valueOf((short)7), "已经建立成功"),

    /** 已经取消 */
    REQUEST_CANCLE(Short.valueOf((short)8), "已经取消");

    private Short code;

    private String message;

    InviteStep(Short code, String message){
        this.code = code;
        this.message = message;
    }

    public static String describeCode(Short code){
        // Returns the message of the first step whose code equals the argument, or the fixed
        // fallback string when none matches; a null code throws from Short.compareTo.
        for (InviteStep step : values()) {
            if (step.getCode().compareTo(code) == 0) {
                return step.getMessage();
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

    public String toString(){
        return message;
    }
}
