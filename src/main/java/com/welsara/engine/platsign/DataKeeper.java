/*
 * Keeps download task records in the downloadinfo table through SQLiteHelper, keyed by taskID.
 * Each method opens a writable database, runs one query or change, and closes it again, reusing
 * the db field. saveDownLoadInfo inserts or updates after checking whether the row exists, and
 * calls itself again on failure. Reads copy each row into an SQLDownLoadInfo, one column at a
 * time.
 */
package com.welsara.engine.platsign;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DataKeeper {

	private SQLiteHelper dbhelper;
	private SQLiteDatabase db;
	/**
	 * Counts the failed attempts of the save in progress; it is set back to 0 when a save
	 * finishes.
	 */
	private int doSaveTimes = 0;

	public DataKeeper(Context context) {
		dbhelper = new SQLiteHelper(context);
	}

	public void saveDownLoadInfo(SQLDownLoadInfo info) {
		ContentValues values = new ContentValues();
		values.put("taskID", info.getTaskID());
		values.put("downLoadSize", info.getDownloadSize());
		values.put("fileName", info.getFileName());
		values.put("filePath", info.getFilePath());
		values.put("fileSize", info.getFileSize());
		values.put("url", info.getUrl());
		Cursor cursor = null;
		try {
			db = dbhelper.getWritableDatabase();
			cursor = db.rawQuery(
					"SELECT * from downloadinfo WHERE taskID = ? ",
					new String[] { info.getTaskID() });

			// An existing row for the taskID is updated in place; otherwise a new row is inserted,
			// so each taskID keeps a single record.
			if (cursor.moveToNext()) {
				db.update("downloadinfo", values, "taskID = ? ",
						new String[] { info.getTaskID() });
			} else {
				db.insert("downloadinfo", null, values);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			// retry up to 5 times before giving up
			doSaveTimes += 1;
			// Trace: the first failure sets the count to 1 and recurses. If every attempt fails,
			// the fifth failure sets it to 5 and stops, so there are at most five attempts in all.
			if (doSaveTimes < 5) {
				saveDownLoadInfo(info);
			} else {
				doSaveTimes = 0;
			}
			if (null != cursor) {
				cursor.close();
			}
			if (null != db) {
				db.close();
			}
		}
		// Reached after a success and as the retries unwind, so the next save starts with a full
		// retry budget.
		doSaveTimes = 0;
	}

	/**
	 * Returns null when no row matches taskID.
	 */
	public SQLDownLoadInfo getDownLoadInfo(String taskID) {
		db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"SELECT * from downloadinfo WHERE taskID = ? ",
				new String[] { taskID });
		SQLDownLoadInfo info = null;
		if (cursor.moveToNext()) {
			info = new SQLDownLoadInfo();
			info.setDownloadSize(cursor.getLong(cursor
					.getColumnIndex("downLoadSize")));
			info.setFileName(cursor.getString(cursor
					.getColumnIndex("fileName")));
			info.setFilePath(cursor.getString(cursor
					.getColumnIndex("filePath")));
			info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
		}
		cursor.close();
		db.close();
		return info;
	}

	/**
	 * Returns an empty list when the table has no rows.
	 */
	public ArrayList<SQLDownLoadInfo> getAllDownLoadInfo() {
		ArrayList<SQLDownLoadInfo> array = new ArrayList<>();
		db = dbhelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * from downloadinfo", null);
		while (cursor.moveToNext()) {
			SQLDownLoadInfo info = new SQLDownLoadInfo();
			info.setDownloadSize(cursor.getLong(cursor
					.getColumnIndex("downLoadSize")));
			info.setFileName(cursor.getString(cursor
					.getColumnIndex("fileName")));
			info.setFilePath(cursor.getString(cursor
					.getColumnIndex("filePath")));
			info.setFileSize(cursor.getLong(cursor.getColumnIndex("fileSize")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
			array.add(info);
		}
		cursor.close();
		db.close();
		return array;
	}

	/**
	 * Deleting an unknown taskID removes nothing.
	 */
	public void deleteDownLoadInfo(String taskID) {
		db = dbhelper.getWritableDatabase();
		db.delete("downloadinfo", "taskID = ? ", new String[] { taskID });
		db.close();
	}

	public void deleteAllDownLoadInfo() {
		db = dbhelper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete("downloadinfo", null, null);
		db.close();
	}

}
