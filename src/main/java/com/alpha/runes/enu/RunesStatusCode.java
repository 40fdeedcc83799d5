/*
 * Status codes, each pairing an int from 0 to 7 with a Chinese message for an initialization
 * result or error; getStatus turns a raw int back into its constant.
 */
package com.alpha.runes.enu;

/**
 * 错误码定义
 */
public enum RunesStatusCode {

    /**
     * 初始化成功
     */
    AVAILABLE(0, "初始化成功"),
    /**
     * 授权过期
     */
    AUTH_EXPIRED(1, "授权过期"),
    /**
     * 该游戏不支持
     */
    GAME_NOT_SUPPORT(2, "该游戏不支持"),
    /**
     * 该设备不支持
     */
    DEVICE_NOT_SUPPORT(3, "该设备不支持"),
    /**
     * 该渠道不支持
     */
    CHANNEL_NOT_SUPPORT(4, "该渠道不支持"),
    /**
     * 未知错误
     */
    UNAVAILABLE(5, "未知错误"),

    /**
     * 初始化错误
     */
    INITERROR(6, "初始化错误"),

    /**
     * 包名为空
     */
    PACKAGENULL(7, "包名为空");

    private final int code;
    private final String msg;

    RunesStatusCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * 根据给定的code返回对应的状态
     *
     * @param code 给定的状态码
     */
    public static RunesStatusCode getStatus(int code) {
        // Scans all eight constants in turn, so any code outside 0 to 7, such as -1 or 8, falls
        // through to null and callers must check for it.
        for (RunesStatusCode value : RunesStatusCode.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
