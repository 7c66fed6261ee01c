/*
 * Hosts the in-game user center and notice page in one shared WebView and connects it to native
 * SDK features. getInstance keeps a single manager and the most recent Activity. init builds the
 * WebView, exposes QuickGameJsInterface as "JObject" and loads the page; show then attaches the
 * view to a container the host Activity supplies. The page calls callAndroidFunction with JSON
 * {action, params}, which dispatches to login, payment, download, share, layout and clipboard
 * handlers; callJsFunc sends replies back asynchronously. After releaseNoticeWebView sets
 * mSliderWeb to null, init must run again before anything is shown.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.view.MiniRunesManager;
import com.google.gson.Gson;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGConfig;
import com.valrevia.QGManager;
import com.valrevia.activity.DownloadActivity;
import com.valrevia.activity.GameNoticeActivity;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.QGSdkCoinsPayActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.callback.QGCallBack;
import com.valrevia.callback.checkCoinCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.Gift;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGOrderInfo;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.WalletInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.gamebox.db.DBHelper;
import com.valrevia.gamebox.db.ThreadDAO;
import com.valrevia.gamebox.db.ThreadDAOImple;
import com.valrevia.gamebox.entity.FileInfo;
import com.valrevia.gamebox.entity.ThreadInfo;
import com.valrevia.gamebox.service.DownloadService;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.ActivitySignupBannerUtil;
import com.valrevia.utils.GameBoxInstallUtil;
import com.valrevia.utils.LegacyQuickGameSdkBridge;
import com.valrevia.utils.LogUtil;
import com.valrevia.utils.LogUtils;
import com.valrevia.utils.PhotoPickerActivity;
import com.valrevia.utils.PreferencesUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.CornersWebView;
import com.valrevia.view.FloatingWidget;
import com.valrevia.view.ToastGame;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page calls arrive on the WebView's JavaBridge background thread, while layout and dialog work is
 * pushed to the UI thread with runOnUiThread. Both paths read and write the same fields, so the
 * order in which those threads run matters whenever state is changed.
 */
public class SliderBarNoticeManager {

