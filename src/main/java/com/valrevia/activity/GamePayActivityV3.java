/*
 * Hosts a payment page inside a sized container that the SliderBarNoticeManager singleton fills
 * and drives, with messages to its JavaScript side sent through callJsFunc. A payment outcome can
 * arrive by a local broadcast, by a new intent carrying pay_result, or by an order query that
 * onResume starts when the user comes back. Each outcome is pushed to the page as a
 * checkPaymentResult action and reported to the SDK pay callback at most once, guarded by
 * payResultNotified. Face verification runs through TempActivty and comes back by onActivityResult
 * or a ScanFaceWebFragment listener. onDestroy reports a cancellation if nothing was reported and
 * undoes the manager registrations.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.constant.Constant;
import com.valrevia.entity.PayInfo;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.utils.PayResultQueryUtil;
import com.valrevia.utils.QGSdkUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePayActivityV3 extends Activity {

    public TextView tv_test;
    public FrameLayout blank;
    public LinearLayout qg_web_load;
    public LinearLayout qg_web_load_erro;
    public RelativeLayout right_close_layout;
    public Button qg_web_load_erro_close;
    public Button qg_sliderbar_v2_close;
    public Button qg_web_load_erro_retry;
    public LinearLayout layout_slider;
    /**
     * Static copy of the last "action" extra, so it stays set across instances and is only
     * overwritten when a new intent carries one.
     */
    public static String action;
    /**
     * Points at the most recently created instance; the order query callbacks read it through
     * getActivity() after the call that started them has returned.
     */
    public static Activity activity;
    private String showGift;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches this activity.
     */
    private MyBroadcastReceiver receiver;
    /**
     * Set by the first notifyPaySuccess or notifyPayFailed call; later outcomes from the
     * broadcast, onNewIntent, the query or onDestroy are then ignored.
     */
    private boolean payResultNotified;
    private static final int REQUEST_CODE_SCAN_RESULT = 23;
    private static final int REQUEST_CODE_FROM_TEMP = 10001;//人脸识别
    private static final int REQUEST_CODE_UPLOAD = 10002; //文件上传
