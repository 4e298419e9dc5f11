/*
 * Opens downloadinfo.db. It creates the one table on first use and leaves upgrades empty.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DataKeeper: one row per APK download.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public SQLiteHelper(Context context) {
        // Version 1. Raising it calls onUpgrade, which changes nothing, so a new column would need
        // code there.
        super(context, "downloadinfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column only numbers the rows. taskID is plain text with no unique constraint.
        db.execSQL("CREATE TABLE downloadinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, taskID TEXT,"
                + " downLoadSize INTEGER, fileName TEXT, filePath TEXT, fileSize INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
