// Working replacement of the closed QuickSDK aggregator: account calls, handed on to the channel SDK.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.valrevia.NutSdk;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.manager.NutLoginManager;

/**
 * Login, logout and role info go to the channel's NutLoginManager; its results come back to the
 * notifiers through the callbacks QuickSDK registered with NutSdkCallback.
 */
public class User {
    private static User instance;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /**
     * When the product hides sub-accounts (BaseFragment sets isSilenceLogin from the product config at a
     * login), the channel signs in silently as a visitor; otherwise it opens its login.
     */
    public void login(Activity activity) {
        if (NutLoginManager.getInstance().isSilenceLogin) {
            NutLoginManager.getInstance().slienceLogin(activity, NutSdk.getInstance().getLoginCallback());
        } else {
            NutLoginManager.getInstance().login(activity);
        }
    }

    public void logout(Activity activity) {
        NutLoginManager.getInstance().logout(activity);
    }

    /** The channel keeps one role record; a new role and an update are sent the same way. */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        NutLoginManager.getInstance().setGameRoleInfo(activity, toRoleInfo(roleInfo));
    }

    static QGRoleInfo toRoleInfo(GameRoleInfo role) {
        QGRoleInfo info = new QGRoleInfo();
        info.setRoleId(text(role.getGameRoleID()));
        info.setRoleName(text(role.getGameRoleName()));
        info.setRoleLevel(text(role.getGameUserLevel()));
        info.setRolePower(text(role.getGameRolePower()));
        info.setBalance(text(role.getGameBalance()));
        info.setVipLevel(text(role.getVipLevel()));
        info.setPartyName(text(role.getPartyName()));
        info.setServerId(text(role.getServerID()));
        info.setServerName(text(role.getServerName()));
        return info;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
