/*
 * The user-centre panel reuses GameNoticeActivity's frame, then sends the shared WebView to the
 * user-centre home page and opens the requested panel on it. A static field holds the open
 * instance so that callers can check whether the panel is already up.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valrevia.manager.SliderBarNoticeManager;

/**
 * 用户中心（悬浮球、礼包通知等打开，showGift 为要展示的面板，如 "cpl"）：与登录后公告相同的网页面板，
 * 但载入用户中心首页（goHome），有 showGift 时加上 showPanel=showGift；另外记住打开着的实例（getActivity，关闭后为 null），以免重复打开。
 */
public class GameSliderBarActivityV2 extends GameNoticeActivity {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so getActivity() already returns this panel while the parent
        // builds the frame.
        activity = this;
        super.onCreate(savedInstanceState);
        WebView web = SliderBarNoticeManager.mSliderWeb;
        if (web != null) {
            SliderBarNoticeManager.getInstance(this).goHome();
            String panel = getIntent().getStringExtra("showGift");
            if (!TextUtils.isEmpty(panel)) {
                // The panel parameter is added to the URL goHome loaded; for example "…?token=x"
                // with "cpl" becomes "…?token=x&showPanel=cpl".
                web.loadUrl(web.getUrl() + "&showPanel=" + Uri.encode(panel));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only cleared when it is still this instance, so a newer panel opened meanwhile stays
        // registered.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
