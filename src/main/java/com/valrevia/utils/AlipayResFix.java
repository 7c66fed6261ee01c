/*
 * Wraps Context.getString with a switch that maps four listed ids, two given as raw numbers and
 * two as generated constants, to other generated resource ids before resolving them.
 */
package com.valrevia.utils;

import android.content.Context;

import com.valrevia.R;

public class AlipayResFix {

    // Redirects a few string resource ids to replacement resources; others resolve normally.
    public static String getString(Context context, int resId) {
        // Two cases share the same replacement; any id matching no case, including resources added
        // later, goes unchanged to context.getString.
        switch (resId) {
            case 2131427421:
                return context.getString(R.dimen.design_navigation_icon_size);
            case R.layout.material_chip_input_combo:
                return context.getString(R.dimen.design_navigation_item_horizontal_padding);
            case R.layout.material_clock_display:
                return context.getString(R.dimen.design_navigation_icon_size);
            case 2131427676:
                return context.getString(R.dimen.design_navigation_max_width);
            default:
                break;
        }
        return context.getString(resId);
    }
}
