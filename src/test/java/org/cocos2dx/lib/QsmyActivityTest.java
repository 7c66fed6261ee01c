/*
 * Tests QsmyActivity and the plug-in wrappers around it under Robolectric. Starting the activity
 * initialises the SDK, which talks to ChannelServer and reports to StatsServer; the tests drive
 * the main looper through Host until the expected init, toast or report appears. SDKWrapper keeps
 * its init and login flags in static fields, and UserWrapper and IAPWrapper collect results in
 * static lists, so setUp resets all of them before each test. Other tests cover a start without
 * manifest meta-data, the stats request base class, plug-in calls made before init, and the quit
 * and exit paths.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.data.jg.util.HttpBaseRequest;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import cc.solrelor.qinsmoon.R;
import host.Host;
import standin.ChannelServer;
import standin.StatsServer;

/** The game activity's start, quit and plug-in calls, as Android and the native game make them. */
@RunWith(RobolectricTestRunner.class)
public class QsmyActivityTest {

    @Before
    public void setUp() throws Exception {
        StatsServer.start();
        ChannelServer.start();
        // Clears the static init and login flags through reflection so each test starts as a new
        // process would; otherwise an earlier test's init would carry over.
        for (String name : new String[]{"isInited", "isCalled", "mLogined"}) {
            Field f = SDKWrapper.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, false);
        }
        // These static lists collect what would go to the native game; clearing them limits each
        // assertion to the calls made in this test.
        UserWrapper.results.clear();
        IAPWrapper.results.clear();
    }

    @Test
    public void startInitsTheSdkAndTheRefusedLicenceCheckAsksForTheKill() {
        // StatsServer's list may already hold entries from earlier, so only reports after this
        // index are examined.
        int reports = StatsServer.reports().size();
        QsmyActivity game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        assertTrue(game.mGLSurfaceView.isShown());
        // Waits up to 10 s for init to finish, the init report to arrive and the toast to show;
        // the separate assertions that follow name whichever of these failed.
        Host.until(() -> SDKWrapper.SDKInited() && StatsServer.reports().subList(reports, StatsServer.reports().size()).toString().contains("/sdk_init") && ShadowToast.showedToast("参数错误"), 10000);
        assertTrue(SDKWrapper.SDKInited());
        assertTrue(ChannelServer.log().toString().contains("/v1/system/init"));
        assertTrue(StatsServer.reports().subList(reports, StatsServer.reports().size()).toString().contains("/sdk_init"));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // Six seconds of simulated time let the kill that follows the toast run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aManifestWithoutMetaDataStartsOnTheFallbacks() {
        // Takes the manifest's application info so that its meta-data can be removed for this test
        // alone.
        android.content.pm.ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        android.os.Bundle metaData = app.metaData;
        app.metaData = null;
        try {
            assertTrue(Robolectric.buildActivity(QsmyActivity.class).setup().get().mGLSurfaceView.isShown());
        } finally {
            // Restores the meta-data even when the assertion fails.
            app.metaData = metaData;
        }
    }

    @Test
    public void aStatsRequestSendsItsBodyAndAFailedOneCallsOnError() {
        final List<String> got = new ArrayList<String>();
        // The overrides supply a fixed JSON body and record which callback ran.
        HttpBaseRequest request = new HttpBaseRequest() {
            @Override
            public byte[] getParamData() {
                return "{\"a\":1}".getBytes();
            }

            @Override
            protected void onReceiveData(String result) {
                got.add("data");
            }

            @Override
            protected void onError(int code, String result) {
                got.add("error " + code);
            }
        };
        request.setUrl("http://stats.example:93/v2/body");
        // run is called directly on the test thread, so both callbacks have finished by the time
        // of the assertion, with no looper to idle.
        request.run();
        // Port 1 refuses the connection, which reaches onError with code -1.
        request.setUrl("http://stats.example:1/v2/body");
        request.run();
        assertEquals("[data, error -1]", got.toString());
        // StatsServer logs each request as its path, a space, then its body.
        assertTrue(StatsServer.reports().contains("/v2/body {\"a\":1}"));
    }

    @Test
    public void plugInsWaitForInitAndLoginAndTheShortcutIsAskedOnce() {
        // A plain activity that is never set up, so the plug-ins are created before any
        // QsmyActivity has initialised the SDK.
        Activity before = Robolectric.buildActivity(Activity.class).get();
        new UserJianGuo(before).login();
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("billNO", "o1");
        product.put("price", "6");
        new IAPJianGuo(before).payForProduct(product);
        Host.settle(200);
        // Login fails at once because the SDK is not initialised; the pay request has produced no
        // result yet.
        assertEquals("[1 SDK init failed]", UserWrapper.results.toString());

        // Two game activities are started, but the shortcut broadcast must still be sent only
        // once.
        Robolectric.buildActivity(QsmyActivity.class).setup();
        Robolectric.buildActivity(QsmyActivity.class).setup();
        Host.settle(100);
        assertEquals("[1 pay failed]", IAPWrapper.results.toString()); // not logged in; held until the game runs
        int shortcuts = 0;
        // Counts the launcher's install-shortcut broadcasts that the application has recorded.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) shortcuts++;
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void quitConfirmsReportsAndExits() {
        final QsmyActivity game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        Host.until(SDKWrapper::SDKInited, 10000);
        // quitGame shows a confirmation dialog; its positive button sends the exit report and ends
        // the process.
        QsmyHelper.quitGame();
        Host.settle(100);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Reports sent from here on belong to the confirmed quit.
        int reports = StatsServer.reports().size();
        final int[] status = {-1};
        // System.exit would end the test JVM, so this SecurityManager records the exit status and
        // throws instead; checkPermission allows everything else, including removing the manager
        // in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // The status stays -1 unless an exit was attempted; 0 is the expected code.
        assertEquals(0, status[0]);
        assertTrue(game.isFinishing());
        assertTrue(StatsServer.reports().subList(reports, StatsServer.reports().size()).toString().contains("/sdk_exit"));
    }

    @Test
    public void exitNowFinishesAndTheCentreShowsTheAccount() {
        QsmyActivity game = Robolectric.buildActivity(QsmyActivity.class).setup().get();
        // showCenter shows a dialog whose message begins with the account's user-name label.
        new UserJianGuo(game).showCenter();
        Host.settle(100);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.qsmy_alert_show_txt);
        assertTrue(message.getText().toString().startsWith("用户名："));
        QsmyHelper.exitGame();
        Host.settle(100);
        assertTrue(game.isFinishing());
    }
}
