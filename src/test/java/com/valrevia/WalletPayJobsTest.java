/*
 * Tests paying through the cashier page, with wallet or SDK coins, using a six-digit pay password.
 * player resets shared state, sets the product, starts the game, and registers a new account on
 * the login screen, adding real-name details when an id is given. buy asks the IAP plugin for an
 * order, and cashier follows to GamePayActivityV3 and waits for wallet info. page then drives the
 * cashier's JavaScript bridge and follows whatever screen that opens. Tests that expect a paid
 * order set the static ChannelServer.paid flag, and unpaid clears it after each test.
 */
package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.*;
import android.util.Base64;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.*;

import com.valrevia.activity.*;
import com.valrevia.callback.PayCallback;
import com.valrevia.constant.Constant;
import com.valrevia.entity.*;
import com.valrevia.fragment.pay.*;
import com.valrevia.manager.*;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.*;

import host.Host;
import standin.*;

/** Wallet and SDK-coin pay with the six-digit pay password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WalletPayJobsTest {
    /**
     * Set by player and by cashier, and read by later helpers. player must run before buy or
     * cashier, and those before page.
     */
    QsmyActivity game;
    Activity cashier;

    @After
    public void unpaid() {
        // paid is static, so a test that sets it must not leave it set for the next test.
        setStaticField(ChannelServer.class, "paid", false);
    }

    /** A new player registers at the game's login (and certifies with id). */
    void player(String product, String id) {
        Host.fresh();
        Constant.logined = Constant.isLogined = Constant.reLogin = LoginActivity.isShowing = false;
        DataManager.getInstance().clear();
        SliderBarNoticeManager.mSliderWeb = null;
        IAPWrapper.results.clear();
        // The product is written to this package's meta-data before the game is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cc.solrelor.qinsmoon.jzcy").applicationInfo.metaData.putString("ProductCode", product);
        game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        // Initialisation counts as done once initData is stored.
        Host.until(() -> DataManager.getInstance().getData("initData") != null, 10000);
        new UserJianGuo(game).login();
        Host.settle(300);
        // The login screen is built from the intent the game started.
        var c = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        LoginActivity a = c.get();
        tap(a, "qg_login_register");
        // A nanoTime suffix gives each run a new account name.
        tap(a, "qg_register_account", "w" + System.nanoTime(), "qg_register_password", "secret", "qg_register_button");
        // With an id, the test waits up to 10 seconds for the real-name form. If the form never
        // shows, it is skipped and login goes on.
        if (id != null && Host.until(() -> v(a, "nut_realname_submit") != null, 10000)) {
            tap(a, "nut_realname_name_input", "张三", "nut_realname_id_input", id, "nut_realname_submit");
        }
        Host.until(a::isFinishing, 10000);
        // Login finishes itself and is destroyed before the test checks that the SDK reports a
        // logged-in player.
        c.pause().stop().destroy();
        assertTrue(Host.until(SDKWrapper::isLogined, 10000));
    }

    void buy() throws Exception {
        // Order fields billNO, name, price and ID. A price of 6 shows later as 6.00 on the coin
        // screen.
        new IAPJianGuo(game).payForProduct(new Hashtable<>(Map.of("billNO", "o1", "name", "60钻石", "price", "6", "ID", "g1")));
        cashier();
    }

    /** The cashier the game asked for opens; its page shows the wallet. */
    void cashier() throws Exception {
        Host.settle(300);
        cashier = Host.follow(game);
        assertTrue(cashier instanceof GamePayActivityV3);
        // getOrderInfo makes the cashier load wallet data, and walletInfo appearing in DataManager
        // marks the page as ready.
        page("{'action':'getOrderInfo'}");
        assertTrue(Host.until(() -> DataManager.getInstance().getData("walletInfo") != null, 10000));
    }

    /** The cashier's page calls its bridge; returns the screen it opens. */
    Activity page(String json) throws Exception {
        Object js = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        Method m = js.getClass().getMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        // Single quotes are swapped for double quotes so tests can write JSON inline. A quote
        // inside a value would be swapped as well.
        m.invoke(js, json.replace('\'', '"'));
        Host.settle(300);
        // Returns the screen the cashier opened in response, so callers can act on it.
        return Host.follow(cashier);
    }

    Activity coins(int type) throws Exception {
        // Sends dopay with the given payType as a string and orderNo c1.
        return page("{'action':'dopay','params':{'payType':'" + type + "','payParams':'','orderNo':'c1'}}");
    }

    void setPass(Activity a) {
        // Types the login password, then the new password 135790 twice, then submits. Done once
        // the set-password fragment is no longer on top.
        tap(a, "qg_set_pay_login_password", "secret", "qg_set_pay_password", "135790", "qg_set_pay_password_confirm", "135790", "qg_set_pay_submit");
        assertTrue(Host.until(() -> !(top(a) instanceof QGSetPayPasswordFragment), 10000));
    }

    Object top(Activity a) {
        return QGFragmentManager.getInstance((FragmentActivity) a).getCurrentFragment();
    }

    JSONObject told() throws Exception {
        // Strips everything up to the opening (' and the closing ') of the last javascript URL,
        // leaving the Base64 JSON argument.
        String js = shadowOf(SliderBarNoticeManager.mSliderWeb).getLastLoadedUrl().replaceAll("^.*\\('|'\\)$", "");
        return new JSONObject(new String(Base64.decode(js, Base64.DEFAULT)));
    }

    boolean order(Activity pay, String pw) {
        // A different latest dialog is the sign that the typed password was handled.
        Dialog before = ShadowDialog.getLatestDialog();
        // Only text is set, with no tap, so submission comes from entering the full password.
        tap(pay, "qg_sdkcoins_edit", pw);
        return Host.until(() -> ShadowDialog.getLatestDialog() != before, 10000);
    }

    /** Texts of views (of the latest dialog for null). */
    String text(Activity a, String... ids) {
        String s = "";
        // Each text ends with |. For example, an amount of 6.00 gives 6.00|, and an empty view
        // gives just |.
        for (String id : ids) s += ((TextView) v(a, id)).getText() + "|";
        return s;
    }

    View v(Activity a, String name) {
        int id = game.getResources().getIdentifier(name, "id", game.getPackageName());
        // A null activity means the views are looked up in the latest dialog.
        return a == null ? ShadowDialog.getLatestDialog().findViewById(id) : a.findViewById(id);
    }

    /** Types each text into the view before it, taps a last one. */
    void tap(Activity a, String... views) {
        for (int i = 0; i < views.length; i += 2) {
            // Names and texts alternate, and a last unpaired name is clicked. For example, (a, x,
            // 1, y) types 1 into x and then clicks y.
            if (i + 1 < views.length) ((TextView) v(a, views[i])).setText(views[i + 1]); else v(a, views[i]).performClick();
        }
        Host.settle(300);
    }

    @Test
    public void walletOrderIsPaidAndReported() throws Exception {
        player("60040001", null);
        setStaticField(ChannelServer.class, "paid", true);
        buy();
        setPass(page("{'action':'resetPaypassword'}"));
        Activity pay = coins(173);
        assertEquals("6.00|", text(pay, "qg_sdkcoins_amount"));
        tap(pay, "qg_sdkcoins_edit", "135790");
        // Success reaches the game as 0 pay Succeed, and the page is told payStatus 1.
        assertTrue(Host.until(() -> IAPWrapper.results.contains("0 pay Succeed"), 10000));
        assertEquals(1, told().getJSONObject("params").getInt("payStatus"));
    }

    @Test
    public void cashierGetsThePasswordBack() throws Exception {
        player("60040001", null);
        buy();
        Activity pay = page("{'action':'doInputPayPass','params':{'amount':5.5,'userWalletAmount':'0.00'}}");
        assertEquals("5.50|", text(pay, "qg_sdkcoins_amount"));
        tap(pay, "qg_sdkcoins_edit", "246810");
        // The cashier gets back the MD5 of the typed password, not the digits, and the coin screen
        // finishes.
        assertEquals(com.valrevia.utils.QGSdkUtils.getMD5Str("246810"), told().getJSONObject("params").getString("payPass"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void forgottenPasswordIsSetAndChecked() throws Exception {
        player("60040001", null);
        buy();
        Activity pay = coins(244);
        tap(pay, "qg_sdkcoins_forgetPassword");
        // Forget-password shows the V3 set-password fragment.
        assertTrue(top(pay) instanceof QGSetPayPasswordFragmentV3);
        setPass(pay);
        assertTrue(order(pay, "135790"));
        // paid is not set in this test, so the order with the new password ends in the balance
        // alert.
        assertEquals("提示|余额不足|", text(null, "qg_alert_title", "qg_alert_message"));
    }

    @Test
    public void oldFlowReportsToItsOwnCallback() throws Exception {
        player("60040001", null);
        // Both SDK callbacks are cleared, so only the PayCallback passed to QGPayManager can see
        // the result.
        NutSdk.getInstance().setInitCallback(null); // game registers none
        NutSdk.getInstance().setPayCallback(null);
        setStaticField(ChannelServer.class, "paid", true);
        List<String> got = new ArrayList<>();
        QGOrderInfo order = new QGOrderInfo();
        order.setProductOrderId("old1");
        order.setAmount("100");
        QGPayManager.getInstance().pay(game, order, new QGRoleInfo(), new PayCallback() {
            public void onSuccess() { got.add("paid"); }
            public void onFailed(String s) { got.add(s); }
        });
        cashier();
        setPass(page("{'action':'resetPaypassword'}"));
        tap(coins(173), "qg_sdkcoins_edit", "135790");
        assertTrue(Host.until(() -> got.contains("paid"), 10000));
    }

    /** A minor of a real-name product with no pay password yet. */
    @Test
    public void wrongPasswordAndPayLimit() throws Exception {
        player("60040004", "110105201503070013");
        buy();
        Activity pay = coins(173);
        assertTrue(order(pay, "111111"));
        // A password typed before any has been set gives the not-set error. The error's forget
        // button opens QGSetPayPasswordFragment.
        assertEquals("尚未设置支付密码，请先设置|", text(null, "qg_sdk_pay_erro_message"));
        tap(null, "qg_sdk_pay_erro_forget");
        assertEquals(QGSetPayPasswordFragment.class, top(pay).getClass());
        setPass(pay);
        assertTrue(order(pay, "135790"));
        // Once a password is set, the order meets the minor's limit dialog. Closing it reports 1
        // pay failed to the game.
        assertEquals("防沉迷提示||", text(null, "qg_alert_title", "qg_alert_left"));
        tap(null, "qg_alert_close");
        assertTrue(Host.until(() -> IAPWrapper.results.contains("1 pay failed"), 10000));
    }
}
