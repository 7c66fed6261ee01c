/*
 * Runs one of five account edits, chosen by the 'from' extra of the hosting activity's intent.
 * onRootViewInflated resolves the mode and the target phone number and shows only the inputs that
 * mode uses. The code button requests a verification code, and the submit button builds the
 * matching request to the auth API. On success done() patches the cached 'userInfo' user data, or
 * re-saves the stored credentials after a password change, then closes the activity.
 */
package com.valrevia.fragment.usercenter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.toast.Toaster;
import com.valrevia.view.QGEditText;

/**
 * 用户中心的帐号设置页（TempActivty 按 from 打开）：slider_modify 凭原密码改密码，slider_modify_new 凭发到绑定手机
 * （extra）的验证码改密码，slider_setName 给游客帐号设帐号名，slider_bind 绑定手机，slider_unbind 凭发到绑定手机的
 * 验证码解绑。成功后登录信息跟着改，setResult(1) 关闭，用户中心随之刷新。
 */
public class AccountSettingFragment extends BaseFragment {
    /**
     * Mode key from the intent; it must be non-null because onRootViewInflated calls startsWith on
     * it.
     */
    private String from;
    /**
     * Number that receives verification codes in every mode except bind.
     */
    private String mobile;
    private QGEditText mPhoneEdit;
    private QGEditText mCodeEdit;
    private QGEditText mOldPasswordEdit;
    private QGEditText mNewPasswordEdit;
    private QGEditText mUsernameEdit;
    private Button mCodeButton;
    private Button mSubmitButton;

    @Override
    protected void onRootViewInflated(View root) {
        from = mActivity.getIntent().getStringExtra("from");
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // In slider_modify_new the number comes from the intent's 'extra'; every other mode reads
        // the cached user info, which must already be stored under 'userInfo'.
        mobile = "slider_modify_new".equals(from) ? mActivity.getIntent().getStringExtra("extra") : userInfo.getUserdata().getMobile();
        mPhoneEdit = findView("R.id.qg_account_phone");
        mCodeEdit = findView("R.id.qg_account_code");
        mOldPasswordEdit = findView("R.id.qg_account_old_password");
        mNewPasswordEdit = findView("R.id.qg_account_new_password");
        mUsernameEdit = findView("R.id.qg_account_username");
        mCodeButton = findView("R.id.qg_account_get_code");
        mSubmitButton = findView("R.id.qg_account_submit");
        // These modes prove identity with a code sent to the known number rather than to a typed
        // phone.
        boolean byCode = "slider_modify_new".equals(from) || "slider_unbind".equals(from);
        mPhoneEdit.setVisibility("slider_bind".equals(from) ? View.VISIBLE : View.GONE);
        findView("R.id.qg_account_code_row").setVisibility(byCode || "slider_bind".equals(from) ? View.VISIBLE : View.GONE);
        mOldPasswordEdit.setVisibility("slider_modify".equals(from) ? View.VISIBLE : View.GONE);
        // startsWith covers both slider_modify and slider_modify_new, so both show the
        // new-password field, while only slider_modify shows the old one.
        mNewPasswordEdit.setVisibility(from.startsWith("slider_modify") ? View.VISIBLE : View.GONE);
        mUsernameEdit.setVisibility("slider_setName".equals(from) ? View.VISIBLE : View.GONE);
        ((TextView) findView("R.id.qg_account_tips")).setText(byCode ? getString("R.string.qg_account_code_to") + mobile : "");
        mCodeButton.setOnClickListener(listener);
        mSubmitButton.setOnClickListener(listener);
    }

    @Override
    public void onClicks(int id) {
        if (id == mCodeButton.getId()) {
            // 1 绑定，2 解绑，3 改密码
            int sendType = "slider_bind".equals(from) ? 1 : "slider_unbind".equals(from) ? 2 : 3;
            // Bind sends the code to the phone just typed, and the other modes send it to mobile.
            requestIdentfyingCode(mCodeEdit, mCodeButton, sendType == 1 ? text(mPhoneEdit) : mobile, sendType, 0);
            return;
        }
        if (id != mSubmitButton.getId()) {
            return;
        }
        // Every request carries the uid, and the branches below only add the fields each mode
        // needs.
        QGParameter parameter = new QGParameter(mActivity).addParameter("uid", NutManager.getUID());
        String path;
        if ("slider_setName".equals(from)) {
            path = "/v1/auth/setUsername";
            parameter.addParameter("username", text(mUsernameEdit));
        } else if ("slider_bind".equals(from)) {
            path = "/v1/auth/bindPhone";
            parameter.addParameter("phone", text(mPhoneEdit)).addParameter("code", text(mCodeEdit));
        } else if ("slider_unbind".equals(from)) {
            path = "/v1/auth/unbindPhone";
            parameter.addParameter("code", text(mCodeEdit));
        } else {
            // This branch is the fallback for slider_modify, slider_modify_new and any unlisted
            // mode: the old password proves identity in slider_modify, and a code does in the
            // rest.
            path = "/v1/auth/modifyPassword";
            parameter.addParameter("newPassword", text(mNewPasswordEdit));
            if ("slider_modify".equals(from)) {
                parameter.addParameter("oldPassword", text(mOldPasswordEdit));
            } else {
                parameter.addParameter("code", text(mCodeEdit));
            }
        }
        // The button stays disabled until either callback returns, so one click sends one request.
        mSubmitButton.setEnabled(false);
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                mSubmitButton.setEnabled(true);
                done();
            }

            @Override
            public void onFailed(int code, String msg) {
                mSubmitButton.setEnabled(true);
                showToast(msg);
            }
        };
        request.addParameter(parameter.create()).post().setUrl(Constant.HOST + path);
        DataManager.getInstance().requestHttp(request);
    }

    private void done() {
        // Edits the cached user object in place, so later readers of 'userInfo' see the new name
        // or number without a reload.
        QGUserInfo.UserData user = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata();
        if ("slider_setName".equals(from)) {
            user.setUsername(text(mUsernameEdit));
        } else if ("slider_bind".equals(from)) {
            user.setMobile(text(mPhoneEdit));
        } else if ("slider_unbind".equals(from)) {
            user.setMobile("");
        } else {
            // 记住的帐号密码也换成新的，下次登录才对
            saveAccountInfo(NutManager.getRealUserName(), text(mNewPasswordEdit));
        }
        Toaster.showShort(getString("R.string.qg_account_done"));
        mActivity.setResult(1);
        mActivity.finish();
    }

    /**
     * Trims every field, so leading or trailing spaces in a new password are dropped before it is
     * sent and saved.
     */
    private static String text(QGEditText edit) {
        return edit.getText().toString().trim();
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_account_setting";
    }

    @Override
    protected String getTitle() {
        // Any mode not listed here, including both modify modes, gets the modify-password title.
        if ("slider_setName".equals(from)) {
            return "R.string.qg_account_set_name_title";
        } else if ("slider_bind".equals(from)) {
            return "R.string.qg_account_bind_title";
        } else if ("slider_unbind".equals(from)) {
            return "R.string.qg_account_unbind_title";
        }
        return "R.string.qg_account_modify_title";
    }
}
