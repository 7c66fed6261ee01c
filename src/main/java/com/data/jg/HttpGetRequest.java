/*
 * The constructor builds a signed GET URL and hands it to HttpBaseRequest, and get starts the
 * request. Results come back through the two overridden hooks: data is passed to the callback, and
 * errors are only logged.
 */
package com.data.jg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.data.jg.util.HttpBaseRequest;
import com.data.jg.util.RequestCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * GET 请求: url 后接 product_code, real_channel_code, device_id, time 和 sign.<br>
 * sign = md5(product_code + real_channel_code + device_id + time), 四个值按此顺序直接相连
 * (null 记为 ""), 32 位小写十六进制.<br>
 * 结果在主线程回调 {@link RequestCallback#onSuccess(String)}; 失败只记日志.<br>
 */
public class HttpGetRequest extends HttpBaseRequest {
    private static final String TAG = "jg_data_sdk";

    private final RequestCallback callback;

    public HttpGetRequest(String url, String productCode, String realChannelCode, String deviceId,
                          String time, RequestCallback callback) {
        this.callback = callback;
        String[] names = {"product_code", "real_channel_code", "device_id", "time"};
        String[] values = {productCode, realChannelCode, deviceId, time};
        // Parameters are appended straight after url with no separator added, so url must already
        // end in '?' or '&'.
        StringBuilder query = new StringBuilder(url);
        StringBuilder joined = new StringBuilder();
        // One pass fills both builders: raw values are concatenated for the signature, and
        // URL-encoded copies go into the query. For product p1, channel c1, null device and time
        // 100, the signature input is p1c1100 and the query is
        // product_code=p1&real_channel_code=c1&device_id=&time=100&sign=…
        for (int i = 0; i < names.length; i++) {
            String value = values[i] == null ? "" : values[i];
            joined.append(value);
            query.append(names[i]).append('=').append(encode(value)).append('&');
        }
        // The '&' left by the loop's last pass separates sign from time.
        query.append("sign=").append(md5(joined.toString()));
        setUrl(query.toString());
        setRequestMethod("GET");
    }

    public void get() {
        start();
    }

    @Override
    protected void onReceiveData(final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    protected void onError(int code, String result) {
        Log.w(TAG, "HttpGetRequest error " + code + " " + result);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw value if UTF-8 is unsupported.
            return value;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte print as two hex digits: byte -1 becomes
                // ff, not ffffffff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A failure gives an empty sign rather than an exception.
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
