/*
 * getUrlData builds a replacement script by reading an asset script and appending the script
 * downloaded from the request URL. speedAsset later calls runesSetSpeed in the page. Both rely on
 * the WebView that FindViewByType stores in webView: without it, the asset is skipped and
 * speedAsset only logs.
 */
package com.alpha.runes.util;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * H5 游戏加速：在游戏脚本前注入加速脚本（assets），调速时在页面里执行 runesSetSpeed
 */
public class JsUtil {
    private static final String TAG = "JsUtil";
    /** FindViewByType 找到的游戏 WebView */
    static WeakReference<WebView> webView = new WeakReference<WebView>(null);

    /** 加速脚本 + 原脚本；取原脚本失败时只有加速脚本 */
    public static String getUrlData(WebResourceRequest request, String assetName) {
        StringBuilder sb = new StringBuilder();
        WebView view = webView.get();
        // Opening the asset needs a Context, which is taken from the WebView. With no WebView, the
        // result holds only the downloaded script.
        if (view != null) {
            try {
                sb.append(read(view.getContext().getAssets().open(assetName))).append('\n');
            } catch (Exception e) {
                Log.e(TAG, "asset " + assetName + ": " + e);
            }
        }
        HttpURLConnection conn = null;
        try {
            // A blocking fetch of the same URL, so this must run off the main thread. The
            // request's headers are copied onto the connection, and timeouts are 15 s to connect
            // and 30 s per read.
            conn = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (request.getRequestHeaders() != null) {
                for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            sb.append(read(conn.getInputStream()));
        } catch (Exception e) {
            Log.e(TAG, "load " + request.getUrl() + ": " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // When both the asset and the download fail, this is an empty string.
        return sb.toString();
    }

    public static void speedAsset(final int speed) {
        final WebView view = webView.get();
        if (view == null) {
            Log.w(TAG, "speedAsset: no webview");
            return;
        }
        // evaluateJavascript has to run on the view's thread, hence the post.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The && guard makes this do nothing on pages without the function. For speed 2
                // the script is window.runesSetSpeed&&window.runesSetSpeed(2).
                view.evaluateJavascript("window.runesSetSpeed&&window.runesSetSpeed(" + speed + ")", null);
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decodes as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
