// Stand-in for the Alipay SDK's H5PayResultModel (Alipay is not served here): the outcome of an intercepted H5 pay.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String mResultCode;
    private final String mReturnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        mResultCode = resultCode;
        mReturnUrl = returnUrl;
    }

    /** "9000" paid, "6001" cancelled, "4000" failed... */
    public String getResultCode() {
        return mResultCode;
    }

    /** the merchant's return page after a payment; null when nothing was paid */
    public String getReturnUrl() {
        return mReturnUrl;
    }
}
