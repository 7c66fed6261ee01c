/*
 * Defines the reads and writes on the download-record table, keyed mostly by URL.
 */
package com.valrevia.gamebox.db;

import com.valrevia.gamebox.entity.ThreadInfo;

import java.util.List;

/**
 * 下载记录的数据库操作
 */
public interface ThreadDAO {
    /** 新建一条下载记录（同一 url 只留一条） */
    void insertThread(ThreadInfo info);

    /** 保存下载进度 */
    void updateThread(String url, long finished, long end, int isDownloaded);

    void deleteThread(String url);

    /**
     * Deletes by the row's _id column, passed as text.
     */
    void deleteThreadById(String id);

    List<ThreadInfo> queryThreads(String url);

    /** 未下载完成的记录 */
    List<ThreadInfo> queryThreadUnEnd();

    /** 未完成的下载进度队列 */
    List<ThreadInfo> getRuningDownTask();
}
