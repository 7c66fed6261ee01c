package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valrevia.activity.*;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.fragment.auth.RealNameAuthFragment;
import com.valrevia.manager.*;
import com.valrevia.view.QGEditText;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import host.Host;
import standin.*;

/** Real-name certification and the anti-addiction limits, for players of real-name products (stand-in's table). */
@RunWith(RobolectricTestRunner.class)
public class CertJobsTest {
    /**
     * The names mark an adult's and a minor's ID number; the age test below shows that the birth
     * date sits in the eight digits after the first six.
     */
    static final String ADULT = "11010519491231002X", MINOR = "110105201503070013";
    /**
     * game is set by register(); centre is built once and reused by later centre() calls.
     */
    Activity game, centre;
    /**
     * Kept so tests can destroy the login window after it finishes.
     */
    ActivityController<LoginActivity> login;

    @Before
    public void setUp() throws Exception {
        Host.fresh();
    }

    /** The game of this product asks for login; a new player registers. */
    Activity register(String product, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ProductCode", product);
        game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        Host.until(SDKWrapper::SDKInited, 10000);
        Activity a = loginWindow();
        click(a, "qg_login_register");
        // Without a given name, nanoTime makes the account new on each run, so the server answers
        // as for a new player.
        type(a, "qg_register_account", name != null ? name : "p" + System.nanoTime());
        type(a, "qg_register_password", "secret77");
        click(a, "qg_register_button");
        Host.until(() -> v(a, "nut_realname_name_input") != null, 10000); // the real-name form, after the account's answers
        return a;
    }

    Activity loginWindow() {
        new UserJianGuo(game).login();
        Host.settle(500);
        // Started activities are not launched by Robolectric, so the window is built from the
        // game's next started intent.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        return login.get();
    }

    static void certify(Activity a, String id) {
        type(a, "nut_realname_name_input", "张三");
        type(a, "nut_realname_id_input", id);
        click(a, "nut_realname_submit");
    }

    static View v(Activity a, String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // A null activity means the view is looked up in the latest dialog instead.
        return a == null ? ShadowDialog.getLatestDialog().findViewById(id) : a.findViewById(id);
    }

    static void type(Activity a, String id, String text) {
        ((TextView) v(a, id)).setText(text);
    }

    static void click(Activity a, String id) {
        v(a, id).performClick();
        // The 1500 ms lets server answers and posted UI work arrive before the next step.
        Host.settle(1500);
    }

    static String dialog() {
        String s = "";
        for (String id : new String[]{"qg_alert_title", "qg_alert_message", "qg_alert_left", "qg_alert_right"}) {
            s += (v(null, id) == null ? "?" : ((TextView) v(null, id)).getText()) + "|"; // "?": another dialog (not answered yet)
        }
        return s;
    }

