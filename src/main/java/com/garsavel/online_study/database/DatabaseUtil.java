/*
 * Keeps two book lists, collected and downloaded, in the collect and downonline tables that
 * MyHelper creates. Every method opens its own handle from the helper and closes it before
 * returning, so no connection is held between calls. Insert methods first call the matching find
 * method and skip ids already present. Delete methods skip ids not present, so rows added through
 * this class have distinct ids within each table. The find-all methods read every row, in the
 * order the query returns them, into a new bean list.
 */
package com.garsavel.online_study.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseUtil {
	
	/**
	 * Source of every handle; the helper opens bookStore.db and builds both tables when the file
	 * is new.
	 */
	private MyHelper helper;
	private static final String TAG="DatabaseUtil";
	
	public DatabaseUtil(Context context)
	{
		helper=new MyHelper(context);
	}
	
	/**
	 * Adds a collected book unless a row with this id exists; a duplicate id returns with no error
	 * or log. The check closes its own handle before the writable one is opened here.
	 */
	public void Insert(String id, String bookId, String bookName,
			String publisher, String size, int isCollect)
	{
		if (findById(id)){
			return ;
		}
		 SQLiteDatabase database=helper.getWritableDatabase();
		 if(database.isOpen())
		 {
			 // Values are bound as arguments in column order, so quotes inside names need no
			 // escaping.
			 database.execSQL("insert into collect (id,bookid,bookName,publisher,size,isCollect) values (?,?,?,?,?,?)",
					 new Object[]{id,bookId,bookName,publisher,size,isCollect});
			 Log.e(TAG,  ">>>>>>>>>Insert  success");
			 database.close();
		 }
	}
	/**
	 * An unknown id returns before a writable handle is opened; otherwise every collect row with
	 * this id is removed.
	 */
	public void Delete(String id) 
	{
		if(!findById(id)){
			return ;
		}
		SQLiteDatabase database=helper.getWritableDatabase();
		if(database.isOpen())
		{
			database.execSQL("delete from collect where id=?",
					new String[]{id});
			Log.e(TAG,  ">>>>>>>>>delete  success");
			database.close();
		}
	}
	
	/**
	 * True when any collect row has this id; the loop always breaks on its first pass, so it only
	 * tests whether the cursor has a first row.
	 */
	public boolean findById(String id)
	{
		SQLiteDatabase database=helper.getReadableDatabase();
		boolean isFind=false;
		if(database.isOpen())
		{
			Cursor cursor=database.rawQuery("select * from collect where id=?", new String[]{id});
			
			while (cursor.moveToFirst()) {
				int isFindnum=cursor.getColumnIndex("isCollect");
				isFind=true;
				break;
			}
			cursor.close();
			database.close();
		}
		return isFind;
	}
	
	/**
	 * Maps each column by name into a new CollectBean; an empty table gives an empty list, never
	 * null. Unlike the single-row methods, it does not check isOpen before querying.
	 */
	public List<CollectBean> findAll() 
	{
		List<CollectBean> list=new ArrayList<CollectBean>();
		SQLiteDatabase database=helper.getReadableDatabase();
		 Cursor cursor=database.rawQuery("select * from collect", null);
		 while (cursor.moveToNext()) 
		 {
			CollectBean collectBean=new CollectBean();
			collectBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			collectBean.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
			collectBean.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
			collectBean.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
			collectBean.setSize(cursor.getString(cursor.getColumnIndex("size")));
			collectBean.setIsCollect(cursor.getInt(cursor.getColumnIndex("isCollect")));
			list.add(collectBean);
			Log.e("list<collectbean>", ">>>>>>>"+list.get(0).getBookName());
		 }
		 
		 cursor.close();
		 database.close();
		 return list;
	}
	
	
	/**
	 * Same flow as Insert but for downonline: isDown is written into that table's isCollect
	 * column, because both tables share one layout.
	 */
	public void insertDwon(String id, String bookId, String bookName,
			String publisher, String size,int isDown)
	{
		if(findByIdDown(id)){
			return;
		}
		 SQLiteDatabase database=helper.getWritableDatabase();
		 if(database.isOpen())
		 {
			 database.execSQL("insert into downonline (id,bookid,bookName,publisher,size,isCollect) values (?,?,?,?,?,?)",
					 new Object[]{id,bookId,bookName,publisher,size,isDown});
			 Log.e(TAG,  ">>>>>>>>>Insert  success");
			 database.close();
		 }
		
	}
	
	/**
	 * Same presence test as findById, run against downonline.
	 */
	public boolean findByIdDown(String id)
	{
		SQLiteDatabase database=helper.getReadableDatabase();
		boolean isFind=false;
		if(database.isOpen())
		{
			Cursor cursor=database.rawQuery(
					"select * from downonline where id =?", new String[]{id});
			if (cursor.moveToFirst()) {
				isFind=true;
			}
			cursor.close();
			database.close();
		}
		return isFind;
		
	}
	
	
	/**
	 * Deletes downonline rows with this id after confirming one exists; the handle is closed
	 * whether or not it reported open.
	 */
	public void deleteFromDown(String id)
	{
		if(!findByIdDown(id)){
			return;
		}
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db.isOpen())
		{
			db.execSQL("delete from downonline where id =?", new Object[]{id});
			Log.e(TAG,"delete downonline   id="+id);
		}
		db.close();
	}
	
	/**
	 * Builds DownBean objects from downonline exactly as findAll builds CollectBean ones, with
	 * isCollect holding the download flag.
	 */
	public List<DownBean> findDown()
	{
		List<DownBean> list=new ArrayList<DownBean>();
		SQLiteDatabase db=helper.getReadableDatabase();
		Cursor cursor=db.rawQuery("select * from downonline", null);
		while (cursor.moveToNext()) 
		{
			DownBean downBean=new DownBean();
			downBean.setId(cursor.getString(cursor.getColumnIndex("id")));
			downBean.setBookId(cursor.getString(cursor.getColumnIndex("bookid")));
			downBean.setBookName(cursor.getString(cursor.getColumnIndex("bookName")));
			downBean.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
			downBean.setSize(cursor.getString(cursor.getColumnIndex("size")));
			downBean.setIsCollect(cursor.getInt(cursor.getColumnIndex("isCollect")));
			list.add(downBean);
			Log.e("list<collectbean>", ">>>>>>>"+list.get(0).getBookName());
		 }
		
		cursor.close();
		db.close();
		return list;
	}
}
