package com.valrevia.utils;

import android.util.Log;

/**
 * 旧版 QuickGame SDK 的桥。游戏若仍带着旧版 SDK，其切换账号回调登记在旧版的管理类里，这里按类名反射取得；
 * 未带旧版 SDK（本游戏即如此）时为 null，由渠道自己完成切换。
 */
public class LegacyQuickGameSdkBridge {
    private static final String TAG = "quickgame";
    static final String LEGACY_MANAGER = "com.valrevia.legacy.QuickGameManager";

    /** The legacy SDK's switch-account callback (static getSwitchAccountCallback()), or null. */
    public static Object getSwitchAccountCallback() {
        try {
            return Class.forName(LEGACY_MANAGER).getMethod("getSwitchAccountCallback").invoke(null);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.e(TAG, "legacy getSwitchAccountCallback: " + e);
            return null;
        }
    }

    /** Calls the legacy callback's onSuccess(). */
    public static void notifySwitchAccountSuccess(Object callback) {
        try {
            callback.getClass().getMethod("onSuccess").invoke(callback);
        } catch (Exception e) {
            Log.e(TAG, "legacy notifySwitchAccountSuccess: " + e);
        }
    }
}
