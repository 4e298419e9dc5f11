package com.garsavel.online_study.service;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes small books in WebDtbEngine's ZIP form (publish.xml, menu.xml, syn/..., cr/...) in the
 * folders UtilService scans: external storage / grade folder / subject folder.
 */
public class TestBooks {
    /** First entries of R.array.text_book_grade_list and text_book_subject_list. */
    public static final String GRADE_DIR = "同步学习";
    public static final String SUBJECT_DIR = "语文";

    /** Unit, lesson, part, section, and an entry of type 同步学习 holding exercise 1001 (syn/1001.xml). */
    public static final String MENU_XML = "<menus>"
            + "<menu id=\"u1\" name=\"第一单元\">"
            + "<menu id=\"u1l1\" name=\"1 春\"><menu id=\"u1l1p1\" name=\"课文\"><menu id=\"u1l1p1s1\" name=\"课文\">"
            + "<menu id=\"u1l1p1s1e1\" name=\"课文朗读\" type=\"同步学习\">"
            + "<exercise id=\"1001\" title=\"课文朗读\" res_path=\"\"/>"
            + "</menu></menu></menu></menu></menu></menus>";

    public static String publishXml(String id, String grade, String title) {
        return "<publish><id>" + id + "</id><grade>" + grade + "</grade><subject>语文</subject>"
                + "<publisher>人教版</publisher><title>" + title + "</title><logo/><status>1</status>"
                + "<pubinfo>简介</pubinfo><makedate>2020-01-01</makedate></publish>";
    }

    public static File bookFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), GRADE_DIR + "/" + SUBJECT_DIR + "/" + name);
    }

    /** Writes a book with these entries (name to bytes) and returns its file. */
    public static File write(File file, Map<String, byte[]> entries) throws IOException {
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        try {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
        return file;
    }
}
