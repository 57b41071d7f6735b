/*
 * Login outcomes coded 0 to 8, from timeout and success through credential, user-info, parsing,
 * logout, network and expired-token failures; toString and describeCode both give the message
 * text.
 */
package com.lanvitia.user.protocol;

/** 登陆结果 */
public enum LoginResult {
    /** 0登陆超时 Login Timeout  */
    LOGIN_TIMEOUT(Short.valueOf((short)0), "登陆超时 "),

    /** 1登陆成功 Login Success  */
    LOGIN_SUCCESS(Short.valueOf((short)1), "登陆成功"),

    /** 2用户名密码错误 */
    LOGIN_USER_ERROR(Short.valueOf((short)2), "用户名密码错误"),

    /** 3获取用户信息出错 */
    LOGIN_GET_USER_ERROR(Short.valueOf((short)3), "获取用户信息出错"),

    /** 4解析服务返回的数据出错 */
    LOGIN_PARSEJSON_ERROR(Short.valueOf((short)4), "解析服务返回的数据出错!"),

    /** 5用户退出 */
    LOGIN_LOGOUT(Short.valueOf((short)5), "用户退出"),

    /** 6本地无网络 */
    NO_NETWORK(Short.valueOf((short)6), "本地无网络"),

    /** 7其他登陆出错 */
    LOGIN_ERROR(Short.valueOf((short)7), "登陆出错"),

    /** 8当前token已失效，不可用了。 */
    LOGIN_ERROR_OLDTOKEN(Short.valueOf((short) 8), "错误的老的token");

    private Short code;

    private String message;

    LoginResult(Short code, String message){
        this.code = code;
        this.message = message;
    }

    public static String describeCode(Short code){
        // Example: code 8 returns the expired-token message, while code 9 matches nothing and
        // returns the fallback string.
        for (LoginResult result : values()) {
            if(result.getCode().compareTo(code) == 0){
                return result.getMessage();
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
     * Logging a LoginResult prints its message, not its constant name.
     */
    public String toString(){
        return message;
    }
}
