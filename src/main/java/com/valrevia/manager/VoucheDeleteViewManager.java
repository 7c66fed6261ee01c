/*
 * Singleton registry of the post-login reward views. add(View) appends each view to a list, while
 * add(Dialog) keeps only the latest dialog. hide() makes the views GONE and dismisses a showing
 * dialog but keeps both registered. destroy() detaches each view from its parent and then forgets
 * the views and the dialog, so a hide after destroy does nothing.
 */
package com.valrevia.manager;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后弹出的红包提示（红包弹窗、顶部跑马灯，见 QGSdkUtils.showRedPack / showMarQ）：属于当前账号，注销时收起并移除。
 */
public class VoucheDeleteViewManager {
    private static VoucheDeleteViewManager instance;
    private final List<View> views = new ArrayList<View>();
    private Dialog dialog;

    public static synchronized VoucheDeleteViewManager getInstance() {
        if (instance == null) {
            instance = new VoucheDeleteViewManager();
        }
        return instance;
    }

    public void add(View view) {
        views.add(view);
    }

    public void add(Dialog dialog) {
        this.dialog = dialog;
    }

    public void hide() {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        for (View view : views) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        views.clear();
        dialog = null;
    }
}
