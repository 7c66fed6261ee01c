/*
 * Drives WriteTimeUtils with the main looper's simulated clock. After startWriteTime and
 * writeTime, played seconds are written to the file playTime in the given directory; stopWriteTime
 * halts counting, and a restart adds to the saved total. Counting stops at 3600 seconds, when the
 * dialog shown by showDiaLog reports the time as used up.
 */
package com.valrevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WriteTimeUtilsTest {

    /**
     * Reads the saved seconds back as text.
     */
    private static String saved(File dir) throws Exception {
        return new String(Files.readAllBytes(new File(dir, "playTime").toPath()), "UTF-8");
    }

    private static void minutes(int n) {
        // Advancing the looper clock runs every task due within n minutes, so the timer ticks
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
    }

    @Test
    public void countsPlayTimeByDayAndStopsAtTheLimit() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(game.getCacheDir(), "QGDir/20240101/p/c/uid1");
        WriteTimeUtils w = WriteTimeUtils.getInstance();
        w.startWriteTime();
        w.writeTime(game, dir.getPath());
        minutes(2);
        // Two minutes of play are 120 seconds.
        assertEquals("120", saved(dir));
        w.stopWriteTime();
        minutes(5);
        assertEquals("120", saved(dir));

        // a new login the same day goes on from the saved time
        w.startWriteTime();
        w.writeTime(game, dir.getPath());
        w.showDiaLog(game, 7);
        // 3600 − 120 = 3480 seconds, which is 58 minutes left.
        assertTrue(dialogText().contains("今日剩余58分钟"));
        minutes(58);
        // Another 58 minutes bring the total to exactly the 3600-second limit.
        assertEquals("3600", saved(dir));
        assertTrue(dialogText().contains("已用完"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        minutes(5);
        // Time passing after the limit is not counted.
        assertEquals("3600", saved(dir));
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
