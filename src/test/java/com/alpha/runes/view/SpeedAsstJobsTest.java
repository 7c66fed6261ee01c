/*
 * Robolectric tests run the speed tool of product 60040014 from start to finish. login() writes
 * the product code into the app's metadata, starts the game activity and waits for SDK init. It
 * then plays the login window's visitor path and waits for the one LoginSuccess report. Each test
 * then checks one path: the config lands and the tool's init fails with no float ball; the user
 * centre's bridge opens the speed dialog and the pick is logged; an H5 WebView gets a new client
 * that serves the speed script; the game's own client still hears its page; a config without
 * packages is refused.
 */
package com.alpha.runes.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;

import com.alpha.runes.util.Constants;
import com.google.gson.Gson;
import com.valrevia.activity.LoginActivity;
import com.valrevia.alpha.AlphaAsst;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.view.FloatingWidget;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.SDKWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.cocos2dx.plugin.UserWrapper;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import host.Host;

/** The speed tool of product 60040014, whose init data has a speed config; its licence gate refuses. */
@RunWith(RobolectricTestRunner.class)
public class SpeedAsstJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by login(); each test calls login() before tearDown closes this controller.
     */
    ActivityController<QsmyActivity> game;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        set(FloatingView.class, "instance", null); // an earlier game may hold the float ball
        // These static flags outlive a test in the same JVM, so each test resets them to false
        // before its own login.
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false;
        DataManager.getInstance().putData("userInfo", null);
        NutLoginManager.getInstance().destroy();
        AlphaAsst.getInstance().isInitFailed = false;
        // Cleared so that the later check for FF7F00 shows the value came from this login's init
        // data.
        Constants.theme = "";
        // Cleared so the exact "[0 LoginSuccess]" check in login() counts only this test's
        // reports.
        UserWrapper.results.clear();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy();
    }

    /** The game starts, with web (an H5 game's view) in it; the player tries play at login. */
    QsmyActivity login(View web) {
        // Writing ProductCode into the shadowed package info before the activity is built makes it
        // the product this game starts with.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ProductCode", "60040014");
        game = Robolectric.buildActivity(QsmyActivity.class).setup();
        // -1 is MATCH_PARENT for both sides; the view is in place before SDK init and login run.
        if (web != null) game.get().addContentView(web, new ViewGroup.LayoutParams(-1, -1));
        // Host.until polls the condition, with 10000 ms as the limit.
        Host.until(SDKWrapper::SDKInited, 10000);
        new UserJianGuo(game.get()).login();
        Host.settle(300);
        // Robolectric records started activities but does not launch them, so the login window is
        // built by hand from the intent the game started.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();
        Intent page = new Intent("p");
        // receiveResult looks up the request code of this started intent, so the answer arrives as
        // request 1001 with result code 1.
        login.get().startActivityForResult(page, 1001);
        shadowOf(login.get()).receiveResult(page, 1, null); // 游客试玩
        Host.until(login.get()::isFinishing, 10000); // the visitor account's answers
        login.pause().stop().destroy();
        Host.until(() -> UserWrapper.results.contains("0 LoginSuccess"), 10000); // reported once destroyed
        // The exact list shows the success was reported once, not repeated.
        assertEquals("[0 LoginSuccess]", UserWrapper.results.toString());
        return game.get();
    }

    @Test
    public void loginStartsTheToolAndItsLicenceGateRefuses() throws Exception {
        QsmyActivity g = login(null);
        // speedConfig is held as a JSON string; its gameLib field names the native library
        // librunes.so.
        assertTrue(new JSONObject(MiniRunesManager.map.get("speedConfig")).getString("gameLib").contains("librunes.so"));
        assertEquals("FF7F00", Constants.theme);
        assertTrue(AlphaAsst.getInstance().isInitFailed);
        // No TextView with the ball's text exists anywhere in the decor view once init has failed.
        assertNull(ball(g));
    }

    @Test
    public void userCentreSpeedActionOpensTheDialogAndThePickReachesTheTool() throws Exception {
        QsmyActivity g = login(null);
        find(g.getWindow().getDecorView(), FloatingWidget.class, null).performClick();
        // Host.follow returns the activity the click started; non-null means the user centre
        // opened.
        assertNotNull(Host.follow(g));
        Object bridge = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        // getDeclaredMethod plus setAccessible reach the bridge method even when the bridge's
        // class is not public.
        Method m = bridge.getClass().getDeclaredMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        m.invoke(bridge, "{\"action\":\"showSpeedAsst\"}");
        Host.settle(300);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title and the list's item count are joined so that a single assertion checks both:
        // three speed choices.
        assertEquals("游戏加速 3", shadowOf(d).getTitle() + " " + d.getListView().getCount());
        shadowOf(d).clickOnItem(1); // 2 倍速
        Host.settle(300);
        String log = "";
        // Messages are joined with ";" so endsWith checks the last two entries in order: the
        // chosen speed 2.0, then the tool's component-not-loaded message. On failure the whole log
        // is shown.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("RunesTool")) log += i.msg + ";";
        assertTrue(log, log.endsWith("speed=2.0 from MiniRunesManager.runSpeed.default;加速组件未加载;"));
    }

    @Test
    public void h5GamesWebViewGetsTheSpeedScript() throws Exception {
        WebView web = new WebView(app);
        WebViewClient own = new WebViewClient();
        // A client set before login lets the test prove the tool swapped in its own.
        web.setWebViewClient(own);
        login(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client != own && web.getSettings().getJavaScriptEnabled());
        // Scanner with the \A delimiter reads the whole response stream as one token.
        String js = new Scanner(client.shouldInterceptRequest(web, request("http://h5.example/main.js")).getData(), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(js.contains("w.runesSetSpeed = function"));
    }

    /** The H5 game's own client hears the page's start and keeps its navigation, also after a second login's init. */
    @Test
    public void theGamesOwnClientHearsItsPageAndKeepsItsNavigation() throws Exception {
        WebView web = new WebView(app);
        final List<String> heard = new ArrayList<String>();
        web.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView v, String url, Bitmap icon) { heard.add("started"); }
            public void onPageFinished(WebView v, String url) { heard.add("finished"); }
            // Only the /pay path is claimed by the game's client; every other path returns false.
            public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return r.getUrl().getPath().equals("/pay"); }
        });
        QsmyActivity g = login(web);
        // Runs the tool's init a second time, as another login would, with the speed config from
        // the stored init data.
        AlphaAsst.getInstance().init(g, ((InitData) DataManager.getInstance().getData("initData")).getSpeedConfig());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "http://h5.example/", null);
        client.onPageFinished(web, "http://h5.example/");
        // Each callback is heard exactly once, so the second init neither drops nor doubles the
        // game's client.
        assertEquals("[started, finished]", heard.toString());
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://h5.example/pay")));
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://h5.example/next")));
    }

    @Test
    public void aConfigWithoutPackagesIsRefused() throws Exception {
        QsmyActivity g = login(null);
        AlphaAsst aa = AlphaAsst.getInstance();
        // The flag was already set by login's init, so it is reset to show that this init fails by
        // itself.
        aa.isInitFailed = false;
        // Gson parses leniently here, taking single quotes and unquoted names; the config has a
        // token and an engine but no packages field.
        aa.init(g, new Gson().fromJson("{token:'dG9rZW4=',engineName:'unity3d'}", InitData.SpeedConfig.class));
        assertTrue(aa.isInitFailed);
    }

    /**
     * Writes a static field by reflection; the null receiver works because the field is static.
     */
    static void set(Class<?> c, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, v);
    }

    static View ball(QsmyActivity g) {
        return find(g.getWindow().getDecorView(), TextView.class, "加速");
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. When text is given, the
     * match is cast to TextView, so callers passing text must pass a TextView type.
     */
    static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Minimal request: only getUrl carries data, and the headers are null.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
