/*
 * Runs the channel SDK start-up: it shows the privacy consent dialog if needed, then fills
 * Constant with the host and channel id from manifest metadata, the product code and the app
 * version. It posts to HOST + "/v1/system/init". DataManager parses the answer as InitData, stores
 * it under "initData" and calls back on the main thread. onSuccess copies the theme, update type,
 * game box URL and notice rules into Constant, then informs the game's InitCallback. HOST must be
 * set before the request URL is built, which is why the metadata reads come first.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.callback.InitCallback;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.PrivaceDialog_New;

/**
 * The channel SDK's init: asks the channel server for the product's init data, keeps it in
 * DataManager under "initData" and reports to the init callback the game registered.
 */
public class NutInitManager {
    private static final String TAG = "nutgame";
    private static NutInitManager instance;

    public static synchronized NutInitManager getInstance() {
        if (instance == null) {
            instance = new NutInitManager();
        }
        return instance;
    }

    public void init(Activity activity, String productCode) {
        NutManager.init(activity);
        // 隐私政策：玩家还没回答过时弹出同意窗，回答存为 "showPrivace"（登录时读）
        showPrivacy(activity);
        // The URL at the end of init is built from this value, so it has to be assigned before the
        // request is created.
        Constant.HOST = QGSdkUtils.getMetaData(activity, "QGHost");
        Constant.CHANNEL_ID = QGSdkUtils.getMetaData(activity, "QGChannelCode");
        Constant.PRODUCT_ID = productCode;
        // SDK 页面的方向（切换帐号页 SwitchAccountActivity 按它显示）
        QGSdkUtils.saveString(activity, "orientation", String.valueOf(Constant.orientation));
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // VERSION_CODE is what the notice's versionNo is compared against in onSuccess; if the
            // package lookup fails, the earlier values of both fields are kept.
            Constant.VERSION_NAME = info.versionName;
            Constant.VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init: no package info", e);
        }
        // The anonymous subclass with the type argument InitData is what makes DataManager.read
        // parse the answer's data into an InitData through the generic superclass.
        HttpRequest<InitData> request = new HttpRequest<InitData>() {
            @Override
            public void onSuccess(InitData initData) {
                Log.d(TAG, "init success");
                // Each section of the answer is optional; when one is absent, the matching
                // Constant field keeps whatever value it had before.
                if (initData.getAppAuthInfo() != null) {
                    Constant.themeString = initData.getAppAuthInfo().getTheme();
                }
                // 游戏盒子：下载方式与更新包相同 (1 = 应用内下载，2 = 浏览器打开)
                if (initData.getVersion() != null) {
                    Constant.UPDATETYPE = initData.getVersion().getUpdateType();
                }
                if (initData.getProductconfig() != null) {
                    Constant.GAMEBOX_DOWNLOADURL = initData.getProductconfig().getGameBoxDownloadUrl();
                }
                // 公告：展示节点与条件（版本、渠道都为空或与本包相同才显示）
                InitData.Notice notice = initData.getNotice();
                // With no notice, showNode becomes 0 and noticeTimesNeedShow becomes false, and
                // the other notice fields below are left untouched.
                Constant.noticeShowNode = notice == null ? 0 : notice.getShowNode();
                Constant.noticeTimesNeedShow = notice != null;
                if (notice != null) {
                    Constant.beforeNoticeContent = notice.getUrl();
                    // Example: versionNo "" or "12" with VERSION_CODE 12 gives true, and "11"
                    // gives false; the channel check below follows the same rule, so an empty code
                    // matches every channel.
                    Constant.noticeVersionNoIsEquals = TextUtils.isEmpty(notice.getVersionNo())
                            || notice.getVersionNo().equals(String.valueOf(Constant.VERSION_CODE));
                    Constant.noticeChannelCode = TextUtils.isEmpty(notice.getChannelCode()) ? "" : notice.getChannelCode();
                    Constant.noticeChannelCodeShow = Constant.noticeChannelCode.isEmpty()
                            || Constant.noticeChannelCode.equals(Constant.CHANNEL_ID);
                    Constant.noticeShowUser = TextUtils.isEmpty(notice.getShowUser()) ? "" : notice.getShowUser();
                }
                // The callback is looked up when the answer arrives, not when init is called, so a
                // callback registered after init still gets the result.
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A code of -1 means DataManager hit a network or parse error; other codes come
                // from the server's error id. Only msg is passed on to the game.
                Log.e(TAG, "init failed " + code + " " + msg);
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        }.addParameter(new QGParameter(activity).create())
                .post()
                .setUrl(Constant.HOST + "/v1/system/init");
        // Because a key is given, the parsed InitData is stored under "initData" before onSuccess
        // runs.
        DataManager.getInstance().requestHttp(request, "initData");
    }

    /** 弹窗所在的游戏页面：同一页面重试初始化时不再弹第二个 */
    private Activity privacyActivity;

    /**
     * 隐私政策同意弹窗：回答存为 "showPrivace"，"1" 同意，"2" 不同意（登录时不申请存储权限）；回答过不再弹出。
     * 弹窗不挡初始化：游戏照常继续。
     */
    private void showPrivacy(final Activity activity) {
        // Returns early once any answer is saved, or when a dialog was already shown for this same
        // Activity instance; a different Activity gets the dialog again.
        if (!TextUtils.isEmpty(QGSdkUtils.getString(activity, "showPrivace")) || privacyActivity == activity) {
            return;
        }
        // The singleton keeps a reference to this Activity until another one replaces it.
        privacyActivity = activity;
        final PrivaceDialog_New.Builder builder = new PrivaceDialog_New.Builder(activity);
        builder.setOnClickListener(new PrivaceDialog_New.Builder.OnClick() {
            @Override
            public void onCancelClick() {
                Log.d(TAG, "privacy disagreed");
                QGSdkUtils.saveString(activity, "showPrivace", "2");
            }

            @Override
            public void onConfirmClick(String content) {
                Log.d(TAG, "privacy agreed");
                QGSdkUtils.saveString(activity, "showPrivace", "1");
                builder.dismiss();
            }
        });
        builder.show();
    }

    /** Whether the app packageName is installed; false for an empty name. */
    public boolean checkApkExist(Context context, String packageName) {
        // Because of short-circuiting, QGSdkUtils is never asked about a null or empty name.
        return !TextUtils.isEmpty(packageName) && QGSdkUtils.checkApkExist(context, packageName);
    }

    /** IM 客服：本包未接入 IM 模块 (QGConfig.isSupportIM() 为 false)，只提示玩家。 */
    public void showCustomService(Activity activity) {
        Toast.makeText(activity, "暂不支持IM客服", Toast.LENGTH_SHORT).show();
    }
}
