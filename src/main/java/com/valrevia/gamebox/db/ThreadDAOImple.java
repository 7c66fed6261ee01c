/*
 * Implements the download-record operations on the singleton DBHelper database. Writes and the
 * shared query helper are synchronized on this object, so callers sharing one instance, such as
 * the download service's tasks, do not interleave them. The three query methods all funnel into
 * query(), which maps each cursor row to a ThreadInfo in _id order.
 */
package com.valrevia.gamebox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrevia.gamebox.entity.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreadDAOImple implements ThreadDAO {
    private final DBHelper helper;

    public ThreadDAOImple(Context context) {
        helper = DBHelper.getInstance(context);
    }

    @Override
    public synchronized void insertThread(ThreadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("package_name", info.getPackageName());
        values.put("save_path", info.getSavePath());
        values.put("finished", info.getFinished());
        // The entity's end value is stored in the total column.
        values.put("total", info.getEnd());
        values.put("is_downloaded", info.getIsDownloaded());
        values.put("icon", info.getIcon());
        values.put("show_name", info.getShowName());
        // With CONFLICT_REPLACE an existing row for the same url is deleted and the new one
        // inserted, so re-inserting resets progress and gives the row a new _id.
        helper.getWritableDatabase().insertWithOnConflict(DBHelper.TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void updateThread(String url, long finished, long end, int isDownloaded) {
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        values.put("total", end);
        values.put("is_downloaded", isDownloaded);
        // Matches by url, and if no row has that url nothing is written.
        helper.getWritableDatabase().update(DBHelper.TABLE, values, "url = ?", new String[]{url});
    }

    @Override
    public synchronized void deleteThread(String url) {
        helper.getWritableDatabase().delete(DBHelper.TABLE, "url = ?", new String[]{url});
    }

    @Override
    public synchronized void deleteThreadById(String id) {
        helper.getWritableDatabase().delete(DBHelper.TABLE, "_id = ?", new String[]{id});
    }

    @Override
    public List<ThreadInfo> queryThreads(String url) {
        return query("url = ?", new String[]{url});
    }

    @Override
    public List<ThreadInfo> queryThreadUnEnd() {
        // Rows with is_downloaded 0 include paused and failed downloads as well as running ones.
        return query("is_downloaded = ?", new String[]{"0"});
    }

    @Override
    public List<ThreadInfo> getRuningDownTask() {
        return queryThreadUnEnd();
    }

    private synchronized List<ThreadInfo> query(String where, String[] args) {
        List<ThreadInfo> list = new ArrayList<ThreadInfo>();
        // A null column list returns every column, and ordering by _id lists records in the order
        // they were inserted.
        Cursor cursor = helper.getReadableDatabase().query(DBHelper.TABLE, null, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new ThreadInfo(cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("url")),
                        cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("save_path")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("finished")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("total")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("is_downloaded")),
                        cursor.getString(cursor.getColumnIndexOrThrow("icon")),
                        cursor.getString(cursor.getColumnIndexOrThrow("show_name"))));
            }
        } finally {
            // Closed in finally so the cursor is released even if a column lookup throws.
            cursor.close();
        }
        return list;
    }
}
