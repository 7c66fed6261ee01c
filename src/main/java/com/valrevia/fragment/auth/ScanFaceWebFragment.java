/*
 * Runs a face-verification web page inside a WebView and turns what that page shows into an in-app
 * result. Page loads and returns from external apps start a short polling loop that reads the page
 * text through JavaScript. A success or failure phrase triggers one server check by flow id, and
 * its answer picks the success buttons, the failure panel, or a separate query page. The failure
 * panel is placed by measuring the page through JavaScript over several delayed passes, with a
 * generation counter that discards stale passes. One static listener receives either a result or a
 * close, at most once per fragment instance.
 */
package com.valrevia.fragment.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.valrevia.QGConfig;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.ServiceActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.AccountLoginFragment;
import com.valrevia.fragment.login.CustomInLoginFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutInitManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.ToastGame;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The layout, arguments, WebView and bottom panel all live here; most state is plain fields read
 * and written on the main thread by WebView callbacks, posted runnables and click handlers.
 */
public class ScanFaceWebFragment extends AuthBaseFragment {

    private static final String TAG = "ScanFaceWebFragment";

    /**
     * Receives either a result or a close with no result. On success the count argument is always
     * -1. On failure it is the remaining attempts from the server or from the local daily
     * fallback.
     */
    public interface ScanFaceResultListener {
        void onScanFaceResult(boolean isSuccess, String flowId, int authType, int num);
        void onScanFaceClosed();
    }

    /**
     * Bundle keys written by newInstance and read back in onRootViewInflated.
     */
    private static final String ARG_FLOW_ID = "flowId";
    private static final String ARG_AUTH_TYPE = "authType";
    private static final String ARG_AUTH_URL = "authUrl";
    private static final String ARG_ALLOW_CLOSE = "allowClose";
    /**
     * Request code passed to requestPermissions; only a result carrying this code releases the
     * pending WebView permission request.
     */
    private static final int REQUEST_CAMERA = 3401;
    /**
     * Prefix of the stored per-user, per-day attempt counter; getTodayScanFaceCountKey appends the
     * uid and a yyyyMMdd date.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    /**
     * Daily cap used only when the server response gives no "num"; getDisplayRemainCount subtracts
     * the local count from it.
     */
    private static final int MAX_DAILY_FACE_COUNT = 5;
    /**
     * Script returning the page height in CSS pixels: the largest of five body and documentElement
     * measures, rounded up, with 0 for an element that does not exist.
     */
    private static final String WEB_CONTENT_HEIGHT_JS =
            "(function(){" +
            "var b=document.body;" +
            "var d=document.documentElement;" +
            "return Math.ceil(Math.max(" +
            "b?b.scrollHeight:0," +
            "b?b.offsetHeight:0," +
            "d?d.clientHeight:0," +
            "d?d.scrollHeight:0," +
            "d?d.offsetHeight:0" +
            "));" +
            "})()";
    /**
     * Script returning the lowest bottom edge, in document coordinates, of anything visible:
     * non-blank text nodes plus IMG, SVG, CANVAS and VIDEO elements. Document coordinates are the
     * viewport rect bottom plus the scroll offset. An element counts as visible when it is not
     * display none, not visibility hidden and not opacity 0, and has a non-empty box. Errors in
     * the text walk are swallowed so the media pass still runs. It returns 0 when there is no
     * body.
     */
    private static final String WEB_VISIBLE_CONTENT_BOTTOM_JS =
            "(function(){" +
            "var b=document.body;" +
            "var d=document.documentElement;" +
            "if(!b){return 0;}" +
            "var maxBottom=0;" +
            "var scrollTop=window.pageYOffset||d.scrollTop||b.scrollTop||0;" +
            "function visible(el){" +
            "var s=window.getComputedStyle?window.getComputedStyle(el):el.currentStyle;" +
            "if(!s||s.display==='none'||s.visibility==='hidden'||s.opacity==='0'){return false;}" +
            "var r=el.getBoundingClientRect();" +
            "return r.width>0&&r.height>0;" +
            "}" +
            "try{" +
            "var walker=document.createTreeWalker(b,NodeFilter.SHOW_TEXT,null,false);" +
            "var node;" +
            "while((node=walker.nextNode())){" +
            "if(!node.nodeValue||node.nodeValue.replace(/\\s+/g,'').length===0){continue;}" +
            "var p=node.parentElement;" +
            "if(!p||!visible(p)){continue;}" +
            "var range=document.createRange();" +
            "range.selectNodeContents(node);" +
            "var rects=range.getClientRects();" +
            "for(var i=0;i<rects.length;i++){" +
            "if(rects[i].width>0&&rects[i].height>0){maxBottom=Math.max(maxBottom,rects[i].bottom+scrollTop);}" +
            "}" +
            "range.detach&&range.detach();" +
            "}" +
            "}catch(e){}" +
            "var tags={IMG:1,SVG:1,CANVAS:1,VIDEO:1};" +
            "var els=b.getElementsByTagName('*');" +
            "for(var j=0;j<els.length;j++){" +
            "var el=els[j];" +
            "if(!tags[el.tagName]||!visible(el)){continue;}" +
            "var r=el.getBoundingClientRect();" +
            "maxBottom=Math.max(maxBottom,r.bottom+scrollTop);" +
            "}" +
            "return Math.ceil(maxBottom);" +
            "})()";
    /**
     * Bounds for the failure-panel fitting passes: fitting starts at attempt 1 and reschedules at
     * most up to attempt 4, so it measures the page no more than four times.
     */
    private static final int FAILED_WEB_FIT_MIN_ATTEMPT = 1;
    private static final int FAILED_WEB_FIT_MAX_ATTEMPT = 4;
    /**
     * Values parseScanFaceStatus returns: UNKNOWN when the response has no "result" field or
     * cannot be parsed.
     */
    private static final int SCAN_STATUS_UNKNOWN = 0;
    private static final int SCAN_STATUS_SUCCESS = 1;
    private static final int SCAN_STATUS_FAILED = -1;
    /**
     * Shared by every instance and read by both static notify methods; null means results are
     * dropped.
     */
    private static ScanFaceResultListener sResultListener;

