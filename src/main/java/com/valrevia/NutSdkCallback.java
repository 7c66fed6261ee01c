/*
 * Forwards game-supplied listeners to the NutSdk singleton through one chainable object. Each of
 * the init, login, logout, exit and pay setters wraps the given listener in a new anonymous one
 * that passes every event on unchanged. It registers that wrapper on NutSdk and returns the shared
 * instance so calls can be chained. The switch-account listener is not passed to NutSdk; it is
 * kept in a field here and read back through its getter. The three exitDialog overloads each call
 * NutManager.exit with the activity.
 */
package com.valrevia;

import android.app.Activity;

import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.SwitchAccountCallback;
import com.valrevia.entity.UserInfo;

public class NutSdkCallback {
    /**
     * Created on the first getInstance call. The check-then-create has no locking, so it relies on
     * callers using a single thread.
     */
    private static NutSdkCallback instance;

    private SwitchAccountCallback switchAccountCallback;

    /**
     * The setters return this shared field rather than this, so chaining works on the object
     * returned from here.
     */
    public static NutSdkCallback getInstance() {
        if (instance == null) {
            instance = new NutSdkCallback();
        }
        return instance;
    }

    /**
     * The wrapper only calls initCallback when NutSdk fires an event, so a null listener fails at
     * that point, not here.
     */
    public NutSdkCallback setInitCallback(InitCallback initCallback) {
        NutSdk.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                initCallback.onSuccess();
            }

            @Override
            public void onFailed(String state) {
                initCallback.onFailed(state);
            }
        });
        return instance;
    }

    /**
     * NutSdk gets a fresh wrapper on every call, so calling this again replaces the earlier login
     * listener there.
     */
    public NutSdkCallback setLoginCallback(LoginCallback loginCallback) {
        NutSdk.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                loginCallback.onSuccess(userInfo);
            }

            @Override
            public void onFailed(String state) {
                loginCallback.onFailed(state);
            }
        });
        return instance;
    }

    public NutSdkCallback setLogoutCallback(LogoutCallback logoutCallback) {
        NutSdk.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                logoutCallback.onSuccess();
            }
        });
        return instance;
    }

    public NutSdkCallback setExitCallback(ExitCallback exitCallback) {
        NutSdk.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onSuccess() {
                exitCallback.onSuccess();
            }

            @Override
            public void onFailed(String state) {
                exitCallback.onFailed(state);
            }
        });
        return instance;
    }

    public NutSdkCallback setPayCallback(PayCallback payCallback) {
        NutSdk.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onSuccess() {
                payCallback.onSuccess();
            }

            @Override
            public void onFailed(String state) {
                payCallback.onFailed(state);
            }
        });
        return instance;
    }

    /**
     * Kept only in this object. Other code must fetch it through getSwitchAccountCallback, which
     * returns null until this is called.
     */
    public NutSdkCallback setSwitchAccountCallback(SwitchAccountCallback switchAccountCallback) {
        this.switchAccountCallback = switchAccountCallback;
        return instance;
    }

    public SwitchAccountCallback getSwitchAccountCallback() {
        return switchAccountCallback;
    }

    public void exitDialog(Activity activity) {
        NutManager.exit(activity);
    }

    public void exitDialog(Activity activity, ExitCallback callback) {
        NutManager.exit(activity);
    }

    public void exitDialog(Activity activity, QGCallBack callBack) {
        NutManager.exit(activity);
    }

}
