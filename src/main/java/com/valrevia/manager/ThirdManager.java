/*
 * Process-wide holder for the IWXAPI handle. The login side stores it with setIWXAPI, and payment
 * code reads it back with getIWXAPI, which gives null until something has been stored.
 */
package com.valrevia.manager;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 第三方平台：保存登录时注册好的微信 OpenSDK 接口 (NutLoginManager.initWXLogin)，微信 App 支付时复用。
 */
public class ThirdManager {
    private static ThirdManager instance;
    private IWXAPI mWXApi;

    public static synchronized ThirdManager getInstance() {
        if (instance == null) {
            instance = new ThirdManager();
        }
        return instance;
    }

    public void setIWXAPI(IWXAPI api) {
        mWXApi = api;
    }

    /** 已注册的微信接口，没有时为 null */
    public IWXAPI getIWXAPI() {
        return mWXApi;
    }
}
