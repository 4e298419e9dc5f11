/*
 * Stores download records (type, user, remote url, local path, total size) in tb_download through
 * the per-user handle that MyDB shares. Instances use the inherited mDb, and each public method
 * returns an empty, null or false result when that handle could not be opened. add creates the
 * record id and returns a DownloadWrap built from the same values, while reads rebuild wraps from
 * rows through buildItem. The table is made by the static createTable, which MyDB's version 1
 * updater calls.
 */
package com.garsavel.online_study.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavel.online_study.download.DownloadWrap;

import java.util.ArrayList;

public class DownloadDB extends MyDB {

	/**
	 * Column names shared by createTable, buildItem and every query, so a rename here changes all
	 * of them together.
	 */
	protected static final String TABLE_NAME 	= "tb_download";
	protected static final String F_ID 			= "id";
	protected static final String F_TYPE 		= "type";
	protected static final String F_TOTAL_SIZE 	= "totalSize";
	protected static final String F_USER_ID 	= "userId";
	protected static final String F_URL 		= "url";
	protected static final String F_LOCAL 		= "local";
	/**创建DownloadWrap时使用的context*/
	private Context mContext = null;
	
	public DownloadDB(Context context){
		super();
		mContext = context;
	}
	
	/**
	 * Drops any existing tb_download before recreating it, so calling it erases stored records. It
	 * runs on MyDB's shared handle and returns false when that handle is not open; the result
	 * reflects only the create statement.
	 */
	static boolean createTable(){
		String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
		execSqlPrivate(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
			+ F_ID + " VARCHAR UNIQUE, "
			+ F_TYPE + " VARCHAR, " 
			+ F_TOTAL_SIZE + " INTEGER, "
			+ F_USER_ID + " VARCHAR, "
			+ F_URL + " VARCHAR, "
			+ F_LOCAL + " VARCHAR"
			+ ")";
		return execSqlPrivate(sql);
	}
	
	private ArrayList<DownloadWrap> queryList(String sql){
		
		// Stays null when no row comes back; getAllList turns that into an empty list.
		ArrayList<DownloadWrap> list = null;
		Cursor cursor = mDb.rawQuery(sql, null);
		while(cursor.moveToNext()){
			DownloadWrap wrap = buildItem(cursor);
			if(list == null){
				list = new ArrayList<DownloadWrap>();
			}
			list.add(wrap);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 获得所有数据
	 * @return
	 */
	public ArrayList<DownloadWrap> getAllList(){
		if(mDb == null){
			return new ArrayList<DownloadWrap>();
		}
		String sql = String.format("SELECT * FROM %s ORDER BY %s", TABLE_NAME, F_ID);
		ArrayList<DownloadWrap> list = queryList(sql);
		if(list == null){
			list = new ArrayList<DownloadWrap>();
		}
		return list;
	}
	
	private DownloadWrap buildItem(Cursor cursor){
		
		// Every wrap gets this instance's context, and endBuild is called only after all six
		// fields are copied, the same order add uses.
		DownloadWrap wrap = new DownloadWrap(mContext);
		wrap.mDataId = cursor.getString(cursor.getColumnIndex(F_ID));
		wrap.mType = cursor.getString(cursor.getColumnIndex(F_TYPE));
		wrap.mUserId = cursor.getString(cursor.getColumnIndex(F_USER_ID));
		wrap.mRemoteUrl = cursor.getString(cursor.getColumnIndex(F_URL));
		wrap.mLocalPath = cursor.getString(cursor.getColumnIndex(F_LOCAL));
		wrap.mTotalSize = cursor.getInt(cursor.getColumnIndex(F_TOTAL_SIZE));
		wrap.endBuild();
		return wrap;
	}
	
	/**
	 * 根据本地路径取出数据id
	 * @param localPath
	 * @return
	 */
	public String queryLocalId(String localPath){
		if(mDb == null){
			return null;
		}
		// Only the first matching row is read; a null localPath is bound as the text "null" by
		// String.valueOf.
		String sql = String.format("SELECT %s FROM %s WHERE %s=?", F_ID, TABLE_NAME, F_LOCAL);
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(localPath)});
		String ret = null;
		if(cursor.moveToNext()){
			ret = cursor.getString(cursor.getColumnIndex(F_ID));
		}
		cursor.close();
		return ret;
	}
	
	public DownloadWrap add(String type, String userId, String url, String local, int totalSize){
		if(mDb == null){
			return null;
		}
		
		
		// A local path already recorded makes add return null, so one file maps to at most one
		// record.
		if(queryLocalId(local) != null){
			return null;
		}
		
		ContentValues values = new ContentValues();
		// The id is the current time in milliseconds as text; two adds in the same millisecond
		// give equal ids, and the UNIQUE id column makes the second insert fail.
		String dataId = String.valueOf(System.currentTimeMillis());
		values.put(F_ID, dataId);
		values.put(F_TYPE, type);
		values.put(F_USER_ID, userId);
		values.put(F_URL, url);
		values.put(F_LOCAL, local);
		values.put(F_TOTAL_SIZE, totalSize);
		long rowID = mDb.insert(TABLE_NAME, null, values);
		
		// insert reports failure as -1, for example on that duplicate id, and then no wrap is
		// returned.
		if(rowID < 0){
			return null;
		}
		
		DownloadWrap wrap = new DownloadWrap(mContext);
		wrap.mDataId = dataId;
		wrap.mType = type;
		wrap.mUserId = userId;
		wrap.mRemoteUrl = url;
		wrap.mLocalPath = local;
		wrap.mTotalSize = totalSize;
		wrap.endBuild();
		return wrap;
	}
	
	/**
	 * Writes wrap.mTotalSize to the row with the wrap's id; returns true whenever the handle is
	 * open, even if no row matched.
	 */
	public boolean updateTotalSize(DownloadWrap wrap){
		if(mDb == null){
			return false;
		}
		
		String sql = String.format("UPDATE %s SET %s=? WHERE %s=?", 
				TABLE_NAME, F_TOTAL_SIZE, F_ID);
		mDb.execSQL(sql, new Object[]{String.valueOf(wrap.mTotalSize), String.valueOf(wrap.mDataId)});
		return true;
	}
	
	public boolean delete(DownloadWrap wrap){
		return delete(wrap.mDataId);
	}
	
	/**
	 * Returns true whenever the handle is open, whether or not any row had this id.
	 */
	public boolean delete(String dataId){
		if(mDb == null){
			return false;
		}
		
		String sql = String.format("DELETE FROM %s WHERE %s=?", TABLE_NAME, F_ID);
		mDb.execSQL(sql, new Object[]{String.valueOf(dataId)});
		return true;
	}
	
	/**
	 * Removes every record but keeps the table.
	 */
	public boolean clear(){
		if(mDb == null){
			return false;
		}
		
		String sql = String.format("DELETE FROM %s", TABLE_NAME);
		mDb.execSQL(sql);
		return true;
	}
	
}