public void applyHostOrientation(Activity activity) {
}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("com.nutgame.sdk.v3");
        receiver = new MyBroadcastReceiver();
        // From API 33, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from this
        // receiver; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
        // Must come before the next line, which looks up the manager through getActivity() and
        // would otherwise pass a previous instance or null.
        activity = this;
        SliderBarNoticeManager.getInstance(this.getActivity()).isOrdering = false;
        Constant.isWebViewShowing = true;
        QGSdkUtils.saveString(this, "agreementCheck", "1");
        // 9.0以上支持全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // A recreated instance is asked to close rather than restore its page; the rest of
        // onCreate still runs for it.
        if (savedInstanceState != null) {
            finish();
        }
        //修复Android 8.0强制添加方向

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Runs before super.onCreate, so the activity info already holds
            // SCREEN_ORIENTATION_BEHIND when the base class handles it; setRequestedOrientation
            // below also drops requests on this version.
            fixOrientation();
        }
        super.onCreate(savedInstanceState);
        applyHostOrientation(NutManager.getInitActivity());
        if (getIntent().getStringExtra("action")!=null){
            action = getIntent().getStringExtra("action");
            SliderBarNoticeManager.getInstance(this).setAction(action);
        }
        // showGift selects the manager's page type; only "payment" (any case) also gives this
        // activity to the manager, and a missing extra clears the type to null.
        if (getIntent().getStringExtra("showGift") != null) {
            showGift = getIntent().getStringExtra("showGift");
            SliderBarNoticeManager.getInstance(this).setActivityType(showGift);
            if (showGift.equalsIgnoreCase("payment")) {
                SliderBarNoticeManager.getInstance(this).setActivity(this);
            }
        } else {
            SliderBarNoticeManager.getInstance(this).setActivityType(null);
        }
        QGSdkUtils.setHideVirtualKey(this.getWindow());
        this.setContentView(QGSdkUtils.getResId(this, "R.layout.qg_pay_activity_v3"));
        // 设置监听
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                QGSdkUtils.setHideVirtualKey(GamePayActivityV3.this.getWindow());
            }
        });

        initViews();

    }

    /**
     * Can return a finished or destroyed instance, or null before the first onCreate.
     */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        // Reapplies the hidden navigation keys because a configuration change can bring them back.
        QGSdkUtils.setHideVirtualKey(this.getWindow());
        super.onConfigurationChanged(newConfig);

    }

    /**
     * init views
     */
    public void initViews() {
        // Clears the shared scan flag each time the page is built.
        Constant.payTypeIsScan = false;
        qg_web_load = findViewById(QGSdkUtils.getResId(this, "R.id.frame_slider"));
        tv_test = findViewById(QGSdkUtils.getResId(this, "R.id.tv_test"));
        right_close_layout = findViewById(QGSdkUtils.getResId(this, "R.id.right_close_layout"));
        layout_slider = findViewById(QGSdkUtils.getResId(this, "R.id.layout_slider"));
        qg_web_load_erro = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro"));
        blank = findViewById(QGSdkUtils.getResId(this, "R.id.slider_blank"));
        qg_web_load_erro_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_close"));
        qg_sliderbar_v2_close = findViewById(QGSdkUtils.getResId(this, "R.id.qg_btn_sliderbar_v2_close"));
        qg_web_load_erro_retry = findViewById(QGSdkUtils.getResId(this, "R.id.qg_web_load_erro_retry"));
        // A click listener makes the blank area consume taps; the empty body means tapping there
        // does nothing.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        DisplayMetrics display = new DisplayMetrics();
        int width = 0;
        int height = 0;
        // 获取屏幕长宽
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.getDisplay().getRealMetrics(display);
        } else {
            this.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        }
        width = display.widthPixels;
        height = display.heightPixels;

        // Landscape gives the container 60% of the real screen width and full height; portrait
        // gives full width and 68% of the height. For example, a real width of 2400 px gives 1440
        // px, and a real height of 2340 px gives 2340*0.68 = 1591.2, cast down to 1591.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * 0.6), ViewGroup.LayoutParams.MATCH_PARENT);
            qg_web_load.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.68));
            qg_web_load.setLayoutParams(layoutParams);
        }
        //加载v3的画面初始化
        SliderBarNoticeManager.getInstance(this).initOtherView(GamePayActivityV3.this, qg_web_load, null, right_close_layout,layout_slider);
        // An exception from show is only logged, so the close and retry buttons below are still
        // wired and the user can leave.
        try {
            SliderBarNoticeManager.getInstance(this).show(qg_web_load, qg_web_load_erro);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.e("quickgame","show SliderBar Exception: "+ex.toString());
        }

        qg_web_load_erro_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qg_web_load.removeAllViews();
                GamePayActivityV3.this.finish();
            }
        });
        qg_sliderbar_v2_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qg_web_load.removeAllViews();
                GamePayActivityV3.this.finish();
            }
        });

        // Retry swaps the error panel back to the content container before asking the manager to
        // load again.
        qg_web_load_erro_retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qg_web_load_erro.setVisibility(View.GONE);
                qg_web_load.setVisibility(View.VISIBLE);
                SliderBarNoticeManager.getInstance(GamePayActivityV3.this).retry();
            }
        });

        // Paired with unRegitReciver in onDestroy.
        SliderBarNoticeManager.getInstance(GamePayActivityV3.this).registReciver();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the one carrying pay_result.
        setIntent(intent);
        // Same handling as MyBroadcastReceiver: true sends payStatus 1 and reports success; a
        // missing or false extra sends payStatus 2 and reports failure.
        if (intent.getBooleanExtra("pay_result", false)) {
            callPayResult(1);
            notifyPaySuccess();
        } else {
            notifyPayFailed("支付失败");
            callPayResult(2);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", "GamePayActivityV3 onActivityResult: " + resultCode);
        // Result code 1 from the face check reloads the page, and 2 closes this activity; other
        // codes are ignored.
        if (requestCode == REQUEST_CODE_FROM_TEMP) {
            if (resultCode == 1) {
                //人脸识别成功 刷新页面
                SliderBarNoticeManager.getInstance(this).reloadPage();

            } else if (resultCode == 2) {
                //取消人脸识别 关闭页面
                GamePayActivityV3.this.finish();
            }
        }else if (requestCode == REQUEST_CODE_UPLOAD) {
            // Passes the returned intent, which may be null if nothing was picked, to the manager.
            SliderBarNoticeManager.getInstance(this).uploadImagePath(data);
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Acts only when the manager's isToPay flag is set and the stored payTypeId is one of the
        // listed values; other payment types get nothing here.
        if (SliderBarNoticeManager.getInstance(this).isToPay) {
            if (!TextUtils.isEmpty(PayInfo.payTypeId) && (PayInfo.payTypeId.equals("179") || PayInfo.payTypeId.equals("2") || PayInfo.payTypeId.equals("250") || PayInfo.payTypeId.equals("88") || PayInfo.payTypeId.equals("244") || PayInfo.payTypeId.equals("173") || PayInfo.payTypeId.equals("1"))) {
                JSONObject result = new JSONObject();
                try {
                    result.put("action", "checkPaymentResult");
                    JSONObject jsonObject = new JSONObject();
                    // payStatus 0 is sent to the page before the order is checked; the query
                    // callbacks later send 1 or 2.
                    jsonObject.put("payStatus", 0);
                    result.put("params", jsonObject);
                    SliderBarNoticeManager.getInstance(this).callJsFunc(result);
                    // Clearing isToPay means a later onResume will not send the status again; if
                    // put throws, the flag stays set.
                    SliderBarNoticeManager.getInstance(this).isToPay = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The order is queried only when a host pay callback exists; the JSON above is
                // sent either way.
                if (NutSdk.getInstance().getPayCallback() != null) {
                    queryOrder();

                }
            }

        }
    }

    private void queryOrder() {
        // Queries the order kept in NutPayManager by its orderId and amount, and handles the
        // outcome in the callbacks below.
        PayResultQueryUtil.queryNutPay(this, NutPayManager.getInstance().orderId, NutPayManager.getInstance().getOrderInfo().getAmount(), new PayResultQueryUtil.QueryCallback() {
            @Override
            public void onSuccess(String message) {
                Log.d("nutgame", "queryOrder onSuccess" + message);
                // In the notification, click type 0 opens the "cpl" gift page directly; any other
                // type runs face verification first.
                PayResultQueryUtil.showRewardNotification(message, GamePayActivityV3.this, true, new PayResultQueryUtil.NotificationClickListener() {
                    @Override
                    public void onNotificationClick(Activity activity, int type, String msg) {
                        if (type == 0) {
                            openSliderGift("cpl");
                        } else {
                            openFaceAuthForPayReward();
                        }
                    }
                });
                SliderBarNoticeManager.getInstance(GamePayActivityV3.getActivity()).isOrdering = false;
                JSONObject result = new JSONObject();
                try {
                    result.put("action", "checkPaymentResult");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payStatus", 1);
                    result.put("params", jsonObject);
                    SliderBarNoticeManager.getInstance(GamePayActivityV3.this).callJsFunc(result);
                    SliderBarNoticeManager.getInstance(GamePayActivityV3.this).isToPay = false;
                    // Reports success before the conversion event, so a failure in the event code
                    // cannot stop the callback.
                    notifyPaySuccess();
                    if (Constant.bdConvertIsInit) {
                        // The amount string is parsed as an int and divided by 100 in integer
                        // division, so "1999" is reported as 19.
                        ConvertReportHelper.onEventPurchase("coin",
                                NutPayManager.getInstance().getOrderInfo().getOrderSubject(), NutPayManager.getInstance().orderId, 1, "wechat", "¥", true, Integer.parseInt(NutPayManager.getInstance().getOrderInfo().getAmount()) / 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                // Reports failure before resetting the flags and telling the page with payStatus
                // 2.
                notifyPayFailed(message);
                SliderBarNoticeManager.getInstance(GamePayActivityV3.getActivity()).isOrdering = false;
                JSONObject result = new JSONObject();
                try {
                    result.put("action", "checkPaymentResult");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payStatus", 2);
                    result.put("params", jsonObject);
                    SliderBarNoticeManager.getInstance(GamePayActivityV3.this).callJsFunc(result);
                    SliderBarNoticeManager.getInstance(GamePayActivityV3.this).isToPay = false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openFaceAuthForPayReward() {
        if (isFinishing()) {
            return;
        }
        // One-element array shared by both listener methods and openPayRewardAfterFaceAuth, so a
        // result followed by a close opens the gift page only once.
        final boolean[] handled = {false};
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean isSuccess, String flowId, int authType, int num) {
                openPayRewardAfterFaceAuth(handled);
            }

            @Override
            public void onScanFaceClosed() {
                openPayRewardAfterFaceAuth(handled);
            }
        });
        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        // Started for REQUEST_CODE_FROM_TEMP, so onActivityResult also sees how the face check
        // ended, besides the listener set above.
        intent.setClass(GamePayActivityV3.this, TempActivty.class);
        startActivityForResult(intent, REQUEST_CODE_FROM_TEMP);
    }

    private void openPayRewardAfterFaceAuth(final boolean[] handled) {
        if (handled[0] || isFinishing()) {
            return;
        }
        handled[0] = true;
        // Posts to the UI thread because the listener gives no guarantee about which thread it
        // calls on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSliderGift("cpl");
            }
        });
    }

    private void openSliderGift(String gift) {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        // An empty or null gift falls back to "cpl".
        intent.putExtra("showGift", TextUtils.isEmpty(gift) ? "cpl" : gift);
        intent.setClass(this, GameSliderBarActivityV2.class);
        startActivity(intent);
        // The transition is chosen by orientation to match finish(): side-slide animations in
        // landscape, bottom-slide in portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out"));
        } else {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out_bottom"));
        }
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(receiver);
        Constant.isWebViewShowing = false;
        // With no result reported yet and the shared success flag clear, closing the page counts
        // as a cancelled payment.
        if (!payResultNotified && !Constant.isPaySuccess) {
            notifyPayFailed("取消支付");
        }
        // Resets the manager's order flags, so a later instance does not see an order or payment
        // still in progress.
        SliderBarNoticeManager.getInstance(this).isCreateOrder = false;
        SliderBarNoticeManager.getInstance(this).isToPay = false;
        SliderBarNoticeManager.getInstance(this).hide(qg_web_load);
        SliderBarNoticeManager.getInstance(this).unRegitReciver();
        super.onDestroy();

    }

    @Override
    public void finish() {
        // Stops the SDK countdown on every path that closes this screen: the close buttons, back,
        // a cancelled face check and the restore case.
        NutManager.cancelCountDownTimer();
        super.finish();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out"));
        } else {
            overridePendingTransition(QGSdkUtils.getResId(this, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(this, "R.anim.slide_bar_out_bottom"));
        }

    }

    @Override
    public void onBackPressed() {
        // Shows the floating entry again before closing on back.
        NutManager.showFloat(true);
        this.finish();

    }


    /**
     * fix 8.0 setRequestedOrientation
     */
    private boolean fixOrientation() {
        try {
            // Reads the private mActivityInfo field of Activity by reflection; any failure is
            // printed and gives false.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 广播接收者
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again because onReceive can be called with any intent that reaches
            // this receiver.
            if ("com.nutgame.sdk.v3".equals(intent.getAction())) {
                if (intent.getBooleanExtra("pay_result", false)) {
                    callPayResult(1);
                    notifyPaySuccess();
                } else {
                    callPayResult(2);
                    notifyPayFailed("支付失败");
                }

            }
        }
    }

    /**
     * Builds {"action":"checkPaymentResult","params":{"payStatus":n}} for the page; unlike the
     * query callbacks it leaves isToPay unchanged.
     */
    private void callPayResult(int payStatus) {
        JSONObject result = new JSONObject();
        try {
            result.put("action", "checkPaymentResult");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payStatus", payStatus);
            result.put("params", jsonObject);
            SliderBarNoticeManager.getInstance(GamePayActivityV3.this).callJsFunc(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The host callback is called only when one is set, but the flag is set either way, so a
     * callback added later gets no result from this instance.
     */
    private void notifyPaySuccess() {
        if (payResultNotified) {
            return;
        }
        payResultNotified = true;
        if (NutSdk.getInstance().getPayCallback() != null) {
            NutSdk.getInstance().getPayCallback().onSuccess();
        }
    }

    private void notifyPayFailed(String message) {
        if (payResultNotified) {
            return;
        }
        payResultNotified = true;
        if (NutSdk.getInstance().getPayCallback() != null) {
            // An empty or null message is replaced by the default failure text.
            NutSdk.getInstance().getPayCallback().onFailed(TextUtils.isEmpty(message) ? "支付失败" : message);
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // On API 26 only, orientation requests are dropped, so the value set by fixOrientation is
        // kept.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }





}
