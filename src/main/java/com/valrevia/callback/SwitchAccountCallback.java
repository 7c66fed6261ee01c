/*
 * Receives the new account's user info after an in-channel account switch.
 */
package com.valrevia.callback;

import com.valrevia.entity.UserInfo;

/** 渠道内切换账号成功，带上新账号的用户信息。 */
public interface SwitchAccountCallback {
    void onSuccess(UserInfo userInfo);
}
