/*
 * Each call logs the stage and overwrites the single last_stage entry, so only the most recent
 * step is kept.
 */
package com.alpha.runes.util;

import android.content.Context;
import android.util.Log;

/**
 * 加速初始化的步骤记录：写日志，并同步存下最后一步，原生崩溃后可查（context 可为 null）
 */
public class NativeCrashTrace {
    private static final String TAG = "NativeCrashTrace";

    public static void mark(Context context, String stage, String detail) {
        Log.i(TAG, stage + " " + detail);
        if (context != null) {
            context.getSharedPreferences("alpha_native_trace", Context.MODE_PRIVATE).edit()
                    .putString("last_stage", stage + " " + detail).commit();
        }
    }
}
