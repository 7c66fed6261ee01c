/*
 * Wallet/platform-coin pay host: BaseActivity adds the password page into the shared
 * single-container layout.
 */
package com.valrevia.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrevia.fragment.pay.QGSdkCoinsPayFragmentV3;

/**
 * 钱包 / 平台币支付页：输入六位支付密码（QGSdkCoinsPayFragmentV3），忘记密码时它再压入设置支付密码页。
 * 收银台页面启动时带 from="Slider"、amount、banlance。
 */
public class QGSdkCoinsPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
    }

    @Override
    protected Fragment getDefaultFragment() {
        // The fragment reads the launch extras (from, amount, banlance) itself; this host passes
        // nothing on.
        return new QGSdkCoinsPayFragmentV3();
    }
}
