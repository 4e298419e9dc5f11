/*
 * Static helpers for the app's SQLite file in its private files directory: building the path,
 * creating the file and tables, and reading and writing two tables. exam_record_tb holds exams,
 * with the whole ExamInfo Java-serialized into exam_info and a few fields copied into columns.
 * exam_wrong_title_db holds wrong-answer entries as plain string columns. Callers pass in an open
 * SQLiteDatabase, and initDBFile then initDBTable run first so the tables exist.
 */
package com.garsavel.online_study.exam.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavel.online_study.exam.ExamInfo;
import com.garsavel.online_study.exam.ExamWrongInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SqliteUtils {

	public static final String DB_NAME = "/exam_record.db";
	public static final String EXAM_RECORD_TABLE = "exam_record_tb";
	public static final String EXAM_ANSWER_TABLE = "exam_answer_tb";
	public static final String EXAM_WRONG_TITLE = "exam_wrong_title_db";

	public static String getpath(Context context) {
		// DB_NAME already begins with a slash, so this yields the files directory followed by
		// /exam_record.db.
		return context.getFilesDir().toString() + DB_NAME;
	}

	public static void initDBFile(Context context) {
		try {
			File file = new File(SqliteUtils.getpath(context));
			// Creates an empty file only when none exists; an IOException is printed and not
			// rethrown.
			if (!file.exists()) {
				File dirFile = file.getParentFile();// 取得父目录
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}

				file.createNewFile(); // 创建文件
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void initDBTable(Context context, SQLiteDatabase db) {

		// A database opened here is held only in this parameter; the caller's own variable still
		// refers to null.
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(context), null);
		}
		// Each table is created only if sqlite_master lacks it, so repeat calls change nothing,
		// and an existing table keeps its old columns.
		if (!tableIsExist(context, db, EXAM_RECORD_TABLE)) {
			// 创建数据库表
			String create_file_sql = "create table " + EXAM_RECORD_TABLE + " (_id integer primary key autoincrement"
					+ ", exam_id varchar(20) not null" + ", exam_name varchar(20) not null"
					+ ", exam_state varchar(20) not null" + ", exam_star varchar(20) not null"
					+ ", exam_info text" + ")";

			db.execSQL(create_file_sql);
		}
		if (!tableIsExist(context, db, EXAM_WRONG_TITLE)) {
			String create_file_sql = "create table " + EXAM_WRONG_TITLE + " (_id integer primary key autoincrement"
					+ ", wrong_subject varchar(20) not null" + ", wrong_title varchar(200) not null"
					+ ", wrong_time varchar(20) not null" + ", wrong_path varchar(50)"
					+ ", wrong_menuid varchar(20)" + ", wrong_typeid varchar(20) not null"
					+ ", wrong_submenuid varchar(20) not null" + ", wrong_itemid varchar(20)" + ")";

			db.execSQL(create_file_sql);
		}
		
	}

	/**
	 * 判断数据库中表是否存在
	 */
	public static boolean tableIsExist(Context context, SQLiteDatabase db, String tableName) {
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(context), null);
		}
		boolean result = false;
		// A null name returns false before any query runs.
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		// count(*) always yields one row; the result is true when a table entry has the trimmed
		// name, which is passed as a bound parameter.
		String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
		cursor = db.rawQuery(sql, new String[] { tableName.trim() });
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}
		}
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static void insertExamWrongInfo(SQLiteDatabase db, ExamWrongInfo examWrongInfo) {
		ContentValues cv = new ContentValues();
		cv.put("wrong_subject", examWrongInfo.Subject);
		cv.put("wrong_title", examWrongInfo.title);
		cv.put("wrong_time", examWrongInfo.time);
		cv.put("wrong_path", examWrongInfo.path);
		cv.put("wrong_menuid", examWrongInfo.menuId);
		cv.put("wrong_typeid", examWrongInfo.typeId);
		cv.put("wrong_submenuid", examWrongInfo.subjectMenuId);
		cv.put("wrong_itemid", examWrongInfo.mItemId);
		db.insert(EXAM_WRONG_TITLE, null, cv);
	}

	public static Cursor getExamWrongInfo(SQLiteDatabase db) {
		return db.query(EXAM_WRONG_TITLE, null, null, null, null, null, null);
	}
	
	/**
	 * Deletes every row whose wrong_title equals title, so all duplicates with that title go;
	 * String.valueOf turns a null title into the text "null".
	 */
	public static void deleteExamWrongInfo(SQLiteDatabase db, String title) {
		db.delete(EXAM_WRONG_TITLE, "wrong_title = ?", new String[] { String.valueOf(title) });
	}

	public static ExamInfo getExamInfoById(SQLiteDatabase db, String exam_id) {
		ExamInfo examInfo = null;
		if (db == null){
			return examInfo;
		}
		// Only the first matching row is read; a null db, zero rows or failed deserialization all
		// give null.
		Cursor cursor = db.query(EXAM_RECORD_TABLE, null, "exam_id = ?", new String[] { String.valueOf(exam_id) },
				null, null, null);
		if (cursor.getCount() == 0) {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
			return examInfo;
		}
		cursor.moveToFirst();
		int index=cursor.getColumnIndex("exam_info");
        // exam_info holds bytes that insertExamInfo or updateExamInfo wrote with
        // ObjectOutputStream, so reading them needs a compatible ExamInfo class.
        byte[] blob = cursor.getBlob(index);
		ByteArrayInputStream bais = new ByteArrayInputStream(blob);
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(bais); 
			examInfo = (ExamInfo) ois.readObject(); 
			ois.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		return examInfo;
	}

	public static void insertExamInfo(SQLiteDatabase db, ExamInfo examInfo) {
		// 序列化
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = null;
		try {
			
			oos = new ObjectOutputStream(baos);
			oos.writeObject(examInfo);
			// Flushing before toByteArray pushes buffered object data into baos.
			oos.flush();
			buf = baos.toByteArray();
			oos.close();
			baos.close();

			ContentValues contentValues = new ContentValues();
			contentValues.put("exam_id", examInfo.getExamId());
			contentValues.put("exam_name", examInfo.getExamName());
			contentValues.put("exam_state", examInfo.isRespondState());
			contentValues.put("exam_star", examInfo.getMaxStar());
			contentValues.put("exam_info", buf);
			// A plain insert: exam_id has no unique constraint, so a second insert for the same id
			// adds another row.
			db.insert(EXAM_RECORD_TABLE, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void updateExamInfo(SQLiteDatabase db, ExamInfo examInfo) {
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(examInfo);
			oos.flush();
			buf = baos.toByteArray();
			oos.close();
			baos.close();

			ContentValues contentValues = new ContentValues();
			// Only exam_star and the serialized blob are rewritten for rows matching exam_id;
			// exam_name and exam_state keep the values they had when inserted.
			contentValues.put("exam_star", examInfo.getMaxStar());
			contentValues.put("exam_info", buf);
			db.update(EXAM_RECORD_TABLE, contentValues, " exam_id = ?",
					new String[] { String.valueOf(examInfo.getExamId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void closeDB(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

}
