/*
 * Opens the SQLite database that holds one row per download in thread_info, as a process-wide
 * singleton.
 */
package com.valrevia.gamebox.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "qg_download.db";
    private static final int VERSION = 1;
    static final String TABLE = "thread_info";
    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        // Built once under the class lock, from the application context, so the cached instance
        // does not keep the first caller's Activity alive.
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is unique, so each download URL has at most one row, and is_downloaded defaults to
        // 0.
        db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, url text unique,"
                + " package_name text, save_path text, finished integer, total integer,"
                + " is_downloaded integer default 0, icon text, show_name text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, discarding all saved download progress.
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }
}
