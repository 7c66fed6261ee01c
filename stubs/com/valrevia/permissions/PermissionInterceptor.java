// Stand-in for the app-side permission interceptor of getActivity/XXPermissions: shows why the permission is
// asked, in a bar at the top of the activity, while the system prompt (or the settings page) is up.
package com.valrevia.permissions;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PermissionInterceptor {
    private final String mMessage;
    private TextView mBar;

    public PermissionInterceptor(String message) {
        mMessage = message;
    }

    void launchPermissionRequest(Activity activity) {
        if (mMessage == null || mMessage.length() == 0 || activity.getWindow() == null) {
            return;
        }
        mBar = new TextView(activity);
        mBar.setText(mMessage);
        mBar.setTextColor(Color.BLACK);
        mBar.setBackgroundColor(Color.WHITE);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        mBar.setPadding(pad, pad, pad, pad);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mBar,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    void finishPermissionRequest() {
        if (mBar != null && mBar.getParent() != null) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
        }
        mBar = null;
    }
}
