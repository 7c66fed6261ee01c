/*
 * Typed accessors over one private SharedPreferences file named alpha_runes. Every call fetches
 * the file through the given Context, so each call needs a non-null Context.
 */
package com.alpha.runes.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 加速组件的本地存储
 */
public class PreferencesUtil {
    private static final String NAME = "alpha_runes";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates memory at once and disk later, so a read right after a save already sees
        // the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
