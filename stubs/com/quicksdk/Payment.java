// Working replacement of the closed QuickSDK aggregator: payment, handed on to the channel SDK.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * The channel's cashier (NutPayManager) is not in the build yet: a payment reports failure.
 */
public class Payment {
    private static Payment instance;

    /** The game's order id of the payment under way; the channel's results are reported with it. */
    String cpOrderID = "";

    public static synchronized Payment getInstance() {
        if (instance == null) {
            instance = new Payment();
        }
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        cpOrderID = orderInfo.getCpOrderID();
        if (QuickSDK.getInstance().payNotifier != null) {
            QuickSDK.getInstance().payNotifier.onFailed(cpOrderID, "-1", "支付暂不可用");
        }
    }
}
