/*
 * Stores ScoreEntity objects as Java-serialized blobs in the SQLite table wordstudy, keyed by a
 * mid string. Constructing a DBContext creates the static DBHelper, whose constructor opens a
 * writable database and stores it in the static db field. insertScoreEntity writes through that
 * static helper and ignores its db argument, so a DBContext must exist before it is called.
 * updateScoreInfo and getScoreInfoById work on the database passed to them. Reading casts the
 * deserialized blob back to ScoreEntity.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DBContext
{

    /**
     * Static, so each new DBContext replaces the helper that every static method shares.
     */
    private static DBHelper dbHelper;

    public static SQLiteDatabase db;

    public DBContext(Context context)
    {
        dbHelper = new DBHelper(context, "note.db", null, 1);
    }

    public static void insertScoreEntity(SQLiteDatabase db, ScoreEntity entity)
    {
        // The entity is serialized to bytes before the insert; any exception is printed and no row
        // is added.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(stream);
            oos.writeObject(entity);
            oos.flush();
            byte[] bytes = stream.toByteArray();
            oos.close();
            stream.close();
            ContentValues values = new ContentValues();
            values.put("mid", entity.mId);
            values.put("scoreinfo", bytes);
            dbHelper.getWritableDatabase().insert("wordstudy", null, values);
            Log.e("执行插入了没有", "执行插入了没有");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 删除
    public void delete(String mid)
    {
        // Removes every row whose mid matches, not just the first.
        db = dbHelper.getWritableDatabase();
        db.delete("wordstudy", "mid=?", new String[] { mid });
        Log.i("TAG", "delete oK!");
    }

    public static void updateScoreInfo(SQLiteDatabase db, ScoreEntity entity)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            ObjectOutputStream oos = new ObjectOutputStream(stream);
            oos.writeObject(entity);
            oos.flush();
            byte[] bytes = stream.toByteArray();
            oos.close();
            stream.close();
            ContentValues values = new ContentValues();
            values.put("mid", entity.mId);
            values.put("scoreinfo", bytes);
            // Every row with this mid is overwritten with a freshly serialized copy of the entity.
            db.update("wordstudy", values, " mid = ?",
                    new String[] { String.valueOf(entity.mId) });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static ScoreEntity getScoreInfoById(SQLiteDatabase db, String mid)
    {
        if (db != null)
        {
            // Returns null for a null database or when no row matches; with several matching rows,
            // only the first is read.
            Cursor cursor = db.query("wordstudy", null, "mid = ?",
                    new String[] { String.valueOf(mid) }, null, null, null);
            if (cursor.getCount() == 0)
            {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            byte[] bytes = cursor.getBlob(cursor.getColumnIndex("scoreinfo"));
            cursor.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ScoreEntity effect = null;
            try
            {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // If deserialization fails, the exception is printed and null is returned.
                effect = (ScoreEntity) ois.readObject();
                ois.close();
                bais.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return effect;
        }
        return null;
    }

    class DBHelper extends SQLiteOpenHelper
    {

        public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version)
        {
            super(context, name, factory, version);
            // Opening here runs onCreate on first use and publishes the database through the outer
            // static db field.
            db = this.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists wordstudy(_id integer primary key autoincrement,"
                    + "mid varchar(200) not null,"
                    + "scoreinfo text  not null)");
            Log.i("TAB", "mynote表创建OK");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

    }
}
