package com.valrevia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Helpers of the channel SDK. Preferences live in the file "quickgame".
 */
public class QGSdkUtils {
    private static final String TAG = "quickgame";
    private static final String PREFS = "quickgame";

    /** A string of the preferences, "" when it was never saved. */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The application's manifest meta-data value, "" when absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaData " + key, e);
        }
        return "";
    }

    /** ANDROID_ID; without one, a random id made once and kept in the preferences. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = getString(context, "deviceId");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                saveString(context, "deviceId", id);
            }
        }
        return id;
    }
}
