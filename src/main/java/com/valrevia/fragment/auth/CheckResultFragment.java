package com.valrevia.fragment.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.utils.QGSdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 人脸识别结果页。
 * 负责调用 checkScanFaceResult 轮询结果，并维护查询中/成功/失败三种状态。
 */
public class CheckResultFragment extends AuthBaseFragment {

    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;
    /**
     * These three values serve as the bundle argument for the starting state and as the return
     * value of the status parsers.
     */
    private static final int RESULT_STATE_QUERY = 0;
    private static final int RESULT_STATE_SUCCESS = 1;
    private static final int RESULT_STATE_FAILED = -1;
    /**
     * Client-side daily limit; it is used only when the server has sent no "num" field, and it
     * also gates starting a new scan URL request.
     */
    private static final int MAX_DAILY_FACE_COUNT = 5;
    /**
     * Number of result queries made before the failed page is shown.
     */
    private static final int MAX_QUERY_COUNT = 3;
    private static final String ARG_FLOW_ID = "flowId";
    private static final String ARG_AUTH_TYPE = "authType";
    private static final String ARG_AUTH_URL = "authUrl";
    private static final String ARG_RESULT_STATE = "resultState";
    private static final String ARG_REMAIN_COUNT = "remainCount";
    private static final String ARG_ALLOW_CLOSE = "allowClose";
    private static final String CALLBACK_SCHEME = "valrevia";
    private static final String CALLBACK_HOST = "scanFaceResult";
    /**
     * Stored so that a callback link arriving without query parameters can still recover which
     * flow and channel it belongs to.
     */
    private static final String PENDING_FLOW_ID_KEY = "nut_scan_face_pending_flow_id";
    private static final String PENDING_AUTH_TYPE_KEY = "nut_scan_face_pending_auth_type";
    /**
     * Full key is this prefix, then the uid, "_", and the day as yyyyMMdd, so each user gets a new
     * counter every local day.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";

    private String mFlowId = "";
    private int mAuthType = AUTH_TYPE_ALIPAY;
    private int mInitialResultState = RESULT_STATE_QUERY;
    private int mQueryCount = 0;
    /**
     * A value of -1 means the server has not reported a remaining count; getRemainCount then falls
     * back to the local count.
     */
    private int mRemainCount = -1;
    /**
     * mQuerying is true while a request is in flight, and mRetryPending while a delayed retry is
     * queued; both block new queries.
     */
    private boolean mQuerying = false;
    private boolean mRetryPending = false;
    private boolean mAllowClose = false;
    /**
     * Filled by saveScanFaceResult and read by notifyResultOrClosedIfNeeded, which uses
     * mResultNotified so it reports only once.
     */
    private boolean mHasScanFaceResult = false;
    private boolean mLastScanFaceSuccess = false;
    private boolean mResultNotified = false;

