/*
 * Wraps a non-cancelable Dialog that shows a white spinner and loading text on a dark rounded box,
 * built in code with sizes in dp. With a null context no dialog exists and dismiss does nothing,
 * so the object can be created before an activity is available.
 */
package com.valrevia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载框：加载圈和"加载中…"，不可取消。
 * 支付页在字段初始化时就创建它，那时可能还没有 Activity（context 为空），这时它什么也不做。
 */
public class LoadingDialog {
    /**
     * Null exactly when the constructor received a null context.
     */
    private final Dialog dialog;

    public LoadingDialog(Context context) {
        if (context == null) {
            dialog = null;
            return;
        }
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Padding of 20dp on the sides and 16dp top and bottom, for example 40px and 32px at
        // density 2.
        box.setPadding((int) (20 * d), (int) (16 * d), (int) (20 * d), (int) (16 * d));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * d);
        box.setBackground(bg);
        IosProgressView progress = new IosProgressView(context, null);
        progress.setDotColor(0xFFFFFFFF);
        // Started at construction; IosProgressView stops itself when it is detached from the
        // dialog's window.
        progress.startAnimation();
        box.addView(progress, new ViewGroup.LayoutParams((int) (36 * d), (int) (36 * d)));
        TextView text = new TextView(context);
        text.setText("加载中…");
        text.setTextColor(0xFFFFFFFF);
        box.addView(text);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(box);
        // Back and outside taps leave it up; only dismiss closes it.
        dialog.setCancelable(false);
    }

    public void dismiss() {
        // Checking isShowing means repeated calls, or calls before the dialog is shown, do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
