/*
 * Enumerates the file-transfer command types, each tied to a short wire code from 1 to 9 and a
 * Chinese label that toString returns. fromCode maps a received code back to its constant by
 * linear scan.
 */
package com.solraren.sns.file;

public enum MessageType {
    FILE_INFO((short) 1, "文件信息"),
    FILE_SECTION((short) 2, "文件分段信息"),
    REPEAT_SECTION((short) 3, "请求重发分段信息"),
    NEED_SEND_SECTION((short) 4, "需要发送某一段"),
    CURRENT_SEND_SECTION((short) 5, "当前发送的一段"),
    CURRENT_SECTION_FINISH((short) 6, "当前的分段 发送完成"),
    FILE_FINISH((short) 7, "所有文件发送完成"),
    PAUSE_FILE((short) 8, "暂停发送文件"),
    DELETE_FILE((short) 9, "删除要发送的文件");


    private Short code;
    private String label;

    MessageType(Short code, String label) {
        this.code = code;
        this.label = label;
    }

    public Short getCode() {
        return code;
    }

    @Override
    public String toString() {
        return this.label;
    }

    /**
     * Returns null for a code with no constant, such as 0 or 10.
     */
    public static MessageType fromCode(Short code) {
        MessageType[] types = values();
        int count = types.length;

        for (int i = 0; i < count; ++i) {
            MessageType type = types[i];
            if (type.getCode().compareTo(code) == 0) {
                return type;
            }
        }

        return null;
    }
}