    private WebView mWebView;
    private View mTitleBarView;
    private View mDividerView;
    private View mContentView;
    private View mWebFrame;
    private TextView mLoadingView;
    private TextView mBackView;
    private TextView mDoneView;
    private View mBottomPanel;
    private View mFailedTimesPanel;
    private View mFailedActionRow;
    private TextView mFailedTimesLabel;
    private TextView mFailedTimesCount;
    private TextView mServiceTipView;
    private Button mSuccessEnterButton;
    private Button mSwitchAccountButton;
    private Button mRetryButton;
    private Button mDisabledRetryButton;

    /**
     * Set when the success or failure UI, or the query page, is shown. After that, detection stops
     * and scrolling inside the WebView is blocked.
     */
    private String mFlowId = "";
    private String mAuthUrl = "";
    private int mAuthType = 1;
    private boolean mFinished = false;
    /**
     * True while a checkScanFaceResult request is in flight; blocks both detection polls and a
     * second request.
     */
    private boolean mCheckingResult = false;
    /**
     * Number of polls since the last startDetectResultPage; scheduleNextDetect stops polling at
     * 80.
     */
    private int mDetectCount = 0;
    private boolean mDetectingPage = false;
    /**
     * Set just before launching an external app and cleared if the launch throws. onPause then
     * sets mPausedForExternal, and onResume restarts detection only when both flags are true.
     */
    private boolean mWaitingExternalReturn = false;
    private boolean mPausedForExternal = false;
    /**
     * Ensures the listener receives at most one callback per instance, whether from
     * notifyScanFaceResult or notifyResultOrClosedIfNeeded.
     */
    private boolean mResultNotified = false;
    /**
     * Last shown result and remaining count, replayed to the listener on close when close mode
     * deferred the notification.
     */
    private boolean mHasScanFaceResult = false;
    private boolean mLastScanFaceSuccess = false;
    private int mLastRemainCount = -1;
    private boolean mAllowClose = false;
    /**
     * Incremented on every success or failure display; a fitting pass whose captured generation no
     * longer matches returns without touching the layout.
     */
    private int mFailedWebFitGeneration = 0;
    /**
     * Height from the previous fitting pass (-1 before the first) and how many consecutive passes
     * came within 1dp of it.
     */
    private int mLastFailedWebFrameHeight = -1;
    private int mStableFailedWebFrameCount = 0;

