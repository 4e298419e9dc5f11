/*
 * Declares one callback that receives an SQLite database together with its old and new version
 * numbers.
 */
package com.garsavel.mskt;

import android.database.sqlite.SQLiteDatabase;

public interface DbUpgradeListener {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
