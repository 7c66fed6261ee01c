// Working replacement of the closed QuickSDK aggregator: account calls, handed on to the channel SDK.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;

/**
 * The channel's sign-in screens (NutLoginManager) are not in the build yet: login and logout report
 * failure to their notifiers, and role info is only logged.
 */
public class User {
    private static final String TAG = "quicksdk";
    private static User instance;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public void login(Activity activity) {
        if (QuickSDK.getInstance().loginNotifier != null) {
            QuickSDK.getInstance().loginNotifier.onFailed("登录暂不可用", "-1");
        }
    }

    public void logout(Activity activity) {
        if (QuickSDK.getInstance().logoutNotifier != null) {
            QuickSDK.getInstance().logoutNotifier.onFailed("注销暂不可用", "-1");
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        Log.d(TAG, "setGameRoleInfo createRole=" + createRole);
    }
}
