/*
 * Drives the game's update flow from start to finish under Robolectric. Each test sets the
 * manifest's ProductCode, starts QsmyActivity and waits for SDK init, then may log in so the
 * update dialog opens. run builds each screen from an intent and records it in screens, so
 * tearDown can destroy any screen still alive. service pushes downloads through DownloadService by
 * hand, and installer checks that the install intent uses the app's own file provider. The
 * game-box tests reach the notice web view's JavaScript bridge through page, using the static
 * mSliderWeb field.
 */
package com.valrevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.core.content.FileProvider;

import com.valrevia.activity.*;
import com.valrevia.constant.Constant;
import com.valrevia.gamebox.db.ThreadDAOImple;
import com.valrevia.gamebox.entity.ThreadInfo;
import com.valrevia.gamebox.service.DownloadService;
import com.valrevia.manager.SliderBarNoticeManager;
import com.valrevia.utils.GameBoxInstallUtil;

import org.cocos2dx.lib.QsmyActivity;
import org.cocos2dx.plugin.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;

import host.Host;
import standin.*;

/** The update prompt, download and install, snooze; the game box. */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * Download URL prefix. Each expected apk URL is this prefix plus a file name, such as
     * jzcy-8.0.2.apk for the optional update.
     */
    static final String DL = "http://sdkapi.nut.example:8090/download/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller that run builds, in start order. tearDown walks this list to close
     * screens that are still open.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.fresh();
        // These flags are static and outlive a test, so they are reset here to stop an earlier
        // test's login state carrying over.
        LoginActivity.isShowing = Constant.logined = Constant.switchAccount = false; // earlier tests
        // Clearing the manager and its web view makes page reach the web view created in this
        // test.
        SliderBarNoticeManager.sliderBarV2Manager = null;
        SliderBarNoticeManager.mSliderWeb = null;
        // FileProvider caches its path roots per authority in a static map. Clearing that map by
        // reflection drops roots that were resolved against an earlier test's application
        // directories.
        Field f = FileProvider.class.getDeclaredField("sCache"); // earlier tests' file roots
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @After
    public void tearDown() {
        // Only screens that are not yet destroyed are torn down, so a screen that run already
        // destroyed is not destroyed twice.
        for (ActivityController<?> c : screens) if (!((Activity) c.get()).isDestroyed()) c.pause().stop().destroy();
    }

    /** A screen starts; one that closed itself is destroyed as Android would. */
    Activity run(Intent i) throws Exception {
        // Builds the activity class named by the intent's component, passes it that same intent,
        // and runs setup: create, start, resume and visible.
        ActivityController<?> c = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        screens.add(c);
        // Gives work started during setup time to complete before the screen is inspected.
        Host.settle(300);
        // A screen that called finish during setup is taken through pause, stop and destroy, as
        // Android would, before the test looks at it.
        if (c.get().isFinishing()) c.pause().stop().destroy();
        return (Activity) c.get();
    }

    Activity open() throws Exception {
        // Pops the next started activity intent. Two calls in a row therefore open two queued
        // screens, in order.
        return run(shadowOf(app).getNextStartedActivity());
    }

    /** The game of this product starts; with login, returns what login opens. */
    Activity start(String product, boolean login) throws Exception {
        // ProductCode is written into the app's meta-data before the game activity is built. The
        // product code decides which update answers the test sees: 60040002 gives the optional
        // 8.0.2 update and 60040003 the forced 8.0.3 update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ProductCode", product);
        Activity game = run(new Intent(app, QsmyActivity.class));
        Host.until(SDKWrapper::SDKInited, 10000);
        // Without login the caller does not need a screen back, so null is returned.
        if (!login) return null;
        new UserJianGuo(game).login();
        Host.settle(1000);
        // The first open is the login screen. Because the player is already logged in, the login
        // screen starts another screen, and the second open returns that one: the update dialog in
        // these tests.
        open();
        return open();
    }

    /**
     * Looks up a view by its resource name at runtime, so the tests use layout ids by name.
     */
    static View v(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String text(Activity a, String id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    void service(java.util.function.BooleanSupplier done) {
        // Builds DownloadService from the next started service intent and delivers one start
        // command with start id 1. It then polls until done is true or 10 seconds pass.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Host.until(done, 10000);
    }

    void installer() {
        // The install intent's data URI must come from the app's own file provider, whose
        // authority is the package name plus .qgfileprovider.
        assertEquals(app.getPackageName() + ".qgfileprovider", shadowOf(app).getNextStartedActivity().getData().getAuthority());
    }

    static String page(String action, String data) throws Exception {
        Object o = shadowOf(SliderBarNoticeManager.mSliderWeb).getJavascriptInterface("JObject");
        Method m = o.getClass().getDeclaredMethod("callAndroidFunction", String.class);
        m.setAccessible(true);
        // Wraps the action and data as the page would send them. For example, action openUrl with
        // params {url:...} becomes {"action":"openUrl","params":{...}}. The bridge's string reply
        // is returned.
        return (String) m.invoke(o, "{\"action\":\"" + action + "\"," + data + "}");
    }

    @Test
    public void loginShowsTheUpdate() throws Exception {
        Activity d = start("60040002", true);
        assertEquals("8.0.2", text(d, "tv_update_name"));
        assertTrue(text(d, "tv_update_content").startsWith("1."));
        assertTrue(v(d, "iv_close").isShown());
        // The title image loads on Glide's own threads, so the test polls for the drawable instead
        // of asserting straight after the screen opens.
        Host.until(() -> ((ImageView) v(d, "nut_iv_title_bg")).getDrawable() != null, 10000); // Glide's threads
        assertNotNull(((ImageView) v(d, "nut_iv_title_bg")).getDrawable());
    }

    @Test
    public void updateDownloadsAndIsInstalled() throws Exception {
        v(start("60040002", true), "tv_update_update").performClick();
        Host.settle(300);
        // The download ends by starting the installer, so a pending started activity is the sign
        // that it has finished.
        service(() -> shadowOf(app).peekNextStartedActivity() != null); // the installer, once downloaded
        // The download record is keyed by URL. An isDownloaded of 1 plus a file of more than 10000
        // bytes shows the apk reached disk.
        ThreadInfo row = new ThreadDAOImple(app).queryThreads(DL + "jzcy-8.0.2.apk").get(0);
        assertEquals(1, row.getIsDownloaded());
        assertTrue(new File(row.getSavePath()).length() > 10000);
        installer();
    }

    @Test
    public void laterSnoozesADayAndLoginComesBack() throws Exception {
        Activity d = start("60040002", true);
        v(d, "tv_update_close").performClick();
        // Tapping Later both finishes the dialog and starts the next screen, so the test waits for
        // both.
        Host.until(() -> d.isFinishing() && shadowOf(app).peekNextStartedActivity() != null, 10000);
        assertTrue(d.isFinishing());
        // The screen that follows stays open, and nothing else is queued behind it, so the update
        // is not offered again straight away.
        assertFalse(open().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Moves the stored show time back 25 hours (25 × 3600 × 1000 = 90,000,000 ms), which is
        // past a one-day snooze. The next login screen should then lead to DownloadActivity again.
        app.getSharedPreferences("quickgame", 0).edit().putString("updateShowTimeStamp",
                "" + (System.currentTimeMillis() - 25 * 3600 * 1000L)).commit();
        run(new Intent(app, LoginActivity.class));
        assertTrue(open() instanceof DownloadActivity);
    }

    @Test
    public void forcedUpdateStaysAndOpensThePage() throws Exception {
        Activity d = start("60040003", true);
        assertFalse(v(d, "tv_update_close").isShown());
        assertEquals(d.getString(R.string.text_update_force), text(d, "tv_update_content"));
        // Sends back with action 0 and then action 1, which are ACTION_DOWN and ACTION_UP. A
        // forced update must stay open through both.
        for (int a = 0; a < 2; a++) d.dispatchKeyEvent(new KeyEvent(a, KeyEvent.KEYCODE_BACK)); // down, up
        assertFalse(d.isFinishing());
        v(d, "tv_update_update").performClick();
        // The forced update starts an activity whose data is the 8.0.3 apk URL, instead of
        // downloading in the app.
        assertEquals(Uri.parse(DL + "jzcy-8.0.3.apk"), shadowOf(app).getNextStartedActivity().getData());
        // No activity resolves the download link here, so the install helper is expected to show
        // its no-app toast.
        GameBoxInstallUtil.handleInstallGameBox(d); // browser
        assertEquals("未找到可打开下载链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameBoxIsInstalledAndDeleted() throws Exception {
        start("60040001", false);
        run(new Intent(app, GameSliderBarActivityV2.class));
        page("openUrl", "\"params\":{\"url\":\"nutgame://home\"}");
        ArrayList<View> shown = new ArrayList<>();
        // Polls the latest dialog's views for the install label until it appears or 10 seconds
        // pass.
        Host.until(() -> { if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, "立即安装", View.FIND_VIEWS_WITH_TEXT); return !shown.isEmpty(); }, 10000);
        // In the dialog's content root, the third child is a row and that row's second child is
        // the install button. Any layout change there breaks this path.
        ViewGroup box = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView install = (TextView) ((ViewGroup) box.getChildAt(2)).getChildAt(1);
        assertEquals("立即安装", install.getText().toString());
        install.performClick();
        installer();
        // The box apk is saved as nutgame.apk in the app's external Download files directory.
        File apk = new File(app.getExternalFilesDir("Download"), "nutgame.apk");
        assertTrue(apk.length() > 10000);
        // Announces that the box package was installed. After this the saved apk is expected to be
        // gone.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.nutgame.app")));
        Host.settle(100);
        // The delete happens about a second after the broadcast, so the main looper is advanced
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 1s later
        assertFalse(apk.exists());
    }

    @Test
    public void userCentreDownloadReachesItsPage() throws Exception {
        start("60040001", false);
        run(new Intent(app, GameSliderBarActivityV2.class));
        // Page data with packageName, downUrl, icon and showName. The same object drives both the
        // download and the install.
        String url = DL + "nutgame.apk", box = "\"data\":{\"packageName\":\"com.nutgame.app\",\"downUrl\":\"" + url
                + "\",\"icon\":\"\",\"showName\":\"box\"}";
        page("downloadApk", box);
        // Done once the page has been told onDownLoadSuccess, through evaluated JavaScript that
        // carries the package name and URL.
        service(() -> String.valueOf(shadowOf(SliderBarNoticeManager.mSliderWeb).getLastEvaluatedJavascript()).startsWith("onDownLoadSuccess"));
        assertEquals("onDownLoadSuccess(\"com.nutgame.app\",\"" + url + "\")",
                shadowOf(SliderBarNoticeManager.mSliderWeb).getLastEvaluatedJavascript());
        // installApk replies with the literal {status:true} and starts the installer.
        assertEquals("{status:true}", page("installApk", box));
        installer();
    }
}
