// Stand-in for AndroidProject's com.hjq.base.BaseDialog (getActivity/AndroidProject): a Dialog and its fluent
// Builder with the members the dialogs here use.
package com.valrevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valrevia.dialog.aop.SingleClick;

public class BaseDialog extends Dialog {
    /** 从底部弹出的窗口动画 */
    public static final int ANIM_BOTTOM = android.R.style.Animation_InputMethod;

    public BaseDialog(Context context) {
        super(context);
    }

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {
        private final Context mContext;
        private View mContentView;
        private int mAnimStyle;
        private boolean mCancelable = true;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private BaseDialog mDialog;
        private long mLastClick;

        public Builder(Context context) {
            mContext = context;
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        public B setAnimStyle(int style) {
            mAnimStyle = style;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            return (B) this;
        }

        public View findViewById(int id) {
            return mContentView == null ? null : mContentView.findViewById(id);
        }

        /** Routes taps on the views to onClick, dropping repeats when onClick carries @SingleClick. */
        public void setOnClickListener(View... views) {
            for (View v : views) {
                if (v == null) {
                    continue;
                }
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long now = SystemClock.uptimeMillis();
                        SingleClick single = null;
                        try {
                            single = Builder.this.getClass().getMethod("onClick", View.class).getAnnotation(SingleClick.class);
                        } catch (NoSuchMethodException ignored) {
                        }
                        // A tap on any view routed here within value() ms of the last accepted tap
                        // is dropped, since mLastClick is shared by all of them; AndroidProject's
                        // SingleClick aspect drops a repeat only when it comes from the same view.
                        if (single != null && mLastClick != 0 && now - mLastClick < single.value()) {
                            return;
                        }
                        mLastClick = now;
                        Builder.this.onClick(view);
                    }
                });
            }
        }

        @Override
        public void onClick(View view) {
        }

        /** Builds the dialog on first call and shows it; refused when the context is not a live activity. */
        public BaseDialog show() {
            if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
                Log.w("BaseDialog", "not shown: no live activity");
                return null;
            }
            if (mDialog == null) {
                mDialog = new BaseDialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(mContentView);
                mDialog.setCancelable(mCancelable);
                Window window = mDialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                if (mAnimStyle != 0) {
                    window.setWindowAnimations(mAnimStyle);
                }
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = mWidth;
                lp.height = mHeight;
                window.setAttributes(lp);
            }
            mDialog.show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
