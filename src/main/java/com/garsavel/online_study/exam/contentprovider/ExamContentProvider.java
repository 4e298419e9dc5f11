/*
 * Exposes the wrong-answer table through a content URI. onCreate makes sure the database file
 * exists, opens it into the shared static db and creates any missing tables. query ignores its
 * URI, projection, selection and sort arguments and returns every row of that table; the other
 * operations return 0 or null and touch no data.
 */
package com.garsavel.online_study.exam.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.garsavel.online_study.exam.db.SqliteUtils;

public class ExamContentProvider extends ContentProvider {

	public static final String AUTHORITIES = "com.garsavel.online_study.ExamContentProvider";
	public static final String TABLE_NAME = "exam_wrong_title_db";
	/**
	 * Built from the same authority and table name that uriMatcher registers under CODE.
	 */
	public static final Uri URL = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);
	public static final int CODE = 1;// 匹配码
	public static UriMatcher uriMatcher;// 匹配器，用于匹配uri
	public static SQLiteDatabase db;
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITIES, TABLE_NAME, CODE);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		SqliteUtils.initDBFile(getContext());
		// db is static, so it is opened only by the first onCreate in the process and shared by
		// later instances.
		if (db == null) {
			db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(getContext()), null);
		}
		SqliteUtils.initDBTable(getContext(), db);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return SqliteUtils.getExamWrongInfo(db);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

}
