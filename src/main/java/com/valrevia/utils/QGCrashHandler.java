/*
 * The first setSDKStage call installs this handler in front of whatever default handler existed;
 * later calls only update the stage. On an uncaught exception the handler logs the latest stage,
 * then passes the thread and throwable to the previous handler if there was one.
 */
package com.valrevia.utils;

import android.util.Log;

/**
 * 记下 SDK 当前所处的阶段；应用崩溃时把该阶段写进日志，再交给原来的处理器
 */
public class QGCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "quickgame";
    /**
     * volatile, so the crashing thread sees a stage set by any other thread.
     */
    private static volatile String sdkStage = "";
    private static QGCrashHandler installed;
    private final Thread.UncaughtExceptionHandler previous;

    private QGCrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static synchronized void setSDKStage(String stage) {
        sdkStage = stage;
        Log.d(TAG, "SDK stage: " + stage);
        // Installing only once keeps a second call from chaining the handler to itself as its own
        // previous handler.
        if (installed == null) {
            installed = new QGCrashHandler(Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.e(TAG, "crash at SDK stage: " + sdkStage, e);
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
