/*
 * Stores records of downloaded files in one SQLite table and reads them back as
 * FileDownloaderModel objects or as string maps. Each reader gets a database handle from the
 * helper, runs one query, and closes the cursor and database in a finally block. While reading, a
 * reader collects the ids of rows whose file is no longer on disk, then deletes them through
 * deleteTask once the cursor is closed. deleteTask opens and closes its own writable handle for
 * each id. Several readers let "名师课堂" rows stay even when their path is not a file, and a few
 * methods are synchronized.
 */
package com.garsavel.mskt;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.garsavel.mskt.filelist.utils.Logger;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Package-private store for the FileDownloaded table; all queries and writes go through mDBHelper.
 */
class FileDownloadedDBController {

    /**
     * Every query, insert and delete in this class names this table.
     */
    protected static final String TABLE_NAME = "FileDownloaded";
    /**
     * Source of every database handle used here; each method closes the handle it got before
     * returning.
     */
    private FileDowloadedDBOpenHelper mDBHelper;

    public FileDownloadedDBController(Context context, int dbCurVersion, Map<String, String> cloumsSet, DbUpgradeListener dbUpgradeListener) {
        // Only the helper is built here, from the schema version, the column set and the upgrade
        // listener.
        this.mDBHelper = new FileDowloadedDBOpenHelper(context, dbCurVersion, cloumsSet, dbUpgradeListener);
    }

