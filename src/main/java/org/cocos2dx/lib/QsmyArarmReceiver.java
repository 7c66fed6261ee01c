package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Fires for the daily local notification that QsmyHelper.customizeNotification schedules. It
 * uses only the given Context, since the alarm may start a fresh process.
 */
public class QsmyArarmReceiver extends BroadcastReceiver {
    private static final String TAG = "QsmyArarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("className");
        try {
            Class.forName(className);
        } catch (Exception e) {
            // getLocalClassName() drops the application package from the name
            className = context.getPackageName() + "." + className;
        }
        Log.d(TAG, "local notification for " + className);
        QsmyHelper.sendLocalNotifiacation(context, intent.getStringExtra("message"),
                intent.getIntExtra("id", 0), className);
    }
}
