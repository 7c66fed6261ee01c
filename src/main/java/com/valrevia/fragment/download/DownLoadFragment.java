/*
 * Drives an in-app update download through broadcasts. onRootViewInflated reads the version info
 * and registers a receiver on the application context. It then either offers an already finished
 * file for install or starts DownloadService. The receiver reacts only to broadcasts whose downUrl
 * matches this fragment's URL, and only while the fragment is added: it updates progress, switches
 * to install on completion, or offers a retry on failure. mDownloading and mSavePath decide what
 * the single action button does. The receiver is unregistered in onDestroy.
 */
package com.valrevia.fragment.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevia.entity.InitData;
import com.valrevia.fragment.BaseFragment;
import com.valrevia.gamebox.db.ThreadDAOImple;
import com.valrevia.gamebox.entity.FileInfo;
import com.valrevia.gamebox.entity.ThreadInfo;
import com.valrevia.gamebox.service.DownloadService;
import com.valrevia.manager.DataManager;
import com.valrevia.utils.QGSdkUtils;

import java.io.File;
import java.util.List;

/**
 * 应用内更新（updateType 1）：用 DownloadService 下载新版安装包（地址为 version.versionPage，文件名带新版本号），
 * 显示进度，下载完成后经 FileProvider 交给系统安装；失败可重试。
 */
public class DownLoadFragment extends BaseFragment {
    private static final String TAG = "DownLoadFragment";
    private ProgressBar mProgressBar;
    private TextView mPercentView;
    private Button mActionButton;
    private String mUrl;
    private String mFileName;
    private String mSavePath;
    /**
     * True from startDownload until completion or a failure broadcast; while it is true, a tap
     * does not start a second download.
     */
    private boolean mDownloading;
    /**
     * Remembered so onDestroy unregisters from the same context it registered with, and only once.
     */
    private Context mReceiverContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other downloads, or ones arriving after the fragment is detached, are
            // ignored so they cannot touch another page's views or views already gone.
            if (mUrl == null || !mUrl.equals(intent.getStringExtra("downUrl")) || !isAdded()) {
                return;
            }
            String action = intent.getAction();
            if ("ACTION_UPDATE".equals(action)) {
                // The float extra is read as a percentage and truncated, so 57.9 shows as 57%.
                int percent = (int) intent.getFloatExtra("finished", 0);
                mProgressBar.setProgress(percent);
                mPercentView.setText(percent + "%");
            } else if ("ACTION_DOWNLOADEND".equals(action)) {
                // The save path comes from the stored thread record for this URL, not from the
                // intent. If no record exists, the completion is not acted on.
                List<ThreadInfo> rows = new ThreadDAOImple(context).queryThreads(mUrl);
                if (!rows.isEmpty()) {
                    downloaded(rows.get(0).getSavePath());
                    // Install starts at once, using the path downloaded has just stored in
                    // mSavePath.
                    QGSdkUtils.installApk(mActivity, mSavePath);
                }
            } else if ("ACTION_FINISHED".equals(action)) {
                // On failure the button is enabled again with retry text. mSavePath stays as it
                // was, so with no path the next tap restarts the download.
                mDownloading = false;
                mPercentView.setText(getString("R.string.qg_download_failed"));
                mActionButton.setText(getString("R.string.qg_download_retry"));
                mActionButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onRootViewInflated(View root) {
        mProgressBar = (ProgressBar) findView("R.id.qg_download_progress");
        mPercentView = (TextView) findView("R.id.qg_download_percent");
        mActionButton = (Button) findView("R.id.qg_download_action");
        mActionButton.setOnClickListener(listener);
        InitData.Version version = ((InitData) DataManager.getInstance().getData("initData")).getVersion();
        mUrl = version.getVersionPage();
        // Version name 2.1.0 and number 35 give update_2_1_0_35.apk. The "" prefix turns a null
        // name into the text "null" instead of throwing.
        mFileName = "update_" + ("" + version.getVersionname()).replace(".", "_") + "_" + version.getVersionNo() + ".apk";
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_DOWNLOADEND");
        filter.addAction("ACTION_FINISHED");
        // The receiver is registered on the application context. On Android 13 and later it is
        // marked not exported, so other apps' broadcasts do not reach it.
        mReceiverContext = mActivity.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mReceiverContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mReceiverContext.registerReceiver(mReceiver, filter);
        }
        // 已下载完的包直接安装
        if (!TextUtils.isEmpty(mUrl)) {
            List<ThreadInfo> rows = new ThreadDAOImple(mActivity).queryThreads(mUrl);
            // An earlier file is reused only when its record says finished (isDownloaded 1) and
            // the file still exists; otherwise a fresh download starts.
            if (!rows.isEmpty() && rows.get(0).getIsDownloaded() == 1 && new File(rows.get(0).getSavePath()).isFile()) {
                downloaded(rows.get(0).getSavePath());
                // Returning skips startDownload; the user taps the button to install.
                return;
            }
        }
        startDownload();
    }

    private void startDownload() {
        // Without a URL nothing starts, only a message shows, and mDownloading stays false.
        if (TextUtils.isEmpty(mUrl)) {
            mPercentView.setText(getString("R.string.qg_download_no_url"));
            return;
        }
        Log.d(TAG, "download " + mUrl + " -> " + mFileName);
        mDownloading = true;
        mProgressBar.setProgress(0);
        mPercentView.setText("0%");
        mActionButton.setText(getString("R.string.qg_download_downloading"));
        mActionButton.setEnabled(false);
        Intent intent = new Intent(mActivity, DownloadService.class);
        intent.setAction("ACTION_START");
        // The URL, file name, package name and app name are filled in; the other slots are zero or
        // empty.
        intent.putExtra("fileInfo", new FileInfo(0, mUrl, mFileName, mActivity.getPackageName(), 0, 0, "",
                QGSdkUtils.getAppName(mActivity)));
        mActivity.startService(intent);
    }

    private void downloaded(String savePath) {
        mDownloading = false;
        mSavePath = savePath;
        mProgressBar.setProgress(100);
        mPercentView.setText(getString("R.string.qg_download_done"));
        mActionButton.setText(getString("R.string.qg_download_install"));
        mActionButton.setEnabled(true);
    }

    @Override
    public void onClicks(int id) {
        if (id != mActionButton.getId()) {
            return;
        }
        // A known save path means the tap installs. Otherwise a tap restarts the download only
        // when none is running.
        if (mSavePath != null) {
            QGSdkUtils.installApk(mActivity, mSavePath);
        } else if (!mDownloading) {
            startDownload();
        }
    }

    @Override
    public void onDestroy() {
        // The null check makes unregistering happen once, since unregistering the same receiver
        // twice throws IllegalArgumentException.
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(mReceiver);
            mReceiverContext = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getRootName() {
        return "R.layout.qg_fragment_download";
    }

    @Override
    protected String getTitle() {
        return "R.string.qg_download_title";
    }
}
