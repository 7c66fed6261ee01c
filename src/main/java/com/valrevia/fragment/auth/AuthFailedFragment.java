/*
 * Shows the face-recognition failure page, where the user can either go back to face recognition
 * or switch to the other channel. Switching posts the new auth type and the user's uid to the
 * getScanFaceUrl endpoint. The reply is parsed into a flow ID and a URL, a per-user, per-day
 * attempt counter is bumped, the pending scan is handed to CheckResultFragment, and
 * ScanFaceWebFragment is opened. mRequesting and the disabled buttons block a second request until
 * a failure resets them. Both the daily limit check and the remaining-count label read the same
 * stored counter.
 */
package com.valrevia.fragment.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

import org.json.JSONObject;

/**
 * 异常页面：人脸识别失败，可重试或切换认证渠道。
 */
public class AuthFailedFragment extends AuthBaseFragment {

    /**
     * Argument key for the channel to switch away from. It is read back in onRootViewInflated.
     */
    private static final String ARG_AUTH_TYPE = "authType";
    /**
     * Argument key for a remaining-attempt count supplied by the caller. A value of -1 means none
     * was given.
     */
    private static final String ARG_REMAIN_COUNT = "remainCount";
    /**
     * Channel codes sent to the server as authType. getOtherAuthType flips between 1 and 2.
     */
    private static final int AUTH_TYPE_ALIPAY = 1;
    private static final int AUTH_TYPE_WECHAT = 2;
    /**
     * Starting a scan is refused once today's stored count reaches this value. With 4 recorded
     * attempts one more is allowed, and with 5 none are.
     */
    private static final int MAX_DAILY_FACE_COUNT = 5;
    /**
     * The full key is this prefix plus the uid, an underscore and the yyyyMMdd date, so each user
     * gets a separate counter per day.
     */
    private static final String FACE_COUNT_KEY_PREFIX = "nut_scan_face_count_";

    private Button mChangeChannel;
    private Button mRetry;
    private QGUserInfo userInfo;
    /**
     * Stays WeChat when the fragment has no arguments.
     */
    private int mAuthType = AUTH_TYPE_WECHAT;
    /**
     * A negative value tells getRemainCountText to compute the count from the stored daily counter
     * instead.
     */
    private int mRemainCount = -1;
    /**
     * True while a URL request is in flight. Only onGetScanFaceUrlFailed clears it.
     */
    private boolean mRequesting = false;


    /**
     * Passes -1 so the remaining-count label is derived locally.
     */
    public static AuthFailedFragment newInstance(int authType) {
        return newInstance(authType, -1);
    }

    public static AuthFailedFragment newInstance(int authType, int remainCount) {
        AuthFailedFragment fragment = new AuthFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_AUTH_TYPE, authType);
        bundle.putInt(ARG_REMAIN_COUNT, remainCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onRootViewInflated(View rootView) {
        // Arguments are absent when the fragment is built with its constructor, and the field
        // defaults then apply.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuthType = bundle.getInt(ARG_AUTH_TYPE, AUTH_TYPE_WECHAT);
            mRemainCount = bundle.getInt(ARG_REMAIN_COUNT, -1);
        }
        // This may be null. getScanFaceUrl checks it and refuses to request, while the counter key
        // falls back to an "unknown" uid.
        userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        // Views looked up by name can be null if the layout lacks them, which is why every use is
        // null-checked.
        mChangeChannel = (Button) findView("R.id.nut_auth_failed_change_channel");
        mRetry = (Button) findView("R.id.nut_auth_failed_retry");
        TextView remainCount = (TextView) findView("R.id.nut_auth_failed_times_count");
        if (mChangeChannel != null) {
            mChangeChannel.setOnClickListener(listener);
        }
        if (mRetry != null) {
            mRetry.setOnClickListener(listener);
        }
        if (remainCount != null) {
            remainCount.setText(getRemainCountText());
        }

    }

