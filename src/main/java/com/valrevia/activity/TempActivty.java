/*
 * Routes one "from" extra to a single SDK page. "notice" is forwarded to AnnouncementActivty, and
 * this activity ends before any layout is set. Every other value is matched in getDefaultFragment,
 * which BaseActivity calls from onPostCreate. An unknown value shows a toast and finishes.
 */
package com.valrevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.auth.FaceRecognitionFragment;
import com.valrevia.fragment.auth.RealNameAuthFragment;
import com.valrevia.fragment.pay.QGSetPayPasswordFragment;
import com.valrevia.fragment.usercenter.AccountSettingFragment;
import com.valrevia.fragment.usercenter.LimitFragment;
import com.valrevia.toast.Toaster;

/**
 * 临时页面宿主：按启动时的 "from" 打开对应的 SDK 页面，结果由页面或这里 setResult 给调用方。
 * notice → 公告页 AnnouncementActivty；slider_cert / slienceLogin_cert / slienceLogin_tryplay → 实名认证
 * （成功时页面 setResult(1)）；slider_face_auth → 人脸识别（1 = 本次通过，由页面 setResult；否则 2 = 未通过或取消）；
 * slider_limit / slider_dialog → 防沉迷提示（code 来自 "code"）；slider_resetPayPassWord → 设置支付密码；
 * slider_modify(_new) / slider_setName / slider_bind / slider_unbind → 帐号设置（成功时页面 setResult(1)）。
 */
public class TempActivty extends BaseActivity {
    private static final String TAG = "quickgame.TempActivty";
    /**
     * Defaults to "" so that the equals/startsWith checks still work when the extra is missing.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getStringExtra("from") != null) {
            from = getIntent().getStringExtra("from");
        }
        Log.d(TAG, "TempActivty from: " + from);
        if ("notice".equals(from)) {
            Intent intent = new Intent(this, AnnouncementActivty.class);
            // All the extras are copied, so the announcement page receives whatever the caller
            // supplied.
            intent.putExtras(getIntent());
            startActivity(intent);
            // Finishing here, before setContentView, makes BaseActivity skip adding a page,
            // because isFinishing() is already true.
            finish();
            return;
        }
        if ("slider_face_auth".equals(from)) {
            // Set before the page loads, so a cancel or back press reports 2 to the caller.
            setResult(2); // 本次扫脸通过时页面改为 1
        }
        setContentView(getResId("R.layout.qg_activity_layout"));
    }

    @Override
    protected Fragment getDefaultFragment() {
        if ("slider_cert".equals(from) || "slienceLogin_cert".equals(from) || "slienceLogin_tryplay".equals(from)) {
            return new RealNameAuthFragment();
        } else if ("slider_face_auth".equals(from)) {
            return FaceRecognitionFragment.newSliderFaceAuthInstance();
        } else if ("slider_limit".equals(from) || "slider_dialog".equals(from)) {
            String code = getIntent().getStringExtra("code");
            // A missing code is passed on as "".
            return LimitFragment.newInstance(code == null ? "" : code);
        } else if ("slider_resetPayPassWord".equals(from)) {
            return new QGSetPayPasswordFragment();
        } else if (from.startsWith("slider_modify") || "slider_setName".equals(from) || "slider_bind".equals(from)
                || "slider_unbind".equals(from)) {
            return new AccountSettingFragment();
        }
        // BaseActivity adds nothing for a null page, and finish() closes this empty host.
        Log.e(TAG, "no page for from: " + from);
        Toaster.showShort("暂不支持该功能");
        finish();
        return null;
    }
}
