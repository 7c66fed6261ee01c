/*
 * Loads and starts a native speed-changing runtime inside a host Activity and hooks the host's
 * WebView so that the runtime can reach page scripts. `init` reads a params map and gets a token
 * from one of three sources: a `speedConfig` JSON, a token cached in preferences, or a request to
 * the init service whose reply goes to `initData`. A non-empty token is passed to `Tool.init`.
 * `initWebview` then wraps the page's existing `WebViewClient`. Results reach callers through
 * `InitRunesManagerCallback`, and through the `Handler`, which turns message codes posted by
 * `Tool.loadRunes` into `RunesInitCallback` calls. After start-up, `setSpeed` sends a speed to an
 * engine-specific path chosen by `engineCode` and `mode`. State is shared through static fields
 * and `PreferencesUtil` keys, so `init` has to run before the other public methods.
 */
package com.alpha.runes.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alpha.runes.bean.LibBean;
import com.alpha.runes.callback.RunesDismissCallback;
import com.alpha.runes.callback.RunesInitCallback;
import com.alpha.runes.callback.RunesManagerGetTokenCallback;
import com.alpha.runes.dialog.DialogDismissListener;
import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.util.AESUtils;
import com.alpha.runes.util.BarUtils;
import com.alpha.runes.util.Base64Util;
import com.alpha.runes.util.Constants;
import com.alpha.runes.util.FindViewByType;
import com.alpha.runes.util.JsUtil;
import com.alpha.runes.util.NativeCrashTrace;
import com.alpha.runes.util.PreferencesUtil;
import com.alpha.runes.util.RequestUtil;
import com.alpha.runes.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton. Instance fields, static fields and preference keys together carry state
 * between `init`, `initData`, the WebView hooks and the speed calls.
 */
public class MiniRunesManager {
    private static final String TRACE_TAG = "RUNES_TRACE";

    @SuppressLint("StaticFieldLeak")
    public static Activity mContext;
    /**
     * Set to true by the `Handler` on a success code or by `reInitTools` on `AVAILABLE`. While it
     * is true, `triggerRunes` and `initTools` skip `Tool.init`.
     */
    public Boolean isInitRunes = false;
    /**
     * Filled by `getSpeedConfig` or `initData` from "engineCode". `optInt` yields 0 when the key
     * is missing, and 0 makes `runSpeed` do nothing.
     */
    public int engineCode;
    /**
     * Read from the config's "tips" and shown once, on the first `runSpeed` call.
     */
    public String tips;
    /**
     * Combined with `engineCode` in `runSpeed`: engine 4 with mode 2 takes the Cocos path, and
     * engine 4 with mode 3 goes to `Tool.traceUpdate`.
     */
    public int mode;
    public String platform;
    InitRunesManagerCallback managerCallback;
    byte[] decode = "".getBytes();
    /**
     * Base64-decoded form of the current token. `init` resets it to an empty array, and the ready
     * branch of `init` and `initData` fill it.
     */
    byte[] bytes;
    /**
     * Params map from the latest `init` call. It is stored before validation, so it stays set even
     * when `init` aborts. Float-ball and dialog calls read it.
     */
    static HashMap<String, String> map;
    /**
     * Read from preference "alpha_runes_speed_show" once per `init`. `showHideFloatBall` treats
     * "1" as show and "2" as hide. Failures later write "2" to the preference, but this copy only
     * changes at the next `init`.
     */
    static String show_hide;
    @SuppressLint("StaticFieldLeak")
    private static MiniRunesManager runesManager = null;
    private static int version;
    /**
     * Filled by `parseJson`. `initData` reads its version right after parsing "gameLib".
     */
    private static LibBean libBean;
    private static String gameLib;
    private String speedConfig,token;
    private boolean isNeedUpdate = false;
    private boolean isInitSuccesful = false;
    /**
     * Preference "alpha_runes_speed_float_ball_show" read in `init`. Only the value "show" is
     * tested.
     */
    private String alphaRunesSpeedShow;
    private WebView webView;

    /**
     * Built with the no-Looper constructor, so it binds to the Looper of the thread that first
     * calls `getInstance`, and that thread must have one. `Tool.loadRunes` receives this handler
     * and reports its status codes through it.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes 0, 2, 6 and 7 count as success. Codes 6 and 7 also switch `Constants.platForm`
            // to "js".
            if (msg.what == 0|| msg.what == 6|| msg.what == 7|| msg.what == 2) {
                if(msg.what == 6|| msg.what == 7){
                    Constants.platForm = "js";
                }
                // Both branches act only when `initTools` has registered a callback. Otherwise the
                // message is dropped and `isInitRunes` keeps its value.
                if (runesInitCallback != null) {
                    String packageName = mContext.getApplication().getPackageName();
                    isInitSuccesful = true;
                    isInitRunes = true;
                    runesInitCallback.onSuccess();
                }
            } else {
                if (runesInitCallback != null) {
                    // Codes 1, 3 and 4 fail: the float ball is hidden and the callback gets the
                    // status text with the code appended, e.g. "…code:3". Any other code, such as
                    // 5, is reported as success.
                    if ((msg.what == 1 || msg.what == 3 || msg.what == 4)) {
                        isInitRunes = false;
                        hideFloatBall();
                        runesInitCallback.onFailed(RunesStatusCode.getStatus(msg.what).getMsg() + "code:" + msg.what);
                    } else {
                        runesInitCallback.onSuccess();
                        isInitRunes = true;
                    }
                }
            }
            // Returning false lets the `Handler`'s own `handleMessage` run as well; for a plain
            // `Handler` that does nothing.
            return false;
        }
    });
    /**
     * Set only by `initTools`. The `Handler` uses it for every later load result.
     */
    private RunesInitCallback runesInitCallback;
    /**
     * `WebViewClient` that was on the WebView before this class installed its own.
     * `MyH5WebviewClient` forwards page events and some requests to it. It stays null on devices
     * below API 26.
     */
    private WebViewClient hostClient;
    private Application.ActivityLifecycleCallbacks lifeListener;

