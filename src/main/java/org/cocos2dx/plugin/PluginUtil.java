package org.cocos2dx.plugin;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows whether the game activity is in the foreground, and tells the watching listeners when it
 * comes back (results held while the game was in the background are delivered then).
 */
public class PluginUtil {
    private static final String TAG = "PluginUtil";
    private static final List<PluginListener> sListeners = new ArrayList<PluginListener>();
    private static boolean sRunning = false;

    public interface PluginListener {
        void onResume();

        void onPause();
    }

    public static synchronized boolean isRunning() {
        return sRunning;
    }

    public static synchronized void watchContext(PluginListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unWatchContext(PluginListener listener) {
        sListeners.remove(listener);
    }

    // 监听者会在回调里取消监听，所以遍历副本
    private static synchronized List<PluginListener> listeners() {
        return new ArrayList<PluginListener>(sListeners);
    }

    public static void onResume() {
        synchronized (PluginUtil.class) {
            sRunning = true;
        }
        for (PluginListener l : listeners()) {
            l.onResume();
        }
    }

    public static void onPause() {
        synchronized (PluginUtil.class) {
            sRunning = false;
        }
        for (PluginListener l : listeners()) {
            l.onPause();
        }
    }

    public static synchronized void onStop() {
        sRunning = false;
    }

    public static void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    /** The game quits: held results have no receiver any more. */
    public static synchronized void onDestroy() {
        sRunning = false;
        sListeners.clear();
    }
}
