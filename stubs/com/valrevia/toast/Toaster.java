// Stand-in for com.hjq.toast.Toaster (getActivity/Toaster, repackaged): shows an android Toast from any thread.
package com.valrevia.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public final class Toaster {
    private static final String TAG = "Toaster";
    private static Toast sLast;

    private Toaster() {
    }

    /** 长文本 (超过20字) 显示长时 */
    public static void show(CharSequence text) {
        show(text, text != null && text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    private static void show(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Context app = application();
                // XXPermissions' Toaster throws when init(Application) has not run, but here a
                // missing application only logs the text and drops the toast.
                if (app == null) {
                    Log.w(TAG, "no application, toast dropped: " + text);
                    return;
                }
                if (sLast != null) {
                    sLast.cancel(); // 新的吐司替换旧的
                }
                sLast = Toast.makeText(app, text, duration);
                sLast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /** The library wants init(Application); no caller does it, so the running application is looked up. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
