package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevia.activity.LoginActivity;
import com.valrevia.activity.SwitchAccountActivity;
import com.valrevia.constant.Constant;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.NutLoginManager;
import com.valrevia.manager.SliderBarNoticeManager;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.SDKWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import standin.ChannelServer;
import standin.StatsServer;

/** Switch account, logout, re-login with saved credentials or a token, the silent visitor login. */
@RunWith(RobolectricTestRunner.class)
public class SwitchLogoutJobsTest {
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * The tail a switch leaves in heard's string: logout, then login, then the list's closing
     * bracket.
     */
    private static final String SWITCHED = "2 LoginOutSuccess, 0 LoginSuccess]";
    /**
     * Same list as UserWrapper.results, so clearing heard clears what the SDK reports into.
     */
    private final List<String> heard = UserWrapper.results;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;
    private UserJianGuo user;

    @Before
    public void setUp() {
        Host.fresh();
        Constant.reLogin = Constant.switchAccount = Constant.logined = Constant.isLogined = LoginActivity.isShowing = false;
        DataManager.getInstance().clear();
        ReflectionHelpers.setStaticField(FloatingView.class, "instance", null);
    }

    @After
    public void tearDown() {
        NutLoginManager.getInstance().isSilenceLogin = false;
        // Newest first, so a screen is destroyed before the screen that started it; already
        // destroyed ones are skipped.
        for (int i = screens.size() - 1; i >= 0; i--) if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
    }

    private void game(String product) throws Exception {
        // Set before the game starts so SDK init reads this product code.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("ProductCode", product);
        user = new UserJianGuo(game = start(new Intent(app, QsmyActivity.class)));
        Host.until(SDKWrapper::SDKInited, 10000);
        heard.clear();
    }

    /** The player tries the game in the login window: a new visitor account. */
    private String tryPlay() throws Exception {
        Activity a = login();
        v(a, "qg_login_tryplay").performClick();
        closes(a, 1);
        // The new visitor's name as the SDK now holds it.
        return SDKWrapper.getUserName();
    }

