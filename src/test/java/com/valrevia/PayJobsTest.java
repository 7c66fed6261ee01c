/*
 * Drives an in-app purchase from start to finish under Robolectric. The game activity starts, a
 * player registers through the login window, and payForProduct opens the cashier activity. The
 * tests then drive the cashier's web page by calling its JObject bridge through reflection. setUp
 * clears static singletons and login flags left by earlier tests in the same JVM, then waits for
 * SDK init, so logIn has to run before any purchase that should reach the cashier. Outcomes are
 * read from the result lists of IAPWrapper and UserWrapper, the ChannelServer request log and
 * logged output. The success test sets ChannelServer's static paid flag, and tearDown puts it
 * back.
 */
package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;

import com.valrevia.activity.GamePayActivityV3;
import com.valrevia.activity.LoginActivity;
import com.valrevia.constant.Constant;
import com.valrevia.floatwindow.FloatingView;
import com.valrevia.manager.DataManager;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.utils.ActivitySignupBannerUtil;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Hashtable;

import host.Host;
import standin.ChannelServer;

/** A purchase from the game's payForProduct through the cashier page to the result the game gets. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private ActivityController<QsmyActivity> game;
    /**
     * Set by openCashier; a second call replaces it, so close acts on the newest cashier.
     */
    private ActivityController<GamePayActivityV3> cashier;

    @Before
    public void setUp() {
        Host.fresh();
        // Static singletons outlive a test, so nulling them makes this test build its own float
        // ball and slider web view, which page() later reads from mSliderWeb.
        setStaticField(FloatingView.class, "instance", null);
        setStaticField(SliderBarNoticeManager.class, "sliderBarV2Manager", null);
        SliderBarNoticeManager.mSliderWeb = null;
        // With every flag false the game starts logged out, which loggedOutAndBadPriceFail relies
        // on for its first purchase.
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false;
        DataManager.getInstance().clear();
        UserWrapper.results.clear();
        game = Robolectric.buildActivity(QsmyActivity.class).setup();
        // Bounded at 10 s; the result of the wait is not checked here.
        Host.until(SDKWrapper::SDKInited, 10000);
    }

    @After
    public void tearDown() {
        setStaticField(ChannelServer.class, "paid", false);
        Constant.bdConvertIsInit = false;
        // Destroys the game as Android would, so each test's game activity is the only live one.
        game.pause().stop().destroy();
    }

    /** The player registers in the login window the game asked for. */
    private void logIn() {
        // Robolectric records the LoginActivity that login starts without launching it, so the
        // next lines build that activity from the recorded intent.
        new UserJianGuo(game.get()).login();
        Host.settle(300);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, shadowOf(game.get()).getNextStartedActivity()).setup();
        // nanoTime mod 900000 is 0..899999 for a non-negative clock, so the name is
        // p100000..p999999; e.g. 5123456 gives p223456. The same string is also the password.
        String name = "p" + (100000 + System.nanoTime() % 900000);
        click(c.get(), "qg_login_register");
        ((EditText) v(c.get(), "qg_register_account")).setText(name);
        ((EditText) v(c.get(), "qg_register_password")).setText(name);
        click(c.get(), "qg_register_button");
        // The window finishes itself once registration succeeds.
        assertTrue(Host.until(c.get()::isFinishing, 10000));
        c.pause().stop().destroy();
        assertTrue(Host.until(() -> UserWrapper.results.contains("0 LoginSuccess"), 10000));
    }

    /** The native game buys 60 diamonds; returns what the game started. */
    private Intent buy(String price) {
        // Cleared per purchase so tests compare the exact code sequence this buy produced.
        IAPWrapper.results.clear();
        Hashtable<String, String> p = new Hashtable<String, String>();
        p.put("billNO", "o1"); p.put("name", "60钻石"); p.put("price", price); p.put("ID", "g1");
        new IAPJianGuo(game.get()).payForProduct(p);
        Host.settle(300);
        // Null when the plugin started no activity, as in the logged-out and non-numeric-price
        // cases.
        return shadowOf(game.get()).getNextStartedActivity();
    }

    private void openCashier() {
        Intent open = buy("6");
        assertEquals(GamePayActivityV3.class.getName(), open.getComponent().getClassName());
        cashier = Robolectric.buildActivity(GamePayActivityV3.class, open).setup();
    }

    /** The cashier page orders (its orderNo) and has the app pay; the player comes back from Alipay. */
    private void payInAlipayApp() throws Exception {
        // payParams carries the pay URL Base64-encoded without line wraps; the cashier must open
        // it as an alipays intent.
        page("dopay", "{payParams:'" + Base64.encodeToString("alipays://platformapi/startapp?appId=20000067".getBytes(), Base64.NO_WRAP)
                + "',payType:'1',orderNo:'N1'}");
        assertEquals("alipays", shadowOf(cashier.get()).getNextStartedActivity().getData().getScheme());
        // Pausing and resuming stands for the player leaving for the Alipay app and coming back;
        // two results (pay start, then the outcome) must follow.
        cashier.pause().resume();
        assertTrue(Host.until(() -> IAPWrapper.results.size() == 2, 10000));
    }

    /** The player closes the cashier; Android destroys it. */
    private void close() {
        click(cashier.get(), "qg_btn_sliderbar_v2_close");
        assertTrue(cashier.get().isFinishing());
        // Finishing does not destroy under Robolectric, so the lifecycle is run explicitly; the
        // second cashier in the first test reports payCancle only on this path.
        cashier.pause().stop().destroy();
        Host.settle(300);
    }

    @Test
    public void unpaidOrderFailsAndClosingUnpaidCancelsOnce() throws Exception {
        logIn();
        openCashier();
        assertTrue(page("getOrderInfo", "{}").contains("\"productOrderId\":\"o1\""));
        payInAlipayApp(); // the order query answers unpaid
        close();
        // The failed query's result is the only outcome: closing afterwards adds no cancel.
        assertEquals("[4 pay start, 1 pay failed]", IAPWrapper.results.toString());
        openCashier();
        // The H5 path: the bridge answer must hold status 1, and within 10 s the page's last
        // evaluated JavaScript must carry 6001.
        assertTrue(page("callAliPay", "{data:{url:'https://mclient.alipay.com/h5pay?orderNo=N2'}}").contains("\"status\":1"));
        assertTrue(Host.until(() -> String.valueOf(shadowOf(SliderBarNoticeManager.mSliderWeb).getLastEvaluatedJavascript()).contains("\"6001\""), 10000));
        close();
        assertEquals("[4 pay start, 2 payCancle]", IAPWrapper.results.toString());
    }

    @Test
    public void paidOrderSucceedsOnceWithRewardAndPurchaseReport() throws Exception {
        setStaticField(ChannelServer.class, "paid", true);
        Constant.bdConvertIsInit = true; // as the ByteDance SDK's own start would (not in this code)
        logIn();
        openCashier();
        payInAlipayApp();
        assertTrue(ActivitySignupBannerUtil.isShowing(cashier.get()));
        // The first log line under this tag carries the goods name, the cashier's orderNo N1 (not
        // the game's o1) and the price.
        String report = ShadowLog.getLogsForTag("ConvertReportHelper").get(0).msg;
        assertTrue(report, report.contains("name=60钻石 id=N1 number=1") && report.endsWith("amount=6"));
        close();
        assertFalse(ActivitySignupBannerUtil.isShowing(cashier.get())); // its banner lets the closed cashier go
        // Success is reported once, with code 0; closing adds nothing.
        assertEquals("[4 pay start, 0 pay Succeed]", IAPWrapper.results.toString());
    }

    @Test
    public void loggedOutAndBadPriceFail() {
        // Logged out, nothing starts and failure is reported without a pay start.
        assertNull(buy("6"));
        assertEquals("[1 pay failed]", IAPWrapper.results.toString());
        logIn();
        assertNull(buy("六元"));
        assertEquals("[4 pay start, 1 pay failed]", IAPWrapper.results.toString());
    }

    @Test
    public void theOrderReachesTheServerWithTheGamesIdsGoodsAmountAndRole() throws Exception {
        logIn();
        new UserJianGuo(game.get()).setGameInfo(new org.json.JSONObject("{userId:r7,userName:剑客,serverId:s2,serverName:二区,"
                + "userVipLevel:1,userLevel:35,userPoints:0,userCoins:0,regTs:1700000000}"));
        openCashier();
        // getOrderInfo leads the page to load the wallet; dopay with type 173 and empty payParams
        // then opens the SDK-coin screen that follow returns.
        page("getOrderInfo", "{}"); // the page shows the order and the wallet, then pays from SDK coins
        assertTrue(Host.until(() -> DataManager.getInstance().getData("walletInfo") != null, 10000));
        page("dopay", "{payParams:'',payType:'173',orderNo:'N3'}");
        Activity wallet = Host.follow(cashier.get());
        ((EditText) v(wallet, "qg_sdkcoins_edit")).setText("135790");
        assertTrue(Host.until(() -> ChannelServer.log().toString().contains("/v1/auth/createOrder"), 10000));
        String order = "";
        // Keeps the last createOrder line, so a repeated order is judged by its final request.
        for (String l : ChannelServer.log()) if (l.contains("/v1/auth/createOrder")) order = l;
        // The game's price 6 reaches the server as amount=600; the role fields come from
        // setGameInfo above.
        for (String f : new String[]{"productOrderNo=o1", "orderSubject=60钻石", "amount=600", "payType=173", "extrasParams=qsmy",
                "serverId=s2", "serverName=二区", "roleId=r7", "roleName=剑客", "roleLevel=35"}) assertTrue(order, order.contains(f));
    }

    private static String page(String action, String params) throws Exception {
        Object bridge = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        Method m = bridge.getClass().getDeclaredMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        // params is spliced in unquoted, so callers pass the JSON object text themselves.
        return (String) m.invoke(bridge, "{\"action\":\"" + action + "\",\"params\":" + params + "}");
    }

    private static android.view.View v(Activity a, String id) {
        // Views are found by resource name; an unknown name yields id 0 and so a null view.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static void click(Activity a, String id) {
        v(a, id).performClick();
        Host.settle(300);
    }
}
