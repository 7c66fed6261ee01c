/*
 * Runs a real-name verification screen in which a name and an ID number are typed, and submit is
 * enabled only while both are non-blank. Submitting posts them with the user's uid to the
 * checkRealName endpoint. On success the shared user info object is updated and an age is
 * recorded. The result then goes to face recognition, to a limited-entry exit, or to a follow-up
 * chosen by the host activity type. State is shared through DataManager's "userInfo" and
 * "initData" entries and NutLoginManager's isFromLimited flag, which the back, skip and
 * limited-exit paths clear. initView must run from onRootViewInflated before any click, because it
 * fills every view field.
 */
package com.valrevia.fragment.auth;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevia.activity.CertificationActivity;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.WriteTimeUtils;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Each view field below is filled in initView by a resource-name lookup and may stay null if the
 * layout lacks that view, which is why every use is null-checked.
 */
public class RealNameAuthFragment extends AuthBaseFragment {

    private EditText mRealNameView;
    private EditText mIdCardView;
    private Button mSubmit;
    private TextView mSkip;
    private TextView mAgreement;
    private TextView mPolicyText;
    /**
     * Read once from DataManager when the view is built; the success handler writes the verified
     * name, ID number and age back into this same object, and a null value makes submit do
     * nothing.
     */
    private QGUserInfo userInfo;

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected void onRootViewInflated(View container) {
        initView();
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_realname_auth_fragment";
    }

