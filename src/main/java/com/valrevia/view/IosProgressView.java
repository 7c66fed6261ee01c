/*
 * Draws twelve dots on a circle and fades each by its distance behind a head index. A
 * self-reposting runnable moves the head one step every 80ms and redraws. startAnimation and
 * stopAnimation control that runnable, and detaching from the window also stops it.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * iOS 风格的加载圈：12 个点围成一圈，最亮的点每 80ms 前进一格，后面的点渐淡。
 */
public class IosProgressView extends View {
    private static final int DOTS = 12;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float dotRadius;
    /**
     * Index of the fully opaque dot, 0..11, advanced clockwise by the tick.
     */
    private int head;
    /**
     * Keeps startAnimation from posting a second tick chain, which would double the speed.
     */
    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // One full turn takes 12 steps of 80ms, about 0.96s.
            head = (head + 1) % DOTS;
            invalidate();
            postDelayed(this, 80);
        }
    };

    public IosProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dotRadius = 3 * density;
        paint.setColor(0xFF999999);
    }

    /** 点的颜色；不带透明度的值（如 10）按不透明处理。 */
    public void setDotColor(int color) {
        // A colour with zero alpha gets full alpha added, so 10 becomes 0xFF00000A; any non-zero
        // alpha is kept as given.
        paint.setColor(Color.alpha(color) == 0 ? color | 0xFF000000 : color);
        invalidate();
    }

    /** 点的半径，单位 dp。 */
    public void setDotRadius(int radius) {
        // Converted from dp to pixels, for example 3 at density 2 gives 6px.
        dotRadius = radius * density;
        invalidate();
    }

    public void startAnimation() {
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stopAnimation() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick so a removed view does not keep reposting itself.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The ring radius leaves room for a whole dot inside the smaller half-dimension.
        float r = Math.min(cx, cy) - dotRadius;
        int color = paint.getColor();
        for (int i = 0; i < DOTS; i++) {
            // Number of steps dot i trails the head. For example, head 1 and i 11 give (1 - 11 +
            // 12) % 12 = 2.
            int behind = (head - i + DOTS) % DOTS;
            // Alpha falls linearly with that distance. At base alpha 255, distance 0 gives 255 and
            // distance 6 gives 127.
            paint.setAlpha(Color.alpha(color) * (DOTS - behind) / DOTS);
            double a = 2 * Math.PI * i / DOTS;
            // Angle 0 points straight up and increases clockwise, because x uses sin and y
            // subtracts cos.
            canvas.drawCircle(cx + (float) (r * Math.sin(a)), cy - (float) (r * Math.cos(a)), dotRadius, paint);
        }
        // setAlpha changed the paint's colour, so the original colour and alpha are restored for
        // the next frame.
        paint.setColor(color);
    }
}
