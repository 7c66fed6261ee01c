/*
 * Tracks a daily play-time budget for one account. writeTime loads the seconds already saved in
 * dir/playTime; while counting is on, a main-thread tick adds 60 seconds each minute and rewrites
 * the file. startWriteTime has to come before writeTime, because writeTime only schedules the
 * first tick when counting is already true; stopWriteTime cancels any pending tick. Once the total
 * reaches LIMIT_SECONDS the tick stops rescheduling and shows the dialog with no minutes left,
 * whose single button finishes the activity and kills the process. All of this state lives in the
 * one instance returned by getInstance.
 */
package com.valrevia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 防沉迷计时：未实名或未成年账号的当日游戏时长按分钟累计，存在当日目录下的 playTime 文件里（当日再登录时接着计），
 * 满 1 小时弹出不可关闭的提示并退出游戏。
 */
public class WriteTimeUtils {
    private static final String TAG = "quickgame";
    /**
     * Daily allowance in seconds. With one-minute ticks it is reached after 60 ticks from zero, or
     * after 25 ticks from a saved 2100.
     */
    static final int LIMIT_SECONDS = 60 * 60;
    /**
     * Tick period. Each tick adds TICK_MILLIS / 1000 = 60 seconds, so the total grows in whole
     * minutes from whatever value it started at.
     */
    static final long TICK_MILLIS = 60 * 1000L;
    private static WriteTimeUtils instance;

    /**
     * Bound to the main looper, so the tick and the dialog it may show run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Checked by the tick on every run; clearing it ends the chain even when a tick is already
     * queued.
     */
    private boolean counting;
    /**
     * Seconds played today; loaded by writeTime and written to the file after every tick.
     */
    private int seconds;
    private File file;
    /**
     * Activity the time-up dialog is shown on; replaced on each writeTime call.
     */
    private Activity activity;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            seconds += TICK_MILLIS / 1000;
            // Saving before the limit check means the file already holds the final total if the
            // process is killed from the dialog.
            save();
            // At the limit the chain ends instead of reposting. The dialog then computes zero
            // minutes left: 3600 seconds gives (3600 - 3600) / 60 = 0.
            if (seconds >= LIMIT_SECONDS) {
                counting = false;
                showDiaLog(activity, 7);
            } else {
                handler.postDelayed(this, TICK_MILLIS);
            }
        }
    };

    /**
     * Created lazily under the class lock, so every caller shares one counter and one handler.
     */
    public static synchronized WriteTimeUtils getInstance() {
        if (instance == null) {
            instance = new WriteTimeUtils();
        }
        return instance;
    }

    /**
     * Only arms counting and posts no tick, so the timer starts with the next writeTime call.
     */
    public void startWriteTime() {
        counting = true;
    }

    public void stopWriteTime() {
        counting = false;
        handler.removeCallbacks(tick);
    }

    /** Counts into dir/playTime, going on from the time saved there. */
    public void writeTime(Activity activity, String dir) {
        this.activity = activity;
        file = new File(dir, "playTime");
        // Reset first, so a missing, empty or non-numeric file counts from zero; each of those
        // cases lands in the catch below.
        seconds = 0;
        try {
            RandomAccessFile in = new RandomAccessFile(file, "r");
            // The file holds one decimal number of seconds, written by save without a newline.
            seconds = Integer.parseInt(in.readLine().trim());
            in.close();
        } catch (Exception e) {
            Log.d(TAG, "no play time yet: " + file);
        }
        // Cancelling before posting keeps a single tick chain when writeTime is called again, for
        // example on a second login the same day.
        handler.removeCallbacks(tick);
        if (counting) {
            // The first tick fires a full minute later, so a session shorter than a minute adds
            // nothing.
            handler.postDelayed(tick, TICK_MILLIS);
        }
    }

    private void save() {
        try {
            // Creates the directory on first save. The whole file is overwritten each time, never
            // appended to.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(String.valueOf(seconds).getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "save play time: " + e);
        }
    }

    /** 防沉迷提示：3 为实名后识别为未成年，7 为登录后开始计时；时长用完则只能退出游戏 */
    public void showDiaLog(final Activity activity, int type) {
        // Nothing is shown when no activity was set or the activity is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Whole minutes left, rounded down and never negative. For example, 1500 seconds played
        // gives (3600 - 1500) / 60 = 35.
        int minutes = Math.max(0, (LIMIT_SECONDS - seconds) / 60);
        String message;
        // Zero minutes overrides the type, so any caller past the limit gets the time-used-up
        // text.
        if (minutes == 0) {
            message = "您今日的游戏时长已用完，请合理安排游戏时间。";
        } else if (type == 3) {
            message = "您已完成实名认证，系统识别您为未成年人。根据国家防沉迷规定，未成年人每日累计游戏时长不超过1小时，今日剩余" + minutes + "分钟。";
        } else {
            message = "您的账号未实名认证或为未成年人，受防沉迷限制，每日累计游戏时长不超过1小时，今日剩余" + minutes + "分钟。";
        }
        final boolean timeUp = minutes == 0;
        // Not cancelable, so neither back nor an outside tap dismisses it; the button is the only
        // way out.
        new AlertDialog.Builder(activity)
                .setTitle("防沉迷提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(timeUp ? "退出游戏" : "我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (timeUp) {
                            activity.finish();
                            // Finishing and then killing the own process ends the game entirely
                            // instead of returning to another activity.
                            Process.killProcess(Process.myPid());
                        }
                    }
                })
                .show();
    }
}
