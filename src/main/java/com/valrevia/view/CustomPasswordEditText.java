/*
 * Draws a six-cell PIN field over a transparent EditText. Instead of the normal text and cursor,
 * it draws cells and dots computed from the current text length. Input still goes through
 * EditText, so length limits and handling of a full entry belong to the caller.
 */
package com.valrevia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位支付密码输入框：画六个格子，已输入的位显示圆点，下一位的格子高亮（代替光标）。
 * 输满六位由使用方的 TextWatcher 处理。
 */
public class CustomPasswordEditText extends EditText {
    private static final int LENGTH = 6;
    private final Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    public CustomPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        box.setStyle(Paint.Style.STROKE);
        // The one-dp stroke matches the one-dp inset applied to each cell below.
        box.setStrokeWidth(density);
        dot.setColor(0xFF222222);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 不画原文字和光标，只画格子
        int filled = Math.min(getText().length(), LENGTH);
        float gap = 8 * density;
        // Cell width after five gaps. For example, a 600px view at density 2 has 16px gaps and
        // cells (600 - 80) / 6 ≈ 86.7px wide.
        float w = (getWidth() - gap * (LENGTH - 1)) / LENGTH;
        float h = getHeight();
        for (int i = 0; i < LENGTH; i++) {
            float left = i * (w + gap);
            // Inset by one dp on every side so the stroke stays inside the view.
            rect.set(left + density, density, left + w - density, h - density);
            // Only the cell at index filled is highlighted, and only while focused. With all six
            // filled no index matches, so no cell is highlighted.
            box.setColor(i == filled && isFocused() ? 0xFF1E88E5 : 0xFFBBBBBB);
            canvas.drawRoundRect(rect, 4 * density, 4 * density, box);
            if (i < filled) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), 5 * density, dot);
            }
        }
    }
}