    private void initView() {
        mRealNameView = (EditText) findView("R.id.nut_realname_name_input");
        mIdCardView = (EditText) findView("R.id.nut_realname_id_input");
        mSubmit = (Button) findView("R.id.nut_realname_submit");
        mSkip = (TextView) findView("R.id.nut_realname_skip");
        mAgreement = (TextView) findView("R.id.nut_realname_agreement");
        mPolicyText = (TextView) findView("R.id.nut_realname_policy_text");
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        if (mIdCardView != null) {
            // Caps typed input at 18 characters; changeButtonState checks only for non-blank text,
            // so a shorter ID still enables submit and reaches the server.
            mIdCardView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
        }
        if (mSubmit != null) {
            mSubmit.setOnClickListener(listener);
        }
        if (mSkip != null) {
            mSkip.setOnClickListener(listener);
        }
        if (mAgreement != null) {
            // 设置点击事件监听器
            mAgreement.setOnClickListener(listener);
            // Any failure here, such as a missing initData or product config, is swallowed and
            // leaves the layout's own agreement text in place.
            try {
                String agreementTit = ((InitData) DataManager.getInstance().getData("initData")).getProductconfig()
                        .getIdverifyTipTit();
                if (!TextUtils.isEmpty(agreementTit)) {
                    mAgreement.setText(agreementTit);
                }
            } catch (Exception e) {
            }
        }

        setupPolicyText();

        // One watcher serves both inputs, so editing either field re-evaluates the button against
        // the current contents of both.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeButtonState();
            }
        };
        if (mRealNameView != null) {
            mRealNameView.addTextChangedListener(textWatcher);
        }
        if (mIdCardView != null) {
            mIdCardView.addTextChangedListener(textWatcher);
        }

        // Back navigation is turned off for this screen; onBackInvoke sets the same flag false
        // again and also clears the limited-entry flag.
        mIsSupportBack = false;

        //初始化按钮初始状态
        changeButtonState();
    }

    // 设置政策文本
    private void setupPolicyText() {
        // 检查mPolicyText是否为null
        if (mPolicyText != null && !TextUtils.isEmpty(mPolicyText.getText())) {
            String fullText = mPolicyText.getText().toString();
            String targetText = "《国家新闻出版署关于进一步严格管理 切实防止未成年人沉迷网络游戏的通知》";
            // Only the first occurrence of the title becomes a link; if the layout text does not
            // contain it, the text is left plain.
            int start = fullText.indexOf(targetText);
            if (start < 0) {
                return;
            }
            int end = start + targetText.length();

            // 创建 SpannableString
            SpannableString spannableString = new SpannableString(fullText);

            // 设置点击事件
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 处理点击事件
                    openCertificationAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false); // 去除下划线
                }
            };
            // Exclusive at both ends, so text inserted next to the range does not join the link.
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置文本颜色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#1677FF"));
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置 TextView
            mPolicyText.setText(spannableString);
            // Without LinkMovementMethod the TextView does not route touches to the ClickableSpan,
            // so the title would be coloured but not respond.
            mPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
            mPolicyText.setHighlightColor(Color.TRANSPARENT); // 去除点击时的背景色变化
        }
    }

    public void changeButtonState() {
        if (mSubmit == null || mRealNameView == null || mIdCardView == null) {
            return;
        }
        // Whitespace-only input counts as empty because of trim; for example, a name of two spaces
        // with any ID keeps the button disabled at 0.6 alpha.
        boolean enable = mRealNameView.getText().toString().trim().length() > 0 &&
                mIdCardView.getText().toString().trim().length() > 0;
        mSubmit.setEnabled(enable);
        mSubmit.setAlpha(enable ? 1.0f : 0.6f);
    }

    @Override
    public void onBackInvoke() {
        mIsSupportBack = false;
        NutLoginManager.getInstance().isFromLimited = false;
    }

    @Override
    public void onClicks(int viewId) {
        // Checks run in the order submit, skip, agreement; a null view is skipped, so an absent
        // button never matches.
        if (mSubmit != null && viewId == mSubmit.getId()) {
            identification();
        } else if (mSkip != null && viewId == mSkip.getId()) {
            skipCertification();
        } else if (mAgreement != null && viewId == mAgreement.getId()) {
            openCertificationAgreement();
        }
    }

    private void identification() {
        if (userInfo == null) {
            return;
        }
        if (mRealNameView == null || mIdCardView == null) {
            return;
        }
        final String realName = mRealNameView.getText().toString().trim();
        final String idCard = mIdCardView.getText().toString().trim();
        // Emptiness is checked again here, since the disabled button is the only other guard.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            showToast("R.string.toast_text_error_msg_cert");
            return;
        }

        // The uid comes from userInfo.getUserdata(); the null checks above keep a missing userInfo
        // from reaching this point.
        String param = new QGParameter(mActivity)
                .addParameter("realName", realName)
                .addParameter("peopleId", idCard)
                .addParameter("uid", userInfo.getUserdata().getUid()).create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String response) {
                // Both callbacks hop to the UI thread before touching views or showing a toast,
                // because the response may arrive on another thread.
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        handleIdentificationSuccess(response, realName, idCard);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/checkRealName");
        DataManager.getInstance().requestHttp(request);
    }

    private void handleIdentificationSuccess(String response, String realName, String idCard) {
        // The result is dropped if the host is gone or finishing, so no view or activity call runs
        // on a closing screen.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // Stays "0" unless the age is known: from the ID number for the ExSuccess response, else
        // from the numeric age field of the JSON response.
        String age = "0";
        if (userInfo != null) {
            userInfo.setCheckrealname(0);
            userInfo.setTrueName(realName);
            userInfo.setIdCard(idCard);
            try {
                // The literal body "ExSuccess" carries no JSON, so the age is derived locally from
                // the ID digits; any other body is parsed as JSON.
                if ("ExSuccess".equals(response)) {
                    age = String.valueOf(getAge(idCard));
                    userInfo.setuAge(Integer.valueOf(age));
                } else {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null && jsonObject.has("age")) {
                        age = jsonObject.optString("age");
                        // A non-numeric age throws; the catch then keeps "0", and the steps
                        // below still run.
                        userInfo.setuAge(Integer.valueOf(age));
                    }
                }
            } catch (Exception e) {
                age = "0";
            }

            String from = getFromExtra();
            // Only these two entry sources re-initialise the slider notice manager; getFromExtra
            // yields "" when the intent has no such extra.
            if ("slienceLogin_cert".equals(from) || "slienceLogin_tryplay".equals(from)) {
                SliderBarNoticeManager.getInstance(mActivity).init();
            }

            // Check levels 2 and 3 hand name and ID to face recognition and stop here; the
            // limited-entry exit is tried only when no face step is needed.
            if (isNeedFaceRecognition()) {
                QGFragmentManager.getInstance(mActivity).replaceCurrent(FaceRecognitionFragment.newInstance(realName, idCard));
                return;
            } else if (NutLoginManager.getInstance().isFromLimited) {
                restoreAuthWindowNow();
                mActivity.finish();
                NutLoginManager.getInstance().isFromLimited = false;
                return;
            }
        }

        // Reached when userInfo is null or when neither early return above fired; the host
        // activity's type picks the follow-up.
        if (mActivity instanceof LoginActivity) {
            handleLoginActivitySuccess();
        } else if (mActivity instanceof TempActivty) {
            handleTempActivitySuccess(age);
        } else {
            showToast("R.string.toast_text_authentication_success");
            restoreAuthWindowNow();
            forceBack();
        }
    }

    private boolean isNeedFaceRecognition() {
        // A null userInfo or any level other than 2 or 3 gives false.
        if (userInfo != null && userInfo.getCheckRealNameLevel() == 2) {
            return true;
        }
        if (userInfo != null && userInfo.getCheckRealNameLevel() == 3) {
            return true;
        }
        return false;
    }

    private void handleLoginActivitySuccess() {
        if (NutLoginManager.getInstance().isFromLimited) {
            restoreAuthWindowNow();
            forceBack();
            NutLoginManager.getInstance().isFromLimited = false;
            return;
        }

        // userInfo is read again from DataManager instead of the field, to inspect its bound
        // accounts.
        QGUserInfo currentUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (currentUserInfo != null && currentUserInfo.getUserdata() != null) {
            List<QGUserInfo.BindUsers> bindUserList = currentUserInfo.getUserdata().getBindUsers();
            if (bindUserList == null) {
                restoreAuthWindowNow();
                mActivity.finish();
                return;
            }
            int autoLoginPos = -1;
            // There is no break, so the last bound user with autoLogin 1 wins; for example, flags
            // [1,0,1] give autoLoginPos 2.
            for (int i = 0; i < bindUserList.size(); i++) {
                if (bindUserList.get(i).getAutoLogin() == 1) {
                    autoLoginPos = i;
                }
            }
            // Only an ACTIVE auto-login account is logged in directly with its token; otherwise
            // the account switcher is added from the Runnable passed to restoreAuthWindowAnimated.
            if (autoLoginPos != -1 && "ACTIVE".equals(bindUserList.get(autoLoginPos).getSale())) {
                restoreAuthWindowNow();
                getAccount(bindUserList.get(autoLoginPos).getAuthToken(), "ACTIVE");
            } else {
                restoreAuthWindowAnimated(new Runnable() {
                    @Override
                    public void run() {
                        QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                    }
                });
            }
        } else {
            restoreAuthWindowNow();
            mActivity.finish();
        }
    }

    private void handleTempActivitySuccess(String age) {
        // "from" is read straight from the intent here, without the null guards of getFromExtra.
        String from = mActivity.getIntent().getStringExtra("from");
        if ("slider_cert".equals(from)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderBarNoticeManager.getInstance(mActivity).retry();
                }
            });
        } else if ("guest_cert".equals(from)) {
            // age is "0" when unknown, so the minor dialog appears only for a known age from 1 to
            // 17; for example, "16" shows it, while "18" and "0" do not.
            if (!TextUtils.isEmpty(age) && Integer.valueOf(age) > 0 && Integer.valueOf(age) < 18) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WriteTimeUtils.getInstance().showDiaLog(mActivity, 3);
                    }
                });
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SliderBarNoticeManager.getInstance(mActivity).reloadWebView();
                }
            });
        }
        // Result code 1 is set on every TempActivty path, including unrecognised "from" values,
        // before the activity finishes.
        mActivity.setResult(1);
        restoreAuthWindowNow();
        mActivity.finish();
    }

    private void skipCertification() {
        NutLoginManager.getInstance().isFromLimited = false;
        if (mActivity != null) {
            restoreAuthWindowNow();
            // Skipping ends the whole process after the window restore; the limited-entry flag was
            // already cleared above.
            System.exit(0);
        }
    }

    private void openCertificationAgreement() {
        Intent intent = new Intent();
        // Both the agreement tap and the policy-text link open CertificationActivity with "from"
        // set to "CERT".
        intent.putExtra("from", "CERT");
        intent.setClass(mActivity, CertificationActivity.class);
        mActivity.startActivity(intent);
    }

    private String getFromExtra() {
        String from = "";
        // A null host activity, or any other exception, leaves the default "".
        try {
            if(mActivity.getIntent() !=null){
                if(mActivity.getIntent().getExtras() != null){
                    from = mActivity.getIntent().getExtras().getString("from", "");
                }
            }
        } catch (Exception e) {
        }
        return from;
    }

    /**
     * 根据身份证号获取年龄
     * @param idCard 身份证号
     * @return 年龄
     */
    public int getAge(String idCard) {
        // Returns 0 when the ID is shorter than 14 characters or the slices are not digits.
        // Example: a birth date 20 years before tomorrow gives 19, 20 years before today gives 20.
        int age = 0;
        try {
            // 截取出生年月日
            int birthYear = Integer.valueOf(idCard.substring(6, 10));
            int birthMonth = Integer.valueOf(idCard.substring(10, 12));
            int birthDay = Integer.valueOf(idCard.substring(12, 14));
            // 获取当前年月日
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);

            // 计算年龄：今年生日未到减一岁
            age = currentYear - birthYear;
            // Month and day are compared as MMDD numbers; born 0615 with today 0610 gives 615 >
            // 610, so the birthday has not come yet and the age drops by one.
            if (birthMonth * 100 + birthDay > (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        } catch (Exception e) {
        }

        return age;
    }

}
