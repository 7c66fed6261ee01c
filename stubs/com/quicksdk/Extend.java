// Working replacement of the closed QuickSDK aggregator: channel facts for the game.
package com.quicksdk;

import android.app.Activity;

import com.valrevia.utils.QGSdkUtils;

public class Extend {
    private static Extend instance;

    public static synchronized Extend getInstance() {
        if (instance == null) {
            instance = new Extend();
        }
        return instance;
    }

    /** The channel has no QuickSDK channel number, so the game falls back to its own channel names. */
    public int getChannelType() {
        return 0;
    }

    /** A channel setting from the manifest meta-data; "" when absent or before init. */
    public String getExtrasConfig(String key) {
        Activity activity = Sdk.getInstance().activity;
        return activity == null ? "" : QGSdkUtils.getMetaData(activity, key);
    }

    public String getDeviceID(Activity activity) {
        return QGSdkUtils.getDeviceID(activity);
    }
}
