/*
 * Hosts the account-switch screen and decides, when it is opened from the login manager or with no
 * source, whether to show a notice first or send the user to the update download screen. onCreate
 * either starts the notice screen and defers the update check, or runs checkUpdate at once and
 * closes itself if an update is due. onResume runs that deferred check once the shared notice flag
 * is set, rebinds the current fragment and shapes the window into a centered box. onActivityResult
 * passes results from other screens to the current login fragment. onDestroy reports a
 * switch-login success when a UID exists, or hides the float otherwise.
 */
package com.valrevia.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.NutManager;
import com.valrevia.QGConfig;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.login.AccountLoginFragment;
import com.valrevia.fragment.login.AccountRegisterFragment;
import com.valrevia.fragment.login.SwitchAccountFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.IosProgressView;

import java.io.File;

public class SwitchAccountActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; onResume sets it true and onDestroy sets it
     * false.
     */
    public static boolean isShowing = false;
    /**
     * Request code passed when starting DownloadActivity.
     */
    private static final int REQUEST_CODE = 0x6f;
    /**
     * True only when onCreate started the notice screen; the update check then waits for onResume
     * instead of running in onCreate.
     */
    private boolean isNeedShowNotice;
    /**
     * Copied from the stored "dontShow" value when that value is not empty; the notice is only
     * considered while this equals "false".
     */
    private String dontShowNotice = "false";
    /**
     * Per-instance guard so onResume starts the download screen at most once.
     */
    private boolean isNoticeShowed = false;
    private IosProgressView nut_pb_loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResId("R.layout.qg_activity_layout"));
        // The stored "orientation" value must be a numeric string, because Integer.parseInt throws
        // on anything else.
        setRequestedOrientation(Integer.parseInt(QGSdkUtils.getString(SwitchAccountActivity.this, "orientation")));
        nut_pb_loading = (IosProgressView) findViewById(QGSdkUtils.getResId(this,"R.id.nut_pb_loading"));
        // A null, empty or "login_manager" source runs the notice and update logic; any other
        // source skips it.
        String from = getIntent().getStringExtra("from");
        if (QGConfig.isSupportWXLogin()) {
            NutLoginManager.getInstance().initWXLogin(this);
        }
        // isEmpty is checked first, so equals is never called on a null source.
        if (TextUtils.isEmpty(from) || from.equals("login_manager")) {
            String dontShow = QGSdkUtils.getString(this, "dontShow");
            if (!TextUtils.isEmpty(dontShow)) {
                dontShowNotice = dontShow;
            }
            // All six conditions must hold: notice node 1, the show-count flag, no opt-out,
            // matching notice version, channel enabled, and no notice already shown before login.
            if (Constant.noticeShowNode == 1 && Constant.noticeTimesNeedShow && dontShowNotice.equals("false")
                    && Constant.noticeVersionNoIsEquals && Constant.noticeChannelCodeShow && !Constant.NOTICE_NODE_BEFORE_LOGIN_IS_SHOWED) {
                isNeedShowNotice = true;
                // Auto-login is switched off so login does not go ahead while the notice is on
                // screen.
                NutLoginManager.getInstance().isAutoLogin = false;
                Intent i = new Intent();
                i.putExtra("from", "notice");
                i.setClass(this, TempActivty.class);
                // This activity stays open under the notice; onResume picks up the update check
                // once the notice has been shown.
                startActivity(i);
            } else {
                isNeedShowNotice = false;
            }
            if (!isNeedShowNotice) {
                if (checkUpdate(this)) {
                    startActivityForResult(new Intent(this, DownloadActivity.class), REQUEST_CODE);
                    NutLoginManager.getInstance().isAutoLogin = false;
                    // Finishing here also triggers onDestroy, which reports a login or hides the
                    // float depending on whether a UID exists.
                    finish();
                }
            }
        }
    }

    @Override
    protected Fragment getDefaultFragment() {
        // A new SwitchAccountFragment is returned on each call.
        return new SwitchAccountFragment();
    }

    /**
     * 删除旧的安装包，并判断是否需要显示更新提示
     */
    protected boolean checkUpdate(FragmentActivity mActivity) {
        // Returns true when the download screen should be shown: an update is known and it is
        // forced, not seen before, a different version from the one remembered, or snoozed for
        // more than a day.
        try {
            final File dir = getExternalFilesDir(null);
            // Leftover packages in the app's external files directory are scanned, and only those
            // named for the running version are deleted.
            File[] files = dir.listFiles();
            for (File file : files
            ) {
                if (file.getName().contains("apk")) {
                    // For example, VERSION_NAME "1.2.3" with VERSION_CODE 45 gives "1_2_3_45", so
                    // a file such as "game_1_2_3_45.apk" is deleted.
                    String current = Constant.VERSION_NAME.replace(".", "_") + "_" + Constant.VERSION_CODE;
                    if (file.getName().contains(current)) {
                        file.delete();
                    }
                }
            }
            InitData initData = (InitData) DataManager.getInstance().getData("initData");
            //version版本
            int versionNo = 0;
            if (initData != null) {
                // versionNo is the server's app version, compared with the installed versionCode;
                // serverCode is compared with the SDK's own NUTGAME_VERSION.
                versionNo = Integer.parseInt(initData.getVersion().getVersionNo());
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                int serverCode = Integer.parseInt(initData.getVersion().getNutVersionNo());
                int packageCode = packageInfo.versionCode;
                String newVersion = QGSdkUtils.getString(SwitchAccountActivity.this, "newVersion");
                String updateShowTimeStamp = QGSdkUtils.getString(SwitchAccountActivity.this, "updateShowTimeStamp");
                String dontShowUpdate = QGSdkUtils.getString(SwitchAccountActivity.this, "dontShowUpdate");
                // Either a newer SDK version or a newer app version on the server counts as an
                // update.
                if (Constant.NUTGAME_VERSION < serverCode || versionNo > packageCode) {
                    // A forced update always prompts and clears the remembered version and
                    // timestamp, so any earlier snooze is dropped.
                    if (initData.getVersion().getIsmust().equals("1")) {// 强制更新(不能屏蔽)
                        QGSdkUtils.saveString(SwitchAccountActivity.this, "newVersion", "");
                        QGSdkUtils.saveString(SwitchAccountActivity.this, "updateShowTimeStamp", "");
                        return true;
                    }
                    // The first time an update is seen, its version is remembered and the prompt
                    // is shown.
                    if (TextUtils.isEmpty(newVersion)) {
                        QGSdkUtils.saveString(SwitchAccountActivity.this, "newVersion", "" + versionNo);
                        return true;
                    } else {
                        // A version different from the remembered one replaces it, clears the
                        // snooze timestamp and prompts.
                        if (versionNo != Integer.parseInt(newVersion)) {
                            QGSdkUtils.saveString(SwitchAccountActivity.this, "newVersion", "" + versionNo);
                            QGSdkUtils.saveString(SwitchAccountActivity.this, "updateShowTimeStamp", "");
                            return true;
                        } else {
                            // 用户选择了暂不提示时，一天后再提示
                            if (dontShowUpdate.equals("1")) {
                                // An empty timestamp makes parseLong throw, and the catch block
                                // below turns that into false.
                                if (System.currentTimeMillis() - Long.parseLong(updateShowTimeStamp) > 24 * 60 * 60 * 1000) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a number that cannot be parsed or a missing package, means no
            // prompt.
            e.printStackTrace();
            return false;
        }
        // Reached when initData is null, or when the version is unchanged and not snoozed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", "LoginActivity onActivityResult" + requestCode + "  " + resultCode);
        // The request codes 1010, 1001 and 10009 differ, so at most one of these branches runs per
        // result. Request 1010 with result 1 closes this screen; onDestroy reports the login success.
        if (requestCode == 1010 && (resultCode == 1)) {

            finish();
        }

        // Result 1 from request 1001 lets the current login fragment retry; result 2 opens the
        // register screen instead.
        if (requestCode == 1001 && resultCode == 1) {
            AccountLoginFragment currentFragment = getCurrentAccountLoginFragment();
            if (currentFragment != null) {
                currentFragment.setMyActivity(this);
                currentFragment.tryPlay();
            }
        } else if (requestCode == 1001 && resultCode == 2) {
            QGFragmentManager.getInstance(SwitchAccountActivity.this).add(new AccountRegisterFragment());
        }

        // Result 1 with a non-empty authToken logs in by token with type 1; an empty token, or any
        // other result code, only shows a failure toast.
        if (requestCode == 10009) {
            if (resultCode == 1) {
                Log.d("quickgame.LoginActivity", "auth resultCode 1: " + data.getStringExtra("authToken"));
                if (data.getStringExtra("authToken") == null || "".equals(data.getStringExtra("authToken"))) {
                    Toaster.showShort("授权失败,token为空");
                } else {
                    AccountLoginFragment currentFragment = getCurrentAccountLoginFragment();
                    if (currentFragment != null) {
                        currentFragment.setMyActivity(this);
                        currentFragment.autoLoginByToken(data.getStringExtra("authToken"), 1);
                    }
                }
            } else {
                // 授权失败
                Log.d("quickgame.LoginActivity", "resultCode 0");
                Toaster.showShort("授权失败,取消授权");
            }
        }
    }

    @Override
    protected void onRestart() {
        Log.d("quickgame.LoginActivity", "LoginActivity onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        Log.d("quickgame.LoginActivity", "LoginActivity onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume, so it is already true when the superclass resume
        // logic runs.
        isShowing = true;
        Log.d("quickgame.LoginActivity", "LoginActivity onResume");
        super.onResume();
        // 回到前台如果notice未显示，且版本需要更新，显示
        if (isNeedShowNotice && Constant.isNoticeShowed && !isNoticeShowed) {
            if (checkUpdate(this)) {
                startActivityForResult(new Intent(this, DownloadActivity.class), REQUEST_CODE);
                NutLoginManager.getInstance().isAutoLogin = false;
                isNoticeShowed = true;
                finish();
            }
        }
        // The current fragment is rebound on each resume so it refers to this live activity.
        BaseFragment current = getCurrentBaseFragment();
        if (current != null) {
            current.setMyActivity(this);
        }
        // The window is resized on each resume, so a change of orientation picks up the matching
        // width.
        applyLoginWindowModeIfNeeded();
    }


    @Override
    protected void onDestroy() {
        Log.d("quickgame.LoginActivity", "LoginActivity onDestroy");
        isShowing = false;
        // A non-empty UID is taken as logged in.
        if (!TextUtils.isEmpty(NutManager.getUID())) {
            // 已登录：初始化悬浮球并通知登录成功
            try {
                SliderBarNoticeManager.getInstance(NutManager.getActivity()).init();
                if (Constant.noticeShowNode == 2) {
                    SliderBarNoticeManager.getInstance(NutManager.getActivity()).init();
                }
            } catch (Exception e) {
                Log.e("quickgame.LoginActivity", "LoginActivity onDestroy Exception: " + e.toString());
            }
            // 切换帐号：按切换上报 (loginStatus 2)，游戏登记的切换帐号回调才会收到
            NutLoginManager.getInstance().notifyLoginSuccessed(2);
        } else {
            // Without a UID no success is reported, and the float is hidden.
            NutManager.hideFloat();
        }
        super.onDestroy();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("quickgame.LoginActivity", "LoginActivity onNewIntent");
    }

    /**
     * Returns null instead of throwing when the extra cannot be read, and logs the message.
     */
    private Parcelable getParcelableExtra(Intent intent, String name) {
        Parcelable p;
        try {
            p = intent.getParcelableExtra(name);
        } catch (Exception e) {
            p = null;
            Log.d("quickgame_iqy", "getParcelableExtra E:" + e.getMessage());
        }
        return p;
    }

    /**
     * Shows and animates the loading view; hideLoading reverses both steps.
     */
    public void showLoading(){
        nut_pb_loading.setVisibility(View.VISIBLE);
        nut_pb_loading.setDotColor(10);
        nut_pb_loading.setDotRadius(4);
        nut_pb_loading.startAnimation();
    }

    public void hideLoading(){
        nut_pb_loading.setVisibility(View.GONE);
        nut_pb_loading.stopAnimation();
    }

    /**
     * Turns the window into a centered floating box: in landscape the width is 40% of the phone
     * width, so 2400 px gives 960 px; in portrait both sides wrap the content.
     */
    private void applyLoginWindowModeIfNeeded() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams lp = window.getAttributes();
        // The offset is cleared so centering is exact.
        lp.x = 0;
        lp.y = 0;
        lp.gravity = Gravity.CENTER;
        // Fullscreen and in-screen layout are cleared so the window can be smaller than the
        // display.
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.width = (int) (QGSdkUtils.getPhoneWidthPixels(this) * 0.4f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(lp);
        // setLayout applies the width and height set on lp.
        window.setLayout(lp.width, lp.height);
        // The decor is made transparent so only the framed container is visible.
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        restoreLoginContentLayout();
    }

    /**
     * Walks up from the fragment container: the container fills its parent's width, and its parent
     * gets the frame background. A ScrollView grandparent wraps its content, and the content root
     * wraps and turns transparent.
     */
    private void restoreLoginContentLayout() {
        View fragmentContainer = findViewById(getResId("R.id.fragment_container"));
        if (fragmentContainer != null) {
            ViewGroup.LayoutParams containerLp = fragmentContainer.getLayoutParams();
            if (containerLp != null) {
                containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                fragmentContainer.setLayoutParams(containerLp);
            }
            // The minimum heights are reset to 0 so that wrap_content can actually shrink each
            // view.
            fragmentContainer.setMinimumHeight(0);

            if (fragmentContainer.getParent() instanceof View) {
                View scrollParent = (View) fragmentContainer.getParent();
                ViewGroup.LayoutParams parentLp = scrollParent.getLayoutParams();
                if (parentLp != null) {
                    parentLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    parentLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    scrollParent.setLayoutParams(parentLp);
                }
                scrollParent.setMinimumHeight(0);
                scrollParent.setBackgroundResource(getResId("R.drawable.qg_base_frame"));

                if (scrollParent.getParent() instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) scrollParent.getParent();
                    ViewGroup.LayoutParams scrollLp = scrollView.getLayoutParams();
                    if (scrollLp != null) {
                        scrollLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        scrollLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        scrollView.setLayoutParams(scrollLp);
                    }
                    // With fillViewport off, short content is not stretched to the ScrollView's
                    // height.
                    scrollView.setFillViewport(false);
                    scrollView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        // The first child of the window content is the inflated layout root.
        ViewGroup content = findViewById(Window.ID_ANDROID_CONTENT);
        if (content != null && content.getChildCount() > 0) {
            View root = content.getChildAt(0);
            ViewGroup.LayoutParams rootLp = root.getLayoutParams();
            if (rootLp != null) {
                rootLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                rootLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                root.setLayoutParams(rootLp);
            }
            root.setMinimumHeight(0);
            root.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the current fragment only if it is a BaseFragment, and null otherwise.
     */
    private BaseFragment getCurrentBaseFragment() {
        Fragment fragment = QGFragmentManager.getInstance(SwitchAccountActivity.this).getCurrentFragment();
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * Returns null unless the current fragment is an AccountLoginFragment, so the result handlers
     * do nothing on other screens.
     */
    private AccountLoginFragment getCurrentAccountLoginFragment() {
        Fragment fragment = QGFragmentManager.getInstance(SwitchAccountActivity.this).getCurrentFragment();
        return fragment instanceof AccountLoginFragment ? (AccountLoginFragment) fragment : null;
    }
}
