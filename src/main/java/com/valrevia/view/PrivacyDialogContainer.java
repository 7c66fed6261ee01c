/*
 * Centers its child and, on every measure, caps the privacy panel at a dp size chosen by aspect
 * ratio, inside a 24dp margin. The panel is found by resource name on the first measure and then
 * cached. Its size, and the size of each wrapper between it and this container, is written into
 * layout params before the normal measure runs.
 */
package com.valrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valrevia.utils.QGSdkUtils;

public class PrivacyDialogContainer extends LinearLayout {
    private View panel;

    public PrivacyDialogContainer(Context context) {
        this(context, null);
    }

    public PrivacyDialogContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The margin becomes padding on all four sides and is subtracted twice from each axis in
        // fitSize.
        int margin = Math.round(24f * density);
        setPadding(margin, margin, margin, margin);
        if (panel == null) {
            panel = findViewById(QGSdkUtils.getResId(getContext(), "R.id.nut_rl_privance_dialog"));
        }
        if (panel != null) {
            // Orientation comes from the measure specs rather than the configuration, and a square
            // area counts as portrait.
            boolean portrait = MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec);
            int maxWidth = Math.round((portrait ? 320f : 480f) * density);
            int maxHeight = Math.round((portrait ? 400f : 320f) * density);
            // At density 3 with a 1080×2340 px exact spec, the margin is 72: the width is min(960,
            // 1080 − 144) = 936 and the height is min(1200, 2340 − 144) = 1200.
            int width = fitSize(maxWidth, widthMeasureSpec, margin * 2);
            int height = fitSize(maxHeight, heightMeasureSpec, margin * 2);
            ViewGroup.LayoutParams params = panel.getLayoutParams();
            params.width = width;
            params.height = height;
            View current = panel;
            // Gives the same size to every ancestor up to this container, so an intermediate
            // wrapper cannot clip the panel.
            while (current.getParent() instanceof View && current.getParent() != this) {
                View parent = (View) current.getParent();
                ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
                parentParams.width = width;
                parentParams.height = height;
                current = parent;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static int fitSize(int maxSize, int spec, int padding) {
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return maxSize;
        }
        // An UNSPECIFIED spec returns the cap itself; otherwise the result is never less than 1,
        // even when the margins exceed the available size.
        return Math.min(maxSize, Math.max(1, MeasureSpec.getSize(spec) - padding));
    }
}
