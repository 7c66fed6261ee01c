/*
 * Receives the result of channel login from the channel SDK.
 */
package com.valrevia.callback;

import com.valrevia.entity.UserInfo;

/** 渠道登录结果，成功时带上交给游戏的用户信息。 */
public interface LoginCallback {
    void onSuccess(UserInfo userInfo);

    void onFailed(String state);
}