        /**
         * WebView实现公告
         */
        public static SliderBarNoticeManager sliderBarV2Manager;
        /**
         * getInstance overwrites this static on every call, even when the manager already exists.
         * Every handler, intent launch and layout change uses whichever Activity was passed in
         * most recently.
         */
        public static Activity mActivity;
        /**
         * This is null before init and after releaseNoticeWebView. callJsFunc and its posted
         * Runnable check for null; most other methods dereference it directly, so they need a
         * fresh init after a release.
         */
        public static CornersWebView mSliderWeb;
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                NutManager.showFloat(true);
                return false;
            }
        });
        /**
         * Holds the full center URL with its query string. init builds it and the legacy
         * switchAccount path rebuilds it with the new token. show scans its query for
         * initScreenSet, and goHome and closeUserCenter load it again.
         */
        private String sliderURL;
        /**
         * Holds the center URL without a query. closeUserCenter uses it as a prefix test, and
         * isOtherSite compares its host with the host of each navigation.
         */
        private String baseSliderURL;
        /**
         * One Intent is reused for every DownloadService command. downloadApk, pauseDownloadApk
         * and stopDownLoad overwrite its action and its "fileInfo" extra, so each command carries
         * the values of the call that sent it.
         */
        private Intent mBoxIntent;
        public String screenType;
        private ApkRecive aRecive;
        /**
         * Non-null exactly while registReciver's registration is in effect. registReciver and
         * unRegitReciver check it, so neither can register twice or unregister a receiver that was
         * never registered.
         */
        private UIRecive mRecive;
        /**
         * Set by show and cleared by hide and releaseNoticeWebView. The page's onBackButtonClick
         * action closes the Activity only while this is true.
         */
        private boolean isShowing = false;
        /**
         * Set on the first successful show and never cleared in this class. Because of that, show
         * reapplies a saved page layout only from the second show onward.
         */
        private boolean isShowed = false;
        /**
         * Holds the last FileInfo sent to DownloadService. stopDownLoad sends its stop command
         * only when a download or pause has set this.
         */
        private FileInfo fileInfo;
        private ThreadDAO mDao; //数据库操作对象
        /**
         * Holds the "params" object of the most recent page call, or null when that call had none
         * or it was not an object. getMyPackageName, getGameVersion, getVersionInfo,
         * isSupportService and completePayPassword write their reply keys into this same object
         * and send it back, so they rely on a preceding call that carried params.
         */
        private JSONObject params;
        /**
         * Holds a private copy of the params sent with openFaceAuth. notifyFaceAuthResult or
         * notifyFaceAuthClosed echoes it back to the page and then clears it.
         */
        private JSONObject mPendingFaceAuthParams;
        /**
         * Set by the selectImage action. getImage parses maxNum as an Integer. uploadImagePath
         * multiplies rate by 100 to get a compression quality and echoes type back to the page
         * unchanged.
         */
        public String rate;
        public String maxNum;
        public String type;
        /**
         * Set through setActivity and used only by the closePayment action, which finishes this
         * Activity rather than mActivity.
         */
        private Activity activity;
        /**
         * Set by initOtherView; destorySliderBar finishes it when present.
         */
        private Activity sliderBarActivityV2;
        QGUserInfo userInfo;
        private FloatingWidget floatingWidget;
        public LinearLayout success;
        public LinearLayout fail;
        /**
         * This value is handed by reflection to ActivityOptions.setLaunchWindowingMode in
         * enterPipMode.
         */
        private static final int WINDOWING_MODE_FREEFORM = 5;
        /**
         * These containers come from initOtherView. resetScreen and show hide or reveal blankPart
         * and rightPart and resize layout_slider; only blankPart is null-checked before use.
         */
        public LinearLayout webPart;
        public FrameLayout blankPart;
        public RelativeLayout rightPart;
        public LinearLayout layout_slider;
        private String ActivityType;
        /**
         * onReceivedError sets this and retry clears it. While it is true, show reveals the fail
         * container instead of attaching the WebView.
         */
        public boolean isErro = false;
        /**
         * retry sets this so that onPageFinished calls show(success, fail) after the reload. It
         * stays true, repeating that on every later page finish, until hide, releaseNoticeWebView
         * or destory clears it.
         */
        private boolean isRetry = false;
        /**
         * Makes the setChannelCode action evaluate the notice only once for the life of this
         * manager instance.
         */
        private boolean isShowedNotice = false;
        private String dontShowNotice = "false";

        /**
         * Holds a pending action set through setAction. show runs clickToRedpk() in the page once
         * for it and then resets it to null.
         */
        private String mAction;
        private String tempRef;
    /**
     * This static holds a referer value. onPageFinished fills it from the page's getReferer()
     * while it is null, and the setWXReferer action overwrites it. Because it is static, it
     * survives destory and a new manager instance.
     */
    public static String businessUrl;
    /** 收银台：已拉起支付待回来查单 / 支付进行中 / 页面已下单 (NutPayManager 拉起支付时置 true) */
    public boolean isToPay = false;
    public boolean isOrdering = false;
    public boolean isCreateOrder = false;

        /**
         * Creates the manager only on the first call; every later call returns the same object
         * after replacing mActivity. destory sets sliderBarV2Manager to null, so the next call
         * builds a fresh manager.
         */
        public static SliderBarNoticeManager getInstance(Activity activity) {
            mActivity = activity;
            if (sliderBarV2Manager == null) {
                sliderBarV2Manager = new SliderBarNoticeManager();
            }
            return sliderBarV2Manager;
        }

    /**
     * Must run before show, goHome, retry and most page replies, because it creates mSliderWeb,
     * mDao and mBoxIntent and builds sliderURL. It reads "initData" from DataManager and requires
     * it to be present, while "userInfo" may be absent (authToken then stays empty).
     */
    public void init() {
            mSliderWeb = new CornersWebView(mActivity, null);
            mDao = new ThreadDAOImple(mActivity);
            mBoxIntent = new Intent(mActivity, DownloadService.class);
            // LOAD_DEFAULT lets the WebView follow normal HTTP cache headers instead of forcing
            // the network or the cache.
            mSliderWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);


            // The marker is appended with no separator, so a default agent ending in
            // "Safari/537.36" becomes "Safari/537.36QuickGameAndroid". The page sees this in the
            // User-Agent of every request this WebView makes.
            String ua = mSliderWeb.getSettings().getUserAgentString()
                    + "QuickGameAndroid";
            mSliderWeb.getSettings().setUserAgentString(ua);

            // JavaScript must be on for the JObject bridge and for the evaluateJavascript and
            // javascript: calls used to reach the page.
            mSliderWeb.getSettings().setJavaScriptEnabled(true);
            mSliderWeb.getSettings().setAllowFileAccess(true);
            mSliderWeb.getSettings().setDomStorageEnabled(true);
            mSliderWeb.getSettings().setSupportZoom(false);
            mSliderWeb.getSettings().setBuiltInZoomControls(false);
            // With MIXED_CONTENT_NEVER_ALLOW, an HTTPS page cannot load HTTP subresources; they
            // are blocked rather than downgraded.
            mSliderWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            // Together with setLoadWithOverviewMode, the page is laid out at the width its
            // viewport meta tag requests and then zoomed out to fit the view.
            mSliderWeb.getSettings().setUseWideViewPort(true);
            mSliderWeb.getSettings().setLoadWithOverviewMode(true);

            //设置javascript接口
            mSliderWeb.addJavascriptInterface(new QuickGameJsInterface(), "JObject");
            // MyWebViewClient routes payment and external links, records load errors, reshows the
            // view after a retry and serves bundled assets.
            mSliderWeb.setWebViewClient(new MyWebViewClient());

            //打开WebView的调试功能
            WebView.setWebContentsDebuggingEnabled(true);
            // This is cached in a field, but the legacy switchAccount path edits the QGUserInfo
            // held by DataManager, not this cached reference.
            userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
            String authToken = "";
            //账户未登录时，authToken为空
            if (userInfo != null) {
                authToken = userInfo.getAuthtoken();
            }
            // Any orientation other than landscape, including an undefined one, gives "0". The
            // value goes into the URL, and resetScreen compares against these same codes.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //为横屏时
                screenType = "1";
            } else {
                //为竖屏时
                screenType = "0";
            }
            // A non-empty ucentUrl is used as the base. For example, ucentUrl "X" becomes
            // "X/userCenter/play/", while a ucentUrl that already contains "userCenter" is used
            // unchanged. A null or empty ucentUrl falls back to Constant.HOST plus the fixed path.
            InitData initData = (InitData) DataManager.getInstance().getData("initData");
            if (initData.getProductconfig().getUcentUrl() != null && !initData.getProductconfig().getUcentUrl().equals("")) {
                baseSliderURL = initData.getProductconfig().getUcentUrl();
                //ucentUrl不含/userCenter/play/时补全路径
                if (!baseSliderURL.contains("userCenter")) {
                    baseSliderURL = initData.getProductconfig().getUcentUrl() + "/userCenter/play/";
                }
            } else {
                baseSliderURL = Constant.HOST + "/userCenter/play/";
                Log.d("quickgame", "baseSliderURL from ip:" + baseSliderURL);

            }
            if (Constant.HOST.contains("sdkapi")) {
                sliderURL = baseSliderURL + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL ;
            } else if (Constant.HOST.contains("test.api")) {
                sliderURL = baseSliderURL.replace("https://api", "http://test.api") + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL;
            } else {
                //HTTPS情况
                sliderURL = baseSliderURL + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL ;
            }
            // Clears the layout saved by an earlier session. Otherwise show, which only checks
            // that "screenType" is non-empty, would reapply a stale layout after the next init.
            QGSdkUtils.saveString(mActivity, "screenType", "");
            QGSdkUtils.saveString(mActivity, "windowRate", "");
            QGSdkUtils.saveString(mActivity, "barColor", "");
            // Only this first load adds showPanel=notice. goHome, closeUserCenter and
            // switchAccount load sliderURL without it.
            mSliderWeb.loadUrl(sliderURL + "&showPanel=notice");
        }

        /**
         * The next show consumes this value and calls setAction(null), so it triggers only once.
         */
        public void setAction(String action) {
            this.mAction = action;
        }

        public void setActivityType(String activityType) {
            ActivityType = activityType;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        //展示webview
        public void show(LinearLayout successPart, LinearLayout failPart){
            // success and fail must be non-null, because the error path and the attach path
            // dereference them. When this runs after a retry, onPageFinished passes back the
            // containers stored by the previous show.
            this.success = successPart;
            this.fail = failPart;
            //url中带有initScreenSet时按其设置屏幕
            String[] urlParts = sliderURL.split("[?]");
            if(urlParts.length > 1){
                String[] queryParams = urlParts[1].split("&");
                for (int i = 0; i < queryParams.length; i++) {
                    // contains rather than equals means any parameter whose text includes
                    // "initScreenSet" is treated as the setting. split("=")[1] takes the text
                    // between the first and the second '='.
                    if(queryParams[i].contains("initScreenSet")){
                        try {
                            String startSet = queryParams[i].split("=")[1];
                            String[] screenSet = startSet.split("\\|");
                            if(screenSet[0].equals("landscape")) {
                                this.resetScreen(mActivity,"1",Double.valueOf(screenSet[1]));
                            } else {
                                this.resetScreen(mActivity,"0",Double.valueOf(screenSet[1]));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("quickgame", "initScreenSet Exception: " + e.toString());
                        }

                    }
                }
            }
            //页面未出错且有网络连接
            if (!isErro && QGSdkUtils.isNetworkAvailable(mActivity)) {
                    // Reapplies a page-chosen layout only when resetScreenOrientation has saved
                    // one and this is not the first show. Only the "0" with "1.0" (full portrait)
                    // combination is handled here; other saved combinations leave the layout as it
                    // is.
                    if (!QGSdkUtils.getString(mActivity, "screenType").equals("") && isShowed) {
                        String screenType = QGSdkUtils.getString(mActivity, "screenType");
                        String windowRate = QGSdkUtils.getString(mActivity, "windowRate");
                        Log.e("quickgame", "show  screenType： " + screenType + "  windowRate: " + windowRate + "  barColor: " + QGSdkUtils.getString(mActivity, "barColor"));

                        // resetScreenOrientation saves the rate as a Double converted to text. A
                        // page value of "1" or "1.00" is therefore stored as "1.0", and so matches
                        // this string test.
                        if (screenType.equals("0") && windowRate.equals("1.0")){
                            if (blankPart != null) {
                                blankPart.setVisibility(View.GONE);
                            }
                            rightPart.setVisibility(View.GONE);
                            // In portrait, both containers fill the screen, fullscreen is cleared
                            // and the navigation bar is hidden. The listener hides the bars again
                            // whenever system UI visibility changes while still portrait, because
                            // immersive-sticky bars come back after a user swipe.
                            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        layout_slider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                        success.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        setHideVirtualKey(mActivity.getWindow());
                                        mActivity.getWindow().getDecorView()
                                                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                                    @Override
                                                    public void onSystemUiVisibilityChange(int visibility) {
                                                        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setHideVirtualKey(mActivity.getWindow());
                                                        }
                                                    }
                                                });
                                    }
                                });
                            } else {
                                // When not in portrait, the Activity takes the requested
                                // orientation of NutManager.getActivity(). That lets the system
                                // rotate it before the full-size layout applies.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NutSdk.getInstance().getInitCallback() != null) {
                                            int orientation = NutManager.getActivity().getRequestedOrientation();
                                            SliderBarNoticeManager.mActivity.setRequestedOrientation(orientation);
                                        } else {
                                            int orientation = NutManager.getActivity().getRequestedOrientation();
                                            SliderBarNoticeManager.mActivity.setRequestedOrientation(orientation);
                                        }
                                        success.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                        setHideVirtualKey(mActivity.getWindow());
                                        mActivity.getWindow().getDecorView()
                                                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                                    @Override
                                                    public void onSystemUiVisibilityChange(int visibility) {
                                                        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                            setHideVirtualKey(mActivity.getWindow());
                                                        }
                                                    }
                                                });
                                    }
                                });
                            }
                        }
                    }

                    // addView needs mSliderWeb to have no parent. This view is only ever added to
                    // success, so emptying success first lets repeated shows re-add the same
                    // WebView.
                    success.removeAllViewsInLayout();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    mSliderWeb.setLayoutParams(layoutParams);
                    success.removeAllViews();
                    success.addView(mSliderWeb);
                    // Both flags are set before toggleFront, so the page learns it is in front
                    // only once the view is attached.
                    isShowing = true;
                    isShowed = true;
                    toggleFront();
                    // The pending action is run in the page and cleared, so reopening the panel
                    // does not repeat it. Any exception from the evaluation is swallowed.
                    if (mAction != null) {
                        try{
                            mSliderWeb.evaluateJavascript("javascript:clickToRedpk()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String jsReturn) {
                                    Log.d("quickgame", "onReceiveValue " + jsReturn);
                                }
                            });
                            setAction(null);
                        }catch (Exception e) {

                        }

                    } else {
                        Log.e("quickgame", "GameSliderBarActivityV2 action is null");
                    }
            } else {
                // The WebView is not attached in this case; only the fail container is made
                // visible.
                fail.setVisibility(View.VISIBLE);
            }
    }
        public void initOtherView(Activity sliderBarActivityV2, LinearLayout webPart, FrameLayout blankPart, RelativeLayout rightPart, LinearLayout layout_slider) {
            // Must be called before any layout change. resetScreen and show use rightPart and
            // layout_slider without checking them for null, and destorySliderBar finishes the
            // Activity stored here.
            this.sliderBarActivityV2 = sliderBarActivityV2;
            this.webPart = webPart;
            this.blankPart = blankPart;
            this.rightPart = rightPart;
            this.layout_slider = layout_slider;
        }
        public void goHome() {
            // Unlike the first load in init, this URL has no showPanel=notice, so the page opens
            // at its home view.
            mSliderWeb.loadUrl(sliderURL);
        }

        public void retry() {
            // Clearing the saved layout makes the reloaded page start from the default layout.
            // isRetry then makes onPageFinished attach the view again through show.
            QGSdkUtils.saveString(mActivity, "screenType", "");
            QGSdkUtils.saveString(mActivity, "windowRate", "");
            QGSdkUtils.saveString(mActivity, "barColor", "");
            isErro =false;
            isRetry = true;
            mSliderWeb.reload();

        }
        public void hide(LinearLayout successPart){
            // After this, releaseNoticeWebView destroys mSliderWeb and sets it to null, so showing
            // again requires init.
            NutManager.showFloat(true);
            if(successPart != null){
                successPart.removeAllViews();
            }
            isShowing = false;
            isRetry = false;
            releaseNoticeWebView();
        }
        public void destorySliderBar() {
            // Does nothing if initOtherView was never called.
            if (sliderBarActivityV2 != null) {
                sliderBarActivityV2.finish();
            }
        }
        public void reloadWebView() {

            // Keeps isErro as it is. A page reloaded after an error still shows the fail container
            // on the next show until retry clears the flag.
            mSliderWeb.reload();
        }

        private boolean joinQQGroupNew(String key) {
            // key is a complete URI, such as the url of the tapJoinQQGroup action, not a group
            // key. The result is true only if QQ is installed and startActivity did not throw.
            boolean flag = false;
            if (checkApkExist(mActivity, "com.tencent.mobileqq")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(key));
                try {
                    mActivity.startActivity(intent);
                    flag = true;
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    Toaster.showShort("打开QQ失败");
                }
            } else {
                Toaster.showShort("您似乎没有安装QQ呢");
            }
            return flag;
        }
    private void enterPipMode() {
            DisplayMetrics dm = new DisplayMetrics();
            NutManager.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            Intent intent_btn = new Intent(mActivity, NutManager.getActivity().getClass());
            intent_btn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

            int mWindowWidth = 600;
            int mWindowHeight = 800;
            ActivityOptions activityOptions = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activityOptions = ActivityOptions.makeBasic();
            }

            try {
                ActivityOptions.class.getMethod("setLaunchWindowingMode", int.class)
                        .invoke(activityOptions, WINDOWING_MODE_FREEFORM);

            } catch (Exception e) {
                e.printStackTrace();
            }
            //创建Rect 数据 - 画布位置
            Rect rectSource = new Rect(
                    (screenWidth - mWindowWidth) / 2,
                    (screenHeight - mWindowHeight) / 2,
                    (screenWidth - mWindowWidth) / 2 + mWindowWidth,
                    (screenHeight - mWindowHeight) / 2 + mWindowHeight
            );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                activityOptions.setLaunchBounds(rectSource);
            }
            NutManager.getActivity().startActivity(intent_btn, activityOptions.toBundle());
        }

        /**
         * Decides whether GameNoticeActivity opens after the page reports its channel code. The
         * setChannelCode caller releases the WebView whenever this returns false. An empty
         * channelCode skips every check, so the result is false.
         */
        private boolean showNotice(String channelCode) {

            // Set on every call, before any of the filters below are checked.
            Constant.logined = true;
            boolean notice = false;
            boolean showUser = false;
            // noticeShowUser is a comma-separated list compared, after trimming, with
            // NutManager.getRealUserName(). For example "u1, u2" shows the notice to u1 and to u2.
            // An empty list lets everyone through.
            if (!TextUtils.isEmpty(Constant.noticeShowUser)) {
                String[] split = Constant.noticeShowUser.split(",");
                if (split.length > 0) {
                    for (String value : split) {
                        if (value.trim().equals(NutManager.getRealUserName())) {
                            showUser = true;
                        }
                    }
                }
            } else {
                // 默认显示
                showUser = true;
            }

            if (!TextUtils.isEmpty(channelCode)) {
                if (!TextUtils.isEmpty(Constant.noticeChannelCode)) {
                    // An empty configured channel code matches any channel; otherwise the match
                    // must be exact and case-sensitive.
                    Constant.noticeChannelCodeShow = Constant.noticeChannelCode.equals(channelCode);
                } else {
                    Constant.noticeChannelCodeShow = true;
                }
                // Only noticeShowNode 2 can open the notice. For any other node the method returns
                // false without touching the floating button.
                if (Constant.noticeShowNode == 2) {
                    Constant.isLogined = true;
                    // All four conditions must hold. The times, version and channel flags are
                    // Constant fields set outside this method, except noticeChannelCodeShow, which
                    // is computed just above.
                    if (Constant.noticeTimesNeedShow && Constant.noticeVersionNoIsEquals && Constant.noticeChannelCodeShow && showUser) {

                        int showTimes = 0;
                        if (!QGSdkUtils.getString(mActivity, "NOTICE_TIMES_AFTER").equals("")) {
                            showTimes = Integer.valueOf(QGSdkUtils.getString(mActivity, "NOTICE_TIMES_AFTER"));
                        }

                        Log.d("nutgame",  SliderBarNoticeManager.class.getSimpleName() + " showNotice");
                        // Launches GameNoticeActivity with the extra "showGift"="notice" and hides
                        // the floating button while the notice is open.
                        Intent intent = new Intent();
                        intent.putExtra("showGift", "notice");
                        intent.setClass(mActivity, GameNoticeActivity.class);
                        mActivity.startActivity(intent);
                        notice = true;
                        NutManager.hideFloat();

                    } else {
                        // This runs on the JavaBridge thread when reached through setChannelCode,
                        // so the floating button is restored on the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NutManager.showFloat(true);
                            }
                        });
                    }
                }

            }

            return notice;
        }

        public void getRemand(Activity activity) {

            // Only the current uid is posted. The server's raw response body goes to showGiftAsst
            // on success, and the server message is shown as a toast on failure.
            QGParameter parameter = new QGParameter(activity)
                    .addParameter("uid", NutManager.getUID());

            String dataUrl = Constant.HOST + "/v1/user/getUserGift";
            HttpRequest<String> request = new HttpRequest<String>() {


                @Override
                public void onSuccess(String content) {
                    LogUtils.d("getGift", content);
                    showGiftAsst(activity, content);
                }

                @Override
                public void onFailed(int status, String msg) {
                    Toaster.showShort(msg);
                }
            }.addParameter(parameter.create())
                    .post()
                    .setUrl(dataUrl);
            // DataManager runs the request; this method returns before any callback fires.
            DataManager.getInstance().requestHttp(request);
        }

        private void showGiftAsst(Activity activity, String giftList) {
            // 展示礼包助手样式
            final List<Gift> beanList = JSON.parseArray(giftList, Gift.class);

                // The body is parsed as a JSON array of Gift on the calling thread, and the UI
                // work runs on the Activity's UI thread. The Activity finishes in both outcomes,
                // so gift display replaces the user center.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list restores the floating button and tells the user that no
                        // usable gifts remain.
                        if (!beanList.isEmpty()) {
                            FloatingView.get(activity).add(
                                    beanList);
                        } else {
                            NutManager.showFloat(true);
                            Toaster.showShort("我的礼包已全部标记使用，暂无可用礼包");
                        }
                        activity.finish();

                    }
                });


        }
        /**
         * 返回键点击方法
         */
        public void onPhoneBackButtonClick() {
            // Passes the hardware back press to the page together with the last params. If the
            // page answers with an onBackButtonClick action, callAndroidFunction finishes
            // mActivity while isShowing.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "onBackButtonClick");
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "onBackButtonClick Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        public void getImage() {
            // Request code 10002 identifies the picker result. uploadImagePath turns the returned
            // Intent into the page reply. maxNum must hold an integer string from a prior
            // selectImage call.
            Intent intent = new Intent();
            intent.setClass(mActivity, PhotoPickerActivity.class);
            intent.putExtra("maxNum", Integer.valueOf(maxNum));
            mActivity.startActivityForResult(intent, 10002);
        }

        public void uploadImagePath(Intent data) {
            try {
                // Replies with action "selectImage", giving the stored type and an array of Base64
                // images. A null Intent, for example after a cancel, sends an empty array.
                JSONObject jsonObject = new JSONObject();
                JSONObject paramsObject = new JSONObject();
                JSONArray jsonArray;

                if (data != null) {
                    String[] photoUrlList = new String[data.getStringArrayListExtra("photo_picker_photo_url").size()];
                    for (int i = 0; i < data.getStringArrayListExtra("photo_picker_photo_url").size(); i++) {
                        // Each picked path is encoded at a quality of rate times 100, truncated.
                        // For example rate "0.3" gives quality 30 and "1" gives 100.
                        photoUrlList[i] = QGSdkUtils.imgToBase64(data.getStringArrayListExtra("photo_picker_photo_url").get(i), (int) (Double.parseDouble(rate) * 100));
                    }
                    jsonArray = new JSONArray(photoUrlList);
                } else {
                    jsonArray = new JSONArray();
                }
                paramsObject.put("type", type);
                paramsObject.put("path", jsonArray);
                jsonObject.put("action", "selectImage");
                jsonObject.put("params", paramsObject);

                Log.e("quickgame", "uploadImagePath jsonObject: " + jsonObject.toString());

                callJsFunc(jsonObject);

            } catch (JSONException e) {
                Log.e("quickgame", "uploadImagePath Exception: " + e.toString());
            }
        }
        //通知页面重新加载用户中心首页
        public void reloadPage() {
            // Reuses the last page params unchanged as the payload.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "reloadUserCenterHome");
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "reloadPage Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }

        public void getMyPackageName() {
            // The package name travels through callJsFunc as "packName" inside the reused params,
            // while the page call that triggered it returns "" synchronously.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "getPackageName");
                params.put("packName", mActivity.getPackageName());
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "getMyPackageName Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }

        //向页面回传游戏版本
        public void getGameVersion() {
            // Sends Constant.VERSION_CODE as "gameVersion" in the reused params.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "getVersionNo");
                params.put("gameVersion", Constant.VERSION_CODE);
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "getGameVersion Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        public void getVersionInfo() {
            // Adds game version code and name, fixed SDK version values and hasNewVersion from
            // checkUpdate to the reused params, then sends them.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "getVersionInfo");
                params.put("gameVersionCode", Constant.VERSION_CODE);
                params.put("gameVersionName", Constant.VERSION_NAME);
                params.put("sdkVersionName", "V5.7.4");
                params.put("sdkVersionCode", 574);
                params.put("hasNewVersion",  checkUpdate(mActivity));
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "getGameVersion Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }

    protected boolean checkUpdate(Activity activity) {
        // Returns true only when the server version is strictly higher. For example, server
        // versionNo "120" against installed versionCode 118 gives true, and 118 against 118 gives
        // false. A null Activity, missing initData or a non-numeric versionNo gives false.
        if (activity == null) {
            return false;
        }
        try{
            InitData initData = (InitData) DataManager.getInstance().getData("initData");
            if (initData != null) {
                int versionNo = Integer.parseInt(initData.getVersion().getVersionNo());
                return versionNo > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

        public void resetMobVer(String mobile,boolean isBind) {
            // Tells the page which mobile number was bound or unbound, with doAct "bind" or
            // "unbind", then reuses retry to reload the WebView with the saved layout cleared.
            JSONObject jsonObject = new JSONObject();
            HashMap<String,Object> paramsObject = new HashMap<String, Object>();
            try {
                jsonObject.put("action", "resetMobVer");
                paramsObject.put("mobile",mobile);
                if(isBind){
                    paramsObject.put("doAct", "bind");
                }else{
                    paramsObject.put("doAct", "unbind");
                }
                jsonObject.put("params", paramsObject);

            } catch (JSONException e) {
                Log.e("quickgame", "resetMobVer Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
            //借用retry方法刷新webview
            retry();
        }

        public void clipText(String content) {
            // Replaces the primary clip with plain text labelled "Label".
            ClipboardManager myClipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("Label", content);
            myClipboard.setPrimaryClip(myClip);
        }
        //查看当前是否支持IM客服
        public void isSupportService() {
            // The flag is sent as the string "1" or "0", not as a boolean, inside the reused
            // params.
            JSONObject jsonObject = new JSONObject();
            String flag = "0";
            if(QGConfig.isSupportIM()){
                flag = "1";
            }
            try {
                jsonObject.put("action", "isSupportService");
                params.put("isSupportService",flag);
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "getGameVersion Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        public void userCenterClosed() {
            // Sends an action with no params key.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "userCenterClosed");
            } catch (JSONException e) {
                Log.e("quickgame", "getGameVersion Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        public void completePayPassword(String payPassword) {
            // The page receives the output of QGSdkUtils.getMD5Str for the entered password, in
            // the reused params under "payPass", not the password as typed.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "completePayPassword");
                params.put("payPass",QGSdkUtils.getMD5Str(payPassword));
                jsonObject.put("params", params);
            } catch (JSONException e) {
                Log.e("quickgame", "completePayPassword Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        public void toggleFront() {
            // show calls this after attaching the WebView, so the page learns it has come to the
            // front.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "toggleFront");
            } catch (JSONException e) {
                Log.e("quickgame", "toggleFront Exception: " + e.toString());
            }
            callJsFunc(jsonObject);
        }
        /**
         * This is the only path from native code to the page that uses onNativeCallback. The JSON
         * is turned into UTF-8 bytes and then Base64, so quotes inside it cannot end the
         * JavaScript string; the 24-byte {"action":"toggleFront"} becomes 32 Base64 characters.
         * Posting to the view runs the load on the UI thread from any caller.
         */
        public void callJsFunc(final JSONObject jsonObject) {
            try {

                if (mSliderWeb == null) {
                    LogUtil.e("quickgame", "SliderBarNotice callJsFunc ignored: webview released");
                    return;
                }
                Log.d("quickgame", "GameSliderBarActivityV2 callJsFunc" + jsonObject.optString("action"));
                mSliderWeb.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be released between the post and this run, so it is checked
                        // for null again here.
                        if (mSliderWeb == null) {
                            return;
                        }
                        byte[] data = null;
                        data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
                        String callbackStr = Base64.encodeToString(data, Base64.DEFAULT);
                        mSliderWeb.loadUrl("javascript:" + "onNativeCallback('" + callbackStr + "')");

                    }
                });

            } catch (Exception e) {
                Log.e("quickgame", "GameSliderBarActivityV2  调用JS方法出现异常：" + e.toString());
            }

        }

        /**
         * 通知页面支付宝支付结果
         */
        public void callJsAlipayCallback(String url, String resultCode) {
            // The URL passes through JSONObject.quote so it forms a valid JavaScript string
            // literal, while resultCode is placed raw between double quotes. Callers must be on
            // the UI thread; the callAliPay result does this through runOnUiThread.
            String script = "";
            script = "onAliPayCallback(" + JSONObject.quote(url) + ",\"" + resultCode + "\")";

            // Below API 18 the script runs through a javascript: URL; from API 18 on,
            // evaluateJavascript runs it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mSliderWeb.loadUrl("javascript:" + script);

            } else {
                mSliderWeb.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }

                });
            }


        }



    /**
     * Its fields persist across page calls. code keeps the last value sent by showSwitchAccount or
     * showComDialog, walletInfo keeps the last wallet JSON, and wxReferer keeps the last one sent
     * with dopay, so a call without that key reuses the earlier value.
     */
    class QuickGameJsInterface {
        private String walletInfo;
        private String code = "";
        private String wxReferer;
        private String voucherCode = "";
        private String voucherAmount = "";

        /**
         * The return value is the page's synchronous result: "" by default, "1" or "0" for checks,
         * JSON-like strings for download and payment queries, and "no" for an unknown action. Any
         * exception is logged and turned into "". Actions compared with equalsIgnoreCase accept
         * any letter case; those compared with equals, such as "openUrl", must match exactly.
         */
        @JavascriptInterface
            public String callAndroidFunction(String result) {
                JSONObject jsonObject;
                String action = "";
                Log.d("quickgame", "SliderBarNotice callAndroidFunction");
                try {
                    jsonObject = new JSONObject(result);
                    action = jsonObject.optString("action");
                    // The outer params field is replaced on every call and becomes null when
                    // "params" is missing or is not an object. Every action, and the reply
                    // helpers, therefore see only the current call's params.
                    try {
                    //获取json中的params对象
                        params = jsonObject.getJSONObject("params");

                    }catch (Exception e) {
                        params = null;
                    }

                    // All TempActivty launches below use request code 10001; the "from" string in
                    // the extras chooses the screen.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    if (action.equalsIgnoreCase("showChangePassword")) {
                        // A non-empty "phone" chooses the slider_modify_new flow and passes the
                        // phone as "extra". Otherwise the plain slider_modify flow is used.
                        if (params != null && params.has("phone") && !params.getString("phone").isEmpty()) {
                            bundle.putString("from", "slider_modify_new");
                            bundle.putString("extra", params.getString("phone"));
                        }else {
                            bundle.putString("from", "slider_modify");
                        }
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, TempActivty.class);
                        mActivity.startActivityForResult(intent, 10001);
                    } else if (action.equalsIgnoreCase("openFaceAuth")) {
                        // params is copied because the next page call overwrites the field before
                        // the face result arrives.
                        mPendingFaceAuthParams = copyJsonObject(params);
                        openFaceAuthFromSlider();
                    //判断是否安装游戏盒子
                    } else if (action.equalsIgnoreCase("isInstallGameBox")) {
                        // Answers the page synchronously with "1" or "0" for whether the named
                        // package is installed.
                        if (QGSdkUtils.isAppInstalled(mActivity , "com.nutgame.app")) {
                            return "1";
                        }else {
                            return "0";
                        }
                    }else if (action.equalsIgnoreCase("resetPaypassword")) {
                            // Starts the slider_resetPayPassWord flow in TempActivty with request
                            // code 10001.
                            bundle.putString("from", "slider_resetPayPassWord");
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, TempActivty.class);
                        mActivity.startActivityForResult(intent, 10001);
                    }
                    else if (action.equalsIgnoreCase("showNotification")) {
                        // The banner is shown on NutManager.getInitActivity() rather than
                        // mActivity. A missing "duration" makes getInt throw, so the call ends
                        // with "" and no banner.
                        if(jsonObject.has("params")) {
                            JSONObject paramsObject = jsonObject.optJSONObject("params");
                            if (paramsObject == null) {
                                LogUtil.e("nutgame", "showNotification params is null");
                                return "";
                            }
                            final String type = paramsObject.optString("type");
                            final String url = paramsObject.optString("url");
                            final String title = paramsObject.optString("title");
                            final String message = paramsObject.optString("description");
                            final String ok = paramsObject.optString("ok");
                            final int duration = paramsObject.getInt("duration");
                            final Activity notifyActivity = NutManager.getInitActivity();
                            if (notifyActivity == null || notifyActivity.isFinishing()) {
                                LogUtil.e("nutgame", "showNotification host activity is invalid");
                                return "";
                            }
                            LogUtil.e("nutgame", "显示悬浮窗");
                            notifyActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // laterSeconds takes the duration from the page; the sign-up
                                    // button text is replaced only when "ok" is non-empty.
                                    ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
                                    config.title = title;
                                    config.description = message;
                                    config.laterSeconds = duration;
                                    if (!TextUtils.isEmpty(ok)) {
                                        config.signupText = ok;
                                    }
                                    ActivitySignupBannerUtil.showDelayed90Seconds(notifyActivity, config, new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
                                        @Override
                                        public void onSignupClick() {
                                            // The type string chooses what a sign-up tap does: "0"
                                            // opens GameSliderBarActivityV2 with the url as its
                                            // showGift extra, "1" opens the url externally, and
                                            // "2" replays the url as a native action. Any other or
                                            // empty type does nothing before the release.
                                            if (!TextUtils.isEmpty(type)) {
                                                // The slide animation depends on orientation:
                                                // landscape slides from the side and portrait slides
                                                // from the bottom.
                                                if ("0".equals(type)) {
                                                    Intent giftIntent = new Intent();
                                                    giftIntent.putExtra("showGift", url);
                                                    giftIntent.setClass(notifyActivity, GameSliderBarActivityV2.class);
                                                    notifyActivity.startActivity(giftIntent);
                                                    if (notifyActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                                        notifyActivity.overridePendingTransition(QGSdkUtils.getResId(notifyActivity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(notifyActivity,
                                                                "R.anim.slide_bar_out"));
                                                    } else {
                                                        notifyActivity.overridePendingTransition(QGSdkUtils.getResId(notifyActivity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(notifyActivity,
                                                                "R.anim.slide_bar_out_bottom"));
                                                    }
                                                } else if("1".equals(type)) {
                                                    // openNotificationExternalUrl checks for an empty
                                                    // URL and for an app that can handle it before
                                                    // starting anything.
                                                    openNotificationExternalUrl(url);
                                                } else if ("2".equals(type) && url.contains("?")) {
                                                    // url形如 action?key=value&key2=value2，转为一次原生调用
                                                    try {
                                                        JSONObject notifyJsonObject = new JSONObject();
                                                        JSONObject notifyParamsObject = new JSONObject();
                                                        // Both splits use a limit of 2, so '=' may appear
                                                        // inside values. For example
                                                        // "copyText?content=a=b&x" becomes action "copyText"
                                                        // with params {"content":"a=b","x":""}. Type "2"
                                                        // without '?' does nothing.
                                                        String[] callDataParam = url.split("\\?",2);
                                                        String action = callDataParam[0];
                                                        String[] callParamsList = callDataParam[1].split("&");
                                                        for (String param : callParamsList) {
                                                            String[] keyValue = param.split("=",2);
                                                            if (keyValue.length > 1) {
                                                                notifyParamsObject.put(keyValue[0], keyValue[1]);
                                                            } else if (keyValue.length > 0) {
                                                                notifyParamsObject.put(keyValue[0], "");
                                                            }
                                                        }
                                                        notifyJsonObject.put("action",action);
                                                        notifyJsonObject.put("params", notifyParamsObject);
                                                        // The recursive call runs on the UI thread and
                                                        // replaces the outer params field like any other
                                                        // page call.
                                                        callAndroidFunction(notifyJsonObject.toString());
                                                    }catch (Exception e) {
                                                        LogUtil.e("nutgame", "onSignupClick :" + e.getMessage());
                                                    }
                                                }
                                            }

                                            // Sign-up, later and countdown all release the
                                            // WebView. Once the banner is done, the page behind it
                                            // is gone until init runs again.
                                            releaseNoticeWebView();
                                        }

                                        @Override
                                        public void onLaterClick() {
                                            releaseNoticeWebView();
                                        }

                                        @Override
                                        public void onCountdownFinish() {
                                            releaseNoticeWebView();
                                        }
                                    });
                                }
                            });
                        }



                    } else if (action.equalsIgnoreCase("resetScreenOrientation")) {
                        // The orientation and rate are saved so that later shows and resetScreen
                        // agree. Double.valueOf normalises the rate text, so "1" is stored as
                        // "1.0". A non-numeric rate throws and the action is dropped.
                        String screenOrientation = params.getString("screenOrientation");
                        Double windowRate = Double.valueOf(params.getString("windowRate"));
                        QGSdkUtils.saveString(mActivity, "screenType", screenOrientation);
                        QGSdkUtils.saveString(mActivity, "windowRate", windowRate +"");
                        resetScreen(mActivity, screenOrientation, windowRate);
                        return "";
                    } else if (action.equalsIgnoreCase("setUsername")) {
                        // Starts the slider_setName flow in TempActivty with request code 10001.
                        bundle.putString("from", "slider_setName");
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, TempActivty.class);
                        mActivity.startActivityForResult(intent, 10001);
                    }
                    //绑定手机
                    else if (action.equalsIgnoreCase("showBindPhone")) {
                        // Starts the slider_bind flow in TempActivty with request code 10001.
                        bundle.putString("from", "slider_bind");
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, TempActivty.class);
                        mActivity.startActivityForResult(intent, 10001);
                    }
                    //解绑手机
                    else if (action.equalsIgnoreCase("showUnBindPhone")) {
                        // showUnBindView chooses between a confirmation dialog and the direct
                        // unbind screen, depending on the stored user.
                        showUnBindView(mActivity);
                    }
                    else if (action.equalsIgnoreCase("showTrueName") || action.equalsIgnoreCase("showBindIDCard")) {
                        // Both actions open the same slider_cert flow.
                        bundle.putString("from", "slider_cert");
                        intent.putExtras(bundle);
                        intent.setClass(mActivity, TempActivty.class);
                        mActivity.startActivityForResult(intent, 10001);
                    }

                    else if (action.equalsIgnoreCase("showSwitchAccount")) {
                        Log.d("quickgame", "showSwitchAccount");
                        // Without usable params the user is logged out on the UI thread and the
                        // Activity finishes; no switch callback is consulted.
                        if (!jsonObject.has("params") || jsonObject.get("params") == null || jsonObject.get("params").toString().equals("")) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NutLoginManager.getInstance().logout(mActivity);
                                }
                            });
                            mActivity.finish();
                            return "";
                        } else {
                            // code is overwritten only when this call has "code". Otherwise the
                            // value from an earlier call is passed on.
                            JSONObject paramsObject = jsonObject.getJSONObject("params");
                            if (paramsObject.has("code")) {
                                code = paramsObject.getString("code");
                            }
                            // Presence of "fr" chooses the limit-notice branch. That branch does
                            // nothing at all unless Constant.smallUserLogin is true.
                            if (paramsObject.has("fr") && paramsObject.getString("fr") != null) {
                                if (!Constant.smallUserLogin){
                                    return "";
                                }
                                // An empty message is replaced by a fixed default notice text. A
                                // missing "message" key throws, so nothing is shown.
                                String message = paramsObject.getString("message") == null || paramsObject.getString("message").equals("")  ? "根据国家新闻出版署下发《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，严格限制向未成年人提供网络游戏服务的时间，所有网络游戏企业仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时服务，其他时间均不得以任何形式向未成年人提供网络游戏服务；" : paramsObject.getString("message");
                                bundle.putString("from", "slider_limit");
                                bundle.putString("message",message);
                                if (!TextUtils.isEmpty(code)) {
                                    bundle.putString("code", code);
                                }
                                intent.putExtras(bundle);
                                intent.setClass(mActivity, TempActivty.class);
                                Log.d("quickgame", "showSwitchAccount  mActivity：" + mActivity.getComponentName());
                                // The limit screen opens only when the stored user has at least
                                // one bound user. Otherwise nothing opens and the call returns "".
                                if (((QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata().getBindUsers().size() > 0) {
                                    mActivity.startActivityForResult(intent, 10001);
                                }
                            } else {
                                // With no switch callback of either kind, this manager logs out
                                // itself and starts a new login 2000 ms later. With a callback, it
                                // only logs out. The Activity finishes in both cases.
                                QGCallBack switchAccountCallback = QGManager.getSwitchAccountCallback();
                                Object legacyCallback = LegacyQuickGameSdkBridge.getSwitchAccountCallback();
                                if (switchAccountCallback == null && legacyCallback == null) {
                                    Constant.hideFloat = true;
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constant.reLogin = true;
                                            NutLoginManager.getInstance().logout(mActivity);
                                            Looper mainLooper = Looper.getMainLooper();
                                            // The delayed login runs on the main looper against
                                            // NutManager.getActivity(), because mActivity is
                                            // finishing by then.
                                            new Handler(mainLooper).postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    NutLoginManager.getInstance().login(NutManager.getActivity());
                                                }
                                            }, 2000);
                                        }
                                    });
                                } else {
                                    NutLoginManager.getInstance().logout(mActivity);
                                }
                                mActivity.finish();
                                return "";
                            }
                        }
                    } else if (action.equals("openUrl")) {
                        // A missing "url" key throws here, so nothing opens.
                        Log.d("nutgame", "openUrl url:" + params.getString("url"));
                        String url = params.optString("url");
                        if (!TextUtils.isEmpty(url) && url.startsWith("nutgame://")) {
                            if (checkApkExist(mActivity, "com.nutgame.app")) {
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(params.getString("url"));
                                intent.setData(content_url);
                                mActivity.startActivity(intent);
                            } else {
                                GameBoxInstallUtil.handleInstallGameBox(NutManager.getActivity());
                            }
                        } else {
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(params.getString("url"));
                            intent.setData(content_url);
                            mActivity.startActivity(intent);
                        }
                    } else if (action.equals("openWeChatService")) {
                        // Opens the service information screen through QGSdkUtils.openServiceInfo.
                        QGSdkUtils.openServiceInfo(mActivity);
                    } else if (action.equalsIgnoreCase("showComDialog")) {
                        Log.d("quickgame", "showSwitchAccountshowSwitchAccount");
                        // This works like the "fr" branch of showSwitchAccount, using the
                        // slider_dialog flow, but skips the smallUserLogin and bound-user checks.
                        if (jsonObject.has("params") && jsonObject.get("params") != null && !jsonObject.get("params").toString().equals("")) {
                            JSONObject paramsObject = jsonObject.getJSONObject("params");
                            if (paramsObject.has("code")) {
                                code = paramsObject.getString("code");
                            }
                            if (paramsObject.getString("message") != null) {
                                String message = paramsObject.getString("message") == null || paramsObject.getString("message").equals("")  ? "根据国家新闻出版署下发《关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》，严格限制向未成年人提供网络游戏服务的时间，所有网络游戏企业仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时服务，其他时间均不得以任何形式向未成年人提供网络游戏服务；" : paramsObject.getString("message");
                                bundle.putString("from", "slider_dialog");
                                bundle.putString("message",message);
                                if (!TextUtils.isEmpty(code)) {
                                    bundle.putString("code", code);
                                }
                                intent.putExtras(bundle);
                                intent.setClass(mActivity, TempActivty.class);
                                mActivity.startActivityForResult(intent, 10001);
                            }
                        }
                    } else if (action.equals("switchAccount")) {

                        // Ignores repeated requests while the new-style switch started below is
                        // still pending.
                        if (Constant.switchAccount) {//正处于切换账号
                            return "";
                        }

                        // autoSetCheck is saved before the keys are read, so it stays set even
                        // when a missing key aborts the call.
                        QGSdkUtils.saveString(mActivity, "autoSetCheck", "check");
                        String uid = params.getString("uid");
                        String nickName = params.getString("nickName");
                        String authToken = params.getString("authToken");
                        String token = params.getString("token");
                        String username = params.getString("username");
                        QGSdkUtils.saveString(mActivity, "lastChooseUserNickName", nickName);
                        QGSdkUtils.saveString(mActivity, "lastChooseUid", uid);
                        QGSdkUtils.saveString(mActivity, "hideFloatThisTime", "hide");
                        // With no switch callback of either kind, the new flow runs: logout, then
                        // switchAccount after 3000 ms with auto-login on. Otherwise the legacy
                        // flow patches the stored user in place, notifies the callback and reloads
                        // the page with the new token.
                        QGCallBack switchAccountCallback = QGManager.getSwitchAccountCallback();
                        Object legacyCallback = LegacyQuickGameSdkBridge.getSwitchAccountCallback();
                        if (switchAccountCallback == null && legacyCallback == null) {
                            Constant.switchAccount = true;
                            Constant.hideFloat = true;
                            Log.e("nutgame", "switchAccount: new Switch");
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NutLoginManager.getInstance().logout(mActivity);
                                }
                            });
                            //自动登录
                            NutLoginManager.getInstance().isAutoLogin = true;

                            // Posting to the main looper keeps the delayed switch alive after the
                            // Activity finishes below.
                            Looper mainLooper = Looper.getMainLooper();
                            new Handler(mainLooper).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    NutLoginManager.getInstance().switchAccount(mActivity);
                                }
                            }, 3000);
                            NutManager.hideFloat();
                        } else {
                            Log.e("nutgame", "switchAccount: old Switch");
                            QGUserInfo data = (QGUserInfo) DataManager.getInstance().getData("userInfo");

                            // The QGUserInfo in DataManager is changed in place, so later reads
                            // there see the new token, uid and username.
                            data.setAuthtoken(authToken);
                            data.getUserdata().setUid(uid);
                            data.getUserdata().setToken(token);
                            data.getUserdata().setUsername(username);
                            if (switchAccountCallback != null) {
                                switchAccountCallback.onSuccess();
                            } else {
                                LegacyQuickGameSdkBridge.notifySwitchAccountSuccess(legacyCallback);
                            }
                            // The query is rebuilt as in init but with the new authToken. For the
                            // sdkapi host, this branch also rewrites "sdkapi" to "localapi" in the
                            // base URL.
                            if (Constant.HOST.contains("sdkapi")) {
                                sliderURL = baseSliderURL.replace("sdkapi", "localapi") + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL;
                            } else if (Constant.HOST.contains("test.api")) {
                                sliderURL = baseSliderURL.replace("https://api", "http://test.api") + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL;
                            } else {
                                sliderURL = baseSliderURL + "?authToken=" + authToken + "&screenType=" + screenType + "&deviceId=" + QGSdkUtils.getDeviceID(mActivity) + "&dmid=" + Base64.encodeToString(QGSdkUtils.getUuid(mActivity).getBytes(), Base64.NO_WRAP) + "&productCode=" + Constant.PRODUCT_ID + "&channelCode=" + Constant.CHANNEL_ID + "&platform=1" + "&deviceName=" + Build.MODEL;
                            }
                            // The reload runs on the UI thread on the static WebView, which is not
                            // destroyed when mActivity finishes here.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSliderWeb.loadUrl(sliderURL);
                                    NutManager.showFloat(true);
                                }
                            });
                        }
                        mActivity.finish();
                    } else if (action.equalsIgnoreCase("showForgetPassword")) {
                        // Without phone login the user gets a long toast instead of the
                        // find-password flow.
                        if (QGConfig.isSupportPhone()) {
                            bundle.putString("from", "slider_find");
                            intent.putExtras(bundle);
                            intent.setClass(mActivity, TempActivty.class);
                            mActivity.startActivityForResult(intent, 10001);
                        } else {
                            ToastGame.makeText(mActivity, "暂不支持手机登陆,所以无法找回密码", Toast.LENGTH_LONG).show();
                        }
                    } else if (action.equalsIgnoreCase("showServiceIM")) {
                        // The customer service screen must be started on the UI thread; without IM
                        // support the user gets a short toast.
                        if (QGConfig.isSupportIM()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NutInitManager.getInstance().showCustomService(mActivity);
                                }
                            });
                        } else {
                            ToastGame.makeText(mActivity, "暂不支持IM客服", Toast.LENGTH_SHORT).show();
                        }
                    } else if (action.equalsIgnoreCase("getPackageName")) {
                        // These three send their data through callJsFunc, while the synchronous
                        // result stays "".
                        getMyPackageName();
                    } else if (action.equalsIgnoreCase("getVersionNo")) {
                        getGameVersion();
                    } else if (action.equalsIgnoreCase("getVersionInfo")) {
                        getVersionInfo();
                    } else if (action.equalsIgnoreCase("exitApp")) {
                        // The database is closed before System.exit(0) ends the process, so the
                        // return below never reaches the page.
                        DBHelper.getInstance(mActivity).getReadableDatabase().close();
                        mActivity.finish();
                        System.exit(0);
                        return "";
                    } else if (action.equalsIgnoreCase("isSupportService")) {
                        isSupportService();
                    } else if (action.equalsIgnoreCase("selectImage")) {
                        // type 使用场景（1：客服 2：保障）， rate 压缩质量（0.3~1）， maxSelectNum 最大选择数量（1~9）
                        type = params.getString("type");
                        // The three values are kept as strings in fields and parsed later by
                        // getImage and uploadImagePath, not here.
                        rate = params.getString("rate");
                        maxNum = params.getString("maxSelectNum");
                        getImage();
                    } else if (action.equalsIgnoreCase("closeUserCenter")) {
                        // getUrl must run on the UI thread. If the page has navigated away from
                        // the base URL, sliderURL is loaded again first so the next show starts at
                        // home.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mSliderWeb.getUrl().startsWith(baseSliderURL)) {
                                    mActivity.finish();
                                } else {
                                    NutManager.showFloat(true);
                                    mSliderWeb.loadUrl(sliderURL);
                                    mActivity.finish();
                                }
                            }
                        });
                    } else if (action.equalsIgnoreCase("destoryUserCenter")) {
                        // 无需处理
                    } else if (action.equalsIgnoreCase("onBackButtonClick")) {
                        // Finishes only while the panel is showing. This is the page's answer to
                        // onPhoneBackButtonClick.
                        if (isShowing) {
                            mActivity.finish();
                        }
                    } else if (action.equalsIgnoreCase("setUserCenterSize")) {
                        // 无需处理
                    } else if (action.equalsIgnoreCase("copyText")) {
                        // Failures are logged here and do not reach the outer handler.
                        try {
                            final String content = params.getString("content");
                            clipText(content);

                        } catch (Exception e) {
                            Log.e("quickgame", "copyText  Exception: " + e.toString());
                        }
                    } else if (action.equalsIgnoreCase("giftAsst")) {
                        // If the gift floating view is already up, the user center simply closes.
                        // Otherwise getRemand fetches the list and showGiftAsst closes the
                        // Activity.
                        if (FloatingView.get(mActivity).isShowing) {
                            mActivity.finish();
                        } else {
                            getRemand(mActivity);
                        }
                        return "";
                    } else if (action.equalsIgnoreCase("getOrderInfo")) {
                        // The coin check fires with a fixed amount and an empty callback, and its
                        // result is not used here. The return value is the current order
                        // serialised by Gson, which is "null" when there is none.
                        QGOrderInfo orderInfo = NutManager.getOrderInfo();
                        NutPayManager.getInstance().checkSDKCoins(mActivity, "1000000.00", new QGCallBack() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailed(String message) {

                            }
                        });
                        return callJsOrderInfo(orderInfo);
                    } else if (action.equalsIgnoreCase("getPaymentInfo")) {
                        // Blocks the JavaBridge thread for up to 10 seconds while the wallet query
                        // completes. On failure or timeout, walletInfo still holds the value from
                        // an earlier call, or null on the first call, and that value is returned.
                        final CountDownLatch answered = new CountDownLatch(1);
                        NutPayManager.getInstance().checkSDKCoins(mActivity, "100.00", new checkCoinCallBack() {
                            @Override
                            public void onSuccess(WalletInfo result) {
                                Gson gson = new Gson();
                                walletInfo =  gson.toJson(result);
                                answered.countDown();
                            }
                            @Override
                            public void onFailed(String message) {
                                answered.countDown();
                            }
                        });
                        answered.await(10, TimeUnit.SECONDS);
                        return walletInfo;
                    } else if (action.equalsIgnoreCase("showVersionUpdate")) {
                        // Opens DownloadActivity only when checkUpdate finds a strictly newer
                        // server version.
                        if (checkUpdate(mActivity)) {
                            //有新版本
                            mActivity.startActivity(new Intent(mActivity, DownloadActivity.class));
                        }
                    } else if (action.equalsIgnoreCase("closePayment")) {

                        // This finishes the Activity set through setActivity, not mActivity.
                        activity.finish();

                    } else if (action.equalsIgnoreCase("switchAutoLogin")) {
                        // The status is stored as whatever string the page sends.
                        String status = params.getString("status");
                        QGSdkUtils.saveString(mActivity, "switchAutoLogin", status);
                    } else if (action.equalsIgnoreCase("getSwitchAutoLoginStatus")) {
                        // An unset value defaults to "true". Boolean.valueOf treats any text other
                        // than "true" in any case as false, so "yes" becomes false.
                        String status = QGSdkUtils.getString(mActivity, "switchAutoLogin");
                        if (TextUtils.isEmpty(status)) {//默认
                            status = "true";
                        } else {
                            status = QGSdkUtils.getString(mActivity, "switchAutoLogin");
                        }
                        JSONObject jsonObj = new JSONObject();
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("status", Boolean.valueOf(status));
                        jsonObj.put("action", "getSwitchAutoLoginStatus");
                        jsonObj.put("params", jsonData);
                        SliderBarNoticeManager.this.callJsFunc(jsonObj);
                    } else if (action.equals("downloadApk")) {
                        // The download actions read a top-level "data" object, not "params". A
                        // missing key aborts the action with "".
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        String packageName = json_data.getString("packageName");
                        String url = json_data.getString("downUrl");
                        String icon = json_data.getString("icon");
                        String showName = json_data.getString("showName");
                        return downloadApk(mActivity, packageName, url, icon, showName);
                    } else if (action.equals("QQ_joinGroup")) {
                        // key is inserted into a fixed QQ group deep link by joinQQGroup.
                        String key = params.getString("key");
                        joinQQGroup(mActivity, key);
                    } else if (action.equals("tapJoinQQGroup")) {
                        // Here url is a complete URI passed to joinQQGroupNew unchanged.
                        String url = params.getString("url");
                        joinQQGroupNew(url);
                    } else if (action.equals("QQ_joinNum")) {
                        // key is the QQ number used by contactQQ for a chat link.
                        String key = params.getString("key");
                        contactQQ(mActivity, key);
                    } else if (action.equals("wechatFollow")) {
                        // 无需处理
                    } else if (action.equals("shareToWX")) {
                        // All four keys are required. The thumbnail is downloaded on this bridge
                        // thread inside sharedToWx before the share request is sent.
                        String icon = params.getString("icon");
                        String title = params.getString("title");
                        String description = params.getString("desc");
                        String url = params.getString("url");
                        sharedToWx(mActivity, icon, title, description, url);
                    } else if (action.equals("startAppTask")) {
                        // Resumes the first unfinished record from the database; with none, the
                        // call returns "".
                        List<ThreadInfo> urlDbInfo = mDao.queryThreadUnEnd();
                        if (urlDbInfo.size() > 0) {
                            String packageName = urlDbInfo.get(0).getPackageName();
                            String url = urlDbInfo.get(0).getUrl();
                            String icon = urlDbInfo.get(0).getIcon();
                            String showName = urlDbInfo.get(0).getShowName();
                            return downloadApk(mActivity, packageName, url, icon, showName);
                        }
                    } else if (action.equals("pauseDownloadApk")) {
                        // icon and showName are optional here and default to "".
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        String packageName = json_data.getString("packageName");
                        String url = json_data.getString("downUrl");
                        return pauseDownloadApk(mActivity, packageName, url, json_data.has("icon") ? json_data.getString("icon") : "", json_data.has("showName") ? json_data.getString("showName") : "");
                    } else if (action.equals("installApk")) {
                        // installApk answers with a status string that tells whether the package
                        // file was present.
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        String packageName = json_data.getString("packageName");
                        String url = json_data.getString("downUrl");
                        return installApk(packageName, url);
                    } else if (action.equals("getRuningDownTask")) {
                        //获取所有未完成的下载进度队列
                        return getRuningDownTask();
                    } else if (action.equals("isApkInstall")) {
                        // Answers "1" or "0" from a PackageManager lookup of the given package.
                        String packageName = jsonObject.getJSONObject("data").getString("packageName");
                        Boolean isInstall = checkAppInstalled(mActivity, packageName);
                        if (isInstall) {
                            return "1";
                        } else {
                            return "0";
                        }
                    } else if (action.equals("getAppDownloadStates")) {
                        // Status codes: 0 not downloaded or file gone, 1 downloading, 2 finished
                        // and present. rate is a number for 0 and 2 but a quoted string for 1.
                        String downUrl = jsonObject.getJSONObject("data").getString("downUrl");
                        List<ThreadInfo> urlDbInfo = mDao.queryThreads(downUrl);
                        if (urlDbInfo.size() == 0) {
                            //未下载
                            return "{\"status\":0,\"rate\":0}";
                        } else {
                            int downloadState = urlDbInfo.get(0).getIsDownloaded();
                            String path = urlDbInfo.get(0).getSavePath();
                            File file = new File(path);

                            if (1 == downloadState && file.exists()) {
                                //已存在
                                return "{\"status\":2,\"rate\":0}";
                            } else if (1 == downloadState && (!file.exists())) {
                                //未下载
                                return "{\"status\":0,\"rate\":0}";
                            } else {
                                //下载中
                                ThreadInfo info = urlDbInfo.get(0);
                                // For example, finished 2500 of end 10000 gives 25.0, sent as
                                // {"status":1,"rate":"25.00"}.
                                float percent = (float) info.getFinished() / info.getEnd() * 100;
                                Log.i("Test", String.format("%.2f", percent));
                                return "{\"status\":1,\"rate\":\"" + String.format("%.2f", percent) + "\"}";
                            }

                        }
                    } else if (action.equals("openApp")) {
                        // Does nothing when the package has no launch intent.
                        String packageName = jsonObject.getJSONObject("data").getString("packageName");
                        PackageManager packageManager = mActivity.getPackageManager();
                        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                        if (launchIntent != null)
                            mActivity.startActivity(launchIntent);
                    } else if (action.equals("clearCache")) {
                        // Removes two WebView database files and two cache directories
                        // recursively, then always answers "1".
                        mActivity.deleteDatabase("webview.db");
                        mActivity.deleteDatabase("webviewCache.db");
                        String path = mActivity.getExternalCacheDir().getAbsolutePath() + "/webcache";
                        File fileWeb = new File(path);
                        String path2 = mActivity.getCacheDir().getAbsolutePath() + "/webviewCache";
                        File fileWeb2 = new File(path2);
                        if (fileWeb2.exists()) {
                            deleteFile(fileWeb2);
                        }
                        if(fileWeb.exists()){
                            deleteFile(fileWeb);
                        }
                        return "1";
                    } else if (action.equals("deleteDownload")) {
                        String apkId = jsonObject.getJSONObject("data").getString("id");
                        // Deletes by the page-supplied id, with no check against the running
                        // download.
                        mDao.deleteThreadById(apkId);
                        return "";
                    } else if (action.equals("getNetType")) {
                        // Codes: 0 offline or an unhandled type, 5 Wi-Fi, and 2, 3, 4 or 6 for
                        // mobile from getNetWorkClass.
                        return Integer.toString(getNetWorkStatus(mActivity));
                    } else if (action.equals("getVersion")) {
                        // Returns the installed versionCode as text, or "0" if the lookup fails.
                        return getLocalVersion(mActivity);
                    } else if (action.equals("dopay")) {
                        // payParams arrives Base64-encoded and is decoded with the platform
                        // default charset for the normal pay view. Pay type 250 instead passes the
                        // still-encoded string to startScanPay, with the integer amount as
                        // voucherAmount.
                        byte[] data = Base64.decode(params.getString("payParams"), Base64.DEFAULT);
                        String payParamsStr = new String(data);
                        Log.d("quickgame", "dopay:" + payParamsStr);
                        String payType = params.getString("payType");
                        final String orderNo = params.getString("orderNo");
                        if (params.has("wxReferer")) {
                            wxReferer = params.getString("wxReferer");
                        }
                        // With no pay callback registered in NutSdk, QGPayManager handles the same
                        // two cases that NutPayManager handles otherwise.
                        if (NutSdk.getInstance().getPayCallback() == null) { // 老流程
                            if (Integer.parseInt(payType) != 250) {
                                QGPayManager.getInstance().showPayViewFromSlider(mActivity, payParamsStr, Integer.parseInt(payType), "doPay", orderNo,wxReferer);
                            } else {
                                QGPayManager.getInstance().voucherAmount = String.valueOf(params.getInt("amount"));
                                QGPayManager.getInstance().startScanPay(mActivity, params.getString("payParams"), Integer.parseInt(payType), orderNo);
                            }
                        }else {
                            if (Integer.parseInt(payType) != 250) {
                                NutPayManager.getInstance().showPayViewFromSlider(mActivity, payParamsStr, Integer.parseInt(payType), "doPay", orderNo,wxReferer);
                            } else {
                                NutPayManager.getInstance().voucherAmount = String.valueOf(params.getInt("amount"));
                                NutPayManager.getInstance().startScanPay(mActivity, params.getString("payParams"), Integer.parseInt(payType), orderNo);
                            }
                        }
                        return "";
                    } else if (action.equalsIgnoreCase("isInstallWechatPayPlus")) {
                        // A missing plugin returns "0" at once; the dialog stays open and its
                        // install button does not change that answer.
                        if (QGSdkUtils.checkAppInstalled(mActivity, "com.nutgame.sdk")) {
                            return "1";
                        } else {
                            //未安装则提示安装插件
                            AlertDialog alertDialog = new AlertDialog(mActivity, null, "温馨提示", "使用微信支付方式，请安装微信安全支付插件", "取消", "安装") {
                                @Override
                                public void onDismiss() {

                                }
                            };
                            alertDialog.setClickListener(new AlertDialog.onClick() {
                                @Override
                                public void onLeftClick() {
                                    alertDialog.dismiss();
                                }

                                @Override
                                public void onRightClick() {
                                    alertDialog.dismiss();
                                    // The plugin APK is expected in this app's external files
                                    // directory under a fixed name.
                                    final String apkPath = mActivity.getExternalFilesDir(null) + File.separator + "QGPayPlugin" + ".apk";
                                    QGSdkUtils.installApk(mActivity, apkPath);
                                }
                            });
                            alertDialog.show();
                            return "0";
                        }
                    } else if (action.equalsIgnoreCase("isInstallWechat")) {
                        // Answers "1" or "0" for whether the WeChat package is installed.
                        boolean isInstall = SliderBarNoticeManager.this.checkApkExist(mActivity, "com.tencent.mm");
                        if (isInstall) {
                            return  "1";
                        } else {
                            return "0";
                        }
                    } else if (action.equalsIgnoreCase("setChannelCode")) {
                        //根据渠道号决定展示公告或关闭webview
                        if (Constant.noticeShowNode == 2) {
                            String channelCode = params.getString("channelCode");
                            // The notice is judged only on the first setChannelCode call for this
                            // manager. Later calls with node 2 do nothing, while any other node
                            // releases the WebView on every call.
                            if (!isShowedNotice) {
                                isShowedNotice = true;
                                // One specific channel code is cleared to "". showNotice then
                                // returns false, so the WebView is released without a notice.
                                if (!TextUtils.isEmpty(channelCode) && channelCode.equals("axin001")) {
                                    channelCode = "";
                                }
                                if (!showNotice(channelCode)) {
                                    releaseNoticeWebView();
                                }
                            }
                        }else {
                            releaseNoticeWebView();
                        }

                    } else if (action.equals("setActionBarColor")) {
                        // The colour must be a format Color.parseColor accepts, such as "#RRGGBB".
                        // It is saved so setHideVirtualKey applies it again after later layout
                        // changes.
                        final String color = params.getString("color");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.getWindow().setStatusBarColor(Color.parseColor(color));
                                QGSdkUtils.saveString(mActivity, "barColor", color);
                            }
                        });
                    } else if (action.equals("callAliPay")) {

                        // The URL is offered to the Alipay SDK interceptor. Status 0 means the SDK
                        // did not take it and status 1 means it did; the message text is the same
                        // in both.
                        JSONObject data = params.getJSONObject("data");
                        String payUrl = data.getString("url");
                        LogUtils.d("gameBox", "callAliPay: " + payUrl);
                        // 调用接口阻止默认的浏览器拉起
                        if (!new PayTask(mActivity).payInterceptorWithUrl(payUrl, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(H5PayResultModel result) {
                                LogUtils.d("gameBox", "callAliPay  onPayResult " + result.getResultCode());
                                final String url = result.getReturnUrl();
                                final String code = result.getResultCode();
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callJsAlipayCallback(url, code);
                                    }
                                });
                            }
                        })) {
                            return "{\"status\":0,\"message\":\"can not call alipay sdk\"}";
                        }
                        return "{\"status\":1,\"message\":\"can not call alipay sdk\"}";
                    } else if (action.equals("callWxPay")) {
                        // Hands the URL to NutPayManager with type 88, the same path that
                        // shouldOverrideUrlLoading uses for tenpay pages.
                        JSONObject data = params.getJSONObject("data");
                        String payUrl = data.getString("url");
                        NutPayManager.getInstance().showPayViewFromSlider(mActivity,payUrl, 88);
                    } else if (action.equals("setWXReferer")) {
                        // Setting this stops onPageFinished from asking the page for getReferer().
                        businessUrl = params.getString("referer");
                    } else if (action.equals("doInputPayPass")) {
                        Intent paypassIntent = new Intent();

                        // The balance travels under the extra key "banlance". The pay Activity
                        // reports back with request code 10009.
                        double amount = params.getDouble("amount");
                        String balance  = params.getString("userWalletAmount");
                        paypassIntent.setClass(mActivity, QGSdkCoinsPayActivity.class);
                        paypassIntent.putExtra("from","Slider");
                        paypassIntent.putExtra("amount",amount);
                        paypassIntent.putExtra("banlance",balance);
                        mActivity.startActivityForResult(paypassIntent, 10009);
                    } else if (action.equals("showSpeedAsst")) {
                        // The user center closes first. Class.forName checks that the optional
                        // speed module is on the classpath; when it is absent, only a log entry is
                        // written, but "alphaSpeed" is still saved as true.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NutManager.showFloat(true);
                                mActivity.finish();
                                try {
                                    Class.forName("com.alpha.runes.view.MiniRunesManager");
                                    AlphaAsst.getInstance().showAlphaPopup(new MiniRunesManager.RunesStatusCallback() {
                                        @Override
                                        public void onFailed(RunesStatusCode runesStatusCode) {

                                        }

                                        @Override
                                        public void onSuccess() {

                                        }
                                    });

                                } catch (ClassNotFoundException e) {
                                    Log.e("SliderBarNoticeManager", e.getMessage());
                                }
                                PreferencesUtil.saveBoolean(mActivity, "alphaSpeed", true);
                            }
                        });
                    } else if (action.equalsIgnoreCase("getCurrentRoleInfo")) {
                        JSONObject jsonObjects = new JSONObject();

                        QGRoleInfo roleInfo = NutLoginManager.getInstance().getRoleInfo();
                        // A role still at the placeholder values is sent with params as the string
                        // "{}", not as a JSON object; otherwise every role field is sent. Either
                        // way the data goes through callJsFunc and the return is "".
                        if (roleInfo.getRoleId().equalsIgnoreCase("0") &&
                                roleInfo.getRoleName().equalsIgnoreCase("default") &&
                                roleInfo.getPartyName().equalsIgnoreCase("default") &&
                                roleInfo.getServerName().equalsIgnoreCase("default")) {
                            jsonObjects.put("action","getCurrentRoleInfo");
                            jsonObjects.put("params","{}");
                            SliderBarNoticeManager.this.callJsFunc(jsonObjects);
                        } else {
                            JSONObject qgRoleInfo = new JSONObject();
                            qgRoleInfo.put("balance",roleInfo.getBalance());
                            qgRoleInfo.put("partyName",roleInfo.getPartyName());
                            qgRoleInfo.put("roleId",roleInfo.getRoleId());
                            qgRoleInfo.put("roleLevel",roleInfo.getRoleLevel());
                            qgRoleInfo.put("roleName",roleInfo.getRoleName());
                            qgRoleInfo.put("rolePower",roleInfo.getRolePower());
                            qgRoleInfo.put("serverId",roleInfo.getServerId());
                            qgRoleInfo.put("serverName",roleInfo.getServerName());
                            qgRoleInfo.put("vipLevel",roleInfo.getVipLevel());

                            jsonObjects.put("action","getCurrentRoleInfo");
                            jsonObjects.put("params",qgRoleInfo);
                            SliderBarNoticeManager.this.callJsFunc(jsonObjects);
                        }
                        return "";
                    } else if (action.equalsIgnoreCase("openGameBox")) {
                        PackageManager packageManager = mActivity.getPackageManager();

                        Intent boxIntent = packageManager.getLaunchIntentForPackage("com.nutgame.app");
                        //如果开启app失败
                        if (boxIntent == null) {
                            // When the game box cannot be launched, the download URL constant is
                            // shown as a toast.
                            QGSdkUtils.showToast(mActivity, Constant.GAMEBOX_DOWNLOADURL);
                        } else {
                            //app可以开启启动它
                            mActivity.startActivity(boxIntent);
                        }
                    } else {
                        // Any action not matched above returns "no", which lets the page tell an
                        // unknown action apart from a handled one that returned "".
                        return "no";
                    }
                }catch (Exception e) {
                    // Missing JSON keys, number parsing and failed intent launches all end here.
                    // Work already done before the exception, such as saved preferences, is not
                    // undone.
                    e.printStackTrace();
                    Log.e("quickgame", "callAndroidFunction  Exception action: " + action + "    " + e.toString());
                }
                return "";
            }
        }
        private final class MyWebViewClient extends
            WebViewClient {
                /**
                 * onPageFinished fires for each page that finishes loading in this WebView, not
                 * just the first.
                 */
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // show runs again after every page finish while isRetry holds, because nothing
                    // here clears the flag.
                    if (isRetry) {//跳转失败按钮点击回来需要开启成功的webview
                        show(success, fail);
                    }


                    // The referer is asked for only while the static businessUrl is unset, so
                    // normally this happens once per process.
                    if (businessUrl == null) {
                        mSliderWeb.evaluateJavascript("javascript:getReferer()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String referer) {
                                Log.e("quickgame", "onReceiveValue referer:" + referer);
                                businessUrl = referer;
                                if (!TextUtils.isEmpty(businessUrl)) {
                                    // evaluateJavascript returns the result as JSON, so a string
                                    // comes wrapped in quotes that this removes. For example
                                    // "\"abc\"" becomes abc, then "abc&appid=<product
                                    // id>&platform=android".
                                    businessUrl = businessUrl.substring(1, businessUrl.length() - 1);
                                }
                                businessUrl = businessUrl + "&appid=" + Constant.PRODUCT_ID + "&platform=android";
                                Log.d("quickgame", "businessUrl: " + businessUrl);
                            }
                        });
                    }
                    if (url.contains("referer")) {
                        String[] split = url.split("referer");
                        // Takes the text after the first "referer" and drops the next character.
                        // For example "...?referer=xyz" splits into ["...?", "=xyz"], which gives
                        // "xyz".
                        tempRef = split[1].substring(1, split[1].length());
                    }

                }
                /**
                 * This overload reports errors for the main page load. The flag makes the next
                 * show display the fail container until retry clears it.
                 */
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Log.e("quickgame", "onReceivedError");
                    isErro = true;

                }

                /**
                 * The branch order matters: WeChat schemes, then tenpay, then Alipay, then other
                 * hosts, and finally an in-place load. Every branch returns true, so the WebView's
                 * default handling is never used.
                 */
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    LogUtil.d("quickgame", "shouldOverrideUrlLoading: "+url);
                    // This and the next two WeChat branches start the link with request code 1 and
                    // show a toast when no app can open it.
                    if(url.startsWith("weixin://dl/business")){
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivityForResult(intent, 1);
                        }catch (Exception e) {
                            if(e instanceof ActivityNotFoundException) {
                                Toast.makeText(mActivity, "请安装最新版微信客户端", Toast.LENGTH_LONG).show();
                            } else {
                                e.printStackTrace();
                            }
                        }

                        return true;
                    }
                    else if(url.contains("work.weixin")){
                        // contains matches "work.weixin" anywhere in the URL, including its query.
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivityForResult(intent, 1);
                        }catch (Exception e) {
                            if(e instanceof ActivityNotFoundException) {
                                Toast.makeText(mActivity, "请安装最新版微信客户端", Toast.LENGTH_LONG).show();
                            } else {
                                e.printStackTrace();
                            }
                        }

                        return true;
                    }
                    else if(url.startsWith("weixin://wap/pay?")){
                        try{
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            mActivity.startActivityForResult(intent, 1);
                        }catch (Exception e) {
                            if(e instanceof ActivityNotFoundException) {
                                Toast.makeText(mActivity, "请安装最新版微信客户端", Toast.LENGTH_LONG).show();
                            } else {
                                e.printStackTrace();
                            }
                        }
                        return true;

                    }
                    else if(url.startsWith("https://wx.tenpay.com")){
                        //判断h5,app版
                        NutPayManager.getInstance().showPayViewFromSlider(mActivity,url, 88);
                        // The tenpay page is handed to NutPayManager as type 88 and never loaded
                        // in this WebView.
                        return true;
                    }else  if(url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("https://openapi.")){
                        Log.e("quickgame", "启动支付宝");
                        try{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivity.startActivity(intent);
                        }catch (Exception e) {
                            // A failed launch offers a dialog whose positive button opens the
                            // Alipay download page with a view intent.
                            new android.app.AlertDialog.Builder(mActivity)
                                    .setMessage("未检测到支付宝客户端，请安装后重试。")
                                    .setPositiveButton("立即安装",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                                }
                                            }).setNegativeButton("取消", null).show();
                        }

                        return true;
                    }
                    else if (isOtherSite(url)) {
                        // 其他站点的链接交给浏览器打开，不在带 JObject 的页面里加载
                        try {
                            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                    else{
                        //其余链接在当前WebView中加载
                        view.loadUrl(url);
                        return true;
                    }
                }

                /** 用户中心页与 SDK 服务端以外的网站 */
                private boolean isOtherSite(String url) {
                    // Only an exact host match with the center or the SDK host keeps a link inside
                    // the WebView, so subdomains count as other sites. URLs without a host, such
                    // as about:blank, are treated as same-site and loaded here.
                    String host = Uri.parse(url).getHost();
                    return host != null && !host.equals(Uri.parse(baseSliderURL).getHost()) && !host.equals(Uri.parse(Constant.HOST).getHost());
                }
                /**
                 * Runs on a WebView worker thread for each request and lists the bundled
                 * "localsource" assets each time. Any failure falls back to the normal network
                 * load.
                 */
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    try {
                        String[] listFiles = QGSdkUtils.getFileNamesArray(mActivity, "localsource");
                        String[] urlSegments = url.split("/");

                        int i;
                        if (listFiles.length != 0) {
                            for (i = 0; i < listFiles.length; ++i) {
                                // Matching is by prefix of the last path segment. For example an
                                // asset "app.js" serves a request ending in "app.js?v=3". The MIME
                                // type comes from which extension the asset name contains, checked
                                // in the order png, gif, css, js.
                                if (urlSegments[urlSegments.length - 1].startsWith(listFiles[i])) {
                                    if (listFiles[i].contains(".png")) {
                                        return new WebResourceResponse("image/png", "utf-8",
                                                mActivity.getBaseContext().getAssets().open("localsource/" + listFiles[i]));
                                    } else if (listFiles[i].contains(".gif")) {
                                        return new WebResourceResponse("image/gif", "utf-8",
                                                mActivity.getBaseContext().getAssets().open("localsource/" + listFiles[i]));
                                    } else if (listFiles[i].contains(".css")) {
                                        return new WebResourceResponse("text/css", "utf-8",
                                                mActivity.getBaseContext().getAssets().open("localsource/" + listFiles[i]));
                                    } else if (listFiles[i].contains(".js")) {
                                        return new WebResourceResponse("application/x-javascript", "utf-8",
                                                mActivity.getBaseContext().getAssets().open("localsource/" + listFiles[i]));
                                    } else {
                                        Log.e("quickgame.slider", "localsource资源 no:" + urlSegments[urlSegments.length - 1]);
                                    }


                                }
                            }
                        }else {
                            Log.e("quickgame", "未导入assets资源");
                        }
                    }catch (Exception e) {

                    }
                    return super.shouldInterceptRequest(view, url);
                }
        }
      /**
       * The permission request does not wait for the user; the download continues immediately. The
       * string results are "{status:true}" for an existing finished file and "100" after the
       * service has been told to start.
       */
      public String downloadApk(Activity activity, String packageName, String url, String icon, String showName) {

            //获取写入sd卡权限
            if (ContextCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE")
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                "android.permission.READ_PHONE_STATE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                        },
                        1);
            }
            // 先进行下载路径的验证
            List<ThreadInfo> urlDbInfo = checkIsDownloaded(url);
            // A record whose file has gone is deleted so the download starts again; a finished
            // record with its file present is reported to the page instead.
            if (urlDbInfo.size() > 0) {
                int downloadState = urlDbInfo.get(0).getIsDownloaded();
                String path = urlDbInfo.get(0).getSavePath();

                // A record with a null save path is skipped and the download restarts.
                if (null != path) {
                    File file = new File(path);
                    if (1 == downloadState && file.exists()) {
                        callJsDownSuccess(urlDbInfo.get(0));

                        return "{status:true}";
                    } else if (!file.exists()) {
                        //软件未下载，但url下载记录在数据库
                        mDao.deleteThread(url);
                    }
                }
            }

            // The file name is the text after the last '/', query included. For example
            // ".../game.apk" gives "game.apk".
            String fileName = getfileName(url);
            //创建下载的文件实体
            fileInfo = new FileInfo(0, url, fileName, packageName, 0, 0, icon, showName);
            //定义启动服务的意图
            mBoxIntent.setAction("ACTION_START");
            //添加序列化的对象
            mBoxIntent.putExtra("fileInfo", fileInfo);
            // The service receives the reused intent with action ACTION_START and the new
            // FileInfo.
            if (mBoxIntent != null && fileInfo != null) {
                activity.startService(mBoxIntent);
            }
            return "100";
        }

      /**
       * The key is inserted into a fixed QQ group link. The result is false when QQ is missing or
       * the link cannot be opened, with a toast in each case.
       */
      public boolean joinQQGroup(final Activity activity, String key) {
            if (checkApkExist(activity, "com.tencent.mobileqq")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
                try {
                    mActivity.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // 未安装手Q或安装的版本不支持
                    Toaster.showShort("打开QQ失败");
                    return false;
                }
            } else {
                Toaster.showShort("您似乎没有安装QQ呢");
                return false;
            }
        }

        /**
         * 打开QQ临时会话
         *
         * @param phoneNum QQ号
         */
        public static void contactQQ(Context context, String phoneNum) {
            // Static, so it posts through the static mActivity while starting the chat from the
            // given context.
            try {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + phoneNum;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
            } catch (Exception e) {
                Log.e("quickgame", "GameSliderBarActivityV2 contactQQ异常：" + e.toString());
            }
        }

      public void sharedToWx(Activity activity, String pictureUrl, String title, String desc, String shareUrl) {
            // The app id from QGConfig is registered before every share.
            IWXAPI api = WXAPIFactory.createWXAPI(activity, QGConfig.getWXAppId(), false);
            //参数为申请的微信分享appid
            api.registerApp(QGConfig.getWXAppId());
            WXWebpageObject webpage = new WXWebpageObject();
            //点击后，跳转到该链接
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // getBitmap downloads the thumbnail synchronously and gives null on failure.
            Bitmap thumb = getBitmap(pictureUrl);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage";
            req.message = msg;
            // WXSceneTimeline shares to the Moments timeline rather than to a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            //调用api接口，发送数据到微信
            api.sendReq(req);
        }

      private boolean joinWXGroup(Activity activity) {
            boolean flag = false;
            if (checkApkExist(activity, "com.tencent.mm")) {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
                flag = true;
            } else {
                ToastGame.makeText(activity, "本机未安装微信", Toast.LENGTH_SHORT).show();
                flag = false;
            }
            return flag;
        }

    /**
     * 检测该包名所对应的应用是否存在
     *
     * @param context
     * @param packageName
     * @return
     */
    public boolean checkApkExist(Context context, String packageName) {
        // An empty name is rejected without asking PackageManager. GET_UNINSTALLED_PACKAGES also
        // finds packages removed with their data kept.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

      /**
       * Returns every record for the URL; callers use only the first.
       */
      public List<ThreadInfo> checkIsDownloaded(String url) {
            return mDao.queryThreads(url);
        }

      private String getfileName(String url) {
            int start = ((url.lastIndexOf("/")) + 1);
            return url.substring(start);
        }

      public void callJsDownSuccess(final String packageName, final String url) {

            String script = "";
            // packageName and url are placed raw between double quotes. Callers must be on the UI
            // thread; UIRecive is, because receivers registered without a handler run on the main
            // thread.
            script = "onDownLoadSuccess(" + "\"" + packageName + "\"" + "," + "\"" + url + "\"" + ")";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mSliderWeb.loadUrl("javascript:" + script);
            } else {
            mSliderWeb.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String jsonMsg) {

                }
            });
        }

    }
      /**
       * Same script as the String overload, with the values taken from a stored download record.
       */
      public void callJsDownSuccess(ThreadInfo info) {
        String packageName = info.getPackageName();
        String url = info.getUrl();
            String script = "";
            script = "onDownLoadSuccess(" + "\"" + packageName + "\"" + "," + "\"" + url + "\"" + ")";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mSliderWeb.loadUrl("javascript:" + script);
            } else {
            mSliderWeb.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String jsonMsg) {

                }
            });
        }
    }
    /**
     * Does not call the page. The Gson JSON is what getOrderInfo returns to it synchronously.
     */
    public String callJsOrderInfo(QGOrderInfo orderInfo) {
        Gson gson = new Gson();
        return gson.toJson(orderInfo);
    }
      public String pauseDownloadApk(Activity activity, String packageName, String url, String icon, String showName) {
            // Returns "0" without any service call when the URL has no record. Otherwise the stop
            // goes out with a FileInfo named packageName + ".apk", a different rule from
            // downloadApk's.
            List<ThreadInfo> urlDbInfo = checkIsDownloaded(url);
            if (urlDbInfo.size() <= 0) {
                Log.e("quickgame", "urlDbInfo.size() <= 0");
                return "0";
            }

            //创建下载的文件实体
            fileInfo = new FileInfo(0, url, packageName + ".apk", packageName, 0, 0, icon, showName);
            //定义启动服务的意图
            mBoxIntent.setAction("ACTION_STOP");
            //添加序列化的对象
            mBoxIntent.putExtra("fileInfo", fileInfo);
            if (mBoxIntent != null && fileInfo != null) {
                activity.startService(mBoxIntent);
            }
            Log.e("quickgame", "return 100");
            return "100";
        }

      /**
       * Sends a stop only when a download or pause has set fileInfo; the intent carries the
       * fileInfo extra of that earlier call.
       */
      public void stopDownLoad() {
            mBoxIntent.setAction("ACTION_STOP");
            if (mBoxIntent != null && fileInfo != null) {
                mActivity.startService(mBoxIntent);
            }
        }

      /**
       * A finished record with its file opens the system installer. A missing file deletes the
       * record. An unfinished record whose file exists gives false and keeps the record.
       */
      public String installApk(String packageName, String url) {
            List<ThreadInfo> urlDbInfo = checkIsDownloaded(url);
            if (urlDbInfo.size() > 0) {
                int downloadStatus = urlDbInfo.get(0).getIsDownloaded();
                String apkPath = urlDbInfo.get(0).getSavePath();
                File file = new File(apkPath);
                if (1 == downloadStatus && file.exists()) {
                    installCallSystem(apkPath);
                    return "{status:true}";
                } else if (!file.exists()) {
                    //路径已过效,删除对应路径的数据库数据
                    mDao.deleteThread(url);
                }
            }
            //客户端没有对应的安装包
            return "{status:false,message:\"package has not exists\"}";

        }

        /**
         * Deletes depth-first, because File.delete fails on a directory that still has entries;
         * each directory is deleted after its children.
         */
        public void deleteFile(File file) {
            if (file.exists()) { // 判断文件是否存在
                if (file.isFile()) { // 判断是否是文件
                    file.delete(); // 删除文件
                } else if (file.isDirectory()) { // 否则如果它是一个目录
                    File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                    for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                        this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                    }
                }
                file.delete(); // 删除文件夹
            }
        }

      private void installCallSystem(String path) {
            File file = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setFlags replaces the flags. On API 24 and up the grant below takes the place of
            // FLAG_ACTIVITY_NEW_TASK instead of being added to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                //对目标应用临时授权该Uri所代表的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                Uri apkUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".qgfileprovider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            mActivity.startActivity(intent);
        }
        /**
         * 获取所有未完成的下载进度队列
         *
         * @return
         */
      public String getRuningDownTask() {
            // The page receives each record's toString output, joined by commas inside brackets;
            // an empty list gives "[]".
            List<ThreadInfo> list = mDao.getRuningDownTask();
            String info = "[";
            for (int i = 0; i < list.size(); i++) {
                info = info + list.get(i).toString();
                if (i < list.size() - 1) {
                    info = info + ",";
                }
            }
            info = info + "]";
            return info;

        }
        /**
         * 检测是否安装某APP
         *
         * @param context
         * @return 是否安装
         */
      private boolean checkAppInstalled(Context context, String pkgName) {
            // Any lookup failure gives false.
            if (pkgName == null || pkgName.isEmpty()) {
                return false;
            }
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return packageInfo != null;
        }
        public int getNetWorkStatus(Context context) {

            // Stays 0 when there is no active connection or when the network is neither Wi-Fi nor
            // mobile, for example Ethernet.
            int netWorkState = 0;

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 获取NetworkInfo对象
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                int nType = networkInfo.getType();
                if (nType == ConnectivityManager.TYPE_WIFI) {
                    netWorkState = 5;
                } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                    netWorkState = getNetWorkClass(context);

                }
            }

            return netWorkState;
        }

        /*
         * 获取手机网络类型
         * @return IDEN：2   HSPA+：3   LTE：4   其他：6
         */
        public int getNetWorkClass(Context context) {

            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Every other mobile type, including other 3G types and 5G, falls to the default code.
            switch (mTelephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return 2;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return 3;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return 4;
                default:

                    return 6;

            }
        }

        //获取版本号(内部识别号)
        public String getLocalVersion(Context context) {
            // Uses the int versionCode; "0" means the lookup failed.
            int versionCode = 0;
            try {
                versionCode = context.getApplicationContext().getPackageManager().
                        getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return Integer.toString(versionCode);
        }

        public void callJsLoadsuccess() {
            // Tells the page it has loaded, using the same API-level split as the other script
            // calls.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mSliderWeb.loadUrl("javascript:" + "onPageLoadSuccess()");
            } else {
            mSliderWeb.evaluateJavascript("onPageLoadSuccess()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String jsonMsg) {

                }
            });
        }

    }

        //显示状态栏
        private void showStatusBar() {
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(attrs);
        }

        class UIRecive extends BroadcastReceiver {
            /**
             * Download progress arrives as a float and is sent with two decimals. For example 37.5
             * becomes onDownProcessChange("pkg",37.50). A download-end broadcast goes to
             * callJsDownSuccess.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                // 更新Ui

                String action = intent.getAction();
                if ("ACTION_UPDATE".equals(action)) {
                    final float finished = intent.getFloatExtra("finished", 0);
                    String packageName = intent.getStringExtra("packageName");
                    String script = "";
                    script = "onDownProcessChange(" + "\"" + packageName + "\"" + "," + String.format("%.2f", finished) + ")";
                    Log.d("quickgame", "onReceive: " + script);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        mSliderWeb.loadUrl("javascript:" + script);
                    }else {
                        mSliderWeb.evaluateJavascript(script, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(final String val) {
                                Log.d("quickgame", "onReceiveValue： "+val);

                            }
                        });
                    }

                    //下载完成
                } else if ("ACTION_DOWNLOADEND".equals(action)) {
                    String packageName = intent.getStringExtra("packageName");
                    String url = intent.getStringExtra("downUrl");
                    callJsDownSuccess(packageName, url);

                    //下载失败
                } else if ("ACTION_FINISHED".equals(action)) {
                    // 暂不处理
                }

            }
        }

    //--------------------应用安装广播监听器----------------------
        class ApkRecive extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("PACKAGECHANGE")) {
                    // 暂不处理
                }
            }
        }

        /**
         * The download runs on the calling thread and blocks it; any failure gives null.
         */
        public Bitmap getBitmap(String url) {
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

    /**
     * A mobile-registered user with a number first sees a confirmation dialog whose next button
     * opens slider_mobile_bind_user. Everyone else goes straight to slider_unbind.
     */
    public void showUnBindView(Activity activity) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (userInfo.getUserdata().getMobile() != null && !userInfo.getUserdata().getMobile().isEmpty() && userInfo.getUserdata().getIsMbUser() == 1) {
            final AlertDialog alertDialog = new AlertDialog(activity, null, "提示", "     " + activity.getString(QGSdkUtils.getResId(activity, "R.string.qg_unbind_mobile_tips")), "取消","下一步" ) {

                @Override
                public void onDismiss() {

                }
            };
            alertDialog.setClickListener(new AlertDialog.onClick() {
                @Override
                public void onLeftClick() {
                    alertDialog.dismiss();
                }

                @Override
                public void onRightClick() {
                    bundle.putString("from", "slider_mobile_bind_user");
                    intent.putExtras(bundle);
                    intent.setClass(mActivity, TempActivty.class);
                    mActivity.startActivityForResult(intent, 10001);
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            bundle.putString("from", "slider_unbind");
            intent.putExtras(bundle);
            intent.setClass(mActivity, TempActivty.class);
            mActivity.startActivityForResult(intent, 10001);
        }
    }

    /**
     * 隐藏虚拟栏的通用方法
     */
    public void setHideVirtualKey(Window window) {

        // Light status bar icons and a hidden navigation bar. From KitKat on, sticky immersive
        // mode lets the bars come back briefly after a swipe; older versions only dim them.
        int ui = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ui |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            ui |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Uses the colour saved by setActionBarColor and falls back to white.
        if (!QGSdkUtils.getString(mActivity, "barColor").equals("")) {
            window.setStatusBarColor(Color.parseColor(QGSdkUtils.getString(mActivity,"barColor")));
        }else{
            window.setStatusBarColor(Color.parseColor("#FFFFFF"));
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(ui);

    }
    /**
     * Sizes the page for an orientation code and a width or height fraction. A rate of exactly 1.0
     * hides the side parts and any other rate shows them. Codes other than "0" or "1" change only
     * the side parts. The nested runOnUiThread calls run at once because this Runnable is already
     * on the UI thread.
     */
    public void resetScreen(Activity activity, String screen, double rate) {
        LogUtils.d("screenRate", rate +"");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rate == 1.0) {
                    if (blankPart != null ) {
                        blankPart.setVisibility(View.GONE);
                    }
                    rightPart.setVisibility(View.GONE);
                } else {
                    if (blankPart != null ) {
                        blankPart.setVisibility(View.VISIBLE);
                    }
                    rightPart.setVisibility(View.VISIBLE);
                }
                int screenType = Integer.valueOf(screen);

                if (screenType == 1) {
                    //横屏

                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //横屏
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Already landscape, so the width is the screen width times the
                                // rate. For example 2400 px times 0.4 gives 960, truncated by the
                                // int cast.
                                success.setLayoutParams(new LinearLayout.LayoutParams((int)(QGSdkUtils.getPhoneWidthPixels(mActivity)* rate), ViewGroup.LayoutParams.MATCH_PARENT));

                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //竖屏
                                Log.e("quickgame", "竖-->横" + mActivity.getComponentName());
                                // Rotating from portrait: the Activity takes
                                // NutManager.getActivity()'s requested orientation and goes
                                // fullscreen. The width is based on the height pixels measured
                                // before the rotation, the long side afterwards.
                                if (NutSdk.getInstance().getInitCallback() != null) {
                                    int orientation = NutManager.getActivity().getRequestedOrientation();
                                    SliderBarNoticeManager.mActivity.setRequestedOrientation(orientation);
                                } else {
                                    int orientation = NutManager.getActivity().getRequestedOrientation();
                                    SliderBarNoticeManager.mActivity.setRequestedOrientation(orientation);
                                }

                                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                success.setLayoutParams(new LinearLayout.LayoutParams((int)(QGSdkUtils.getPhoneHeightPixels(mActivity)* rate), ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        });

                    }
                    //竖屏
                } else if (screenType == 0) {
                    // Portrait requested while not in portrait. Rate 1.0 fills the screen and
                    // hides the bars; any other rate uses the display height as width and the
                    // display width times the rate as height.
                    if (mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        //非竖屏
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int orientation = NutManager.getActivity().getRequestedOrientation();
                                mActivity.setRequestedOrientation(orientation);

                                if (rate == 1.0) {
                                    success.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    setHideVirtualKey(mActivity.getWindow());
                                    mActivity.getWindow().getDecorView()
                                            .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                                @Override
                                                public void onSystemUiVisibilityChange(int visibility) {
                                                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        setHideVirtualKey(mActivity.getWindow());
                                                    }
                                                }
                                            });

                                } else {
                                    success.setLayoutParams(new LinearLayout.LayoutParams(mActivity.getWindowManager().getDefaultDisplay().getHeight(), (int)(mActivity.getWindowManager().getDefaultDisplay().getWidth()* rate)));
                                }
                            }
                        });



                    } else {//竖屏刷新
                        // Already portrait. Rate 1.0 fills both containers with bars hidden. Any
                        // other rate goes fullscreen and makes the page that share of the display
                        // height, for example 2000 px times 0.6 gives 1200.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rate == 1.0) {
                                    layout_slider.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    success.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    setHideVirtualKey(mActivity.getWindow());
                                    mActivity.getWindow().getDecorView()
                                            .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                                                @Override
                                                public void onSystemUiVisibilityChange(int visibility) {
                                                    if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                        setHideVirtualKey(mActivity.getWindow());
                                                    }
                                                }
                                            });

                                } else {
                                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    layout_slider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    success.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, (int) (mActivity.getWindowManager().getDefaultDisplay().getHeight() * rate)));
                                }

                            }
                        });

                    }
                }


            }
        });

    }
    public void showLimitedDialog(String tip) {
        // The dialog cannot be cancelled or closed; only the right button dismisses it, and that
        // also logs the user out.
        final AlertDialog alertDialog = new AlertDialog(SliderBarNoticeManager.mActivity, null, "提示", tip, "", "我知道了") {

            @Override
            public void onDismiss() {

            }
        };
        alertDialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

                alertDialog.dismiss();
                NutLoginManager.getInstance().logout(SliderBarNoticeManager.mActivity);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.hideClose();
        alertDialog.show();
    }

    //从页面发起人脸认证，结果通过openFaceAuth回传页面
    private void openFaceAuthFromSlider() {
        // The listener is set before launch, so a result or close during the face-auth screen
        // reaches this manager. Each call replaces the previous listener.
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean result, String flowId, int authType, int remainCount) {
                notifyFaceAuthResult(result, flowId, authType, remainCount);
            }

            @Override
            public void onScanFaceClosed() {
                notifyFaceAuthClosed();
            }
        });
        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(mActivity, TempActivty.class);
        mActivity.startActivityForResult(intent, 10001);
    }

    /**
     * Page params are copied first, so native keys with the same names win. "result" and "success"
     * carry the same boolean, and a null flowId is sent as "".
     */
    private void notifyFaceAuthResult(boolean result, String flowId, int authType, int remainCount) {
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            mergeJsonObject(paramsObject, mPendingFaceAuthParams);
            paramsObject.put("result", result);
            paramsObject.put("success", result);
            paramsObject.put("flowId", TextUtils.isEmpty(flowId) ? "" : flowId);
            paramsObject.put("authType", authType);
            paramsObject.put("remainCount", remainCount);
            jsonObject.put("action", "openFaceAuth");
            jsonObject.put("params", paramsObject);
        } catch (JSONException e) {
            LogUtil.e("quickgame", "notifyFaceAuthResult Exception: " + e.toString());
        }
        // Cleared before sending, so a later close callback echoes no stale params.
        mPendingFaceAuthParams = null;
        callJsFunc(jsonObject);
    }

    /**
     * Sends the same action as a result but with result and success false and closed true.
     */
    private void notifyFaceAuthClosed() {
        JSONObject jsonObject = new JSONObject();
        JSONObject paramsObject = new JSONObject();
        try {
            mergeJsonObject(paramsObject, mPendingFaceAuthParams);
            paramsObject.put("result", false);
            paramsObject.put("success", false);
            paramsObject.put("closed", true);
            jsonObject.put("action", "openFaceAuth");
            jsonObject.put("params", paramsObject);
        } catch (JSONException e) {
            LogUtil.e("quickgame", "notifyFaceAuthClosed Exception: " + e.toString());
        }
        mPendingFaceAuthParams = null;
        callJsFunc(jsonObject);
    }

    //把source中的键值复制到target
    private void mergeJsonObject(JSONObject target, JSONObject source) throws JSONException {
        // Shallow copy: nested objects and arrays are shared with source. A null on either side,
        // or an empty name list, does nothing.
        if (target != null && source != null) {
            JSONArray names = source.names();
            if (names == null) {
                return;
            }
            for (int i = 0; i < names.length(); i++) {
                String name = names.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    target.put(name, source.opt(name));
                }
            }
        }
    }

    /**
     * A string round trip gives an independent copy, so later writes into the params field do not
     * leak into the pending face-auth data.
     */
    private JSONObject copyJsonObject(JSONObject source) {
        if (source == null) {
            return null;
        }
        try {
            return new JSONObject(source.toString());
        } catch (Exception e) {
            LogUtil.e("quickgame", "copyJsonObject Exception: " + e.toString());
            return null;
        }
    }

    /**
     * The field is set to null before destruction, so callJsFunc and already-posted Runnables see
     * null at once. A second call returns early.
     */
    private void releaseNoticeWebView() {
        isShowing = false;
        isRetry = false;
        final CornersWebView webView = mSliderWeb;
        if (webView == null) {
            return;
        }
        mSliderWeb = null;
        // WebView methods must be called on the UI thread; calls from the JavaBridge thread are
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            destroyNoticeWebView(webView);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    destroyNoticeWebView(webView);
                }
            });
        }
    }

    private void destroyNoticeWebView(CornersWebView webView) {
        if (webView == null) {
            return;
        }
        try {
            // Loading stops first and about:blank is loaded, then the client and JObject are
            // detached, so no more page events or page calls reach this manager.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.setWebViewClient(null);
            webView.removeJavascriptInterface("JObject");
            // The view is removed from its parent before destroy, because destroying a WebView
            // that is still attached is not supported.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.clearHistory();
            // false clears only the in-memory cache and leaves the disk cache files.
            webView.clearCache(false);
            webView.destroy();
        } catch (Exception e) {
            LogUtil.e("quickgame", "releaseNoticeWebView Exception: " + e.toString());
        }
    }

    /**
     * Clearing the singleton makes the next getInstance build a new manager. The static mActivity
     * and businessUrl are left as they are.
     */
    public void destory() {
        releaseNoticeWebView();
        isRetry = false;
        sliderBarV2Manager = null;
    }

    private void openNotificationExternalUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Toaster.showShort("链接为空");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity returning null means no app can open the link, so the user sees a
            // toast instead of a crash.
            if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
                Toaster.showShort("未找到可打开链接的应用");
                return;
            }
            mActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("quickgame", "openNotificationExternalUrl Exception: " + e.toString());
            Toaster.showShort("打开链接失败");
        }
    }

    /**
     * Registered on the application context, so progress updates keep arriving after mActivity
     * finishes until unRegitReciver runs.
     */
    public void registReciver() {
        if (mRecive == null) {
            mRecive = new UIRecive();
            IntentFilter filter = new IntentFilter("ACTION_UPDATE");
            filter.addAction("ACTION_DOWNLOADEND");
            filter.addAction("ACTION_FINISHED");
            mActivity.getApplicationContext().registerReceiver(mRecive, filter);
        }
    }

    /**
     * Does nothing if the receiver is not registered, so an extra call is harmless.
     */
    public void unRegitReciver() {
        if (mRecive != null) {
            mActivity.getApplicationContext().unregisterReceiver(mRecive);
            mRecive = null;
        }
    }

}
