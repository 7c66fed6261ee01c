/*
 * Builds a title bar in code: a bold centred title and a right-aligned close label. Tapping close
 * walks the view's context down to an Activity and finishes it; hideCloseIcon removes that option.
 */
package com.valrevia.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * SDK 页面顶部的标题栏：居中标题，右侧"关闭"点了关掉所在的页面（Activity）。
 */
public class QGTitleBar extends RelativeLayout {
    private final TextView title;
    private final TextView close;

    public QGTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp in pixels, used as the close label's side padding; the bar's minimum height is four
        // times that, which is 48dp.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setMinimumHeight(4 * pad);
        title = new TextView(context);
        title.setTextColor(0xFF222222);
        // 17 in the default unit of setTextSize, which is sp.
        title.setTextSize(17);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);
        close = new TextView(context);
        close.setText("关闭");
        close.setTextColor(0xFF888888);
        close.setGravity(Gravity.CENTER);
        close.setPadding(pad, 0, pad, 0);
        // The close label fills the bar's height, so the whole right end is tappable.
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(close, lp);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // The view's context can be a wrapper around the activity, so base contexts are
                // followed until an Activity or a non-wrapper is reached.
                while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                    c = ((ContextWrapper) c).getBaseContext();
                }
                // If no Activity is found, for example when the bar was inflated with the
                // application context, the tap does nothing.
                if (c instanceof Activity) {
                    ((Activity) c).finish();
                }
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void hideCloseIcon() {
        close.setVisibility(GONE);
    }
}
