// Working replacement of the closed QuickSDK aggregator: init, lifecycle and exit, handed on to the channel SDK.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

import com.valrevia.NutSdkCallback;
import com.valrevia.manager.NutInitManager;

public class Sdk {
    private static Sdk instance;

    /** The activity given at init; Extend reads its manifest. */
    Activity activity;

    public static synchronized Sdk getInstance() {
        if (instance == null) {
            instance = new Sdk();
        }
        return instance;
    }

    /**
     * The product key is for QuickSDK's own back end, which the channel does not use; the result comes
     * to the InitNotifier through the channel's init callback.
     */
    public void init(Activity activity, String productCode, String productKey) {
        this.activity = activity;
        NutInitManager.getInstance().init(activity, productCode);
    }

    // The channel SDK has no lifecycle hooks: these calls end here.
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** The channel's exit flow; its ExitCallback reaches the ExitNotifier. */
    public void exit(Activity activity) {
        NutSdkCallback.getInstance().exitDialog(activity);
    }
}
