/*
 * Clips a WebView to a rounded rectangle over its visible area, rebuilding the clip path on each
 * draw from the current scroll position.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角 WebView：按可见区域裁出 10dp 圆角（用户中心、公告页）。
 */
public class CornersWebView extends WebView {
    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10dp converted to pixels, for example 30px at density 3.
        radius = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // 画布已按滚动偏移，可见区域从 (scrollX, scrollY) 开始
        rect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // Rebuilt on every frame because scrolling moves the rectangle.
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The saved count lets the clip be undone after drawing, so it does not carry over to
        // later drawing on the canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
