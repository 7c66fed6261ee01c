/*
 * Downloads and installs a companion APK from the settings in Constant. Depending on the update
 * type, it either hands the URL to an app that can view it, or downloads it into app-specific
 * storage. That download runs on a worker thread while a modal progress dialog updates. When it
 * finishes, the user is asked whether to install, and the package is deleted once a matching
 * PACKAGE_ADDED broadcast arrives. All state is static: the current Activity used for dialogs,
 * storage and intents, the download dialog and its views, a downloading flag, and the install
 * receiver with its pending path and registration context. handleInstallGameBox must run first
 * because it sets sActivity, which every other path reads.
 */
package com.valrevia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valrevia.NutManager;
import com.valrevia.constant.Constant;
import com.valrevia.entity.InitData;
import com.valrevia.manager.DataManager;
import com.valrevia.toast.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 游戏盒子下载安装工具类。
 */
public final class GameBoxInstallUtil {

    /**
     * 当前用于下载游戏盒子的 Activity。
     *
     * <p>弹窗、下载目录、页面跳转和广播注册上下文都会基于它。</p>
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity sActivity;

    /**
     * 游戏盒子下载进度弹窗。
     *
     * <p>若已经显示，再次点击下载时不重复创建，避免多个弹窗叠加。</p>
     */
    @SuppressLint("StaticFieldLeak")
    private static Dialog sDownloadDialog;

    /**
     * 下载进度横向进度条。
     *
     * <p>真实进度通过 updateGameBoxDownloadProgress() 更新。</p>
     */
    @SuppressLint("StaticFieldLeak")
    private static ProgressBar sDownloadProgressBar;

    /**
     * 下载进度文字。
     *
     * <p>与 {@link #sDownloadProgressBar} 同步显示百分比。</p>
     */
    @SuppressLint("StaticFieldLeak")
    private static TextView sDownloadProgressText;

    /**
     * 当前是否正在下载游戏盒子 apk。
     *
     * <p>true 时再次点击下载会直接提示“正在下载中”。</p>
     */
    private static boolean sDownloading = false;

    /**
     * 监听安装完成的广播接收器。
     *
     * <p>安装成功后删除本地缓存 apk。</p>
     */
    private static BroadcastReceiver sInstallReceiver;

    /**
     * 当前等待安装完成后删除的 apk 绝对路径。
     */
    private static String sPendingApkPath;

    /**
     * 注册安装广播时使用的 Context。
     *
     * <p>使用 Application Context。</p>
     */
    private static Context sReceiverContext;

    private GameBoxInstallUtil() {
        // 工具类不允许实例化
    }

    /**
     * 处理“下载并安装游戏盒子”逻辑。
     *
     * <p>逻辑：</p>
     * <ol>
     *     <li>优先检查当前 Activity 是否可用。</li>
     *     <li>校验下载地址是否为空。</li>
     *     <li>UPDATETYPE = 2：浏览器打开下载地址。</li>
     *     <li>UPDATETYPE = 1：app 私有目录下载 + 显示进度条 + 安装确认 + 自动删除包。</li>
     *     <li>其他值：提示暂不支持。</li>
     * </ol>
     */
    public static void handleInstallGameBox(Activity activity) {
        // Picks the first usable Activity from the argument, the manager's current Activity, the
        // previously stored one and the manager's init Activity, so a null or finishing argument
        // can still succeed.
        Activity targetActivity = getGameBoxActivity(activity);

        LogUtil.d(
                "quickgame",
                "handleInstallGameBox updateType=" + Constant.UPDATETYPE
                        + ", url=" + Constant.GAMEBOX_DOWNLOADURL
                        + ", isDownloading=" + sDownloading
        );

        // A null result means every candidate, including any stored sActivity, is null or
        // finishing, so nothing that needs a window can proceed.
        if (targetActivity == null) {
            Toaster.showShort("页面不可用，请稍后重试");
            return;
        }

        // Stored statically because the worker thread, posted runnables and the broadcast receiver
        // all reach the Activity through this field rather than through parameters.
        sActivity = targetActivity;

        // Both download paths parse this URL, so an empty value is rejected before either runs.
        if (TextUtils.isEmpty(Constant.GAMEBOX_DOWNLOADURL)) {
            Toaster.showShort("下载地址为空");
            return;
        }

        if (Constant.UPDATETYPE == 2) {
            openGameBoxDownloadUrl();
        } else if (Constant.UPDATETYPE == 1) {
            startGameBoxPrivateDownload();
        } else {
            Toaster.showShort("暂不支持该下载方式");
        }
    }

