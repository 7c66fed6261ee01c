/*
 * Shows the real-name success page with the channel used, the verification level from the shared
 * userInfo and the current time. Its enter button closes the host activity.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 状态页面：实名认证成功。
 */
public class AuthSuccessFragment extends AuthBaseFragment {

    private static final String ARG_AUTH_TYPE = "authType";
    /**
     * Only Alipay has a constant here. Any other type, such as 2, is shown as WeChat.
     */
    private static final int AUTH_TYPE_ALIPAY = 1;

    private Button mEnterButton;
    /**
     * Stays Alipay when the fragment has no arguments.
     */
    private int mAuthType = AUTH_TYPE_ALIPAY;


    public static AuthSuccessFragment newInstance(int authType) {
        AuthSuccessFragment fragment = new AuthSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_AUTH_TYPE, authType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // A missing user is treated as level 2.
        int checkRealNameLevel = userInfo == null ? 2 : userInfo.getCheckRealNameLevel();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, AUTH_TYPE_ALIPAY);
        }
        TextView channel = (TextView) findView("R.id.nut_auth_success_channel");
        TextView level = (TextView) findView("R.id.nut_auth_success_level");
        TextView time = (TextView) findView("R.id.nut_auth_success_time");
        mEnterButton = (Button) findView("R.id.nut_auth_success_enter");

        if (level != null) {
            level.setText(getLevelText(checkRealNameLevel));
        }
        if (channel != null) {
            channel.setText(getChannelText(mAuthType));
        }
        if (time != null) {
            // This shows when the page is displayed, formatted on the device, not a time returned
            // by a server.
            time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        }
        if (mEnterButton != null) {
            mEnterButton.setOnClickListener(listener);
        }

    }

    @Override
    public void onClicks(int viewId) {
        // mActivity is checked because finish needs a live host.
        if (mEnterButton != null && viewId == mEnterButton.getId() && mActivity != null) {
            mActivity.finish();
        }
    }

    private String getChannelText(int authType) {
        // Takes 1 for Alipay. Every other value falls through to the WeChat label.
        if (authType == AUTH_TYPE_ALIPAY) {
            return "支付宝人脸识别";
        }
        return "微信人脸识别";
    }

    private String getLevelText(int checkRealNameLevel) {
        // Only level 3 shows "三级". Any other value, including 0 or 2, shows level two.
        if (checkRealNameLevel == 3) {
            return "三级 · 已认证";
        }
        return "二级 · 已认证";
    }


    @Override
    protected String getRootName() {
        return "R.layout.nut_auth_success_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

}
