/*
 * Exercises the float ball, the user centre screen it opens, and the JavaScript bridge of the
 * centre's web page. play sets the product, starts the game, logs in through try-play, and waits
 * for the ball to show as the last child of the game's content view. centre taps the ball and
 * opens the screen it starts. Bridge calls go through js, and said reads the page's answers back
 * from the last loaded javascript URL. open records the page URL between create and the rest of
 * the lifecycle, and idle destroys finished screens so a reopened centre is built from onCreate.
 */
package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.*;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.*;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.function.BooleanSupplier;

import host.Host;
import standin.*;

/** The float ball, the user centre and its page's bridge, gifts, the red pack after login. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Activity game;
    /**
     * The shared web view's URL right after the last screen's onCreate, before it started and
     * resumed. Null if there was no web view yet.
     */
    private String loaded; // the web page as the last screen was made

    @Before
    public void setUp() {
        Host.fresh();
        // The float ball is a static single instance. Clearing it stops a ball tied to an earlier
        // test's game from being reused.
        setStaticField(FloatingView.class, "instance", null);
        setStaticField(SliderBarNoticeManager.class, "sliderBarV2Manager", null);
        SliderBarNoticeManager.mSliderWeb = null;
        Constant.logined = Constant.isLogined = Constant.reLogin = Constant.switchAccount = false;
        // DataManager holds data such as userInfo and initData across tests. Clearing it stops an
        // earlier login leaking in.
        DataManager.getInstance().clear();
    }

    /** The game on product p; the player tries it in the login window. */
    private void play(String p) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("ProductCode", p);
        game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        until(SDKWrapper::SDKInited);
        new UserJianGuo(game).login();
        Host.settle(300);
        Activity login = open(game);
        // Try-play logs in without an account, and the login screen then finishes itself.
        v(login, "qg_login_tryplay").performClick();
        until(login::isFinishing);
        // open added the login screen to screens, so idle now destroys it and settles, which lets
        // the ball appear on the game.
        idle();
        until(() -> ball().isShown());
    }

    private Activity centre() throws Exception { ball().performClick(); return open(game); }

    /**
     * The ball is taken to be the last view added to the game's content frame.
     */
    private View ball() { ViewGroup g = game.findViewById(android.R.id.content); return g.getChildAt(g.getChildCount() - 1); }

    private Activity open(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Only create runs at first, so loaded captures the URL set during onCreate. Start,
        // postCreate, resume and visible follow on the next lines.
        ActivityController<?> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).create();
        loaded = web() == null ? null : web().getUrl();
        screens.add(c.start().postCreate(null).resume().visible());
        return (Activity) c.get();
    }

    private void idle() {
        // Screens that finished themselves are destroyed, as Android would. A closed centre must
        // be gone before centre opens a new one.
        for (ActivityController<?> c : screens) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        Host.settle(200);
    }

    private static void until(BooleanSupplier done) { assertTrue(Host.until(done, 10000)); }

    private static WebView web() { return SliderBarNoticeManager.mSliderWeb; }

    private static String js(String action, String params) {
        // Builds a loose, single-quoted object, for example {action:'getVersion',params:{}}, and
        // returns the bridge's string reply.
        return callInstanceMethod(shadowOf(web()).getJavascriptInterface("JObject"), "callAndroidFunction",
                ClassParameter.from(String.class, "{action:'" + action + "',params:" + params + "}"));
    }

    private static JSONObject said() throws Exception {
        Host.settle(100);
        // Answers reach the page as a loaded javascript URL. Its argument is Base64 JSON sitting
        // between the first and last single quote; decoding it with flag 0 (DEFAULT) as UTF-8
        // gives the answer object.
        String u = shadowOf(web()).getLastLoadedUrl();
        return new JSONObject(new String(Base64.decode(u.substring(u.indexOf('\'') + 1, u.lastIndexOf('\'')), 0), "UTF-8"));
    }

    private View v(Activity a, String name) { return a.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName())); }

    /** The views showing text; tap: the first is tapped. */
    private static ArrayList<View> tap(View root, String text, boolean tap) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // With tap false the matches are only returned. With tap true at least one match is
        // needed, or get(0) throws.
        if (tap) found.get(0).performClick();
        return found;
    }

    /**
     * Registers a bare package, so checks that look for an installed package find it.
     */
    private void install(String pkg) { PackageInfo p = new PackageInfo(); p.packageName = pkg; shadowOf(app.getPackageManager()).installPackage(p); }

    /**
     * Returns the last log line that starts with SMS, or empty if there is none. account compares
     * the value before and after to spot a new code.
     */
    private static String sms() { String s = ""; for (String l : ChannelServer.log()) if (l.startsWith("SMS ")) s = l; return s; }

    @Test
    public void ballOpensClosesAndRetries() throws Exception {
        play("60040001");
        Activity c = centre();
        // Opened from the ball, the page URL has no showPanel parameter, unlike the gift entry.
        assertFalse(loaded.contains("showPanel"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
        // Reports a failed load with error code -2, so the next time the centre opens it shows the
        // error view.
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "offline", loaded);
        v(c, "qg_btn_sliderbar_v2_close").performClick();
        idle();
        c = centre();
        // The failed load shows the error panel. Retry and a finished page then put the shared web
        // view back as the first child of frame_slider.
        assertTrue(v(c, "qg_web_load_erro").isShown());
        v(c, "qg_web_load_erro_retry").performClick();
        shadowOf(web()).getWebViewClient().onPageFinished(web(), loaded);
        assertSame(web(), ((ViewGroup) v(c, "frame_slider")).getChildAt(0));
        WebViewClient client = shadowOf(web()).getWebViewClient();
        client.shouldOverrideUrlLoading(web(), "https://elsewhere.example/page"); // another site: the browser, not the bridge's page
        assertEquals("https://elsewhere.example/page", shadowOf(c).getNextStartedActivity().getDataString());
        // A URL under Constant.HOST stays inside the web view and is loaded there.
        client.shouldOverrideUrlLoading(web(), Constant.HOST + "/notice/1");
        assertEquals(Constant.HOST + "/notice/1", shadowOf(web()).getLastLoadedUrl());
    }

    /** The page opens an account screen; the player types phone and SMS code; the page reloads. */
    private void account(Activity c, String action, String phone) throws Exception {
        js(action, "{}");
        Activity t = open(c);
        ((TextView) v(t, "qg_account_phone")).setText(phone);
        String last = sms();
        v(t, "qg_account_get_code").performClick();
        // Waits for a new SMS line, then types that line's last six characters as the code.
        until(() -> !sms().equals(last));
        ((TextView) v(t, "qg_account_code")).setText(sms().substring(sms().length() - 6));
        v(t, "qg_account_submit").performClick();
        until(t::isFinishing);
        // The account screen's result is handed back to the centre by hand. The centre then tells
        // the page to reload its home.
        shadowOf(c).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), null);
        assertEquals("reloadUserCenterHome", said().getString("action"));
    }

    @Test
    public void accountScreensBindAndUnbind() throws Exception {
        play("60040001");
        Activity c = centre();
        QGUserInfo.UserData user = ((QGUserInfo) DataManager.getInstance().getData("userInfo")).getUserdata();
        // Builds an 11-digit number: 139 followed by 8 digits from 10000000 to 99999999, so it
        // differs from run to run.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        account(c, "showBindPhone", phone);
        // The same user object is read after each screen closes, so binding and unbinding update
        // it in place.
        assertEquals(phone, user.getMobile());
        account(c, "showUnBindPhone", "");
        assertEquals("", user.getMobile());
    }

    @Test
    public void qqGroupAndWeChatService() throws Exception {
        play("60040001");
        Activity c = centre();
        js("tapJoinQQGroup", "{url:'mqqapi://card?uin=6004'}");
        // Without the QQ package the bridge only shows a toast. Once the package is installed, the
        // mqqapi URL is started as an activity.
        assertTrue(ShadowToast.showedToast("您似乎没有安装QQ呢"));
        install("com.tencent.mobileqq");
        js("tapJoinQQGroup", "{url:'mqqapi://card?uin=6004'}");
        assertEquals("mqqapi://card?uin=6004", shadowOf(c).getNextStartedActivity().getDataString());
        install("com.tencent.mm");
        js("openWeChatService", "{}");
        // With WeChat present, the service opens as a web screen whose URL ends in the service
        // path plus the product code.
        assertTrue(((WebView) v(open(c), "mainWebview")).getUrl().endsWith("/service?productCode=60040001"));
    }

    @Test
    public void infoWalletPickerAndExit() throws Exception {
        play("60040001");
        Activity c = centre();
        // Three replies joined by spaces: version 60040, net type 6, and clearCache 1.
        assertEquals("60040 6 1", js("getVersion", "{}") + " " + js("getNetType", "{}") + " " + js("clearCache", "{}"));
        String[] wallet = new String[1];
        // Runs on its own thread while until keeps polling for the reply on the test thread.
        new Thread(() -> wallet[0] = js("getPaymentInfo", "{}")).start();
        until(() -> wallet[0] != null);
        assertEquals("0.00", new JSONObject(wallet[0]).getString("balance"));
        js("setActionBarColor", "{color:'#1CC7F5'}");
        Host.settle(100);
        // #1CC7F5 with full alpha gives 0xFF1CC7F5 as the status bar colour.
        assertEquals(0xFF1CC7F5, c.getWindow().getStatusBarColor());
        js("selectImage", "{type:'1',rate:'0.3',maxSelectNum:'3'}");
        Intent pick = shadowOf(c).getNextStartedActivityForResult().intent;
        // The picker returns one path with result -1 (RESULT_OK), and the page is then told a path
        // array of that length.
        shadowOf(c).receiveResult(pick, -1, new Intent().putStringArrayListExtra("photo_picker_photo_url", new ArrayList<>(Arrays.asList("a.png"))));
        assertEquals(1, said().getJSONObject("params").getJSONArray("path").length());
        int[] status = {-1};
        // This security manager records the exit status and throws instead of exiting, so exitApp
        // can run without ending the JVM. All other permission checks pass.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) { }
            public void checkExit(int code) { status[0] = code; throw new SecurityException(); }
        });
        js("exitApp", "{}");
        // Removed straight after the call, so later code runs without it.
        System.setSecurityManager(null);
        assertTrue(status[0] == 0 && c.isFinishing());
    }

    @Test
    public void giftPageAndGiftHelper() throws Exception {
        play("60040001");
        new UserJianGuo(game).registerGameInfo(new JSONObject("{userId:r1,userName:剑客,serverId:s1,serverName:一区,userVipLevel:0,userLevel:1,userPoints:0,userCoins:0,regTs:1}"));
        until(() -> ShadowLog.getLogsForTag("quickgame").stream().anyMatch(l -> l.msg.startsWith("setGameRoleInfo Success"))); // the answer, not the request
        // Advances the main looper 91 seconds, so work posted up to then runs, including the
        // prompt tapped next.
        ShadowLooper.idleMainLooper(91, java.util.concurrent.TimeUnit.SECONDS);
        tap(game.getWindow().getDecorView(), "立即领取", true);
        Activity c = open(game);
        // Entering through the gift prompt adds showPanel=cpl to the page URL.
        assertTrue(loaded.endsWith("&showPanel=cpl"));
        js("giftAsst", "{}");
        // giftAsst closes the centre and shows the float ball again.
        until(() -> FloatingView.get(game).isShowing && c.isFinishing());
    }

    @Test
    public void redPackWhereTheProductAsks() throws Exception {
        play("60040015");
        // For product 60040015 the game's window shows exactly one login red-pack notice. Tapping
        // the dialog's claim button opens the centre, where the page is told to run clickToRedpk.
        assertEquals(1, tap(game.getWindow().getDecorView(), "登录红包已发放", false).size());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即领取", true);
        open(game);
        assertEquals("javascript:clickToRedpk()", shadowOf(web()).getLastEvaluatedJavascript());
    }
}
