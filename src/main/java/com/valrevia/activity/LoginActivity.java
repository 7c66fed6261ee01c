/*
 * Hosts the login screen and decides, before login, whether to show a notice screen or send the
 * user to an update download. onCreate runs the notice check first. When the notice is launched,
 * the update check waits until onResume sees that the notice has been shown. checkUpdate compares
 * the server's version data with the installed version code and with stored prompt state, and it
 * persists that state as it goes. Results from child screens are routed to the current login
 * fragment. onDestroy either reports a login success to the login manager and starts the host
 * activity's managers, or hides the floating view when no user id exists.
 */
package com.valrevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valrevia.NutManager;
import com.valrevia.QGConfig;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.auth.CheckResultFragment;
import com.valrevia.fragment.login.AccountLoginFragment;
import com.valrevia.fragment.login.AccountRegisterFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.IosProgressView;

import java.io.File;

public class LoginActivity extends BaseActivity {
    /**
     * Request code for the DownloadActivity launch made by both onCreate and onResume.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Assigned only when onCreate gets past the scan-face callback check, so showLoading and
     * hideLoading rely on that path having run.
     */
    private IosProgressView nut_pb_loading;
    /**
     * Kept as a string and compared with equals("false"); a stored "dontShow" value replaces it.
     */
    private String dontShowNotice = "false";
    /**
     * True when onCreate launched the notice screen, which moves the update check from onCreate to
     * onResume.
     */
    private boolean isNeedShowNotice;
    /**
     * Set once onResume has launched the update screen after the notice, so that path runs at most
     * once per instance.
     */
    private boolean isNoticeShowed = false;

    /**
     * Static flag that is true from onResume until onDestroy, readable without a reference to the
     * instance.
     */
    public static boolean isShowing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.showFloat = true;
        setContentView(getResId("R.layout.qg_activity_layout"));
        // When the intent carries a scan-face result, the rest of setup is skipped, including the
        // loading view lookup and the notice and update checks.
        if (CheckResultFragment.handleScanFaceCallback(this, getIntent())) {
            return;
        }
        nut_pb_loading = findViewById(QGSdkUtils.getResId(LoginActivity.this, "R.id.nut_pb_loading"));
        String from = getIntent().getStringExtra("from");


        if (QGConfig.isSupportWXLogin()){
            NutLoginManager.getInstance().initWXLogin(this);
        }