    /**
     * Creates the instance on first call. That first call also creates the `Handler` on the
     * calling thread's Looper.
     */
    public static MiniRunesManager getInstance() {
        if (runesManager == null) {
            synchronized (MiniRunesManager.class) {
                runesManager = new MiniRunesManager();
            }
        }
        return runesManager;
    }

    /**
     * Expects {"version":n,"list":[{"cpu":…,"link":…,"version":n},…]}.
     * `getInt`/`getString`/`getJSONArray` throw `JSONException` on a missing key, so one
     * incomplete list entry fails the whole parse. The result also replaces the static `libBean`.
     */
    public static LibBean parseJson(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        int version = jsonObject.getInt("version");
        JSONArray listArray = jsonObject.getJSONArray("list");
        List<LibBean.ListBean> resultList = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            JSONObject item = listArray.getJSONObject(i);
            String cpu = item.getString("cpu");
            String link = item.getString("link");
            int itemVersion = item.getInt("version");
            LibBean.ListBean listBean = new LibBean.ListBean(cpu, link, itemVersion);
            resultList.add(listBean);
        }
        libBean = new LibBean(version, resultList);
        return libBean;
    }

    /**
     * Builds "<filesDir>/<path>/librunes.so" and creates the directory first. For example, path
     * "lib" gives ".../files/lib/librunes.so".
     */
    private static String getDestinationPath(Activity context, String path) {
        File file = new File(context.getFilesDir().getPath() + "/" + path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath() + "/librunes.so";
    }

    public void init(HashMap<String, String> paramsMap, Activity context, InitRunesManagerCallback managerCallback) {
        // Logs and traces record only presence flags and lengths, not the token or config
        // contents.
        Log.i(TRACE_TAG, "MiniRunesManager.init enter context=" + (context != null)
                + ", paramsMap=" + (paramsMap != null)
                + ", hasSpeedConfig=" + (paramsMap != null && paramsMap.containsKey("speedConfig")));
        NativeCrashTrace.mark(context, "MiniRunesManager.init.enter",
                "hasSpeedConfig=" + (paramsMap != null && paramsMap.containsKey("speedConfig")));
        // Uses the passed activity because `mContext` is not assigned yet at this point.
        setStatusBarHeight(context);
        mContext = context;
        this.managerCallback = managerCallback;
        // Clears per-call state so that a token or config from an earlier `init` cannot carry into
        // this one.
        speedConfig = null;
        token = "";
        bytes = "".getBytes();
        String packageName = context.getPackageName();
        // `loadRunes` is skipped for one specific package name. For every other non-empty package
        // name, its results arrive later at `mHandler`.
        if (!TextUtils.isEmpty(packageName)) {
            if (!packageName.equals("com.fknsgzf.jg")) {
                Tool.loadRunes(mContext, mHandler);
            }
        }
        // Re-registers the lifecycle listener, dropping the one from any earlier `init`.
        initLifeListener(context.getApplication());
        map = paramsMap;
        // First pass only validates speedConfig, before any float-ball setup. Empty config or
        // unparsable JSON fails with `INITERROR`. An empty "packages" fails with status 7. Each
        // case returns immediately.
        if (paramsMap.containsKey("speedConfig")) {
            String speedConfig = paramsMap.get("speedConfig");
            if (TextUtils.isEmpty(speedConfig)) {
                String abortReason = "speedConfig is empty";
                Log.e("MiniRunesManager", "init aborted: " + abortReason);
                Log.w(TRACE_TAG, "MiniRunesManager.init abort: " + abortReason);
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "speedConfig empty");
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
            try {
                // `optString` returns an empty string for a missing key, so a config without
                // "packages" is rejected the same way as an empty one.
                String packages = new JSONObject(speedConfig).optString("packages");
                Log.i(TRACE_TAG, "MiniRunesManager.init parsed speedConfig packagesEmpty=" + TextUtils.isEmpty(packages));
                if (TextUtils.isEmpty(packages)) {
                    String abortReason = "packages is empty";
                    Log.w(TRACE_TAG, "MiniRunesManager.init abort: " + abortReason);
                    NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "packages empty");
                    managerCallback.onFailed(RunesStatusCode.getStatus(7));
                    return;
                }
            } catch (JSONException e) {
                String abortReason = "speedConfig parse failed";
                Log.e("MiniRunesManager", "init aborted: " + abortReason, e);
                Log.e(TRACE_TAG, "MiniRunesManager.init abort: " + abortReason, e);
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", abortReason);
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
        }
        // An empty theme leaves `Constants.theme` unchanged.
        if (paramsMap.containsKey("theme")) {
            String theme = paramsMap.get("theme");
            if (!TextUtils.isEmpty(theme)) {
                Constants.theme = theme;
            }
        }
        // The float-ball manager receives the same map that later show and dialog calls pass in.
        MiniRunesFloatBallManager.getInstance().init(mContext,map);
        show_hide = PreferencesUtil.getString(mContext, "alpha_runes_speed_show", "");

        // `Integer.parseInt` throws `NumberFormatException` on a non-numeric rate, and nothing
        // here catches it, so `init` ends with that exception.
        if (paramsMap.containsKey("rate")) {
            int number = Integer.parseInt(paramsMap.get("rate"));
            PreferencesUtil.saveInt(mContext, "alpha_runes_number", number);
        }

        alphaRunesSpeedShow = PreferencesUtil.getString(mContext, "alpha_runes_speed_float_ball_show", "");
        // Stays `INITERROR` unless the `speedConfig` branch reaches `initTool`. Only that branch
        // reports it to `managerCallback`.
        int toolCode = RunesStatusCode.INITERROR.getCode();
        // Second pass over speedConfig: this one extracts the token and calls `Tool.init`
        // synchronously. When the WebView is found, `initWebview` below calls `Tool.init` again
        // with the same token.
        if (paramsMap.containsKey("speedConfig")) {
            speedConfig = paramsMap.get("speedConfig");
            try {
                JSONObject speedConfigJ = new JSONObject(speedConfig);
                token = speedConfigJ.optString("token");
                if (TextUtils.isEmpty(token)) {
                    String abortReason = "token is empty in speedConfig";
                    Log.e("MiniRunesManager", "init aborted: " + abortReason);
                    Log.w(TRACE_TAG, "MiniRunesManager.init abort: " + abortReason);
                    NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "token empty");
                    managerCallback.onFailed(RunesStatusCode.INITERROR);
                    return;
                }
                Log.i(TRACE_TAG, "MiniRunesManager.init token ready tokenLength=" + token.length());
                NativeCrashTrace.mark(context, "MiniRunesManager.init.tokenReady", "tokenLength=" + token.length());
                toolCode = initTool("init.speedConfig");
            } catch (Exception e) {
                String abortReason = "parse speedConfig failed before Tool.init";
                Log.e("MiniRunesManager", "init aborted: " + abortReason, e);
                Log.e(TRACE_TAG, "MiniRunesManager.init abort: " + abortReason, e);
                NativeCrashTrace.mark(context, "MiniRunesManager.init.abort", "parse before Tool.init failed");
                managerCallback.onFailed(RunesStatusCode.INITERROR);
                return;
            }
        } else {
            // Without speedConfig, falls back to the token that `initData` saved on an earlier
            // run.
            token = PreferencesUtil.getString(mContext, "alpha_runes_token", "");
            Log.i(TRACE_TAG, "MiniRunesManager.init use cached token tokenLength="
                    + (TextUtils.isEmpty(token) ? 0 : token.length()));
            NativeCrashTrace.mark(mContext, "MiniRunesManager.init.cachedToken",
                    "tokenLength=" + (TextUtils.isEmpty(token) ? 0 : token.length()));
        }
        // WebView setup is done only when a token is present. The empty-token path reaches
        // `initWebview` later, through `initData`.
        if (token != null && !TextUtils.isEmpty(token)) {
            Log.i(TRACE_TAG, "MiniRunesManager.init call initWebview");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.init.beforeInitWebview", "tokenLength=" + token.length());
            initWebview();
        }
        // Ready branch: marks the tool type in preferences and decodes the token into `bytes`.
        if (!token.isEmpty() && !isNeedUpdate) {
            Log.i(TRACE_TAG, "MiniRunesManager.init enter ready branch tokenLength=" + token.length());
            Log.e("RunesManager.init", "开始复制so文件");
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_tool_type", true);
            PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);
            bytes = Base64Util.decode(token);
            // With "floatBall"="1", the ball is shown only when the saved preference is not
            // "show". Without the key, it is shown only when the preference is "show". Any other
            // key value shows nothing here.
            if (map.containsKey("floatBall")) {
                if (map.get("floatBall").equals("1")) {
                    if (!alphaRunesSpeedShow.equals("show")) {
                        showFloatBall(mContext);
                    }
                }
            } else {
                if (alphaRunesSpeedShow.equals("show")) {
                    showFloatBall(mContext);
                }
            }
            String aesStr = PreferencesUtil.getString(mContext, "alpha_aes_str", "");
            // With a live speedConfig, its fields are parsed and the earlier `Tool.init` code is
            // reported. `AVAILABLE` gives `onSuccess`; any other code, e.g. `INITERROR`, gives
            // `onFailed`.
            if (!TextUtils.isEmpty(speedConfig)) {
                getSpeedConfig(speedConfig);
                // Tool.init 的结果报给调用方 (AlphaAsst)
                if (toolCode == RunesStatusCode.AVAILABLE.getCode()) {
                    managerCallback.onSuccess();
                } else {
                    managerCallback.onFailed(RunesStatusCode.getStatus(toolCode));
                }
            } else if (!TextUtils.isEmpty(aesStr)) {
                // With a cached token, the fields come from the decrypted config that `initData`
                // stored. No `managerCallback` call is made on this path.
                getSpeedConfig(aesStr);
            }
        } else {
            Log.i(TRACE_TAG, "MiniRunesManager.init enter initData branch tokenEmpty="
                    + token.isEmpty() + ", isNeedUpdate=" + isNeedUpdate);
            Log.e("RunesManager.init", "RunesManager.init5");
            // No token yet. A non-empty speedConfig is parsed by `initData`. Without speedConfig,
            // the params are posted to the init service.
            if (paramsMap.containsKey("speedConfig")) {
                String config = paramsMap.get("speedConfig");
                if (!TextUtils.isEmpty(config)) {
                    initData(config);
                }
            } else {
                        // The request runs on a new thread. Its success goes to `initData`.
                        // Failure stores "2" under "alpha_runes_speed_show" and hides the ball.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                RequestUtil.postJsonData("https://api.runes-service.example/speed/init",String.valueOf(new JSONObject(paramsMap)), mContext, new RunesManagerGetTokenCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        Log.e("RunesManager.init", "firstInitSuccess");
                                        initData(data);
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        Log.e("RunesManager.init", "firstInitFailed");
                                        PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                                        hideFloatBall();
                                    }
                                }, 1);//第一步init

                            }
                        }).start();

            }
        }
    }



    /**
     * Only `onActivityResumed` does anything, and it just logs the resumed activity. Unregistering
     * first keeps repeated `init` calls from stacking listeners.
     */
    private void initLifeListener(Application application) {
        if (lifeListener != null) {
            application.unregisterActivityLifecycleCallbacks(lifeListener);
        }
        lifeListener = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("speedtool","MiniRunesManager.onActivityResumed:"+activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifeListener);
    }

    public Activity getmActivity() {
        return mContext;
    }

    /**
     * Fills the engine fields from a config string in either form. `optInt` gives 0 for a missing
     * key and `optDouble` gives NaN, so a config without "ratio" stores NaN under
     * "alpha_runes_ratio".
     */
    private void getSpeedConfig(String speedConfig) {
        try {
            JSONObject response = new JSONObject(speedConfig);
            token = response.optString("token");
            gameLib = response.optString("gameLib");
            platform = response.optString("engineName");
            engineCode = response.optInt("engineCode");
            mode = response.optInt("mode");
            double ratio = response.optDouble("ratio");
            PreferencesUtil.saveFloat(mContext, "alpha_runes_ratio", (float) ratio);
            String tokenRefresh = response.optString("tokenRefresh");
            PreferencesUtil.saveString(mContext, "alpha_runes_update_time", tokenRefresh);
            tips = response.optString("tips");
            // Icons are saved only when the array is non-empty, so an empty array keeps the
            // previously saved icons.
            if (response.has("icons")) {
                JSONArray iconsArray = response.optJSONArray("icons");
                if (iconsArray.length() > 0) {
                    String icons = iconsArray.toString();
                    PreferencesUtil.saveString(mContext, "alpha_icons", icons);
                }
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, "加速参数解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void copySoFile(Activity context) {
        Tool.loadRunes(context, mHandler);
    }

    /**
     * 校验 context 与 token 后调用 Tool.init，返回其结果码。
     */
    private int initTool(String source) {
        // The source string only labels logs and traces. It does not change behaviour.
        if (mContext == null) {
            String error = "context is null";
            Log.e("MiniRunesManager", "Tool.init skipped(" + source + "): " + error);
            Log.w(TRACE_TAG, "MiniRunesManager.initTool skip source=" + source + ": " + error);
            NativeCrashTrace.mark(null, "MiniRunesManager.initTool.skip", "source=" + source + ",context null");
            return RunesStatusCode.INITERROR.getCode();
        }
        if (TextUtils.isEmpty(token)) {
            String error = "token is empty";
            Log.e("MiniRunesManager", "Tool.init skipped(" + source + "): " + error);
            Log.w(TRACE_TAG, "MiniRunesManager.initTool skip source=" + source + ": " + error);
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.skip", "source=" + source + ",token empty");
            return RunesStatusCode.INITERROR.getCode();
        }
        Log.d("MiniRunesManager", "Tool.init from " + source + ", tokenLength=" + token.length());
        Log.i(TRACE_TAG, "MiniRunesManager.initTool invoke source=" + source + ", tokenLength=" + token.length());
        NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.begin", "source=" + source + ",tokenLength=" + token.length());
        // Runs synchronously on the caller's thread. Callers compare the returned code with
        // `RunesStatusCode.AVAILABLE`.
        int code = Tool.init(mContext, token);
        NativeCrashTrace.mark(mContext, "MiniRunesManager.initTool.return", "source=" + source + ",code=" + code);
        return code;
    }

    /**
     * Fetches the speed plan on a new thread. On response code 0, the AES-decrypted "data" is
     * stored as "speedList", then parsed as a `JSONArray` before `onSuccess`. A non-zero code is
     * passed to `onFailed`. A network failure is only logged, so `managerCallback` hears nothing
     * in that case.
     */
    private void getSpeedModels(HashMap<String, String> paramsMap,
                                InitRunesManagerCallback managerCallback) {
        new Thread() {
            @Override
            public void run() {

                RequestUtil.getSpeedModel("https://api.runes-service.example/speed/plan",String.valueOf(new JSONObject(paramsMap)), mContext, new RunesManagerGetTokenCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Log.e("RunesManager.SpeedModel", data.toString());
                        try {
                            JSONObject response = new JSONObject(data.toString());

                            int responseCode = response.optInt("code");
                            if (responseCode == 0) {
                                String encryptedData = response.optString("data");

                                String text = AESUtils.decrypt(encryptedData);
                                Log.e("---mSM解密后的data数据--", text);
                                PreferencesUtil.saveString(mContext, "speedList", text);
                                JSONArray jsonArray = new JSONArray(text);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Log.e("---m解密后的item数据--", jsonArray.get(i).toString());
                                }
                                managerCallback.onSuccess();
                            } else {
                                managerCallback.onFailed(RunesStatusCode.getStatus(responseCode));
                            }
                        } catch (JSONException e) {
                            // A decrypted payload that is not a JSON array becomes a
                            // `RuntimeException` on the worker thread.
                            throw new RuntimeException(e);
                        }


                    }

                    @Override
                    public void onFailed(String error) {
                        Log.e("RunesManager.SpeedMode", error);
                    }
                }, 1);
            }

        }.start();

    }

    /**
     * Accepts two reply forms. If "token" is at the top level, the fields are read from the reply
     * itself. Otherwise "code" and encrypted "data" are read, and code "0" means the decrypted
     * "data" becomes the object the fields are read from. Any `JSONException` stores "2" under
     * "alpha_runes_speed_show".
     */
    private void initData(Object data) {
        try {
            JSONObject response = new JSONObject(data.toString());
            String dataStr = "";
            String code = "";
            if (response.has("token")) {
                token = response.getString("token");
            } else {
                dataStr = response.optString("data");
                code = response.optString("code");
            }
            // Also passes when `token` still holds a value from before this call, even though the
            // reply itself has no token.
            if (code.equals("0") || !TextUtils.isEmpty(token)) {
                String aesStr = AESUtils.decrypt(dataStr);
                Log.e("---minit解密后的data数据--", "length=" + aesStr.length());
                // The decrypted string is cached so that a later `init` without speedConfig can
                // rebuild the fields through `getSpeedConfig`.
                PreferencesUtil.saveString(mContext, "alpha_aes_str", aesStr);
                if (!TextUtils.isEmpty(token)) {
                    Log.e("radio", "ratio=" + response.optString("ratio"));
                }else {
                    response = new JSONObject(aesStr);
                }
                token = response.optString("token");
                gameLib = response.optString("gameLib");
                platform = response.optString("engineName");
                engineCode = response.optInt("engineCode");
                mode = response.optInt("mode");
                String tokenRefresh = response.optString("tokenRefresh");
                PreferencesUtil.saveString(mContext, "alpha_runes_update_time", tokenRefresh);
                tips = response.optString("tips");
                if (response.has("icons")) {
                    JSONArray iconsArray = response.optJSONArray("icons");
                    if (iconsArray.length() > 0) {
                        String icons = iconsArray.toString();
                        PreferencesUtil.saveString(mContext, "alpha_icons", icons);
                    }
                }
                // A missing or malformed "gameLib" throws `JSONException` here, which skips the
                // rest and lands in the catch.
                parseJson(gameLib);

                version = libBean.getVersion();

                Log.e("RunesManager.init", "RunesManager.init11");
                PreferencesUtil.saveInt(mContext, "alpha_runes_version", version);
                PreferencesUtil.saveFloat(mContext, "alpha_runes_ratio", (float) response.optDouble("ratio"));

                // Float-ball rule differs from `init`: here "floatBall"="1" shows the ball only
                // when the preference is "show". `showHideFloatBall` then applies the show/hide
                // preference or map value on top.
                if (!token.isEmpty()) {
                    if (map.containsKey("floatBall")) {
                        if (map.get("floatBall").equals("1")) {
                            if (alphaRunesSpeedShow.equals("show")) {
                                showFloatBall(mContext);
                            }
                        }
                    } else {
                        if (alphaRunesSpeedShow.equals("show")) {
                            showFloatBall(mContext);
                        }
                    }
                    showHideFloatBall();
                    // Saves the token for the cached-token path of the next `init`.
                    PreferencesUtil.saveString(mContext, "alpha_runes_token", token);
                    bytes = Base64Util.decode(token);
                    PreferencesUtil.saveBoolean(mContext, "alpha_runes_speed_type", false);
                }
                // Runs whether or not a token was found. `initWebview` calls `Tool.init` only when
                // `token` is non-empty.
                initWebview();
            } else {
                // Server refusal: the float-ball preference becomes "2" and the server's "message"
                // is shown in a toast on the UI thread, since this may run on the request thread.
                PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
                Log.e("RunesManager.init", "RunesManager.init9");
                String message = response.optString("message");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });

            }

        } catch (JSONException e) {
            e.printStackTrace();
            PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
        }

    }

    /**
     * Finds the WebView in `mContext`'s views. `Tool.init` runs on the calling thread, while
     * settings and the client swap are posted to the UI thread. Without a WebView, only a trace
     * mark is written.
     */
    public void initWebview() {
        webView = FindViewByType.findWebView(mContext);
        // `getWebViewClient` exists only from API 26. Below that, `hostClient` keeps whatever
        // value it had, possibly null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 再次初始化时 WebView 上已是本类的 client，沿用原来的 hostClient
            if (webView != null && !(webView.getWebViewClient() instanceof MyH5WebviewClient)) {
                // Skipping our own client class keeps a repeat call from wrapping itself and
                // losing the original host client.
                hostClient = webView.getWebViewClient();
            }
        }

        if (webView != null) {
            if (!TextUtils.isEmpty(token)) {
                initTool("initWebview");
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    //允许JS自动打开窗口
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    //设置可以访问文件
                    settings.setAllowFileAccess(true);
                    //设置布局算法
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
                    settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
                    settings.setUseWideViewPort(true); //支持 viewport 宽度设置
                    settings.setSupportMultipleWindows(true);
                    // 开启 DOM storage API 功能
                    settings.setDomStorageEnabled(true);
                    //启用地理定位
                    settings.setGeolocationEnabled(true);
                    //开启插件
                    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹出窗口
                    settings.setSupportMultipleWindows(false);
                    //HTML5媒体视频自动播放
                    settings.setMediaPlaybackRequiresUserGesture(false);
                    CookieManager.getInstance().setAcceptCookie(true);
                    CookieSyncManager.createInstance(mContext).startSync();
                    CookieManager.getInstance().setAcceptCookie(true);
                    CookieSyncManager.createInstance(mContext).startSync();
                    // Installing the client replaces the host's client. `hostClient` is now the
                    // only route to the host's handlers.
                    webView.setWebViewClient(new MyH5WebviewClient());
                }
            });
        } else {
            Log.e("webview", "webview为空");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initWebview.empty", "");
        }
    }
    /**
     * Same steps as `initWebview`, but it first switches `mContext` to the given activity. This
     * lets the hook move to another screen without repeating `init`.
     */
    public void initWebView(Activity context) {
        mContext = context;
        webView = FindViewByType.findWebView(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 再次初始化时 WebView 上已是本类的 client，沿用原来的 hostClient
            if (webView != null && !(webView.getWebViewClient() instanceof MyH5WebviewClient)) {
                hostClient = webView.getWebViewClient();
            }
        }
        if (webView != null) {
            if (!TextUtils.isEmpty(token)) {
                initTool("initWebView");
            }
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebSettings settings = webView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    //允许JS自动打开窗口
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    //设置可以访问文件
                    settings.setAllowFileAccess(true);
                    //设置布局算法
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                    settings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
                    settings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
                    settings.setUseWideViewPort(true); //支持 viewport 宽度设置
                    settings.setSupportMultipleWindows(true);
                    // 开启 DOM storage API 功能
                    settings.setDomStorageEnabled(true);
                    //启用地理定位
                    settings.setGeolocationEnabled(true);
                    //开启插件
                    settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染优先级
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS弹出窗口
                    settings.setSupportMultipleWindows(false);
                    //HTML5媒体视频自动播放
                    settings.setMediaPlaybackRequiresUserGesture(false);
                    CookieManager.getInstance().setAcceptCookie(true);
                    CookieSyncManager.createInstance(mContext).startSync();
                    CookieManager.getInstance().setAcceptCookie(true);
                    CookieSyncManager.createInstance(mContext).startSync();
                    webView.setWebViewClient(new MyH5WebviewClient());
                }
            });
        } else {
            Log.e("webview", "webview为空");
            NativeCrashTrace.mark(mContext, "MiniRunesManager.initWebView.empty", "");
        }
    }
    /**
     * Replaces page scripts and relays everything else. `hostUrl` is the directory of the last
     * script replaced; later requests under it go to the host client.
     */
    private class MyH5WebviewClient extends WebViewClient {
        private String hostUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Requests with "alipay" in the URL always bypass the script handling.
            if (request.getUrl().toString().contains("alipay")) {
                return super.shouldInterceptRequest(view, request);
            } else if (request.getUrl().toString().contains(".js") || (request.getUrl().toString().contains("loadsdk"))) {
                String substring = request.getUrl().toString().substring(0, request.getUrl().toString().lastIndexOf("/"));
                Log.e("jsName", "substring:" + substring);
                if (!TextUtils.isEmpty(request.getUrl().toString())) {
                    // Some SDK scripts are excluded by name and load normally.
                    if (request.getUrl().toString().contains("hgame-sdk") || request.getUrl().toString().contains("libQuickSDK_v2.js")) {
                        return super.shouldInterceptRequest(view, request);
                    } else if (request.getUrl().toString().contains(hostUrl) && !TextUtils.isEmpty(hostUrl)) {
                        if (hostClient != null) {
                            return hostClient.shouldInterceptRequest(view, request);
                        }
                    } else {
                        // Listed names, which include ".json" and QQ hosts, go to the host client.
                        // If there is no host client, they fall through to the default load.
                        if (request.getUrl().toString().contains("huosdk.js") ||
                                request.getUrl().toString().contains(".json") ||
                                request.getUrl().toString().contains("qzone") ||
                                request.getUrl().toString().contains("qq.com") ||
                                request.getUrl().toString().contains("game.js")) {
                            if (hostClient != null) {
                                return hostClient.shouldInterceptRequest(view, request);
                            }
                        } else {
                            int lastIndexOf = request.getUrl().toString().lastIndexOf("/");
                            hostUrl = request.getUrl().toString().substring(0, lastIndexOf);
                            String data = JsUtil.getUrlData(request, "all.js");
                            Log.e("jsName", "hostUrl:" + request.getUrl().toString());
                            return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(data.getBytes()));
                        }
                    }
                } else {
                    if (hostClient != null) {
                        return hostClient.shouldInterceptRequest(view, request);
                    }
                }
            }
            // Reached when nothing above returned, including forwarding branches with a null
            // `hostClient`.
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Schemes starting with "http" (which covers https) or "ftp" stay in the WebView. Any
         * other URI is opened with an `ACTION_VIEW` intent in a new task.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("gamebox", "shouldOverrideUrlLoading:  " + url);
            // 非 http/https/ftp 链接交给系统中能处理的应用打开
            if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                return false;
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("unused", "open url fail=" + url);
                    Toast.makeText(view.getContext(), "手机还没有安装支持打开此网页的应用！", Toast.LENGTH_SHORT).show();
                }
                // Returns true even when no app could open the URI, so the WebView never tries to
                // load it itself.
                return true;
            }
        }

        /**
         * Forwards with the `webView` field rather than the callback's `view`, so the host client
         * sees the hooked WebView.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (hostClient != null) {
                hostClient.onPageStarted(webView, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (hostClient != null) {
                hostClient.onPageFinished(webView, url);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (hostClient != null) {
                hostClient.onReceivedSslError(view, handler, error);
            }
        }

        /**
         * The host client is asked only on API 24+. Its true answer wins; otherwise the default
         * decision applies.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (hostClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (hostClient.shouldOverrideUrlLoading(view, request)) {
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    /**
     * Logs each console message as "[level] text(source:line)" and keeps the default handling.
     */
    private static class MyH5WebViewChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("Console", "[" + consoleMessage.messageLevel() + "] " + consoleMessage.message() + "(" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
            return super.onConsoleMessage(consoleMessage);
        }
    }


    /**
     * Reloads the runtime, whose result arrives through the `Handler`. It then calls `Tool.init`
     * only when not yet initialized, and ignores that call's code.
     */
    public void triggerRunes() {
        Tool.loadRunes(mContext, mHandler);
        if (!isInitRunes) {
            initTool("triggerRunes");
        }
    }

    /**
     * The callback stays registered for every later `Handler` message, not only those caused by
     * this call.
     */
    public void initTools(RunesInitCallback runesInitCallback) {
        this.runesInitCallback = runesInitCallback;
        if (!isInitRunes) {
            initTool("initTools");
        }
    }

    /**
     * Replaces the token and reports directly. `AVAILABLE` sets `isInitRunes` true. A code below
     * 5, e.g. 3, reports `getStatus(3).getMsg()`. Codes 5 and up get a generic message. Any
     * failure also stores "2" under "alpha_runes_speed_show".
     */
    public void reInitTools(String token,RunesInitCallback runesInitCallback) {
        Tool.loadRunes(mContext, mHandler);
        this.token = token;
        int code = initTool("reInitTools");
        if (code == RunesStatusCode.AVAILABLE.getCode()) {
            isInitRunes = true;
            runesInitCallback.onSuccess();
        } else {
            if (code < 5){
                runesInitCallback.onFailed(RunesStatusCode.getStatus(code).getMsg());
            }else {
                runesInitCallback.onFailed("初始化发生未知错误");
            }
            PreferencesUtil.saveString(mContext, "alpha_runes_speed_show", "2");
            isInitRunes = false;
        }
    }
    public void setSpeed(float speed) {
        runSpeed(speed);
    }

    /**
     * Speed 0 is treated as 1. Other values pass through unchanged.
     */
    private void runSpeed(float speed) {
        speed = speed == 0 ? 1 : speed;
        Log.e("speedtool", "runSpped:" + speed+" engineCode:"+engineCode+"mode: "+mode);
        // The "alpha_first_runnes" flag limits the tips toast to the first call on this install.
        if (PreferencesUtil.getBoolean(mContext, "alpha_first_runnes", true)) {
            if (!TextUtils.isEmpty(tips)) {
                mContext.runOnUiThread(() -> Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show());
            }
            PreferencesUtil.saveBoolean(mContext, "alpha_first_runnes", false);
        }
        // If no case matches, which is engineCode 0 (the value when the config lacks it), the
        // speed is ignored.
        if (engineCode == 4 && mode == 2) {
            setCocos2dxjsSpeed(speed);
        } else if (engineCode == 4 && mode == 3) {
            Tool.traceUpdate(mContext, speed, "MiniRunesManager.runSpeed.mode3");
        } else if (engineCode == 6 || engineCode == 7) {
            // The cast truncates: 1.9 becomes 1 and 0.5 becomes 0.
            JsUtil.speedAsset((int) speed);
        } else if (engineCode != 0) {
            Tool.traceUpdate(mContext, speed, "MiniRunesManager.runSpeed.default");
        }
    }
    public void showFloatBall(Activity mContext) {
        String alphaRunesSpeedAutoEdge = PreferencesUtil.getString(mContext, "alpha_runes_speed_auto_edge", "");

        MiniRunesFloatBallManager.getInstance().showFloatBall(mContext, map);
        // Any non-empty auto-edge preference turns on the mini-ball auto mode.
        boolean speedAuto = !TextUtils.isEmpty(alphaRunesSpeedAutoEdge);
        MiniRunesFloatBallManager.getInstance().showHideMiniBall(speedAuto, false);
    }

    /**
     * Posts to the UI thread so that callers on worker threads, such as request callbacks, can use
     * it. It does nothing while `mContext` is null.
     */
    public void hideFloatBall() {
        if (mContext != null) {
            mContext.runOnUiThread(() -> {
                MiniRunesFloatBallManager.getInstance().hideFloatBall();
            });
        }
    }

    /**
     * 将当前时间保存为本地的更新时间
     */
    private void saveUpdateTime() {
        long time = System.currentTimeMillis();
        String updateString = String.valueOf(time);
        PreferencesUtil.saveString(mContext, "alpha_runes_update_time", updateString);
    }

    /**
     * All dialog overloads pass the static params map from the latest `init`.
     */
    public void showRunesDialog(Activity mActivity, RunesDismissCallback callback) {
        MiniRunesFloatBallManager.getInstance().showDialog(mActivity, map, callback);
    }

    public void showRunesDialog(Activity mActivity, DialogDismissListener dismissListener) {
        MiniRunesFloatBallManager.getInstance().showDialog(mActivity, map, dismissListener);
    }

    public void showRunesDialog(Activity mActivity) {
        MiniRunesFloatBallManager.getInstance().showDialog(mActivity, map);
    }

    public void showRunesDialog(RunesStatusCallback callback) {
        MiniRunesFloatBallManager.getInstance().showDialog(mContext, map, new DialogDismissListener() {
            @Override
            public void dismiss() {

            }
        });
    }

    /**
     * Precedence: a saved "1" or "2" decides first, and any other non-empty saved value does
     * nothing. With nothing saved, the map's "floatBall" decides: "1" or "0" shows, while "2",
     * empty, missing, or no map hides.
     */
    private static void showHideFloatBall() {
        if (!TextUtils.isEmpty(show_hide)) {
            if (show_hide.equals("1")) {
                getInstance().showFloatBall(mContext);
            } else if (show_hide.equals("2")) {
                getInstance().hideFloatBall();
            }
        } else {
            if (map != null) {
                if (map.containsKey("floatBall")) {
                    if (!map.get("floatBall").isEmpty()) {
                        if (!map.get("floatBall").equals("2")) {
                            getInstance().showFloatBall(mContext);
                        } else {
                            MiniRunesFloatBallManager.getInstance().hideFloatBall();
                        }
                    } else {
                        MiniRunesFloatBallManager.getInstance().hideFloatBall();
                    }
                } else {
                    MiniRunesFloatBallManager.getInstance().hideFloatBall();
                }
            } else {
                getInstance().hideFloatBall();
            }
        }
    }

    /**
     * Needs the Cocos2d-x classes in the host app. It gets the running `Cocos2dxActivity` through
     * `Cocos2dxHelper.getActivity()` and posts the speed update onto its GL thread via
     * `runOnGLThread`.
     */
    private void setCocos2dxjsSpeed(float speed) {
        speed = speed == 0 ? 1 : speed;
        float finalSpeed = speed;
        Log.e("RunesManager", "coscos2djs1" + speed);
        try {
            /*反射获取Cocos2dxActivity类*/
            Class<?> activityClass = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            /*反射获取Cocos2dxHelper类*/
            Class<?> helperClass = Class.forName("org.cocos2dx.lib.Cocos2dxHelper");
            /*获取Activity方法*/
            Method mActivityMethod = helperClass.getMethod("getActivity");

            /*通过方法获取Activity对象*/
            final Activity mActivity = (Activity) mActivityMethod.invoke(null);
            /*反射获取Cocos2dxJavascriptJavaBridge类*/
            Class<?> bridgeClass = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            /*反射获取Cocos2dxActivity类中runOnGLThread方法*/
            Method runnableMethod = activityClass.getDeclaredMethod("runOnGLThread", Runnable.class);
            /*设置允许反射*/
            runnableMethod.setAccessible(true);
            /*反射获取Cocos2dxJavascriptJavaBridg类中evalString方法*/
            Method evalStringMethod = bridgeClass.getDeclaredMethod("evalString", String.class);
            /*设置允许反射*/
            evalStringMethod.setAccessible(true);
            /*创建Runnable对象*/
            Runnable mRunnable = () -> {
                Log.e("RunesManager", "coscos2djs2" + finalSpeed);
                Tool.traceUpdate(mContext, finalSpeed, "MiniRunesManager.setCocos2dxjsSpeed");
            };
            /*调用runOnGLThread方法*/
            runnableMethod.invoke(mActivity, mRunnable);

        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException e) {
            // Any missing class or method, or a failed reflective call, ends in a toast instead of
            // a speed change.
            showToast();
        }

    }

    /**
     * Posted to the UI thread because it can be called from a non-UI thread.
     */
    private void showToast() {
        mContext.runOnUiThread(() -> Toast.makeText(mContext, "该游戏选无法加速", Toast.LENGTH_SHORT).show());
    }
    /**
     * Checked exception that carries an integer status code for its catcher.
     */
    public static class TriggerRunesException extends Exception {
        private final int code;
        //定义有参数的构造方法
        public TriggerRunesException(int code) {
            this.code=code;
        }
        public int getCode(){
            return code;
        }
    }
    /**
     * Receives the outcome of `init` and the speed-plan request. Failures carry a
     * `RunesStatusCode`.
     */
    public interface InitRunesManagerCallback {
        void onSuccess();
        void onFailed(RunesStatusCode code);
    }

    /**
     * Same shape as `InitRunesManagerCallback`, used as the argument type of one `showRunesDialog`
     * overload.
     */
    public interface RunesStatusCallback {
        void onSuccess();
        void onFailed(RunesStatusCode code);
    }
    /**
     * Real display height minus the content view's height. For example, 2400 − 2300 stores 100 px
     * in `BarUtils.statusBarHeight`.
     */
    private static void setStatusBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        final int realWindowHeight = metrics.heightPixels;
        final View window = activity.findViewById(android.R.id.content);
        // Posted so that it reads the content height after layout. Before layout the height is 0
        // and the whole screen height would be stored.
        window.post(() -> BarUtils.statusBarHeight = realWindowHeight - window.getHeight());
    }
}
