/*
 * Handles the login screen's four actions: password visibility, login, opening registration and
 * visitor play. It may also log in by itself when it opens. All three login paths post through
 * DataManager under the key "userInfo" and toggle the loading state around the request. On success
 * they pass an account and credential to onLoginSuccess, which saves them and hands off to the
 * real-name and bound-account flow. A visitor answer with the limit id stops before that step.
 * Failures only show the server message and enable the button again.
 */
package com.valrevia.fragment.login;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.QGEditText;

/**
 * 帐号密码登录页（LoginActivity 的默认页）：/v1/user/loginByName 成功后保存帐号，
 * 再走 BaseFragment 的实名/小号流程（switchToCerificationFragment ON_LOGIN），流程结束时关闭登录窗。
 * 也提供游客试玩（tryPlay）和授权 token 登录（autoLoginByToken）。
 */
public class AccountLoginFragment extends BaseFragment {
    private static final String TAG = "quickgame";
    private QGEditText mAccountEdit;
    private QGEditText mPasswordEdit;
    private ImageView mEyeView;
    private Button mLoginButton;
    private TextView mRegisterView;
    private TextView mTryPlayView;

    @Override
    protected void onRootViewInflated(View root) {
        mAccountEdit = (QGEditText) findView("R.id.qg_login_account");
        mPasswordEdit = (QGEditText) findView("R.id.qg_login_password");
        mEyeView = (ImageView) findView("R.id.qg_login_eye");
        mLoginButton = (Button) findView("R.id.qg_login_button");
        mRegisterView = (TextView) findView("R.id.qg_login_register");
        mTryPlayView = (TextView) findView("R.id.qg_login_tryplay");
        mEyeView.setOnClickListener(listener);
        mLoginButton.setOnClickListener(listener);
        mRegisterView.setOnClickListener(listener);
        mTryPlayView.setOnClickListener(listener);
        String account = QGSdkUtils.getString(mActivity, "currentLoginAccount");
        // The saved password is AES-decrypted with the shared account key. The stored value is
        // sent as a password or as a token, depending on the check below.
        String password = QGSdkUtils.decryptAES(QGSdkUtils.getString(mActivity, "currentLoginPassword"), ACCOUNT_AES_KEY);
        // The account field is filled from storage whether or not auto login runs.
        mAccountEdit.setText(account);
        // 自动登录：上次登录的帐号（退出登录、公告、更新后 isAutoLogin 为 false，只填帐号）
        if (NutLoginManager.getInstance().isAutoLogin && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            Log.d(TAG, "AccountLoginFragment auto login " + account);
            // When the stored pair is recognised as a token credential, the value goes to
            // autoLoginByToken with type 0. Otherwise it is sent as a password.
            if (isInputTokenCredential(account, password)) {
                autoLoginByToken(password, 0);
            } else {
                login(account, password);
            }
        }
    }

    @Override
    public void onClicks(int id) {
        if (id == mEyeView.getId()) {
            changeEyeState(mEyeView, mPasswordEdit);
        } else if (id == mLoginButton.getId()) {
            // The account is trimmed but the password is sent as typed, so spaces in a password
            // count.
            String account = mAccountEdit.getText().toString().trim();
            String password = mPasswordEdit.getText().toString();
            if (TextUtils.isEmpty(account)) {
                showToast("R.string.qg_login_input_account");
            } else if (TextUtils.isEmpty(password)) {
                showToast("R.string.qg_login_input_password");
            } else {
                login(account, password);
            }
        } else if (id == mRegisterView.getId()) {
            // Registration opens as a new page on top of this one.
            QGFragmentManager.getInstance(mActivity).add(new AccountRegisterFragment());
        } else if (id == mTryPlayView.getId()) {
            tryPlay();
        }
    }