        // Notice and update checks run only when there is no "from" extra or it equals
        // "login_manager"; any other caller goes straight to the default fragment.
        if (TextUtils.isEmpty(from) || from.equals("login_manager")){
            String dontShow = QGSdkUtils.getString(this, "dontShow");
            if (!TextUtils.isEmpty(dontShow)){
                dontShowNotice = dontShow;
            }


            //只有在登录前弹公告
            if (Constant.noticeShowNode == 1 && Constant.noticeTimesNeedShow && dontShowNotice.equals("false") && Constant.noticeVersionNoIsEquals && Constant.noticeChannelCodeShow && !Constant.NOTICE_NODE_BEFORE_LOGIN_IS_SHOWED){
                isNeedShowNotice = true;

                // Auto login is turned off here and on the update path so the login flow does not
                // go ahead behind the launched screen.
                NutLoginManager.getInstance().isAutoLogin = false;
                Intent intent_notice = new Intent();
                intent_notice.putExtra("from","notice");
                intent_notice.setClass(LoginActivity.this,TempActivty.class);
                startActivity(intent_notice);
            }else {
                isNeedShowNotice = false;
            }

            // The update check is skipped while a notice is pending; onResume runs it after the
            // notice has been shown.
            if (!isNeedShowNotice && checkUpdate(LoginActivity.this)){
                Intent intent_update = new Intent(this,DownloadActivity.class);
                startActivityForResult(intent_update,REQUEST_CODE);
                NutLoginManager.getInstance().isAutoLogin = false;
                finish();
            }
        }
    }

    @Override
    protected Fragment getDefaultFragment() {
        return new AccountLoginFragment();
    }


    /**
     * Returns true when the update screen should open. Before checking, it deletes downloaded
     * packages for the current version: a file whose name contains "apk" and the tag built from
     * VERSION_NAME with dots replaced by underscores plus "_" and VERSION_CODE (for example 2.1.0
     * and 7 give "2_1_0_7") is removed. Any exception, such as a null file listing, a non-numeric
     * version string or a missing package, makes it return false.
     */
    protected boolean checkUpdate(FragmentActivity activity) {
        boolean isNeedUpdate = true;
        try {
            for (File f: getExternalFilesDir(null).listFiles()){
                String name = f.getName();
                if (name.contains("apk")){
                    String updatedVersionName = Constant.VERSION_NAME.replace(".", "_") + "_" + Constant.VERSION_CODE;
                    if (f.getName().contains(updatedVersionName)){
                        f.delete();
                    }
                }
            }

            InitData initData = (InitData) DataManager.getInstance().getData("initData");
            if (initData != null) {
                String nutTargetVersion = initData.getVersion().getNutVersionNo();
                String targetVersion = initData.getVersion().getVersionNo();
                PackageInfo packageInfo = null;
                int targetVersionInt = 0;
                packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

                int clientVersion=0;
                int targetNutVersion=0;
                // Both server versions must parse as ints; a NumberFormatException ends in the
                // catch block and returns false.
                targetVersionInt = Integer.parseInt(targetVersion);
                targetNutVersion = Integer.parseInt(nutTargetVersion);
                clientVersion = packageInfo.versionCode;

                String upDateVersion = QGSdkUtils.getString(this, "newVersion");
                String timeStamp = QGSdkUtils.getString(this, "updateShowTimeStamp");
                String dontShowUpdate = QGSdkUtils.getString(this, "dontShowUpdate");
                // A server version lower than the installed versionCode never prompts. An equal
                // version prompts only when the server's secondary version is higher than
                // NUTGAME_VERSION. A higher version goes straight to the prompt ladder.
                if (targetVersionInt < clientVersion) {
                    isNeedUpdate = false;
                } else {
                    // 当 QuickGame.apk 版本 小于 服务器最新版本 提示升级
                    if (targetVersionInt == clientVersion) {
                        if (Constant.NUTGAME_VERSION < targetNutVersion){
                            // The prompt ladder works as follows. A mandatory update clears the
                            // stored version and timestamp and always prompts. With no stored
                            // version, it stores the target and prompts. A new target replaces the
                            // stored one, clears the timestamp and prompts. If the target is the
                            // same and "dontShowUpdate" is "1", it prompts only after 24 hours.
                            // Otherwise it does not prompt.
                            if (initData.getVersion().getIsmust().equals("1")) { // 强制更新, 删除版本号
                                QGSdkUtils.saveString(this, "newVersion", "");
                                QGSdkUtils.saveString(this, "updateShowTimeStamp", "");
                                isNeedUpdate = true;
                            } else if (TextUtils.isEmpty(upDateVersion)) { // 初始化
                                QGSdkUtils.saveString(this, "newVersion", targetVersionInt + "");
                                isNeedUpdate = true;
                            } else {
                                if (targetVersionInt != Integer.parseInt(upDateVersion)) {  // 当新版本不等于已提示版本 更新版本
                                    QGSdkUtils.saveString(this, "newVersion", targetVersionInt + ""); // 更新版本
                                    QGSdkUtils.saveString(this, "updateShowTimeStamp", ""); // 清除弹窗时间
                                    isNeedUpdate = true;
                                } else if (dontShowUpdate.equals("1")) { // 符合弹窗条件 判断 timeStamp是否大于 24h
                                    // 24 * 60 * 60 * 1000 is 86,400,000 ms. For example, a
                                    // timestamp 25 hours old gives about 90,000,000 ms, which
                                    // prompts. An empty timestamp makes parseLong throw, and the
                                    // result is false.
                                    if (System.currentTimeMillis() - Long.parseLong(timeStamp) > 24 * 60 * 60 * 1000) {
                                        isNeedUpdate = true;
                                    } else {
                                        isNeedUpdate = false;
                                    }
                                } else { //版本号一致
                                    isNeedUpdate = false;
                                }
                            }
                        }else {
                            isNeedUpdate = false;
                        }
                    }else{
                        // Same ladder as the equal-version branch, without the secondary-version
                        // gate. For example, installed 20, server "21", not mandatory, stored
                        // "21", dontShowUpdate "1" and a timestamp 25 hours old returns true.
                        if (initData.getVersion().getIsmust().equals("1")) { // 强制更新, 删除版本号
                            QGSdkUtils.saveString(this, "newVersion", "");
                            QGSdkUtils.saveString(this, "updateShowTimeStamp", "");
                            isNeedUpdate = true;
                        } else if (TextUtils.isEmpty(upDateVersion)) { // 初始化
                            QGSdkUtils.saveString(this, "newVersion", targetVersionInt + "");
                            isNeedUpdate = true;
                        } else {
                            if (targetVersionInt != Integer.parseInt(upDateVersion)) {  // 当新版本不等于已提示版本 更新版本
                                QGSdkUtils.saveString(this, "newVersion", targetVersionInt + ""); // 更新版本
                                QGSdkUtils.saveString(this, "updateShowTimeStamp", ""); // 清除弹窗时间
                                isNeedUpdate = true;
                            } else if (dontShowUpdate.equals("1")) { // 符合弹窗条件 判断 timeStamp是否大于 24h
                                if (System.currentTimeMillis() - Long.parseLong(timeStamp) > 24 * 60 * 60 * 1000) {
                                    isNeedUpdate = true;
                                } else {
                                    isNeedUpdate = false;
                                }
                            } else { //版本号一致
                                isNeedUpdate = false;
                            }
                        }
                    }
                }
            }else{
                isNeedUpdate = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNeedUpdate = false;
        }
        return isNeedUpdate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("quickgame", "LoginActivity onActivityResult" + requestCode + "  " + resultCode);
        // Request 1010 with result 1 closes this screen; onDestroy reports the login success.
        if(requestCode==1010&&resultCode==1){
            finish();
        }
        // Each fragment call is preceded by setMyActivity so the fragment acts on this activity
        // instance. Nothing happens when the top fragment is not an AccountLoginFragment.
        if(requestCode==1001&&resultCode == 1){
            AccountLoginFragment currentFragment = getCurrentAccountLoginFragment();
            if (currentFragment != null) {
                currentFragment.setMyActivity(this);
                currentFragment.tryPlay();
            }

        }else if( requestCode == 1001 &&resultCode == 2){
            QGFragmentManager.getInstance(this).add(new AccountRegisterFragment());
        }
        // Request 10009 carries an auth token. It triggers a token login only when the result is 1
        // and the token is non-empty; every other outcome shows a failure toast.
        if (requestCode == 10009) {
            if (resultCode == 1) {
                Log.d("quickgame.LoginActivity", "auth resultCode 1: " + data.getStringExtra("authToken"));

                if (data.getStringExtra("authToken") != null
                        && !"".equals(data.getStringExtra("authToken"))) {
                    AccountLoginFragment currentFragment = getCurrentAccountLoginFragment();
                    if (currentFragment != null) {
                        currentFragment.setMyActivity(this);
                        currentFragment.autoLoginByToken(data.getStringExtra("authToken"), 1);
                    }
                }else {
                    Toaster.showShort("授权失败,token为空");
                }

            } else {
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
        isShowing = true;
        Log.d("quickgame.LoginActivity", "LoginActivity onResume");
        super.onResume();
        // Runs the deferred update check once the notice screen has set Constant.isNoticeShowed.
        // The local flag stops it from repeating on later resumes.
        if (isNeedShowNotice && Constant.isNoticeShowed && !isNoticeShowed){
            if (checkUpdate(LoginActivity.this)){
                Intent intent_update = new Intent(this,DownloadActivity.class);
                startActivityForResult(intent_update,REQUEST_CODE);
                NutLoginManager.getInstance().isAutoLogin = false;
                isNoticeShowed = true;

                finish();
            }
        }
        // Rebinds the top fragment to this instance on every resume.
        BaseFragment actFragment = getCurrentBaseFragment();
        if(actFragment!=null){
            actFragment.setMyActivity(this);
        }
    }


    @Override
    protected void onDestroy() {
        Log.d("quickgame.LoginActivity", "LoginActivity onDestroy");
        isShowing = false;
        // A non-empty user id at teardown is treated as a completed login: managers are started on
        // the host activity and success is reported with 1. Otherwise the floating view is hidden.
        if (!TextUtils.isEmpty(NutManager.getUID())) {
            initManagersAfterLoginClosed();
            NutLoginManager.getInstance().notifyLoginSuccessed(1);
        }else{
            NutManager.hideFloat();
        }
        super.onDestroy();

    }

    /**
     * Runs the slider notice manager's init on the host activity that NutManager returns. It does
     * nothing when that activity is missing, is this screen, or is finishing or destroyed.
     */
    private void initManagersAfterLoginClosed() {
        Activity activity = NutManager.getActivity();
        if (activity == null || activity == this || activity.isFinishing() || activity.isDestroyed()){
            return;
        }
        // Posting to the host's decor view defers init to that view's message queue. The state is
        // checked again inside because the host may finish before the runnable runs.
        activity.getWindow().getDecorView().post(()->{
            if (activity.isFinishing() || activity.isDestroyed()){
                return;
            }
            SliderBarNoticeManager.getInstance(activity).init();
            // When the notice node is 2, init is called a second time.
            if(Constant.noticeShowNode==2){
                SliderBarNoticeManager.getInstance(activity).init();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("quickgame.LoginActivity", "LoginActivity onNewIntent");
        // setIntent makes later getIntent calls return the new intent, which is then given to the
        // scan-face handler.
        setIntent(intent);
        CheckResultFragment.handleScanFaceCallback(this,intent);
    }



    /**
     * Returns null instead of throwing when reading the extra fails; the exception message is
     * logged.
     */
    private Parcelable getParcelableExtra(Intent data, String key) {
        Parcelable p = null;
        try {
            p = data.getParcelableExtra(key);
        } catch (Exception e) {
            Log.d("quickgame_iqy", "getParcelableExtra E:" + e.getMessage());
        }
        return p;
    }


    public void showLoading(){
        nut_pb_loading.setVisibility(View.VISIBLE);
        // Dot color 10 and radius 4 are passed as raw ints to the progress view.
        nut_pb_loading.setDotColor(10);
        nut_pb_loading.setDotRadius(4);
        nut_pb_loading.startAnimation();
    }

    public void hideLoading(){
        nut_pb_loading.setVisibility(View.GONE);
        nut_pb_loading.stopAnimation();
    }

    /**
     * Returns null when no fragment is current or the current one is not a BaseFragment.
     */
    private BaseFragment getCurrentBaseFragment(){
        Fragment currentFragment = QGFragmentManager.getInstance(this).getCurrentFragment();
        if(currentFragment instanceof BaseFragment){
            return (BaseFragment) currentFragment;
        }
        return null;
    }

    private AccountLoginFragment getCurrentAccountLoginFragment(){
        Fragment currentFragment = QGFragmentManager.getInstance(this).getCurrentFragment();
        if(currentFragment instanceof AccountLoginFragment){
            return (AccountLoginFragment) currentFragment;
        }
        return null;
    }

}
