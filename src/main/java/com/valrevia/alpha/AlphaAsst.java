/*
 * Builds the configuration that MiniRunesManager needs, starts that manager, and opens its config
 * dialog. Callers get one shared object from getInstance and call init on it. init checks the
 * activity, the speed config and its token, then reads the "used" flag from preferences. It then
 * packs the app key, channel code, theme and a JSON speedConfig string into a map and hands that
 * map to MiniRunesManager.init. The manager's callback sets isInitialization and isInitFailed on
 * the shared object. showAlphaPopup uses NutManager's init activity, not the activity that init
 * stored.
 */
package com.valrevia.alpha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alpha.runes.enu.RunesStatusCode;
import com.alpha.runes.view.MiniRunesManager;
import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.NativeCrashTrace;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public  class AlphaAsst {

private static final String TRACE_TAG = "RUNES_TRACE";
    /**
     * Shared instance, created the first time getInstance is called and returned on every later
     * call.
     */
    private static AlphaAsst alphaAsst;
    private Activity activity; // 上下文
    public Boolean isUsed; // 是否首次启动
    /**
     * Starts false and is set true by any early exit from init or by the manager's failure
     * callback. A later success callback resets it to false.
     */
    public Boolean isInitFailed = false; // 初始化失败标识（或未执行）
    /**
     * Set true only by the manager's success callback. A later failure does not reset it.
     */
    public Boolean isInitialization = false; // 初始化完成标识
    private SharedPreferences.Editor editor;

    /**
     * Starts empty and is replaced by the map built in init, but only after the speedConfig JSON
     * has been built.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    public static AlphaAsst getInstance() {
        if (alphaAsst == null) {
            synchronized (AlphaAsst.class) {
                alphaAsst = new AlphaAsst();
            }
        }
        return alphaAsst;
    }

    /**
     * Each of the three guards below sets isInitFailed and returns before any preference or field
     * is touched. In that case activity and map keep their previous values.
     */
    public void init(Activity context, InitData.SpeedConfig speedConfig) {
        Log.i(TRACE_TAG, "AlphaAsst.init enter activity=" + (context != null) + ", speedConfig=" + (speedConfig != null));
        NativeCrashTrace.mark(context, "AlphaAsst.init.enter", "hasSpeedConfig=" + (speedConfig != null));
        if (context == null) {
            Log.e("AlphaAsst", "init skipped: activity is null");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: activity is null");
            isInitFailed = true;
            return;
        }
        if (speedConfig == null) {
            Log.e("AlphaAsst", "init skipped: speedConfig is null");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: speedConfig is null");
            NativeCrashTrace.mark(context, "AlphaAsst.init.skip", "speedConfig null");
            isInitFailed = true;
            return;
        }
        if (TextUtils.isEmpty(speedConfig.getToken())) {
            Log.e("AlphaAsst", "init skipped: speedConfig token is empty");
            Log.w(TRACE_TAG, "AlphaAsst.init skip: token is empty");
            NativeCrashTrace.mark(context, "AlphaAsst.init.skip", "token empty");
            isInitFailed = true;
            return;
        }

        // Only the token's length is logged and marked, never its value.
        Log.i(TRACE_TAG, "AlphaAsst.init proceed engineName=" + speedConfig.getEngineName() + ", tokenLength=" + speedConfig.getToken().length());
        NativeCrashTrace.mark(context, "AlphaAsst.init.proceed", "engineName=" + speedConfig.getEngineName() + ",tokenLength=" + speedConfig.getToken().length());
        this.activity = context;
        // isUsed is read from this private preference file, defaulting to false when the key is
        // absent. The editor is kept in a field.
        SharedPreferences sharedPreferences = context.getSharedPreferences("nut_game_q_alpha_asst", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // 获取上次启动APP记录
        isUsed = sharedPreferences.getBoolean("used", false);

        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", Constant.alphaAppKey);
        map.put("channelCode", Constant.alphaChannelCode);
        map.put("theme", Constant.themeString);
        // 获取speedConfig参数
        JSONObject appInitConfig = new JSONObject();

        try {
            // 只加渠道后台的参数（theme主题在map顶层）
            appInitConfig.put("token", speedConfig.getToken());
            appInitConfig.put("engineCode", speedConfig.getEngineCode());
            appInitConfig.put("engineName", speedConfig.getEngineName());
            appInitConfig.put("mode", speedConfig.getMode());
            appInitConfig.put("ratio", speedConfig.getRatio());
            appInitConfig.put("gameLib", speedConfig.getLib());
            // 判断packages是否存在
            if (speedConfig.getPackages() != null && !TextUtils.isEmpty(speedConfig.getPackages()) && !speedConfig.getPackages().equals("null")) {
                appInitConfig.put("packages", speedConfig.getPackages());
            }
        } catch (JSONException e) {
            Log.e("AlphaAsst", "init skipped: build speedConfig json failed", e);
            Log.e(TRACE_TAG, "AlphaAsst.init skip: build speedConfig json failed", e);
            NativeCrashTrace.mark(context, "AlphaAsst.init.skip", "build speedConfig json failed");
            isInitFailed = true;
            return;
        }
        // The nested config goes in as a string, so the map stays String to String.
        map.put("speedConfig", appInitConfig.toString());
        Log.i(TRACE_TAG, "AlphaAsst.init dispatch MiniRunesManager speedConfigLength=" + appInitConfig.toString().length());
        NativeCrashTrace.mark(context, "AlphaAsst.init.dispatch", "speedConfigLength=" + appInitConfig.toString().length());
        this.map = map;

        try {
            // This checks that the class can be loaded before the manager is used. If it cannot,
            // the catch below only logs, and both flags keep their current values.
            Class.forName("com.alpha.runes.view.MiniRunesManager");
            MiniRunesManager.getInstance().init(map, activity, new MiniRunesManager.InitRunesManagerCallback() {
                @Override
                public void onSuccess() {
                    // A success after an earlier failure clears isInitFailed.
                    AlphaAsst.this.isInitialization = true;
                    AlphaAsst.this.isInitFailed = false;
                    Log.e("AlphaAsst", "MiniRunesManager.init Success");
                    Log.i(TRACE_TAG, "AlphaAsst.init callback success");
                    NativeCrashTrace.mark(activity, "AlphaAsst.init.callbackSuccess", "");
                }

                @Override
                public void onFailed(RunesStatusCode status) {
                    // Only the failure flag changes here, so a success reported earlier still
                    // leaves isInitialization true.
                    AlphaAsst.this.isInitFailed = true;
                    Log.d("speed-asst", "onFailed: " + status.getMsg());
                    Log.w(TRACE_TAG, "AlphaAsst.init callback failed code=" + status.getCode() + ", msg=" + status.getMsg());
                    NativeCrashTrace.mark(activity, "AlphaAsst.init.callbackFailed", "code=" + status.getCode() + ",msg=" + status.getMsg());
                }

            });
        } catch (ClassNotFoundException ex) {
            Log.e("AlphaAsst", "未找到类");
            Log.e(TRACE_TAG, "AlphaAsst.init skip: MiniRunesManager class not found", ex);
        }

    }

//加速配置弹窗API
    public void showAlphaPopup(MiniRunesManager.RunesStatusCallback callback) {
        // The dialog opens only once an init activity exists; otherwise the toast depends on
        // whether Constant.alphaToken is non-empty. The callback hears onSuccess when the dialog
        // opens, else onFailed(INITERROR).
        Activity initActivity = NutManager.getInitActivity();
        if (initActivity != null) {
            MiniRunesManager.getInstance().showRunesDialog(initActivity);
            // onSuccess fires as soon as showRunesDialog returns. It reports that the dialog was
            // requested, not anything the user chose in it.
            callback.onSuccess();
        }else if (Constant.alphaToken != null && !TextUtils.isEmpty(Constant.alphaToken)) {
            Toaster.show("初始化失败");
            // Both fallback branches report the same INITERROR code. Only the toast text tells a
            // configured token apart from a missing one.
            callback.onFailed(RunesStatusCode.INITERROR);
        }else {
            Toaster.show("加速配置获取失败");
            callback.onFailed(RunesStatusCode.INITERROR);
        }
    }

    // 仅检查渠道配置，不做其他处理
    public void setAlphaAsstRate(float rate) {
        // The method returns early when the channel code is empty, and otherwise when the app key
        // is empty. Neither check reads or stores rate.
        if (Constant.alphaChannelCode.isEmpty()) {
            return;
        }
        if (Constant.alphaAppKey.isEmpty()) {
            return;
        }
    }

    public void showAlphaPopup() {
    }

}
