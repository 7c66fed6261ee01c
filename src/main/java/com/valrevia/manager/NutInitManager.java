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
        Constant.HOST = QGSdkUtils.getMetaData(activity, "QGHost");
        Constant.CHANNEL_ID = QGSdkUtils.getMetaData(activity, "QGChannelCode");
        Constant.PRODUCT_ID = productCode;
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            Constant.VERSION_NAME = info.versionName;
            Constant.VERSION_CODE = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init: no package info", e);
        }
        HttpRequest<InitData> request = new HttpRequest<InitData>() {
            @Override
            public void onSuccess(InitData initData) {
                Log.d(TAG, "init success");
                if (initData.getAppAuthInfo() != null) {
                    Constant.themeString = initData.getAppAuthInfo().getTheme();
                }
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e(TAG, "init failed " + code + " " + msg);
                InitCallback callback = NutSdk.getInstance().getInitCallback();
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }
        }.addParameter(new QGParameter(activity).create())
                .post()
                .setUrl(Constant.HOST + "/v1/system/init");
        DataManager.getInstance().requestHttp(request, "initData");
    }

    /** Whether the app packageName is installed; false for an empty name. */
    public boolean checkApkExist(Context context, String packageName) {
        return !TextUtils.isEmpty(packageName) && QGSdkUtils.checkApkExist(context, packageName);
    }

    /** IM 客服：本包未接入 IM 模块 (QGConfig.isSupportIM() 为 false)，只提示玩家。 */
    public void showCustomService(Activity activity) {
        Toast.makeText(activity, "暂不支持IM客服", Toast.LENGTH_SHORT).show();
    }
}