    /**
     * Request from the page kept while the system camera dialog is open.
     * onRequestPermissionsResult grants or denies it, or onDestroyView denies it; a new request
     * before the answer replaces it.
     */
    private PermissionRequest mPendingPermissionRequest;
    /**
     * A single shared instance lets removeCallbacks cancel any queued poll before a new one is
     * posted, so at most one poll is waiting at a time.
     */
    private final Runnable mDetectSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            detectSuccessPage();
        }
    };

    /**
     * Replaces the previous listener for all instances; passing null turns notifications off.
     */
    public static void setScanFaceResultListener(ScanFaceResultListener listener) {
        sResultListener = listener;
    }

    /**
     * Same as the four-argument factory with close mode off.
     */
    public static ScanFaceWebFragment newInstance(String flowId, int authType, String authUrl) {
        return newInstance(flowId, authType, authUrl, false);
    }

    /**
     * Arguments go into the fragment bundle so the platform can restore them when the fragment is
     * recreated.
     */
    public static ScanFaceWebFragment newInstance(String flowId, int authType, String authUrl, boolean allowClose) {
        ScanFaceWebFragment fragment = new ScanFaceWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FLOW_ID, flowId);
        args.putInt(ARG_AUTH_TYPE, authType);
        args.putString(ARG_AUTH_URL, authUrl);
        args.putBoolean(ARG_ALLOW_CLOSE, allowClose);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_scan_face_web_fragment";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected void onRootViewInflated(View view) {
        // Without arguments the field defaults stay: empty flow id and URL, auth type 1, close
        // mode off.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFlowId = bundle.getString(ARG_FLOW_ID, "");
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, 1);
            mAuthUrl = bundle.getString(ARG_AUTH_URL, "");
            mAllowClose = bundle.getBoolean(ARG_ALLOW_CLOSE, false);
        }

        mWebView = (WebView) findView("R.id.nut_scan_face_webview");
        mTitleBarView = findView("R.id.nut_scan_face_web_title_bar");
        mDividerView = findView("R.id.nut_scan_face_web_divider");
        mContentView = findView("R.id.nut_scan_face_web_content");
        mWebFrame = findView("R.id.nut_scan_face_web_frame");
        mLoadingView = (TextView) findView("R.id.nut_scan_face_web_loading");
        mBackView = (TextView) findView("R.id.nut_scan_face_web_back");
        mDoneView = (TextView) findView("R.id.nut_scan_face_web_done");
        mBottomPanel = findView("R.id.nut_scan_face_web_bottom_panel");
        mFailedTimesPanel = findView("R.id.nut_scan_face_web_failed_times_panel");
        mFailedActionRow = findView("R.id.nut_scan_face_web_failed_action_row");
        mFailedTimesLabel = (TextView) findView("R.id.nut_scan_face_web_failed_times_label");
        mFailedTimesCount = (TextView) findView("R.id.nut_scan_face_web_failed_times_count");
        mServiceTipView = (TextView) findView("R.id.nut_scan_face_web_service_tip");
        mSuccessEnterButton = (Button) findView("R.id.nut_scan_face_web_success_enter");
        mSwitchAccountButton = (Button) findView("R.id.nut_scan_face_web_switch_account");
        mRetryButton = (Button) findView("R.id.nut_scan_face_web_retry");
        mDisabledRetryButton = (Button) findView("R.id.nut_scan_face_web_disabled_retry");

        // Views are null-checked here and in later helpers before use.
        if (mBackView != null) {
            mBackView.setOnClickListener(listener);
        }
        if (mDoneView != null) {
            mDoneView.setOnClickListener(listener);
        }
        if (mSuccessEnterButton != null) {
            mSuccessEnterButton.setOnClickListener(listener);
            // In close mode both bottom buttons read as returning to the game; otherwise they read
            // as entering the game and switching account.
            mSuccessEnterButton.setText(mAllowClose ? "返回游戏" : "进入游戏");
        }
        if (mSwitchAccountButton != null) {
            mSwitchAccountButton.setText(mAllowClose ? "返回游戏" : "切换账号");
        }
        if (mSwitchAccountButton != null) {
            mSwitchAccountButton.setOnClickListener(listener);
        }
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(listener);
        }
        setupServiceTip();
        // Back is allowed from the start only in close mode; onBackInvoke recomputes this with
        // mFinished once a result is shown.
        mIsSupportBack = mAllowClose;
        applyCloseUi();
        initWebView();

        // An empty URL never loads: a toast reports the empty link, and the flow jumps to the
        // query page, which also sets mFinished.
        if (TextUtils.isEmpty(mAuthUrl)) {
            showToast("人脸识别链接为空");
            finishScanPage();
            return;
        }
        // The frame gets full content height before loading so the page lays out at full size;
        // showFailedAction later shrinks it to the measured page.
        resetWebFrameHeight();
        mWebView.loadUrl(mAuthUrl);
    }

    /**
     * Hides the title bar, divider and done label in both modes, so closing goes through back
     * handling and the bottom buttons.
     */
    private void applyCloseUi() {
        setVisible(mTitleBarView, false);
        setVisible(mDividerView, false);
        if (mDoneView != null) {
            mDoneView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClicks(int id) {
        // && binds tighter than ||, so this matches either the back id or the done id when that
        // view exists. Closing needs close mode or a shown result, and the listener then gets the
        // cached result or a close.
        if (mBackView != null && id == mBackView.getId() || mDoneView != null && id == mDoneView.getId()) {
            if (mAllowClose || mFinished) {
                notifyResultOrClosedIfNeeded();
                forceBack();
            } else {
                showToast("请先完成当前人脸识别");
            }
        } else if (mSuccessEnterButton != null && id == mSuccessEnterButton.getId()) {
            // The listener is notified before the activity finishes. openSliderGiftIfNeeded
            // captures the activity and root view first, so its delayed launch still has them
            // after finish.
            notifyResultOrClosedIfNeeded();
            openSliderGiftIfNeeded();
            if (mActivity != null) {
                mActivity.finish();
            }
        } else if (mSwitchAccountButton != null && id == mSwitchAccountButton.getId()) {
            // In close mode this button is labelled as returning to the game and behaves like the
            // enter button.
            if (mAllowClose) {
                notifyResultOrClosedIfNeeded();
                openSliderGiftIfNeeded();
                if (mActivity != null) {
                    mActivity.finish();
                }
                return;
            }
            // Otherwise auto-login is cleared and the account login page replaces this one. The
            // replacement runs inside the restore callback and is posted to the root view, so the
            // transaction waits until the next pass of the main loop.
            restoreAuthWindowAnimated(new Runnable() {
                @Override
                public void run() {
                    NutLoginManager.getInstance().isAutoLogin = false;
                    if (mRoot != null) {
                        mRoot.post(new Runnable() {
                            @Override
                            public void run() {
                                QGFragmentManager.getInstance(mActivity).replaceCurrent(new AccountLoginFragment());
                            }
                        });
                    } else {
                        QGFragmentManager.getInstance(mActivity).replaceCurrent(new AccountLoginFragment());
                    }
                }
            });
        } else if (mRetryButton != null && id == mRetryButton.getId()) {
            // Retry starts a fresh face-recognition page in place of this one, using the slider
            // variant in close mode.
            QGFragmentManager.getInstance(mActivity).replaceCurrent(
                    mAllowClose ? FaceRecognitionFragment.newSliderFaceAuthInstance() : new FaceRecognitionFragment());
        }
    }

    private void initWebView() {
        if (mWebView == null) {
            return;
        }
        WebSettings settings = mWebView.getSettings();
        // JavaScript must stay on: page detection and panel fitting both read the page through
        // evaluateJavascript.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows enabled, window.open and target links reach onCreateWindow below
        // instead of being ignored.
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Media may start without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Long press and the context menu are suppressed so no selection or copy menu appears over
        // the page.
        mWebView.setLongClickable(false);
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setOnCreateContextMenuListener(null);
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Once a result is shown, block scrolling of the web content
                return mFinished && event != null && event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both overloads route through handleUrl; true tells the WebView not to load the
                // URL itself.
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
                    return handleUrl(view, request.getUrl().toString());
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start resets the poll counter, giving every navigation inside the flow
                // a fresh window of up to 80 polls.
                startDetectResultPage();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Re-runs detection at once instead of waiting out the 75ms delay; runDetectNow
                // does nothing once polling has stopped.
                runDetectNow();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "scan face page finished url=" + url);
                if (mLoadingView != null) {
                    // The loading label is hidden on the first finished page and never shown
                    // again.
                    mLoadingView.setVisibility(View.GONE);
                }
                runDetectNow();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Popup windows are redirected into the main WebView
                final WebView popupWebView = new WebView(mActivity);
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                        boolean handled = handleUrl(mWebView, url);
                        if (!handled && mWebView != null) {
                            mWebView.loadUrl(url);
                            handled = true;
                        }
                        popupWebView.destroy();
                        return handled;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
                            return shouldOverrideUrlLoading(view, request.getUrl().toString());
                        }
                        return false;
                    }
                });
                // Handing the popup over through the transport message and returning true is how
                // onCreateWindow accepts a new window.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && request != null) {
                    // When the app already holds camera permission, every resource the page asked
                    // for is granted; otherwise the request waits on the system dialog.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        request.grant(request.getResources());
                    } else {
                        mPendingPermissionRequest = request;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                    }
                }
            }
        });
    }

    /**
     * Decides where a URL goes, in this order. Empty URLs load normally. The scan-face callback
     * opens the query page. Web-type schemes stay in the WebView, and intent: URLs go to
     * openIntentUrl. Every other scheme opens externally; for example "tel:123" reaches
     * openExternalApp and returns true.
     */
    private boolean handleUrl(WebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (CheckResultFragment.isScanFaceCallbackUri(uri)) {
            showOurQueryPage();
            return true;
        }

        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "about".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme)
                || "data".equalsIgnoreCase(scheme) || "blob".equalsIgnoreCase(scheme)) {
            return false;
        }

        if ("intent".equalsIgnoreCase(scheme)) {
            return openIntentUrl(webView, url);
        }

        openExternalApp(url);
        return true;
    }

    /**
     * Always returns true, so the WebView never tries to load an intent: URL itself. If no
     * activity matches, the browser_fallback_url extra is loaded in the WebView; parse errors and
     * missing targets end in a toast.
     */
    private boolean openIntentUrl(WebView webView, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // 只按网页可打开的方式启动：不指定组件，不带选择器
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    // Set before startActivity so the onPause caused by leaving is recorded; reset
                    // if no activity can handle the intent.
                    mWaitingExternalReturn = true;
                    mActivity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    mWaitingExternalReturn = false;
                    String fallback = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallback) && webView != null) {
                        webView.loadUrl(fallback);
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        showToast("无法打开人脸识别");
        return true;
    }

    /**
     * Launches any non-web scheme through ACTION_VIEW; a failure clears the external-return flag
     * and shows a toast.
     */
    private void openExternalApp(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            mWaitingExternalReturn = true;
            mActivity.startActivity(intent);
        } catch (Exception e) {
            mWaitingExternalReturn = false;
            showToast("无法打开人脸识别");
        }
    }

    /**
     * Entry point used by onResume; it restarts polling the same way a page start does.
     */
    private void scheduleDetectSuccessPage() {
        startDetectResultPage();
    }

    /**
     * Cancels any queued poll, resets the counter, and posts one immediate poll; it does nothing
     * before the root view exists.
     */
    private void startDetectResultPage() {
        if (mRoot == null) {
            return;
        }
        mRoot.removeCallbacks(mDetectSuccessRunnable);
        mDetectCount = 0;
        mDetectingPage = true;
        mRoot.post(mDetectSuccessRunnable);
    }

    private void runDetectNow() {
        if (mRoot == null || !mDetectingPage) {
            return;
        }
        mRoot.removeCallbacks(mDetectSuccessRunnable);
        mRoot.post(mDetectSuccessRunnable);
    }

    /**
     * Reads the page's visible text and sorts it into success, failure or neither. Success starts
     * the server check with a success fallback, and failure starts it with a failure fallback.
     * Neither schedules another poll. It needs KitKat or later for evaluateJavascript and stops
     * while a check is running or a result is shown.
     */
    private void detectSuccessPage() {
        if (mFinished || mCheckingResult || mWebView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        mWebView.evaluateJavascript(
                "(function(){return document.body ? document.body.innerText : '';})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if (isSuccessPageText(value)) {
                            checkScanFaceResult(SCAN_STATUS_SUCCESS, true);
                        } else if (isFailedPageText(value)) {
                            Log.e(TAG, "scan face failed page url=" + mWebView.getUrl()
                                    + ", originalAuthUrl=" + mAuthUrl);
                            checkScanFaceResult(SCAN_STATUS_FAILED, true);
                        } else {
                            scheduleNextDetect();
                        }
                    }
                });
    }

    /**
     * The counter rises before the cap check. From a reset that gives one immediate poll plus 79
     * delayed ones, about 79 × 75ms ≈ 5.9s, before polling stops until the next page start or
     * return from an external app.
     */
    private void scheduleNextDetect() {
        if (mRoot == null || mFinished || mCheckingResult) {
            return;
        }
        mDetectCount++;
        if (mDetectCount >= 80) {
            mDetectingPage = false;
            return;
        }
        mRoot.postDelayed(mDetectSuccessRunnable, 75);
    }

    private boolean isSuccessPageText(String pageText) {
        if (TextUtils.isEmpty(pageText)) {
            return false;
        }
        // evaluateJavascript returns a JSON-encoded string
        String text = pageText
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\/", "/");
        // A match needs a heading phrase together with a second confirming phrase from the same
        // pair.
        return (text.contains("实名认证成功") && (text.contains("认证流程已结束") || text.contains("已完成扫脸实名认证")))
                || (text.contains("认证通过") && text.contains("双认证均已通过"));
    }

    private boolean isFailedPageText(String pageText) {
        if (TextUtils.isEmpty(pageText)) {
            return false;
        }
        String text = pageText
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\/", "/");
        // Any one of these four tests marks the page as failed; three of them need two phrases
        // together.
        return text.contains("扫脸认证失败")
                || (text.contains("失败原因") && text.contains("重新发起"))
                || (text.contains("认证未通过") && text.contains("未能与您的身份信息匹配"))
                || (text.contains("认证未通过") && text.contains("可能原因"));
    }

    /**
     * Sends one server check for this flow id. With an empty flow id nothing is sent and no
     * further poll is scheduled, so detection halts until the next page start. A server result
     * decides directly. Without one, a failure fallback shows the failure panel, and a success
     * fallback or request error opens the query page.
     */
    private void checkScanFaceResult(final int fallbackScanStatus, final boolean fromWebPage) {
        if (mCheckingResult || TextUtils.isEmpty(mFlowId)) {
            return;
        }
        mCheckingResult = true;
        String parameter = new QGParameter(mActivity)
                .addParameter("flowId", mFlowId)
                .create();
        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String response) {
                mCheckingResult = false;
                int scanStatus = parseScanFaceStatus(response);
                int remainCount = parseRemainCount(response);
                if (scanStatus == SCAN_STATUS_SUCCESS) {
                    // fromWebPage is passed as the force flag, so this call can still render even
                    // when mFinished is already set.
                    showSuccessAction(fromWebPage);
                } else if (scanStatus == SCAN_STATUS_FAILED) {
                    showFailedAction(remainCount, fromWebPage);
                } else {
                    if (fallbackScanStatus == SCAN_STATUS_FAILED) {
                        showFailedAction(remainCount, fromWebPage);
                    } else {
                        showOurQueryPage();
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mCheckingResult = false;
                if (fallbackScanStatus == SCAN_STATUS_FAILED) {
                    // On a request error the remaining count is unknown (-1), so
                    // getDisplayRemainCount falls back to the local daily count.
                    showFailedAction(-1, fromWebPage);
                } else {
                    showOurQueryPage();
                }
            }
        }.addParameter(parameter)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/checkScanFaceResult");
        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * Reads "result" from the "data" object, or from the top level when there is no "data" object.
     * For example {"data":{"result":false,"num":2}} gives FAILED, and a response without "result"
     * gives UNKNOWN.
     */
    private int parseScanFaceStatus(String response) {
        if (TextUtils.isEmpty(response)) {
            return SCAN_STATUS_UNKNOWN;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = json;
            }
            if (data.has("result")) {
                return data.optBoolean("result", false) ? SCAN_STATUS_SUCCESS : SCAN_STATUS_FAILED;
            }
        } catch (Exception ignored) {
        }
        return SCAN_STATUS_UNKNOWN;
    }

    /**
     * Reads "num" from the same place as the status; a missing field or bad JSON gives -1, meaning
     * unknown.
     */
    private int parseRemainCount(String response) {
        if (TextUtils.isEmpty(response)) {
            return -1;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                data = json;
            }
            if (data.has("num")) {
                return data.optInt("num", -1);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    private void showSuccessAction() {
        showSuccessAction(false);
    }

    /**
     * Shows the success state. It bumps the fit generation first so a pending failure fitting pass
     * is dropped. It clears the user's verification flags and records the success. The listener is
     * told now unless close mode defers it to the close path. Then it shows only the enter button
     * and restores the full-height frame.
     */
    private void showSuccessAction(boolean forceWebViewRender) {
        if (mFinished && !forceWebViewRender) {
            return;
        }
        mFailedWebFitGeneration++;
        mFinished = true;
        mDetectingPage = false;
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (userInfo != null) {
            userInfo.setCheckrealname(0);
            userInfo.setIsScanFace(0);
        }
        if (getActivity() != null) {
            getActivity().setResult(1); // 本次扫脸通过（人脸识别宿主页的结果）
        }
        saveScanFaceResult(true, -1);
        if (!mAllowClose) {
            notifyScanFaceResult(true, -1);
        }
        showBottomPanel();
        setVisible(mSuccessEnterButton, true);
        setVisible(mFailedTimesPanel, false);
        setVisible(mFailedActionRow, false);
        setVisible(mDisabledRetryButton, false);
        setVisible(mServiceTipView, false);
        if (mFailedTimesPanel != null) {
            mFailedTimesPanel.setTranslationY(0);
        }
        // Clears the fitting state so a later failure display starts measuring from scratch.
        mLastFailedWebFrameHeight = -1;
        mStableFailedWebFrameCount = 0;
        resetWebFrameHeight();
    }

    private void showFailedAction(int remainCount) {
        showFailedAction(remainCount, false);
    }

    /**
     * Shows the failure panel. The remaining count comes from the server, or from the local daily
     * count when the server gave none. The panel starts transparent until a fitting pass positions
     * it. A count of 0 or less shows the daily-limit message and the disabled retry button instead
     * of the count and action row.
     */
    private void showFailedAction(int remainCount, boolean forceWebViewRender) {
        if (mFinished && !forceWebViewRender) {
            return;
        }
        mFinished = true;
        mDetectingPage = false;
        int finalRemainCount = getDisplayRemainCount(remainCount);
        saveScanFaceResult(false, finalRemainCount);
        if (!mAllowClose) {
            notifyScanFaceResult(false, finalRemainCount);
        }
        // Captures the new generation so only this display's fitting passes can move the panel.
        final int fitGeneration = ++mFailedWebFitGeneration;
        mLastFailedWebFrameHeight = -1;
        mStableFailedWebFrameCount = 0;
        showBottomPanel();
        setVisible(mSuccessEnterButton, false);
        setVisible(mFailedTimesPanel, true);
        if (mFailedTimesPanel != null) {
            mFailedTimesPanel.setVisibility(View.VISIBLE);
            mFailedTimesPanel.setAlpha(0f);
            mFailedTimesPanel.setTranslationY(0);
        }
        setVisible(mServiceTipView, true);
        scheduleFitFailedWebFrameHeight(fitGeneration);
        // Example: the server omits "num" and the local counter reads 5, so 5 − 5 = 0 and the
        // limit branch runs.
        if (finalRemainCount <= 0) {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("⚠ 今日认证次数已满");
                mFailedTimesLabel.setTextColor(0xFFDC2626);
                mFailedTimesLabel.setGravity(Gravity.CENTER);
            }
            setVisible(mFailedTimesCount, false);
            setVisible(mFailedActionRow, false);
            setVisible(mDisabledRetryButton, true);
        } else {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("今日剩余尝试");
                mFailedTimesLabel.setTextColor(0xFF334155);
                mFailedTimesLabel.setGravity(Gravity.CENTER_VERTICAL);
            }
            if (mFailedTimesCount != null) {
                mFailedTimesCount.setText(finalRemainCount + " 次");
                mFailedTimesCount.setVisibility(View.VISIBLE);
            }
            setVisible(mFailedActionRow, true);
            setVisible(mDisabledRetryButton, false);
        }
    }

    /**
     * Gives the frame a fixed height equal to the content area, or the screen height while the
     * content area has not been laid out yet (height 0). Weight 0 makes that fixed height take
     * effect; other layout param types are left alone.
     */
    private void resetWebFrameHeight() {
        if (mWebFrame == null) {
            return;
        }
        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        layoutParams.height = mContentView != null && mContentView.getHeight() > 0
                ? mContentView.getHeight()
                : getResources().getDisplayMetrics().heightPixels;
        layoutParams.weight = 0f;
        mWebFrame.setLayoutParams(layoutParams);
    }

    /**
     * The first pass waits 16ms, about one frame. Without a root view it runs once at the last
     * attempt, so nothing is rescheduled.
     */
    private void scheduleFitFailedWebFrameHeight(final int generation) {
        if (mFailedTimesPanel != null) {
            mFailedTimesPanel.setVisibility(View.VISIBLE);
            mFailedTimesPanel.setAlpha(0f);
        }
        if (mRoot != null) {
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitFailedWebFrameHeight(generation, FAILED_WEB_FIT_MIN_ATTEMPT);
                }
            }, 16);
        } else {
            fitFailedWebFrameHeight(generation, FAILED_WEB_FIT_MAX_ATTEMPT);
        }
    }

    /**
     * Both scripts run in one evaluation, so the height and visible bottom come from the same page
     * state.
     */
    private void fitFailedWebFrameHeight(final int generation, final int attempt) {
        if (mWebView == null || mWebFrame == null || mContentView == null || mFailedTimesPanel == null
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Returns "contentHeight,visibleContentBottom" in CSS pixels
        mWebView.evaluateJavascript("(function(){return " + WEB_CONTENT_HEIGHT_JS + " + ',' + " + WEB_VISIBLE_CONTENT_BOTTOM_JS + ";})()",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        double contentHeight = parseJsPair(value, 0);
                        double contentBottom = parseJsPair(value, 1);
                        applyFailedWebFrameHeight(contentHeight, contentBottom, generation, attempt);
                    }
                });
    }

    /**
     * Sizes the frame to the page and lifts the panel over empty space. Example at density 3 and
     * scale 1: the reserve is 180dp = 540px. A page of 900 CSS px gives a target of 900+12 = 912.
     * A visible bottom of 500 gives 500+42 = 542. The lift is 912−542−78 = 292, so translationY is
     * −292. A 600px page with bottom 400 gives a target of 612, a visible height of 540, and a
     * lift of 0.
     */
    private void applyFailedWebFrameHeight(double contentHeightCss, double contentBottomCss,
                                           int generation, int attempt) {
        if (mWebView == null || mWebFrame == null || mContentView == null || mFailedTimesPanel == null) {
            return;
        }
        // A newer success or failure display has taken over, so this pass's measurements are
        // stale.
        if (generation != mFailedWebFitGeneration) {
            return;
        }

        int minBottomReserveHeight = dpToPx(180);
        // Scale is clamped to at least 1 so a zoomed-out page never gives a smaller frame than its
        // CSS height.
        double scale = Math.max(1f, mWebView.getScale());
        int targetWebFrameHeight = Math.max(minBottomReserveHeight,
                (int) Math.ceil(contentHeightCss * scale) + dpToPx(4));
        int visibleBottomHeight = Math.min(targetWebFrameHeight, Math.max(minBottomReserveHeight,
                contentBottomCss > 0 ? (int) Math.ceil(contentBottomCss * scale) + dpToPx(14) : targetWebFrameHeight));

        ViewGroup.LayoutParams params = mWebFrame.getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
        if (layoutParams.height != targetWebFrameHeight || layoutParams.weight != 0f) {
            layoutParams.height = targetWebFrameHeight;
            layoutParams.weight = 0f;
            mWebFrame.setLayoutParams(layoutParams);
        }
        // The frame is resized to the page, so the WebView is scrolled back to the top to show the
        // page from its start.
        mWebView.scrollTo(0, 0);

        // A height within 1dp of the previous pass counts as stable; the previous height starts at
        // -1, so the first pass never counts.
        if (Math.abs(targetWebFrameHeight - mLastFailedWebFrameHeight) <= dpToPx(1)) {
            mStableFailedWebFrameCount++;
        } else {
            mStableFailedWebFrameCount = 0;
            mLastFailedWebFrameHeight = targetWebFrameHeight;
        }

        // Attempts start at 1 or 4 and only increase, so the panel is positioned and made opaque
        // on every pass.
        boolean canPlacePanel = attempt >= FAILED_WEB_FIT_MIN_ATTEMPT;
        if (canPlacePanel) {
            // Pull the panel up over the empty space below the visible content
            int panelTranslation = Math.max(0, Math.max(0, targetWebFrameHeight - visibleBottomHeight) - dpToPx(26));
            mFailedTimesPanel.setTranslationY(-panelTranslation);
            mFailedTimesPanel.setVisibility(View.VISIBLE);
            mFailedTimesPanel.setAlpha(1f);
        }

        // Passes repeat every 120ms until one stable repeat or attempt 4. Example: heights 612
        // then 612 stop after two passes; changing heights run all four.
        if (mRoot != null && attempt < FAILED_WEB_FIT_MAX_ATTEMPT && (mStableFailedWebFrameCount < 1 || !canPlacePanel)) {
            mRoot.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitFailedWebFrameHeight(generation, attempt + 1);
                }
            }, 120);
        }
    }

    /**
     * evaluateJavascript returns a JSON string such as "\"612,400\"". The quotes are stripped and
     * the text is split on the comma. A missing or garbled part gives 0, which leaves the target
     * at the minimum reserve and the visible bottom equal to the target.
     */
    private double parseJsPair(String value, int index) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            String text = value.replace("\"", "");
            String[] parts = text.split(",");
            if (index >= 0 && index < parts.length) {
                return Double.parseDouble(parts[index]);
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private double parseJsNumber(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.replace("\"", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds to the nearest pixel; for example 26dp at density 1.5 is 39 + 0.5 = 39.5, which
     * truncates to 39.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Colors the service phrase and makes it clickable. LinkMovementMethod is what passes taps to
     * the ClickableSpan. The transparent highlight hides the press background, and updateDrawState
     * keeps the same color without an underline.
     */
    private void setupServiceTip() {
        if (mServiceTipView == null) {
            return;
        }
        String service = "联系客服";
        String tip = "多次失败请 " + service + " 支持进入人工处理";
        SpannableString text = new SpannableString(tip);
        int start = tip.indexOf(service);
        int end = start + service.length();
        text.setSpan(new ForegroundColorSpan(0xFF2F79DF), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openService();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF2F79DF);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mServiceTipView.setText(text);
        mServiceTipView.setHighlightColor(Color.TRANSPARENT);
        mServiceTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Chooses a support entry from the init config value. "1" or "3" adds the in-login support
     * page, and "4" calls QGSdkUtils.openServiceInfo. "2" opens IM support when supported, or
     * shows a toast. Any other value does nothing; missing config shows an unavailable toast.
     */
    private void openService() {
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData != null && initData.getProductconfig() != null) {
            String useServiceCenter = initData.getProductconfig().getUseservicecenter();
            if ("1".equals(useServiceCenter) || "3".equals(useServiceCenter)
                    || "4".equals(useServiceCenter)) {
                if ("1".equals(useServiceCenter) || "3".equals(useServiceCenter)) {
                    QGFragmentManager.getInstance(mActivity).add(new CustomInLoginFragment());
                }
                if ("4".equals(useServiceCenter)) {
                    QGSdkUtils.openServiceInfo(mActivity);
                }
            } else if ("2".equals(useServiceCenter)) {
                if (QGConfig.isSupportIM()) {
                    NutInitManager.getInstance().showCustomService(mActivity);
                } else {
                    ToastGame.makeText(mActivity, "暂不支持IM客服", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            showToast("客服暂不可用");
        }
    }

    private void openServiceInfo(InitData initData) {
        String serviceInfo = initData.getProductconfig().getServiceinfo();
        if (TextUtils.isEmpty(serviceInfo)) {
            showToast("客服暂不可用");
            return;
        }
        if (QGSdkUtils.checkApkExist(mActivity, "com.tencent.mm")) {
            Intent intent = new Intent(mActivity, ServiceActivity.class);
            intent.putExtra("url", serviceInfo);
            startActivity(intent);
        } else {
            Toaster.showShort("请先安装微信");
        }
    }

    private boolean openWechatCustomerService(String openUrl, Uri uri) {
        if (!QGSdkUtils.checkApkExist(mActivity, "com.tencent.mm")) {
            Toaster.showShort("请先安装微信");
            return true;
        }
        String corpId = uri.getQueryParameter("corpId");
        if (TextUtils.isEmpty(corpId)) {
            corpId = uri.getQueryParameter("corpid");
        }
        if (!TextUtils.isEmpty(corpId)) {
            try {
                IWXAPI wxApi = WXAPIFactory.createWXAPI(mActivity, QGConfig.getWXAppId(), false);
                wxApi.registerApp(QGConfig.getWXAppId());
                WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                req.corpId = corpId;
                req.url = openUrl;
                if (wxApi.sendReq(req)) {
                    return true;
                }
            } catch (Exception e) {
                Log.e("nutgame", "openWechatCustomerService: " + e.getMessage());
            }
        }
        return openServiceIntent(uri);
    }

    private boolean openServiceIntent(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.tencent.mm");
            mActivity.startActivity(intent);
            return true;
        } catch (Exception e) {
            showToast("客服暂不可用");
        }
        return false;
    }

    /**
     * Runs at most once per instance, since mFinished is checked and then set. It stops detection
     * and replaces this page with the result query page for the same flow, auth type and close
     * mode.
     */
    private void showOurQueryPage() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        mDetectingPage = false;
        QGFragmentManager.getInstance(mActivity).replaceCurrent(
                CheckResultFragment.newInstance(mFlowId, mAuthType, "", mAllowClose));
    }

    private void showBottomPanel() {
        setVisible(mBottomPanel, true);
    }

    /**
     * Hidden views use GONE, so they take no space in the layout.
     */
    private void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Ending the scan page means handing over to the query page.
     */
    private void finishScanPage() {
        showOurQueryPage();
    }

    /**
     * Marks the result as sent, so a later close through notifyResultOrClosedIfNeeded sends
     * nothing more.
     */
    private void notifyScanFaceResult(boolean isSuccess, int num) {
        if (mResultNotified) {
            return;
        }
        mResultNotified = true;
        notifyScanFaceResult(isSuccess, mFlowId, mAuthType, num);
    }

    /**
     * Cached for notifyResultOrClosedIfNeeded, which replays it on close when close mode skipped
     * the immediate notification.
     */
    private void saveScanFaceResult(boolean isSuccess, int num) {
        mHasScanFaceResult = true;
        mLastScanFaceSuccess = isSuccess;
        mLastRemainCount = num;
    }

    /**
     * Does nothing when no listener is set.
     */
    public static void notifyScanFaceResult(boolean isSuccess, String flowId, int authType, int num) {
        if (sResultListener != null) {
            sResultListener.onScanFaceResult(isSuccess, flowId, authType, num);
        }
    }

    @Override
    public void onBackInvoke() {
        // Back becomes allowed once a result is shown, even outside close mode; until then only a
        // toast appears.
        mIsSupportBack = mAllowClose || mFinished;
        if (mIsSupportBack) {
            notifyResultOrClosedIfNeeded();
        }
        if (!mIsSupportBack) {
            showToast("请先完成当前人脸识别");
        }
    }

    /**
     * Sends the cached result if one was shown, otherwise a close, and only the first time for
     * this instance.
     */
    private void notifyResultOrClosedIfNeeded() {
        if (mResultNotified) {
            return;
        }
        mResultNotified = true;
        if (mHasScanFaceResult) {
            notifyScanFaceResult(mLastScanFaceSuccess, mFlowId, mAuthType, mLastRemainCount);
        } else {
            notifyScanFaceClosed();
        }
    }

    public static void notifyScanFaceClosed() {
        if (sResultListener != null) {
            sResultListener.onScanFaceClosed();
        }
    }

    /**
     * Only in close mode, after a 120ms delay, it opens the slider activity on its gift view
     * unless that activity already exists. Orientation picks side or bottom slide animations.
     */
    private void openSliderGiftIfNeeded() {
        if (!mAllowClose || mActivity == null) {
            return;
        }
        final Activity activity = mActivity;
        final View rootView = mRoot;
        Runnable openGiftRunnable = new Runnable() {
            @Override
            public void run() {
                if (GameSliderBarActivityV2.getActivity() != null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("showGift", "cpl");
                intent.setClass(activity, GameSliderBarActivityV2.class);
                activity.startActivity(intent);
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
                } else {
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
                }
            }
        };
        if (rootView != null) {
            rootView.postDelayed(openGiftRunnable, 120);
        } else {
            openGiftRunnable.run();
        }
    }

    /**
     * A server count of 0 or more is used as is. Example: no server count and 3 local attempts
     * gives 5 − 3 = 2; 7 local attempts clamps to 0.
     */
    private int getDisplayRemainCount(int remainCount) {
        if (remainCount >= 0) {
            return remainCount;
        }
        // 服务端未给出剩余次数时，按本地记录的今日次数计算
        return Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount());
    }

    /**
     * A missing or non-numeric stored value counts as 0 attempts.
     */
    private int getTodayScanFaceCount() {
        String value = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The key is the prefix, the uid (or "unknown" with no user data), "_", and the device-local
     * yyyyMMdd date, so the counter key changes at local midnight.
     */
    private String getTodayScanFaceCountKey() {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        String uid = userInfo != null && userInfo.getUserdata() != null
                ? userInfo.getUserdata().getUid() : "unknown";
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return FACE_COUNT_KEY_PREFIX + uid + "_" + format.format(new Date());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a pause that follows a launch to an external app is recorded.
        if (mWaitingExternalReturn) {
            mPausedForExternal = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only after coming back from the external app, because that app may have
        // completed the scan while this page waited.
        if (mWaitingExternalReturn && mPausedForExternal) {
            mWaitingExternalReturn = false;
            mPausedForExternal = false;
            scheduleDetectSuccessPage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers the request held from onPermissionRequest, then clears it whether it was granted
        // or denied.
        if (requestCode == REQUEST_CAMERA && mPendingPermissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPendingPermissionRequest.grant(mPendingPermissionRequest.getResources());
            } else {
                mPendingPermissionRequest.deny();
                showToast("需要相机权限才能进行人脸识别");
            }
            mPendingPermissionRequest = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Queued detection polls are cancelled. A later fitting pass returns on its own, because
        // mWebView is null by then.
        if (mRoot != null) {
            mRoot.removeCallbacks(mDetectSuccessRunnable);
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            // Clients are detached before destroy so late page events do not call back into this
            // fragment.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.destroy();
            mWebView = null;
        }
        // A request still waiting on the system dialog is denied so the page is not left without
        // an answer.
        if (mPendingPermissionRequest != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPendingPermissionRequest.deny();
            mPendingPermissionRequest = null;
        }
        super.onDestroyView();
    }
}
