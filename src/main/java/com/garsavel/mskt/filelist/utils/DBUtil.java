/*
 * Keeps one "last record" row per resource type in a content provider, reached through the
 * application's ContentResolver at LAST_RECORDR_URI. Callers write through updateLastMSKTRecord,
 * which queries for a row with the given type and then either updates it or inserts a new one.
 * They read it back with getLastRecord, which copies the first matching row into a LastRecord.
 * When writing, a null string or an index of -1 means the field is left out of the ContentValues.
 * Exceptions from insert and update are caught and printed, but the queries are not wrapped.
 */
package com.garsavel.mskt.filelist.utils;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.garsavel.mskt.video.DemoApplication;

public class DBUtil {
    public static final String TYPE = "type";//资源类型,口语评测，学习机，点读等
    public static final String UNIT = "unit";//教材单元
    public static final String UNIT_INDEX = "unit_index";//单元列表索引
    public static final String SENTENCE_INDEX = "sentence_index";//句子列表索引,从0开始
    public static final String ISBN = "isbn";//isbn号
    public static final String IMAGE = "image";//图片，用于封面显示
    public static final String MENU = "menu"; // 主界面选择的按钮
    public static final String PATH = "path";
    public static final String DEFAULT_TYPE = "口语评测";
    /**
     * Content provider address shared by every insert, update and query in this class; the column
     * names above are the keys written into its rows.
     */
    public static final Uri LAST_RECORDR_URI = Uri.parse("content://com.garsavel.lastrecord.provider/lastrecord");
    /**
     * Each optional field is added only when set, but the image is put unconditionally, so a null
     * image is still written as a null column on insert.
     */
    private static void insertLastRecord(String type, String unit, int unitIndex, int sentenceIndex, String menu, String path, byte[] image) {
        ContentValues values = new ContentValues();

        if (type != null) {
            values.put(TYPE, type);
        }

        if (unit != null) {
            values.put(UNIT, unit);
        }

        // -1 is the "not given" marker for both indexes, so a real index of -1 cannot be stored;
        // index 0 is stored normally.
        if (unitIndex != -1) {
            values.put(UNIT_INDEX, unitIndex);
        }

        if (sentenceIndex != -1) {
            values.put(SENTENCE_INDEX, sentenceIndex);
        }

        if (menu != null) {
            values.put(MENU, menu);
        }

        if (path != null) {
            values.put(PATH, path);
        }

        values.put(IMAGE, image);

        try {
            Application app = DemoApplication.getInstance();
            app.getContentResolver().insert(LAST_RECORDR_URI, values);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新最近学习信息
    private static void updateLastRecord(String type, String unit, int unitIndex, int sentenceIndex, String menu, String path, byte[] image) {
        ContentValues values = new ContentValues();

        if (type != null) {
            values.put(TYPE, type);
        }

        if (unit != null) {
            values.put(UNIT, unit);
        }

        if (unitIndex != -1) {
            values.put(UNIT_INDEX, unitIndex);
        }

        if (sentenceIndex != -1) {
            values.put(SENTENCE_INDEX, sentenceIndex);
        }

        if (menu != null) {
            values.put(MENU, menu);
        }

        if (path != null) {
            values.put(PATH, path);
        }

        // Unlike insert, a null image is skipped here, so an existing cover is kept when the
        // caller passes none.
        if (image != null) {
            values.put(IMAGE, image);
        }
        try {
            Application app = DemoApplication.getInstance();
            // The selection matches on type alone, so every row with that type receives the same
            // values, and only the columns put above are changed.
            app.getContentResolver().update(LAST_RECORDR_URI, values, "type = ?", new String[]{type});
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询学习记录是否存在
    private static boolean hasLastRecocrd(String type) {
        Application app = DemoApplication.getInstance();
        // Only the type column is projected because the caller needs just the row count, not the
        // data.
        Cursor c = app.getContentResolver().query(LAST_RECORDR_URI, new String[]{TYPE}, "type = ?", new String[]{type}, null, null);
        boolean result = false;
        if (c != null) {
            if (c.getCount() >= 1) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * Upsert entry point: with an existing row the update keeps omitted fields, otherwise the
     * insert creates the row with whatever fields were given.
     */
    public static void updateLastMSKTRecord(String type, String unit, int unitIndex, int sentenceIndex, String menu, String path, byte[] image) {
        if (hasLastRecocrd(type)) {
            updateLastRecord(type, unit, unitIndex, sentenceIndex,  menu, path, image);
        } else {
            insertLastRecord(type, unit, unitIndex, sentenceIndex,  menu, path, image);
        }
    }

    public static LastRecord getLastRecord(String type) {
        LastRecord lastRecord = new LastRecord();
        Application app = DemoApplication.getInstance();
        Cursor c = app.getContentResolver().query(LAST_RECORDR_URI, null, "type = ?", new String[]{type}, null, null);
        // Only the first matching row is read; when none exists, the object is returned with null
        // strings and zero indexes.
        if (null != c && c.moveToNext()) {
            lastRecord.path = c.getString(c.getColumnIndex("path"));
            lastRecord.menu = c.getString(c.getColumnIndex("menu"));
            lastRecord.unit= c.getString(c.getColumnIndex("unit"));
            lastRecord.unit_index = c.getInt(c.getColumnIndex("unit_index"));
            lastRecord.sentence_index= c.getInt(c.getColumnIndex("sentence_index"));
            // The type comes from the argument, not the cursor, and name, isbn and image are never
            // filled here.
            lastRecord.type = type;
        }

        if (c != null) {
            c.close();
        }
        return lastRecord;
    }
}