    /** Taps v: the status System.exit is called with, or -1. */
    static int exit(View v) {
        // An array so the anonymous manager can write it; -1 is left when nothing called exit.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission also lets the later setSecurityManager(null) pass.
            public void checkPermission(java.security.Permission p) { }

            public void checkExit(int code) {
                status[0] = code;
                // Throwing keeps System.exit from ending the test JVM; performClick's caller
                // catches it.
                throw new SecurityException();
            }
        });
        try {
            v.performClick();
        } catch (SecurityException expected) {
        }
        System.setSecurityManager(null);
        return status[0];
    }

    /** The user centre page calls its bridge. */
    Activity centre(String json) throws Exception {
        // getMethod finds only public methods; setAccessible is still needed when the bridge's
        // class is not public.
        if (centre == null) centre = Robolectric.buildActivity(GameSliderBarActivityV2.class).setup().get();
        Object js = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        Method m = js.getClass().getMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        m.invoke(js, json);
        // The activity the bridge call started, or null if none.
        Activity next = Host.follow(centre);
        Host.settle(500);
        return next;
    }

    @Test
    public void levelTwoGoesOnToTheFacePage() {
        Activity a = register("60040005", null);
        certify(a, ADULT);
        // For this product an accepted ID leads on to the face page instead of closing the window.
        assertTrue(Host.until(() -> v(a, "nut_face_start") != null, 10000));
    }

    @Test
    public void realNameFormSkipLinkAndRefusal() {
        Activity a = register("60040004", null);
        // The skip link quits the game with status 0.
        assertEquals(0, exit(v(a, "nut_realname_skip")));
        click(a, "nut_realname_agreement");
        // The agreement link opens a page marked with from=CERT.
        assertEquals("CERT", shadowOf(a).getNextStartedActivity().getStringExtra("from"));
        // An ID that differs from ADULT only in its last character is refused with the
        // wrong-ID-number dialog.
        certify(a, "110105194912310021");
        assertTrue(Host.until(() -> dialog().contains("身份证号码有误"), 10000));
        certify(a, ADULT);
        assertTrue(Host.until(a::isFinishing, 10000));
    }

    @Test
    public void centreAndSilentLoginCertify() throws Exception {
        certify(register("60040004", null), ADULT);
        Host.until(login.get()::isFinishing, 10000);
        // The window has finished after certifying, and is destroyed so the centre and silent
        // login run without it.
        login.destroy();
        Activity temp = centre("{'action':'showTrueName'}");
        certify(temp, ADULT);
        // Certifying from the centre's page reports result code 1.
        assertTrue(Host.until(() -> shadowOf(temp).getResultCode() == 1, 10000));
        NutLoginManager.getInstance().slienceLogin(game, NutSdk.getInstance().getLoginCallback());
        Intent[] i = {null}; // the page the answer starts, after the ones started before
        // Each poll drains the started intents and drops those with another from, so only the
        // certification page is built.
        Host.until(() -> { for (Intent n; i[0] == null && (n = shadowOf(game).getNextStartedActivity()) != null; ) if ("slienceLogin_cert".equals(n.getStringExtra("from"))) i[0] = n; return i[0] != null; }, 10000);
        Activity cert = Robolectric.buildActivity(TempActivty.class, i[0]).setup().get();
        certify(cert, MINOR);
        assertTrue(Host.until(() -> shadowOf(cert).getResultCode() == 1, 10000));
    }

    @Test
    public void limits() throws Exception {
        certify(register("60040004", null), MINOR);
        Host.until(login.get()::isFinishing, 10000);
        login.destroy();
        // A minor's first login shows the 60 minutes left today.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("今日剩余60分钟"));
        centre("{'action':'showSwitchAccount','params':{'fr':'1','message':'时长已用完','code':'9999'}}");
        // The dialog fields are title, message, left and right; the left button is empty and the
        // right one logs out.
        assertEquals("系统提示|时长已用完||退出登录|", dialog());
        assertEquals(0, exit(v(null, "qg_alert_right")));
        Activity a = loginWindow();
        // Trial play on a device that already has a minor brings up the anti-addiction dialog.
        click(a, "qg_login_tryplay");
        assertTrue(Host.until(() -> dialog().startsWith("防沉迷提示|本设备已有未成年人"), 10000));
        // The left button leads to the form in the same login window, since certify below runs on
        // a.
        click(null, "qg_alert_left");
        // Server calls are counted so that exactly one new call, the certification, can be
        // asserted.
        int calls = ChannelServer.log().size();
        certify(a, ADULT);
        // certified from the limit: the window closes, no second login
        Host.until(() -> a.isFinishing() && ChannelServer.log().size() > calls, 10000);
        assertEquals(1, ChannelServer.log().size() - calls);
        NutLoginManager.getInstance().slienceLogin(game, NutSdk.getInstance().getLoginCallback());
        // Silent login now ends in a dialog whose buttons are acknowledge and quit game; quit
        // exits with 0.
        assertTrue(Host.until(() -> dialog().endsWith("|我知道了|退出游戏|"), 10000));
        assertEquals(0, exit(v(null, "qg_alert_right")));
    }

    @Test
    public void ageFromTheIdCountsTheBirthday() {
        // Born exactly 20 years before today gives 20. Born one day later, the birthday has not
        // come yet, so 19.
        LocalDate born = LocalDate.now().minusYears(20);
        RealNameAuthFragment form = new RealNameAuthFragment();
        // BASIC_ISO_DATE gives eight digits yyyyMMdd between the six-digit prefix and the
        // four-digit suffix, for 18 characters.
        assertEquals(20, form.getAge("110105" + born.format(DateTimeFormatter.BASIC_ISO_DATE) + "0013"));
        assertEquals(19, form.getAge("110105" + born.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "0013"));
    }

    @Test
    public void smsCodeAndBoundPhone() {
        // a phone number as account name is a bound phone
        Activity a = register("60040004", "13900139000");
        // The login window's current fragment is used only to call its code request.
        BaseFragment f = (BaseFragment) QGFragmentManager.getInstance((FragmentActivity) a).getCurrentFragment();
        Button b = new Button(a);
        f.requestIdentfyingCode(new QGEditText(a, null), b, "13800138000", 1, 0);
        Host.until(() -> b.getText().toString().equals("60秒后重新获取"), 10000);
        assertEquals("60秒后重新获取", b.getText().toString());
        // Idling the main looper for 61 s runs out the 60-second countdown, so the button text
        // resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", b.getText().toString());
        // A request for the number this account was registered with opens the bind-phone-failed
        // page.
        f.requestIdentfyingCode(new QGEditText(a, null), b, "13900139000", 1, 0);
        assertTrue(Host.until(() -> v(a, "qg_bind_phone_failed_back") != null, 10000));
    }
}
