/*
 * Downloads files in background threads, one per URL, and resumes them from where a previous run
 * stopped. onStartCommand starts a DownloadTask for a new URL or flags a running one to pause.
 * Each task looks up its record through ThreadDAO, requests the remaining byte range, writes to
 * the file with RandomAccessFile, and saves and broadcasts progress as the whole percent changes.
 * tasks is shared by the main thread and the task threads; a task removes itself when it ends, and
 * the service stops once none are left.
 */
package com.valrevia.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.valrevia.gamebox.db.ThreadDAO;
import com.valrevia.gamebox.db.ThreadDAOImple;
import com.valrevia.gamebox.entity.FileInfo;
import com.valrevia.gamebox.entity.ThreadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 盒子/游戏 apk 下载服务：ACTION_START 开始（或断点续传），ACTION_STOP 暂停；进度存在下载数据库，
 * 并广播 ACTION_UPDATE(finished 百分比, packageName)、ACTION_DOWNLOADEND(packageName, downUrl)、
 * 失败时 ACTION_FINISHED(packageName, downUrl)。
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Start id of the most recent command, used so that stopSelfResult stops the service only if
     * no newer command has arrived.
     */
    private volatile int lastStartId;
    private ThreadDAO mDao;

    @Override
    public void onCreate() {
        super.onCreate();
        mDao = new ThreadDAOImple(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // A null intent or a missing or empty URL does nothing beyond trying to stop when idle.
        FileInfo fileInfo = intent == null ? null : (FileInfo) intent.getSerializableExtra("fileInfo");
        if (fileInfo == null || TextUtils.isEmpty(fileInfo.getUrl())) {
            stopIfIdle();
            return START_NOT_STICKY;
        }
        String url = fileInfo.getUrl();
        if ("ACTION_START".equals(intent.getAction())) {
            // A URL already in the map is ignored, so repeated starts never run two threads on one
            // file.
            if (!tasks.containsKey(url)) {
                DownloadTask task = new DownloadTask(fileInfo);
                tasks.put(url, task);
                task.start();
            }
        } else if ("ACTION_STOP".equals(intent.getAction())) {
            DownloadTask task = tasks.get(url);
            if (task != null) {
                // The task sees the flag at its next read-loop check and saves progress. It stays
                // in tasks until its thread ends, so stopIfIdle here stops the service only when
                // nothing was running.
                task.paused = true;
            }
            stopIfIdle();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void stopIfIdle() {
        if (tasks.isEmpty()) {
            stopSelfResult(lastStartId);
        }
    }

    private void send(String action, FileInfo fileInfo, float finished) {
        Intent intent = new Intent(action);
        // Restricted to this app's package so only its own receivers get the progress.
        intent.setPackage(getPackageName());
        intent.putExtra("packageName", fileInfo.getPackageName());
        intent.putExtra("downUrl", fileInfo.getUrl());
        intent.putExtra("finished", finished);
        sendBroadcast(intent);
    }

    /** 应用外部文件目录：登录页检查更新时在这里删掉已装上的更新包（文件名带版本名、版本号）。 */
    private File saveDir() {
        // Falls back to a gamebox folder in the internal cache when external storage is
        // unavailable.
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(getCacheDir(), "gamebox");
        }
        dir.mkdirs();
        return dir;
    }

    private class DownloadTask extends Thread {
        private final FileInfo fileInfo;
        /**
         * Written by the service thread and read by the task thread, hence volatile.
         */
        volatile boolean paused;

        DownloadTask(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }

        @Override
        public void run() {
            String url = fileInfo.getUrl();
            long finished = 0;
            long total = -1;
            HttpURLConnection conn = null;
            RandomAccessFile raf = null;
            try {
                List<ThreadInfo> rows = mDao.queryThreads(url);
                ThreadInfo row = rows.isEmpty() ? null : rows.get(0);
                File file;
                // Resumes only an unfinished record whose file on disk is exactly as long as the
                // recorded progress, e.g. 1048576 bytes on disk with finished 1048576; any
                // mismatch restarts with a fresh record and file.
                if (row != null && row.getIsDownloaded() == 0 && row.getSavePath() != null
                        && new File(row.getSavePath()).length() == row.getFinished()) {
                    file = new File(row.getSavePath());
                    finished = row.getFinished();
                } else {
                    String name = TextUtils.isEmpty(fileInfo.getFileName())
                            ? fileInfo.getPackageName() + ".apk" : fileInfo.getFileName();
                    file = new File(saveDir(), name);
                    // Replaces any older row for the URL, with progress 0 and size -1 until the
                    // response reports a length.
                    mDao.insertThread(new ThreadInfo(0, url, fileInfo.getPackageName(), file.getAbsolutePath(),
                            0, -1, 0, fileInfo.getIcon(), fileInfo.getShowName()));
                }
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15 * 1000);
                conn.setReadTimeout(30 * 1000);
                if (finished > 0) {
                    conn.setRequestProperty("Range", "bytes=" + finished + "-");
                }
                int code = conn.getResponseCode();
                // Only 206 confirms that the Range was honoured, and a code outside 2xx fails the
                // task.
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    if (code < 200 || code >= 300) {
                        throw new Exception("download response code: " + code);
                    }
                    finished = 0; // 服务端不支持续传，从头下载
                }
                int length = conn.getContentLength();
                // Content length counts only the remaining bytes, so 1048576 already saved plus
                // 3145728 sent gives a total of 4194304; an unknown length keeps -1.
                total = length < 0 ? -1 : finished + length;
                raf = new RandomAccessFile(file, "rw");
                // Truncating to finished drops stale bytes past the resume point, or everything
                // when a full restart sets finished to 0.
                raf.setLength(finished);
                raf.seek(finished);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8 * 1024];
                int len;
                int lastPercent = -1;
                while (!paused && (len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    // Progress is saved and broadcast only when the whole percent changes, e.g.
                    // 2097152 of 4194304 is 50; with no known total it stays 0 and is sent once.
                    int percent = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        mDao.updateThread(url, finished, total, 0);
                        send("ACTION_UPDATE", fileInfo, total > 0 ? finished * 100f / total : 0);
                    }
                }
                in.close();
                if (paused) {
                    mDao.updateThread(url, finished, total, 0);
                    Log.d(TAG, "paused: " + url + " " + finished + "/" + total);
                } else {
                    // Completion records the final byte count as both progress and total and marks
                    // the row done.
                    mDao.updateThread(url, finished, finished, 1);
                    send("ACTION_UPDATE", fileInfo, 100);
                    send("ACTION_DOWNLOADEND", fileInfo, 100);
                    Log.d(TAG, "download end: " + file.getAbsolutePath());
                }
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + url + " " + e);
                // Progress is saved only once the size is known, so earlier failures leave the
                // record as it was.
                if (total > 0) {
                    mDao.updateThread(url, finished, total, 0);
                }
                send("ACTION_FINISHED", fileInfo, total > 0 ? finished * 100f / total : 0);
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception ignored) {
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // Removing the task before stopIfIdle lets the last task to finish stop the
                // service.
                tasks.remove(url);
                stopIfIdle();
            }
        }
    }
}
