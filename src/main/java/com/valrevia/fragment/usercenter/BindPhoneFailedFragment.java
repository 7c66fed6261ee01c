/*
 * Tells the user the phone number could not be bound and offers a single button back to the
 * previous page.
 */
package com.valrevia.fragment.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.fragment.BaseFragment;

/**
 * 绑定手机失败页：获取验证码时服务端答"该手机已被绑定"后打开，提示换一个手机号，按钮返回绑定页。
 */
public class BindPhoneFailedFragment extends BaseFragment {
    private Button mBackButton;

    @Override
    protected void onRootViewInflated(View root) {
        // The tips text is filled from its string resource when the view is built, and the button
        // is the only view wired to the listener.
        TextView tips = (TextView) findView("R.id.qg_bind_phone_failed_tips");
        tips.setText(getString("R.string.qg_bind_phone_failed_tips"));
        mBackButton = (Button) findView("R.id.qg_bind_phone_failed_back");
        mBackButton.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        if (id == mBackButton.getId()) {
            back();
        }
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_bind_phone_failed";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_bind_phone_failed_title";
    }
}
