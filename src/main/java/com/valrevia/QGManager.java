package com.valrevia;

import com.valrevia.callback.QGCallBack;

/**
 * The older QuickGame-style entry. A game that switches accounts itself registers a QGCallBack here; this
 * game registers none (it uses NutSdkCallback), so the SDK does the switch by logout and login.
 */
public class QGManager {
    private static QGCallBack switchAccountCallback;

    /** The switch-account callback the game registered here, or null. */
    public static QGCallBack getSwitchAccountCallback() {
        return switchAccountCallback;
    }
}
