// Stand-in for the Alipay SDK's PayTask (Alipay is not served here; billing answers unpaid). It takes over Alipay
// H5 cashier pages as the SDK does, but no payment can happen: the result is always "6001" (the user left the
// payment), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static final String TAG = "PayTask";
    public static final String CANCELLED = "6001";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** @return true when url is an Alipay page the SDK takes over; the callback then gets the result off the main thread */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        Log.i(TAG, "intercepted " + url + " from " + mActivity + ": unpaid, " + CANCELLED);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onPayResult(new H5PayResultModel(CANCELLED, null));
                }
            }
        }, "alipay-h5").start();
        return true;
    }
}
