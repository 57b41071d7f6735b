/*
 * Chat content kinds, each with a short code (video 1, voice 2, text 3) and a display label that
 * toString returns.
 */
package com.lanvitia.user.protocol;

/**
 * 聊天内容类型 <br/>
 */
public enum ChatType {
    /** 视频聊天 */
    VIDEO(Short.valueOf((short)1), "视频聊天 "),

    /** 语音聊天 */
    SOUND(Short.valueOf((short)2), "语音聊天"),

    /** 文本消息 */
    MSG(Short.valueOf((short)3), "文本消息");

    private Short code;

    private String label;

    ChatType(Short code, String label){
        this.code = code;
        this.label = label;
    }

    /** 根据code取得 ChatType，不存在时返回null */
    public static ChatType findByCode(Short code){
        // A linear scan over values; a null argument throws NullPointerException from
        // Short.compareTo.
        for(ChatType item : ChatType.values()){
            if(item.getCode().compareTo(code) == 0){
                return item;
            }
        }
        return null;
    }

    public Short getCode(){
        return code;
    }

    public String toString(){
        return label;
    }
}