    /** 帐号密码登录 */
    protected void login(final String account, final String password) {
        setLoading(true);
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo result) {
                setLoading(false);
                // loginType is "1" for password and visitor logins and "0" for token logins. It is
                // set before onLoginSuccess, so it is current when the follow-up flow starts.
                NutLoginManager.getInstance().loginType = "1";
                // The typed password, not a value from the answer, is what gets saved.
                onLoginSuccess(account, password, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                setLoading(false);
                showToast(msg);
            }
        };
        request.addParameter(new QGParameter(mActivity)
                        .addParameter("username", account)
                        .addParameter("password", password)
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/user/loginByName");
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    /** 游客试玩：服务端生成游客帐号并登录 */
    public void tryPlay() {
        setLoading(true);
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo result) {
                setLoading(false);
                NutLoginManager.getInstance().loginType = "1";
                // Id 40040 with uAge 15 shows the limit dialog and stops with nothing saved; with
                // uAge 0 the login continues.
                if (result.getId() == 40040 && result.getuAge() != 0) {
                    showLimitedDialog(AccountLoginFragment.this, result.getMessage());
                    return;
                }
                // An empty upwd falls back to the top-level authtoken. That token is still saved
                // through the password path, because isToken is false.
                String password = result.getUserdata().getUpwd();
                if (TextUtils.isEmpty(password)) {
                    password = result.getAuthtoken();
                }
                onLoginSuccess(result.getUserdata().getUsername(), password, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                setLoading(false);
                showToast(msg);
            }
        };
        request.addParameter(new QGParameter(mActivity).create()).post()
                .setUrl(Constant.HOST + "/v1/user/registerVisitor");
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    /** 用授权得到的（或保存的）登录 token 登录；type 只用于日志：1 = 授权页返回，0 = 本机保存 */
    public void autoLoginByToken(String authToken, int type) {
        Log.d(TAG, "autoLoginByToken type " + type);
        setLoading(true);
        HttpRequest<QGUserInfo> request = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo result) {
                setLoading(false);
                NutLoginManager.getInstance().loginType = "0";
                // The saved credential is the fresh authtoken from the answer, not the token that
                // was sent, and it is stored through the token path.
                onLoginSuccess(result.getUserdata().getUsername(), result.getAuthtoken(), true);
            }

            @Override
            public void onFailed(int code, String msg) {
                setLoading(false);
                showToast(msg);
            }
        };
        request.addParameter(new QGParameter(mActivity)
                        .addParameter("authToken", authToken)
                        .create()).post()
                .setUrl(Constant.HOST + "/v1/user/autoLogin");
        DataManager.getInstance().requestHttp(request, "userInfo");
    }

    /** 登录（或注册）成功："userInfo" 已保存；记下帐号，再按实名、小号流程走完登录 */
    static void onLoginSuccess(String account, String credential, boolean isToken) {
        // isToken chooses the save routine for the credential; either way the account is saved
        // before the flow starts.
        if (isToken) {
            saveTokenAccountInfo(account, credential);
        } else {
            saveAccountInfo(account, credential);
        }
        // This runs only after saving, so the next step finds the account already stored.
        switchToCerificationFragment(CerificationNode.ON_LOGIN);
    }

    void setLoading(boolean show) {
        // Guarded for calls made before the views are found. The button is disabled while a
        // request is out, so it cannot be tapped to send another.
        if (mLoginButton != null) {
            mLoginButton.setEnabled(!show);
        }
        // 扫脸回调打开的登录窗没有加载条
        if (mActivity instanceof LoginActivity && !mActivity.isFinishing()
                && mActivity.findViewById(getResId("R.id.nut_pb_loading")) != null) {
            // The loading bar shows only when all three checks hold: a LoginActivity, still open,
            // with the loading bar in its layout. Otherwise only the button state changes.
            if (show) {
                showLoading((LoginActivity) mActivity);
            } else {
                hideLoading((LoginActivity) mActivity);
            }
        }
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_account_login";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_login_title";
    }
}
