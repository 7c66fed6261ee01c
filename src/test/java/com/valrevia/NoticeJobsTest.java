/*
 * Checks the announcement shown before login and the notice panel shown after it, each chosen by
 * the ProductCode set in the app metadata. login resets the SDK's statics and data, sets the
 * product, starts the game and builds the login page from its intent. page calls the web view's
 * JObject bridge as page script would. noticePanel registers a player and opens the panel, and
 * closedAndBallReturns checks that the float ball comes back. Every controller goes into screens,
 * so tearDown can destroy what is still alive.
 */
package com.valrevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrevia.activity.AnnouncementActivty;
import com.valrevia.activity.GameNoticeActivity;
import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.TempActivty;
import com.valrevia.constant.Constant;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.utils.QGSdkUtils;
import com.valrevia.view.FloatingWidget;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.SDKWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.Host;
import standin.ChannelServer;

/** Notices before login (product 60040012) and after it (60040013). */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    private QsmyActivity game;
    /**
     * In build order: the game, its login page, then any page a case adds.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The page under test; noticePanel replaces it with the panel.
     */
    private ActivityController<? extends Activity> screen;

    @After
    public void tearDown() {
        // Cases that destroy a screen themselves leave it out here, so nothing is destroyed twice.
        for (ActivityController<? extends Activity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /**
     * Clears statics and stored data first, so a second call within one case starts a new game, as
     * gateSkipsTheAnnouncementWhenOffOrTicked needs.
     */
    private Activity login(String product) throws Exception {
        Host.fresh();
        setStaticField(FloatingView.class, "instance", null);
        setStaticField(SliderBarNoticeManager.class, "sliderBarV2Manager", null);
        SliderBarNoticeManager.mSliderWeb = null;
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false;
        // Lets the before-login announcement show again.
        Constant.NOTICE_NODE_BEFORE_LOGIN_IS_SHOWED = false;
        DataManager.getInstance().clear();
        NutLoginManager.getInstance().destroy();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("ProductCode", product);
        screens.add(Robolectric.buildActivity(QsmyActivity.class).setup());
        game = (QsmyActivity) screens.get(screens.size() - 1).get();
        Host.until(SDKWrapper::SDKInited, 10000);
        new UserJianGuo(game).login();
        Host.settle(500);
        Intent i = shadowOf(game).getNextStartedActivity();
        screens.add(screen = Robolectric.buildActivity(LoginActivity.class, i).setup());
        return screen.get();
    }

    private static String page(WebView web, String action, String params) throws Exception {
        String json = "{\"action\":\"" + action + "\",\"params\":" + params + "}";
        Object bridge = shadowOf(web).getJavascriptInterface("JObject");
        // getDeclaredMethod finds only a method declared on the bridge class itself, not an
        // inherited one; the String it returns is the bridge's answer.
        Method m = bridge.getClass().getDeclaredMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        return (String) m.invoke(bridge, json);
    }

    private static View v(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** The login window opens the announcement, and not again once shown. */
    @Test
    public void loginGateShowsTheAnnouncementOnce() throws Exception {
        // The login page starts TempActivty, which in turn starts the announcement.
        Activity temp = Host.follow(login("60040012"));
        assertTrue(temp instanceof TempActivty);
        assertTrue(Host.follow(temp) instanceof AnnouncementActivty);
        screens.add(Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", "login_manager")).setup());
        // Index 2 is the second login page, after the game and the first one; it starts nothing,
        // because the announcement has already been shown.
        assertNull(Host.follow(screens.get(2).get()));
    }

    /** Its buttons join QQ, open links, close it: choice saved, product checked, login goes on. */
    @Test
    public void announcementBridgeAndCloseStartsLogin() throws Exception {
        Activity ann = Host.follow(Host.follow(login("60040012")));
        WebView web = (WebView) v(ann, "qg_announcement_web");
        assertEquals(Constant.HOST + "/notice/theme/1CC7F5", shadowOf(web).getLastLoadedUrl());
        // 0 while no such package is installed.
        assertEquals("0", page(web, "isInstallGameBox", "{}"));
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Once the package is installed, the join call starts an activity whose data ends in the
        // encoded k=nutgame.
        shadowOf(ann.getPackageManager()).installPackage(qq);
        page(web, "QQ_joinGroup", "{\"key\":\"nutgame\"}");
        assertTrue(shadowOf(ann).getNextStartedActivity().getDataString().endsWith("k%3Dnutgame"));
        page(web, "openUrl", "{\"url\":\"http://nut.example/news\"}");
        assertEquals("http://nut.example/news", shadowOf(ann).getNextStartedActivity().getDataString());
        // Cleared so that the null from following the game below shows that closing started
        // nothing there.
        shadowOf(game).clearNextStartedActivities();
        page(web, "closeNotice", "{\"dontShow\":true}");
        assertTrue(ann.isFinishing());
        assertEquals("true", QGSdkUtils.getString(ann, "dontShow"));
        // Stored as two runs of digits joined by a dash.
        assertTrue(QGSdkUtils.getString(ann, "updateShowTime").matches("\\d+-\\d+"));
        Host.until(() -> ChannelServer.log().stream().anyMatch(l -> l.contains("getProductStatus") && l.contains("productCode=60040012") && l.contains("node=login")), 10000);
        boolean asked = false;
        // until's answer is ignored, so the log is scanned again for a status request with this
        // product and node=login.
        for (String l : ChannelServer.log()) asked |= l.contains("getProductStatus") && l.contains("productCode=60040012") && l.contains("node=login");
        assertTrue(asked);
        assertNull(Host.follow(game));
        assertFalse(screen.get().isFinishing());
    }

    /** After login the page asks for the panel; the ball hides. Returns the panel page's address. */
    private String noticePanel() throws Exception {
        Activity login = login("60040013");
        // 100000 plus a remainder below 900000 always has six digits, giving a 7-character name
        // that is also used as the password.
        String name = "n" + (100000 + System.nanoTime() % 900000);
        v(login, "qg_login_register").performClick();
        Host.settle(500);
        ((TextView) v(login, "qg_register_account")).setText(name);
        ((TextView) v(login, "qg_register_password")).setText(name);
        v(login, "qg_register_button").performClick();
        assertTrue(Host.until(login::isFinishing, 10000));
        // Cleared so that the next started activity read below is the panel's.
        shadowOf(game).clearNextStartedActivities();
        screen.pause().stop().destroy();
        // The slider web view only appears after the login completes.
        Host.until(() -> SliderBarNoticeManager.mSliderWeb != null, 10000);
        WebView web = SliderBarNoticeManager.mSliderWeb;
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.endsWith("&showPanel=notice"));
        // The page's setChannelCode call, with the SDK's own channel id, is what is expected to
        // start the panel with showGift=notice and hide the ball.
        page(web, "setChannelCode", "{\"channelCode\":\"" + Constant.CHANNEL_ID + "\"}");
        Host.settle(500);
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals("notice", open.getStringExtra("showGift"));
        assertEquals(View.GONE, ball().getVisibility());
        // screen now holds the panel, which is what closedAndBallReturns checks.
        screen = Robolectric.buildActivity(GameNoticeActivity.class, open).setup();
        return url;
    }

    /** The panel closes, and the ball comes back. */
    private void closedAndBallReturns() {
        // Whichever way the panel was closed, it must be finishing, and the ball must be visible
        // again once the panel is destroyed.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        Host.settle(500);
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    @Test
    public void noticePanelAfterLoginAndBallReturns() throws Exception {
        noticePanel();
        v(screen.get(), "qg_btn_sliderbar_v2_close").performClick();
        closedAndBallReturns();
    }

    /** The notice page's own 关闭, called as the page would. */
    @Test
    public void noticePagesCloseClosesThePanel() throws Exception {
        // The \A delimiter reads the whole page; the regex takes the action name that the page's
        // close link passes to call, so the test uses the page's own action.
        String html = new Scanner(new URL(noticePanel()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher close = Pattern.compile("call\\('(\\w+)',\\{\\}\\)\">关闭").matcher(html);
        assertTrue(html, close.find());
        page(SliderBarNoticeManager.mSliderWeb, close.group(1), "{}");
        Host.settle(300);
        closedAndBallReturns();
    }

    /** None for a product without notices, nor once the player ticked "don't show". */
    @Test
    public void gateSkipsTheAnnouncementWhenOffOrTicked() throws Exception {
        // Set before both logins: 60040001 gets no announcement, and 60040012, which shows one
        // elsewhere, gets none once dontShow is saved.
        Constant.noticeShowNode = 1;
        assertNull(Host.follow(login("60040001")));
        // Saved on the first game's preferences before the second login call.
        QGSdkUtils.saveString(game, "dontShow", "true");
        assertNull(Host.follow(login("60040012")));
    }

    private View ball() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // Looks only at direct children of the content view, and returns null if no FloatingWidget
        // has been added there.
        for (int i = 0; i < content.getChildCount(); i++) if (content.getChildAt(i) instanceof FloatingWidget) return content.getChildAt(i);
        return null;
    }
}