    @Override
    public void onClicks(int viewId) {
        if (mChangeChannel != null && viewId == mChangeChannel.getId()) {
            // Requests the opposite channel. A failed WeChat attempt (2) switches to Alipay (1).
            getScanFaceUrl(getOtherAuthType());
        } else if (mRetry != null && viewId == mRetry.getId()) {
            // Retry makes no network call here. It returns to FaceRecognitionFragment.
            QGFragmentManager.getInstance(mActivity)
                    .replaceCurrent(new FaceRecognitionFragment());
        }
    }

    private int getOtherAuthType() {
        return mAuthType == AUTH_TYPE_WECHAT ? AUTH_TYPE_ALIPAY : AUTH_TYPE_WECHAT;
    }

    /** 获取扫描人脸 URL 和流水 ID，成功后进入扫脸 H5 页面。 */
    private void getScanFaceUrl(int authType) {
        if (userInfo == null || userInfo.getUserdata() == null) {
            showToast("用户信息异常，请重新登录");
            return;
        }
        // The in-flight and limit checks run before the flag is set, so a rejected attempt never
        // leaves the buttons disabled.
        if (mRequesting) {
            return;
        }
        if (!canStartScanFaceToday()) {
            showToast("今日人脸识别次数已达上限，请明天再试");
            return;
        }
        mRequesting = true;
        updateButtonState(false);
        QGParameter parameter = new QGParameter(mActivity);
        String params = parameter.addParameter("authType", String.valueOf(authType))
                .addParameter("uid", userInfo.getUserdata().getUid())
                .create();
        HttpRequest<String> httpRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String result) {
                // parseScanFaceInfo never returns null and its fields default to "", so the
                // emptiness checks below cover missing data.
                ScanFaceInfo scanFaceInfo = parseScanFaceInfo(result);
                String authUrl = scanFaceInfo.authUrl;
                if (TextUtils.isEmpty(authUrl)) {
                    onGetScanFaceUrlFailed("获取人脸识别链接失败");
                    return;
                }
                if (TextUtils.isEmpty(scanFaceInfo.flowId)) {
                    onGetScanFaceUrlFailed("获取人脸识别流水号失败");
                    return;
                }
                // The attempt is counted only after both the URL and the flow ID are present, so
                // failed fetches do not use up the daily allowance.
                recordScanFaceCount();
                // The pending scan is saved before navigating, and the page URL gets the flow ID
                // and type appended as a callback.
                CheckResultFragment.savePendingScanFace(mActivity, scanFaceInfo.flowId, authType);
                QGFragmentManager.getInstance(mActivity)
                        .replaceCurrent(ScanFaceWebFragment.newInstance(
                                scanFaceInfo.flowId,
                                authType,
                                CheckResultFragment.appendCallbackUrl(authUrl, scanFaceInfo.flowId, authType)));
            }

