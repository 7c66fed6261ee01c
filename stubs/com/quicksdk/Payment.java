// Working replacement of the closed QuickSDK aggregator: payment, handed on to the channel SDK.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.manager.NutPayManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The order goes to the channel's cashier (NutPayManager); the amount is turned from yuan into the
 * channel's fen. The result comes back to the PayNotifier through the channel's pay callback.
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
        QGOrderInfo order = new QGOrderInfo();
        order.setOrderSubject(orderInfo.getGoodsName());
        order.setProductOrderId(orderInfo.getCpOrderID());
        order.setAmount(BigDecimal.valueOf(orderInfo.getAmount()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString());
        order.setExtrasParams(orderInfo.getExtrasParams());
        NutPayManager.getInstance().pay(activity, order, User.toRoleInfo(roleInfo));
    }
}
