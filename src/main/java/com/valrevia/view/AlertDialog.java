/*
 * Builds an SDK prompt dialog from a layout and view ids looked up by name. It fills in the title,
 * the message and two button labels, and hides any button with an empty label along with the
 * divider between the buttons. Button taps only forward to the onClick listener set through
 * setClickListener, while the close view calls dismiss. Every dismissal is routed to the abstract
 * onDismiss, so subclasses put their closing logic there.
 */
package com.valrevia.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrevia.utils.QGSdkUtils;

/**
 * SDK 的提示框：标题、内容、右上角"关闭"、左右两个按钮。按钮文字为空时不显示该按钮。
 * 按钮只回调 {@link onClick}，关不关由使用方决定；无论怎样关闭（按钮、"关闭"、返回键）都会回调 {@link #onDismiss()}。
 */
public abstract class AlertDialog extends Dialog {
    /**
     * May stay null, in which case tapping either button does nothing.
     */
    private onClick listener;
    /**
     * Kept as a field so hideClose can hide it after construction.
     */
    private final View close;

    /**
     * Callbacks for the left and right buttons; neither callback closes the dialog by itself.
     */
    public interface onClick {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * @param fragment 弹框所属的页面，可为空；给出时弹在它当前所在的 Activity 上
     */
    public AlertDialog(Activity activity, Fragment fragment, String title, String message, String leftText, String rightText) {
        // An attached fragment takes precedence over the given activity. A detached fragment
        // returns null from getActivity, so the activity is used instead.
        super(fragment != null && fragment.getActivity() != null ? fragment.getActivity() : activity);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(QGSdkUtils.getResId(getContext(), "R.layout.qg_alert_dialog"));
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) find("qg_alert_title")).setText(title);
        ((TextView) find("qg_alert_message")).setText(message);
        TextView left = (TextView) find("qg_alert_left");
        TextView right = (TextView) find("qg_alert_right");
        left.setText(leftText);
        right.setText(rightText);
        if (TextUtils.isEmpty(leftText)) {
            left.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(rightText)) {
            right.setVisibility(View.GONE);
        }
        // The divider only sits between two visible buttons, so it goes when either label is
        // empty. For example, a null leftText with rightText "OK" shows one button and no divider.
        if (TextUtils.isEmpty(leftText) || TextUtils.isEmpty(rightText)) {
            find("qg_alert_split").setVisibility(View.GONE);
        }
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
        close = find("qg_alert_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss, so the dismiss listener below still reports to onDismiss.
                dismiss();
            }
        });
        // Set in the constructor. A later setOnDismissListener call by a user of this class would
        // replace it, and onDismiss would no longer be called.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AlertDialog.this.onDismiss();
            }
        });
    }

    /**
     * Called once per dismissal, however the dialog was closed: by code calling dismiss, by the
     * close view or by the back key.
     */
    public abstract void onDismiss();

    public void setClickListener(onClick listener) {
        this.listener = listener;
    }

    /** 去掉"关闭"，只能通过按钮离开。 */
    public void hideClose() {
        close.setVisibility(View.GONE);
    }

    /**
     * Resolves a view id by its name; for example, "qg_alert_title" is looked up as
     * "R.id.qg_alert_title".
     */
    private View find(String name) {
        return findViewById(QGSdkUtils.getResId(getContext(), "R.id." + name));
    }
}
