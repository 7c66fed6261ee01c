package com.valrevia.constant;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;

import java.util.ArrayDeque;

/**
 * The channel SDK's shared values. NutInitManager fills the settings at init (HOST and CHANNEL_ID from
 * the manifest meta-data "QGHost" / "QGChannelCode", the game's version from its package); the flags are
 * the SDK's running state, set and read by its managers and pages.
 */
public class Constant {
    /** Base URL of the channel server, from the manifest meta-data "QGHost". */
    public static String HOST = "";
    /** The product code the game initialised the SDK with. */
    public static String PRODUCT_ID = "";
    /** The channel code of this package, from the manifest meta-data "QGChannelCode". */
    public static String CHANNEL_ID = "";
    /** Theme colour of the product (hex digits), from the init data. */
    public static String themeString = "";
    /** 渠道 SDK 自身的版本号，与服务端 version.nutVersionNo 比较决定是否提示更新。 */
    public static final int NUTGAME_VERSION = 1;
    /** The game's versionName / versionCode, read from its package at init. */
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;
    /** SDK 页面的屏幕方向 (ActivityInfo.SCREEN_ORIENTATION_*)：本游戏为竖屏 (QuickSDK.setIsLandScape(false))。 */
    public static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    // 登录状态
    public static boolean isLogined;
    public static boolean logined;
    public static boolean isLogout;
    public static boolean reLogin;
    public static boolean switchAccount;
    /** 小号 (绑定的子账号) 已登录。 */
    public static boolean smallUserLogin;
    public static boolean showFloat;
    public static boolean hideFloat;
    /** 云游戏模式：用保存的 authToken 直接登录。 */
    public static boolean veMessageIsInit;
    /** 登录成功后先向服务端确认产品状态再通知游戏。 */
    public static boolean showStopAfter;
    public static boolean isInit;

    // 公告：1 = 登录前展示，2 = 登录后展示
    public static int noticeShowNode;
    public static boolean noticeTimesNeedShow;
    public static boolean noticeVersionNoIsEquals;
    public static boolean noticeChannelCodeShow;
    public static boolean NOTICE_NODE_BEFORE_LOGIN_IS_SHOWED;
    public static boolean isNoticeShowed;
    public static boolean noticeIsShowing;
    /** 公告只给这些用户名看 (逗号分隔，空 = 所有人)。 */
    public static String noticeShowUser = "";
    public static String noticeChannelCode = "";
    /** 登录前公告页的地址。 */
    public static String beforeNoticeContent = "";
    /** 防沉迷提醒：状态为 1 的提醒及其键，登录后由 /v1/system/getRemind 填入。 */
    public static ArrayDeque<JSONObject> remands = new ArrayDeque<JSONObject>();
    public static ArrayDeque<String> remandsKey = new ArrayDeque<String>();

    // 支付：payStatus 0 = 待定，1 = 成功，2 = 失败
    public static boolean isPaySuccess;
    public static int payStatus;
    public static boolean isWebViewShowing;
    public static boolean payTypeIsScan;
    /** 巨量引擎转化 SDK 已初始化。 */
    public static boolean bdConvertIsInit;

    // 游戏盒子下载：UPDATETYPE 1 = 应用内下载，2 = 浏览器打开
    public static int UPDATETYPE;
    public static String GAMEBOX_DOWNLOADURL = "";

    // 加速工具
    public static String alphaAppKey = "";
    public static String alphaChannelCode = "";
    public static String alphaToken = "";
}
