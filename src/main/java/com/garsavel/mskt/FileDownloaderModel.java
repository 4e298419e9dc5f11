package com.garsavel.mskt;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * One download task, or one downloaded file, as stored in the FileDownloader and FileDownloaded
 * tables. category is kept in the fileType column. Extra columns (the configuration's db ext
 * fields, such as downloadId and orderid) travel in a string map.
 * Two models are equal when their ids are equal, which is how the manager finds a task in its
 * wait queue and downloading list.
 */
public class FileDownloaderModel {
    private int id;
    private String url;
    private String path;
    private String grade;
    private String subject;
    private String fileName;
    private String category;
    private long beginTime;
    private int bookId;
    private Map<String, String> extFieldMap = new HashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    /**
     * Sets the value of an extra column; it is written by toContentValues.
     */
    public void putExtField(String key, String value) {
        extFieldMap.put(key, value);
    }

    /**
     * Reads every configured extra column from the cursor's current row.
     */
    void parseExtField(Cursor c) {
        Map<String, String> dbExtFieldMap = DownloaderManager.getInstance().getDbExtFieldMap();
        if (dbExtFieldMap != null) {
            for (String key : dbExtFieldMap.keySet()) {
                extFieldMap.put(key, c.getString(c.getColumnIndex(key)));
            }
        }
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("url", url);
        cv.put("path", path);
        cv.put("grade", grade);
        cv.put("subject", subject);
        cv.put("fileName", fileName);
        cv.put("fileType", category);
        cv.put("beginTime", beginTime);
        cv.put("bookId", bookId);
        for (Map.Entry<String, String> entry : extFieldMap.entrySet()) {
            cv.put(entry.getKey(), entry.getValue());
        }
        return cv;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileDownloaderModel && ((FileDownloaderModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