            @Override
            public void onFailed(int status, String errorMsg) {
                onGetScanFaceUrlFailed(errorMsg);
            }
        }.addParameter(params)
                .post()
                .setUrl(Constant.HOST + "/v1/auth/getScanFaceUrl");
        DataManager.getInstance().requestHttp(httpRequest);
    }

    /**
     * Sole reset path for the in-flight guard. It re-enables the buttons and shows the server
     * message, or a default message if that is empty.
     */
    private void onGetScanFaceUrlFailed(String errorMsg) {
        mRequesting = false;
        updateButtonState(true);
        showToast(TextUtils.isEmpty(errorMsg)
                ? "获取人脸识别链接失败"
                : errorMsg);
    }

    /**
     * Accepts three reply shapes: plain text is taken as the URL itself, JSON with a "data" object
     * is read from that object, and other JSON is read from the top level. Malformed JSON leaves
     * both fields empty, which the caller reports as a failure. For example,
     * {"data":{"flowId":"f1","url":"u"}} gives flowId f1 and authUrl u.
     */
    private ScanFaceInfo parseScanFaceInfo(String result) {
        ScanFaceInfo scanFaceInfo = new ScanFaceInfo();
        if (TextUtils.isEmpty(result)) {
            return scanFaceInfo;
        }
        String text = result.trim();
        if (!text.startsWith("{")) {
            scanFaceInfo.authUrl = text;
            return scanFaceInfo;
        }
        try {
            JSONObject object = new JSONObject(text);
            // When "data" exists, top-level keys are ignored entirely.
            JSONObject dataObject = object.optJSONObject("data");
            if (dataObject != null) {
                fillScanFaceInfo(scanFaceInfo, dataObject);
                return scanFaceInfo;
            }
            fillScanFaceInfo(scanFaceInfo, object);
        } catch (Exception ignored) {
        }
        return scanFaceInfo;
    }

    private void fillScanFaceInfo(ScanFaceInfo scanFaceInfo, JSONObject object) {
        // optString yields "" when the key is missing.
        scanFaceInfo.flowId = object.optString("flowId");
        scanFaceInfo.authUrl = getUrlFromJson(object);
    }

    private String getUrlFromJson(JSONObject object) {
        // The first non-empty key in this order wins. If both authUrl and url are set, authUrl is
        // used.
        String[] keys = new String[]{"authUrl", "originalUrl", "url", "scanFaceUrl", "faceUrl", "redirectUrl", "link"};
        for (String key : keys) {
            String value = object.optString(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private boolean canStartScanFaceToday() {
        return getTodayScanFaceCount() < MAX_DAILY_FACE_COUNT;
    }

    private String getRemainCountText() {
        // A caller-supplied count takes precedence, even 0.
        if (mRemainCount >= 0) {
            return mRemainCount + " 次";
        }
        // A stored count of 3 shows "2 次". The result is clamped at 0 in case the stored count
        // exceeds the cap.
        return Math.max(0, MAX_DAILY_FACE_COUNT - getTodayScanFaceCount()) + " 次";
    }

    private void recordScanFaceCount() {
        // Read, increment and write back on the stored string. A missing key starts at 0, so the
        // first record writes "1".
        int count = getTodayScanFaceCount() + 1;
        QGSdkUtils.saveString(mActivity, getTodayScanFaceCountKey(), String.valueOf(count));
    }

    private int getTodayScanFaceCount() {
        String countText = QGSdkUtils.getString(mActivity, getTodayScanFaceCountKey());
        if (TextUtils.isEmpty(countText)) {
            return 0;
        }
        try {
            // A non-numeric stored value counts as 0 attempts.
            return Integer.valueOf(countText);
        } catch (Exception e) {
            return 0;
        }
    }

    private String getTodayScanFaceCountKey() {
        String uid = userInfo == null || userInfo.getUserdata() == null ? "unknown" : userInfo.getUserdata().getUid();
        // The date comes from the device clock, so a new key, and therefore a fresh count, begins
        // when the local date string changes.
        String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        return FACE_COUNT_KEY_PREFIX + uid + "_" + date;
    }

    private void updateButtonState(boolean enabled) {
        if (mChangeChannel != null) {
            mChangeChannel.setEnabled(enabled);
            // Disabled buttons are dimmed to 0.6 alpha as visible feedback.
            mChangeChannel.setAlpha(enabled ? 1f : 0.6f);
        }
        if (mRetry != null) {
            mRetry.setEnabled(enabled);
            mRetry.setAlpha(enabled ? 1f : 0.6f);
        }
    }


    @Override
    protected String getRootName() {
        return "R.layout.nut_auth_failed_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

    /**
     * Parse result holder. Both fields default to "" rather than null, so TextUtils.isEmpty checks
     * work directly.
     */
    private static class ScanFaceInfo {
        String flowId = "";
        String authUrl = "";
    }

}
