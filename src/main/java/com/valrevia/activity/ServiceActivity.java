/*
 * Shows the page URL from the "url" extra in a WebView that is almost invisible and hands links
 * with non-web schemes to external apps. It finishes once such a hand-off succeeds. When a link
 * mentions "weixin", the WeChat package is checked first. Three flags are shared across the
 * lifecycle callbacks: mOpenedWechat is set just before an external start, onPause then records
 * mPausedAfterOpenWechat, and onResume finishes the screen when both are set. onNewIntent resets
 * all three flags and loads the new URL. A static field exposes the live instance until it is
 * destroyed.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrevia.utils.QGSdkUtils;

public class ServiceActivity extends Activity {
    /**
     * Static reference to the most recently created instance. onDestroy clears it only when it
     * still points to the instance being destroyed, so a newer instance is not cleared by an older
     * one.
     */
    public static ServiceActivity activity;
    private WebView mainWebview;
    /**
     * Set just before an external activity is started so the following onPause and onResume can
     * close this screen.
     */
    private boolean mOpenedWechat = false;
    private boolean mPausedAfterOpenWechat = false;
    /**
     * Limits the page fallback in openOrLoadWechatUrl to one load of the URL; a second failure
     * finishes the screen.
     */
    private boolean mLoadingWechatBridge = false;
    /**
     * Request code checked in onActivityResult; the result finishes the screen only after an
     * external app was opened.
     */
    private static final int REQUEST_WECHAT_SERVICE = 7301;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity=this;
        setContentView(QGSdkUtils.getResId(this, "R.layout.activity_service"));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String url = getIntent().getStringExtra("url");
        reSetStatusBar();
        initMainWebView(url);
    }

    public static ServiceActivity getActivity() {
        return activity;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mOpenedWechat = false;
        mPausedAfterOpenWechat = false;
        mLoadingWechatBridge = false;
        // A null intent or an empty url keeps the current page.
        String url = intent != null ? intent.getStringExtra("url") : "";
        if (mainWebview != null && !TextUtils.isEmpty(url)) {
            mainWebview.loadUrl(url);
        }
    }

    private void initMainWebView(String url) {
        mainWebview = (WebView) findViewById(QGSdkUtils.getResId(this, "R.id.mainWebview"));
        mainWebview.setBackgroundColor(Color.TRANSPARENT);
        // Alpha 0.01 with a transparent background leaves the page almost invisible while it still
        // loads and runs script.
        mainWebview.setAlpha(0.01F);
        mainWebview.getSettings().setJavaScriptEnabled(true);
        WebSettings ws = mainWebview.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setMediaPlaybackRequiresUserGesture(false);
        ws.setAllowFileAccess(true);
        // Pages always come from the network.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        String webSettingAgent = ws.getUserAgentString();
        // Appends a fixed marker to the existing user agent so pages can detect this container.
        ws.setUserAgentString(webSettingAgent + "," + "QuickBrowserAndroid");

        mainWebview.setWebChromeClient(new WebChromeClient() {});
        mainWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix test already matches "https". Links with an http or ftp prefix
                // load in this WebView; any other scheme is handed to an external app.
                if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
                    if (!TextUtils.isEmpty(url) && url.contains("weixin")) {
                        PackageManager pm = ServiceActivity.this.getPackageManager();
                        boolean isInstall;
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // absent; that exception serves as the installed check.
                            pm.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
                            isInstall = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            isInstall = false;
                        }
                        if (isInstall) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                // The flag is set before startActivity so the pause caused by the
                                // launch is recorded. If no app handles the intent, the exception
                                // is swallowed and the page stays open.
                                mOpenedWechat = true;
                                startActivity(intent);
                                finish();
                            } catch (ActivityNotFoundException e) {

                            }
                        } else {
                            Toast.makeText(ServiceActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            // Non-WeChat schemes start through the WebView's context. On success
                            // this screen finishes; on failure a toast is shown and the page
                            // stays.
                            view.getContext().startActivity(intent);
                            finish();
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ServiceActivity.this, "打开失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true on every path stops the WebView's own navigation, since each case
                // is handled explicitly above.
                return true;
            }
        });

        mainWebview.loadUrl(url);
    }

    /**
     * A missing WeChat package finishes the screen. If no activity resolves, the thrown exception
     * sends control to the fallback, which loads the URL in the page once. A later failure shows a
     * toast and finishes.
     */
    private void openOrLoadWechatUrl(String url) {
        PackageManager pm = getPackageManager();
        boolean isInstall;
        try {
            pm.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }

        if (!isInstall) {
            Toast.makeText(ServiceActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        try {
            if (!startWechatIntent(url)) {
                throw new ActivityNotFoundException("No available WeChat activity");
            }
            return;
        } catch (ActivityNotFoundException e) {
            if (mainWebview != null && !mLoadingWechatBridge) {
                mLoadingWechatBridge = true;
                mainWebview.loadUrl(url);
            } else {
                Toast.makeText(ServiceActivity.this, "打开失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Same installed check and launch as openOrLoadWechatUrl, without the page fallback: any
     * failure shows a toast and finishes.
     */
    private void openWechatUrl(String url) {
        PackageManager pm = getPackageManager();
        boolean isInstall;
        try {
            pm.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstall = false;
        }

        if (isInstall) {
            try {
                if (!startWechatIntent(url)) {
                    throw new ActivityNotFoundException("No available WeChat activity");
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ServiceActivity.this, "打开失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(ServiceActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * First tries the intent restricted to the WeChat package, then the same URI without a package
     * so any handler can take it. Each success sets mOpenedWechat and finishes. It returns false
     * when neither intent resolves, and it never throws for an unresolved intent.
     */
    private boolean startWechatIntent(String url) {
        Uri uri = Uri.parse(url);
        Intent wechatIntent = new Intent(Intent.ACTION_VIEW, uri);
        wechatIntent.setPackage("com.tencent.mm");
        if (wechatIntent.resolveActivity(getPackageManager()) != null) {
            mOpenedWechat = true;
            startActivity(wechatIntent);
            finish();
            return true;
        }
        wechatIntent = new Intent(Intent.ACTION_VIEW, uri);
        if (wechatIntent.resolveActivity(getPackageManager()) != null) {
            mOpenedWechat = true;
            startActivity(wechatIntent);
            finish();
            return true;
        }
        return false;
    }

    public void reSetStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The fullscreen flag is cleared and applied, then added back below, so the window ends up
        // fullscreen with a black navigation bar.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        // Lays content out behind the status and navigation bars and hides the navigation bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The flag to draw system bar backgrounds is required for the transparent status bar color
        // set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        // On Android P and later the layout extends into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history and leaves the screen only when there is no page to
        // go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mainWebview.canGoBack()) {
            mainWebview.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause that follows an external launch counts; any other pause leaves the flag
        // unchanged.
        if (mOpenedWechat) {
            mPausedAfterOpenWechat = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the external app finishes this screen, since the hand-off is complete.
        if (mOpenedWechat && mPausedAfterOpenWechat) {
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WECHAT_SERVICE && mOpenedWechat) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (activity==this){
            activity=null;
        }
        super.onDestroy();
    }

    /**
     * Blocks every navigation by returning true and logs each URL, resource load and finished
     * page. Its onPageStarted override does not call super.
     */
    private class MyH5WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("Console", "onLoadResource url=" + url);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("loadUrl",url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Logs each console message as its level, text, source and line, then defers to the default
     * handling.
     */
    private class MyH5WebviewChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] "
                    + consoleMessage.message() + "("
                    + consoleMessage.sourceId() + ":"
                    + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
