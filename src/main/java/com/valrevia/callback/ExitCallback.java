package com.valrevia.callback;

/** 退出游戏：确认退出为 onSuccess，取消为 onFailed。 */
public interface ExitCallback {
    void onSuccess();

    void onFailed(String state);
}
