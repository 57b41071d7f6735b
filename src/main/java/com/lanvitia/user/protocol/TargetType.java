package com.lanvitia.user.protocol;

/**
 * 目标种类枚举
 */
public enum TargetType {
    /** 用户类型目标 */
    USER,

    /** 群组类型目标 */
    GROUP,

    /** 请求类型目标 */
    REQUEST
}
