/*
 * Returns the display width and height in pixels from the context's resources; FloatingView uses
 * the height to place its ball.
 */
package com.valrevia.floatwindow.utils;

import android.content.Context;

/**
 * 屏幕尺寸（像素），悬浮窗和弹框按它定位、定大小。
 */
public class SystemUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
