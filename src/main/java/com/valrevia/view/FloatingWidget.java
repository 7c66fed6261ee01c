/*
 * A round draggable button. A touch that moves past the system touch slop drags it within the
 * parent's bounds and, on release, animates it to the nearer left or right edge. A touch that
 * never passes the slop counts as a click. The view consumes every touch event itself, and its
 * parent's size bounds the drag.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 悬浮球本身：圆形、写着"我的"。可拖动，松手贴到最近的左右边；没拖动就是点击（performClick）。
 * 平时半透明，按住时不透明。
 */
public class FloatingWidget extends TextView {
    /**
     * Scaled touch slop in pixels; movement up to this distance still counts as a tap.
     */
    private final int slop;
    /**
     * Raw screen position of the press and the view's position at that moment; drag offsets are
     * measured from both.
     */
    private float downX, downY, startX, startY;
    private boolean dragging;

    public FloatingWidget(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(0xFFFF8F00);
        setBackground(bg);
        setText("我的");
        setTextColor(0xFFFFFFFF);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setAlpha(0.75f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because event.getX and getY are relative to the view,
                // which moves while it is dragged.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                setAlpha(1f);
                // Returning true on down is what makes the move and up events of the gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once the slop is passed, dragging stays on for the rest of the gesture, even if
                // the finger moves back.
                if (!dragging && Math.hypot(dx, dy) > slop) {
                    dragging = true;
                }
                if (dragging) {
                    View parent = (View) getParent();
                    // Clamped so the whole button stays inside the parent. For example, a parent
                    // 1080 wide and a button 150 wide allow x in 0..930.
                    setX(Math.max(0, Math.min(startX + dx, parent.getWidth() - getWidth())));
                    setY(Math.max(0, Math.min(startY + dy, parent.getHeight() - getHeight())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setAlpha(0.75f);
                if (dragging) {
                    View parent = (View) getParent();
                    // Compares the button's centre with the parent's middle. For example, x 400
                    // gives a centre of 475, which is less than 540, so the button slides to x 0.
                    boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                    animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
