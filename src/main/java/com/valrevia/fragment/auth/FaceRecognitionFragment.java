/*
 * Shows the face-verification page and drives it from opening to the scan-face web page. On open
 * it reads the arguments and the logged-in user, asks the backend for today's remaining scan
 * count, and keeps the start button disabled until that answer arrives. The user picks a WeChat or
 * Alipay channel, and start then requests a scan-face URL. The response is parsed into a flow id
 * and URL, a local daily counter is bumped, and the current page is replaced by
 * ScanFaceWebFragment. State shared across calls is mRequesting, which blocks duplicate requests,
 * and mRemainScanFaceNum, which decides whether the backend count or the local counter limits
 * attempts.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸识别页面。
 *
 * <p>页面支持两种入口：普通认证流程和独立人脸认证页，两者都展示认证通道、开始认证按钮和“暂不认证”入口，
 * 仅“暂不认证”的文案与点击行为不同。页面打开时会先请求后端获取当前剩余扫脸次数，请求期间禁用开始认证按钮。</p>
 */
public class FaceRecognitionFragment extends AuthBaseFragment {

    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
        String directFaceUrl = "";

        /**
         * Prefers directFaceUrl and falls back to authUrl. With directFaceUrl "" and authUrl "a"
         * it returns "a". The fields start as "", so a failed parse yields empty strings rather
         * than null.
         */
        String getWebUrl() {
            return TextUtils.isEmpty(directFaceUrl) ? authUrl : directFaceUrl;
        }
    }

    private static final String TAG = "FaceRecognitionFragment";

    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;

    private static final String ARG_REAL_NAME = "realName";
    private static final String ARG_PEOPLE_ID = "peopleId";
    private static final String ARG_FROM_SLIDER_FACE_AUTH = "fromSliderFaceAuth";
    /**
     * The full key is this prefix plus uid, "_" and a yyyyMMdd date, so the local counter is per
     * user and starts over each calendar day.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";
    /**
     * Used only when the backend remaining count is unknown, that is when mRemainScanFaceNum is
     * below zero.
     */
    private static final int MAX_DAILY_FACE_COUNT = 5;

    private LinearLayout mWechatChannel;
    private LinearLayout mAlipayChannel;
    private Button mStartButton;
    private TextView mSkipView;
    private View mSkipDashView;
    private View mBackView;
    private TextView mUserNameView;
    private TextView mUserIdView;
    private TextView mRemainCountView;
    private LinearLayout mNoCountPanel;

    private QGUserInfo userInfo;
    private String mRealName = "";
    private String mPeopleId = "";
    private boolean mWechatSelected = true;
    /**
     * Set before the URL request and cleared only on failure or an empty URL. On success the page
     * is replaced, so the flag stays true.
     */
    private boolean mRequesting = false;
    /**
     * True only through newSliderFaceAuthInstance. It sets back support, the skip text and action,
     * whether the title bar shows, and the flag handed to the web page.
     */
    private boolean mFromSliderFaceAuth = false;

    /**
     * Normal-flow entry. The slider flag is not stored, so it reads as false.
     */
    public static FaceRecognitionFragment newInstance(String realName, String peopleId) {
        FaceRecognitionFragment fragment = new FaceRecognitionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REAL_NAME, realName);
        args.putString(ARG_PEOPLE_ID, peopleId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 创建悬浮实名认证弹窗里的人脸识别页面。
     *
     * <p>该入口不会携带旧流程传入的真实姓名和身份证号，页面会展示 SDK 当前登录用户信息，
     * 并提供“暂不认证”按钮给用户放弃本次认证。</p>
     *
     * @return 独立人脸认证页面实例
     */
    public static FaceRecognitionFragment newSliderFaceAuthInstance() {
        FaceRecognitionFragment fragment = new FaceRecognitionFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_SLIDER_FACE_AUTH, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onRootViewInflated(View rootView) {
        // May be null. getRemainTime then sends nothing, and start reports a user error instead of
        // requesting.
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        Bundle args = getArguments();
        if (args != null) {
            mRealName = args.getString(ARG_REAL_NAME, "");
            mPeopleId = args.getString(ARG_PEOPLE_ID, "");
            mFromSliderFaceAuth = args.getBoolean(ARG_FROM_SLIDER_FACE_AUTH, false);
        }
        // Back is supported only in the slider entry.
        mIsSupportBack = mFromSliderFaceAuth;

        mWechatChannel = findView("R.id.nut_face_wechat_channel");
        mAlipayChannel = findView("R.id.nut_face_alipay_channel");
        mStartButton = findView("R.id.nut_face_start");
        mSkipView = findView("R.id.nut_face_skip");
        mSkipDashView = findView("R.id.nut_face_skip_dash");
        mBackView = findView("R.id.nut_face_back");
        mUserNameView = findView("R.id.tv_user_name");
        mUserIdView = findView("R.id.tv_user_id");
        mRemainCountView = findView("R.id.nut_face_remain_count");
        mNoCountPanel = findView("R.id.nut_scan_face_web_failed_times_panel");

        if (mWechatChannel != null) {
            mWechatChannel.setOnClickListener(listener);
        }
        if (mAlipayChannel != null) {
            mAlipayChannel.setOnClickListener(listener);
        }
        if (mStartButton != null) {
            mStartButton.setOnClickListener(listener);
        }
        if (mSkipView != null) {
            mSkipView.setOnClickListener(listener);
        }
        if (mBackView != null) {
            mBackView.setOnClickListener(listener);
        }
        // The order matters: UI adjustments first, then the remaining-count request that disables
        // start, then the identity text, then WeChat as the default channel.
        applySliderFaceAuthUi();
        getRemainTime();
        updateUserInfo();
        setChannelSelected(true);
    }


    @Override
    public void onBackInvoke() {
        // 只有独立人脸认证页支持返回。
        mIsSupportBack = mFromSliderFaceAuth;
        if (mFromSliderFaceAuth) {
            ScanFaceWebFragment.notifyScanFaceClosed();
        }

    }

    @Override
    public void onClicks(int id) {
        // Ids are resolved by resource name on each click and compared in turn.
        if (id == getResId("R.id.nut_face_wechat_channel")) {
            setChannelSelected(true);
        } else if (id == getResId("R.id.nut_face_alipay_channel")) {
            setChannelSelected(false);
        } else if (id == getResId("R.id.nut_face_start")) {
            // The WeChat selection maps to type 2; anything else maps to type 1.
            getScanFaceUrl(mWechatSelected ? AUTH_TYPE_WECHAT : AUTH_TYPE_ALIPAY);
        } else if (id == getResId("R.id.nut_face_skip")) {
            // The slider entry only closes this page. The normal entry ends the whole process when
            // an activity is attached.
            if (mFromSliderFaceAuth) {
                closeSliderFaceAuthPage();
            } else if (mActivity != null) {
                System.exit(0);
            }
        } else if (id == getResId("R.id.nut_face_back") && mFromSliderFaceAuth) {
            closeSliderFaceAuthPage();
        }
    }

    /**
     * 根据入口调整页面控件。
     *
     * <p>两种入口都显示“暂不认证”，普通认证流程中额外提示无法进入游戏；返回按钮始终隐藏，
     * 悬浮弹窗入口下同时隐藏标题栏。</p>
     */
    private void applySliderFaceAuthUi() {
        if (mSkipView != null) {
            mSkipView.setVisibility(View.VISIBLE);
            mSkipView.setText(mFromSliderFaceAuth ? "暂不认证" : "暂不认证(无法进入游戏)");
        }
        if (mSkipDashView != null) {
            mSkipDashView.setVisibility(View.VISIBLE);
        }
        if (mBackView != null) {
            mBackView.setVisibility(View.GONE);
        }

        // The title bar is hidden only for the slider entry; the normal flow keeps it.
        if (mTitleBar != null && mFromSliderFaceAuth) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * 通知 WebView 页扫脸已关闭，并关闭独立人脸认证页面。
     *
     * <p>该方法用于悬浮实名认证弹窗内的“暂不认证”和返回按钮。</p>
     */
    private void closeSliderFaceAuthPage() {
        // Notifies the web page before popping this page.
        ScanFaceWebFragment.notifyScanFaceClosed();
        forceBack();
    }

    /**
     * 获取当前用户今日剩余扫脸次数。
     *
     * <p>请求期间禁用开始认证按钮，返回后根据结果恢复。</p>
     */
    private void getRemainTime() {
        // Without a user there is no request and the button state is left untouched.
        // mRemainScanFaceNum stays -1.
        if (userInfo == null || userInfo.getUserdata() == null) {
            return;
        }
        // Disabled until the count arrives, so start cannot run on a stale limit.
        updateStartButtonState(false);

        //初始化参数
        QGParameter qgParameter = new QGParameter(mActivity)
                .addParameter("uid", userInfo.getUserdata().getUid());
        String param = qgParameter.create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String bean) {
                Log.e(TAG, "getScanFaceUrl response=" + bean);
                // The callback is moved to the UI thread. isFragmentUsable then skips view updates
                // once the page is detached or the activity is finishing or destroyed.
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(bean);
                            // 后端在接口层面返回的是剩余次数
                            final int num = jsonObject.optInt("num", -1);
                            applyRemainCount(num);
                        } catch (JSONException e) {
                            Log.e(TAG, "parse remain count failed: " + e.getMessage());
                            // 剩余次数解析失败时放开按钮，由本地记录的次数兜底限制。
                            updateStartButtonState(true);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int id, final String message) {
                Log.e(TAG, "getScanFaceUrl failed id=" + id + ", message=" + message);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        // On failure start is re-enabled and mRemainScanFaceNum stays -1, so
                        // canStartScanFaceToday falls back to the local counter.
                        updateStartButtonState(true);
                        showToast(message);
                    }
                });
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/getRemainScanFaceNum");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * 根据是否存在剩余次数，切换有限次数提示和无次数提示。
     *
     * @param num 接口返回的剩余扫脸次数
     */
    private void applyRemainCount(int num) {
        // A value of 0 or more makes the backend count decide canStartScanFaceToday. For example,
        // 3 shows "3 次" and enables start, while 0 shows the no-count panel and disables it.
        mRemainScanFaceNum = num;
        if (num <= 0) {
            if (mRemainCountView != null) mRemainCountView.setVisibility(View.GONE);
            if (mNoCountPanel != null) mNoCountPanel.setVisibility(View.VISIBLE);
            updateStartButtonState(false);
        } else {
            if (mNoCountPanel != null) mNoCountPanel.setVisibility(View.GONE);
            if (mRemainCountView != null) {
                mRemainCountView.setVisibility(View.VISIBLE);
                mRemainCountView.setText("今日剩余认证次数：" + num + " 次");
            }
            updateStartButtonState(true);
        }
    }

    /**
     * -1 means the backend count is unknown.
     */
    private int mRemainScanFaceNum = -1;

    private void getScanFaceUrl(final int authType) {
        Log.e(TAG, "getScanFaceUrl start authType=" + authType);
        if (userInfo == null || userInfo.getUserdata() == null) {
            Log.e(TAG, "getScanFaceUrl blocked: userInfo is empty");
            showToast("用户信息异常，请重新登录");
            return;
        }
        // Checks run in order: user present, no request in flight, daily limit left.
        if (mRequesting) {
            Log.e(TAG, "getScanFaceUrl blocked: requesting");
            return;
        }
        if (!canStartScanFaceToday()) {
            Log.e(TAG, "getScanFaceUrl blocked: daily count limit, todayCount=" + getTodayScanFaceCount());
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        // Set before posting so a second tap during the request is rejected.
        mRequesting = true;
        updateStartButtonState(false);

        // 初始化参数
        QGParameter qgParameter = new QGParameter(mActivity)
                .addParameter("authType", String.valueOf(authType))
                .addParameter("uid", userInfo.getUserdata().getUid());
        String param = qgParameter.create();

        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(final String bean) {
                Log.e(TAG, "getScanFaceUrl response=" + bean);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        ScanFaceInfo scanFaceInfo = parseScanFaceInfo(bean);
                        String webUrl = scanFaceInfo.getWebUrl();
                        Log.e(TAG, "parsed scan face info flowId=" + scanFaceInfo.flowId
                                + ", authUrl=" + scanFaceInfo.authUrl
                                + ", directFaceUrl=" + scanFaceInfo.directFaceUrl
                                + ", webUrl=" + webUrl);
                        if (TextUtils.isEmpty(webUrl)) {
                            // An empty URL ends the attempt, so the guard is cleared and start
                            // becomes clickable again.
                            mRequesting = false;
                            updateStartButtonState(true);
                            showToast("获取人脸识别链接失败");
                            return;
                        }
                        // An empty flowId still opens the page. openScanFaceUrl then saves no
                        // pending record and uses the raw URL without callback parameters.
                        if (TextUtils.isEmpty(scanFaceInfo.flowId)) {
                            Log.e(TAG, "scan face flowId is empty, open web page for debug. url=" + scanFaceInfo.authUrl);
                        }
                        // Counted only once a usable URL exists. mRemainScanFaceNum is not
                        // decremented here.
                        recordScanFaceCount();
                        openScanFaceUrl(webUrl, scanFaceInfo.flowId, authType);
                    }
                });
            }

            @Override
            public void onFailed(int id, final String message) {
                Log.e(TAG, "getScanFaceUrl failed id=" + id + ", message=" + message);
                runOnUiThreadIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFragmentUsable()) {
                            return;
                        }
                        mRequesting = false;
                        updateStartButtonState(true);
                        showToast(message);
                    }
                });
            }
        }.addParameter(param).post().setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * All of these must hold before any view is touched from an async callback.
     */
    private boolean isFragmentUsable() {
        return isAdded() && getActivity() != null && mActivity != null && !mActivity.isFinishing()
                && !mActivity.isDestroyed();
    }

    /**
     * 记录当前选中的认证通道，并切换微信/支付宝通道高亮样式。
     */
    private void setChannelSelected(boolean wechatSelected) {
        mWechatSelected = wechatSelected;
        // The selection is stored even when the channel views are missing, so start still uses it.
        if (mWechatChannel == null || mAlipayChannel == null) {
            return;
        }
        mWechatChannel.setBackgroundResource(getResId(wechatSelected ?
                "R.drawable.nut_face_channel_selected_bg" : "R.drawable.nut_face_channel_default_bg"));
        mAlipayChannel.setBackgroundResource(getResId(wechatSelected ?
                "R.drawable.nut_face_channel_default_bg" : "R.drawable.nut_face_channel_selected_bg"));
    }

    /**
     * 解析扫脸接口返回的数据。
     *
     * <p>字段可能放在 data 内，也可能直接放在顶层，还可能直接返回 URL。这里统一解析成
     * flowId 和认证地址。</p>
     */
    private ScanFaceInfo parseScanFaceInfo(String response) {
        ScanFaceInfo result = new ScanFaceInfo();
        // An empty body leaves every field empty, which makes the caller show the link-failure
        // toast.
        if (TextUtils.isEmpty(response)) {
            return result;
        }
        String value = response.trim();
        // A body that does not start with "{" is taken as the URL itself.
        if (!value.startsWith("{")) {
            result.authUrl = value;
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            // When a "data" object exists, only its fields are read and top-level fields are
            // ignored.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                fillScanFaceInfo(result, data);
            } else {
                fillScanFaceInfo(result, jsonObject);
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private void fillScanFaceInfo(ScanFaceInfo info, JSONObject jsonObject) {
        info.flowId = jsonObject.optString("flowId");
        info.directFaceUrl = jsonObject.optString("directFaceUrl");
        // Takes the first non-empty value among the keys in order. If both "url" and "link" are
        // set, "url" wins.
        info.authUrl = getUrlFromJson(jsonObject);
    }

    private String getUrlFromJson(JSONObject jsonObject) {
        String[] keys = new String[]{"authUrl", "originalUrl", "url", "scanFaceUrl", "faceUrl", "redirectUrl", "link"};
        for (String key : keys) {
            String value = jsonObject.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * 跳转扫脸 H5 页面。
     *
     * <p>有 flowId 时先通过 {@link CheckResultFragment} 保存待处理的扫脸记录，并为打开地址补充回调参数。</p>
     */
    private void openScanFaceUrl(String url, String flowId, int authType) {
        Log.e(TAG, "openScanFaceUrl url=" + url + ", flowId=" + flowId + ", authType=" + authType);
        // The pending record is saved only when a flowId exists.
        if (!TextUtils.isEmpty(flowId)) {
            CheckResultFragment.savePendingScanFace(mActivity, flowId, authType);
        }
        // Replaces this page rather than stacking on it. The callback parameters are appended only
        // when flowId is non-empty.
        QGFragmentManager.getInstance(mActivity).replaceCurrent(
                ScanFaceWebFragment.newInstance(flowId, authType,
                        TextUtils.isEmpty(flowId) ? url : CheckResultFragment.appendCallbackUrl(url, flowId, authType),
                        mFromSliderFaceAuth)
        );
    }

    /**
     * 判断当前用户今天是否还能开始人脸识别。
     */
    private boolean canStartScanFaceToday() {
        // A known backend count wins: 2 allows, 0 blocks. Only at -1 is the local count compared
        // with 5, so 4 allows and 5 blocks.
        if (mRemainScanFaceNum >= 0) {
            return mRemainScanFaceNum > 0;
        }
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    /**
     * 本地记录今日已提交扫脸链接的次数，作为后端剩余次数不可用时的兜底限制。
     */
    private void recordScanFaceCount() {
        // Reads today's stored value, adds one and writes it back as a string under the same dated
        // key.
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    /**
     * 获取本地记录的今日扫脸次数快照。
     */
    private int getTodayScanFaceCount() {
        // A missing or non-numeric stored value counts as 0.
        String value = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.valueOf(value);
        } catch (Exception ignored) {
            return 0;
        }
    }

    private String getTodayScanFaceCountKey() {
        // Without a user every attempt shares the "unknown" counter. The date uses the device's
        // default time zone.
        String uid = userInfo == null || userInfo.getUserdata() == null ? "unknown" : userInfo.getUserdata().getUid();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + day;
    }

    /**
     * 统一控制开始认证按钮可点态，避免请求中或次数查询中重复触发。
     */
    private void updateStartButtonState(boolean enabled) {
        // The disabled state is also shown visually at 60% opacity.
        if (mStartButton != null) {
            mStartButton.setEnabled(enabled);
            mStartButton.setAlpha(enabled ? 1.0f : 0.6f);
        }
    }

    /**
     * 填充页面顶部身份信息。
     *
     * <p>普通认证入口优先展示调用方传入的真实姓名和身份证号；悬浮实名认证入口传入为空时，
     * 使用本地保存的登录用户信息，并通过脱敏方法避免敏感信息完整展示。</p>
     */
    private void updateUserInfo() {
        if (mUserNameView != null) {
            mUserNameView.setText(maskName(getDisplayRealName()));
        }
        if (mUserIdView != null) {
            mUserIdView.setText(maskIdCard(getDisplayPeopleId()));
        }
    }

    /**
     * A name passed as an argument wins. The slider entry passes none, so the logged-in user's
     * name is used.
     */
    private String getDisplayRealName() {
        if (!TextUtils.isEmpty(mRealName)) {
            return mRealName;
        }
        return userInfo == null ? "" : userInfo.getTrueName();
    }

    private String getDisplayPeopleId() {
        if (!TextUtils.isEmpty(mPeopleId)) {
            return mPeopleId;
        }
        return userInfo == null ? "" : userInfo.getIdCard();
    }

    /**
     * Keeps the first character and stars the rest, so a three-character name becomes first
     * character plus "**". Text already containing "*" is returned as is, a single character gets
     * "*" appended, and empty input shows "--".
     */
    private String maskName(String realName) {
        if (TextUtils.isEmpty(realName)) {
            return "--";
        }
        String value = realName.trim();
        if (value.contains("*")) {
            return value;
        }
        int length = value.length();
        if (length <= 1) {
            return value + "*";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(value.charAt(0));
        for (int i = 1; i < value.length(); i++) {
            builder.append("*");
        }
        return builder.toString();
    }

    /**
     * Up to 6 characters are shown unmasked. From 7 to 10 it keeps the first 3 and last 2 around
     * "****", so "12345678" becomes "123****78". Longer values keep the first 6 and last 2 around
     * eight stars.
     */
    private String maskIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return "--";
        }
        String value = idCard.trim();
        if (value.length() <= 6) {
            return value;
        }
        if (value.length() <= 10) {
            return value.substring(0, 3) + "****" + value.substring(value.length() - 2);
        }
        return value.substring(0, 6) + "********" + value.substring(value.length() - 2);
    }

    private void updateRemainCount() {
        if (mRemainCountView != null) {
            int remain = Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount());
            if (remain > 0) {
                mRemainCountView.setText("今日剩余认证次数：" + remain + " 次");
            } else if (remain == 0) {
                mRemainCountView.setVisibility(View.GONE);
                mNoCountPanel.setVisibility(View.VISIBLE);
                mStartButton.setEnabled(false);
            }
        }
    }

    @Override
    protected String getRootName() {
        // The layout is resolved by name.
        return "R.layout.nut_face_recognition_fragment_new";
    }

    @Override
    protected String getTitle() {
        // Empty title; the slider entry also hides the title bar.
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        // The root fills its parent.
        return true;
    }

}
