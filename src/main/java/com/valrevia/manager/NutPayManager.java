/*
 * Handles payment: pay checks login, resets the per-order fields, writes the order's name and
 * price into PayInfo, and opens the cashier activity. After the cashier creates an order,
 * showPayViewFromSlider dispatches on the pay type and the parameter format. It can open the
 * password page, load an H5 page with a Referer in the cashier web view, send a WeChat OpenSDK
 * PayReq, or hand a link to whatever app claims it. startScanPay loads a decoded QR page and
 * starts watchOrder, which queries the order every 5 seconds for up to 5 minutes and broadcasts
 * the first success to the cashier. orderId and the public order and role fields are shared state
 * read by the cashier pages and the polling callbacks.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.activity.GamePayActivityV3;
import com.valrevia.activity.QGSdkCoinsPayActivity;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.QGCreatOrderCallBack;
import com.valrevia.callback.checkCoinCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.PayInfo;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.WalletInfo;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.PayResultQueryUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付：游戏的订单经 pay 交来，打开收银台 (GamePayActivityV3)；收银台页面下单后 (dopay) 由这里拉起支付：
 * SDK 币 / 钱包输入支付密码，H5 支付在收银台里带 Referer 打开，微信 App 支付走微信 OpenSDK，其余链接交给支付宝 / 微信客户端。
 * 回到收银台时由它向服务器查单，结果交给游戏的支付回调；扫码支付不离开收银台，由这里轮询订单。
 */
public class NutPayManager {
    private static final String TAG = "nutgame";
    /**
     * The scan-pay window lasts 300000 ms and is queried every 5000 ms, which gives roughly 60
     * order queries before onFinish reports a timeout.
     */
    private static final long SCAN_PAY_MILLIS = 5 * 60 * 1000L;
    private static final long QUERY_INTERVAL_MILLIS = 5 * 1000L;
    private static NutPayManager instance;

    /**
     * These fields are public state that the cashier and password pages read; pay overwrites them
     * for each new order.
     */
    public QGOrderInfo mOrderInfo;
    public QGRoleInfo mRoleInfo;
    public PayCallback mPayCallBack;
    /** 收银台下单的订单号 */
    public String orderId = "";
    /** 扫码支付用掉的代金券金额 */
    public String voucherAmount = "0";
    /**
     * Used as the Referer for H5 pay pages; when it is empty, SliderBarNoticeManager.businessUrl
     * is used instead.
     */
    private String wxReferer;

    public static synchronized NutPayManager getInstance() {
        if (instance == null) {
            instance = new NutPayManager();
        }
        return instance;
    }

