/*
 * Device kinds, each with a short code and an opaque payload string; toString returns the payload,
 * the same value getPayload gives.
 */
package com.lanvitia.user.protocol;

/**
 * 设备类型
 */
public enum DeviceType {
    /** 安卓设备类型，值为1 */
    ANDROID_DEVICE(Short.valueOf((short)1), "eVo4bXRpUm9jNVQyRWszVTpMald5U3hSTUN1SkFmVUVFa245b1RSV0JSTkhpc3c3ZHBlR29WWG5oTVdFWG9UM1VTcHlKOVpGb0xHWGZ3OHdi"),

    /** 盒子设备类型 */
    BOX_DEVICE(Short.valueOf((short)3), "Rk5uSGZqbXBIWnJkUVNqeTpSVFdvNTdDN0J2bmlFdEg2VGlyNDJkOTRNQVlCTFV6bFRNdnFJd2V1b0ZPbDBsRXJMelpzenc2WXp6NkZ2Z1FB"),

    /** IOS设备类型 */
    IPHONE_DEVICE(Short.valueOf((short)2), "S3I1dW1CRExVcWRSdXMyUjpnWHFQTjIyYUVqYVNET2RkY0twekcwZ09wTHo4ZUc3dTlyN2JwV1F3bXNSUmh6enZIVUMwZENvdnJXV0dZWnlY");

    /**
     * Codes are 1 for ANDROID, 2 for IPHONE and 3 for BOX, so declaration order does not match
     * code order and ordinal() is not the code.
     */
    private Short code;

    private String payload;

    DeviceType(Short code, String payload){
        this.code = code;
        this.payload = payload;
    }

    public String getPayload(){
        return payload;
    }

    public Short getCode(){
        return code;
    }

    public String toString(){
        return payload;
    }
}
