/*
 * Searches an activity's view tree for a WebView. When one is found, it is also stored in
 * JsUtil.webView, so later speed changes reach that page.
 */
package com.alpha.runes.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * 在游戏界面里找 H5 游戏的 WebView
 */
public class FindViewByType {

    /** 找到的 WebView 也交给 JsUtil 调速；没有返回 null */
    public static WebView findWebView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // Starts at the decor view, so views outside the content frame are searched too.
        WebView webView = find(activity.getWindow().getDecorView());
        if (webView != null) {
            JsUtil.webView = new WeakReference<WebView>(webView);
        }
        return webView;
    }

    /**
     * Depth-first search in child index order. The first WebView reached is returned, and its own
     * children are not searched.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView webView = find(group.getChildAt(i));
                if (webView != null) {
                    return webView;
                }
            }
        }
        return null;
    }
}
