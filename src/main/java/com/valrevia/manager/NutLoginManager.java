/*
 * Drives the SDK's login lifecycle as a lazily created singleton. login() checks the existing
 * session and init data, may ask for storage permission, then opens a login or switch-account
 * screen. Name, token and visitor logins post to the server and end in getAccount or
 * notifyLoginSuccessed, which builds a UserInfo, reports it to the game's callbacks, shows the
 * floating ball and a welcome toast, and starts reminders, play-time tracking and the optional
 * speed assist. Shared state lives in static Constant flags, the DataManager "userInfo" and
 * "initData" entries, and key-value strings stored through QGSdkUtils; logout() clears most of it.
 * Role-info upload with a reward banner, the local account list, the anti-addiction dialog and an
 * ad dialog are handled here as well.
 */
package com.valrevia.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valrevia.NutManager;
import com.valrevia.NutSdk;
import com.valrevia.QGConfig;
import com.valrevia.QGManager;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.SwitchAccountActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.aidl.GetToken;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.callback.LoginCallback;
import com.valrevia.callback.QGCallBack;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.entity.QGRoleInfo;
import com.valrevia.entity.QGUserExtraInfo;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.entity.UserInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.floatwindow.utils.SystemUtils;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.net.HttpRequest;
import com.valrevia.net.QGParameter;
import com.valrevia.permissions.OnPermissionCallback;
import com.valrevia.permissions.PermissionInterceptor;
import com.valrevia.permissions.XXPermissions;
import com.valrevia.plugin.PluginManager;
import com.valrevia.plugin.PluginNode;
import com.valrevia.plugin.PluginStatus;
import com.valrevia.toast.Toaster;
import com.valrevia.utils.ActivitySignupBannerUtil;
import com.valrevia.utils.LegacyQuickGameSdkBridge;
import com.valrevia.utils.NativeCrashTrace;
import com.valrevia.utils.QGCrashHandler;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.utils.WriteTimeUtils;
import com.valrevia.view.AlertDialog;
import com.valrevia.view.ToastLoginSuccess;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NutLoginManager {

    /**
     * Log tag for the trace that explains why notifyLoginSuccessed does or does not start
     * AlphaAsst.
     */
    private static final String RUNES_TRACE_TAG = "RUNES_TRACE";

    /**
     * The Activity from the latest login, veGameLogin or slienceLogin call. Request parameters and
     * the UI in later callbacks all use it, so those paths must run after it has been set; it is
     * null until then.
     */
    public Activity mActivity = null;

    /**
     * Set by setGameRoleInfo and replaced with an all-empty role by cleanGameRoleInfo.
     */
    private QGRoleInfo mRoleInfo;
    /**
     * Created at most once per instance by either initWXLogin overload and then reused.
     */
    private IWXAPI mWXApi;
    public GetToken getToken;

    //  是否自动登录
    public boolean isAutoLogin = true;
    /**
     * Cleared only by the initWXLogin overload that takes an explicit app id.
     */
    public  boolean  isFromSDK = true;
    public  boolean isFromLimited = false;
    //   是否无感登录
    public boolean isSilenceLogin = false;
    /**
     * Cleared by destroy(); the next getInstance() then builds a fresh object with default field
     * values.
     */
    public static NutLoginManager instance;

    //登录方式
    public String loginType = "0";


    //  权限请求
    private boolean isRequestPermission;


    /**
     * When no role has been set, a new empty QGRoleInfo is returned on every call without being
     * stored, so callers never get null.
     */
    public QGRoleInfo getRoleInfo() {
        if (mRoleInfo == null) {
            return new QGRoleInfo();
        } else {
            return mRoleInfo;
        }
    }

    /**
     * Every field is set to an empty string instead of left null, so after logout getRoleInfo
     * returns a role whose getters give "" rather than null.
     */
    public void cleanGameRoleInfo() {
        QGRoleInfo roleInfo = new QGRoleInfo();
        roleInfo.setRoleId("");
        roleInfo.setRoleName("");
        roleInfo.setRoleLevel("");
        roleInfo.setRolePower("");
        roleInfo.setBalance("");
        roleInfo.setVipLevel("");
        roleInfo.setPartyName("");
        roleInfo.setServerId("");
        roleInfo.setServerName("");
        mRoleInfo = roleInfo;
    }

    /**
     * Only drops the static reference; this object's WeChat API, role and flags are not carried
     * over to the next instance.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Created lazily on the first call, with no locking around the null check.
     */
    public static NutLoginManager getInstance() {
        if (instance == null) {
            instance = new NutLoginManager();
        }
        return instance;
    }

    public String getLoginType(){
        return loginType;
    }
    /**
     * A VE-message session skips every check and logs in straight from the saved authToken and
     * lastChooseUid.
     */
    public void login(Activity activity) {
        if (Constant.veMessageIsInit) {
            veGameLogin(activity, QGSdkUtils.getString(activity, "authToken"), QGSdkUtils.getString(activity, "lastChooseUid"));
            return;
        }

        QGCallBack switchAccountCallback = QGManager.getSwitchAccountCallback();
        Object legacySwitchAccountCallback = LegacyQuickGameSdkBridge.getSwitchAccountCallback();
        // When no switch-account callback of either kind is registered, a pending account switch
        // stops here, and an existing session is answered at once from the stored user without a
        // network call.
        if (switchAccountCallback == null && legacySwitchAccountCallback == null) {
            if (Constant.switchAccount) {
                return;
            }
            if (Constant.logined) {
                // 已登录直接返回登录成功
                if (NutSdk.getInstance().getLoginCallback() != null) {
                    // Depends on "userInfo" being present in DataManager whenever Constant.logined
                    // is true; the real-name flag is true only when checkrealname is 0.
                    QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAge(qgUserInfo.getuAge());
                    userInfo.setUid(qgUserInfo.getUserdata().getUid());
                    userInfo.setUserName(qgUserInfo.getUserdata().getUsername());
                    userInfo.setLoginToken(qgUserInfo.getUserdata().getToken());
                    userInfo.setRealName(qgUserInfo.getCheckrealname() == 0);
                    NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
                }
                return;
            }
        }
        // The floating view is attached only while it is detached and the current host activity is
        // not one of the two listed class names.
        if (FloatingView.get(activity).isDetached()) {
            if (!NutManager.getActivity().getLocalClassName().equals("com.joypiegame.rxjh.MainActivity") &&
                    !NutManager.getActivity().getLocalClassName().equals("com.joypiegame.rxjh.MainRXJHActivity")) {
                FloatingView.get(activity).attach(activity);
            }
        }
        // Stored before any branch, because the failure path below and every later request builder
        // read mActivity.
        mActivity = activity;
        Constant.isNoticeShowed = false;
        // Stops play-time writing from any earlier session; startCountTime restarts it after a
        // successful login.
        WriteTimeUtils.getInstance().stopWriteTime();

        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        // Missing init data means SDK initialization has not finished, so the user sees a toast
        // and the game's login callback gets the same text as a failure.
        if (null == initData) {
            NativeCrashTrace.mark(activity, "NutLoginManager.login.notInitialized", "initData=null");
            QGSdkUtils.showToast(activity, activity.getString(activity.getResources().getIdentifier("toast_text_not_init", "string", activity.getPackageName())));
            notifyLoginFiled(mActivity.getString(mActivity.getResources().getIdentifier("toast_text_not_init", "string", mActivity.getPackageName())));
        } else {
            if (QGConfig.isSupportWXLogin()) {
                //  初始化微信登录
                NutLoginManager.getInstance().initWXLogin(activity);
            }
            String doNotAskAgain = QGSdkUtils.getString(activity, "doNotAskAgain");
            String showPrivaceDialog = QGSdkUtils.getString(activity, "showPrivace");
            // The permission prompt appears only while doNotAskAgain is empty and showPrivace is
            // not "2"; a denial stores doNotAskAgain = "1", so later logins go straight to
            // gotoLogin.
            if (TextUtils.isEmpty(doNotAskAgain) && !"2".equals(showPrivaceDialog)) {
                //  权限请求
                requestPermission(activity);
            } else {
                gotoLogin(activity);
            }
        }
    }

    /**
     * Picks the permission set from the device API level and the app's targetSdkVersion. For
     * example, device 31 with target 30 asks for MANAGE_EXTERNAL_STORAGE; device 29 with target 33
     * asks for the three media permissions; device 31 with target 29 falls to read/write external
     * storage. If a request is already pending, this call does nothing and does not reach
     * gotoLogin itself.
     */
    private void requestPermission(Activity activity) {
        // Games that keep accounts only in shared preferences need no storage permission and go
        // straight to the login screen.
        if (QGSdkUtils.isSharedPreferencesOnlyAccountGame(activity)) {
            gotoLogin(activity);
        } else {
            //  权限请求
            if (!isRequestPermission) {
                isRequestPermission = true;
                String appName = QGSdkUtils.getAppName(activity);
                // Stays 0 if the package lookup fails, and 0 is below both R and TIRAMISU, so that
                // case always takes the read/write storage branch.
                int targetSdkVersion = 0;
                try {
                    targetSdkVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && targetSdkVersion >= Build.VERSION_CODES.R) {
                    // Devices above Android 10 with apps targeting Android 11 or later: all-files
                    // access.
                    XXPermissions.with(activity)
                            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                            .interceptor(new PermissionInterceptor("“" + appName + "”正在向您获取“文件访问权限”，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    isRequestPermission = false;
                                    gotoLogin(activity);
                                }

                                // Grant and denial both continue to the login screen; a denial
                                // also shows a toast and stores doNotAskAgain = "1", so the prompt
                                // does not come back.
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    isRequestPermission = false;
                                    Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                                    QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                                    gotoLogin(activity);
                                }
                            });
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    // Devices at Android 10 or below with apps targeting Android 13 or later: the
                    // separate image, video and audio read permissions.
                    XXPermissions.with(activity)
                            .permission("android.permission.READ_MEDIA_IMAGES")
                            .permission("android.permission.READ_MEDIA_VIDEO")
                            .permission("android.permission.READ_MEDIA_AUDIO")
                            .interceptor(new PermissionInterceptor("“" + appName + "”正在向您获取“存储”，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    isRequestPermission = false;
                                    gotoLogin(activity);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    isRequestPermission = false;
                                    Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                                    QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                                    gotoLogin(activity);
                                }
                            });
                } else {
                    // Every other combination: the classic external storage read and write
                    // permissions.
                    XXPermissions.with(activity)
                            .permission("android.permission.READ_EXTERNAL_STORAGE")
                            .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .interceptor(new PermissionInterceptor("“" + appName + "”正在向您获取“存储”权限，同意后，将用于储存/读取用户账号信息，保障账号的存储和自动登录。"))
                            .request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    isRequestPermission = false;
                                    gotoLogin(activity);
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    isRequestPermission = false;
                                    Toaster.showShort("未获取到存储权限，某些功能可能无法使用");
                                    QGSdkUtils.saveString(activity, "doNotAskAgain", "1");
                                    gotoLogin(activity);
                                }
                            });
                }
            }
        }
    }

    /**
     * Nothing opens when the activity is null or finishing. LoginActivity.isShowing keeps a second
     * screen from stacking: it is set here, and in this class it is reset only in
     * notifyLoginSuccessed.
     */
    private void gotoLogin(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            if (LoginActivity.isShowing) {
                return;
            }
            LoginActivity.isShowing = true;
            Intent intent = new Intent();
            // 用户中心的"切换帐号"(showSwitchAccount) 注销后重新登录：打开切换帐号页
            intent.setClass(activity, Constant.reLogin ? SwitchAccountActivity.class : LoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "login_manager");
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    //  切换账号，使用已保存的自动登录账号密码进行登录
    public void switchAccount(Activity activity) {

        // Reads the account and encrypted password that saveAccountInfo stores as
        // currentLoginAccount and currentLoginPassword, and decrypts the password with the same
        // key.
        String account = QGSdkUtils.getString(activity, "currentLoginAccount");
        String password = QGSdkUtils.decryptAES(QGSdkUtils.getString(activity, "currentLoginPassword"), "YOUR_AES_KEY_16B");

        if (Constant.veMessageIsInit) {
            autoLoginByToken(QGSdkUtils.getString(activity, "authToken"), "vegame");
        } else {
            // A "password" longer than 30 characters is treated as a token: slienceLogin saves a
            // visitor's authtoken in the password slot. For example, a 6-character password goes
            // to login(account, password), while a 40-character token goes to autoLoginByToken.
            if (password.length() > 30) {
                autoLoginByToken(password, "local");
            } else {
                login(account, password);
            }
        }
    }

    /**
     * Stores uid and token first, because autoLoginByToken's success handler picks the bound user
     * by lastChooseUid, and login() reuses both values on later calls.
     */
    public void veGameLogin(Activity activity, String authToken, String uid) {
        mActivity = activity;
        QGSdkUtils.saveString(mActivity, "lastChooseUid", uid);
        QGSdkUtils.saveString(mActivity, "authToken", authToken);
        autoLoginByToken(authToken, "vegame");
    }

    //    一键登录和无感等
    private void login(String account, String password) {
        // Name and password login. The request carries the "userInfo" key, the same key that
        // getAccount and notifyLoginSuccessed later read back with getData.
        HttpRequest<QGUserInfo> loginRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo response) {
                //  登录方式，遮罩登录插屏
                NutLoginManager.getInstance().loginType = "1";
                List<QGUserInfo.BindUsers> bindUsers = response.getUserdata().getBindUsers();
                String uid = QGSdkUtils.getString(mActivity, "lastChooseUid");
                // Each bound user whose uid equals lastChooseUid triggers getAccount with that
                // user's own token. If none match, no login callback is fired from here.
                for (QGUserInfo.BindUsers bindUser : bindUsers) {
                    if (bindUser.getUid().equals(uid)) {
                        getAccount(bindUser.getAuthToken());
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                notifyLoginFiled(errorMsg);
            }
        }.addParameter(new QGParameter(mActivity).addParameter("username", account).addParameter("password", password).create()).post().setUrl(Constant.HOST + "/v1/user/loginByName");
        DataManager.getInstance().requestHttp(loginRequest, "userInfo");
    }

    /**
     * Token login against autoLogin. It also saves the matching bound user's nickname, which
     * notifyLoginSuccessed prefers for the welcome toast.
     */
    private void autoLoginByToken(String authToken, String lMode) {
        HttpRequest<QGUserInfo> autoRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo response) {
                //  登录方式
                try {
                    NutLoginManager.getInstance().loginType = "0";
                    List<QGUserInfo.BindUsers> bindUsers = response.getUserdata().getBindUsers();
                    String uid = QGSdkUtils.getString(mActivity, "lastChooseUid");
                    for (QGUserInfo.BindUsers bindUser : bindUsers) {
                        if (bindUser.getUid().equals(uid)) {
                            QGSdkUtils.saveString(mActivity, "lastChooseUserNickName", bindUser.getNickName());
                            getAccount(bindUser.getAuthToken());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                notifyLoginFiled(errorMsg);
            }
        }.addParameter(new QGParameter(mActivity).addParameter("authToken", authToken).create()).post().setUrl(Constant.HOST + "/v1/user/autoLogin");
        DataManager.getInstance().requestHttp(autoRequest, "userInfo");
    }


    /**
     * Second-stage login with the chosen bound user's token. No DataManager key is passed, so the
     * response is merged by hand into the stored "userInfo": authtoken, uid and token are copied
     * before notifying with status 2.
     */
    public void getAccount(String authToken) {
        HttpRequest<QGUserInfo> loginRequest = new HttpRequest<QGUserInfo>() {
            @Override
            public void onSuccess(QGUserInfo response) {
                // When noticeShowNode is 2, isLogined is left as it is; logined is always set.
                if(Constant.noticeShowNode != 2){
                    Constant.isLogined = true;
                }
                Constant.logined = true;
                try {
                    QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
                    qgUserInfo.setAuthtoken(response.getAuthtoken());
                    qgUserInfo.getUserdata().setUid(response.getUserdata().getUid());
                    qgUserInfo.getUserdata().setToken(response.getUserdata().getToken());
                    UserInfo userInfo = new UserInfo();
                    userInfo.setAge(qgUserInfo.getuAge());
                    userInfo.setUid(qgUserInfo.getUserdata().getUid());
                    userInfo.setUserName(qgUserInfo.getUserdata().getUsername());
                    userInfo.setLoginToken(qgUserInfo.getAuthtoken());
                    userInfo.setRealName(qgUserInfo.getCheckrealname() == 0 ? true : false);
                    SliderBarNoticeManager.getInstance(mActivity).init();

                    notifyLoginSuccessed(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                notifyLoginFiled(errorMsg);
            }
        }.addParameter(new QGParameter(mActivity).addParameter("authToken", authToken).create()).post().setUrl(Constant.HOST + "/v1/user/autoLogin");
        DataManager.getInstance().requestHttp(loginRequest);
    }


    //  无感登录
    public void slienceLogin(final Activity activity, final LoginCallback callBack) {
        this.mActivity = activity;
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (null == initData) {
            QGSdkUtils.showToast(activity, activity.getString(activity.getResources().getIdentifier("toast_text_not_init", "string", activity.getPackageName())));
            callBack.onFailed(mActivity.getString(mActivity.getResources().getIdentifier("toast_text_not_init", "string", mActivity.getPackageName())));
        } else {
            HttpRequest<QGUserInfo> requestVisitor = new HttpRequest<QGUserInfo>() {
                @Override
                public void onSuccess(QGUserInfo response) {
                    NutLoginManager.getInstance().loginType = "1";

                    // The registration plugin event fires only for new users, but the after-login
                    // event fires for every response, before the anti-addiction check below.
                    if (response.getUserdata().getIsNewUser() == 1) {
                        //注册成功
                        PluginManager.getInstance().callPlugin(PluginNode.REGIST_SUCCESS, mActivity, PluginStatus.REGIST_SUCCESS, response.getUserdata().getUid());
                    }
                    //登录成功
                    PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, mActivity, PluginStatus.LOGIN_SUCCESS, response.getUserdata().getUid());
                    // A response with id 40040 and a non-zero age shows the limited dialog and
                    // fails the callback; saving, the screens below and notifyLoginSuccessed are
                    // all skipped.
                    if (response.getId() == 40040 && response.getuAge() != 0) {
                        showLimitedDialog(activity, response.getMessage());
                        callBack.onFailed(response.getMessage());
                        return;
                    }
                    String userName = response.getUserdata().getUsername();
                    String password = response.getUserdata().getUpwd();
                    // A visitor with no password gets its authtoken stored as the password, which
                    // is why switchAccount treats long passwords as tokens.
                    if (TextUtils.isEmpty(password)) {
                        //系统生成了一个游客账号
                        password = response.getAuthtoken();
                    }
                    saveAccountInfo(activity, userName, password);

                    // A value shorter than 32 characters (a real password rather than a token)
                    // opens the try-play screen. An 8-character password opens it; a 32-character
                    // or longer token does not.
                    if (password.length() < 32) {
                        Intent it = new Intent();
                        Bundle bd = new Bundle();
                        bd.putString("from", "slienceLogin_tryplay");
                        it.putExtras(bd);
                        it.setClass(activity, TempActivty.class);
                        NutLoginManager.this.mActivity.startActivity(it);
                    }
                    // A checkrealname of 0 or -1 goes straight to notice setup; any other value
                    // opens the certification screen through TempActivty.
                    if (response.getCheckrealname() == 0 || response.getCheckrealname() == -1) {
                        SliderBarNoticeManager.getInstance(activity).init();
                    } else {
                        Intent it = new Intent();
                        Bundle bd = new Bundle();
                        bd.putString("from", "slienceLogin_cert");
                        it.putExtras(bd);
                        it.setClass(activity, TempActivty.class);
                        NutLoginManager.this.mActivity.startActivity(it);
                    }
                    // Status 1 tells notifyLoginSuccessed to take the welcome name from the
                    // auto-login bound user instead of notifying the switch-account callback.
                    notifyLoginSuccessed(1);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    callBack.onFailed(errorMsg);
                    Toast.makeText(NutLoginManager.this.mActivity, errorMsg, Toast.LENGTH_LONG).show();
                }
            }.addParameter(new QGParameter(mActivity).create()).post().setUrl(Constant.HOST + "/v1/user/registerVisitor");
            DataManager.getInstance().requestHttp(requestVisitor, "userInfo");
        }
    }


    /**
     * Every successful login ends here. It needs "userInfo" in DataManager, and the login callback
     * is only reached when the game has registered one. An empty bind-user list is reported as
     * "registration stopped" and returns before any follow-up step.
     */
    public void notifyLoginSuccessed(int loginStatus) {
        Constant.reLogin = false;
        QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        List<QGUserInfo.BindUsers> bindUsers = qgUserInfo.getUserdata().getBindUsers();
        UserInfo userInfo = new UserInfo();
        userInfo.setAge(qgUserInfo.getuAge());
        userInfo.setUid(qgUserInfo.getUserdata().getUid());
        userInfo.setUserName(qgUserInfo.getUserdata().getUsername());
        userInfo.setLoginToken(qgUserInfo.getUserdata().getToken());
        userInfo.setRealName(qgUserInfo.getCheckrealname() == 0);
        if (!bindUsers.isEmpty()) {
            // With showStopAfter set, the game's success callback waits for the product-status
            // check; on failure only a toast is shown. The steps after this if/else run whatever
            // that check returns.
            if (Constant.showStopAfter) {
                //需调取通知游戏接口
                NutManager.getProductStatus(mActivity, "login", new QGCallBack() {
                    @Override
                    public void onSuccess() {
                        NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
                        // The float is shown when hideFloatThisTime is "show" or empty, and again
                        // during an account switch or after a logout; the isLogout flag is
                        // consumed here.
                        String hideFloat = QGSdkUtils.getString(mActivity, "hideFloatThisTime");
                        if (!TextUtils.isEmpty(hideFloat) && hideFloat.equals("show")) {
                            NutManager.showFloat(true);
                        } else if (TextUtils.isEmpty(hideFloat)) {
                            NutManager.showFloat(true);
                        }
                        if (Constant.switchAccount) {
                            NutManager.showFloat(true);
                        } else {
                            if (Constant.isLogout) {
                                NutManager.showFloat(true);
                                Constant.isLogout = false;
                            }
                        }
                    }

                    @Override
                    public void onFailed(String message) {
                        Toaster.show("通知游戏登录失败");
                    }
                });
            } else {
                NutSdk.getInstance().getLoginCallback().onSuccess(userInfo);
                NutManager.showFloat(true);
            }
        } else {
            NutSdk.getInstance().getLoginCallback().onFailed("当前游戏已停止注册");
            return;
        }

        // Follow-up work after a successful login: load reminders, re-enable auto-login, fetch
        // extra user info and start play-time tracking.
        getRemand(mActivity);
        isAutoLogin = true;
        requestQGUserExtraInfo();
        startCountTime();
        String userName = NutManager.getRealUserName();
        String nickName = userName;
        // Names over 11 characters become the first 10 plus "..": "abcdefghijkl" (12) becomes
        // "abcdefghij..", while an 11-character name stays whole.
        if (nickName.length() > 11) {
            nickName = userName.substring(0, 10) + "..";
        }
        String  lastChooseUserNickName = QGSdkUtils.getString(mActivity, "lastChooseUserNickName");
        // For status 1 the welcome name becomes the nickname of the last bound user marked
        // autoLogin == 1. Other statuses keep the saved nickname and notify the switch-account
        // callback, if one is registered.
        if (loginStatus == 1) {
            if (!bindUsers.isEmpty()) {
                for (QGUserInfo.BindUsers bindUser : bindUsers) {
                    if (bindUser.getAutoLogin() == 1) {
                        lastChooseUserNickName = bindUser.getNickName();
                    }
                }
            }
        } else if (NutSdk.getInstance().getSwitchAccountCallback() != null) {
            NutSdk.getInstance().getSwitchAccountCallback().onSuccess(userInfo);
        }
        // The saved or chosen nickname wins; the truncated user name is used only when it is
        // empty.
        if (!"".equals(lastChooseUserNickName)) {
            ToastLoginSuccess.makeText(mActivity, mActivity.getResources().getString(QGSdkUtils.getResId(mActivity, "R.string.qg_account_welcome")) + "," + lastChooseUserNickName, Toast.LENGTH_LONG).show();
        } else {
            ToastLoginSuccess.makeText(mActivity, mActivity.getResources().getString(QGSdkUtils.getResId(mActivity, "R.string.qg_account_welcome")) + "," + nickName, Toast.LENGTH_LONG).show();
        }
        Constant.smallUserLogin = true;
        Log.e("quickgame", "SwitchAccountFragment,Constant.smallUserLogin:" + Constant.smallUserLogin);
        /*
         *   登录成功，初始化绑定按钮修改板块
         * */
        QGSdkUtils.saveString(mActivity, "autoSetCheck", "uncheck");
        Constant.hideFloat = false;


        // Releases the single-open guard set in gotoLogin so the next login can open the screen
        // again.
        LoginActivity.isShowing = false;

        // AlphaAsst starts only when init data, its speed config and a non-empty token all exist
        // and the engine name is exactly "unity3d" (case-sensitive); each skip is logged with its
        // reason.
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData == null) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: init data is null");
        } else if (initData.getSpeedConfig() == null) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: speedConfig is null");
        } else if (TextUtils.isEmpty(initData.getSpeedConfig().getToken())) {
            Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: token is empty");
        } else {
            String engineName = initData.getSpeedConfig().getEngineName();
            Log.e("nutgame", "engineName: " + engineName);
            Log.i(RUNES_TRACE_TAG, "NutLoginManager.check AlphaAsst engineName=" + engineName + ", tokenLength=" + initData.getSpeedConfig().getToken().length());
            if (TextUtils.isEmpty(engineName) || !engineName.equals("unity3d")) {
                Log.w(RUNES_TRACE_TAG, "NutLoginManager.skip AlphaAsst: engineName invalid -> " + engineName);
            } else {
                Log.e("nutgame", "initOther: 初始化alphaspeed");
                Log.i(RUNES_TRACE_TAG, "NutLoginManager.call AlphaAsst.init");
                AlphaAsst.getInstance().init(mActivity, initData.getSpeedConfig());
                QGCrashHandler.setSDKStage("AlphaAsst初始化完成-unity3d");
            }
        }

        QGConfig.isSupportAD();
        // The account switch counts as finished once login succeeds.
        Constant.switchAccount = false;
        // The red-pack dialog and the marquee are each shown unless their product switch is "1".
        if (!initData.getProductconfig().getRpDialogSwitch().equals("1")) {
            QGSdkUtils.showRedPack(mActivity);
        }
        if (!initData.getProductconfig().getRpScrollSwitch().equals("1")) {
            QGSdkUtils.showMarQ(mActivity);
        }
    }

    /**
     * Fetches reminders for the current uid and keeps those with status 1 in two parallel deques,
     * so position i in remandsKey names the entry at position i in remands. For example,
     * {"a":{"status":1},"b":{"status":0}} gives keys [a] and one remand.
     */
    public void getRemand(Activity mActivity) {
        String parameter = new QGParameter(mActivity).addParameter("uid", NutManager.getUID()).create();
        HttpRequest<String> requestRemand = new HttpRequest<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    JSONObject remand;
                    Iterator<String> it = res.keys();
                    // Both deques are replaced before parsing, so a JSON error partway through
                    // leaves only the entries read so far.
                    Constant.remands = new ArrayDeque<>();
                    Constant.remandsKey = new ArrayDeque<>();
                    String key;
                    while (it.hasNext()) {
                        key = it.next();
                        remand = res.getJSONObject(key);
                        if (remand.getInt("status") == 1) {
                            Constant.remandsKey.add(key);
                            Constant.remands.add(remand);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("nutgame", "onJSONException getRemand:" + e.getMessage());
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure both deques are set to empty, never left null.
                Constant.remands = new ArrayDeque<>();
                Constant.remandsKey = new ArrayDeque<>();
                Log.e("nutgame", "onFailed getRemand:" + errorMsg);
            }
        }.addParameter(parameter).post().setUrl(Constant.HOST + "/v1/system/getRemind");
        DataManager.getInstance().requestHttp(requestRemand);
    }

    /**
     * Reports failures only through the SDK login callback, which must be registered.
     */
    public void notifyLoginFiled(String message) {
        NutSdk.getInstance().getLoginCallback().onFailed(message);
    }

    // 退出登录，会清除本地登录信息
    public void logout(Activity activity) {
        Constant.isLogined = false;
        Constant.logined = false;
        VoucheDeleteViewManager.getInstance().hide();
        VoucheDeleteViewManager.getInstance().destroy();
        AssistangFloatViewManager.getInstance().destroy();
        NutManager.cancelCountDownTimer();
        //    非切换账号或需隐藏时，隐藏悬浮球
        if (!Constant.switchAccount || Constant.hideFloat) {
            NutManager.hideFloat();
        }
        Constant.smallUserLogin = false;
        Log.e("nutgame", "logout, smallUserLogin:" + Constant.smallUserLogin);

        QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        if (qgUserInfo == null) {
            return;
        }
        // Must run before DataManager.clear(), because postSessionId() reads the session id from
        // the stored "userInfo".
        postSessionId();
        // Init data is saved before the clear and put back afterwards, so login() still sees the
        // SDK as initialized after logout.
        Object initData = DataManager.getInstance().getData("initData");
        if ("0".equals(((InitData) initData).getProductconfig().getIsShowFloat())) {
            if (activity != null) {
                SliderBarNoticeManager.getInstance(activity).stopDownLoad();
                SliderBarNoticeManager.getInstance(activity).destorySliderBar();
            }
        }
        DataManager.getInstance().clear();
        DataManager.getInstance().putData("initData", initData);
        isAutoLogin = false;

        // Per-session display settings are reset to empty strings.
        QGSdkUtils.saveString(mActivity, "screenType", "");
        QGSdkUtils.saveString(mActivity, "windowRate", "");
        QGSdkUtils.saveString(mActivity, "barColor", "");

        cleanGameRoleInfo();

        // The logout callback fires only after local state has been cleared.
        if (NutSdk.getInstance().getLogoutCallback() != null) {
            NutSdk.getInstance().getLogoutCallback().onSuccess();
        }
        //关闭游戏工具箱界面
        if (activity instanceof GameSliderBarActivityV2) {
            activity.finish();
        }
    }



    /**
     * Requests the current uid's extra profile under the "userExtraInfo" key; the success handler
     * itself does nothing, and failures are only logged.
     */
    public void requestQGUserExtraInfo() {
        String uid = NutManager.getUID();
        String parameter = new QGParameter(mActivity).addParameter("uid", uid).create();
        HttpRequest<QGUserExtraInfo> userExtraInfoRequest = new HttpRequest<QGUserExtraInfo>() {
            @Override
            public void onSuccess(QGUserExtraInfo response) {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("quickgame", errorMsg);
            }
        }.addParameter(parameter).post().setUrl(Constant.HOST + "/v1/auth/getUserInfo");
        DataManager.getInstance().requestHttp(userExtraInfoRequest, "userExtraInfo");
    }

    /**
     * Reports logout with the session id from the stored user, so it needs "userInfo" to be
     * present.
     */
    public void postSessionId() {
        QGUserInfo userInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        String sessionId = userInfo.getUserdata().getSiId();
        String uid = NutManager.getUID();
        String parameter = new QGParameter(mActivity).addParameter("sessionId", sessionId).addParameter("uid", uid).create();
        HttpRequest<String> postSessionRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("quickgame", errorMsg);
            }
        }.addParameter(parameter).post().setUrl(Constant.HOST + "/v1/auth/logout");
        DataManager.getInstance().requestHttp(postSessionRequest);
    }

    /**
     * Same logout report with a caller-supplied session id; the log shows only whether an id was
     * given, never its value.
     */
    public void postSessionId(String sessionId) {
        String uid = NutManager.getUID();
        Log.e("logout", "sessionId set:" + !TextUtils.isEmpty(sessionId) + " uid" + uid);
        String parameter = new QGParameter(mActivity).addParameter("sessionId", sessionId).addParameter("uid", uid).create();
        HttpRequest<String> postSessionRequest = new HttpRequest<String>() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("quickgame", errorMsg);
            }
        }.addParameter(parameter).post().setUrl(Constant.HOST + "/v1/auth/logout");
        DataManager.getInstance().requestHttp(postSessionRequest);
    }

    /**
     * Stores the role and uploads it. A response beginning with "[" is ignored. An object with
     * trialRewardNotice becomes a delayed banner: showNotification is looked up at the top level,
     * then inside the notice; description and title fall back to the notice's message and title;
     * duration defaults to 8 seconds. Signing up with type 0 opens the gift page at url, and any
     * other type runs face auth first.
     */
    public void setGameRoleInfo(final Activity activity, QGRoleInfo roleInfo) {
        mRoleInfo = roleInfo;

        HttpRequest<String> setGameRoleInfoRequest = new HttpRequest<String>() {

            @Override
            public void onSuccess(String response) {
                Log.d("quickgame", "setGameRoleInfo Success" + response);
                if (response.startsWith("[")) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject trialRewardNotice = jsonObject.optJSONObject("trialRewardNotice");
                    if (trialRewardNotice != null) {
                        JSONObject showNotification = jsonObject.optJSONObject("showNotification");
                        if (showNotification == null) {
                            showNotification = trialRewardNotice.optJSONObject("showNotification");
                        }
                        if (showNotification == null) {
                            return;
                        }
                        final String message = showNotification.optString("description", trialRewardNotice.optString("message"));
                        final String title = showNotification.optString("title", trialRewardNotice.optString("title"));
                        final int type = showNotification.optInt("type");
                        final String url = showNotification.optString("url");
                        final String ok = showNotification.optString("ok");
                        final int duration = showNotification.optInt("duration", 8);


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ActivitySignupBannerUtil.Config config = new ActivitySignupBannerUtil.Config();
                                config.title = title;
                                config.description = message;
                                config.signupText = ok;
                                config.laterSeconds = duration;
                                ActivitySignupBannerUtil.showDelayed90Seconds(activity, config, new ActivitySignupBannerUtil.SimpleOnBannerActionListener() {
                                    @Override
                                    public void onSignupClick() {
                                        if (type == 0) {
                                            openSliderGift(activity, url);
                                        } else {
                                            openFaceAuthForRoleReward(activity);
                                        }
                                    }

                                    @Override
                                    public void onLaterClick() {

                                    }
                                });
                            }
                        });
                    }

                } catch (JSONException e) {
                    // A malformed object response is rethrown as an unchecked exception from the
                    // success handler.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                Log.e("nutgame", "setGameRoleInfo onFailed: id=" + errorCode + "    msg:" + errorMsg);
            }
        }.addParameter(new QGParameter(mActivity)
                .addParameter("uid", NutManager.getUID())
                .addParameter("gameRoleId", roleInfo.getRoleId())
                .addParameter("gameRoleName", roleInfo.getRoleName())
                .addParameter("serverId", roleInfo.getServerId())
                .addParameter("serverName", roleInfo.getServerName())
                .addParameter("gameRoleLevel", roleInfo.getRoleLevel())
                .addParameter("vipLevel", roleInfo.getVipLevel())
                .addParameter("partyName", roleInfo.getPartyName())
                .addParameter("rolePower", roleInfo.getRolePower())
                .addParameter("gameRoleBalance", roleInfo.getBalance())
                .create())
                .post()
                .setUrl(Constant.HOST + "/v1/auth/setGameRoleInfo");
        DataManager.getInstance().requestHttp(setGameRoleInfoRequest);
    }


    /**
     * The one-element array is shared by both listener callbacks, so the gift opens at most once
     * even if both a result and a close are reported. The face-auth screen starts with request
     * code 10001.
     */
    private void openFaceAuthForRoleReward(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final boolean[] handled = new boolean[]{false};
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            @Override
            public void onScanFaceResult(boolean success, String message, int requestCode, int flag) {
                openRoleRewardAfterFaceAuth(activity, handled);
            }

            @Override
            public void onScanFaceClosed() {
                openRoleRewardAfterFaceAuth(activity, handled);
            }
        });
        Intent intent = new Intent();
        intent.putExtra("from", "slider_face_auth");
        intent.setClass(activity, TempActivty.class);
        activity.startActivityForResult(intent, 10001);
    }


    /**
     * A finishing activity is skipped without setting handled, so a later callback can still try.
     */
    private void openRoleRewardAfterFaceAuth(final Activity activity, final boolean[] handled) {
        if (handled[0] || activity == null || activity.isFinishing()) {
            return;
        }
        handled[0] = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openSliderGift(activity, "cpl");
            }
        });
    }


    /**
     * An empty id falls back to "cpl". The slide animation comes in from the side in landscape and
     * from the bottom in portrait.
     */
    private void openSliderGift(Activity activity, String id) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent it = new Intent();
        it.putExtra("showGift", TextUtils.isEmpty(id) ? "cpl" : id);
        it.setClass(activity, GameSliderBarActivityV2.class);
        activity.startActivity(it);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out"));
        } else {
            activity.overridePendingTransition(QGSdkUtils.getResId(activity, "R.anim.slide_bar_in_bottom"), QGSdkUtils.getResId(activity, "R.anim.slide_bar_out_bottom"));
        }
    }

    /**
     * Registers with the configured WeChat app id and passes the API to ThirdManager, but only the
     * first time; later calls reuse it.
     */
    public void initWXLogin(Context context) {
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, QGConfig.getWXAppId());
            mWXApi.registerApp(QGConfig.getWXAppId());
            ThirdManager.getInstance().setIWXAPI(mWXApi);
        }
    }

    /**
     * Always marks the login as not from the SDK, but creates the API only if none exists, so the
     * given appid is ignored after the first creation. This overload does not hand the API to
     * ThirdManager.
     */
    public void initWXLogin(Context context, String appid) {
        isFromSDK = false;
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, appid);
            mWXApi.registerApp(appid);
        }
    }

    public IWXAPI getIWXAPI() {
        return mWXApi;
    }

    /**
     * Verified adults (checkrealname 0 and age 18 or more) skip tracking. Everyone else gets the
     * path external storage/QGDir/<yyyyMMdd>/<product>/<channel>/<uid>. Writing and the dialog
     * start only when the server sets ckPlayTime to 1. An age of -1 stays -1, so it never counts
     * as adult.
     */
    public void startCountTime() {
        String cacheDirPath;
        QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");
        int age = -1;
        if (qgUserInfo.getuAge() != -1)
            age = qgUserInfo.getuAge();
        if (qgUserInfo.getCheckrealname() == 0 && age >= 18) {
            Log.d("quickgame", "账号已实名并且大于18岁");
            return;
        } else {
            cacheDirPath = Environment.getExternalStorageDirectory() + File.separator + "QGDir/" + getStringDate() + "/" + Constant.PRODUCT_ID + "/" + Constant.CHANNEL_ID + "/" + qgUserInfo.getUserdata().getUid();
        }
        if (qgUserInfo.getCkPlayTime() == 1) {
            Log.d("quickgame", "cacheDirPath： " + cacheDirPath);
            WriteTimeUtils.getInstance().startWriteTime();
            WriteTimeUtils.getInstance().writeTime(mActivity, cacheDirPath);
            WriteTimeUtils.getInstance().showDiaLog(mActivity, 7);
        } else {
            Log.e("quickgame", "未在后台开启计时功能");
        }
    }

    /**
     * Formats the "timestamp" entry, a string of seconds, as yyyyMMdd in the default time zone.
     * The entry must exist and be numeric; "120" becomes 120000 milliseconds.
     */
    public static String getStringDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(Long.valueOf(Long.valueOf((String) DataManager.getInstance().getData("timestamp")) * 1000L));
    }

    /**
     * Removes the last entry, which saveAccountInfo always appends as the newest, and stores an
     * empty string once the list is empty.
     */
    public void deleteTopAccount(Activity activity) {
        JSONArray localAccounts = readAccountInfoFromFile(activity);
        localAccounts.remove(localAccounts.length() - 1);
        if (localAccounts.length() != 0) {
            QGSdkUtils.saveString(activity, "ACCOUNT_INFO", localAccounts.toString());
        } else {
            QGSdkUtils.saveString(activity, "ACCOUNT_INFO", "");
        }
    }

    /**
     * Anything in ACCOUNT_INFO that does not parse as a JSON array gives an empty array instead of
     * an exception.
     */
    protected static JSONArray readAccountInfoFromFile(Activity activity) {
        String accountInfo = QGSdkUtils.getString(activity, "ACCOUNT_INFO");
        JSONArray localAccounts;
        try {
            localAccounts = new JSONArray(accountInfo);
        } catch (JSONException e) {
            localAccounts = new JSONArray();
        }
        return localAccounts;
    }

    /**
     * No dialog appears when the stored user has no bound users. A verified user gets an empty
     * left label. The right button fails the login, finishes the given activity and ends the
     * process. The dialog itself is built on mActivity.
     */
    public void showLimitedDialog(final Activity activity, String message) {

        String cancel = "";
        QGUserInfo qgUserInfo = (QGUserInfo) DataManager.getInstance().getData("userInfo");

        if (qgUserInfo.getCheckrealname() == 0) {
            cancel = "";
        } else {
            cancel = "我知道了";
        }
        if (qgUserInfo.getUserdata().getBindUsers().size() < 1) {
            return;
        }
        // 创建对话框对象
        AlertDialog alertDialog = new AlertDialog(mActivity, null, "防沉迷提示", message, cancel, "退出游戏") {
            @Override
            public void onDismiss() {

            }
        };
        alertDialog.setClickListener(new AlertDialog.onClick() {
            @Override
            public void onLeftClick() {
                alertDialog.dismiss();
            }

            @Override
            public void onRightClick() {
                alertDialog.dismiss();
                NutSdk.getInstance().getLoginCallback().onFailed("防沉迷管控");
                activity.finish();
                System.exit(0);
            }
        });
        // 显示对话框
        alertDialog.hideClose();

        alertDialog.show();
    }

    /**
     * Rebuilds the list without any earlier entry for userName and appends the new one at the end,
     * so saving A into [A, B] gives [B, A]. An empty password reuses the decrypted saved one. Any
     * exception is only printed.
     */
    public void saveAccountInfo(Activity mActivity, String userName, String password) {
        try {
            JSONArray localAccounts = readAccountInfoFromFile(mActivity);
            JSONArray newAccountArray = new JSONArray();
            for (int i = 0; i < localAccounts.length(); i++) {
                JSONObject account = localAccounts.getJSONObject(i);
                //如果已有记录，则先移除
                if (!userName.equals(account.getString("account"))) {
                    newAccountArray.put(account);
                } else {
                    String savedPassword = account.getString("password");
                    // An empty incoming password is replaced by the decrypted stored one, so a
                    // resave without a password keeps the old credential.
                    if (savedPassword != null && "".equals(password)) {
                        password = QGSdkUtils.decryptAES(savedPassword, "YOUR_AES_KEY_16B");
                    }
                }
            }
            if (password != null) {
                JSONObject newAccount = new JSONObject();
                newAccount.put("account", userName);
                String encrypt = QGSdkUtils.encryptAES(password, "YOUR_AES_KEY_16B");
                newAccount.put("password", encrypt);
                newAccount.put("loginTime", System.currentTimeMillis());
                newAccountArray.put(newAccount);

                QGSdkUtils.saveString(mActivity, "ACCOUNT_INFO", newAccountArray.toString());
                // 如 BaseFragment：密码帐号也记进共享文件（它只从那里读回密码帐号），并记为当前登录帐号
                JSONArray shared = new JSONArray(QGSdkUtils.getString(mActivity, "ACCOUNT_INFO", "[]"));
                // Walks backwards so that removing index i does not shift entries not yet checked.
                for (int i = shared.length() - 1; i >= 0; i--) {
                    if (userName.equals(shared.getJSONObject(i).optString("account"))) shared.remove(i);
                }
                QGSdkUtils.writeStringToFile(mActivity, shared.put(newAccount).toString(), "ACCOUNT_INFO");
                QGSdkUtils.saveString(mActivity, "currentLoginAccount", userName);
                QGSdkUtils.saveString(mActivity, "currentLoginPassword", encrypt);
            } else {
                QGSdkUtils.saveString(mActivity, "ACCOUNT_INFO", newAccountArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The static dialog is built once and reused. Close calls the callback, then dismisses. The
     * checkbox toggles dontShowAd between "1" and "0", and today's date is saved as showAdTime. In
     * landscape, a 1080-pixel screen height gives a 972 high by 1312 wide dialog; in portrait, a
     * 1080 width gives 972 by 729.
     */
    private void showAdDialog(QGCallBack qgCallBack) {
        int styleId = QGSdkUtils.getResId(mActivity, "R.style.qg_dialog_style");
        if (dialog == null) {
            dialog = new Dialog(mActivity, styleId);
            Configuration mConfiguration = mActivity.getResources().getConfiguration();

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(QGSdkUtils.getResId(mActivity, "R.layout.nut_ad_dialog"));
            dialog.setCanceledOnTouchOutside(false);
            ImageView imageView = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_iv_customer_img"));
            RelativeLayout rlClose = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_rl_close"));
            final View cv = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_view_cb"));
            RelativeLayout cb = dialog.findViewById(QGSdkUtils.getResId(mActivity, "R.id.nut_cb_ad_dialog"));
            setTheme(cv);
            rlClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qgCallBack.onSuccess();
                    dialog.dismiss();
                }
            });
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cv.getVisibility() == View.VISIBLE) {
                        QGSdkUtils.saveString(mActivity, "dontShowAd", "0");
                        cv.setVisibility(View.GONE);
                    } else {
                        QGSdkUtils.saveString(mActivity, "dontShowAd", "1");
                        cv.setVisibility(View.VISIBLE);
                    }
                }
            });
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String today = formatter.format(Long.valueOf(System.currentTimeMillis()));//date转string
            QGSdkUtils.saveString(mActivity, "showAdTime", today);
            //全局属性：圆角10
            RequestOptions myOptions = new RequestOptions().transform(new RoundedCorners(10));
            Glide.with(mActivity).load(QGSdkUtils.getResId(mActivity, "R.drawable.nut_ad_1")).apply(myOptions).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            dialog.setCancelable(true);
            //获取屏幕的分辨率，重新设置弹窗的分辨率
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            int width = SystemUtils.getScreenWidth(mActivity);
            int height = SystemUtils.getScreenHeight(mActivity);
            if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.height = (int) (height * 0.9);
                lp.width = (int) (lp.height * 1.35);
            } else {
                lp.width = (int) (width * 0.9);
                lp.height = (int) (lp.width * 0.75);
                Log.d("screeninfo", "width:" + width + " height:" + height);
            }
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        } else {
            dialog.show();
        }
    }

    /**
     * The first matching theme prefix picks the checkbox-dot drawable; with no match the
     * background is left unchanged. The init data and its theme must be present.
     */
    private void setTheme(View cv) {
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData.getAppAuthInfo().getTheme().startsWith("1CC")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_blue"));
        }else if (initData.getAppAuthInfo().getTheme().startsWith("07C")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_green"));
        }else if (initData.getAppAuthInfo().getTheme().startsWith("404")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_black"));
        }else if (initData.getAppAuthInfo().getTheme().startsWith("663")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_purple"));
        }else if (initData.getAppAuthInfo().getTheme().startsWith("FC4")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_red"));
        }else if (initData.getAppAuthInfo().getTheme().startsWith("FF7")){
            cv.setBackgroundResource(QGSdkUtils.getResId(mActivity, "R.drawable.nut_bg_cb_ad_dialog_circle_center_orange"));
        }
    }

    /**
     * Static, so it outlives any single instance and is rebuilt only while null.
     */
    private static Dialog dialog;

    /**
     * Starts as "false" and takes the stored "dontShow" value whenever that is non-empty; an empty
     * stored value keeps the previous one.
     */
    private String dontShowNotice = "false";

    Handler handler = new Handler();

    /**
     * Opens the notice screen only for notice node 2 and when all four notice flags allow it,
     * using mActivity, which must already be set.
     */
    Runnable runnable=new Runnable() {

        @Override

        public void run() {
            String dontShow = QGSdkUtils.getString(mActivity, "dontShow");
            if (!TextUtils.isEmpty(dontShow)) {
                dontShowNotice = dontShow;
            }
            if(Constant.noticeShowNode == 2) {
                if (Constant.noticeTimesNeedShow && dontShowNotice.equals("false") && Constant.noticeVersionNoIsEquals && Constant.noticeChannelCodeShow) {
                    Intent it = new Intent();
                    it.putExtra("from", "notice");
                    it.setClass(mActivity, TempActivty.class);
                    mActivity.startActivity(it);
                }
            }
        }
    };
}
