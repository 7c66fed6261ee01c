/*
 * mark hands the same context, stage and detail to the class of the same name in
 * com.alpha.runes.util.
 */
package com.valrevia.utils;

import android.content.Context;

/**
 * 渠道侧的步骤记录，与加速组件共用同一份记录（context 可为 null）
 */
public class NativeCrashTrace {

    public static void mark(Context context, String stage, String detail) {
        com.alpha.runes.util.NativeCrashTrace.mark(context, stage, detail);
    }
}
