/*
 * Bridges the game's plugin layer to the QuickSDK channel SDK and to the com.data.jg reporting
 * SDK, keeping all login, role and device state in static fields shared by every method. onCreate
 * stores the Activity, registers the QuickSDK notifiers and starts initialization; the init
 * notifier then records the device id that later device reports carry. Game calls such as
 * userLogin, setGameInfo, registerGameInfo, payForProduct, userLogout and QuitGame forward to
 * QuickSDK and send a matching report built from the stored fields. Notifier callbacks route
 * through LoginSuccess, LoginFaile, LoginOutSuccess and the pay methods, which hand numeric result
 * codes to UserWrapper or IAPJianGuo.payResult at once when PluginUtil reports the plugin running,
 * and otherwise defer them until the next resume.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.data.jg.JGDeviceInfo;
import com.data.jg.JGGameRoleInfo;
import com.data.jg.JGOrderInfo;
import com.data.jg.JGUserInfo;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Hashtable;

import org.json.JSONObject;

public class SDKWrapper extends BaseSDKWrapper {
    protected static String TAG = "SDKWrapper";

    /**
     * Looks up this app's own package through the stored Activity. A NameNotFoundException is
     * printed and yields null, which getGameVersion turns into its default.
     */
    private static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        PackageManager pm = mActivity.getPackageManager();
        try {
            pi = pm.getPackageInfo(mActivity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            return pi;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Returns the package versionName, or "1" when getPackageInfo gives null. The result is sent
     * as the product version in every device report built by getJGDevice.
     */
    private static String getGameVersion() {
        String versionName = "1";
        PackageInfo pi = getPackageInfo();
        if (pi != null) {
            versionName = pi.versionName;
        }
        LogD("getGameVersion versionName " + versionName);
        return versionName;
    }

    /**
     * Its value is sent as the ad id of each device report. It is read through mActivity, so it
     * depends on onCreate having run.
     */
    private static final String getIMEI() {
        // 使用Settings.Secure.ANDROID_ID作为IMEI标识
        return Settings.Secure.getString(mActivity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Picks the channel code that currentUserId appends to the user id. It starts from a fixed
     * default literal, is replaced by the numeric channel type when that is non-zero, and then by
     * the channelshortname extras value when that is non-empty. Example: type 17 with an empty
     * extras value gives "17", and type 0 with extras "abc" gives "abc". Any exception is logged
     * and leaves whatever was chosen before it, including a null extras value failing on length().
     */
    private static String getJGChannelShortName() {
        String channelShortName = "jianguo";
        try {
            int channel = Extend.getInstance().getChannelType();
            if (channel != 0) {
                channelShortName = String.valueOf(channel);
            }
            String extrasShortName = Extend.getInstance().getExtrasConfig("channelshortname");
            if (extrasShortName.length() != 0) {
               LogD("channelShortName=" + extrasShortName);
               channelShortName = extrasShortName;
            }
        } catch (Exception e) {
            LogE("getJGChannelShortName", e);
        }
        return channelShortName;
    }

    /**
     * Builds the device report passed to every com.data.jg.Sdk call in this class. The real
     * channel code starts as "999999", is replaced by the channel type when non-zero, and then by
     * the extras config value when non-empty, the same way as getJGChannelShortName. For example,
     * type 0 with an empty extras value keeps "999999". deviceId stays empty until the init
     * notifier succeeds, so any report built earlier carries an empty device id.
     */
    private static JGDeviceInfo getJGDevice() {
        String channel = "999999";
        try {
            int type=Extend.getInstance().getChannelType();
            if (type != 0) {
                channel = String.valueOf(type);
            }
            String extrasChannel = Extend.getInstance().getExtrasConfig("com.jianguo.rcc");
            if (extrasChannel.length() != 0) {
               channel = extrasChannel;
            }
            LogD("JGchannel=" + channel);
        } catch (Exception e) {
           LogE("getJGDevice", e);
        }
        String deviceName = Build.MODEL;
        String deviceSystemVersion = Build.VERSION.RELEASE;
        String adId = getIMEI();
        JGDeviceInfo deviceInfo = new JGDeviceInfo();
        deviceInfo.setProduct_code(mJGProductCode);
        deviceInfo.setChannel_code("quick");
        deviceInfo.setReal_channel_code(channel);
        deviceInfo.setDevice_id(deviceId);
        deviceInfo.setDevice_name(deviceName);
        deviceInfo.setDevice_os_v(deviceSystemVersion);
        deviceInfo.setChannel_sdk_v(getSDKVersion());
        deviceInfo.setProduct_v(getGameVersion());
        deviceInfo.setDebug("2");
        deviceInfo.setAd_id(adId);
        return deviceInfo;
    }

    /**
     * Reports the logged-in QuickSDK user, with userId filling both the user id and the platform
     * id. Both userId and userName are null before the first login success.
     */
    private static JGUserInfo getJGUserInfo() {
        JGUserInfo ui = new JGUserInfo();
        ui.setUser_id(userId);
        ui.setUser_name(userName);
        ui.setPlatform_id(userId);
        ui.setPlatform_username(userName);
        return ui;
    }

    /**
     * Copies the role fields last stored by setGameInfo or registerGameInfo. Before either one
     * runs, all of them are empty strings.
     */
    private static JGGameRoleInfo getJGGameRoleInfo() {
        JGGameRoleInfo gi = new JGGameRoleInfo();
        gi.setServer_id(serverId);
        gi.setServer_name(serverName);
        gi.setRole_id(roleId);
        gi.setRole_name(roleName);
        gi.setLevel(userLevel);
        gi.setVip_level(userVipLevel);
        return gi;
    }

    /**
     * Only Integer and String meta-data values are returned as text; any other type, an absent
     * key or a manifest without meta-data gives "".
     */
    private static String getMeteData(Context context, String key) {
        try {
            ApplicationInfo appi = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object value = appi.metaData != null ? appi.metaData.get(key) : null;
            if (value instanceof Integer) {
                return value.toString();
            } else if (value instanceof String) {
                return value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Gates LogD only, while LogE always logs. It is switched from outside through setDebugMode.
     */
    static private boolean isDebug = false;

    public static void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Logs regardless of isDebug and also prints the stack trace to standard error.
     */
    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Set in onCreate and used by every SDK call and meta-data lookup here. It stays null until
     * onCreate runs.
     */
    private static Activity mActivity = null;

    // 上次设置游戏信息
    private static String roleId = "";
    /**
     * Role fields overwritten together by setGameInfo and registerGameInfo, and read by
     * payForProduct and getJGGameRoleInfo.
     */
    private static String roleName = "";
    private static String serverId = "";
    private static String serverName = "";

    private static String userVipLevel = "";
    private static String userLevel = "";
    /**
     * userPoints is sent as the game balance, and userRegTs is sent as the role creation time.
     */
    private static String userPoints = "";
    private static String userCoins = "";
    private static String userRegTs = "";

    /**
     * Set on each login or account-switch success from getJGChannelShortName. currentUserId joins
     * it to userId.
     */
    private static String channelCode = "";
    /**
     * Filled from Extend's device id in the init success notifier, and read by getJGDevice.
     */
    private static String deviceId = "";
    /**
     * userId, userName and token stay null until a login or switch-account success, and the public
     * getters map null to "". No shown logout path resets them.
     */
    private static String userId = null;
    private static String userName = null;
    private static String token = null;
    /**
     * Read from manifest meta-data in initSDK. When a value is empty, a fixed default literal is
     * used instead.
     */
    private static String mProductCode = "";
    private static String mJGProductCode = "";
    private static String mProductKey = "";
    /**
     * isCalled marks an init in flight and is cleared by either init notifier result, while
     * isInited becomes true only on init success. Together they stop initSDK from starting twice
     * at once or running again after success, while a failed init can still be retried.
     */
    private static boolean isCalled = false;
    private static boolean isInited = false;
    /**
     * mLogined changes only when a login or logout result actually reaches the game, so it stays
     * unchanged while a result is deferred. isLogining is set by userLogin and cleared only in
     * LoginSuccess and LoginFaile, so a second userLogin before either returns at once.
     */
    private static boolean mLogined = false;
    private static boolean isLogining = false;

    /**
     * Must run after mActivity is set, because the meta-data lookup goes through it; onCreate
     * keeps that order.
     */
    public static void initSDK() {
        if (isCalled) {
            LogD("initSDK isCalled");
            return;
        }

        if (isInited) {
            LogD("initSDK isInited");
            return;
        }

        isCalled = true;

        mProductCode = getMeteData(mActivity, "ProductCode");
        mProductKey = getMeteData(mActivity, "ProductKey");
        mJGProductCode = getMeteData(mActivity, "JGProductCode");

        // Empty meta-data falls back to fixed literals, so init is always called with non-empty
        // codes.
        if (mProductCode.isEmpty()) {
            mProductCode = "YOUR_PRODUCT_CODE";
        }

        if (mProductKey.isEmpty()) {
            mProductKey = "YOUR_PRODUCT_KEY";
        }

        if (mJGProductCode.isEmpty()) {
            mJGProductCode = "YOUR_JG_PRODUCT_CODE";
        }

        LogD("productCode " + mProductCode);
        // Only the product code is logged; the key value is not written to the log.
        LogD("productKey set");

        // The outcome arrives later through the InitNotifier registered in initQkNotifiers, which
        // is also what clears isCalled.
        Sdk.getInstance().init(mActivity, mProductCode, mProductKey);
    }

    public static boolean SDKInited() {
        return isInited;
    }

    /**
     * Any orientation other than landscape or portrait is treated as portrait, so only an explicit
     * landscape configuration returns true.
     */
    public static boolean isLandscape(Context ctx) {
        int orientation = ctx.getResources().getConfiguration().orientation;
        if ((orientation != Configuration.ORIENTATION_LANDSCAPE)
                && (orientation != Configuration.ORIENTATION_PORTRAIT)) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Starts the QuickSDK login and reports the attempt at the same moment; the QuickSDK outcome
     * comes back through the LoginNotifier. Both calls use mActivity.
     */
    public static void userLogin(final Context ctx) {
        if (isLogining) {
            return;
        }
        isLogining = true;
        User.getInstance().login(mActivity);
        com.data.jg.Sdk.getInstance().userLogin(mActivity, getJGDevice());
    }

    /**
     * Stores the role from the game's JSON, with the keys userId and userName filling the role id
     * and name. It reports the role to QuickSDK as an update (last argument false) and to the
     * reporting SDK through setRoleInfo. getString throws on a missing key; the exception is
     * logged and no report is sent, but fields read before the missing key keep their new values.
     */
    public static void setGameInfo(final JSONObject gameInfo) {
        try {
            roleId = gameInfo.getString("userId");
            roleName = gameInfo.getString("userName");
            serverId = gameInfo.getString("serverId");
            serverName = gameInfo.getString("serverName");
            userVipLevel = gameInfo.getString("userVipLevel");
            userLevel = gameInfo.getString("userLevel");
            userPoints = gameInfo.getString("userPoints");
            userCoins = gameInfo.getString("userCoins");
            userRegTs = gameInfo.getString("regTs");

            // An empty role name falls back to the role id: userId "1001" with userName "" reports
            // "1001" as the name.
            if (roleName.isEmpty()) {
                roleName = roleId;
            }

            GameRoleInfo extroleData = new GameRoleInfo();
            extroleData.setServerID(serverId);
            extroleData.setServerName(serverName);
            extroleData.setGameRoleName(roleName);
            extroleData.setGameRoleID(roleId);
            extroleData.setGameUserLevel(userLevel);
            extroleData.setVipLevel(userVipLevel);
            extroleData.setGameBalance(userPoints);
            extroleData.setGameUserLevel(userLevel);
            extroleData.setPartyName("无");
            extroleData.setRoleCreateTime(userRegTs);

            // These party, gender, power, profession and friend-list values are fixed literals and
            // are not taken from the JSON.
            extroleData.setPartyId("11");
            extroleData.setGameRoleGender("男");
            extroleData.setGameRolePower("100");
            extroleData.setPartyRoleId("11");
            extroleData.setPartyRoleName("无");
            extroleData.setProfession("无");
            extroleData.setFriendlist("无");
            extroleData.setProfessionId("38");

            User.getInstance().setGameRoleInfo(mActivity, extroleData, false);

            com.data.jg.Sdk.getInstance().setRoleInfo(mActivity, getJGUserInfo(), getJGDevice(), getJGGameRoleInfo());
        } catch (Exception e) {
            LogE("setGameInfo", e);
        }
    }

    /**
     * Parses the JSON exactly as setGameInfo does, but reports a newly created role: QuickSDK gets
     * true as the last argument, and the reporting SDK gets createRole instead of setRoleInfo.
     */
    public static void registerGameInfo(final JSONObject gameInfo) {
        try {
            roleId = gameInfo.getString("userId");
            roleName = gameInfo.getString("userName");
            serverId = gameInfo.getString("serverId");
            serverName = gameInfo.getString("serverName");
            userVipLevel = gameInfo.getString("userVipLevel");
            userLevel = gameInfo.getString("userLevel");
            userPoints = gameInfo.getString("userPoints");
            userCoins = gameInfo.getString("userCoins");
            userRegTs = gameInfo.getString("regTs");

            if (roleName.isEmpty()) {
                roleName = roleId;
            }

            GameRoleInfo extroleData = new GameRoleInfo();
            extroleData.setServerID(serverId);
            extroleData.setServerName(serverName);
            extroleData.setGameRoleName(roleName);
            extroleData.setGameRoleID(roleId);
            extroleData.setGameUserLevel(userLevel);
            extroleData.setVipLevel(userVipLevel);
            extroleData.setGameBalance(userPoints);
            extroleData.setGameUserLevel(userLevel);
            extroleData.setPartyName("无");
            extroleData.setRoleCreateTime(userRegTs);

            extroleData.setPartyId("11");
            extroleData.setGameRoleGender("男");
            extroleData.setGameRolePower("100");
            extroleData.setPartyRoleId("11");
            extroleData.setPartyRoleName("无");
            extroleData.setProfession("无");
            extroleData.setFriendlist("无");
            extroleData.setProfessionId("38");

            User.getInstance().setGameRoleInfo(mActivity, extroleData, true);

            com.data.jg.Sdk.getInstance().createRole(mActivity, getJGUserInfo(), getJGDevice(), getJGGameRoleInfo());
        } catch (Exception e) {
            LogE("registerGameInfo", e);
        }
    }

    /**
     * Does nothing unless a login success has reached the game. The outcome comes back through the
     * LogoutNotifier, and mLogined is cleared only then.
     */
    public static void userLogout() {
        if (mLogined) {
            User.getInstance().logout(mActivity);
            com.data.jg.Sdk.getInstance().userLogout(mActivity, getJGUserInfo(), getJGDevice());
        }
    }

    /**
     * Runs on the main thread. Pay start, code 4, is sent before anything else, so a later parse
     * failure still follows it with payFaile's code 1. The QuickSDK order uses billNO as the
     * game's order id, a count of 1 and the parsed price as the total. Example: price "6" gives
     * amount 6.0, while a missing or non-numeric price makes Double.parseDouble throw. The
     * attached role is whatever setGameInfo or registerGameInfo stored last.
     */
    public static void payForProduct(final Hashtable<String, String> curInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String productId = curInfo.get("ID");
                    String productPrice = curInfo.get("price");
                    String productName = curInfo.get("name");
                    String productDesc = curInfo.get("desc");
                    String order = curInfo.get("billNO");

                    IAPJianGuo.payResult(4, "pay start");

                    com.quicksdk.entity.GameRoleInfo roleData = new GameRoleInfo();
                    roleData.setServerID(serverId);
                    roleData.setServerName(serverName);
                    roleData.setGameRoleName(roleName);
                    roleData.setGameRoleID(roleId);
                    roleData.setGameUserLevel(userLevel);
                    roleData.setVipLevel(userVipLevel);
                    roleData.setGameBalance(userPoints);
                    roleData.setPartyName("无");
                    roleData.setRoleCreateTime(userRegTs);

                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setCpOrderID(order);
                    orderInfo.setGoodsName(productName);
                    orderInfo.setGoodsDesc(productDesc);
                    orderInfo.setCount(1); //购买数量
                    orderInfo.setAmount(Double.parseDouble(productPrice));//支付总金额
                    orderInfo.setGoodsID(productId);
                    orderInfo.setExtrasParams("qsmy");
                    Payment.getInstance().pay(mActivity, orderInfo, roleData);

                    // The report uses the price as both the unit price and the amount, which agree
                    // because the count is 1.
                    JGOrderInfo oi = new JGOrderInfo();
                    oi.setOrder_id(order);
                    oi.setGoods_id(productId);
                    oi.setGoods_name(productName);
                    oi.setAmount(Double.parseDouble(productPrice));
                    oi.setCount(1);
                    oi.setPrice(Double.parseDouble(productPrice));
                    com.data.jg.Sdk.getInstance().pay(mActivity, getJGUserInfo(), getJGDevice(), getJGGameRoleInfo(), oi);
                } catch (Exception e) {
                    LogE("Unknown Error", e);
                    payFaile();
                }
            }
        });
    }

    public static boolean isLogined() {
        return mLogined;
    }

    /**
     * Token from the last login or switch success, or "" before any.
     */
    public static String getSessionID() {
        return (token != null) ? token : "";
    }

    public static String getUserName() {
        return (userName != null) ? userName : "";
    }

    /**
     * Example: userId "123" with channelCode "17" gives "123|17". Before login the result is "".
     */
    public static String currentUserId() {
        return (userId != null) ? (userId + "|" + channelCode) : "";
    }

    /**
     * This and the five listeners below are the deferred path for their matching result methods.
     * Each is registered with PluginUtil.watchContext when the plugin is not running. On the next
     * onResume it removes itself so it fires once, then posts the result with a 1 ms delay on a
     * Handler bound to the resuming thread's looper.
     */
    private static PluginUtil.PluginListener loginOutSuccessListener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is set only here on the deferred path, so isLogined reflects what
                    // the game has actually been told.
                    mLogined = false;
                    UserWrapper.onActionResult(UserJianGuo.mAdapter, 2, "LoginOutSuccess");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    private static PluginUtil.PluginListener loginSuccessListener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLogined = true;
                    UserWrapper.onActionResult(UserJianGuo.mAdapter, 0, "LoginSuccess");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    private static PluginUtil.PluginListener loginFaileListener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLogined = false;
                    UserWrapper.onActionResult(UserJianGuo.mAdapter, 1, "LoginFaile");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    private static PluginUtil.PluginListener paySuccesslistener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IAPJianGuo.payResult(0, "pay Succeed");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    private static PluginUtil.PluginListener payFaileListener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IAPJianGuo.payResult(1, "pay failed");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    private static PluginUtil.PluginListener payCancleListener = new PluginUtil.PluginListener() {

        @Override
        public void onResume() {
            PluginUtil.unWatchContext(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    IAPJianGuo.payResult(2, "PAYRESULT_CANCEL");
                }
            }, 1);
        }

        @Override
        public void onPause() {
        }
    };

    /**
     * Delivers logout code 2 now when PluginUtil reports the plugin running; otherwise it waits
     * for the next resume through loginOutSuccessListener.
     */
    public static void LoginOutSuccess() {
        if (PluginUtil.isRunning()) {
            mLogined = false;
            UserWrapper.onActionResult(UserJianGuo.mAdapter, 2, "LoginOutSuccess");
        } else {
            PluginUtil.watchContext(loginOutSuccessListener);
        }
    }

    /**
     * isLogining is cleared at once even when delivery is deferred, so a new userLogin is accepted
     * right away. The result code is 0.
     */
    public static void LoginSuccess() {
        isLogining = false;
        if (PluginUtil.isRunning()) {
            mLogined = true;
            UserWrapper.onActionResult(UserJianGuo.mAdapter, 0, "LoginSuccess");
        } else {
            PluginUtil.watchContext(loginSuccessListener);
        }
    }

    /**
     * Delivers code 1, and is reached for both a failed and a cancelled login.
     */
    public static void LoginFaile() {
        isLogining = false;
        if (PluginUtil.isRunning()) {
            mLogined = false;
            UserWrapper.onActionResult(UserJianGuo.mAdapter, 1, "LoginFaile");
        } else {
            PluginUtil.watchContext(loginFaileListener);
        }
    }

    /**
     * Pay results use codes 0 for success, 1 for failure and 2 for cancel, and follow the same
     * immediate-or-deferred rule.
     */
    public static void paySuccess() {
        if (PluginUtil.isRunning()) {
            IAPJianGuo.payResult(0, "pay Succeed");
        } else {
            PluginUtil.watchContext(paySuccesslistener);
        }
    }

    public static void payFaile() {
        if (PluginUtil.isRunning()) {
            IAPJianGuo.payResult(1, "pay failed");
        } else {
            PluginUtil.watchContext(payFaileListener);
        }
    }

    public static void payCancle() {
        if (PluginUtil.isRunning()) {
            IAPJianGuo.payResult(2, "payCancle");
        } else {
            PluginUtil.watchContext(payCancleListener);
        }
    }

    /**
     * Registers the QuickSDK callbacks. onCreate calls it before initSDK, so the notifiers are in
     * place before init starts.
     */
    private void initQkNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                LogD("初始化成功");
                isCalled = false;
                isInited = true;
                // deviceId must be filled before getJGDevice builds the init report, since that
                // report carries it.
                deviceId = Extend.getInstance().getDeviceID(mActivity);
                com.data.jg.Sdk.getInstance().sdkInitSuccess(mActivity, getJGDevice());
            }

            @Override
            public void onFailed(String message, String code) {
                LogD("初始化失败:" + message);
                isCalled = false;
                // Clearing both flags lets a later initSDK call retry.
                isInited = false;
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(com.quicksdk.entity.UserInfo userInfo) {
                // A null user info is ignored: no result reaches the game and isLogining keeps its
                // value.
                if (userInfo != null) {
                    LogD("Login onSuccess");
                    // User fields are stored before LoginSuccess, so the getters already return
                    // the new user when the game reacts to code 0.
                    userId = userInfo.getUID();
                    userName = userInfo.getUserName();
                    token = userInfo.getToken();
                    channelCode = getJGChannelShortName();
                    SDKWrapper.LoginSuccess();
                    com.data.jg.Sdk.getInstance().userLoginSuccess(mActivity, getJGUserInfo(), getJGDevice());
                }
            }

            @Override
            public void onCancel() {
                LogD("Login onCancel");
                SDKWrapper.LoginFaile();
            }

            @Override
            public void onFailed(String message, String detailInfo) {
                LogD("Login onFailed");
                SDKWrapper.LoginFaile();
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                LogD("Logout onSuccess");
                SDKWrapper.LoginOutSuccess();
                com.data.jg.Sdk.getInstance().userLogoutSuccess(mActivity, getJGUserInfo(), getJGDevice());
            }

            @Override
            public void onFailed(String message, String detailInfo) {
                LogD("Logout onFailed " + message);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                LogD("SwitchAccount onSuccess");
                if (userInfo != null) {
                    // The game is told logout (code 2) before the new user's login (code 0), and
                    // the user fields are replaced between the two calls.
                    SDKWrapper.LoginOutSuccess();
                    userId = userInfo.getUID();
                    userName = userInfo.getUserName();
                    token = userInfo.getToken();
                    channelCode = getJGChannelShortName();
                    SDKWrapper.LoginSuccess();
                    com.data.jg.Sdk.getInstance().userLoginSuccess(mActivity, getJGUserInfo(), getJGDevice());
                }
            }

            @Override
            public void onFailed(String message, String detailInfo) {
                LogD("SwitchAccount onFailed " + message);
            }

            @Override
            public void onCancel() {
                LogD("SwitchAccount onCancel");
            }
        }).setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String orderID, String code, String message) {
                LogD("Pay onSuccess");
                SDKWrapper.paySuccess();
            }

            @Override
            public void onCancel(String message) {
                LogD("Pay onCancel");
                SDKWrapper.payCancle();
            }

            @Override
            public void onFailed(String orderID, String code, String message) {
                LogD("Pay onFailed " + code);
                SDKWrapper.payFaile();
            }
        }).setExitNotifier(new ExitNotifier() {
            // Ends the process: it reports the exit, shuts down the reporting thread, finishes the
            // Activity, and then calls System.exit(0).
            @Override
            public void onSuccess() {
                LogD("exit onSuccess");
                com.data.jg.Sdk.getInstance().sdkExitSuccess(mActivity, getJGDevice());
                com.data.jg.util.ThreadRunnable.getInstance().shutdown();
                mActivity.finish();
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String detailInfo) {
                LogD("exit onFailed " + message);
            }
        });
    }

    /**
     * mActivity must be stored first, since initSDK and every notifier use it. Landscape is set to
     * false before notifiers and init.
     */
    @Override
    public void onCreate(Activity a, Bundle saveInstanceState) {
        mActivity = a;
        QuickSDK.getInstance().setIsLandScape(false);
        initQkNotifiers();
        SDKWrapper.initSDK();
        Sdk.getInstance().onCreate(mActivity);
    }

    /**
     * Each lifecycle call is forwarded unchanged to QuickSDK's Sdk with the stored Activity.
     */
    @Override
    public void onStart() {
        Sdk.getInstance().onStart(mActivity);
    }

    @Override
    public void onRestart() {
        Sdk.getInstance().onRestart(mActivity);
    }

    @Override
    public void onPause() {
        Sdk.getInstance().onPause(mActivity);
    }

    @Override
    public void onResume() {
        Sdk.getInstance().onResume(mActivity);
    }

    @Override
    public void onStop() {
        Sdk.getInstance().onStop(mActivity);
    }

    @Override
    public void onDestroy() {
        Sdk.getInstance().onDestroy(mActivity);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * exit() may build a dialog, so it is posted to the main thread.
     */
    @Override
    public void QuitGame() {
        PluginWrapper.runOnMainThread(new Runnable() {
            public void run() {
                exit();
            }
        });
    }

    /**
     * When QuickSDK reports that it shows its own exit dialog, exit is requested directly.
     * Otherwise a local confirmation dialog requests it only from the positive button, and the
     * negative button just dismisses. The process itself ends in the ExitNotifier success
     * callback.
     */
    private void exit() {
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(mActivity);
        } else {
            new AlertDialog.Builder(mActivity).setTitle("退出")
                    .setMessage("是否退出游戏?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Sdk.getInstance().exit(mActivity);
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public boolean HasQuitGame() {
        return true;
    }

    /**
     * Fixed version string, sent as the channel SDK version in every device report.
     */
    public static String getSDKVersion() {
        return "2.7.3";
    }

}
