/*
 * Reuses ToastGame's show and changes only the look and the position through its two hooks.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 登录成功后的欢迎提示（"欢迎回来,昵称"）：屏幕顶部白底、绿色描边、深色字。
 */
public class ToastLoginSuccess extends ToastGame {

    private ToastLoginSuccess(Context context, CharSequence text, int duration) {
        super(context, text, duration);
    }

    public static ToastLoginSuccess makeText(Context context, CharSequence text, int duration) {
        return new ToastLoginSuccess(context, text, duration);
    }

    @Override
    void style(TextView view, GradientDrawable bg) {
        view.setTextColor(0xFF222222);
        bg.setColor(0xFFFFFFFF);
        // The stroke width is 2 pixels, not dp, so it looks thinner on denser screens.
        bg.setStroke(2, 0xFF43A047);
    }

    @Override
    void place(Toast toast, float density) {
        // Placed 40dp below the top, for example 120px at density 3.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (40 * density));
    }
}