    /**
     * 获取所有下载的任务
     */
    public synchronized SparseArray<FileDownloaderModel> getAllTasks() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Only rows with bookid 0 are read, newest beginTime first. SQLite column names ignore
        // case, so bookid matches the bookId column read below.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where bookid=0  order by beginTime desc", null);
        SparseArray<FileDownloaderModel> modelMap = new SparseArray<>();
        // Stale ids are only gathered here and deleted after the cursor and database are closed.
        List<Integer> staleIds = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                String type = c.getString(c.getColumnIndex("fileType"));
                Log.d("dz", "test id file:" + path);
                // A row is dropped and queued for deletion when its path is not a regular file,
                // unless its fileType is "名师课堂". For example, a deleted "/sdcard/a.pdf" of another
                // type is queued, while a "名师课堂" row with the same missing path is kept. A null
                // path makes new File throw, and the catch below then ends the loop.
                if (!new File(path).isFile() && !"名师课堂".equals(type)) {
                    Log.d("dz", "delete id file:" + path);
                    staleIds.add(id);
                    continue;
                }
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeStr = c.getString(c.getColumnIndex("grade"));
                String subjectStr = c.getString(c.getColumnIndex("subject"));
                long beginTime = c.getLong(c.getColumnIndex("beginTime"));
                int bookId = c.getInt(c.getColumnIndex("bookId"));
                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeStr);
                model.setSubject(subjectStr);
                model.setFileName(name);
                model.setCategory(type);
                model.setBeginTime(beginTime);
                model.setBookId(bookId);
                // Passes the cursor, still on this row, so the model can read its remaining
                // columns.
                model.parseExtField(c);
                // SparseArray.put replaces any earlier entry under the same id.
                modelMap.put(id, model);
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
        // Runs after the finally block, so no cursor is open when deleteTask opens and closes its
        // own handle.
        deleteTasks(staleIds);
        // SparseArray keeps its keys in ascending order, so walking the result by index gives id
        // order, not the beginTime order of the query.
        return modelMap;
    }

    /**
     * 根据文件类别获得任务
     */
    public SparseArray<FileDownloaderModel> getAllTasksBycategory(String category,
                                                                  String subjectStr) {
        // Unlike getAllTasks, this method is not synchronized.
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE fileType = ? AND subject=?";
        // String.valueOf turns a null argument into the text "null", so a null category or subject
        // matches only rows that store that literal text.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(category), String.valueOf(subjectStr)});
        SparseArray<FileDownloaderModel> modelMap = new SparseArray<>();
        List<Integer> staleIds = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                // Here every row whose file is missing is queued for deletion, with no exemption
                // for "名师课堂" rows.
                if (!new File(path).isFile()) {
                    staleIds.add(id);
                    continue;
                }
                String type = c.getString(c.getColumnIndex("fileType"));
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeStr = c.getString(c.getColumnIndex("grade"));
                // Read from the row under its own name so it does not shadow the subjectStr
                // parameter.
                String subjectStr2 = c.getString(c.getColumnIndex("subject"));
                int bookid = c.getInt(c.getColumnIndex("bookId"));
                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeStr);
                model.setSubject(subjectStr2);
                model.setFileName(name);
                model.setCategory(type);
                model.setBookId(bookid);
                model.parseExtField(c);
                modelMap.put(id, model);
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
        // Same deferred cleanup as getAllTasks.
        deleteTasks(staleIds);
        return modelMap;
    }


    /**
     * 获取名师课堂的下载任务，每本书一条
     */
    public SparseArray<FileDownloaderModel> getDownloadBookTasks() {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // GROUP BY bookId gives one row per book. SQLite takes the non-grouped columns (url, path,
        // name and so on) from one row of each group without any defined choice.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE fileType='名师课堂' GROUP BY bookId", null);
        SparseArray<FileDownloaderModel> modelMap = new SparseArray<>();
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                String type = c.getString(c.getColumnIndex("fileType"));
                // Unlike the other readers, this one deletes right away, inside the loop, while
                // the cursor is still open.
                if (!new File(path).isFile() && !"名师课堂".equals(type)) {
                    deleteTask(id);
                    continue;
                }
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeStr = c.getString(c.getColumnIndex("grade"));
                String subjectStr = c.getString(c.getColumnIndex("subject"));
                int bookid = c.getInt(c.getColumnIndex("bookId"));
                if (bookid == 0) {//跳过不属于任何书的记录
                    continue;
                }
                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeStr);
                model.setSubject(subjectStr);
                model.setFileName(name);
                model.setCategory(type);
                model.setBookId(bookid);
                model.parseExtField(c);
                // The map is keyed by the id of whichever row SQLite chose to represent each book.
                modelMap.put(id, model);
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
        return modelMap;
    }

    /**
     * 获取bookId对应的所有下载文件
     */
    public SparseArray<FileDownloaderModel> getAllDownloadTasksByBookId(int bookId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // bookId is an int, so it is concatenated straight into the SQL rather than bound.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE bookId = " + bookId, null);
        SparseArray<FileDownloaderModel> modelMap = new SparseArray<>();
        List<Integer> staleIds = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                String type = c.getString(c.getColumnIndex("fileType"));
                // Missing files are queued for deletion unless the row's type is "名师课堂". For
                // example, a missing file in a "名师课堂" row of book 7 is still returned for bookId
                // 7.
                if (!new File(path).isFile() && !"名师课堂".equals(type)) {
                    staleIds.add(id);
                    continue;
                }
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeStr = c.getString(c.getColumnIndex("grade"));
                String subjectStr = c.getString(c.getColumnIndex("subject"));
                int bookid = c.getInt(c.getColumnIndex("bookId"));
                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeStr);
                model.setSubject(subjectStr);
                model.setFileName(name);
                model.setCategory(type);
                model.setBookId(bookid);
                model.parseExtField(c);
                modelMap.put(id, model);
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
        // Stale rows of this book are removed only after the cursor and database are closed.
        deleteTasks(staleIds);
        return modelMap;
    }

    /**
     * Uses the same query, filter and deferred cleanup as getAllDownloadTasksByBookId, but turns
     * each kept row into a map of strings with its own key names. parseExtField is not called, so
     * the extra fields are not included. The list keeps query order.
     */
    public List<HashMap<String, String>> getAllDownloadTasksListByBookId(int bookId) {
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE bookId = " + bookId, null);
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        List<Integer> staleIds = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                String type = c.getString(c.getColumnIndex("fileType"));
                if (!new File(path).isFile() && !"名师课堂".equals(type)) {
                    staleIds.add(id);
                    continue;
                }
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeStr = c.getString(c.getColumnIndex("grade"));
                String subjectStr = c.getString(c.getColumnIndex("subject"));
                int bookid = c.getInt(c.getColumnIndex("bookId"));
                HashMap<String, String> map = new HashMap<String, String>();
                // Numbers are stored as text, e.g. id 1024 becomes "1024" and bookId 0 becomes
                // "0".
                map.put("ida2a2", String.valueOf(id));
                map.put("fileName", name);
                map.put("gradeAnStr", gradeStr);
                map.put("typeStr", type);
                map.put("subjectStr", subjectStr);
                map.put("bookId", String.valueOf(bookid));
                map.put("filePath", path);
                list.add(map);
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
        deleteTasks(staleIds);
        return list;
    }

    /**
     * 保存下载任务
     *
     * @param model 下载实体
     */
    public synchronized FileDownloaderModel addTask(FileDownloaderModel model) {
        String url = model.getUrl();
        String path = model.getPath();

        // With an empty or null url or path, null is returned before any id is set or any database
        // is opened.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return null;
        }

        // The id comes from the FileDownloader utility and depends only on url and path, so the
        // same pair always gives the same id.
        int id = FileDownloadUtils.generateId(url, path);
        model.setId(id);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        boolean saved = false;
        try {
            if (db.isOpen()) {
                // insert returns -1 when the row could not be written, for example on a constraint
                // conflict, and that leads to a null result.
                saved = db.insert(TABLE_NAME, null, model.toContentValues()) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handle is closed even if the insert threw.
        try {
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // On success the caller gets the same model object, now carrying the generated id.
        return saved ? model : null;

    }

    /**
     * Reads only "名师课堂" rows, narrowed by subject and grade. Placeholders are added to the SQL in
     * the same order as their values go into bindArgs, subject first and grade second.
     */
    public List<FileDownloaderModel> findDownloadFileBySubjectAndGrade(String subjectStr, String gradeStr) {
        List<FileDownloaderModel> downFileList = new ArrayList<>();
        List<Integer> staleIds = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        List<String> bindArgs = new ArrayList<>();
        String subjectCondition;
        // A null or empty subject, or "全部科目", applies no subject filter.
        if (TextUtils.isEmpty(subjectStr) || subjectStr.equals("全部科目")) {//获取所有下载  fileType=名师课堂
            subjectCondition = " WHERE " + "fileType='名师课堂'";
        } else {
            subjectCondition = " WHERE " + "fileType='名师课堂' and " + "subject=?";
            bindArgs.add(subjectStr);
        }
        String gradeCondition;
        // gradeStr must not be null: equals is called on it outside the try, so null throws here.
        if (gradeStr.equals("全部年级")) {//全部年级
            // The group names expand to fixed grade lists. "初中" means 七, 八 or 九年级, "高中" means any
            // grade starting with 高中, "中学" means both of these, and "小学" means 一 to 六年级. Any other
            // value is matched exactly through a bound argument.
            gradeCondition = " ";
        } else if (gradeStr.equals("初中")) {//初中
            gradeCondition = " and (grade='七年级' or grade='八年级' or grade='九年级')";
        } else if (gradeStr.equals("高中")) {//高中
            gradeCondition = " and grade LIKE '高中%'";
        } else if (gradeStr.equals("中学")) {//中学
            gradeCondition = " and (grade LIKE '高中%' or grade='七年级' or grade='八年级' or grade='九年级')";
        } else if (gradeStr.equals("小学")) {//小学
            gradeCondition = " and (grade='一年级' or grade='二年级' or grade='三年级' or grade='四年级' or grade='五年级' or grade='六年级')";
        } else {//其他年级
            gradeCondition = " and grade=?";
            bindArgs.add(gradeStr);
        }
        // Example: subject "数学" and grade "八年级" give "... WHERE fileType='名师课堂' and subject=? and
        // grade=?" with args [数学, 八年级]. "全部科目" with "全部年级" gives just "... WHERE fileType='名师课堂'
        // ", with no args.
        String sql = "SELECT * FROM " + TABLE_NAME + subjectCondition + gradeCondition;
        Log.e("zzj", "args =" + sql);
        // With no placeholders, this passes an empty array.
        Cursor c = db.rawQuery(sql, bindArgs.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                File file = new File(path);
                // Any row whose path is not an existing regular file is queued for deletion,
                // "名师课堂" rows included.
                if (!new File(path).isFile() || !file.exists()) {
                    staleIds.add(id);
                    continue;
                }
                String type = c.getString(c.getColumnIndex("fileType"));
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeAndStr = c.getString(c.getColumnIndex("grade"));
                String subjectAndStr = c.getString(c.getColumnIndex("subject"));

                long beginTime = c.getLong(c.getColumnIndex("beginTime"));
                int bookId = c.getInt(c.getColumnIndex("bookId"));

                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeAndStr);
                model.setSubject(subjectAndStr);
                model.setFileName(name);
                model.setCategory(type);
                model.setBeginTime(beginTime);
                model.setBookId(bookId);
                model.parseExtField(c);
                // Results keep SQLite's row order, since the query has no ORDER BY.
                downFileList.add(model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        deleteTasks(staleIds);
        return downFileList;
    }


    /**
     * Applies the same grade grouping as findDownloadFileBySubjectAndGrade, but to "智能语音" rows,
     * with no subject filter. Because of this, grade is the only possible bound argument, and
     * gradeStr must not be null.
     */
    public List<FileDownloaderModel> findDownloadFileByGrade(String gradeStr) {
        List<FileDownloaderModel> downFileList = new ArrayList<>();
        List<Integer> staleIds = new ArrayList<>();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        List<String> bindArgs = new ArrayList<>();
        String gradeCondition;
        if (gradeStr.equals("全部年级")) {//全部年级
            gradeCondition = " ";
        } else if (gradeStr.equals("初中")) {//初中
            gradeCondition = " and (grade='七年级' or grade='八年级' or grade='九年级')";
        } else if (gradeStr.equals("高中")) {//高中
            gradeCondition = " and grade LIKE '高中%'";
        } else if (gradeStr.equals("中学")) {//中学
            gradeCondition = " and (grade LIKE '高中%' or grade='七年级' or grade='八年级' or grade='九年级')";
        } else if (gradeStr.equals("小学")) {//小学
            gradeCondition = " and (grade='一年级' or grade='二年级' or grade='三年级' or grade='四年级' or grade='五年级' or grade='六年级')";
        } else {//其他年级
            gradeCondition = " and grade=?";
            bindArgs.add(gradeStr);
        }
        // With "全部年级", the SQL ends right after fileType='智能语音', followed by one space.
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + "fileType='智能语音'" + gradeCondition;
        Log.e("zzj", "args =" + sql);
        Cursor c = db.rawQuery(sql, bindArgs.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex("url"));
                int id = c.getInt(c.getColumnIndex("id"));
                String path = c.getString(c.getColumnIndex("path"));
                File file = new File(path);
                // Any row whose file is missing is queued for deletion after the cursor is closed.
                if (!new File(path).isFile() || !file.exists()) {
                    staleIds.add(id);
                    continue;
                }
                String type = c.getString(c.getColumnIndex("fileType"));
                String name = c.getString(c.getColumnIndex("fileName"));
                String gradeAndStr = c.getString(c.getColumnIndex("grade"));
                String subjectAndStr = c.getString(c.getColumnIndex("subject"));

                long beginTime = c.getLong(c.getColumnIndex("beginTime"));
                int bookId = c.getInt(c.getColumnIndex("bookId"));

                FileDownloaderModel model = new FileDownloaderModel();
                model.setId(id);
                model.setUrl(url);
                model.setPath(path);
                model.setGrade(gradeAndStr);
                model.setSubject(subjectAndStr);
                model.setFileName(name);
                model.setCategory(type);
                model.setBeginTime(beginTime);
                model.setBookId(bookId);
                model.parseExtField(c);
                downFileList.add(model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
        deleteTasks(staleIds);
        return downFileList;
    }

    /**
     * Returns the downloadId column of the row with this id. It gives "0" when no row matches or
     * the read throws, and null if the column itself holds null.
     */
    public synchronized String getRemoteDownloaderIDById(int id) {
        Logger.getLogger().e("getRemoteDownloaderIDById   =" + id);
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " where id=" + id, null);
        String downloaderID = "0";
        try {
            // Only the first matching row is read.
            if (c.moveToNext()) {
                downloaderID = c.getString(c.getColumnIndex("downloadId"));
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
        return downloaderID;
    }

    /**
     * Deletes the rows a reader found stale, after its cursor is closed, so the shared database is
     * not closed under an open cursor.
     */
    private void deleteTasks(List<Integer> ids) {
        try {
            for (int id : ids) {
                deleteTask(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SQLiteDatabase.delete returns the number of rows removed, not -1. So the result is true
     * whenever the call does not throw, even when no row had this id.
     */
    public synchronized boolean deleteTask(int id) {
        boolean deleted = false;
        String[] whereArgs = new String[1];
        whereArgs[0] = String.valueOf(id);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            if (db.isOpen()) {
                deleted = db.delete(TABLE_NAME, "id=?", whereArgs) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The handle is closed even when the delete threw.
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Removes every row whose path equals this exact string, so duplicate rows for one file all go
     * at once. As with deleteTask, true means only that the delete did not throw.
     */
    public synchronized boolean deleteTaskByPath(String path) {
        boolean deleted = false;
        String[] whereArgs = new String[1];
        whereArgs[0] = path;
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        try {
            if (db.isOpen()) {
                deleted = db.delete(TABLE_NAME, "path=?", whereArgs) != -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }
}
