/*
 * Exposes a login SDK to the plugin layer as an InterfaceUser, mostly by forwarding to SDKWrapper.
 * Calls that need the UI thread (init, login, logout, the account dialog) are posted through
 * PluginWrapper.runOnMainThread, so they finish after the method returns. The constructor must run
 * first: it fills the static mContext and mAdapter that login and showCenter later read. Several
 * getters return fixed empty or placeholder values.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cc.solrelor.DreamAlertDialog;

import java.util.Hashtable;

import org.json.JSONObject;

public class UserJianGuo implements InterfaceUser {

    protected static String TAG = "UserJianGuo";

    private static Context mContext = null;
    /**
     * Static and overwritten by each new instance, so login failures are reported against
     * whichever instance was constructed last.
     */
    public static InterfaceUser mAdapter = null;

    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }


    private static boolean isDebug = false;
    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public UserJianGuo(Context context) {
        // Assigning a static field through this means every instance shares the most recent
        // context.
        this.mContext = context;
        mAdapter = this;
    }

    /**
     * cpInfo is ignored, and init runs later on the main thread, so a login call made right after
     * this one may still see the SDK as not initialized.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKWrapper.initSDK();
            }
        });
    }

    public void setGameInfo(JSONObject jsonObject) {
        SDKWrapper.setGameInfo(jsonObject);
    }

    public void registerGameInfo(JSONObject jsonObject) {
        SDKWrapper.registerGameInfo(jsonObject);
    }

    public void login() {
        // The check happens on the calling thread before anything is posted; failure is reported
        // with result code 1 and no login is attempted.
        if (!SDKWrapper.SDKInited()) {
            UserWrapper.onActionResult(mAdapter, 1, "SDK init failed");
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKWrapper.userLogin(mContext);
            }
        });
    }

    public void logout() {
        // When the user is not logged in, logout only writes a debug log and returns.
        if (!isLogined()) {
            LogD("User not logined!");
            return;
        }
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                SDKWrapper.userLogout();
            }
        });
    }

    @Override
    public boolean isLogined() {
        return SDKWrapper.isLogined();
    }

    @Override
    public String getSessionID() {
        LogD("getSessionID invoked!");
        return SDKWrapper.getSessionID();
    }

    @Override
    public void setDebugMode(boolean debug) {
        // isDebug is static, so this also turns LogD output on or off for every instance.
        isDebug = debug;
        SDKWrapper.setDebugMode(isDebug);
    }

    @Override
    public String getSDKVersion() {
        return SDKWrapper.getSDKVersion();
    }

    public void showCenter() {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                final DreamAlertDialog dialog = new DreamAlertDialog(mContext);
                dialog.setCancelable(false);
                dialog.setMessage("用户名：" + SDKWrapper.getUserName());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setRightButton("返回游戏", new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setLeftButton("退出登录", new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Closes the dialog first, then logout posts its own task to the main
                        // thread.
                        logout();
                    }
                });
                dialog.show();
            }
        });
    }

    public String currentUserName(){
        // Returns the SDK's current user ID, not a display name.
        return SDKWrapper.currentUserId();
    }

    public String getExtra() {
        return "";
    }

    @Override
    public String getPhoneNum() {
        return "";
    }

    @Override
    public String getPluginVersion() {
        return "0.0.0";
    }

    @Override
    public String getUserIDCard() {
        return "";
    }

    @Override
    public String getUserName() {
        return "";
    }

    public void showFourm(String s) {

    }


}
