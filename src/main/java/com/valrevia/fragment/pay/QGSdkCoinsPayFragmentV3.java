/*
 * Runs a six-digit payment-password screen that pays an order from the SDK coin wallet or balance.
 * initView reads the pay type and amount from the host intent and from shared DataManager data,
 * shows the price and balance, and calls toOrder once six digits are typed. toOrder either hands
 * the password to SliderBarNoticeManager (when "from" is "Slider") or posts createOrder; the order
 * id in that response goes to queryOrder, which reports the result to the game's PayCallback and,
 * through a checkPaymentResult message, to the slider page. The steps share the global
 * Constant.isPaySuccess and Constant.payStatus (0 on entry, 1 after a created order, 2 after a
 * failure) and the fields isOrdering and paymentFinished. An 800 ms timer closes the activity
 * unless paymentFinished is set first.
 */
package com.valrevia.fragment.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.TempActivty;
import com.valrevia.callback.PayCallback;
import com.valrevia.callback.QGCreatOrderCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.PayInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.WalletInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.QGPayManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.PayResultQueryUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.CustomPasswordEditText;
import com.valrevia.view.LoadingDialog;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment shown inside a host activity whose intent carries "from", "payType" and, for the
 * slider, "amount"; most paths end by finishing that activity.
 */
public class QGSdkCoinsPayFragmentV3 extends BaseFragment {

    /**
     * Set when an order or slider handoff starts, so a second sixth-digit event cannot send
     * another; the order callbacks clear it again.
     */
    private boolean isOrdering = false;
    /**
     * Pay channel id from the intent. 173 and 244 take their price from payTypes; 173 shows the
     * wallet amount, while 244 and 248 show the wallet balance.
     */
    private int payType = 0;
    private List<InitData.Paytypes> payTypes;
    /**
     * Price in yuan, from the slider's "amount" extra or from PayInfo.payPrice; it is used only to
     * fill realAmount.
     */
    float amount = 0;
    /**
     * Price shown to the user; stays 0 unless payType matches an entry in payTypes.
     */
    float realAmount = 0;
    /**
     * Started in toOrder; closes the activity after 800 ms unless paymentFinished is already true;
     * every failure and query outcome cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Result code set on the host activity when the user leaves a limit dialog by its left button.
     */
    private static final int PAY_LIMIT = -2;
    //玩家信息实体
    QGUserInfo info = (QGUserInfo) DataManager.getInstance().getData("userInfo");
    //加载框
    LoadingDialog loadingDialog = new LoadingDialog(mActivity);

