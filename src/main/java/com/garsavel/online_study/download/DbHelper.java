/*
 * Opens the downloads.db SQLite database and creates its histories and books tables, the latter
 * from the names in BookContent. SQLiteOpenHelper calls onCreate on first open and onUpgrade when
 * DB_VERSION exceeds the stored version. onUpgrade drops both tables and reruns onCreate, so every
 * stored row is lost on upgrade.
 */
package com.garsavel.online_study.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "downloads.db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes both tables with their
     * data.
     */
    private static final int DB_VERSION = 1;
    private static final String LOG_TAG = "DbHelper";

    public DbHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer histroyTableSb = new StringBuffer();
        StringBuffer bookTableSb = new StringBuffer();

        StringBuffer histroySb = histroyTableSb.append("CREATE TABLE IF NOT EXISTS")
                .append(" ").append("histories").append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("keywords").append(" TEXT NOT NULL,")
                .append("add_time").append(" TIMESTAMP DEFAULT ")
                .append("CURRENT_TIMESTAMP,").append("search_type").append(" INTEGER ")
                .append("CHECK (").append("search_type").append(" IN(")
                .append("))").append(");");
        // Column names come from BookContent, so queries that use those constants match this
        // schema; _ID comes from BaseColumns.
        StringBuffer bookSb = bookTableSb.append("CREATE TABLE IF NOT EXISTS").append(" ").append(BookContent.TB_NAME)
                .append("(").append(BookContent._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(BookContent.COL_NAME).append(" TEXT NOT NULL,")
                .append(BookContent.COL_IMAGE_URL).append(" TEXT ,")
                .append(BookContent.COL_PUBLISH).append(" TEXT ,")
                .append(BookContent.COL_SIZE).append(" TEXT ,")
                .append(BookContent.COL_DOWNLOAD_URL).append(" TEXT")
                .append(");");
        db.execSQL(histroySb.toString());
        db.execSQL(bookSb.toString());
        Log.d("######", "***db created!***");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("<<<<<<", "from old" + oldVersion + " to new " + newVersion);
        // Tables are dropped before onCreate because its CREATE TABLE IF NOT EXISTS would
        // otherwise keep the old layout.
        db.execSQL("DROP TABLE IF EXISTS " + "histories" + ";");
        db.execSQL("DROP TABLE IF EXISTS " + BookContent.TB_NAME + ";");
        onCreate(db);
    }
}
