/*
 * Stores download task records in one SQLite table reached through a helper built from a version,
 * a field map and an upgrade listener. Every method opens the database from the helper, runs one
 * query or statement, and closes it before returning. Read methods turn each row into a
 * FileDownloaderModel keyed by its id, while addTask derives that id from the url and path before
 * inserting. Errors are printed and swallowed, so callers get an empty map, null, false or 0
 * instead.
 */
package com.garsavel.mskt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garsavel.mskt.filelist.utils.Logger;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.Map;

class FileDownloaderDBController {
	protected final static String TABLE_NAME = "FileDownloader";
	/**
	 * Opens the database on each call; the methods close it again, so no connection is held
	 * between calls.
	 */
	private FileDowloaderDBOpenHelper mDBHelper;

	public FileDownloaderDBController(Context context, int version, Map<String, String> fieldMap, DbUpgradeListener listener) {
		mDBHelper = new FileDowloaderDBOpenHelper(context, version, fieldMap, listener);
	}

	/**
	 * Rows are read newest beginTime first, but SparseArray orders entries by key, so index order
	 * follows ids rather than time.
	 */
	public synchronized SparseArray<FileDownloaderModel> getAllTasks() {
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		Cursor c = null;
		SparseArray<FileDownloaderModel> downloaderTaskMap;
		c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " order by beginTime desc", null);
		downloaderTaskMap = new SparseArray<FileDownloaderModel>();
		try {
			int id;
			String fileUrl;
			String filePath;
			String fileName;
			String fileType;
			String grade;
			String subject;
			long beginTime;
			int bookId;
			FileDownloaderModel model;
			while (c.moveToNext()) {
				fileUrl = c.getString(c.getColumnIndex("url"));
				id = c.getInt(c.getColumnIndex("id"));
				filePath = c.getString(c.getColumnIndex("path"));
				fileType = c.getString(c.getColumnIndex("fileType"));
				fileName = c.getString(c.getColumnIndex("fileName"));

				grade = c.getString(c.getColumnIndex("grade"));
				subject = c.getString(c.getColumnIndex("subject"));
				beginTime = c.getLong(c.getColumnIndex("beginTime"));
				bookId = c.getInt(c.getColumnIndex("bookId"));
				model = new FileDownloaderModel();
				model.setId(id);
				model.setUrl(fileUrl);
				model.setPath(filePath);
				model.setGrade(grade);
				model.setSubject(subject);
				model.setFileName(fileName);
				model.setCategory(fileType);
				model.setBeginTime(beginTime);
				model.setBookId(bookId);
				// The cursor still points at the current row, so the model can read further
				// columns from that row.
				model.parseExtField(c);
				// If two rows share an id, the later row replaces the earlier one.
				downloaderTaskMap.put(id, model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}

		return downloaderTaskMap;
	}


	/**
	 * 添加下载任务
	 * 添加成功返回该model，失败返回null。
	 * (可能会失败的情况是：1，该任务已经存在数据中了，2：数据库异常)
	 *
	 */
	public synchronized FileDownloaderModel addTask(FileDownloaderModel model) {
		int id;
		String fileUrl = model.getUrl();
		String filePath = model.getPath();
		if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePath)) {
			return null;
		}
		// The id depends only on the url and path, so adding the same pair again targets the same
		// id.
		id = FileDownloadUtils.generateId(fileUrl, filePath);
		model.setId(id);
		SQLiteDatabase db = mDBHelper
				.getWritableDatabase();
		boolean succeed = false;
		Log.e("zzj","succeed="+model.toContentValues());
		if (db.isOpen()) {
			try {
				// insert returns -1 on failure, which makes the method return null.
				succeed = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
				Log.e("zzj","succeed="+succeed);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return succeed ? model : null;
	}

	/**
	 * delete returns a row count and never -1, so this returns true whenever no exception occurs,
	 * even if no row had this id.
	 */
	public synchronized boolean deleteTask(int id) {
		String where = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		SQLiteDatabase db = mDBHelper
				.getWritableDatabase();
		boolean succeed = false;
		if (db.isOpen()) {
			try {
				succeed = db.delete(TABLE_NAME, where, whereArgs) != -1;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return succeed;
	}

	/**
	 * 按科目查询下载任务
	 */
	public SparseArray<FileDownloaderModel> findDownloadFileBySubject(String subject) {
		SQLiteDatabase db = mDBHelper
				.getReadableDatabase();
		Cursor c = null;
		SparseArray<FileDownloaderModel> downloaderTaskMap;
		c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE subject=?", new String[]{subject});
		downloaderTaskMap = new SparseArray<>();
		try {
			int id;
			String fileUrl;
			String filePath;
			String fileName;
			String fileType;
			String grade;
			String _subject;
			long beginTime;
			FileDownloaderModel model;
			int bookId;
			while (c.moveToNext()) {
				fileUrl = c.getString(c.getColumnIndex("url"));
				id = c.getInt(c.getColumnIndex("id"));
				filePath = c.getString(c.getColumnIndex("path"));
				fileType = c.getString(c.getColumnIndex("fileType"));
				fileName = c.getString(c.getColumnIndex("fileName"));
				grade = c.getString(c.getColumnIndex("grade"));
				_subject = c.getString(c.getColumnIndex("subject"));
				beginTime = c.getLong(c.getColumnIndex("beginTime"));
				bookId = c.getInt(c.getColumnIndex("bookId"));
				model = new FileDownloaderModel();
				model.setId(id);
				model.setUrl(fileUrl);
				model.setPath(filePath);
				model.setGrade(grade);
				model.setSubject(_subject);
				model.setFileName(fileName);
				model.setCategory(fileType);
				model.setBeginTime(beginTime);
				model.setBookId(bookId);
				model.parseExtField(c);
				downloaderTaskMap.put(id, model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db.isOpen()) {
				db.close();
			}
		}

		return downloaderTaskMap;
	}

	/**
	 * Writes the order value into the orderid column of the row with this id.
	 */
	public void addOrder(int id,int order) {
		SQLiteDatabase db = mDBHelper
				.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues cv = new ContentValues();
			cv.put("orderid", order);
			try {
				// Stores order in the orderid column; if no row has this id, nothing changes and
				// result is 0.
				int result = db.update(TABLE_NAME,cv, "id=?", new String[]{id+""});
				Logger.getLogger().e("updatae resule ="+result+",size="+order+",id="+id);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no row has this id, when orderid is unset, or when the read fails.
	 */
	public int getOrder(int id) {
		SQLiteDatabase db = mDBHelper
				.getReadableDatabase();
		Cursor c = null;
		// The id is an int, so it is concatenated directly and only digits reach the SQL.
		c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where id ="+id, null);
		int order = 0;
		try {
			if (c.moveToNext()) {
				order = c.getInt(c.getColumnIndex("orderid"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The cursor is closed first in the finally block, and only then the database.
		try {
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return order;
	}

}
