/*
 * Same rounded, scroll-aware clipping as CornersWebView, under its own class name for the
 * announcement layout.
 */
package com.valrevia.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 登录前公告的小窗 WebView，与公告页的圆角样式一致。
 */
public class AnnouncementWebView extends CornersWebView {

    public AnnouncementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
