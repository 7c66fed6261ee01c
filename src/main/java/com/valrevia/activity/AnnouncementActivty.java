/*
 * Shows a notice page in a fixed-size WebView dialog and lets the page's script drive the SDK.
 * onCreate reads the "from" extra, then initView sets global notice flags and sizes the panel. It
 * configures the WebView and loads a URL built from Constant.beforeNoticeContent and the theme in
 * the cached init data. The page calls callAndroidFunction on the object registered as "JObject"
 * with a JSON string holding an action and optional params. The actions join a QQ group, open a
 * URL or deep link, or report whether a package is installed. A close action saves the user's
 * choice, requests the login product status, starts login on the init activity when that succeeds,
 * and finishes this activity.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutInitManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.utils.DensityUtil;
import com.valrevia.utils.GameBoxInstallUtil;
import com.valrevia.utils.LogUtil;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.AnnouncementWebView;

import java.util.Calendar;

import org.json.JSONObject;

public class AnnouncementActivty extends FragmentActivity {
    private AnnouncementWebView announcementWeb;
    private RelativeLayout announcementMain;
    private LinearLayout announcementWebLayout;
    private LinearLayout close;
    public String screenType;
    private View inflate;
    public String from = "";
    public String code = "";
    /**
     * Holds the params object from the last script message that had one. A later message without
     * "params" sees the previous value, and the field is null before any message supplies it.
     */
    private JSONObject params;
    /**
     * Set by the openUrl action and cleared again in onResume.
     */
    private boolean fromBrowser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(QGSdkUtils.getResId(this,"R.layout.qg_announcement_activity_layout"));
        // The "from" value is only logged here; it is a public field other code can read.
        from = getIntent().getExtras().getString("from");
        Log.d("quickgame", "AnnouncementActivty from: " + from);
        initView();
    }

    private void initView(){
        // Init data must already be stored under "initData" in DataManager; its theme is needed
        // for the URL loaded at the end.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if(!TextUtils.isEmpty(QGSdkUtils.getString(this,"NOTICE_TIMES"))){
            Integer number = Integer.valueOf(QGSdkUtils.getString(this,"NOTICE_TIMES"));
        }
        // Both flags are set as soon as the view is built, before the page loads, so the notice
        // counts as shown even if loading later fails.
        Constant.isNoticeShowed = true;
        Constant.NOTICE_NODE_BEFORE_LOGIN_IS_SHOWED = true;
        announcementWeb = (AnnouncementWebView) findView("R.id.qg_announcement_web");
        announcementWebLayout = (LinearLayout) findView("R.id.nut_ll_webview");


        announcementMain = (RelativeLayout) findView("R.id.layout_find_password");
        // These casts assume the parents in the layout resource are a FrameLayout and a
        // RelativeLayout; any other parent type throws ClassCastException.
        FrameLayout.LayoutParams mainLayoutParams = (FrameLayout.LayoutParams) announcementMain.getLayoutParams();
        RelativeLayout.LayoutParams webLayoutParams = (RelativeLayout.LayoutParams) announcementWebLayout.getLayoutParams();
        announcementWeb.getLayoutParams();



        // Size follows the SDK-wide Constant.orientation: portrait gives 320 wide by 360 high in
        // dp, otherwise 320 by 320. The params are changed in place, so the sizes apply at the
        // first layout pass.
        if (Constant.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("nutgame","current orientation: Portrait");

            mainLayoutParams.height = DensityUtil.dpToPx(this,360);
            webLayoutParams.height = DensityUtil.dpToPx(this,360);

            mainLayoutParams.width = DensityUtil.dpToPx(this,320);
            webLayoutParams.width = DensityUtil.dpToPx(this,320);
        }else {
            Log.d("nutgame","current orientation: Land");
            mainLayoutParams.height = DensityUtil.dpToPx(this,320);
            webLayoutParams.height = DensityUtil.dpToPx(this,320);
            mainLayoutParams.width = DensityUtil.dpToPx(this,320);
            webLayoutParams.width = DensityUtil.dpToPx(this,320);

        }


        // The page reaches callAndroidFunction through the name JObject; only methods marked
        // @JavascriptInterface are exposed.
        announcementWeb.addJavascriptInterface(new QuickGameJsInterface(), "JObject");
        // Cache and history are cleared so each showing fetches the page fresh.
        announcementWeb.clearCache(true);
        announcementWeb.clearHistory();
        announcementWeb.getSettings().setJavaScriptEnabled(true);
        announcementWeb.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //设置WebView的背景为透明
        announcementWeb.setBackgroundColor(Color.TRANSPARENT);

        // Pages loaded from file URLs may not read other files or other origins.
        announcementWeb.getSettings().setAllowFileAccessFromFileURLs(false);
        announcementWeb.getSettings().setAllowUniversalAccessFromFileURLs(false);
        String ua = announcementWeb.getSettings().getUserAgentString();
        // The marker is appended straight to the existing user agent, letting the server tell this
        // SDK's requests apart.
        announcementWeb.getSettings().setUserAgentString(ua + "QuickSDKAndroid");
        announcementWeb.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // JS方法注入地方

                    announcementWeb.evaluateJavascript("", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                // Once the page finishes, injectCSS runs a script that rounds the body corners.
                super.onPageFinished(view, url);
                injectCSS(view, "body { border-radius: 10px; }");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView arg0, WebResourceRequest request) {

                LogUtil.d("quickgame", "AnnouncementFragment—shouldOverrideUrlLoading：" + request.getUrl());
                // Returning true stops the WebView from following any link itself; the page has to
                // use the openUrl action to leave.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                handler.cancel();
            }

        });

        // screenType comes from the activity's own configuration, "1" for landscape and "0"
        // otherwise, unlike the sizing above, which used Constant.orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenType = "1";
        } else {
            screenType = "0";
        }
        // Builds the URL as the notice base, then "/theme/", then the theme; for example, theme
        // "2" ends the URL in "/theme/2".
        announcementWeb.loadUrl(Constant.beforeNoticeContent + "/theme/" + initData.getAppAuthInfo().getTheme());
    }

    // 加入QQ群
    public boolean joinQQGroup(Activity activity, String key) {
        Log.d("Quickgame", "joinQQGroup: " + key);
        // Only tries when the QQ package is installed. A failing startActivity is logged, and the
        // method returns false as it does when QQ is absent.
        if (checkApkExist(activity, "com.tencent.mobileqq")) {
            Intent intent = new Intent();
            // The key is appended unencoded to the end of the already-encoded target URL.
            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
            try {
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // 未安装手Q或安装的版本不支持
                Log.e("Quickgame", "joinQQGroup: " + e.toString());
            }
        }
        return false;
    }

    /**
     * 检查手机上是否安装了指定的软件
     * @param context
     * @param packageName：应用包名
     * @return 是否安装
     */
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent or not
            // visible to this app, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    class QuickGameJsInterface {

        @JavascriptInterface
        public String callAndroidFunction(String json) {
            Log.d("quickgame", "AnnouncementActivity callAndroidFunction: " + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                String action = jsonObject.optString("action");

                if (jsonObject.has("params")) {
                    params = jsonObject.getJSONObject("params");
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (action.equals("QQ_joinGroup")) {
                    // A missing key, or null params, throws here; the catch below logs it and the
                    // method returns "".
                    String key = params.getString("key");
                    joinQQGroup(AnnouncementActivty.this, key);
                    return "";
                }

                if (action.equals("openUrl")) {
                    fromBrowser = true;
                    if (params.getString("url").startsWith("nutgame://")) {
                        InitData initData = (InitData) DataManager.getInstance().getData("initData");
                        if (!NutInitManager.getInstance().checkApkExist(AnnouncementActivty.this, initData.getAppAuthInfo().getAppPackage())) {
                            GameBoxInstallUtil.handleInstallGameBox(AnnouncementActivty.this);
                        } else {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(Uri.parse(params.getString("url")));
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setData(Uri.parse(params.getString("url")));
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    return "";
                }

                // The only action matched ignoring case. It answers "1" or "0" for the fixed
                // package name, not the package from init data.
                if (action.equalsIgnoreCase("isInstallGameBox")) {
                    if (QGSdkUtils.isAppInstalled(AnnouncementActivty.this, "com.nutgame.app")) {
                        return "1";
                    }
                    return "0";
                }

                // When dontShow is present, it is saved with today's month-day. Calendar.MONTH
                // starts at zero, so 5 March is stored as "3-5".
                if (action.equals("closeNotice")) {
                    Constant.noticeIsShowing =false;
                    if(params.has("dontShow")){
                        boolean  dontShow = params.getBoolean("dontShow");
                        Calendar calendar = Calendar.getInstance();
                        String date = ( calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                        QGSdkUtils.saveString(AnnouncementActivty.this,"updateShowTime",date);
                        QGSdkUtils.saveString(AnnouncementActivty.this,"dontShow",dontShow+"");
                    }
                    // Login starts only if the game has registered a login callback. It runs on
                    // the init activity's UI thread, since this activity is finishing.
                    QGSdkUtils.getProductStatus(NutManager.getInitActivity(), "login", new QGCallBack() {
                        @Override
                        public void onSuccess() {
                            if(NutSdk.getInstance().getLoginCallback() != null){
                                NutManager.getInitActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NutLoginManager.getInstance().login(NutManager.getInitActivity());
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailed(String msg) {

                        }
                    });
                    // Finishes at once, without waiting for the status request to answer.
                    AnnouncementActivty.this.finish();
                }
            } catch (Exception e) {
                // Any JSON or lookup failure in an action ends up here and is only logged.
                e.printStackTrace();
                Log.e("Quickgame", "QuickGameJsInterface: " + e.toString());
            }
            return "";
        }
    }

    //注入CSS代码
    private void injectCSS(WebView webView, String css) {
        // Sets a fixed 10px webkit border radius on the body through a script; evaluateJavascript
        // needs API 19.
        String script = "javascript:document.body.style.webkitBorderRadius='10px'; void 0";
        webView.evaluateJavascript(script,null);  // API 19
    }

    public static boolean isPortrait(Context activity) {
        // Reads the resource configuration, so it reflects the current orientation of the given
        // context.
        int mOrientation = activity.getResources().getConfiguration().orientation;
        return mOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public View findView(String resId) {
        // Resolves the resource by its name string, then looks it up in this activity's content
        // view; returns null if no view has that id.
        return findViewById(QGSdkUtils.getResId(this, resId));
    }

    @Override
    protected void onResume() {
        Log.d("quickgame", "AnnouncementActivity-onResume");
        super.onResume();
        // Clears the flag set when openUrl sent the user to another app.
        if(fromBrowser){
            fromBrowser = false;
        }
    }

    @Override
    protected void onStop() {
        Log.d("quickgame", "AnnouncementActivity-onStop");
        super.onStop();
    }


    @Override
    protected void onPause() {
        Log.d("quickgame", "AnnouncementActivity-onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Resets the SDK-wide Constant.isInit flag, which other SDK code shares, whenever this
        // notice is destroyed.
        Constant.isInit = false;
        Log.d("quickgame", "AnnouncementActivity-onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("quickgame", "AnnouncementActivity-onDestroy");
        super.onNewIntent(intent);
    }


}
