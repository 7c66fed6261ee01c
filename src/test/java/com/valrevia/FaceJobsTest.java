/*
 * Drives the face-scan step of sign-up under Robolectric, from the game's login call through to
 * the scan result, and checks what each page shows. facePage sets the product code in the app
 * metadata, starts the game activity and waits for SDK init. It then registers a fresh account and
 * submits a name and ID so that the face page appears. scan answers the web view as its page
 * would: it reports the outcome to the server, then feeds the result text to the page's script
 * callback. passedAndLoggedIn and openFaceAuthFromThePage reuse this path for scans that the user
 * centre and the cashier ask for, and setUp clears the static login and float-ball state so each
 * case starts logged out.
 */
package com.valrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.GamePayActivityV3;
import com.valrevia.activity.GameSliderBarActivityV2;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.fragment.auth.ScanFaceWebFragment;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.QGFragmentManager;
import com.valrevia.manager.SliderBarNoticeManager;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.IAPJianGuo;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.SDKWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Hashtable;

import host.Host;

/** Face recognition for new players of the level-2 product 60040005. */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    /**
     * Built from the intent the game started; kept so a case can destroy the page or deliver a new
     * intent to it.
     */
    private ActivityController<LoginActivity> login;
    /**
     * The game activity; the cashier case passes it to IAPJianGuo and reads the intent it starts.
     */
    private Activity game;

    /**
     * Statics outlive a case in the same JVM, so each one the SDK keeps is reset here; without
     * this a later case would find a logged-in player, an old float ball or an old slider web
     * view.
     */
    @Before
    public void setUp() throws Exception {
        Host.fresh();
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false; // an earlier case logged in
        // The float ball and the slider-bar manager are held in static fields, so they are cleared
        // by reflection.
        setStaticField(FloatingView.class, "instance", null);
        setStaticField(SliderBarNoticeManager.class, "sliderBarV2Manager", null);
        SliderBarNoticeManager.mSliderWeb = null;
        // Cases compare the text of results, so it must start empty.
        UserWrapper.results.clear();
        // Drops a listener left behind by rewardPageWithoutAPlayerAndBack.
        ScanFaceWebFragment.setScanFaceResultListener(null);
    }

    /** The game asks for login; a new player registers and gives an adult's name and ID. */
    private Activity facePage() {
        Application app = RuntimeEnvironment.getApplication();
        // The product code goes into the metadata before the game activity starts, so SDK init
        // already reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("ProductCode", "60040005");
        game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        // Waits up to 40 × 250 ms = 10 s for init, stops early once SDKInited is true, and goes on
        // even if it never becomes true.
        for (int i = 0; i < 40 && !SDKWrapper.SDKInited(); i++) Host.settle(250);
        new UserJianGuo(game).login();
        Host.settle(500);
        // Robolectric only records the started intent, so the login page is built from it by hand.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Activity a = login.get();
        click(a, "qg_login_register");
        // For example, a remainder of 1234567 gives face8p1234567, which is 13 characters long.
        type(a, "qg_register_account", "face8p" + System.nanoTime() % 10000000000L); // unique in the run, 7-16 characters
        type(a, "qg_register_password", "secret88");
        click(a, "qg_register_button");
        Host.until(() -> v(a, "nut_realname_name_input") != null, 10000); // the real-name form, after the account's answers
        type(a, "nut_realname_name_input", "张三");
        type(a, "nut_realname_id_input", "11010519491231002X");
        click(a, "nut_realname_submit");
        Host.until(() -> v(a, "nut_face_start") != null && v(a, "nut_face_start").isEnabled(), 10000); // the day's count answered
        return a;
    }

    /** The scan page's button: reports to the server, then shows the result text that the app reads off the page. */
    static void scan(Activity a, boolean passed) throws Exception {
        Host.until(() -> v(a, "nut_scan_face_webview") != null && url(a) != null, 10000); // the link's answer opened the page
        WebView web = (WebView) v(a, "nut_scan_face_webview");
        report(url(a), passed);
        web.getWebViewClient().onPageStarted(web, url(a), null);
        Host.settle(100);
        // The value is a JSON string literal, the form evaluateJavascript returns, hence the
        // escaped quotes and the \n inside it.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(passed ? "\"实名认证成功\\n认证流程已结束\"" : "\"扫脸认证失败\"");
        Host.until(() -> v(a, passed ? "nut_scan_face_web_success_enter" : "nut_scan_face_web_failed_times_panel").isShown(), 10000); // the result's answer
    }

    static void report(String url, boolean passed) throws Exception {
        new java.net.URL(url.substring(0, url.indexOf("/scanFace/")) + "/scanFace/report?passed=" + (passed ? 1 : 0)
                + "&flowId=" + Uri.parse(url).getQueryParameter("flowId")).openStream().close();
    }

    static String url(Activity a) {
        // Null until the web view has loaded a URL, which is why the waits test it for null.
        return shadowOf((WebView) v(a, "nut_scan_face_webview")).getLastLoadedUrl();
    }

    static View v(Activity a, String id) {
        // getIdentifier returns 0 for an unknown name and findViewById then returns null, so
        // callers test for null while a page is still opening.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String t(Activity a, String id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) v(a, id)).getText().toString();
    }

    static void type(Activity a, String id, String text) {
        ((TextView) v(a, id)).setText(text);
    }

    static void click(Activity a, String id) {
        v(a, id).performClick();
        // Lets the looper and the background requests run for 1.5 s, so a page's answers arrive
        // before the next step.
        Host.settle(1500);
    }

    static String page(Activity a) {
        // Throws if the fragment manager has no current fragment.
        return QGFragmentManager.getInstance((FragmentActivity) a).getCurrentFragment().getClass().getSimpleName();
    }

    @Test
    public void facePageOpensTheChosenChannel() {
        Activity a = facePage();
        // A new player has the full count of 5 before any scan, and the name field masks all but
        // the first character.
        assertEquals("今日剩余认证次数：5 次", t(a, "nut_face_remain_count"));
        assertEquals("张*", t(a, "tv_user_name"));
        click(a, "nut_face_alipay_channel");
        click(a, "nut_face_start");
        assertTrue(Host.until(() -> v(a, "nut_scan_face_webview") != null && String.valueOf(url(a)).contains("/scanFace/page?flowId=") && url(a).contains("authType=1&redirectUrl=valrevia%3A%2F%2FscanFaceResult"), 10000));
        // the page hands on to the Alipay app by an intent link: opened as a browser would
        WebView web = (WebView) v(a, "nut_scan_face_webview");
        web.getWebViewClient().shouldOverrideUrlLoading(web, "intent://platformapi/startapp#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
        Intent app = shadowOf(a).getNextStartedActivity();
        assertEquals("com.eg.android.AlipayGphone", app.getPackage());
        // No component together with CATEGORY_BROWSABLE means the intent is started the way a
        // browser would start it.
        assertTrue(app.getComponent() == null && app.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void failedScanWhoseResultCantBeAsked() throws Exception {
        Activity a = facePage();
        click(a, "nut_face_start");
        Host.until(() -> v(a, "nut_scan_face_webview") != null && url(a) != null, 10000);
        String host = Constant.HOST;
        Constant.HOST = host + "/gone"; // the result's request fails
        try {
            scan(a, false);
        } finally {
            // Restored even if scan throws, so later cases get the real host back.
            Constant.HOST = host;
        }
        assertEquals("4 次", t(a, "nut_scan_face_web_failed_times_count")); // the day's own count
    }

    @Test
    public void failedScansUntilTheDailyLimit() throws Exception {
        Activity a = facePage();
        click(a, "nut_face_start");
        // A one-element array, so the anonymous PermissionRequest can set it.
        final boolean[] camera = {false};
        ((WebView) v(a, "nut_scan_face_webview")).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { camera[0] = true; }
            public void deny() { }
        });
        // Answers the CAMERA request that the chrome client made with 0, which is
        // PERMISSION_GRANTED; the client then grants video capture to the page.
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertTrue(camera[0]);
        scan(a, false);
        TextView tip = (TextView) v(a, "nut_scan_face_web_service_tip");
        ((Spanned) tip.getText()).getSpans(0, 99, ClickableSpan.class)[0].onClick(tip);
        Host.settle(300);
        assertEquals("CustomInLoginFragment", page(a));
        // Back returns to the failed panel, whose count is still 4.
        a.onBackPressed();
        // Each pass checks the count, then retries and fails again; counts 4, 3, 2 and 1 are
        // checked, and the fifth failure in all leaves the limit label and the disabled retry
        // button.
        for (int left = 4; left > 0; left--) {
            assertEquals(left + " 次", t(a, "nut_scan_face_web_failed_times_count"));
            click(a, "nut_scan_face_web_retry");
            click(a, "nut_face_start");
            scan(a, false);
        }
        assertEquals("⚠ 今日认证次数已满", t(a, "nut_scan_face_web_failed_times_label"));
        assertTrue(v(a, "nut_scan_face_web_disabled_retry").isShown());
        click(a, "nut_scan_face_web_switch_account");
        assertEquals("AccountLoginFragment", page(a));
    }

    @Test
    public void deepLinkResultPageAsksThreeTimes() throws Exception {
        Activity a = facePage();
        click(a, "nut_face_start");
        Host.until(() -> v(a, "nut_scan_face_webview") != null && url(a) != null, 10000);
        String url = url(a);
        // redirectUrl is the app's own scheme link taken from the page URL; newIntent hands it to
        // the running LoginActivity.
        login.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(url).getQueryParameter("redirectUrl"))));
        Host.until(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); return v(a, "nut_check_failed_times_count") != null && v(a, "nut_check_failed_times_count").isShown(); }, 10000); // each answer asks again 3 s later; the third's failed page
        assertEquals("第 3 次查询中", t(a, "nut_check_query_count"));
        assertEquals("4 次", t(a, "nut_check_failed_times_count"));
        // Reported only after the three empty queries, so the next page's query finds a pass.
        report(url, true);
        // the app was closed meanwhile; a bare link opens the last scan
        Activity back = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("valrevia://scanFaceResult"))).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, back.getRequestedOrientation()); // its own auth page, beside the first window's
        Host.until(() -> v(back, "nut_check_success_level") != null && v(back, "nut_check_success_level").isShown(), 10000);
        assertEquals("二级 · 已认证", t(back, "nut_check_success_level"));
        assertEquals("微信人脸识别", t(back, "nut_check_success_channel"));
    }

    /** The new player passes the scan and enters the game. */
    private void passedAndLoggedIn() throws Exception {
        Activity a = facePage();
        click(a, "nut_face_start");
        scan(a, true);
        click(a, "nut_scan_face_web_success_enter");
        // The game's results are polled only after the finished login page is destroyed.
        login.pause().stop().destroy();
        assertTrue(Host.until(() -> UserWrapper.results.toString().contains("LoginSuccess"), 10000));
    }

    /** The web view's page (user centre or cashier) asks for a face scan. */
    private static void openFaceAuthFromThePage() throws Exception {
        // Calls callAndroidFunction on the JObject bridge of the slider web view with the
        // openFaceAuth action, as the page's script would. setAccessible lets invoke succeed even
        // when the bridge class is not public.
        Object bridge = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        Method call = bridge.getClass().getMethod("callAndroidFunction", String.class);
        call.setAccessible(true);
        call.invoke(bridge, "{\"action\":\"openFaceAuth\",\"params\":{}}");
    }

    @Test
    public void rewardScanTellsTheUserCentreAndReturnsOne() throws Exception {
        passedAndLoggedIn();
        // the float ball opens the user centre; its page asks for a reward's face scan
        Activity centre = Robolectric.buildActivity(GameSliderBarActivityV2.class).setup().get();
        Host.settle(1000);
        openFaceAuthFromThePage();
        Activity temp = Host.follow(centre);
        Host.until(() -> v(temp, "nut_face_start") != null && v(temp, "nut_face_start").isEnabled(), 10000); // the day's count answered
        assertEquals("今日剩余认证次数：4 次", t(temp, "nut_face_remain_count"));
        click(temp, "nut_face_start");
        scan(temp, true);
        click(temp, "nut_scan_face_web_success_enter");
        String js = shadowOf(SliderBarNoticeManager.mSliderWeb).getLastLoadedUrl();
        // The last loaded URL carries the answer as Base64 between its first and last single
        // quote. That text is decoded with flag 0 (DEFAULT) and read as UTF-8 JSON.
        js = new String(Base64.decode(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')), 0), "UTF-8");
        assertTrue(js, js.contains("\"action\":\"openFaceAuth\"") && js.contains("\"result\":true"));
        // 1 here after a passed reward scan, against 2 in rewardPageWithoutAPlayerAndBack, where
        // the scan was closed.
        assertEquals(1, shadowOf(temp).getResultCode());
    }

    @Test
    public void cashierFaceScanDeclinedClosesTheCashier() throws Exception {
        passedAndLoggedIn();
        IAPWrapper.results.clear();
        Hashtable<String, String> p = new Hashtable<String, String>();
        p.put("billNO", "o1"); p.put("name", "60钻石"); p.put("price", "6"); p.put("ID", "g1");
        new IAPJianGuo(game).payForProduct(p);
        Host.settle(300);
        ActivityController<GamePayActivityV3> cashier = Robolectric.buildActivity(GamePayActivityV3.class, shadowOf(game).getNextStartedActivity()).setup();
        openFaceAuthFromThePage();
        Activity temp = Host.follow(cashier.get());
        click(temp, "nut_face_skip"); // 暂不认证
        assertTrue(temp.isFinishing());
        // Results are handed from the face page to the cashier by hand.
        shadowOf(cashier.get()).receiveResult(temp.getIntent(), shadowOf(temp).getResultCode(), null);
        assertTrue(cashier.get().isFinishing());
        cashier.pause().stop().destroy();
        Host.settle(300);
        // Each entry is a callback's code and name: the pay start first, then the cancel once the
        // cashier is destroyed.
        assertEquals("[4 pay start, 2 payCancle]", IAPWrapper.results.toString());
    }

    @Test
    public void rewardPageWithoutAPlayerAndBack() {
        DataManager.getInstance().putData("userInfo", null);
        final boolean[] closed = {false};
        ScanFaceWebFragment.setScanFaceResultListener(new ScanFaceWebFragment.ScanFaceResultListener() {
            public void onScanFaceResult(boolean passed, String flowId, int authType, int num) { }
            public void onScanFaceClosed() { closed[0] = true; }
        });
        Activity temp = Robolectric.buildActivity(TempActivty.class, new Intent().putExtra("from", "slider_face_auth")).setup().get();
        click(temp, "nut_face_start");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        temp.onBackPressed();
        Host.settle(300);
        assertTrue(closed[0] && temp.isFinishing());
        assertEquals(2, shadowOf(temp).getResultCode());
    }
}
