/*
 * Queries one order on the channel server and turns a paid answer into an optional reward banner.
 * queryNutPay keeps a weak reference to its activity and posts orderNo and amount along with the
 * common fields. It passes the request's result text or failure message on to the QueryCallback.
 * showRewardNotification later parses that text and, if it has a title, shows the banner on either
 * the given activity or the remembered one. The weak reference is the only state the two calls
 * share, so the banner needs a prior query unless inActivity supplies a page.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.util.Log;

import com.valrevia.constant.Constant;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 支付结果查询：向渠道服务器查询订单（/v1/auth/queryOrder）。已支付时服务器回 data
 * {"billNo":..., 可选奖励通知 "title","description","giftType"}，其文本交给 onSuccess；未支付等交给 onFailed(原因)。
 */
public class PayResultQueryUtil {
    private static final String TAG = "nutgame";
    /**
     * It starts empty, so get() is null before the first queryNutPay and after the page has been
     * garbage-collected.
     */
    private static WeakReference<Activity> queryActivity = new WeakReference<Activity>(null);

    public interface QueryCallback {
        void onSuccess(String message);

        void onFailed(String message);
    }

    public interface NotificationClickListener {
        void onNotificationClick(Activity activity, int type, String msg);
    }

    public static void queryNutPay(Activity activity, String orderId, String amount, final QueryCallback callback) {
        queryActivity = new WeakReference<Activity>(activity);
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "queryNutPay " + code + " " + msg);
                callback.onFailed(msg);
            }
        }.addParameter(new QGParameter(activity).addParameter("orderNo", orderId).addParameter("amount", amount).create())
                .post().setUrl(Constant.HOST + "/v1/auth/queryOrder");
        // requestHttp calls exactly one of the two overrides above on the main thread, so the
        // QueryCallback also runs there.
        DataManager.getInstance().requestHttp(request, null);
    }

    /**
     * 订单带奖励通知时弹出横幅；点击交给 listener(activity, giftType, billNo)。inActivity 时显示在传入的页面上，
     * 否则显示在发起查询的页面上。
     */
    public static void showRewardNotification(String message, Activity activity, boolean inActivity,
                                              final NotificationClickListener listener) {
        final JSONObject reward;
        try {
            reward = new JSONObject(message);
        } catch (Exception e) {
            // Text that is not a JSON object, such as an unpaid reason, shows no banner.
            return;
        }
        // optString gives "" for a missing title, so a paid order with no reward notice also
        // returns here.
        if (reward.optString("title").isEmpty()) {
            return;
        }
        // If inActivity is true and activity is non-null, that page is used. Otherwise the page of
        // the last queryNutPay is used, which may be null once it has been collected.
        final Activity target = inActivity && activity != null ? activity : queryActivity.get();
        ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
        config.title = reward.optString("title");
        config.description = reward.optString("description");
        ActivitySignupBannerUtil.show(target, config, new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
            @Override
            public void onSignupClick() {
                // If the keys are absent, optInt makes giftType 0 and optString makes billNo "".
                listener.onNotificationClick(target, reward.optInt("giftType"), reward.optString("billNo"));
            }
        });
    }
}
