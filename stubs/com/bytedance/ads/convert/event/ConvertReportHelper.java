// Stand-in for the ByteDance (巨量引擎) AppConvert SDK's ConvertReportHelper (not served here): logs the events.
package com.bytedance.ads.convert.event;

import android.util.Log;

public final class ConvertReportHelper {
    private static final String TAG = "ConvertReportHelper";

    private ConvertReportHelper() {
    }

    /**
     * Only writes the purchase to the log; the AppConvert SDK's helper reports it as a conversion
     * event.
     */
    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i(TAG, "purchase type=" + contentType + " name=" + contentName + " id=" + contentId + " number=" + contentNumber
                + " channel=" + paymentChannel + " currency=" + currency + " success=" + isSuccess + " amount=" + currencyAmount);
    }
}
