package com.valrevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valrevia.callback.ExitCallback;

/**
 * The channel's static entry points.
 */
public class NutManager {
    private static final String TAG = "nutgame";

    /**
     * 渠道的退出流程：先弹确认框，确定后通知游戏退出 (ExitCallback.onSuccess)，取消则通知未退出。
     */
    public static void exit(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitCallback callback = NutSdk.getInstance().getExitCallback();
                        Log.d(TAG, "exit confirmed");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitCallback callback = NutSdk.getInstance().getExitCallback();
                        if (callback != null) {
                            callback.onFailed("取消退出");
                        }
                    }
                })
                .show();
    }
}
