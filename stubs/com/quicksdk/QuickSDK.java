// Working replacement of the closed QuickSDK aggregator (com.quicksdk, not served): it hands the game's
// calls on to this game's channel SDK, com.valrevia ("Nut"), and its results back to the notifiers.
package com.quicksdk;

import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.valrevia.NutSdkCallback;
import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.InitCallback;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.LogoutCallback;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.SwitchAccountCallback;

/**
 * Each notifier is registered with the channel through NutSdkCallback as the matching channel callback.
 */
public class QuickSDK {
    private static QuickSDK instance;

    public static synchronized QuickSDK getInstance() {
        if (instance == null) {
            instance = new QuickSDK();
        }
        return instance;
    }

    public QuickSDK setInitNotifier(final InitNotifier notifier) {
        NutSdkCallback.getInstance().setInitCallback(new InitCallback() {
            @Override
            public void onSuccess() {
                notifier.onSuccess();
            }

            @Override
            public void onFailed(String state) {
                notifier.onFailed(state, "-1");
            }
        });
        return this;
    }

    public QuickSDK setLoginNotifier(final LoginNotifier notifier) {
        NutSdkCallback.getInstance().setLoginCallback(new LoginCallback() {
            @Override
            public void onSuccess(com.valrevia.entity.UserInfo userInfo) {
                notifier.onSuccess(toUserInfo(userInfo));
            }

            @Override
            public void onFailed(String state) {
                notifier.onFailed(state, "-1");
            }
        });
        return this;
    }

    public QuickSDK setLogoutNotifier(final LogoutNotifier notifier) {
        NutSdkCallback.getInstance().setLogoutCallback(new LogoutCallback() {
            @Override
            public void onSuccess() {
                notifier.onSuccess();
            }
        });
        return this;
    }

    public QuickSDK setSwitchAccountNotifier(final SwitchAccountNotifier notifier) {
        NutSdkCallback.getInstance().setSwitchAccountCallback(new SwitchAccountCallback() {
            @Override
            public void onSuccess(com.valrevia.entity.UserInfo userInfo) {
                notifier.onSuccess(toUserInfo(userInfo));
            }
        });
        return this;
    }

    /**
     * The channel reports no order id, so the game's own (cpOrderID of the last Payment.pay) is given back.
     * The cashier closed without paying ("取消支付") is a cancel, any other failure a failure.
     */
    public QuickSDK setPayNotifier(final PayNotifier notifier) {
        NutSdkCallback.getInstance().setPayCallback(new PayCallback() {
            @Override
            public void onSuccess() {
                notifier.onSuccess(Payment.getInstance().cpOrderID, "0", "支付成功");
            }

            @Override
            public void onFailed(String state) {
                if ("取消支付".equals(state)) {
                    notifier.onCancel(state);
                } else {
                    notifier.onFailed(Payment.getInstance().cpOrderID, "-1", state);
                }
            }
        });
        return this;
    }

    public QuickSDK setExitNotifier(final ExitNotifier notifier) {
        NutSdkCallback.getInstance().setExitCallback(new ExitCallback() {
            @Override
            public void onSuccess() {
                notifier.onSuccess();
            }

            @Override
            public void onFailed(String state) {
                notifier.onFailed(state, "-1");
            }
        });
        return this;
    }

    /** The channel's pages follow the activity's own orientation, so there is nothing to pass on. */
    public void setIsLandScape(boolean isLandScape) {
    }

    /** The channel asks for confirmation itself (NutManager.exit), so the game shows no dialog of its own. */
    public boolean isShowExitDialog() {
        return true;
    }

    private static UserInfo toUserInfo(com.valrevia.entity.UserInfo user) {
        return new UserInfo(user.getUid(), user.getUserName(), user.getLoginToken());
    }
}
