/*
 * Shows the customer-service help page during sign-in: a tips text, a button that opens the
 * service contact through QGSdkUtils.openServiceInfo, and a back link that returns to the previous
 * page.
 */
package com.valrevia.fragment.login;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.fragment.BaseFragment;
import com.valrevia.utils.QGSdkUtils;

/**
 * 登录流程中的客服页（产品客服方式为客服中心时打开）：说明怎样联系客服，按钮打开微信客服，返回回到上一页。
 */
public class CustomInLoginFragment extends BaseFragment {
    private Button mServiceButton;
    private TextView mBackView;

    @Override
    protected void onRootViewInflated(View root) {
        TextView tips = (TextView) findView("R.id.qg_custom_service_tips");
        // The tips text is filled in from its string resource when the view is built.
        tips.setText(getString("R.string.qg_custom_service_tips"));
        mServiceButton = (Button) findView("R.id.qg_custom_service_wechat");
        mBackView = (TextView) findView("R.id.qg_custom_service_back");
        mServiceButton.setOnClickListener(listener);
        mBackView.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        // Both clickable views feed the shared listener, and any other id is ignored.
        if (id == mServiceButton.getId()) {
            QGSdkUtils.openServiceInfo(mActivity);
        } else if (id == mBackView.getId()) {
            back();
        }
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_custom_in_login";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_custom_service_title";
    }
}
