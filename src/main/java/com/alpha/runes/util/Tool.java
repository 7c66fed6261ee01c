/*
 * A static loaded flag guards every native call. loadRunes tries System.loadLibrary and posts the
 * result code. While the flag is false, init returns LOAD_FAILED and traceUpdate only logs.
 */
package com.alpha.runes.util;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alpha.runes.enu.RunesStatusCode;

/**
 * 加速原生库 librunes.so 的入口。库不在包内时加载失败，init 返回 LOAD_FAILED，调速只记日志。
 */
public class Tool {
    private static final String TAG = "RunesTool";
    /**
     * Set once the library loads and never cleared. A failed load leaves it false, so the next
     * loadRunes call tries again.
     */
    private static boolean loaded;

    private static native int nativeInit(Activity activity, String token);

    private static native void nativeSetSpeed(float speed);

    /** 加载原生库，结果码（RunesStatusCode）经 handler 发回 */
    public static synchronized void loadRunes(Activity activity, Handler handler) {
        if (!loaded) {
            try {
                System.loadLibrary("runes");
                loaded = true;
            } catch (Throwable e) {
                Log.e(TAG, "load librunes failed: " + e);
            }
        }
        // The code travels as the message's what field: 0 when loaded, 1 when not.
        handler.sendEmptyMessage(loaded ? RunesStatusCode.AVAILABLE.getCode() : RunesStatusCode.LOAD_FAILED.getCode());
    }

    /** 用服务端下发的 token 初始化（授权校验在原生库内），返回状态码 */
    public static int init(Activity activity, String token) {
        if (!loaded) {
            return RunesStatusCode.LOAD_FAILED.getCode();
        }
        try {
            return nativeInit(activity, token);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "init: " + e);
            return RunesStatusCode.LOAD_FAILED.getCode();
        }
    }

    /**
     * Passes speed straight to the native side. No range check happens here.
     */
    public static void traceUpdate(Activity activity, float speed, String source) {
        Log.d(TAG, "traceUpdate speed=" + speed + " from " + source);
        if (!loaded) {
            Log.w(TAG, "加速组件未加载");
            return;
        }
        try {
            nativeSetSpeed(speed);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "traceUpdate: " + e);
        }
    }
}
