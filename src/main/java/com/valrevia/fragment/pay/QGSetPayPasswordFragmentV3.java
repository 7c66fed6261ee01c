/*
 * Reuses the parent's validation and request, changing only the layout resource it inflates.
 */
package com.valrevia.fragment.pay;

/**
 * 新版支付页的设置支付密码：与 QGSetPayPasswordFragment 相同，支付密码用六格输入框。
 */
public class QGSetPayPasswordFragmentV3 extends QGSetPayPasswordFragment {

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_set_pay_password_v3";
    }
}
