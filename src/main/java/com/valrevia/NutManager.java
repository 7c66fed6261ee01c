/*
 * Static state for the channel SDK. init records the game page and registers a lifecycle listener,
 * once per process, that keeps mCurrentActivity on the last resumed page. The account getters read
 * the QGUserInfo stored under "userInfo" in DataManager and turn any missing piece into "".
 * Float-ball calls move to the main thread, and one CountDownTimer slot is kept for polling. exit
 * shows a confirmation whose buttons answer the ExitCallback fetched at click time.
 */
package com.valrevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrevia.callback.ExitCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutPayManager;
import com.valrevia.manager.QGPayManager;
import com.valrevia.utils.QGSdkUtils;

/**
 * The channel's static entry points.
 */
public class NutManager {
    private static final String TAG = "nutgame";
    /** 初始化时游戏交给 SDK 的页面 */
    private static Activity mActivity;
    /** 当前在前台的页面 */
    private static Activity mCurrentActivity;
    /**
     * Keeps a repeated init from registering a second lifecycle listener.
     */
    private static boolean lifecycleRegistered;
    /** 支付期间的订单轮询计时，收银台关闭或注销时取消 */
    private static CountDownTimer countDownTimer;

    /** 记下游戏页面，并从此跟踪前台页面 (NutInitManager.init 调用)。 */
    public static void init(Activity activity) {
        // Both pages are reset on every init, including repeated ones.
        mActivity = activity;
        mCurrentActivity = activity;
        Application application = activity.getApplication();
        // With no Application nothing is registered and the flag stays false, so a later init
        // tries again.
        if (lifecycleRegistered || application == null) {
            return;
        }
        lifecycleRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Any page of the app that resumes becomes current.
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed page is still current. Between that and the next
                // resume, getmCurrentActivity returns null.
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    /** 游戏页面 */
    public static Activity getActivity() {
        // Same value as getInitActivity.
        return mActivity;
    }

    /** 初始化时的页面，即游戏页面 */
    public static Activity getInitActivity() {
        return mActivity;
    }

    /** 当前在前台的页面，没有时为 null */
    public static Activity getmCurrentActivity() {
        return mCurrentActivity;
    }

    private static QGUserInfo userInfo() {
        // Whatever is stored under "userInfo" is cast, so a value of another type throws
        // ClassCastException.
        return (QGUserInfo) DataManager.getInstance().getData("userInfo");
    }

    /** 已登录账号的 uid，未登录为 "" */
    public static String getUID() {
        QGUserInfo user = userInfo();
        // A missing user, user data or uid all give "" rather than null.
        return user == null || user.getUserdata() == null || user.getUserdata().getUid() == null
                ? "" : user.getUserdata().getUid();
    }

    /** 已登录主账号的 authToken，未登录为 "" */
    public static String getAuthToken() {
        QGUserInfo user = userInfo();
        return user == null || user.getAuthtoken() == null ? "" : user.getAuthtoken();
    }

    /** 已登录账号的用户名，未登录为 "" */
    public static String getRealUserName() {
        QGUserInfo user = userInfo();
        return user == null || user.getUserdata() == null || user.getUserdata().getUsername() == null
                ? "" : user.getUserdata().getUsername();
    }

    /** 正在支付的订单（游戏未登记支付回调时为旧版流程的订单） */
    public static QGOrderInfo getOrderInfo() {
        // Which manager answers depends on whether the game registered a pay callback with NutSdk.
        if (NutSdk.getInstance().getPayCallback() == null) {
            return QGPayManager.getInstance().getOrderInfo();
        }
        return NutPayManager.getInstance().getOrderInfo();
    }

    /** 产品在该节点（如 "login"）是否开放 */
    public static void getProductStatus(Activity activity, String node, QGCallBack callBack) {
        QGSdkUtils.getProductStatus(activity, node, callBack);
    }

    /**
     * 显示悬浮球（登录后才有）；attach 为 true 时，球还没挂在游戏页面上就先挂上。
     */
    public static void showFloat(final boolean attach) {
        // No game page or no login means no ball.
        if (mActivity == null || getUID().isEmpty()) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FloatingView floatingView = FloatingView.get(mActivity);
                // Attaching needs all three: a request to attach, a detached ball and a page that
                // isn't finishing. show runs either way.
                if (attach && floatingView.isDetached() && !mActivity.isFinishing()) {
                    floatingView.attach(mActivity);
                }
                floatingView.show();
            }
        });
    }

    public static void hideFloat() {
        // There is no login check here, so the ball can still be hidden after logout.
        if (mActivity == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                FloatingView.get(mActivity).hide();
            }
        });
    }

    /** 开始新的计时（先取消旧的） */
    public static void startCountDownTimer(CountDownTimer timer) {
        // Cancelling first keeps at most one timer running. The timer passed in must be non-null.
        cancelCountDownTimer();
        countDownTimer = timer;
        timer.start();
    }

    public static void cancelCountDownTimer() {
        // Once the slot is empty, further calls do nothing.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, before this returns. From other threads it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 渠道的退出流程：先弹确认框，确定后通知游戏退出 (ExitCallback.onSuccess)，取消则通知未退出。
     */
    public static void exit(Activity activity) {
        // Builds and shows the dialog directly, so call it on the main thread with a live
        // activity. Because it can't be cancelled, back and outside taps don't close it, and only
        // the two buttons end it.
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback is read when the button is pressed, so one registered after
                        // the dialog opened is still used. If none is registered, the choice goes
                        // nowhere.
                        ExitCallback callback = NutSdk.getInstance().getExitCallback();
                        Log.d(TAG, "exit confirmed");
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ExitCallback callback = NutSdk.getInstance().getExitCallback();
                        if (callback != null) {
                            callback.onFailed("取消退出");
                        }
                    }
                })
                .show();
    }
}
