// Stand-in for com.hjq.permissions.XXPermissions (getActivity/XXPermissions, repackaged): a small runtime-permission
// requester. Grants at once what is already granted; else asks through a headless fragment (the settings page for
// MANAGE_EXTERNAL_STORAGE) and reports the outcome.
package com.valrevia.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private static final String TAG = "XXPermissions";
    static final String MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<String>();
    private PermissionInterceptor mInterceptor;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        // 旧系统上没有的权限换成它们之前的存储权限
        if (permission.startsWith("android.permission.READ_MEDIA_") && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            add(READ);
        } else if (MANAGE.equals(permission) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            add(READ);
            add(WRITE);
        } else {
            add(permission);
        }
        return this;
    }

    private void add(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
    }

    public XXPermissions interceptor(PermissionInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        // Nothing here checks that each permission is declared in the manifest; XXPermissions
        // makes that check in debug mode and throws when a permission is missing.
        if (denied(mActivity, mPermissions).isEmpty()) {
            callback.onGranted(new ArrayList<String>(mPermissions), true);
            return;
        }
        if (mActivity.isFinishing()) {
            Log.w(TAG, "activity finishing, request dropped");
            return;
        }
        if (mInterceptor != null) {
            mInterceptor.launchPermissionRequest(mActivity);
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = mPermissions;
        fragment.mInterceptor = mInterceptor;
        fragment.mCallback = callback;
        mActivity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, String permission) {
        if (MANAGE.equals(permission)) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                denied.add(p);
            }
        }
        return denied;
    }

    /** Headless fragment that asks and waits for the answer. */
    public static final class PermissionFragment extends Fragment {
        private static final int CODE = 0x5150;
        List<String> mPermissions;
        PermissionInterceptor mInterceptor;
        OnPermissionCallback mCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) { // re-created by the system: the request is gone
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            List<String> asks = denied(getActivity(), mPermissions);
            // When MANAGE is among the asks, only the settings page opens, so any other denied
            // runtime permission is never prompted for and finish() reports it as denied;
            // XXPermissions asks for the special permission first and then prompts for the runtime
            // ones.
            if (asks.contains(MANAGE)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
                    intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                }
                try {
                    startActivityForResult(intent, CODE);
                } catch (Exception e) {
                    Log.w(TAG, "no all-files settings page", e);
                    finish();
                }
            } else {
                requestPermissions(asks.toArray(new String[0]), CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == CODE) {
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == CODE) {
                finish();
            }
        }

        private void finish() {
            Activity activity = getActivity();
            OnPermissionCallback callback = mCallback;
            if (activity == null || callback == null) {
                return;
            }
            mCallback = null;
            if (mInterceptor != null) {
                mInterceptor.finishPermissionRequest();
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = denied(activity, mPermissions);
            List<String> granted = new ArrayList<String>(mPermissions);
            granted.removeAll(denied);
            if (denied.isEmpty()) {
                callback.onGranted(granted, true);
                return;
            }
            boolean never = false;
            for (String p : denied) {
                // 拒绝后系统不再给出说明的运行时权限 = 永久拒绝
                if (!MANAGE.equals(p) && !activity.shouldShowRequestPermissionRationale(p)) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
            if (!granted.isEmpty()) {
                callback.onGranted(granted, false);
            }
        }
    }
}