    /** The game asks for login: the screen opened. */
    private Activity login() throws Exception {
        user.login();
        // A silent login starts its page only after the server answers, so the start is awaited,
        // not assumed.
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null, 10000); // a silent login's page: after its answer
        return start(shadowOf(game).getNextStartedActivity());
    }

    private void logout() {
        user.logout();
        settle(0);
        heard.clear();
    }

    private Activity start(Intent i) throws Exception {
        // Builds whichever activity class the intent names, so any screen the app started can be
        // run.
        screens.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
        settle(0);
        return screens.get(screens.size() - 1).get();
    }

    /** Its clock later ms on; finished screens are destroyed, as Android would. */
    private void settle(long later) {
        // Moves the clock later ms first so delayed posts run, such as the switch's login 3 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(later));
        Host.settle(1500);
        // Iterates over a copy because start may add to screens; each finished, live screen is
        // destroyed, and the next settle lets the reports it triggers arrive.
        for (ActivityController<?> c : new ArrayList<ActivityController<?>>(screens)) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        Host.settle(500);
    }

    /** The screen closes itself once the stand-in answered; Android destroys it, which reports a login (more lines heard). */
    private void closes(Activity a, int more) { int n = heard.size(); Host.until(a::isFinishing, 10000); settle(0); Host.until(() -> heard.size() >= n + more, 10000); }

    private void click(Activity a, String id) {
        v(a, id).performClick();
        settle(0);
    }

    private <T extends View> T v(Activity a, String name) { return a.findViewById(id(name)); }

    private int id(String name) { return app.getResources().getIdentifier(name, "id", app.getPackageName()); }

    /** The float ball (last on the game's content) opens the user centre; its page calls the bridge. */
    private View ball() { ViewGroup content = game.findViewById(android.R.id.content); return content.getChildAt(content.getChildCount() - 1); }

    private void userCentre(String action, String params) throws Exception {
        ball().performClick();
        start(shadowOf(game).getNextStartedActivity());
        ReflectionHelpers.callInstanceMethod(shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject"), "callAndroidFunction",
                ClassParameter.from(String.class, "{\"action\":\"" + action + "\",\"params\":{" + params + "}}"));
    }

    /** The switch screen the app started (null: opened again): the names it lists; the player picks one (≥ 0). */
    private String switchScreen(Intent started, int pick) throws Exception {
        Activity sw = start(started == null ? new Intent(app, SwitchAccountActivity.class) : started);
        ViewGroup list = v(sw, "qg_switch_account_list");
        String names = "";
        // Joins each row's text after a space and trims, e.g. rows b and a give "b a".
        for (int i = 0; i < list.getChildCount(); i++) names += " " + ((TextView) list.getChildAt(i)).getText();
        if (pick >= 0) list.getChildAt(pick).performClick();
        // A pick's login is reported, then the switch as logout and login, so three lines are
        // awaited; without a pick only settling is needed.
        if (pick >= 0) closes(sw, 3); else settle(0); // a pick's login: reported as login, and the switch as logout and login
        return names.trim();
    }

    @Test
    public void switchAccount() throws Exception {
        game("60040001");
        String a = tryPlay();
        logout();
        String b = tryPlay();
        heard.clear();
        userCentre("showSwitchAccount", "");
        settle(2000);
        // The list is newest first (b, then a), so index 1 picks a.
        assertEquals(b + " " + a, switchScreen(shadowOf(game).getNextStartedActivity(), 1));
        assertEquals("[2 LoginOutSuccess, 0 LoginSuccess, " + SWITCHED, heard.toString());
        // After switching to a, a leads the list.
        assertEquals(a + " " + b, switchScreen(null, -1));
    }

    private static boolean loggedOut(int calls) {
        // Looks only at lines logged after index calls, for a logout POST whose body holds result
        // true.
        return ChannelServer.log().subList(calls, ChannelServer.log().size()).stream().anyMatch(l -> l.matches("POST /v1/auth/logout .*\"result\":true.*"));
    }

    @Test
    public void logoutFromTheGame() throws Exception {
        game("60040001");
        tryPlay();
        int reports = StatsServer.reports().size(), calls = ChannelServer.log().size();
        user.logout();
        // Waits for both the server logout and a success stats report; the bounded wait's result
        // is checked again below.
        Host.until(() -> loggedOut(calls) && StatsServer.reports().subList(reports, StatsServer.reports().size()).toString().contains("\"success\""), 10000);
        assertEquals("[0 LoginSuccess, 2 LoginOutSuccess]", heard.toString());
        // Logout drops user data but keeps init data, and hides the ball.
        assertNull(DataManager.getInstance().getData("userInfo"));
        assertNotNull(DataManager.getInstance().getData("initData"));
        assertEquals(View.GONE, ball().getVisibility());
        assertTrue(loggedOut(calls));
        String sent = StatsServer.reports().subList(reports, StatsServer.reports().size()).toString();
        assertTrue(sent, sent.contains("user_logout") && sent.contains("\"start\"") && sent.contains("\"success\""));
    }

    @Test
    public void reLoginWithSavedCredentialsOrToken() throws Exception {
        game("60040001");
        String a = tryPlay();
        // UID and token are kept before the switch so the token login below can reuse them.
        String sub = NutManager.getUID();
        String token = NutManager.getAuthToken();
        heard.clear();
        // A switch with the uid and name but empty tokens, so the saved credentials have to log
        // the player in.
        userCentre("switchAccount", "\"uid\":\"" + sub + "\",\"nickName\":\"" + a + "\",\"authToken\":\"\",\"token\":\"\",\"username\":\"\"");
        settle(3000); // the switch's login starts 3 s later
        assertTrue(Host.until(() -> heard.toString().equals("[2 LoginOutSuccess, 0 LoginSuccess, " + SWITCHED), 10000));
        logout();
        NutLoginManager.getInstance().veGameLogin(game, token, sub);
        Host.until(() -> heard.size() >= 3, 10000); // the token login's answer: the login, and the switch as logout and login
        assertEquals("[0 LoginSuccess, " + SWITCHED, heard.toString());
        assertEquals(sub, NutManager.getUID());
        heard.clear();
        NutLoginManager.getInstance().veGameLogin(game, "expired", sub); // a token the server refuses
        assertTrue(Host.until(() -> heard.toString().equals("[1 LoginFaile]"), 10000));
    }

    @Test
    public void switchScreenResult1010ReportsOnce() throws Exception {
        game("60040001");
        tryPlay();
        heard.clear();
        Activity sw = start(new Intent(app, SwitchAccountActivity.class));
        Intent page = new Intent();
        sw.startActivityForResult(page, 1010); // the page asked for 1010 logged the player in
        shadowOf(sw).receiveResult(page, 1, null);
        closes(sw, 3);
        assertEquals("[0 LoginSuccess, " + SWITCHED, heard.toString());
    }

    @Test
    public void silentVisitorLogin() throws Exception {
        game("60040006");
        String first = tryPlay();
        logout();
        user.login();
        // Waits for both the answer and the page the silent login opens afterwards.
        Host.until(() -> !heard.isEmpty() && shadowOf(game).peekNextStartedActivity() != null, 10000); // the silent login's answer
        assertEquals("[0 LoginSuccess]", heard.toString());
        assertEquals("slienceLogin_tryplay", shadowOf(game).getNextStartedActivity().getStringExtra("from"));
        String second = SDKWrapper.getUserName();
        // The silent login made a second visitor, now first in the list; index 1 returns to the
        // first visitor.
        assertEquals(second + " " + first, switchScreen(null, 1));
        // The pick made the first visitor current again.
        assertEquals(first, SDKWrapper.getUserName());
        assertEquals(first + " " + second, switchScreen(null, -1));
    }

    @Test
    public void visitorWhereAMinorIsCertifiedIsRefused() throws Exception {
        game("60040004");
        // Set so this login opens the real-name screen directly; tearDown sets it back.
        NutLoginManager.getInstance().isSilenceLogin = true;
        Activity cert = login();
        ((TextView) v(cert, "nut_realname_name_input")).setText("张小明");
        ((TextView) v(cert, "nut_realname_id_input")).setText("110101201501010011");
        click(cert, "nut_realname_submit");
        closes(cert, 0);
        logout();
        // Cleared so the final check sees only what the refused login started.
        shadowOf(game).clearNextStartedActivities();
        user.login();
        Host.until(() -> !heard.isEmpty(), 10000); // the silent login's refusal
        assertEquals("[1 LoginFaile]", heard.toString());
        // The refusal also shows an alert titled 防沉迷提示 and starts no screen.
        assertEquals("防沉迷提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("qg_alert_title"))).getText().toString());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
