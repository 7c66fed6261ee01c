package com.valrevia.manager;

import android.app.Activity;
import android.util.Log;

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
        Constant.HOST = QGSdkUtils.getMetaData(activity, "QGHost");
        Constant.PRODUCT_ID = productCode;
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
}
