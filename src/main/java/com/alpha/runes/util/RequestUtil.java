/*
 * Both public methods send the JSON body by POST through one shared routine and report on the
 * calling thread. A 2xx response body goes to onSuccess as a String, and every other outcome goes
 * to onFailed.
 */
package com.alpha.runes.util;

import android.app.Activity;
import android.util.Log;

import com.alpha.runes.callback.RunesManagerGetTokenCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 加速服务端的 JSON 请求，在调用者的工作线程上阻塞执行；非 2xx 或连不上都走 onFailed
 */
public class RequestUtil {
    private static final String TAG = "RequestUtil";

    /** 获取加速授权（step 为流程步骤，仅记日志） */
    public static void postJsonData(String url, String json, Activity activity,
                                    RunesManagerGetTokenCallback callback, int step) {
        post(url, json, callback, step);
    }

    /** 获取加速方案 */
    public static void getSpeedModel(String url, String json, Activity activity,
                                     RunesManagerGetTokenCallback callback, int step) {
        post(url, json, callback, step);
    }

    private static void post(String url, String json, RunesManagerGetTokenCallback callback, int step) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits at most 10 s to connect and 15 s per read. A timeout lands in the catch and is
            // reported through onFailed.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null json throws here and is reported like a network error.
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only codes 200 to 299 count as success. For a 404 the caller gets "http 404", and
            // the body is never read.
            if (code < 200 || code >= 300) {
                Log.e(TAG, "step " + step + " " + url + " http " + code);
                callback.onFailed("http " + code);
                return;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8 before the callback runs.
            callback.onSuccess(body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "step " + step + " " + url + " failed: " + e);
            // On Android, calling this on the main thread throws NetworkOnMainThreadException,
            // which also ends up here.
            callback.onFailed(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
