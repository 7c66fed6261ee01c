/*
 * Pairs each status code of the speed-up component with a fixed message, and getStatus turns a raw
 * int back into a constant.
 */
package com.alpha.runes.enu;

/**
 * 加速组件状态码
 */
public enum RunesStatusCode {
    AVAILABLE(0, "加速功能可用"),
    LOAD_FAILED(1, "加速组件加载失败"),
    TOKEN_INVALID(3, "加速授权校验失败"),
    NOT_SUPPORT(4, "当前设备不支持加速"),
    NO_PACKAGE(7, "当前游戏未开通加速"),
    INITERROR(-1, "加速初始化失败");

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

    /** 未知的码按初始化失败处理，不返回 null */
    public static RunesStatusCode getStatus(int code) {
        // Linear scan over the six constants. Codes with no constant, such as 2 or 5, fall through
        // to INITERROR, which is also what -1 gives.
        for (RunesStatusCode status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return INITERROR;
    }
}
