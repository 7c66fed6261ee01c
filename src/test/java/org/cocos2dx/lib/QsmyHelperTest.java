/*
 * These Robolectric tests run a QsmyActivity and call QsmyHelper's static methods, then check the
 * Android side effects through Robolectric shadows. They cover scheduled alarms and posted
 * notifications, the clipboard, version and device strings, started intents and process memory,
 * and the overlay and plug-in results around pause and resume. Each test gets a fresh activity
 * from start and idles the main looper after calls whose work is posted, before it asserts.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.plugin.IAPJianGuo;
import org.cocos2dx.plugin.IAPWrapper;
import org.cocos2dx.plugin.PluginUtil;
import org.cocos2dx.plugin.SDKWrapper;
import org.cocos2dx.plugin.UserJianGuo;
import org.cocos2dx.plugin.UserWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import cc.solrelor.qinsmoon.R;

/** The game activity running, and what the native game asks of QsmyHelper. */
@RunWith(RobolectricTestRunner.class)
public class QsmyHelperTest {
    /**
     * The controller is kept alongside the activity so a test can pause and resume this same
     * instance.
     */
    private ActivityController<QsmyActivity> c;
    private QsmyActivity act;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before any test runs.
        c = Robolectric.buildActivity(QsmyActivity.class).setup();
        act = c.get();
        idle();
    }

    private static void idle() {
        // Runs main-looper tasks that fall due within the next 10 ms, so work posted by the helper
        // has happened before the asserts read its effects.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
    }

    @Test
    public void localNotificationIsScheduledPostedAndCancelled() throws Exception {
        QsmyHelper.customizeNotification("体力已回满", 60);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A delay of 60 gives a daily repeating alarm whose first trigger is at least 59000 ms
        // from now; the 1 s slack covers time spent between scheduling and this check.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 59000);

        alarm.operation.send(); // fires QsmyArarmReceiver
        idle();
        ShadowNotificationManager nm = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification n = nm.getAllNotifications().get(0);
        // contentView is a RemoteViews, so it must be inflated against the activity before its
        // text views can be read.
        View v = n.contentView.apply(act, null);
        assertEquals("体力已回满", ((TextView) v.findViewById(R.id.notificationContent)).getText().toString());
        assertEquals("游戏提醒", ((TextView) v.findViewById(R.id.notificationTitle)).getText().toString());

        QsmyHelper.cancelNotificationTask();
        // One cancel must clear both the pending alarm and the notification already on screen.
        assertTrue(alarms.getScheduledAlarms().isEmpty() && nm.getAllNotifications().isEmpty());

        for (int i = 0; i < 3; i++) QsmyHelper.customizeNotification("体力已回满", 60);
        // Resetting the static id counter to 0 makes the next id repeat one already in use.
        setStaticField(QsmyHelper.class, "PENDINGINTENT_ID", 0); // the game's process starts again
        QsmyHelper.customizeNotification("体力已回满", 60);
        // Four alarms, not three, means the reused id did not replace an earlier alarm, and the
        // cancel below must still reach all four.
        assertEquals(4, alarms.getScheduledAlarms().size());
        QsmyHelper.cancelNotificationTask();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void copyToPasteBoard() {
        QsmyHelper.copyToPasteBoard("兑换码 QS2024");
        idle();
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text comes back as the first item of the primary clip.
        assertEquals("兑换码 QS2024", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deviceAndAppInfoAndOpenUrl() {
        // The ANDROID_ID is seeded so that both id getters below have a known value to return.
        Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("8.0.1", QsmyHelper.getVerSionName());
        assertEquals(60040, QsmyHelper.getVersionCode());
        // The device info is the model, SDK level and release joined by underscores.
        assertEquals(Build.MODEL + "_" + Build.VERSION.SDK + "_" + Build.VERSION.RELEASE, QsmyHelper.getDeviceInfo());
        assertEquals("a1b2c3d4", QsmyHelper.getAndroidId());
        assertEquals("a1b2c3d4", QsmyHelper.getDeviceId()); // no storage permission
        QsmyHelper.openUrl("http://sdkapi.nut.example:8090/notice");
        Intent i = shadowOf(act).getNextStartedActivity();
        // Action and data are joined so that one assert checks both the ACTION_VIEW intent and the
        // unchanged URL.
        assertEquals(Intent.ACTION_VIEW + " http://sdkapi.nut.example:8090/notice", i.getAction() + " " + i.getDataString());
    }

    @Test
    public void usedMemoryIsTheOwnProcesssInMegabytes() {
        assertTrue(QsmyHelper.getUseMemory() > 0); // this JVM's resident memory, as the host measures it
        // A process under another name, with pid 2, is the only one listed, so the helper cannot
        // find its own process and must report 0.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.other", 2, null);
        shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other));
        assertEquals(0, QsmyHelper.getUseMemory(), 0);
    }

    @Test
    public void pauseShowsOverlayAndHoldsResultsUntilResume() {
        new UserJianGuo(act); // plugin-x builds the plug-ins with the activity
        new IAPJianGuo(act);
        c.pause();
        idle();
        // Pausing shows the background overlay view.
        assertEquals(View.VISIBLE, QsmyActivity.mBgView.getVisibility());
        assertNull(QsmyActivity.mBgView.getDrawable()); // no GL frame to capture

        UserWrapper.results.clear();
        IAPWrapper.results.clear();
        // These results arrive while the activity is paused, so both lists must stay empty until
        // resume.
        SDKWrapper.LoginOutSuccess();
        SDKWrapper.payFaile();
        idle();
        assertTrue(UserWrapper.results.isEmpty() && IAPWrapper.results.isEmpty());

        c.resume();
        idle();
        assertTrue(PluginUtil.isRunning());
        assertEquals(View.INVISIBLE, QsmyActivity.mBgView.getVisibility());
        // After resume, each held result is delivered exactly once to its wrapper's list.
        assertEquals(Arrays.asList("2 LoginOutSuccess"), UserWrapper.results);
        assertEquals(Arrays.asList("1 pay failed"), IAPWrapper.results);
    }
}
