/*
 * Creates and upgrades the SQLite table FileDownloader in filedownloaderfinal.db, with the same
 * fixed columns, extra-column merge, column checks and listener hand-off as
 * FileDowloadedDBOpenHelper. It differs in how onCreate places commas and in adding beginTime only
 * when upgrading from version 3.
 */
package com.garsavel.mskt;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garsavel.mskt.filelist.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

class FileDowloaderDBOpenHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "filedownloaderfinal.db";// 数据库名称
	final Map<String, String> mDbExtFieldMap;
	private DbUpgradeListener mDbUpgradeListener;

	public FileDowloaderDBOpenHelper(Context context, int version, Map<String, String> dbField, DbUpgradeListener dbUpgradeListener) {
		super(context, DATABASE_NAME, null, version);
		mDbExtFieldMap = dbField;
		mDbUpgradeListener = dbUpgradeListener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Map<String, String> fieldMap = new HashMap<String, String>();
		fieldMap.put("id", "INTEGER PRIMARY KEY");
		fieldMap.put("url", "VARCHAR");
		fieldMap.put("path", "VARCHAR");
		fieldMap.put("grade", "VARCHAR");
		fieldMap.put("subject", "VARCHAR");
		fieldMap.put("fileName", "VARCHAR");
		fieldMap.put("fileType", "VARCHAR");
		fieldMap.put("beginTime", "INTEGER");
		fieldMap.put("bookId", "INTEGER");
		// Merged after the built-ins, so an extra column with a built-in name overrides its type.
		if (mDbExtFieldMap != null) {
			fieldMap.putAll(mDbExtFieldMap);
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS FileDownloader");
		buffer.append("(");
		int index = 0;
		int size = fieldMap.size();
		for (Iterator<Entry<String, String>> itr = fieldMap.entrySet().iterator(); itr.hasNext();) {
			Entry<String, String> entry = itr.next();
			final String key = entry.getKey();
			final String value = entry.getValue();
			index++;
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
				// A comma goes before each kept entry unless it is the first or nothing follows
				// the opening parenthesis yet; e.g. if the first entry is skipped, the second
				// starts right after "(", so no trailing comma ever needs trimming.
				if (index != 1 && buffer.charAt(buffer.length() - 1) != '(') {
					buffer.append(",");
				}
				buffer.append(key).append(" ").append(value);
			}
		}
		buffer.append(")");
		db.execSQL(buffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 3 databases get beginTime here; other old versions skip this step.
		if (oldVersion == 3) {
			db.execSQL("alter table FileDownloader add column beginTime integer");
		}
		// Runs on every upgrade; each call adds its column only if the name is absent from the
		// table's CREATE text.
		checkTableCul(db, "FileDownloader", "downloadId", "VARCHAR");
		checkTableCul(db, "FileDownloader", "orderid", "INTEGER DEFAULT 0");

		if (mDbUpgradeListener != null) {
			mDbUpgradeListener.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * Returns true when the column name was not found in the stored CREATE statement, or the table
	 * is missing, and addCol was attempted; exceptions are printed and swallowed.
	 */
	public boolean checkTableCul(SQLiteDatabase db, String tbname, String colname, String col) {
		boolean rtnVal = true;
		String sql = "select sql from sqlite_master where type='table' and name=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { tbname });
			if (null != cursor && cursor.moveToFirst()) {
				String tbSQL = cursor.getString(0);
				Logger.getLogger().e(tbSQL);
				if (!TextUtils.isEmpty(tbSQL) && tbSQL.contains(colname)) {
					rtnVal = false;
				} else {
					rtnVal = true;
				}
			} else {
				rtnVal = true;
			}
			if (rtnVal) {
				addCol(db, tbname, colname, col);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rtnVal;
	}

	/**
	 * Does nothing for a null database; otherwise runs ALTER TABLE ... ADD with the name and type
	 * exactly as given.
	 */
	void addCol(SQLiteDatabase db, String tab, String colName, String colTile) {
		if (db != null) {
			Logger.getLogger().e("addCol " + colName + " " + colTile);
			db.execSQL(new StringBuffer().append("alter table ").append(tab).append(" add ").append(colName).append(" ").append(colTile).toString());
		}
	}
}
