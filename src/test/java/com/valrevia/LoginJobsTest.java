/*
 * Runs the SDK's login page from the game's login call under Robolectric: a typed account,
 * registration, trial play, results from other pages, refused passwords and tokens, and an account
 * with no bound game user. openLogin starts the game activity, waits for init and builds
 * LoginActivity from the intent it starts. tap types and clicks, result delivers an activity
 * result, and close destroys the finished page so that the game's callback arrives. account
 * registers a user straight on the server, so its token and bound user can be compared.
 */
package com.valrevia;

import static org.junit.Assert.*;
import static host.Host.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.gson.*;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.entity.QGUserInfo;
import com.valrevia.fragment.login.*;
import com.valrevia.manager.*;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.*;
import java.time.Duration;
import java.util.*;

import standin.*;

/** Login and registration, from the game's login call. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Set by openLogin, which every case reaches directly or through logIn; tearDown depends on
     * that.
     */
    private ActivityController<QsmyActivity> game;
    private ActivityController<LoginActivity> login;
    /**
     * 1000000000 plus a remainder below 9000000000 always has 10 digits, so for example a
     * remainder of 5 gives lg1000000005.
     */
    private final String name = "lg" + (1000000000L + System.nanoTime() % 9000000000L); // 12 characters: the rule is 6-20

    @Before
    public void setUp() throws Exception {
        host.Host.fresh();
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false;
        DataManager.getInstance().putData("userInfo", null);
        UserWrapper.results.clear();
    }

    @After
    public void tearDown() {
        game.pause().stop().destroy(); // frees the one float ball
    }

    @Test
    public void typedAccountLogsIn() throws Exception {
        // logIn registers the name on the server first, then signs in through the page; the
        // returned userdata holds the token and the bound users.
        JsonObject user = logIn().getAsJsonObject("userdata");
        loggedIn(name);
        // The session ID given to the game is the server's token.
        assertEquals(user.get("token").getAsString(), SDKWrapper.getSessionID());
        String sub = user.getAsJsonArray("bindUsers").get(0).getAsJsonObject().get("uid").getAsString();
        // The game sees the first bound user's uid with a |jianguo suffix, not the account name.
        assertEquals(sub + "|jianguo", new UserJianGuo(game.get()).currentUserName());
        assertEquals("欢迎回来," + name, ShadowToast.getTextOfLatestToast());
        assertTrue(shows(screen(), "我的")); // the float ball
        assertTrue(host.Host.until(() -> Constant.remandsKey.contains("bindPhone"), 10000)); // answers after the login's
        assertTrue(host.Host.until(() -> DataManager.getInstance().getData("userExtraInfo") != null, 10000));
        assertTrue(host.Host.until(() -> StatsServer.log().toString().contains("\"user_id\":\"" + sub), 10000));
        assertFalse(ThirdManager.getInstance().getIWXAPI().isWXAppInstalled()); // no WeChat here
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("quickgame", 0).getAll().containsValue("secret")); // kept encrypted
    }

    @Test
    public void registrationLogsIn() {
        LoginActivity a = openLogin();
        tap(a, "qg_login_register");
        assertTrue(page(a) instanceof AccountRegisterFragment);
        tap(a, "qg_register_account", name, "qg_register_password", "secret", "qg_register_button");
        close(a);
        loggedIn(name);
    }

    @Test
    public void tryPlayOn1001() {
        LoginActivity a = openLogin();
        // Request 1001 with code 1 and no data logs the player in under a name starting with yk.
        result(a, 1001, 1, null);
        close(a);
        loggedIn("yk");
    }

    @Test
    public void roleInfoBringsTheBanner90sLater() throws Exception {
        logIn();
        // org.json accepts the unquoted keys and values in this JSON text.
        new UserJianGuo(game.get()).registerGameInfo(new JSONObject("{userId:r1,userName:剑客,serverId:s1,"
                + "serverName:一区,userVipLevel:0,userLevel:1,userPoints:0,userCoins:0,regTs:1700000000}"));
        host.Host.until(() -> StatsServer.log().toString().contains("/role") && ShadowLog.getLogsForTag("quickgame").stream().anyMatch(l -> l.msg.startsWith("setGameRoleInfo Success")), 10000);
        // until's answer is ignored, so the role request is checked again here.
        assertTrue(StatsServer.log().toString().contains("/role"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(shows(screen(), "新角色试玩奖励"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(screen(), "新角色试玩奖励"));
    }

    @Test
    public void refusedCredentialsAndTokens() throws Exception {
        LoginActivity a = openLogin();
        // The account exists before typing, so only the password is wrong.
        String token = account().get("authtoken").getAsString();
        tap(a, "qg_login_account", name, "qg_login_password", "wrong1", "qg_login_button");
        assertTrue(host.Host.until(() -> said("密码错误，请重新输入"), 10000));
        result(a, 10009, 1, new Intent());
        assertEquals("授权失败,token为空", ShadowToast.getTextOfLatestToast());
        result(a, 10009, 1, new Intent().putExtra("authToken", "forged"));
        assertTrue(host.Host.until(() -> said("登录已失效，请重新登录"), 10000));
        // The game got no callback from any refused attempt.
        assertEquals("[]", UserWrapper.results.toString());
        result(a, 10009, 1, new Intent().putExtra("authToken", token));
        close(a);
        loggedIn(name);
    }

    @Test
    public void result1010ReportsOnce() throws Exception {
        LoginActivity a = openLogin();
        // the page asked for 1010 logged the player in
        DataManager.getInstance().putData("userInfo", new Gson().fromJson(account(), QGUserInfo.class));
        result(a, 1010, 1, null);
        close(a);
        loggedIn(name);
    }

    @Test
    public void noBoundAccountIsAFailure() throws Exception {
        LoginActivity a = openLogin();
        JsonObject user = account();
        // An empty bindUsers gives the account no game user, which must end in LoginFaile with no
        // welcome toast.
        user.getAsJsonObject("userdata").add("bindUsers", new JsonArray()); // the game takes no new players
        DataManager.getInstance().putData("userInfo", new Gson().fromJson(user, QGUserInfo.class));
        result(a, 1010, 1, null);
        close(a);
        assertEquals("[1 LoginFaile]", UserWrapper.results.toString());
        // String.valueOf turns a missing toast into "null", so startsWith never meets null.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("欢迎回来"));
    }

    /** The game asks for login: the login page opens. */
    private LoginActivity openLogin() {
        game = Robolectric.buildActivity(QsmyActivity.class).setup();
        host.Host.until(() -> SDKWrapper.SDKInited() && ShadowToast.showedToast("参数错误"), 10000); // init, and the licence check's toast before any other
        new UserJianGuo(game.get()).login();
        settle(300);
        // Robolectric only records the started intent, so the page is built from it.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup();
        assertTrue(page(login.get()) instanceof AccountLoginFragment);
        return login.get();
    }

    private static Object page(LoginActivity a) {
        return QGFragmentManager.getInstance(a).getCurrentFragment();
    }

    private JsonObject logIn() throws Exception {
        LoginActivity a = openLogin();
        JsonObject user = account();
        tap(a, "qg_login_account", name, "qg_login_password", "secret", "qg_login_button");
        close(a);
        return user;
    }

    private static void loggedIn(String user) {
        // The exact list text means exactly one callback, with code 0.
        assertEquals("[0 LoginSuccess]", UserWrapper.results.toString());
        assertTrue(SDKWrapper.getUserName().startsWith(user));
    }

    /** Android destroys the finished login page. */
    private void close(LoginActivity a) {
        // Waits for the page to finish by itself before destroying it, then polls for the game's
        // callback.
        assertTrue(host.Host.until(a::isFinishing, 10000));
        login.pause().stop().destroy();
        host.Host.until(() -> !UserWrapper.results.isEmpty(), 10000);
    }

    private static void result(Activity a, int request, int code, Intent data) {
        // Starting a blank intent gives the shadow a pending request with this code, so
        // receiveResult can deliver code and data to onActivityResult.
        Intent page = new Intent();
        a.startActivityForResult(page, request);
        shadowOf(a).receiveResult(page, code, data);
        // 2.5 s lets the requests that the result starts answer.
        settle(2500);
    }

    /** Types each text into the view before it; taps the last view. */
    private static void tap(Activity a, String... views) {
        // Names sit at even indexes and a text, if present, follows them. For example, (account,
        // n, password, p, button) types into two fields and clicks the button.
        for (int i = 0; i < views.length; i += 2) {
            View v = a.findViewById(a.getResources().getIdentifier(views[i], "id", a.getPackageName()));
            if (i + 1 < views.length) ((EditText) v).setText(views[i + 1]); else v.performClick();
        }
        settle(2500);
    }

    private static boolean said(String text) { // BaseFragment.showToast: a dialog
        // Throws if no dialog has been shown.
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private View screen() {
        return game.get().getWindow().getDecorView();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match counts: if it is hidden, a visible later match still gives false.
        return !found.isEmpty() && found.get(0).isShown();
    }

    /** Makes an account on the channel's server. */
    private JsonObject account() throws Exception {
        // Calling setDoOutput turns the request into a POST of the form body; only the first line
        // of the answer is read, and its data object holds userdata and authtoken.
        URLConnection c = new URL(Constant.HOST + "/v1/user/registerByName").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + name + "&password=secret").getBytes("UTF-8"));
        String answer = new Scanner(c.getInputStream(), "UTF-8").nextLine();
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }
}
