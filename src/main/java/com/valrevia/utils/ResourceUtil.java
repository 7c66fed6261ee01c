package com.valrevia.utils;

import android.content.Context;
import android.util.Log;

/**
 * 按名字取资源
 */
public class ResourceUtil {

    /** The dimen resource named name, in sp (for TextView.setTextSize); 0 when there is none. */
    public static float getDimens(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        if (id == 0) {
            Log.e("quickgame", "dimen not found: " + name);
            return 0;
        }
        return context.getResources().getDimension(id) / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