    private TextView mQueryCountView;
    private TextView mChannelStatusText;
    private TextView mStepJumpText;
    private TextView mPageTitle;
    private View mQueryContent;
    private View mSuccessContent;
    private View mFailedContent;
    private View mQueryBottom;
    private View mSuccessBottom;
    private View mFailedBottom;
    private TextView mSuccessLevel;
    private TextView mSuccessChannel;
    private TextView mSuccessTime;
    private TextView mFailedTimesLabel;
    private TextView mFailedTimes;
    private View mFailedTimesPanel;
    private View mFailedActionRow;
    private Button mCancelButton;
    private Button mSuccessEnter;
    private Button mFailedChangeChannel;
    private Button mFailedRetry;
    private QGUserInfo mUserInfo;
    /**
     * Prevents duplicate getScanFaceUrl requests; it is reset only on the failure path, because
     * success replaces this fragment.
     */
    private boolean mRequestingScanUrl = false;

    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // Must be cleared before querying, because queryScanFaceResult returns at once while
            // mRetryPending is still true.
            mRetryPending = false;
            queryScanFaceResult();
        }
    };

    /**
     * Shorthand with an empty auth URL and allowClose false.
     */
    public static CheckResultFragment newInstance(String flowId, int authType) {
        return newInstance(flowId, authType, "", false);
    }

    public static CheckResultFragment newInstance(String flowId, int authType, String authUrl) {
        return newInstance(flowId, authType, authUrl, false);
    }

    /**
     * The allowClose flag changes the button labels, the exit path and whether the result is
     * reported to ScanFaceWebFragment.
     */
    public static CheckResultFragment newInstance(String flowId, int authType, String authUrl, boolean allowClose) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putString(ARG_AUTH_URL, authUrl);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_QUERY);
        bundle.putBoolean(ARG_ALLOW_CLOSE, allowClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a page that opens straight on success without any query; allowClose is not set, so it
     * reads as false.
     */
    public static CheckResultFragment newSuccessResult(String flowId, int authType) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_SUCCESS);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The remainCount value seeds mRemainCount, so the failed page can show the server's count
     * with no further request.
     */
    public static CheckResultFragment newFailedResult(String flowId, int authType, int remainCount) {
        CheckResultFragment fragment = new CheckResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FLOW_ID, flowId);
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_RESULT_STATE, RESULT_STATE_FAILED);
        bundle.putInt(ARG_REMAIN_COUNT, remainCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getRootName() {
        return "R.layout.nut_check_result_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    @Override
    protected void onRootViewInflated(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mFlowId = bundle.getString(ARG_FLOW_ID, "");
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, AUTH_TYPE_ALIPAY);
            mInitialResultState = bundle.getInt(ARG_RESULT_STATE, RESULT_STATE_QUERY);
            // Uses the current -1 as the default, so a bundle without a remain count keeps the
            // fallback behaviour.
            mRemainCount = bundle.getInt(ARG_REMAIN_COUNT, mRemainCount);
            mAllowClose = bundle.getBoolean(ARG_ALLOW_CLOSE, false);
        }

        mQueryCountView = (TextView) findView("R.id.nut_check_query_count");
        mChannelStatusText = (TextView) findView("R.id.nut_check_channel_status_text");
        mStepJumpText = (TextView) findView("R.id.nut_check_step_jump");
        mPageTitle = (TextView) findView("R.id.nut_check_page_title");
        mQueryContent = findView("R.id.nut_check_content");
        mSuccessContent = findView("R.id.nut_check_success_content");
        mFailedContent = findView("R.id.nut_check_failed_scroll");
        mQueryBottom = findView("R.id.nut_check_bottom_panel");
        mSuccessBottom = findView("R.id.nut_check_success_bottom_panel");
        mFailedBottom = findView("R.id.nut_check_failed_bottom_panel");
        mSuccessLevel = (TextView) findView("R.id.nut_check_success_level");
        mSuccessChannel = (TextView) findView("R.id.nut_check_success_channel");
        mSuccessTime = (TextView) findView("R.id.nut_check_success_time");
        mFailedTimesLabel = (TextView) findView("R.id.nut_check_failed_times_label");
        mFailedTimes = (TextView) findView("R.id.nut_check_failed_times_count");
        mFailedTimesPanel = findView("R.id.nut_check_failed_times_panel");
        mFailedActionRow = findView("R.id.nut_check_failed_action_row");
        mCancelButton = (Button) findView("R.id.nut_check_cancel");
        mSuccessEnter = (Button) findView("R.id.nut_check_success_enter");
        mFailedChangeChannel = (Button) findView("R.id.nut_check_failed_change_channel");
        mFailedRetry = (Button) findView("R.id.nut_check_failed_retry");
        // May be null here; onScanFaceSuccess tries to fetch it again before using it.
        mUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(listener);
        }
        if (mSuccessEnter != null) {
            mSuccessEnter.setOnClickListener(listener);
            // With allowClose set, both exit buttons read "返回游戏", because they then finish the
            // activity instead of entering the game or switching account.
            mSuccessEnter.setText(mAllowClose ? "返回游戏" : "进入游戏");
        }
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setOnClickListener(listener);
            mFailedChangeChannel.setText(mAllowClose ? "返回游戏" : "切换账号");
        }
        if (mFailedRetry != null) {
            mFailedRetry.setOnClickListener(listener);
        }

        // Always starts in the query layout; the argument checks below may switch it right away.
        showQueryState();
        updateChannelText();

        if (mInitialResultState == RESULT_STATE_SUCCESS) {
            onScanFaceSuccess();
            return;
        }

        if (mInitialResultState == RESULT_STATE_FAILED) {
            showFailedState();
            return;
        }

        // With no flow id the page shows a toast and stays in the query layout, with no polling.
        if (TextUtils.isEmpty(mFlowId)) {
            showToast("人脸识别流水号为空");
            return;
        }

        // Posting defers the first query until after this inflation callback has returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                scheduleQuery(0L);
            }
        });
    }

    @Override
    public void onClicks(int id) {
        if (mCancelButton != null && id == mCancelButton.getId()) {
            // The result is reported before leaving, because forceBack may tear this fragment
            // down.
            notifyResultOrClosedIfNeeded();
            forceBack();
        } else if (mSuccessEnter != null && id == mSuccessEnter.getId()) {
            notifyResultOrClosedIfNeeded();
            openSliderGiftIfNeeded();
            if (mActivity != null) {
                mActivity.finish();
            }
        } else if (mFailedChangeChannel != null && id == mFailedChangeChannel.getId()) {
            // In close mode this button acts like the success button: it reports, opens the slider
            // gift and finishes.
            if (mAllowClose) {
                notifyResultOrClosedIfNeeded();
                openSliderGiftIfNeeded();
                if (mActivity != null) {
                    mActivity.finish();
                }
                return;
            }
            // Otherwise the auth window is restored first, and the account switch page is added
            // only when that animation's runnable runs.
            restoreAuthWindowAnimated(new Runnable() {
                @Override
                public void run() {
                    QGFragmentManager.getInstance(mActivity).add(new SwitchAccountFragment());
                }
            });
        } else if (mFailedRetry != null && id == mFailedRetry.getId()) {
            // No action once the remaining count is zero; the button is also disabled in that
            // state.
            if (isFaceCountFull()) {
                return;
            }
            // Close mode restarts with the slider variant of the recognition page; otherwise a
            // plain one replaces this page.
            if (mAllowClose) {
                QGFragmentManager.getInstance(mActivity).replaceCurrent(FaceRecognitionFragment.newSliderFaceAuthInstance());
                return;
            }
            QGFragmentManager.getInstance(mActivity).replaceCurrent(new FaceRecognitionFragment());
        }
    }

    /**
     * 查询支付宝/微信人脸识别结果。
     */
    private void queryScanFaceResult() {
        // Keeps requests from overlapping and from firing while a delayed retry is queued.
        if (mQuerying || mRetryPending || TextUtils.isEmpty(mFlowId)) {
            return;
        }
        mQuerying = true;
        // Counted before the request, so the label shows the current attempt and retryOrFail
        // compares against the updated count.
        mQueryCount++;
        updateQueryCount();

        String content = new QGParameter(mActivity)
                .addParameter("flowId", mFlowId)
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // Cleared before branching, because retryOrFail and scheduleQuery refuse to run
                // while it is true.
                mQuerying = false;
                // Any "num" in the reply updates the remaining count, whatever the status turns
                // out to be.
                updateRemainCount(result);
                int status = parseScanFaceStatus(result);
                if (status == RESULT_STATE_SUCCESS) {
                    onScanFaceSuccess();
                } else if (status == RESULT_STATE_FAILED) {
                    retryOrFail(getScanFaceMessage(result, "人脸识别认证失败"));
                } else {
                    // A pending or unrecognised status uses up an attempt just like a failure.
                    retryOrFail("人脸识别认证失败");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                mQuerying = false;
                retryOrFail(TextUtils.isEmpty(errorMsg) ? "人脸识别认证失败" : errorMsg);
            }
        }.addParameter(content).post().setUrl(Constant.HOST + "/v1/auth/checkScanFaceResult");
        DataManager.getInstance().requestHttp(request);
    }

    /**
     * 查询失败后的重试/失败页决策。
     */
    private void retryOrFail(String errorMsg) {
        // Trace: after queries 1 and 2 a retry is queued for 3000 ms; after query 3 the count
        // equals MAX_QUERY_COUNT and the failed page is shown.
        if (mQueryCount < MAX_QUERY_COUNT) {
            scheduleQuery(3000L);
        } else {
            showFailedState();
        }
    }

    private void scheduleQuery(long delay) {
        // Also needs mRoot, which owns the delayed runnable.
        if (mQuerying || mRetryPending || TextUtils.isEmpty(mFlowId) || mRoot == null) {
            return;
        }
        // A zero delay runs the query at once, on the caller's thread.
        if (delay <= 0L) {
            queryScanFaceResult();
            return;
        }
        // Set before posting; it is cleared by mRetryRunnable itself, by clearRetry or in
        // onDestroyView.
        mRetryPending = true;
        mRoot.postDelayed(mRetryRunnable, delay);
    }

    @Override
    public void onDestroyView() {
        if (mRoot != null) {
            // Removes the queued retry so no query starts after the view is gone.
            mRoot.removeCallbacks(mRetryRunnable);
        }
        mRetryPending = false;
        super.onDestroyView();
    }

    @Override
    public void onBackInvoke() {
        // Back navigation reports the result through the same one-time path as the buttons.
        notifyResultOrClosedIfNeeded();
    }

    private void updateQueryCount() {
        if (mQueryCountView != null) {
            mQueryCountView.setText("第 " + mQueryCount + " 次查询中");
        }
    }

    private void updateChannelText() {
        // Any auth type other than WeChat is labelled as Alipay here.
        String name = mAuthType == AUTH_TYPE_WECHAT ? "微信" : "支付宝";
        if (mChannelStatusText != null) {
            mChannelStatusText.setText("已完成" + name + "人脸识别");
        }
        if (mStepJumpText != null) {
            mStepJumpText.setText("已在" + name + "完成人脸识别");
        }
    }

    /**
     * 解析人脸识别结果状态。兼容服务端 status/authStatus，以及 result/passed/success 等字段。
     */
    private int parseScanFaceStatus(String rawResult) {
        // An empty or unparsable reply counts as still pending, which then goes through
        // retryOrFail.
        if (TextUtils.isEmpty(rawResult)) {
            return RESULT_STATE_QUERY;
        }
        try {
            JSONObject root = new JSONObject(rawResult);
            // A nested "data" object is used if present; otherwise the fields are read from the
            // root.
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                return parseStatusFromJson(data);
            }
            return parseStatusFromJson(root);
        } catch (Exception e) {
            return RESULT_STATE_QUERY;
        }
    }

    private int parseStatusFromJson(JSONObject json) {
        // Takes the first non-empty key in this order. Because optString turns booleans and
        // numbers into text, {"passed":true} yields "true" and {"status":"","authStatus":1} yields
        // "1".
        String status = firstNonEmpty(json, "status", "authStatus", "faceStatus", "result", "passed", "success", "state");
        if (TextUtils.isEmpty(status)) {
            return RESULT_STATE_QUERY;
        }
        // Success tokens: "true", "1", "success", "passed" and "pass", with letter case ignored
        // except for "1".
        if ("true".equalsIgnoreCase(status)
                || "1".equals(status)
                || "success".equalsIgnoreCase(status)
                || "passed".equalsIgnoreCase(status)
                || "pass".equalsIgnoreCase(status)) {
            return RESULT_STATE_SUCCESS;
        }
        // Failure tokens; anything else, such as "0" or "processing", falls through to the pending
        // state.
        if ("false".equalsIgnoreCase(status)
                || "2".equals(status)
                || "-1".equals(status)
                || "fail".equalsIgnoreCase(status)
                || "failed".equalsIgnoreCase(status)) {
            return RESULT_STATE_FAILED;
        }
        return RESULT_STATE_QUERY;
    }

    /**
     * Looks for the text in data's message, msg or reason fields first, then the root's; any parse
     * error returns the default.
     */
    private String getScanFaceMessage(String rawResult, String defaultMessage) {
        try {
            JSONObject root = new JSONObject(rawResult);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                String msg = firstNonEmpty(data, "message", "msg", "reason");
                if (!TextUtils.isEmpty(msg)) {
                    return msg;
                }
            }
            String msg = firstNonEmpty(root, "message", "msg", "reason");
            if (!TextUtils.isEmpty(msg)) {
                return msg;
            }
        } catch (Exception ignored) {
        }
        return defaultMessage;
    }

    /**
     * 从服务端响应更新今日剩余实名次数。
     */
    private void updateRemainCount(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        try {
            JSONObject root = new JSONObject(rawResult);
            JSONObject source = root.optJSONObject("data");
            if (source == null) {
                source = root;
            }
            // The count changes only when "num" is present; a non-numeric value keeps the old
            // count through the optInt default.
            if (source.has("num")) {
                mRemainCount = source.optInt("num", mRemainCount);
            }
        } catch (Exception ignored) {
        }
    }

    private String firstNonEmpty(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = json.optString(key);
            // Also skips the literal "null", which optString returns for JSON null values.
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                return value;
            }
        }
        return "";
    }

    private void onScanFaceSuccess() {
        if (mUserInfo == null) {
            // Fetched again here in case it was absent when the view was inflated.
            mUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        }
        if (mUserInfo != null) {
            // Clears these two flags on the shared cached user object, so later reads of it see
            // them as zero.
            mUserInfo.setCheckrealname(0);
            mUserInfo.setIsScanFace(0);
        }
        if (getActivity() != null) {
            getActivity().setResult(1); // 本次扫脸通过（人脸识别宿主页的结果）
        }
        // Saved before the layout switch so that any later exit reports success.
        saveScanFaceResult(true);
        showSuccessState();
    }

    private void showQueryState() {
        setVisible(mQueryContent, true);
        setVisible(mSuccessContent, false);
        setVisible(mFailedContent, false);
        setVisible(mQueryBottom, true);
        setVisible(mSuccessBottom, false);
        setVisible(mFailedBottom, false);
        if (mPageTitle != null) {
            mPageTitle.setText("查询结果");
        }
    }

    private void showSuccessState() {
        // Cancels a queued retry, so no further query runs after a final state.
        clearRetry();
        setVisible(mQueryContent, false);
        setVisible(mSuccessContent, true);
        setVisible(mFailedContent, false);
        setVisible(mQueryBottom, false);
        setVisible(mSuccessBottom, true);
        setVisible(mFailedBottom, false);
        if (mPageTitle != null) {
            mPageTitle.setText("认证结果");
        }
        if (mSuccessLevel != null) {
            // Falls back to level 2 when there is no user info; getLevelText maps every level
            // except 3 to the level-two text.
            int level = mUserInfo == null ? 2 : mUserInfo.getCheckRealNameLevel();
            mSuccessLevel.setText(getLevelText(level));
        }
        if (mSuccessChannel != null) {
            mSuccessChannel.setText(getChannelText(mAuthType));
        }
        if (mSuccessTime != null) {
            // Shows the device's time at the moment the page switches, not a time from the server.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
            mSuccessTime.setText(time);
        }
    }

    private void showFailedState() {
        clearRetry();
        // Marks the outcome as failed even when the page was opened directly in failed state.
        saveScanFaceResult(false);
        setVisible(mQueryContent, false);
        setVisible(mSuccessContent, false);
        setVisible(mFailedContent, true);
        setVisible(mQueryBottom, false);
        setVisible(mSuccessBottom, false);
        setVisible(mFailedBottom, true);
        if (mPageTitle != null) {
            mPageTitle.setText("认证结果");
        }
        // Must run after the failed panel is shown, because it rewrites that panel's label and
        // buttons from the remaining count.
        updateFailedRemainState();
    }

    private void saveScanFaceResult(boolean success) {
        mHasScanFaceResult = true;
        mLastScanFaceSuccess = success;
    }

    private void notifyResultOrClosedIfNeeded() {
        if (mResultNotified) {
            return;
        }
        // Set before the allowClose check, so even a page that is not in close mode never reaches
        // the calls below on later exits.
        mResultNotified = true;
        if (!mAllowClose) {
            return;
        }
        if (mHasScanFaceResult) {
            ScanFaceWebFragment.notifyScanFaceResult(mLastScanFaceSuccess,
                    mFlowId,
                    mAuthType,
                    mLastScanFaceSuccess ? -1 : getRemainCount());
        } else {
            ScanFaceWebFragment.notifyScanFaceClosed();
        }
    }

    private void openSliderGiftIfNeeded() {
        if (!mAllowClose || mActivity == null) {
            return;
        }
        // The activity is captured in a local variable so the delayed runnable uses the activity
        // that was current when the button was pressed.
        final Activity activity = mActivity;
        Runnable openGift = new Runnable() {
            @Override
            public void run() {
                // Does nothing if a slider activity instance is already present.
                if (GameSliderBarActivityV2.getActivity() != null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("showGift", "cpl");
                intent.setClass(activity, GameSliderBarActivityV2.class);
                activity.startActivity(intent);
                // Landscape uses the side slide animations, and any other orientation uses the
                // bottom ones.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
                } else {
                    activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
                }
            }
        };
        if (mRoot != null) {
            // Delayed by 120 ms on the root view; without a root view it runs at once.
            mRoot.postDelayed(openGift, 120L);
        } else {
            openGift.run();
        }
    }

    private void clearRetry() {
        if (mRoot != null) {
            mRoot.removeCallbacks(mRetryRunnable);
        }
        mRetryPending = false;
    }

    private void setVisible(View view, boolean visible) {
        if (view != null) {
            // GONE also removes the view from layout, so the three panel sets never take space at
            // the same time.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private int getOtherAuthType() {
        return mAuthType == AUTH_TYPE_WECHAT ? AUTH_TYPE_ALIPAY : AUTH_TYPE_WECHAT;
    }

    /**
     * 请求人脸识别链接，成功后替换当前页为 H5 页面。
     */
    private void getScanFaceUrl(final int authType) {
        // A uid is required for the request and for the daily count key.
        if (mUserInfo == null || mUserInfo.getUserdata() == null) {
            showToast("用户信息异常，请重新登录");
            return;
        }
        if (mRequestingScanUrl) {
            return;
        }
        // Checks only the local daily count, not the server's "num".
        if (!canStartScanFaceToday()) {
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        mRequestingScanUrl = true;
        // Disables the failed-page buttons while the request is in flight; onGetScanFaceUrlFailed
        // enables them again.
        updateFailedButtonState(false);

        String content = new QGParameter(mActivity)
                .addParameter("authType", String.valueOf(authType))
                .addParameter("uid", mUserInfo.getUserdata().getUid())
                .create();
        HttpRequest<String> request = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                ScanFaceInfo info = parseScanFaceInfo(result);
                if (TextUtils.isEmpty(info.authUrl)) {
                    onGetScanFaceUrlFailed("获取人脸识别链接失败");
                    return;
                }
                if (TextUtils.isEmpty(info.flowId)) {
                    onGetScanFaceUrlFailed("获取人脸识别流水号失败");
                    return;
                }
                // The daily attempt is counted only after both a URL and a flow id came back.
                recordScanFaceCount();
                // Saved before leaving so handleScanFaceCallback can recover these values if the
                // callback link lacks them.
                savePendingScanFace(mActivity, info.flowId, authType);
                String callbackUrl = appendCallbackUrl(info.authUrl, info.flowId, authType);
                QGFragmentManager.getInstance(mActivity)
                        .replaceCurrent(ScanFaceWebFragment.newInstance(info.flowId, authType, callbackUrl));
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                onGetScanFaceUrlFailed(errorMsg);
            }
        }.addParameter(content).post().setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");
        DataManager.getInstance().requestHttp(request);
    }

    private void onGetScanFaceUrlFailed(String errorMsg) {
        mRequestingScanUrl = false;
        updateFailedButtonState(true);
        showToast(TextUtils.isEmpty(errorMsg) ? "获取人脸识别链接失败" : errorMsg);
    }

    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
    }

    private ScanFaceInfo parseScanFaceInfo(String rawResult) {
        ScanFaceInfo info = new ScanFaceInfo();
        if (TextUtils.isEmpty(rawResult)) {
            return info;
        }
        // A body that does not start with "{" is taken as the URL itself; flowId stays empty, so
        // getScanFaceUrl then reports a missing flow id.
        String raw = rawResult.trim();
        if (!raw.startsWith("{")) {
            info.authUrl = raw;
            return info;
        }
        try {
            JSONObject root = new JSONObject(raw);
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                fillScanFaceInfo(info, data);
            } else {
                fillScanFaceInfo(info, root);
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    private void fillScanFaceInfo(ScanFaceInfo info, JSONObject json) {
        // optString yields "" when the key is missing, which the caller treats as a failure.
        info.flowId = json.optString("flowId");
        info.authUrl = getUrlFromJson(json);
    }

    private String getUrlFromJson(JSONObject json) {
        // The first non-empty value wins, in this key order.
        String[] keys = {"authUrl", "originalUrl", "url", "scanFaceUrl", "faceUrl", "redirectUrl", "link"};
        for (String key : keys) {
            String value = json.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    public static String buildCallbackUrl(String flowId, int authType) {
        return new Uri.Builder()
                .scheme(CALLBACK_SCHEME)
                .authority(CALLBACK_HOST)
                .appendQueryParameter("flowId", flowId)
                .appendQueryParameter("authType", String.valueOf(authType))
                .build()
                .toString();
    }

    public static String appendCallbackUrl(String authUrl, String flowId, int authType) {
        if (TextUtils.isEmpty(authUrl)) {
            return authUrl;
        }
        Uri uri = Uri.parse(authUrl);
        // The callback URL is added as an encoded redirectUrl parameter, and any parameters
        // already on authUrl are kept.
        return uri.buildUpon()
                .appendQueryParameter("redirectUrl", buildCallbackUrl(flowId, authType))
                .build()
                .toString();
    }

    public static void savePendingScanFace(Context context, String flowId, int authType) {
        if (context == null) {
            return;
        }
        QGSdkUtils.saveString(context, PENDING_FLOW_ID_KEY, flowId);
        QGSdkUtils.saveString(context, PENDING_AUTH_TYPE_KEY, String.valueOf(authType));
    }

    public static boolean isScanFaceCallbackIntent(Intent intent) {
        return intent != null && isScanFaceCallbackUri(intent.getData());
    }

    /**
     * Returns true for any callback-shaped intent, even one that ends up doing nothing, so the
     * caller can treat it as handled.
     */
    public static boolean handleScanFaceCallback(FragmentActivity activity, Intent intent) {
        if (activity == null || !isScanFaceCallbackIntent(intent)) {
            return false;
        }
        Uri uri = intent.getData();
        String flowId = uri == null ? "" : uri.getQueryParameter("flowId");
        String authTypeValue = uri == null ? "" : uri.getQueryParameter("authType");
        // Parameters missing from the link fall back to the values stored by savePendingScanFace.
        if (TextUtils.isEmpty(flowId)) {
            flowId = QGSdkUtils.getString(activity, PENDING_FLOW_ID_KEY);
        }
        if (TextUtils.isEmpty(authTypeValue)) {
            authTypeValue = QGSdkUtils.getString(activity, PENDING_AUTH_TYPE_KEY);
        }
        // An auth type that is missing or not a number defaults to Alipay.
        int authType = AUTH_TYPE_ALIPAY;
        try {
            authType = Integer.parseInt(authTypeValue);
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(flowId)) {
            // Still returns true with no flow id, without opening any page.
            return true;
        }
        // Replaces the current page with a fresh query instance, with allowClose false and the
        // query count starting from zero.
        QGFragmentManager.getInstance(activity).replaceCurrent(CheckResultFragment.newInstance(flowId, authType));
        return true;
    }

    static boolean isScanFaceCallbackUri(Uri uri) {
        // Scheme and host are compared without regard to case.
        return uri != null
                && CALLBACK_SCHEME.equalsIgnoreCase(uri.getScheme())
                && CALLBACK_HOST.equalsIgnoreCase(uri.getHost());
    }

    /**
     * 判断当日人脸识别是否已达客户端默认上限。
     */
    private boolean canStartScanFaceToday() {
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    private String getRemainCountText() {
        return getRemainCount() + " 次";
    }

    /**
     * 优先使用服务端 num；未返回时用客户端默认每日次数减去本地已用次数。
     */
    private int getRemainCount() {
        // Example: server num 2 gives 2; no num and 3 local attempts gives 5 - 3 = 2; 7 local
        // attempts gives max(0, -2) = 0. A negative server value is below zero, so it also uses
        // the local count.
        if (mRemainCount >= 0) {
            return Math.max(0, mRemainCount);
        }
        return Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount());
    }

    private boolean isFaceCountFull() {
        return getRemainCount() <= 0;
    }

    private void updateFailedRemainState() {
        // When no attempts remain, the page shows the "full" warning, hides the count and the
        // change button, and turns retry into a disabled full-width button.
        if (isFaceCountFull()) {
            if (mFailedTimesLabel != null) {
                mFailedTimesLabel.setText("⚠ 今日认证次数已满");
                mFailedTimesLabel.setTextColor(0xFFDC2626);
                mFailedTimesLabel.setGravity(Gravity.CENTER);
            }
            if (mFailedTimes != null) {
                mFailedTimes.setVisibility(View.GONE);
            }
            if (mFailedChangeChannel != null) {
                mFailedChangeChannel.setVisibility(View.GONE);
            }
            if (mFailedRetry != null) {
                mFailedRetry.setText("请明日再试");
                mFailedRetry.setEnabled(false);
                mFailedRetry.setAlpha(1f);
                mFailedRetry.setBackgroundResource(getResId("R.drawable.nut_auth_failed_disabled_btn_bg"));
                // Weight 1 and no left margin, since the change-channel button beside it is
                // hidden.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                params.leftMargin = 0;
                mFailedRetry.setLayoutParams(params);
            }
            return;
        }
        if (mFailedTimesLabel != null) {
            mFailedTimesLabel.setText("今日剩余尝试");
            mFailedTimesLabel.setTextColor(0xFF334155);
            mFailedTimesLabel.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (mFailedTimes != null) {
            mFailedTimes.setVisibility(View.VISIBLE);
            mFailedTimes.setText(getRemainCountText());
        }
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setVisibility(View.VISIBLE);
        }
        if (mFailedRetry != null) {
            mFailedRetry.setText("重新识别");
            mFailedRetry.setBackgroundResource(getResId("R.drawable.nut_realname_submit_bg"));
            // Sets weight 2 and a left margin again, undoing the full-count layout if this method
            // runs again with attempts left.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f);
            params.leftMargin = getResources().getDimensionPixelSize(getResId("R.dimen.dp_7"));
            mFailedRetry.setLayoutParams(params);
        }
        // Re-enables both buttons, which getScanFaceUrl may have disabled.
        updateFailedButtonState(true);
    }

    private void recordScanFaceCount() {
        // Read, increment and write again; one is added to the count stored for today's key.
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    private int getTodayScanFaceCount() {
        String value = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private String getTodayScanFaceCountKey() {
        // Without a uid, all attempts go into one shared "unknown" bucket.
        String uid = mUserInfo != null && mUserInfo.getUserdata() != null ? mUserInfo.getUserdata().getUid() : "unknown";
        // The date is taken from the device's default time zone, so the counter resets at local
        // midnight.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + day;
    }

    private void updateFailedButtonState(boolean enabled) {
        if (mFailedChangeChannel != null) {
            mFailedChangeChannel.setEnabled(enabled);
            // Disabled buttons are also dimmed to 0.6 alpha.
            mFailedChangeChannel.setAlpha(enabled ? 1f : 0.6f);
        }
        if (mFailedRetry != null) {
            mFailedRetry.setEnabled(enabled);
            mFailedRetry.setAlpha(enabled ? 1f : 0.6f);
        }
    }

    private String getChannelText(int authType) {
        // Any auth type other than Alipay is labelled as WeChat here.
        if (authType == AUTH_TYPE_ALIPAY) {
            return "支付宝人脸识别";
        }
        return "微信人脸识别";
    }

    private String getLevelText(int level) {
        // Only level 3 gets the level-three text; every other value shows level two.
        if (level == 3) {
            return "三级 · 已认证";
        }
        return "二级 · 已认证";
    }
}
