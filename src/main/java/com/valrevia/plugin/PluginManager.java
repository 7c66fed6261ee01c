/*
 * Singleton entry point for plugin notifications. callPlugin only writes the node and its
 * arguments to the debug log, so a call has no other effect, whatever node or activity is passed.
 */
package com.valrevia.plugin;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/**
 * 在注册、登录、支付等节点通知渠道插件（广告/归因）。本包没有打入任何插件，只记录节点。
 */
public class PluginManager {
    private static final String TAG = "PluginManager";
    private static PluginManager instance;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void callPlugin(PluginNode node, Activity activity, Object... args) {
        Log.d(TAG, "callPlugin " + node + " " + Arrays.toString(args) + ", no plugin registered");
    }
}
