/*
 * Opens bookStore.db through SQLiteOpenHelper at schema version 2 and, when the file is new,
 * creates the collect and downonline tables with the same six columns that DatabaseUtil reads and
 * writes.
 */
package com.garsavel.online_study.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyHelper extends SQLiteOpenHelper {

	//数据库名
	private static final String DB_NAME="bookStore.db";
	public static final String TABLE_NAME="collect";
	private static final String TAG="MyHelper";
	
	public MyHelper(Context context) {
		// Version 2 is stored in the file; a file holding a lower version goes through onUpgrade
		// instead of onCreate.
		super(context, DB_NAME, null, 2);
		
	}

	//创建数据表
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		 db.execSQL("create table if not exists " + TABLE_NAME + 
		 " (id varchar(10),bookid varchar(50),bookName varchar(20),publisher varchar(20), size varchar(20), isCollect int)");
		Log.e(TAG," create table  " + TABLE_NAME);
		
		
		 db.execSQL("create table if not exists downonline (id varchar(10),bookid varchar(50),bookName varchar(20),publisher varchar(20), size varchar(20), isCollect int)");
		 Log.e(TAG,"create table downonline");
	}

	/**
	 * Left empty, so a file at an older version is only marked as version 2, and tables missing
	 * from it are not created here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
