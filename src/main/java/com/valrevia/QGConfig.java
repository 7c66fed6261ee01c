package com.valrevia;

import android.content.Context;
import android.text.TextUtils;

import com.valrevia.utils.QGSdkUtils;

/**
 * The modules packed into this build of the channel SDK: WeChat login (registered with the OpenSDK at login),
 * no IM customer service, no ad module and no phone-number login.
 */
public class QGConfig {
    /** 微信开放平台 AppId（打包时写入；占位值，只用于向 OpenSDK 注册）。 */
    private static final String WX_APP_ID = "wx6004000100000001";

    public static String getWXAppId() {
        return WX_APP_ID;
    }

    /** 有 AppId 才能用微信登录。 */
    public static boolean isSupportWXLogin() {
        return !TextUtils.isEmpty(WX_APP_ID);
    }

    public static boolean isSupportIM() {
        return false;
    }

    public static boolean isSupportPhone() {
        return false;
    }

    public static boolean isSupportAD() {
        return false;
    }

    /** The manifest meta-data value, "" when absent. */
    public static String getMetaData(Context context, String key) {
        return QGSdkUtils.getMetaData(context, key);
    }
}