    /** 支付入口：结果交给游戏经 NutSdkCallback 登记的支付回调 */
    public void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        pay(activity, orderInfo, roleInfo, NutSdk.getInstance().getPayCallback());
    }

    protected void pay(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, PayCallback callBack) {
        // The callback is stored even when the user is not logged in, and it is told about the
        // failure right away.
        mPayCallBack = callBack;
        if (TextUtils.isEmpty(NutManager.getUID())) {
            if (callBack != null) {
                callBack.onFailed("请先登录");
            }
            return;
        }
        mOrderInfo = orderInfo;
        mRoleInfo = roleInfo;
        // Resetting these fields stops an earlier order's order number or voucher from carrying
        // over into this one.
        orderId = "";
        voucherAmount = "0";
        PayInfo.goodsName = orderInfo.getOrderSubject();
        // The amount is in cents. Example: "650" becomes "6.50" and "5" becomes "0.05". A
        // non-numeric amount makes BigDecimal throw NumberFormatException.
        PayInfo.payPrice = new BigDecimal(orderInfo.getAmount()).movePointLeft(2).toPlainString();
        PayInfo.goodsPrice = PayInfo.payPrice;
        PayInfo.payTypeId = "";
        PayInfo.voucherCode = "";
        PayInfo.voucherAmount = "0";
        PayInfo.discountRate = "";
        Constant.isPaySuccess = false;
        // 收银台页面随登录加载；页面被收起过 (公告、用户中心关闭时) 就重新加载
        if (SliderBarNoticeManager.mSliderWeb == null) {
            SliderBarNoticeManager.getInstance(activity).init();
        }
        Intent intent = new Intent(activity, GamePayActivityV3.class);
        intent.putExtra("showGift", "payment");
        activity.startActivity(intent);
    }

    public QGOrderInfo getOrderInfo() {
        return mOrderInfo;
    }

    public QGRoleInfo getRoleInfo() {
        // Never returns null, so callers can read role fields without a check.
        return mRoleInfo == null ? new QGRoleInfo() : mRoleInfo;
    }

    public String getVoucherCode() {
        return PayInfo.voucherCode;
    }

    /** 钱包与 SDK 币余额，存为 DataManager 的 "walletInfo" */
    public void checkSDKCoins(Activity activity, String amount, final QGCallBack callBack) {
        // An adapter that drops the WalletInfo; the wallet is still kept under "walletInfo" by the
        // overload below.
        checkSDKCoins(activity, amount, new checkCoinCallBack() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                callBack.onSuccess();
            }

            @Override
            public void onFailed(String msg) {
                callBack.onFailed(msg);
            }
        });
    }

    public void checkSDKCoins(Activity activity, String amount, final checkCoinCallBack callBack) {
        HttpRequest<WalletInfo> request = new HttpRequest<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                callBack.onSuccess(walletInfo);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "checkSDKCoins " + code + " " + msg);
                callBack.onFailed(msg);
            }
        }.addParameter(new QGParameter(activity).addParameter("uid", NutManager.getUID())
                .addParameter("amount", amount).create()).post().setUrl(Constant.HOST + "/v1/auth/getWalletInfo");
        // The parsed WalletInfo is stored under "walletInfo" before the callback runs.
        DataManager.getInstance().requestHttp(request, "walletInfo");
    }

    /** SDK 币 / 钱包下单（带支付密码），服务器的订单 JSON 交给 onSuccess(String) */
    public void orderSDKCoins(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo, String password,
                              String goodsName, String goodsPrice, String voucherCode, String voucherAmount,
                              String payTypeId, String discountRate, final QGCreatOrderCallBack callBack) {
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String json) {
                try {
                    // optString falls back to the current orderId when the answer has no
                    // "orderNo". A parse error is only logged, and the raw JSON is still passed to
                    // the callback.
                    orderId = new JSONObject(json).optString("orderNo", orderId);
                } catch (JSONException e) {
                    Log.e(TAG, "orderSDKCoins " + e);
                }
                callBack.onSuccess(json);
            }

            @Override
            public void onFailed(int code, String msg) {
                callBack.onFailed(msg);
            }
        }.addParameter(new QGParameter(activity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("orderSubject", orderInfo.getOrderSubject())
                .addParameter("productOrderNo", orderInfo.getProductOrderId())
                .addParameter("amount", orderInfo.getAmount())
                .addParameter("payType", payTypeId)
                .addParameter("password", password)
                .addParameter("goodsName", goodsName)
                .addParameter("goodsPrice", goodsPrice)
                .addParameter("voucherCode", voucherCode)
                .addParameter("voucherAmount", voucherAmount)
                .addParameter("discountRate", discountRate)
                .addParameter("extrasParams", orderInfo.getExtrasParams())
                .addParameter("serverName", roleInfo.getServerName())
                .addParameter("serverId", roleInfo.getServerId())
                .addParameter("roleName", roleInfo.getRoleName())
                .addParameter("roleId", roleInfo.getRoleId())
                .addParameter("roleLevel", roleInfo.getRoleLevel())
                .create()).post().setUrl(Constant.HOST + "/v1/auth/createOrder");
        // No key is given, so the order answer is not kept in DataManager.
        DataManager.getInstance().requestHttp(request);
    }

    /** 收银台页面下单后 (dopay) 拉起支付 */
    public void showPayViewFromSlider(Activity activity, String payParams, int payType, String action, String orderNo, String wxReferer) {
        Log.d(TAG, action + " payType=" + payType + " orderNo=" + orderNo);
        orderId = orderNo;
        this.wxReferer = wxReferer;
        // The order number and Referer are stored first, because the dispatch and later polling
        // read them from the fields.
        showPayViewFromSlider(activity, payParams, payType);
    }

    /** payParams：SDK 币 / 钱包 (173/244/248) 不用；H5 支付页地址；微信 App 支付参数 JSON；或支付客户端的链接 */
    public void showPayViewFromSlider(final Activity activity, final String payParams, int payType) {
        // The pay type is recorded for the cashier flow.
        PayInfo.payTypeId = String.valueOf(payType);
        SliderBarNoticeManager cashier = SliderBarNoticeManager.getInstance(activity);
        cashier.isCreateOrder = true;
        // These three types go to the password page, and isOrdering and isToPay are left unset for
        // them.
        if (payType == 173 || payType == 244 || payType == 248) {
            // 输入支付密码的页面自己下单、查单并报告结果
            Intent intent = new Intent(activity, QGSdkCoinsPayActivity.class);
            intent.putExtra("payType", payType);
            activity.startActivity(intent);
            return;
        }
        // Both flags are set before anything is launched; payNotStarted clears them again when
        // launching fails.
        cashier.isOrdering = true;
        cashier.isToPay = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dispatch uses the first characters: "{" means WeChat App pay JSON, "http" loads
                // in the cashier web view when it exists, and anything else (including http with
                // no web view) goes to ACTION_VIEW.
                String params = payParams.trim();
                if (params.startsWith("{")) {
                    wxAppPay(activity, params);
                } else if (params.startsWith("http") && SliderBarNoticeManager.mSliderWeb != null) {
                    Map<String, String> headers = new HashMap<String, String>();
                    // A non-empty wxReferer takes priority over businessUrl; if both are empty,
                    // the page loads with no Referer header.
                    String referer = TextUtils.isEmpty(wxReferer) ? SliderBarNoticeManager.businessUrl : wxReferer;
                    if (!TextUtils.isEmpty(referer)) {
                        headers.put("Referer", referer);
                    }
                    SliderBarNoticeManager.mSliderWeb.loadUrl(params, headers);
                } else {
                    try {
                        // If no installed app handles the URI, an ActivityNotFoundException is
                        // thrown and the player is shown a message.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(params)));
                    } catch (ActivityNotFoundException e) {
                        payNotStarted("未检测到支付客户端，请安装后重试");
                    }
                }
            }
        });
    }

    private void wxAppPay(Activity activity, String params) {
        try {
            JSONObject json = new JSONObject(params);
            String appId = json.optString("appid");
            // A cached IWXAPI is reused; only the first call creates one and registers it with the
            // appid taken from these params.
            IWXAPI api = ThirdManager.getInstance().getIWXAPI();
            if (api == null) {
                api = WXAPIFactory.createWXAPI(activity, appId);
                api.registerApp(appId);
                ThirdManager.getInstance().setIWXAPI(api);
            }
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.packageValue = json.optString("package");
            req.nonceStr = json.optString("noncestr");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            // Short-circuiting means sendReq is only tried when WeChat is installed; a false
            // return from either check counts as not started.
            if (!api.isWXAppInstalled() || !api.sendReq(req)) {
                payNotStarted("请安装最新版微信客户端");
            }
        } catch (JSONException e) {
            payNotStarted("支付参数错误");
        }
    }

    private void payNotStarted(String message) {
        // Shows the message and clears isToPay and isOrdering on
        // SliderBarNoticeManager.sliderBarV2Manager so the attempt is no longer treated as in
        // progress.
        Toaster.showShort(message);
        SliderBarNoticeManager.sliderBarV2Manager.isToPay = false;
        SliderBarNoticeManager.sliderBarV2Manager.isOrdering = false;
    }

    /** 扫码支付：二维码页在收银台里打开，轮询订单直到支付或超时 */
    public void startScanPay(final Activity activity, String payParams, int payType, String orderNo) {
        orderId = orderNo;
        PayInfo.payTypeId = String.valueOf(payType);
        // The voucher amount that the cashier put in the public field is copied into PayInfo for
        // this scan order.
        PayInfo.voucherAmount = voucherAmount;
        Constant.payTypeIsScan = true;
        SliderBarNoticeManager cashier = SliderBarNoticeManager.getInstance(activity);
        cashier.isCreateOrder = true;
        cashier.isOrdering = true;
        cashier.isToPay = true;
        // payParams is Base64 text. Android's Base64.decode throws IllegalArgumentException on
        // malformed input, and the bytes are decoded with the platform default charset.
        final String url = new String(Base64.decode(payParams, Base64.DEFAULT));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the web view is gone, the page is not loaded, but polling still starts.
                if (SliderBarNoticeManager.mSliderWeb != null) {
                    SliderBarNoticeManager.mSliderWeb.loadUrl(url);
                }
                // The timer is created on the main thread here, so onTick and onFinish also run on
                // the main thread.
                watchOrder(activity, SCAN_PAY_MILLIS);
            }
        });
    }

    /** 定时查单（主线程调用），收银台关闭或注销时由 NutManager.cancelCountDownTimer 停止 */
    protected void watchOrder(final Activity activity, long millis) {
        // A one-element array lets the inner callbacks change the flag. Queries can overlap, so
        // without it several success answers could call orderPaid more than once.
        final boolean[] paid = {false};
        NutManager.startCountDownTimer(new CountDownTimer(millis, QUERY_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick starts a new query without waiting for the previous one; it reads
                // orderId and mOrderInfo as they are at that moment.
                PayResultQueryUtil.queryNutPay(activity, orderId, mOrderInfo.getAmount(), new PayResultQueryUtil.QueryCallback() {
                    @Override
                    public void onSuccess(String message) {
                        if (!paid[0]) {
                            paid[0] = true;
                            // Cancelling the timer stops further ticks and also stops onFinish, so
                            // a paid order is never reported as timed out.
                            NutManager.cancelCountDownTimer();
                            orderPaid(activity);
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.d(TAG, "order " + orderId + ": " + message);
                    }
                });
            }

            @Override
            public void onFinish() {
                // Reached only when no query succeeded within the window.
                orderUnpaid("支付超时");
            }
        });
    }

    /** 已支付：告诉收银台 (GamePayActivityV3 的 pay_result 广播)，由它通知游戏 */
    protected void orderPaid(Activity activity) {
        Intent intent = new Intent("com.nutgame.sdk.v3");
        // setPackage limits the broadcast to receivers in this app.
        intent.setPackage(activity.getPackageName());
        intent.putExtra("pay_result", true);
        activity.sendBroadcast(intent);
    }

    /** 轮询到时仍未支付：新流程留在收银台，由玩家关闭（取消支付） */
    protected void orderUnpaid(String message) {
        // Only logs; the cashier stays open until the player closes it.
        Log.d(TAG, "order " + orderId + " unpaid: " + message);
    }
}
