/*
 * Manages one SQLite file per logged-in user, shared by all instances through a static handle with
 * a reference count. The constructor opens the file on first use under the class lock and counts
 * itself in. close counts out, the last close shuts the handle, and finalize calls close for
 * instances never closed. On opening, a file stored with a version newer than DB_VERSION is set
 * aside as .bak and replaced. One older than DB_VERSION0 is raised by a chain of DatabaseUpdater
 * subclasses that create tables and record the version, after which subclasses such as DownloadDB
 * query through mDb.
 */
package com.garsavel.online_study.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.MyLog;

import java.io.File;

/** SQLite **/
public class MyDB {
	
	private static final boolean DEBUG_TEMP_UPDATE = false;
	
	private static final boolean DEBUG_DELETE_DB = false;
	/**
	 * Newest schema version this client accepts; DB_VERSION0 below is the version the updater
	 * chain targets, and with both at 1 only DatabaseUpdaterV1 runs on open.
	 */
	protected static final int DB_VERSION = 1;
	private static final int DB_VERSION0 = 1;
	/**版本1：建立了所有表*/
	private class DatabaseUpdaterV1 extends DatabaseUpdater {
		private static final int VERSION = 1;

		@Override
		public void update() {
			if(getUpdater() != null){
				getUpdater().update();
			}
			// The file version is raised to 1 only if every table was created, so a failed create
			// leaves the file to be updated again on the next open.
			if (createTables()) {
				sDBReference.setVersion(VERSION);
			}
		}

		private boolean createTables() {
			boolean ret = true;
			// Only DownloadDB's table is built here, and building it drops any existing
			// tb_download.
			if(!DownloadDB.createTable()){
				ret = false;
			}
			return ret;
		}
	}
	
	/**版本2*/
	private class DatabaseUpdaterV2 extends DatabaseUpdater {
		private static final int VERSION = 2;

		@Override
		public void update() {
		    if(getUpdater() != null){
                getUpdater().update();
            }
			// updateTables makes no change and always succeeds, so this step only records version
			// 2 after its predecessor has run.
			if (updateTables()) {
				sDBReference.setVersion(VERSION);
			}
		}

		private boolean updateTables() {
			boolean ret = true;
			return ret;
		}
	}
	
	private String mDbPath = null;
	private String mDbPathName = null;
	//  mDb应该在构造时复制指向sDBReference的指针
	protected SQLiteDatabase mDb = null;
	//  保存对一个数据库引用的唯一数据库对象，控制引用的数目，当引用数目为0时关闭数据库，减少资源消耗
	private static SQLiteDatabase sDBReference = null;
	//  保存了目前几个类在使用这个数据库对象，当为0时，注销掉引用
	private static int sReferenceNum = 0;
	
	public MyDB(){
		// Needs MyApp.sUserInfo set, since the file name is derived from the user's name.
		mDbPathName = ConfigUtil.getUserDatabasePath(MyApp.sUserInfo.mName);
		// Directory part of the path, e.g. "/data/u/app.db" gives "/data/u"; getDb creates it
		// before opening.
		mDbPath = mDbPathName.substring(0, mDbPathName.lastIndexOf('/'));
		// The lock keeps two constructors from opening the file twice and keeps the count
		// consistent; an instance that failed to open is not counted.
		synchronized (MyDB.class) {
			mDb = getDb();
			if(mDb != null){
				sReferenceNum ++ ;
			}
		}
	}
	
	public void close(){
		synchronized (MyDB.class) {
		// Does nothing when this instance holds no handle, so a second close, or finalize after
		// it, cannot count down twice. At a count of 0 the shared handle is closed and cleared,
		// and the next constructor reopens the file.
		if(mDb != null){
			mDb = null;
			if(sReferenceNum > 0){
				sReferenceNum -- ;
			}
			if (sReferenceNum == 0 && sDBReference != null) {
                try {
                    sDBReference.close();
                    sDBReference = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
		}
	}
	
	/**封装的执行Sql代码*/
	
	protected boolean execSql(String sql) {
		return execSql(sql, mDb);
	}
	
	protected static boolean execSqlPrivate(String sql) {
		return execSql(sql, sDBReference);
	}
	
	private static boolean execSql(String sql, SQLiteDatabase db) {
		// Returns false when there is no handle or SQLite rejects the statement, printing the
		// stack trace instead of throwing.
		if (db == null) {
			return false;
		}
		try {
			db.execSQL(sql);
			return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 取数据库更新类
	 * @param version --目标版本号
	 * */ 
	public DatabaseUpdater getUpdater(int version) {
		// Example: stored version 0, target 2: since 2 > 0+1, V2 gets getUpdater(1) as
		// predecessor; for 1, 1 > 1 is false so the chain stops, and V2.update runs V1 first.
		// Reads the shared handle's version, so that handle must be open; unknown targets give
		// null.
		DatabaseUpdater ret = null;
		switch (version) {
		case DatabaseUpdaterV1.VERSION:
			ret = new DatabaseUpdaterV1();
			break;
		case DatabaseUpdaterV2.VERSION:
		    ret = new DatabaseUpdaterV2();
			break;
		default:
			ret = null;
			return ret;
		}
		//如果当前版本号比旧版本号高2及以上，需要把所有中间的DbUpdater都记录下来
		if (version > sDBReference.getVersion() + 1) {
			ret.setUpdater(getUpdater(version - 1));
		}
		return ret;
	}
	
	private SQLiteDatabase getDb() {
		// Opens only once; later instances get the existing handle back.
		if (sDBReference == null) {
			new File(mDbPath).mkdirs();
			try {
				sDBReference = SQLiteDatabase.openDatabase(mDbPathName, null,
						SQLiteDatabase.OPEN_READWRITE
								| SQLiteDatabase.CREATE_IF_NECESSARY);
				int version = sDBReference.getVersion();
				MyLog.log("database's version = " + version);
				// 如果当前版本大于客户端版本，把文件改名为.bak后重新建数据库
				if (sDBReference != null) {
					// A file from a newer schema is renamed to .bak and a new file is opened in
					// its place, so its old data is no longer read here.
					if (version > DB_VERSION) {
						sDBReference.close();
						sDBReference = null;
						File file = new File(mDbPathName);
						try {
							file.renameTo(new File(mDbPathName + ".bak"));
						} catch (Exception e) {}
						sDBReference = SQLiteDatabase.openDatabase(mDbPathName,
								null, SQLiteDatabase.OPEN_READWRITE
										| SQLiteDatabase.CREATE_IF_NECESSARY);
					}
				}
				if (sDBReference != null) {
					int curVersion = sDBReference.getVersion();
					// 需要更新
					if (curVersion < DB_VERSION0) {
						DatabaseUpdater upgrade = getUpdater(DB_VERSION0);
						upgrade.update();
					}
				}
			} catch (Exception e) {
				// Any failure while opening or upgrading makes this call return null, so the
				// constructor does not count the instance and DownloadDB methods fall back to
				// their empty results.
				e.printStackTrace();
				Log.e("DownloadDatabaseImpl", "创建数据库失败");
				return null;
			}
		}

		return sDBReference;
	}
	
	@Override
	protected void finalize(){
		close();
	}
}