    private CustomPasswordEditText passWordEditText;
    private TextView sdkCoinAmount;
    private TextView sdkCoinForget;
    private TextView sdkCoinBalance;
    private TextView sdkBalance;
    /**
     * Intent extra; the value "Slider" switches both the price source and the ordering flow to the
     * slider path.
     */
    private String from;
    double sliderAmount;
    /**
     * Set once a failure or the order query has settled the payment; stops the timer from
     * finishing the activity.
     */
    private boolean paymentFinished = false;
    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_sdkcoins_pay_layout_v3";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_sdkcoin_pay";
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        initView(rootView);
        mTitleBar.hideCloseIcon();
    }

    public void initView(View rootView) {
        //是否支付成功
        Constant.isPaySuccess = false;
        // Resets the global result so an earlier payment's status does not carry into this one;
        // the callbacks later set 1 on a created order and 2 on failure.
        Constant.payStatus = 0;
        passWordEditText = (CustomPasswordEditText) findView("R.id.qg_sdkcoins_edit");
        sdkCoinAmount = (TextView) findView("R.id.qg_sdkcoins_amount");
        sdkCoinForget = (TextView) findView("R.id.qg_sdkcoins_forgetPassword");
        sdkCoinBalance = (TextView) findView("R.id.qg_sdkcoins_balance");
        sdkBalance = (TextView) findView("R.id.qg_balance");
        // Intent extras decide both where the amount comes from and what happens after six digits
        // are typed.
        Intent intent = mActivity.getIntent();
         from = intent.getStringExtra("from");
        passWordEditText.setCursorVisible(true);
        //支付渠道信息列表
        payTypes = ((InitData) DataManager.getInstance().getData("initData")).getPaytypes();

        // 获取支付类型
        payType = mActivity.getIntent().getIntExtra("payType", 173);


        // The slider flow takes the amount extra, or 1 if it is absent; other flows need
        // PayInfo.payPrice to hold a number, else parseFloat throws.
        if(from!=null && from.equals("Slider")){
            sliderAmount = intent.getDoubleExtra("amount",1);
            amount = (float) sliderAmount;
        }else {
            //原价
            amount = Float.parseFloat(PayInfo.payPrice);
        }


        //实付
        if (payType == 173) {
            // realAmount is taken from amount only when payTypes has an entry with this id.
            // Otherwise it stays 0 and 0.00 is shown.
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).getPaytypeid() == 173) {
                    BigDecimal b2 = new BigDecimal(payTypes.get(i).getRebate().getRate());
                    BigDecimal b1 = new BigDecimal(amount);
                    realAmount = amount;
                }
            }
        }
        // Same lookup as for 173, here for channel 244; with several matching entries the last one
        // wins, though each sets the same value.
        if (payType == 244) {
            for (int i = 0; i < payTypes.size(); i++) {
                if (payTypes.get(i).getPaytypeid() == 244) {
                    BigDecimal b2 = new BigDecimal(payTypes.get(i).getRebate().getRate());
                    BigDecimal b1 = new BigDecimal(amount);
                    realAmount = amount;
                }
            }
        }
        // Formats in the default locale's currency and strips only the ¥ sign: in a China locale
        // 6.0 becomes "¥6.00" and then "6.00"; a locale with another symbol keeps that symbol.
        Double price = Double.valueOf(realAmount);
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        String priceStr = numberFormat.format(price);

        // 32 is the size for the single price line; 248 below switches to 24 because it also fills
        // sdkBalance.
        sdkCoinAmount.setTextSize(32);
        sdkCoinAmount.setText(priceStr.replace("¥","")); // 实付

        //SDK币支付---余额支付
        if(payType == 248){

            // Balance pay shows the list price from PayInfo.payPrice; realAmount stays 0 for 248
            // because neither lookup above runs. walletInfo must be present in DataManager.
            WalletInfo data = (WalletInfo) DataManager.getInstance().getData("walletInfo");
            data.getBalance();
            Double payPrice = Double.valueOf(PayInfo.payPrice);
            Double balance = Double.valueOf(data.getBalance());
            String payPriceStr = numberFormat.format(payPrice);
            String balanceStr = numberFormat.format(balance);
            Log.d("formattedBalance",payPriceStr);
            sdkCoinAmount.setText(payPriceStr.replace("¥",""));
            sdkBalance.setText(balanceStr.replace("¥",""));
            sdkCoinAmount.setTextSize(24);
            sdkBalance.setTextSize(24);


        }


        // With the LengthFilter below capping input at 6, the order fires when the sixth digit
        // lands; clearing the field with setText("") gives length 0 and never fires it again.
        passWordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() == 6) {
                    toOrder(editable.toString());
                }
            }
        });
        // Balance label: 173 shows the wallet amount, 244 and 248 the balance; any other pay type
        // keeps the layout's text.
        WalletInfo data = (WalletInfo) DataManager.getInstance().getData("walletInfo");
        if (payType == 173) {
            Double walletAmount = Double.valueOf(data.getAmount());
            String walletAmountStr = numberFormat.format(walletAmount);
            sdkCoinBalance.setText("余额(" + walletAmountStr + ")");
        } else if(payType == 244 || payType == 248){
            Double balance = Double.valueOf(data.getBalance());
            String balanceStr = numberFormat.format(balance);
            sdkCoinBalance.setText("余额(" + balanceStr + ")");
        }
        //忘记密码
        sdkCoinForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the V3 set-password screen on top through the fragment manager.
                QGFragmentManager.getInstance(mActivity).add(new QGSetPayPasswordFragmentV3());
            }
        });

        //EditText设置
        passWordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps input at six digits, the length that triggers toOrder.
        passWordEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        passWordEditText.setFocusable(true);
        passWordEditText.setFocusableInTouchMode(true);
        passWordEditText.requestFocus();
        //拉起软键盘
        InputMethodManager inputManager = (InputMethodManager) passWordEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling, showing and forcing SOFT_INPUT_STATE_ALWAYS_VISIBLE together open the keyboard
        // on entry, so the user can type at once.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        inputManager.showSoftInput(passWordEditText, 0);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The "Slider" flow only hands the password to SliderBarNoticeManager and closes. isOrdering is
     * not reset on that path, because the activity is finishing.
     */
    private void toOrder(String password) {
        if(from!=null && from.equals("Slider")){
            if(!isOrdering){
                isOrdering = true;
                SliderBarNoticeManager.getInstance(mActivity).completePayPassword(password);
                mActivity.finish();
            }
        }else {
            if (!isOrdering) {
                isOrdering = true;
                try {
                    // Each attempt gets a fresh dialog, and the callbacks dismiss this instance.
                    loadingDialog = new LoadingDialog(mActivity);
                    // 800 ms with 100 ms ticks. onTick does nothing and only onFinish matters; the
                    // timer starts before the request, so the two run side by side.
                    countDownTimer = new CountDownTimer(800, 100) {
                        @Override
                        public void onTick(long l) {
                        }
                        @Override
                        public void onFinish() {
                            // paymentFinished turns true only after a failure or a settled query,
                            // and both also cancel the timer; the check covers a cancel that
                            // arrives as the timer ends.
                            if (!paymentFinished) {
                                mActivity.finish();
                            }
                        }
                    }.start();
                    orderSDKCoins(password);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the order with the password to /v1/auth/createOrder. The branches differ only in where
     * the order and role come from: NutPayManager when NutSdk has an init callback, QGPayManager
     * otherwise. Both handle the response the same way.
     */
    public void orderSDKCoins(String password) {
        if( NutSdk.getInstance().getInitCallback() != null){
            // The amount sent is the pay manager's order amount in fen, not the price shown on
            // screen.
            String params = new QGParameter(mActivity)
                    .addParameter("uid", NutManager.getUID())
                    .addParameter("orderSubject", NutPayManager.getInstance().getOrderInfo().getOrderSubject())
                    .addParameter("productOrderNo", NutPayManager.getInstance().getOrderInfo().getProductOrderId())
                    .addParameter("amount", NutPayManager.getInstance().getOrderInfo().getAmount())//支付金额分
                    .addParameter("payType", payType)
                    .addParameter("tradeType", "")
                    .addParameter("password", password)
                    .addParameter("voucherCode", NutPayManager.getInstance().getVoucherCode())
                    .addParameter("extrasParams",NutPayManager.getInstance().getOrderInfo().getExtrasParams())//扩展参数
                    .addParameter("serverName", NutPayManager.getInstance().getRoleInfo().getServerName())//服务器名
                    .addParameter("serverId", NutPayManager.getInstance().getRoleInfo().getServerId())//游戏服id
                    .addParameter("roleName", NutPayManager.getInstance().getRoleInfo().getRoleName())//角色名
                    .addParameter("roleId", NutPayManager.getInstance().getRoleInfo().getRoleId())//角色id
                    .addParameter("roleLevel", NutPayManager.getInstance().getRoleInfo().getRoleLevel() + "")//角色等级
                    .create();

            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onSuccess(String response) {
                    // A created order sets the global flags to paid; the final outcome comes from
                    // queryOrder.
                    Constant.isPaySuccess = true;
                    Constant.payStatus = 1;
                    // The clearing is posted to the UI thread, so it works whichever thread
                    // delivers the response.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passWordEditText.setText("");
                        }
                    });
                    // Plugins are told of the payment, with uid, order, extras and amount, before
                    // the result is queried.
                    PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mActivity, NutManager.getUID(), NutPayManager.getInstance().getOrderInfo(),NutPayManager.getInstance().getOrderInfo().getExtrasParams() ,NutPayManager.getInstance().getOrderInfo().getAmount() );
                    loadingDialog.dismiss();
                    isOrdering = false;
                    // The order id is parsed from the response and stored in both pay managers.
                    // Without an id no query runs, and only the timer closes the activity.
                    String orderId = saveSdkCoinOrderId(response);
                    if (!TextUtils.isEmpty(orderId)) {
                        queryOrder(orderId);
                    } else {
                        Log.e("nutgame", "orderSDKCoins success but orderId is empty:" + response);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    // A failure also clears the slider's own ordering flag.
                    SliderBarNoticeManager.getInstance(getActivity()).isOrdering = false;
                    //支付结果
                    Constant.isPaySuccess = false;
                    Constant.payStatus=2;
                    passWordEditText.setText("");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    //50006 到 50010 及 50012 返回的是限额支付提示
                    if ((errorCode >= 50006 && errorCode <= 50010) || errorCode == 50012) {
                        showLimitDiaLog(errorCode, message);
                    } else if (errorCode == 50011) {
                        showPassWordErroDialog(mActivity, message);
                    } else {
                        showErroDialog(message);
                    }
                        // Set after the dialog is shown and the timer cancelled, so the activity
                        // stays open behind the dialog.
                        paymentFinished = true;
                        countDownTimer.cancel();
                }
            }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/createOrder");


            // DataManager runs the request, and the callbacks above handle its reply.
            DataManager.getInstance().requestHttp(request);
        }else {
            //SDK币的下单请求
            //请求参数
            String params = new QGParameter(mActivity)
                    .addParameter("uid", NutManager.getUID())
                    .addParameter("orderSubject", QGPayManager.getInstance().getOrderInfo().getOrderSubject())
                    .addParameter("productOrderNo", QGPayManager.getInstance().getOrderInfo().getProductOrderId())
                    .addParameter("amount", QGPayManager.getInstance().getOrderInfo().getAmount())//支付金额分
                    .addParameter("payType", payType)
                    .addParameter("tradeType", "")
                    .addParameter("password", password)
                    .addParameter("voucherCode", QGPayManager.getInstance().getVoucherCode())
                    .addParameter("extrasParams", QGPayManager.getInstance().getOrderInfo().getExtrasParams())//扩展参数
                    .addParameter("serverName", QGPayManager.getInstance().getRoleInfo().getServerName())//服务器名
                    .addParameter("serverId", QGPayManager.getInstance().getRoleInfo().getServerId())//游戏服id
                    .addParameter("roleName", QGPayManager.getInstance().getRoleInfo().getRoleName())//角色名
                    .addParameter("roleId", QGPayManager.getInstance().getRoleInfo().getRoleId())//角色id
                    .addParameter("roleLevel", QGPayManager.getInstance().getRoleInfo().getRoleLevel() + "")//角色等级
                    .create();

            // Same callbacks as in the NutPayManager branch, except that plugins get
            // QGPayManager's order.
            HttpRequest<String> request = new HttpRequest<String>() {
                @Override
                public void onSuccess(String response) {
                    Constant.isPaySuccess = true;
                    Constant.payStatus = 1;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            passWordEditText.setText("");
                        }
                    });
                    PluginManager.getInstance().callPlugin(PluginNode.BEFOER_CHANNEL_PAY, mActivity, NutManager.getUID(), QGPayManager.getInstance().getOrderInfo(),QGPayManager.getInstance().getOrderInfo().getExtrasParams() ,QGPayManager.getInstance().getOrderInfo().getAmount() );

                    loadingDialog.dismiss();
                    isOrdering = false;
                    String orderId = saveSdkCoinOrderId(response);
                    if (!TextUtils.isEmpty(orderId)) {
                        queryOrder(orderId);
                    } else {
                        Log.e("nutgame", "orderSDKCoins success but orderId is empty:" + response);
                    }
                }

                @Override
                public void onFailed(int errorCode, String message) {
                    SliderBarNoticeManager.getInstance(getActivity()).isOrdering = false;
                    //支付结果
                    Constant.isPaySuccess = false;
                    Constant.payStatus=2;
                    passWordEditText.setText("");
                    loadingDialog.dismiss();
                    isOrdering = false;
                    //50006 到 50010 及 50012 返回的是限额支付提示
                    if ((errorCode >= 50006 && errorCode <= 50010) || errorCode == 50012) {
                        showLimitDiaLog(errorCode, message);
                    } else if (errorCode == 50011) {
                        showPassWordErroDialog(mActivity, message);
                    } else {
                        showErroDialog(message);
                    }
                    paymentFinished = true;
                    countDownTimer.cancel();
                }
            }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/createOrder");


            DataManager.getInstance().requestHttp(request);
        }

    }

    /**
     * Asks for the order's final state. A live activity serves only as a gate; the query itself
     * runs on NutManager's init activity with NutManager's order amount.
     */
    private void queryOrder(String orderId) {
        Activity activity = resolveActiveActivity();
        // With no live activity the result is neither queried nor reported; the payment is marked
        // finished so the timer cannot close anything.
        if (activity == null) {
            Log.w("nutgame", "queryOrder skipped because fragment is not attached: " + orderId);
            paymentFinished = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        PayResultQueryUtil.queryNutPay(NutManager.getInitActivity(), orderId, NutManager.getOrderInfo().getAmount(), new PayResultQueryUtil.QueryCallback() {
            @Override
            public void onSuccess(String billNo) {
                Log.d("nutgame", "queryOrder onSuccess"+billNo);
                // Reward notification: giftType 0 opens the slider gift page on "cpl"; any other
                // value runs face auth first and then opens the gift page.
                PayResultQueryUtil.showRewardNotification(billNo, null, false, new PayResultQueryUtil.NotificationClickListener() {
                    @Override
                    public void onNotificationClick(Activity activity, int giftType, String billNo) {
                        if (giftType == 0) openSliderGift(activity, "cpl");
                        else openFaceAuthForPayReward(activity);
                    }
                });
                SliderBarNoticeManager sliderBarManager = getSafeSliderBarManager();
                if (sliderBarManager != null) {
                    sliderBarManager.isOrdering = false;
                }
                // The slider page receives
                // {"action":"checkPaymentResult","params":{"payStatus":1}} through callJsFunc.
                JSONObject paymentResult = new JSONObject();
                try {
                    paymentResult.put("action", "checkPaymentResult");
                    JSONObject params = new JSONObject();
                    params.put("payStatus", 1);
                    paymentResult.put("params", params);
                    if (sliderBarManager != null) {
                        sliderBarManager.callJsFunc(paymentResult);
                        sliderBarManager.isToPay = false;
                    }
                    // The game's pay callback hears of success after the slider message is sent.
                    payCallback().onSuccess();
                    // The purchase event is sent only once the conversion SDK is initialized, and
                    // it reports the NutPayManager order's subject and amount whichever manager
                    // placed the order.
                    if (Constant.bdConvertIsInit) {
                        //sdk事件初始化后付费
                        ConvertReportHelper.onEventPurchase("coin", NutPayManager.getInstance().getOrderInfo().getOrderSubject(),
                                NutPayManager.getInstance().getOrderInfo().getAmount(), 1,"wechat","¥",
                                true,1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Marks the payment finished and stops the timer before closing, then finishes the
                // activity only if it is still alive.
                paymentFinished = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (isActivityAlive(mActivity)) {
                    mActivity.finish();
                }
            }

            @Override
            public void onFailed(String reason) {
                // On failure the SDK callback is told first, then the slider gets payStatus 2. The
                // activity is left open here. isPaySuccess stays set: this failure is the order's
                // result, so the cashier adds no 取消支付 when it closes.
                Constant.payStatus = 2;
                payCallback().onFailed(reason);
                SliderBarNoticeManager sliderBarManager = getSafeSliderBarManager();
                if (sliderBarManager != null) {
                    sliderBarManager.isOrdering = false;
                }
                JSONObject paymentResult = new JSONObject();
                try {
                    paymentResult.put("action", "checkPaymentResult");
                    JSONObject params = new JSONObject();
                    params.put("payStatus", 2);
                    paymentResult.put("params", params);
                    if (sliderBarManager != null) {
                        sliderBarManager.callJsFunc(paymentResult);
                        sliderBarManager.isToPay = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The activity stays open here; only the timer is stopped.
                paymentFinished = true;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
    }

    /** 游戏登记的支付回调；旧版流程（没有登记）时是 QGPayManager 自己的回调 */
    private PayCallback payCallback() {
        PayCallback callback = NutSdk.getInstance().getPayCallback();
        return callback != null ? callback : QGPayManager.getInstance().mPayCallBack;
    }

    /**
     * Returns null when no activity is alive, and callers then skip the slider messages.
     */
    private SliderBarNoticeManager getSafeSliderBarManager() {
        Activity activity = resolveActiveActivity();
        if (activity == null) {
            return null;
        }
        return SliderBarNoticeManager.getInstance(activity);
    }

    /**
     * Order of preference: the fragment's current activity, then the stored mActivity, then
     * NutManager's init activity; null if none is alive.
     */
    private Activity resolveActiveActivity() {
        Activity activity = getActivity();
        if (isActivityAlive(activity)) {
            return activity;
        }
        if (isActivityAlive(mActivity)) {
            return mActivity;
        }
        activity = NutManager.getInitActivity();
        if (isActivityAlive(activity)) {
            return activity;
        }
        return null;
    }

    /**
     * isDestroyed exists only from API 17, so on older versions finishing is the only check.
     */
    private boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                || !activity.isDestroyed());
    }

    /**
     * Reads the order id under orderNo, orderNO or orderId, and the first non-empty one wins; for
     * example {"orderId":"A1"} gives "A1", which is stored in both pay managers. An empty or
     * non-JSON response gives "" and stores nothing.
     */
    private String saveSdkCoinOrderId(String response) {
        if (TextUtils.isEmpty(response)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            String orderId = jsonObject.optString("orderNo");
            if (TextUtils.isEmpty(orderId)) {
                orderId = jsonObject.optString("orderNO");
            }
            if (TextUtils.isEmpty(orderId)) {
                orderId = jsonObject.optString("orderId");
            }
            if (!TextUtils.isEmpty(orderId)) {
                NutPayManager.getInstance().orderId = orderId;
                QGPayManager.getInstance().orderId = orderId;
            }
            return orderId;
        } catch (JSONException e) {
            Log.e("nutgame", "saveSdkCoinOrderId failed:" + e.getMessage());
            return "";
        }
    }

    /**
     * NutManager's init activity, or null when it is absent or finishing; unlike isActivityAlive,
     * this does not check isDestroyed.
     */
    private Activity getHostActivity() {
        Activity activity = NutManager.getInitActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    /**
     * Starts face auth in TempActivty with request code 10001 and opens the gift page once face
     * auth ends.
     */
    private void openFaceAuthForPayReward(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An array lets the anonymous listener share one mutable flag; both a result and a close
        // lead to openPayRewardAfterFaceAuth, which acts only on the first.
        final boolean[] handled = new boolean[]{false};
        // Registered through ScanFaceWebFragment's static setter before TempActivty starts, so it
        // is in place when face auth reports.
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean isSuccess, String flowId, int authType, int num) {
                openPayRewardAfterFaceAuth(activity, handled);
            }

            @Override
            public void onScanFaceClosed() {
                openPayRewardAfterFaceAuth(activity, handled);
            }
        });
        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(activity, TempActivty.class);
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * Opens the gift page at most once per face-auth run, on the UI thread, preferring
     * NutManager's init activity and falling back to the activity that started face auth.
     */
    private void openPayRewardAfterFaceAuth(final Activity hostActivity, final boolean[] handled) {
        // handled[0] is set before the work is posted, so a close that arrives after a result does
        // nothing.
        if (handled[0] || hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        handled[0] = true;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHostActivity();
                if (activity == null) {
                    activity = hostActivity;
                }
                openSliderGift(activity, "cpl");
            }
        });
    }

    /**
     * An empty or null showGift becomes "cpl".
     */
    private void openSliderGift(Activity activity, String showGift) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("showGift", TextUtils.isEmpty(showGift) ? "cpl" : showGift);
        intent.setClass(activity, GameSliderBarActivityV2.class);
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity; landscape uses slide_bar_in/out and
        // other orientations the _bottom pair.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
        } else {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
        }
    }

    /**
     * Checks the password at /v1/auth/checkPytPass and only then places the order through
     * createOrder; a rejection clears the field.
     */
    public void checkPass(String password) {
        //请求参数
        String params = new QGParameter(mActivity)
                .addParameter("password", password)
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                createOrder(password);

                Log.e("nutgame", "success");
            }

            @Override
            public void onFailed(int code, String msg) {
                Constant.isPaySuccess = false;
                Constant.payStatus=2;
                // Releasing isOrdering lets the next six digits start again.
                isOrdering = false;
                loadingDialog.dismiss();

                Toaster.showShort("支付密码不正确");
                passWordEditText.setText("");

                Log.e("nutgame", "failed");
            }
        }.addParameter(params).post().setUrl(Constant.HOST + "/v1/auth/checkPytPass");

        DataManager.getInstance().requestHttp(request);

    }

    /**
     * Places the order through NutPayManager.orderSDKCoins using PayInfo's goods, voucher, pay
     * type and discount fields.
     */
    private void createOrder(String passWord) {
        NutPayManager.getInstance().orderSDKCoins(mActivity,
                NutPayManager.getInstance().mOrderInfo,
                NutPayManager.getInstance().mRoleInfo, passWord, PayInfo.goodsName, PayInfo.goodsPrice, PayInfo.voucherCode,
                PayInfo.voucherAmount, PayInfo.payTypeId, PayInfo.discountRate, new QGCreatOrderCallBack() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onSuccess(String json){
                        //支付结果
                        Constant.isPaySuccess = true;
                        Constant.payStatus = 1;
                        loadingDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only a payParams equal to the string "true" finishes the activity
                            // and sends payStatus 1 to the slider; if the key is absent, getString
                            // throws and the error is rethrown unchecked.
                            if(jsonObject.getString("payParams").equals("true")){
                                getActivity().finish();
                                SliderBarNoticeManager.getInstance(getActivity()).isToPay = false;
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("action", "checkPaymentResult");
                                    JSONObject resultParam = new JSONObject();
                                    resultParam.put("payStatus", 1);
                                    result.put("params", resultParam);
                                    SliderBarNoticeManager.getInstance(getActivity()).callJsFunc(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                    }
                    @Override
                    public void onFailed(String msg) {
                        Constant.isPaySuccess = false;
                        Constant.payStatus = 2;
                        // A failure sends payStatus 2 to the slider and leaves the activity open.
                        isOrdering = false;
                        loadingDialog.dismiss();
                        SliderBarNoticeManager.getInstance(getActivity()).isToPay = false;

                        JSONObject result = new JSONObject();
                        try {
                            result.put("action", "checkPaymentResult");
                            JSONObject resultParam = new JSONObject();
                            resultParam.put("payStatus", 2);
                            result.put("params", resultParam);
                            SliderBarNoticeManager.getInstance(getActivity()).callJsFunc(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * exit is the left button's label: "个人中心" for 50007 when the user is a guest, and always for
     * 50012; otherwise it is empty. For example, 50009 keeps the server message and an empty
     * label.
     */
    public void showLimitDiaLog(int code, String msg) {
        String exit = "";
        if (code == 50007) {
            if (info.getUserdata().getIsGuest() == 1) {
                exit = "个人中心";
            }
        }
        String message = msg;
        //如果拦截码是50012，显示未实名提示语
        if (code == 50012) {
            message = "根据相关规定未实名账号不能使用支付服务,请前往个人中心进行实名认证.";
            exit = "个人中心";
        }
        // onDismiss reports 防沉迷支付管控 to the game's pay callback.
        AlertDialog alert = new AlertDialog(mActivity, null, "防沉迷提示", message, exit, "") {
            @Override
            public void onDismiss() {
                payCallback().onFailed("防沉迷支付管控");
            }
        };
        alert.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                alert.dismiss();
                // PAY_LIMIT (-2) tells whoever started the activity that a limit blocked the
                // payment, just before the activity finishes.
                mActivity.setResult(PAY_LIMIT);
                mActivity.finish();
            }

            @Override
            public void onRightClick() {
                alert.dismiss();
            }
        });
        try {
            alert.show();
        } catch (Exception e) {
            // The activity may already be closing when the failure arrives.
            Log.e("nutgame", "showLimitDiaLog: " + e.getMessage());
            // The game still gets the failure when the dialog could not be shown.
            payCallback().onFailed("防沉迷支付管控");
        }
    }


    /**
     * Every way out of the dialog clears the password field, so the user types six new digits.
     */
    public void showErroDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog(mActivity, null, "提示", msg, "重试", "") {
            @Override
            public void onDismiss() {
                passWordEditText.setText("");
            }
        };
        alertDialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                passWordEditText.setText("");
                alertDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                passWordEditText.setText("");
                alertDialog.dismiss();
            }
        });
        try{
            alertDialog.show();
        }catch (Exception e){
            Log.e("nutgame","showErroDialog: "+e.getMessage());
        }
    }

    /**
     * Falls back to any live activity when the given one is gone, and returns without a dialog if
     * none is alive.
     */
    public void showPassWordErroDialog(final Activity activity, String msg) {
        Activity dialogActivity = activity;
        if (!isActivityAlive(dialogActivity)) {
            dialogActivity = resolveActiveActivity();
        }
        if (!isActivityAlive(dialogActivity)) {
            return;
        }
        View view = dialogActivity.getLayoutInflater().inflate(QGSdkUtils.getResId(dialogActivity, "R.layout.qg_sdk_paypassworderro_dialog"), null, false);
        int style = QGSdkUtils.getResId(dialogActivity, "R.style.qg_dialog_style_fullscreen");
        Dialog alertDialog = new Dialog(dialogActivity, style);
        alertDialog.setContentView(view);
        alertDialog.setCanceledOnTouchOutside(true);
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("nutgame", "showPassWordErroDialog BadTokenException:" + e.getMessage());
            return;
        }
        TextView erroMessage = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_message"));
        erroMessage.setText(msg);
        TextView forget = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_forget"));
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWordEditText.setText("");
                alertDialog.dismiss();
                // This dialog opens QGSetPayPasswordFragment, while initView's forget link opens
                // the V3 screen.
                QGFragmentManager.getInstance(mActivity).add(new QGSetPayPasswordFragment());
            }
        });
        TextView sure = view.findViewById(QGSdkUtils.getResId(dialogActivity, "R.id.qg_sdk_pay_erro_retry"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWordEditText.setText("");
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment also finishes its host activity.
        mActivity.finish();
    }
}
