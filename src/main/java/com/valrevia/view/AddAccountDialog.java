/*
 * A full-screen dialog that asks for an account name and reports the result through the abstract
 * onDismiss callback, which subclasses implement. The constructor applies immersive system UI
 * flags, inflates the layout and then calls init, which binds the views and wires the listeners.
 * The confirm button stays enabled only while the field holds text, and a counter shows the
 * current length. Confirm passes the typed text; cancel, the back key or any other cancel passes
 * an empty string. setErrMsg can be called from any thread.
 */
package com.valrevia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

public abstract class AddAccountDialog extends Dialog {

    private Button btnConfim;
    private Context context;
    private EditText account_edit;
    private ImageView closeButton;
    private TextView qg_add_account_res;
    private Button qg_add_account_btn_cancle;
    private ImageView qg_add_account_del;
    private String mDefaultUsername = "";
    private TextView tv_add_account_title;
    private TextView nut_tv_err_msg;

    public AddAccountDialog(Context context) {
        // The field context is not set yet, so resource lookups here and on the next lines use the
        // constructor parameter.
        super(context, QGSdkUtils.getResId(context, "R.style.qg_dialog_style_fullscreen"));
        setHideVirtualKey(getWindow());
        setContentView(QGSdkUtils.getResId(context, "R.layout.qg_fragment_add_account"));
        // This must be assigned before init, because every view lookup in init resolves ids
        // through this field.
        this.context = context;
        init();
    }

    public void init() {
        // This assumes an InitData was stored under "initData" before the dialog is built; if
        // getData returns null, the theme calls below throw a NullPointerException.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");

        btnConfim = (Button) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_btn_confim"));
        qg_add_account_btn_cancle = (Button) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_btn_cancle"));
        account_edit = (EditText) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_edit"));
        closeButton = (ImageView) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_close"));
        qg_add_account_res = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_res"));
        tv_add_account_title = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.tv_add_account_title"));
        nut_tv_err_msg = (TextView) findViewById(QGSdkUtils.getResId(context, "R.id.nut_tv_err_msg"));

        mDefaultUsername = QGSdkUtils.createRandom(10);
        qg_add_account_del = (ImageView) findViewById(QGSdkUtils.getResId(context, "R.id.qg_add_account_del"));

        // Color.parseColor accepts only 6 or 8 hex digits after the "#", so a theme value such as
        // "1C86EE" works, but any other length throws IllegalArgumentException.
        qg_add_account_res.setTextColor(Color.parseColor("#" + initData.getAppAuthInfo().getTheme()));
        setConfirmTheme(initData);

        // The field starts empty in a freshly inflated layout, so confirm normally begins disabled
        // until the watcher below sees input.
        if (account_edit.getText().toString().isEmpty()) {
            btnConfim.setEnabled(false);
        } else {
            btnConfim.setEnabled(true);
        }

        qg_add_account_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which resets the counter to 0 and disables
                // confirm.
                account_edit.setText("");
            }
        });

        account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This checks the text as it was before the edit; afterTextChanged runs later for
                // the same edit and sets the final enabled state.
                if (s.toString().length() == 0) {
                    btnConfim.setEnabled(false);
                } else {
                    btnConfim.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.toString().length();
                // The counter shows the character count as plain text, so "abc" displays "3".
                qg_add_account_res.setText(len + "");

                if (s.toString().length() == 0) {
                    btnConfim.setEnabled(false);
                } else {
                    btnConfim.setEnabled(true);
                }
            }
        });

        qg_add_account_btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string tells the subclass that no name was entered. The dialog then
                // closes itself.
                onDismiss("");
                dismiss();
            }
        });

        btnConfim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm does not call dismiss, so the dialog stays open; the subclass can close
                // it or show an error with setErrMsg.
                onDismiss(account_edit.getText().toString());
            }
        });

        // This covers cancels not routed through the cancel button, such as the back key, and
        // reports them as an empty name.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onDismiss("");
            }
        });

    }

    public abstract void onDismiss(String nickName);


    public void setErrMsg(final String msg){
        // Views may only be changed on the main thread. Calls already on it set the text directly,
        // and calls from other threads are posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()){
            nut_tv_err_msg.setText(msg);
        }else{
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run(){
                    nut_tv_err_msg.setText(msg);
                }
            });
        }
    }


    /**
     * The confirm background is chosen by the first two characters of the theme string, checked in
     * order. A theme matching none of the six prefixes keeps the layout's default background.
     */
    private void setConfirmTheme(InitData initData) {
        if (initData.getAppAuthInfo().getTheme().startsWith("07")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_green"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("1C")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_blue"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("40")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_black"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("66")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_purple"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("FC")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_red"));
        } else if (initData.getAppAuthInfo().getTheme().startsWith("FF")) {
            btnConfim.setBackgroundResource(QGSdkUtils.getResId(context, "R.drawable.nut_select_add_account_orange"));
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /***
     * 隐藏虚拟按键并全屏显示
     *
     * @param window Window
     */
    public void setHideVirtualKey(Window window) {
        // On KitKat and later, sticky immersive mode hides the bars again after the user swipes
        // them in. On older versions, low-profile dims the bars instead.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LOW_PROFILE;
        // The flags are set on the window's decor view before setContentView runs in the
        // constructor.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
