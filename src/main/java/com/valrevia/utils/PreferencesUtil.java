/*
 * Writes one boolean to the private "quickgame" preferences using apply, so the write to disk
 * happens asynchronously.
 */
package com.valrevia.utils;

import android.content.Context;

/**
 * 渠道的本地存储，与 QGSdkUtils 同一个偏好文件 "quickgame"
 */
public class PreferencesUtil {

    public static void saveBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("quickgame", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
