/*
 * Registers a new account from a name and password, then signs in with it. A click on the submit
 * button checks the input locally, posts it to the registration endpoint, and on success hands the
 * same plaintext credentials to AccountLoginFragment.onLoginSuccess, so the rest of sign-in runs
 * as for an ordinary account login. On failure the server message is shown as a toast. The other
 * two listeners toggle password visibility and go back.
 */
package com.valrevia.fragment.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.view.QGEditText;

/**
 * 帐号注册页：在服务端新建帐号（/v1/user/registerByName），成功后用它登录，流程同帐号登录。
 */
public class AccountRegisterFragment extends BaseFragment {
    private QGEditText mAccountEdit;
    private QGEditText mPasswordEdit;
    private ImageView mEyeView;
    private Button mRegisterButton;
    private TextView mBackView;

    @Override
    protected void onRootViewInflated(View root) {
        // Views are looked up by resource name strings, and all three clickable views share the
        // base class listener, which routes to onClicks by view id.
        mAccountEdit = (QGEditText) findView("R.id.qg_register_account");
        mPasswordEdit = (QGEditText) findView("R.id.qg_register_password");
        mEyeView = (ImageView) findView("R.id.qg_register_eye");
        mRegisterButton = (Button) findView("R.id.qg_register_button");
        mBackView = (TextView) findView("R.id.qg_register_back");
        mEyeView.setOnClickListener(listener);
        mRegisterButton.setOnClickListener(listener);
        mBackView.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        if (id == mEyeView.getId()) {
            changeEyeState(mEyeView, mPasswordEdit);
        } else if (id == mBackView.getId()) {
            back();
        } else if (id == mRegisterButton.getId()) {
            // The account is trimmed but the password is not, so spaces in a password count toward
            // its length.
            String account = mAccountEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString();
            // The account must be 6 to 20 letters, digits or underscores: 'player_01' passes,
            // 'abc12' fails on length and 'abc-123' fails on the hyphen.
            if (!account.matches("[A-Za-z0-9_]{6,20}")) {
                showToast("R.string.qg_register_account_rule");
            } else if (password.length() < 6 || password.length() > 20) {
                showToast("R.string.qg_register_password_rule");
            } else {
                register(account, password);
            }
        }
    }

    private void register(final String account, final String password) {
        // The button stays disabled while the request is in flight and both callbacks re-enable
        // it, so a double tap cannot send two registrations.
        mRegisterButton.setEnabled(false);
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo result) {
                mRegisterButton.setEnabled(true);
                NutLoginManager.getInstance().loginType = "1";
                AccountLoginFragment.onLoginSuccess(account, password, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                mRegisterButton.setEnabled(true);
                showToast(msg);
            }
        };
        request.addParameter(new QGParameter(mActivity)
                        .addParameter("username", account)
                        .addParameter("password", password)
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/user/registerByName");
        // The second argument is the 'userInfo' key, the same key AccountSettingFragment passes to
        // getData.
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_account_register";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_register_title";
    }
}
