package com.valrevia.utils;

import android.content.Context;

/**
 * dp / sp 换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }

    /** The sp size that shows as dp whatever the font scale (for TextView.setTextSize). */
    public static float dpToSp(Context context, int dp) {
        return dip2px(context, dp) / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
