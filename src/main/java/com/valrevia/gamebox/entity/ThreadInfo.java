/*
 * One row of the download table, built by ThreadDAOImple.query or by DownloadService before
 * insertion, and rendered as JSON by toString.
 */
package com.valrevia.gamebox.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载数据库里的一条下载记录
 */
public class ThreadInfo {
    private int id;
    private String url;
    private String packageName;
    private String savePath;
    private long finished;
    /**
     * Total byte count, stored in the total column; DownloadService writes -1 while the size is
     * unknown.
     */
    private long end;
    private int isDownloaded;
    private String icon;
    private String showName;

    /**
     * Argument order follows the columns read in ThreadDAOImple.query, and id is not written on
     * insert because _id is autoincrement.
     */
    public ThreadInfo(int id, String url, String packageName, String savePath, long finished, long end,
                      int isDownloaded, String icon, String showName) {
        this.id = id;
        this.url = url;
        this.packageName = packageName;
        this.savePath = savePath;
        this.finished = finished;
        this.end = end;
        this.isDownloaded = isDownloaded;
        this.icon = icon;
        this.showName = showName;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getFinished() {
        return finished;
    }

    public long getEnd() {
        return end;
    }

    /** 1 = 已下载完成 */
    public int getIsDownloaded() {
        return isDownloaded;
    }

    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }

    /** JSON 对象，页面的 getRuningDownTask 把它拼成数组 */
    @Override
    public String toString() {
        // Keys mirror the fields, plus the derived rate.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("url", url);
            json.put("packageName", packageName);
            json.put("icon", icon);
            json.put("showName", showName);
            json.put("savePath", savePath);
            json.put("finished", finished);
            json.put("end", end);
            json.put("isDownloaded", isDownloaded);
            // Percentage with two decimals, e.g. finished 512 of end 2048 gives 25.00; an end of 0
            // or -1 gives 0.00 and avoids dividing by zero.
            json.put("rate", end > 0 ? String.format("%.2f", (float) finished / end * 100) : "0.00");
        } catch (JSONException e) {
            // 不会发生
        }
        return json.toString();
    }
}
