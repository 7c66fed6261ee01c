/*
 * Legacy payment flow. A singleton NutPayManager subclass passes pay and the slider's cashier
 * launch on to the parent. From the UI thread it then starts watchOrder for up to five minutes,
 * but only if the launch left isToPay set. When the parent reports the watched order through
 * orderPaid or orderUnpaid, the class passes that on to the PayCallback held in mPayCallBack:
 * success comes after the parent's own paid handling, and failure carries the message.
 */
package com.valrevia.manager;

import android.app.Activity;

import com.valrevia.callback.PayCallback;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;

/**
 * 旧版支付流程：游戏没有通过 NutSdkCallback 登记支付回调时，收银台 (dopay) 与支付密码页选用它。订单、角色和它自己的
 * 支付回调由 pay 交来；收银台只向登记的回调报告，所以拉起支付后由这里轮询订单，已支付、超时未付都报给自己的回调。
 */
public class QGPayManager extends NutPayManager {
    /**
     * The watchOrder window is 5 × 60 × 1000 = 300000 ms, which is five minutes.
     */
    private static final long PAY_MILLIS = 5 * 60 * 1000L;
    private static QGPayManager instance;

    public static synchronized QGPayManager getInstance() {
        if (instance == null) {
            instance = new QGPayManager();
        }
        return instance;
    }

    @Override
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, PayCallback callBack) {
        super.pay(activity, orderInfo, roleInfo, callBack);
    }

    @Override
    public void showPayViewFromSlider(final Activity activity, String payParams, int payType) {
        super.showPayViewFromSlider(activity, payParams, payType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 支付已拉起（没拉起来时 isToPay 已复位）
                if (SliderBarNoticeManager.sliderBarV2Manager.isToPay) {
                    watchOrder(activity, PAY_MILLIS);
                }
            }
        });
    }

    @Override
    protected void orderPaid(Activity activity) {
        // The parent's paid handling runs first, and only then is the game's callback told.
        super.orderPaid(activity);
        // When no callback is held, the outcome is not reported anywhere.
        if (mPayCallBack != null) {
            mPayCallBack.onSuccess();
        }
    }

    @Override
    protected void orderUnpaid(String message) {
        if (mPayCallBack != null) {
            mPayCallBack.onFailed(message);
        }
    }
}
