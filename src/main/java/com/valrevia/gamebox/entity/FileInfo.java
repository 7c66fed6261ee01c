/*
 * Immutable description of a file to download, Serializable so it can travel as an Intent extra.
 */
package com.valrevia.gamebox.entity;

import java.io.Serializable;

/**
 * 待下载的文件（随 Intent 的 "fileInfo" 传给 DownloadService）
 */
public class FileInfo implements Serializable {
    private final int id;
    private final String url;
    private final String fileName;
    private final String packageName;
    private final long length;
    private final long finished;
    private final String icon;
    private final String showName;

    public FileInfo(int id, String url, String fileName, String packageName, long length, long finished,
                    String icon, String showName) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.packageName = packageName;
        this.length = length;
        this.finished = finished;
        this.icon = icon;
        this.showName = showName;
    }

    public String getUrl() {
        return url;
    }

    /**
     * May be empty, in which case DownloadService names the file after the package with an .apk
     * suffix.
     */
    public String getFileName() {
        return fileName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * icon and showName are copied into the download record so that listings can show them.
     */
    public String getIcon() {
        return icon;
    }

    public String getShowName() {
        return showName;
    }
}
