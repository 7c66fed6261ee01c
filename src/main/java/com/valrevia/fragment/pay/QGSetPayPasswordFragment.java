/*
 * Sets the six-digit payment password after confirming the user's login password. onClicks checks
 * the three fields in order and stops at the first problem with a toast. Only valid input reaches
 * setPayPassword, which posts uid, login password and new payment password. On success it shows a
 * toast and goes back; on failure it clears the confirmation field and shows the server message.
 */
package com.valrevia.fragment.pay;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;

/**
 * 设置（找回）六位数字支付密码：用登录密码验证身份，新密码输两遍，交给服务端 /v1/auth/setPytPass，
 * 成功后回到上一页（支付页）。
 */
public class QGSetPayPasswordFragment extends BaseFragment {
    private EditText mLoginPasswordEdit;
    private EditText mPayPasswordEdit;
    private EditText mConfirmEdit;
    private Button mSubmitButton;

    @Override
    protected void onRootViewInflated(View root) {
        mLoginPasswordEdit = (EditText) findView("R.id.qg_set_pay_login_password");
        mPayPasswordEdit = (EditText) findView("R.id.qg_set_pay_password");
        mConfirmEdit = (EditText) findView("R.id.qg_set_pay_password_confirm");
        mSubmitButton = (Button) findView("R.id.qg_set_pay_submit");
        mSubmitButton.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        // Only the submit button is wired to the listener here, so any other id returns early.
        if (id != mSubmitButton.getId()) {
            return;
        }
        String loginPassword = mLoginPasswordEdit.getText().toString();
        String payPassword = mPayPasswordEdit.getText().toString();
        if (loginPassword.isEmpty()) {
            showToast("R.string.qg_set_pay_input_login_password");
        } else if (payPassword.length() != 6 || !isNumeric(payPassword)) {
            showToast("R.string.qg_set_pay_password_rule");
        } else if (!payPassword.equals(mConfirmEdit.getText().toString())) {
            showToast("R.string.qg_set_pay_password_differ");
        } else {
            setPayPassword(loginPassword, payPassword);
        }
    }

    private void setPayPassword(String loginPassword, String payPassword) {
        mSubmitButton.setEnabled(false);
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // The fragment may have been removed while the request was running, and leaving
                // early avoids touching the views and resources of a detached fragment.
                if (!isAdded()) {
                    return;
                }
                mSubmitButton.setEnabled(true);
                Toaster.show(getString("R.string.qg_set_pay_password_success"));
                back();
            }

            @Override
            public void onFailed(int code, String msg) {
                mSubmitButton.setEnabled(true);
                // Clearing only the confirmation field makes the user retype it before the next
                // submit can pass the equality check.
                mConfirmEdit.setText("");
                showToast(msg);
            }
        };
        request.addParameter(new QGParameter(mActivity)
                        .addParameter("uid", NutManager.getUID())
                        .addParameter("loginPassword", loginPassword)
                        .addParameter("password", payPassword)
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/auth/setPytPass");
        DataManager.getInstance().requestHttp(request);
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_set_pay_password";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_set_pay_password_title";
    }
}
