/*
 * Warns that the account's last recorded device differs from the current one and shows both device
 * names. Verifying sends the user to face recognition. The other button finishes the activity and
 * ends the process.
 */
package com.valrevia.fragment.auth;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrevia.entity.QGUserInfo;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;

/**
 * 状态页面：检测到用户换设备，提示设备安全异常。
 */
public class DeviceChangedFragment extends AuthBaseFragment {

    private Button mVerifyButton;
    private Button mBackOriginButton;

    @Override
    protected void onRootViewInflated(View rootView) {
        // This may be null. getLastDeviceName then shows the unknown-device text.
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        mVerifyButton = (Button) findView("R.id.nut_device_changed_verify");
        mBackOriginButton = (Button) findView("R.id.nut_device_changed_back_origin");
        TextView lastDevice = (TextView) findView("R.id.nut_device_changed_last_device");
        TextView currentDevice = (TextView) findView("R.id.nut_device_changed_current_device");
        if (mVerifyButton != null) {
            mVerifyButton.setOnClickListener(listener);
        }
        if (mBackOriginButton != null) {
            mBackOriginButton.setOnClickListener(listener);
        }

        if (lastDevice != null) {
            lastDevice.setText(getLastDeviceName(userInfo));
        }
        if (currentDevice != null) {
            currentDevice.setText(getCurrentDeviceName());
        }

    }

    @Override
    public void onClicks(int viewId) {
        if (mVerifyButton != null && viewId == mVerifyButton.getId()) {
            // Replaces this page in place, so no device-change page remains behind face
            // recognition.
            QGFragmentManager.getInstance(mActivity)
                    .replaceCurrent(new FaceRecognitionFragment());
        } else if (mBackOriginButton != null && viewId == mBackOriginButton.getId() && mActivity != null) {
            mActivity.finish();
            // This terminates the whole app process right after the activity finish is requested.
            System.exit(0);
        }
    }

    private String getCurrentDeviceName() {
        String deviceName = getBuildDeviceName();
        // Falls back to "Android" whenever Build.MODEL is empty.
        return TextUtils.isEmpty(deviceName) ? "Android" : deviceName;
    }

    private String getBuildDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        if (TextUtils.isEmpty(model)) {
            return "";
        }
        // Joins manufacturer, device and model, such as "M d X", or uses the model alone when the
        // manufacturer is empty.
        return TextUtils.isEmpty(manufacturer) ? model : manufacturer + " " + device + " " + model;
    }

    /**
     * Tries these sources in order: the stored device name, then the last four characters of the
     * userdata lastDeviceId, then the same for userInfo's lastDeviceId. If none gives a value it
     * shows the unknown-device text.
     */
    private String getLastDeviceName(QGUserInfo userInfo) {
        if (userInfo == null || userInfo.getUserdata() == null) {
            return "未知设备";
        }
        String deviceName = userInfo.getUserdata().getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        String suffix = getDeviceSuffix(userInfo.getUserdata().getLastDeviceId());
        if (TextUtils.isEmpty(suffix)) {
            suffix = getDeviceSuffix(userInfo.getLastDeviceId());
        }
        if (TextUtils.isEmpty(suffix)) {
            return "未知设备";
        }
        // The shown name is a fixed label prefix followed by the ID suffix.
        return "iPhone xx " + suffix;
    }

    /**
     * Trims the ID, returns IDs of four characters or fewer whole, and otherwise keeps the last
     * four, so "abcdef123" becomes "f123".
     */
    private String getDeviceSuffix(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        String value = deviceId.trim();
        if (value.length() <= 4) {
            return value;
        }
        return value.substring(value.length() - 4);
    }


    @Override
    protected String getRootName() {
        return "R.layout.nut_device_changed_fragment";
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean isRootMatchParent() {
        return true;
    }

}