    /**
     * 释放安装广播和下载弹窗。
     */
    public static void release() {
        // Unregistering first also clears the pending APK path, so no deletion is scheduled after
        // release; the flag reset lets the next call start a fresh download.
        unregisterGameBoxInstallReceiver();
        dismissGameBoxDownloadDialog();
        sDownloading = false;
    }

    /**
     * Each candidate is accepted only if it is non-null and not finishing. For example, with a
     * finishing argument and a live current Activity, the second check returns the current one and
     * the stored sActivity is not consulted.
     */
    private static Activity getGameBoxActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }

        activity = NutManager.getmCurrentActivity();

        if (activity != null && !activity.isFinishing()) {
            return activity;
        }

        if (sActivity != null && !sActivity.isFinishing()) {
            return sActivity;
        }

        activity = NutManager.getInitActivity();

        if (activity != null && !activity.isFinishing()) {
            return activity;
        }

        return null;
    }

    /**
     * resolveActivity is checked first so a device with no matching handler gets a toast instead
     * of an ActivityNotFoundException; any other exception from parsing or starting is caught and
     * reported the same way.
     */
    private static void openGameBoxDownloadUrl() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.GAMEBOX_DOWNLOADURL));
            if (intent.resolveActivity(sActivity.getPackageManager()) == null) {
                Toaster.showShort("未找到可打开下载链接的应用");
                return;
            }
            sActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e("quickgame", "openGameBoxDownloadUrl Exception: " + e.toString());
            Toaster.showShort("打开下载链接失败");
        }
    }

    private static void startGameBoxPrivateDownload() {
        if (sDownloading && (sDownloadDialog == null || !sDownloadDialog.isShowing())) {
            // 只在没有弹窗显示的情况下重置下载状态，避免误打断真正正在下载的任务。
            LogUtil.e("quickgame", "gamebox download state is stale, reset and retry");
            sDownloading = false;
        }

        if (sDownloading) {
            Toaster.showShort("正在下载中");
            return;
        }

        // The expected path is derived from the URL with the same naming rules the download uses.
        // Because a download writes to a temporary file and renames it only after the whole body
        // is read, a non-empty file under this name is a finished download and is offered for
        // install without fetching again.
        final File downloadedApk = getGameBoxDownloadedApkFile(Constant.GAMEBOX_DOWNLOADURL);

        if (downloadedApk != null && downloadedApk.exists() && downloadedApk.length() > 0) {
            LogUtil.d("quickgame", "gamebox apk exists: " + downloadedApk.getAbsolutePath());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGameBoxInstallConfirmDialog(downloadedApk.getAbsolutePath());
                }
            });
            return;
        }

        // The flag is set before the dialog is posted and the thread starts, so a second tap in
        // that window is rejected with "正在下载中".
        sDownloading = true;
        // Clears any leftover dialog references so showGameBoxDownloadDialog builds a new dialog
        // instead of returning early on a stale one.
        dismissGameBoxDownloadDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGameBoxDownloadDialog();
            }
        });

        // Network I/O runs on a plain thread; it ends in either onGameBoxDownloadSuccess or
        // onGameBoxDownloadFail, and both clear the downloading flag.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadGameBoxApk(Constant.GAMEBOX_DOWNLOADURL);
            }
        }).start();
    }

    /**
     * Streams the URL into "<name>.download" and renames it to the final APK name only after the
     * body is fully read and flushed; every failure, including directory, HTTP, I/O and rename
     * errors, goes to onGameBoxDownloadFail.
     */
    private static void downloadGameBoxApk(String apkUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            File dir = getGameBoxDownloadDir();

            if (!dir.exists() && !dir.mkdirs()) {
                throw new Exception("create download dir failed");
            }

            File saveFile = new File(dir, getGameBoxApkFileName(apkUrl));
            // For example, with a saved name of "gamebox.apk", the partial data goes to
            // "gamebox.apk.download" in the same directory.
            File tempFile = new File(dir, saveFile.getName() + ".download");

            // A leftover partial file from an aborted attempt is discarded, because there is no
            // resume and each attempt starts from byte zero; failures leave the temp file for this
            // step to remove next time.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            LogUtil.d("quickgame", "download gamebox apk start: " + apkUrl + ", savePath=" + saveFile.getAbsolutePath());

            URL url = new URL(apkUrl);
            connection = (HttpURLConnection) url.openConnection();
            // Allows 15 seconds to connect and 30 seconds for each blocking read before a timeout
            // exception routes to the failure path.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status outside 200–299 counts as failure, so an error page is never saved as an
            // APK.
            if (responseCode < 200 || responseCode >= 300) {
                throw new Exception("download response code: " + responseCode);
            }

            // getContentLength returns -1 when the server sends no usable length; then the loop
            // skips progress updates and the bar stays at 0 until the download ends.
            long totalSize = connection.getContentLength();
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(tempFile);

            byte[] buffer = new byte[8 * 1024];
            int len;
            long readSize = 0;
            int lastPercent = -1;

            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                readSize += len;

                if (totalSize > 0) {
                    // Computed in long arithmetic to avoid overflow. For example, 3,276,800 of
                    // 6,553,600 bytes gives 50; only a change in percent posts to the UI, so at
                    // most about 101 posts happen.
                    int percent = (int) (readSize * 100 / totalSize);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        updateGameBoxDownloadProgress(percent);
                    }
                }
            }

            outputStream.flush();

            // An older file under the final name is removed first so the rename target is free.
            if (saveFile.exists()) {
                saveFile.delete();
            }

            if (!tempFile.renameTo(saveFile)) {
                throw new Exception("rename apk failed");
            }

            // Called on the worker thread; the callback itself switches to the UI thread for
            // dialog work.
            onGameBoxDownloadSuccess(saveFile);

        } catch (Exception e) {
            LogUtil.e("quickgame", "downloadGameBoxApk Exception: " + e.toString());
            onGameBoxDownloadFail();
        } finally {
            // Output is closed before input, each in its own try, so a failing close does not skip
            // the other or the disconnect.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null instead of throwing when the directory cannot be resolved, for example when
     * sActivity is null; the caller treats null as "no cached file".
     */
    private static File getGameBoxDownloadedApkFile(String apkUrl) {
        try {
            File dir = getGameBoxDownloadDir();
            return new File(dir, getGameBoxApkFileName(apkUrl));
        } catch (Exception e) {
            LogUtil.e("quickgame", "getGameBoxDownloadedApkFile Exception: " + e.toString());
            return null;
        }
    }

    /**
     * Uses the app-specific external Downloads directory and falls back to a "gamebox" folder in
     * internal cache when external storage is unavailable and the call returns null.
     */
    private static File getGameBoxDownloadDir() {
        File dir = sActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(sActivity.getCacheDir(), "gamebox");
        }
        return dir;
    }

    /**
     * Uses the URL's last path segment, ignoring the query. For example, ".../dl/box.apk?v=1"
     * gives "box.apk", while ".../download?id=3" gives "download", which lacks ".apk" and becomes
     * "gamebox.apk". The extension check ignores case.
     */
    private static String getGameBoxApkFileName(String apkUrl) {
        String fileName = "gamebox.apk";
        try {
            Uri uri = Uri.parse(apkUrl);
            fileName = uri.getLastPathSegment();
            if (TextUtils.isEmpty(fileName)) {
                fileName = "gamebox.apk";
            }
        } catch (Exception ignored) {
        }

        if (!fileName.toLowerCase().endsWith(".apk")) {
            fileName = "gamebox.apk";
        }
        return fileName;
    }

    /**
     * Returns early if a dialog is already showing, so only one progress dialog exists. The dialog
     * cannot be cancelled by back or outside touch, so it closes only through success, failure or
     * release.
     */
    private static void showGameBoxDownloadDialog() {
        if (sDownloadDialog != null && sDownloadDialog.isShowing()) {
            return;
        }

        int dialogStyle = QGSdkUtils.getResId(sActivity, "R.style.qg_dialog_style");
        sDownloadDialog = new Dialog(sActivity, dialogStyle);
        sDownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDownloadDialog.setCanceledOnTouchOutside(false);
        sDownloadDialog.setCancelable(false);

        LinearLayout root = new LinearLayout(sActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(
                QGSdkUtils.dp2px(sActivity, 24f),
                QGSdkUtils.dp2px(sActivity, 22f),
                QGSdkUtils.dp2px(sActivity, 24f),
                QGSdkUtils.dp2px(sActivity, 22f)
        );
        root.setBackground(createRoundRectDrawable(Color.WHITE, QGSdkUtils.dp2px(sActivity, 14f)));

        TextView titleText = new TextView(sActivity);
        titleText.setText("下载游戏盒子");
        titleText.setTextColor(Color.parseColor("#222222"));
        titleText.setTextSize(17);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // The horizontal style makes setProgress drive a determinate bar; a max of 100 matches the
        // percent values sent by the download loop.
        sDownloadProgressBar = new ProgressBar(sActivity, null, android.R.attr.progressBarStyleHorizontal);
        sDownloadProgressBar.setMax(100);
        sDownloadProgressBar.setProgress(0);

        // A resource id of 0 means no drawable of that name was found, and the platform's default
        // progress drawable is kept.
        int progressDrawableRes = getGameBoxProgressDrawableRes();
        if (progressDrawableRes != 0) {
            sDownloadProgressBar.setProgressDrawable(
                    ContextCompat.getDrawable(sActivity, progressDrawableRes)
            );
        }

        LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                QGSdkUtils.dp2px(sActivity, 8f)
        );
        progressLp.topMargin = QGSdkUtils.dp2px(sActivity, 22f);
        root.addView(sDownloadProgressBar, progressLp);

        sDownloadProgressText = new TextView(sActivity);
        sDownloadProgressText.setText("下载进度：0%");
        sDownloadProgressText.setTextColor(Color.parseColor("#666666"));
        sDownloadProgressText.setTextSize(14);
        sDownloadProgressText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        textLp.topMargin = QGSdkUtils.dp2px(sActivity, 14f);
        root.addView(sDownloadProgressText, textLp);

        sDownloadDialog.setContentView(root);
        sDownloadDialog.show();

        // Window attributes are applied after show with a fixed 280dp width, and the window
        // background is made transparent so the rounded white root shows its corners.
        Window window = sDownloadDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = QGSdkUtils.dp2px(sActivity, 280f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * May be called from the worker thread, so it posts to the UI thread. The null checks matter
     * because the dialog may be dismissed, and these fields cleared, before the posted runnable
     * runs.
     */
    private static void updateGameBoxDownloadProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sDownloadProgressBar != null) {
                    sDownloadProgressBar.setProgress(progress);
                }
                if (sDownloadProgressText != null) {
                    sDownloadProgressText.setText("下载进度：" + progress + "%");
                }
            }
        });
    }

    private static void onGameBoxDownloadSuccess(final File apkFile) {
        // Cleared on the calling thread before posting, so the flag resets even if runOnUiThread
        // drops the runnable because the Activity is finishing.
        sDownloading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGameBoxDownloadProgress(100);
                dismissGameBoxDownloadDialog();
                showGameBoxInstallConfirmDialog(apkFile.getAbsolutePath());
            }
        });
    }

    private static void onGameBoxDownloadFail() {
        // Cleared before posting for the same reason as on success; the partial temp file is left
        // for the next attempt to delete.
        sDownloading = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissGameBoxDownloadDialog();
                Toaster.showShort("下载失败，请稍后重试");
            }
        });
    }

    /**
     * The fields are nulled even when nothing is showing, so later progress posts become no-ops
     * and the next show builds a fresh dialog.
     */
    private static void dismissGameBoxDownloadDialog() {
        if (sDownloadDialog != null && sDownloadDialog.isShowing()) {
            sDownloadDialog.dismiss();
        }
        sDownloadDialog = null;
        sDownloadProgressBar = null;
        sDownloadProgressText = null;
    }

    /**
     * Cancel or the back key only closes this dialog and keeps the APK, so the next
     * handleInstallGameBox call finds the file and shows this prompt again without downloading.
     * Touching outside does not close it.
     */
    private static void showGameBoxInstallConfirmDialog(final String savePath) {
        int dialogStyle = QGSdkUtils.getResId(sActivity, "R.style.qg_dialog_style");
        final Dialog dialog = new Dialog(sActivity, dialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout root = new LinearLayout(sActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(
                QGSdkUtils.dp2px(sActivity, 24f),
                QGSdkUtils.dp2px(sActivity, 22f),
                QGSdkUtils.dp2px(sActivity, 24f),
                QGSdkUtils.dp2px(sActivity, 18f)
        );
        root.setBackground(createRoundRectDrawable(Color.WHITE, QGSdkUtils.dp2px(sActivity, 14f)));

        TextView titleText = new TextView(sActivity);
        titleText.setText("下载完成");
        titleText.setTextColor(Color.parseColor("#222222"));
        titleText.setTextSize(17);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setGravity(Gravity.CENTER);
        root.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        TextView messageText = new TextView(sActivity);
        messageText.setText("游戏盒子已下载完成，是否立即安装？");
        messageText.setTextColor(Color.parseColor("#666666"));
        messageText.setTextSize(14);
        messageText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        messageLp.topMargin = QGSdkUtils.dp2px(sActivity, 14f);
        root.addView(messageText, messageLp);

        LinearLayout buttonRow = new LinearLayout(sActivity);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams buttonRowLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                QGSdkUtils.dp2px(sActivity, 42f)
        );
        buttonRowLp.topMargin = QGSdkUtils.dp2px(sActivity, 22f);

        TextView cancelButton = new TextView(sActivity);
        cancelButton.setText("取消");
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(Color.parseColor("#666666"));
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setBackground(createRoundRectDrawable(Color.parseColor("#F2F2F2"), QGSdkUtils.dp2px(sActivity, 21f)));

        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        buttonRow.addView(cancelButton, cancelLp);

        TextView confirmButton = new TextView(sActivity);
        confirmButton.setText("立即安装");
        confirmButton.setTextSize(15);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);

        // Uses the themed background when a drawable with that name exists, otherwise a rounded
        // solid background with the same 21dp radius as the cancel button.
        int confirmButtonRes = getGameBoxConfirmButtonRes();
        if (confirmButtonRes != 0) {
            confirmButton.setBackgroundResource(confirmButtonRes);
        } else {
            confirmButton.setBackground(createRoundRectDrawable(Color.parseColor("#1CC1FA"), QGSdkUtils.dp2px(sActivity, 21f)));
        }

        LinearLayout.LayoutParams confirmLp = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                1
        );
        confirmLp.leftMargin = QGSdkUtils.dp2px(sActivity, 12f);
        buttonRow.addView(confirmButton, confirmLp);

        root.addView(buttonRow, buttonRowLp);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The dialog is dismissed before the installer starts so it does not stay behind the
        // system install screen.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                installGameBoxApkAndDeleteAfterInstalled(savePath);
            }
        });

        dialog.setContentView(root);
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = QGSdkUtils.dp2px(sActivity, 280f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Chooses a progress drawable name by the prefix of the theme string in the cached init data;
     * missing data, an empty theme or an unmatched prefix all give the blue variant. For example,
     * a theme starting with "FC" gives "pb_shape_red". The result is 0 when no resource has that
     * name.
     */
    private static int getGameBoxProgressDrawableRes() {
        String progressDrawableName;
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData == null || initData.getAppAuthInfo() == null || TextUtils.isEmpty(initData.getAppAuthInfo().getTheme())) {
            progressDrawableName = "pb_shape_blue";
        } else {
            String colorValue = initData.getAppAuthInfo().getTheme();
            if (colorValue.startsWith("07")) {
                progressDrawableName = "pb_shape_green";
            } else if (colorValue.startsWith("40")) {
                progressDrawableName = "pb_shape_black";
            } else if (colorValue.startsWith("66")) {
                progressDrawableName = "pb_shape_purple";
            } else if (colorValue.startsWith("FC")) {
                progressDrawableName = "pb_shape_red";
            } else if (colorValue.startsWith("FF")) {
                progressDrawableName = "pb_shape_orange";
            } else {
                progressDrawableName = "pb_shape_blue";
            }
        }
        return QGSdkUtils.getResId(sActivity, "R.drawable." + progressDrawableName);
    }

    /**
     * Uses the same prefix mapping as getGameBoxProgressDrawableRes, for the confirm button
     * background; the two chains must be changed together to keep the colours matched.
     */
    private static int getGameBoxConfirmButtonRes() {
        String buttonDrawableName;
        InitData initData = (InitData) DataManager.getInstance().getData("initData");
        if (initData == null || initData.getAppAuthInfo() == null || TextUtils.isEmpty(initData.getAppAuthInfo().getTheme())) {
            buttonDrawableName = "shape_dialog_button_right_bg_blue";
        } else {
            String colorValue = initData.getAppAuthInfo().getTheme();
            if (colorValue.startsWith("07")) {
                buttonDrawableName = "shape_dialog_button_right_bg_green";
            } else if (colorValue.startsWith("40")) {
                buttonDrawableName = "shape_dialog_button_right_bg_black";
            } else if (colorValue.startsWith("66")) {
                buttonDrawableName = "shape_dialog_button_right_bg_purple";
            } else if (colorValue.startsWith("FC")) {
                buttonDrawableName = "shape_dialog_button_right_bg_red";
            } else if (colorValue.startsWith("FF")) {
                buttonDrawableName = "shape_dialog_button_right_bg_orange";
            } else {
                buttonDrawableName = "shape_dialog_button_right_bg_blue";
            }
        }
        return QGSdkUtils.getResId(sActivity, "R.drawable." + buttonDrawableName);
    }

    private static GradientDrawable createRoundRectDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * The receiver is registered before the installer is launched so the PACKAGE_ADDED broadcast
     * cannot arrive unobserved. If launching throws, the receiver is removed again and the APK
     * stays on disk.
     */
    private static void installGameBoxApkAndDeleteAfterInstalled(String apkPath) {
        sDownloading = false;
        dismissGameBoxDownloadDialog();

        // 监听 PACKAGE_ADDED 广播，收到游戏盒子的安装后删除安装包。
        registerGameBoxInstallReceiver(apkPath);

        try {
            installCallSystem(apkPath);
        } catch (Exception e) {
            unregisterGameBoxInstallReceiver();
            LogUtil.e("quickgame", "installGameBoxApkAndDeleteAfterInstalled Exception: " + e.toString());
            Toaster.showShort("打开安装失败");
        }
    }

    /**
     * Replaces any earlier receiver, so only one pending APK path is tracked at a time; a new
     * install request drops the old one.
     */
    private static void registerGameBoxInstallReceiver(final String apkPath) {
        unregisterGameBoxInstallReceiver();
        sPendingApkPath = apkPath;

        sInstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    return;
                }

                // Copied to a local because unregisterGameBoxInstallReceiver nulls the field
                // before the delayed delete runs.
                final String pendingApkPath = sPendingApkPath;
                // 只认游戏盒子自己的安装；装上的是别的应用时继续等。
                PackageInfo box = TextUtils.isEmpty(pendingApkPath) ? null
                        : context.getPackageManager().getPackageArchiveInfo(pendingApkPath, 0);
                // When the archive can be parsed and the broadcast names a package, any other
                // package name is ignored and the receiver keeps waiting. If the archive cannot be
                // parsed, for example because the file is gone, the first PACKAGE_ADDED is
                // accepted.
                if (box != null && intent.getData() != null
                        && !box.packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    return;
                }
                // Unregistering on the first match makes the receiver one-shot.
                unregisterGameBoxInstallReceiver();

                if (TextUtils.isEmpty(pendingApkPath)) {
                    return;
                }

                // 延迟 1 秒后删除安装包。
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        deleteGameBoxApk(pendingApkPath);
                    }
                }, 1000);
            }
        };

        // PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter must declare that
        // scheme or it will never match.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addDataScheme("package");

        // The application context is used so the registration does not depend on the Activity
        // staying alive while the system installer is in front.
        sReceiverContext = sActivity.getApplicationContext();

        // From Android 13, runtime registration takes an export flag; RECEIVER_NOT_EXPORTED still
        // receives system broadcasts such as PACKAGE_ADDED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sReceiverContext.registerReceiver(sInstallReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sReceiverContext.registerReceiver(sInstallReceiver, intentFilter);
        }
    }

    private static void unregisterGameBoxInstallReceiver() {
        // All three fields are cleared on every path so the next registration starts clean; an
        // exception from unregistering, such as the receiver already being removed, is ignored.
        if (sInstallReceiver == null || sReceiverContext == null) {
            sInstallReceiver = null;
            sPendingApkPath = null;
            sReceiverContext = null;
            return;
        }

        try {
            sReceiverContext.unregisterReceiver(sInstallReceiver);
        } catch (Exception ignored) {
        }

        sInstallReceiver = null;
        sPendingApkPath = null;
        sReceiverContext = null;
    }

    /**
     * Also resets the downloading flag and any dialog state. A missing file is logged as a failed
     * delete, the same as a delete that returns false.
     */
    private static void deleteGameBoxApk(String savePath) {
        sDownloading = false;
        dismissGameBoxDownloadDialog();

        try {
            File apkFile = new File(savePath);
            if (apkFile.exists() && apkFile.delete()) {
                LogUtil.d("quickgame", "delete gamebox apk success: " + savePath);
            } else {
                LogUtil.e("quickgame", "delete gamebox apk failed: " + savePath);
            }
        } catch (Exception e) {
            LogUtil.e("quickgame", "deleteGameBoxApk Exception: " + e.toString());
        }
    }

    /**
     * Launches the system installer for the APK. NEW_TASK is set because the intent may start from
     * a non-UI context, and addFlags keeps it when the read grant is added.
     */
    private static void installCallSystem(String filePath) {
        File file = new File(filePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(
                    sActivity,
                    sActivity.getPackageName() + ".qgfileprovider",
                    file
            );
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        sActivity.startActivity(intent);
    }

    /**
     * 回到主线程执行 UI 操作。
     */
    private static void runOnUiThread(Runnable runnable) {
        // The runnable is silently dropped when no live Activity exists, so UI updates, dialogs
        // and toasts posted through here are skipped in that case.
        if (sActivity == null || sActivity.isFinishing()) {
            return;
        }
        sActivity.runOnUiThread(runnable);
    }

}
