package com.valrevia.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 用户中心（悬浮球、礼包通知等打开，showGift 为要展示的面板，如 "cpl"）：与登录后公告相同的网页面板，
 * 另外记住打开着的实例（getActivity，关闭后为 null），以免重复打开。
 */
public class GameSliderBarActivityV2 extends GameNoticeActivity {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }
}
