/*
 * Builds and shows a Toast with a custom rounded text view, posting the work to the main looper so
 * show can be called from any thread. style and place are package-private hooks that set the
 * colours and the position; subclasses override them to change the look while reusing show.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 游戏内提示：屏幕中间深色圆角底、白字。show() 可在任意线程调用（网页桥在 JavaBridge 线程），统一到主线程显示。
 */
public class ToastGame {
    final Context context;
    final CharSequence text;
    final int duration;

    ToastGame(Context context, CharSequence text, int duration) {
        // Keeps the application context so the toast holds no activity; a null context throws
        // here.
        this.context = context.getApplicationContext();
        this.text = text;
        this.duration = duration;
    }

    public static ToastGame makeText(Context context, CharSequence text, int duration) {
        return new ToastGame(context, text, duration);
    }

    public void show() {
        // A new main-looper handler is created for each call, and the toast is built when the post
        // runs, not when show is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // makeText supplies the duration; the default view it creates is replaced by
                // setView below.
                Toast toast = Toast.makeText(context, text, duration);
                float d = context.getResources().getDisplayMetrics().density;
                TextView view = new TextView(context);
                view.setText(text);
                view.setPadding((int) (16 * d), (int) (10 * d), (int) (16 * d), (int) (10 * d));
                GradientDrawable bg = new GradientDrawable();
                bg.setCornerRadius(8 * d);
                // The hook works on the drawable before it becomes the background; subclasses
                // change the colours and stroke here.
                style(view, bg);
                view.setBackground(bg);
                toast.setView(view);
                // Position is left to the hook: centred here, overridden by subclasses.
                place(toast, d);
                toast.show();
            }
        });
    }

    void style(TextView view, GradientDrawable bg) {
        view.setTextColor(0xFFFFFFFF);
        bg.setColor(0xCC000000);
    }

    void place(Toast toast, float density) {
        toast.setGravity(Gravity.CENTER, 0, 0);
    }
}
