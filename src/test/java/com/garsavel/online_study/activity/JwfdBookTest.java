/*
 * Builds .JWFD books as ZIP files of stored entries under external storage, then walks from the
 * bookcase shelf to the study screen's contents. writeJwfd and englishBook are public and static,
 * so other tests can build the same book. openShowing drives an activity until a text appears,
 * idling the main looper between polls.
 */
package com.garsavel.online_study.activity;

import static com.garsavel.online_study.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.garsavel.online_study.nearme.gamecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A .JWFD book, read by the native JwfdEngine (its stand-in library reads a ZIP of stored
 * entries), from the bookcase to the book's contents.
 */
@RunWith(RobolectricTestRunner.class)
public class JwfdBookTest {
    static final String SHELF = "d:/同步辅导/英语|e:JWFD";

    /** Writes a book: a ZIP whose entries are stored, not compressed. */
    public static File writeJwfd(String rel, Map<String, String> entries) throws Exception {
        // rel is appended to the storage path as it is, so it must start with "/".
        File f = new File(Environment.getExternalStorageDirectory() + rel);
        f.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
        for (Map.Entry<String, String> e : entries.entrySet()) {
            // Entries under syn/ are encoded as GBK and all others as UTF-8.
            byte[] data = e.getValue().getBytes(e.getKey().startsWith("syn/") ? "GBK" : "UTF-8");
            ZipEntry entry = new ZipEntry(e.getKey());
            // A STORED entry needs its size and CRC set before putNextEntry; otherwise
            // ZipOutputStream throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        zip.close();
        return f;
    }

    /** A book: unit, lesson "Unit 1 Hello", its part 单词记忆 with the word list exercise syn/2001.xml. */
    public static Map<String, String> englishBook(String words) {
        // TreeMap writes the entries in name order: menu.xml, publish.xml, then syn/2001.xml.
        Map<String, String> book = new TreeMap<String, String>();
        book.put("publish.xml", "<publish><id>1233000112345</id><grade>七年级上</grade><subject>英语</subject>"
                + "<publisher>测试出版社</publisher><title>英语七年级上</title><pubinfo>测试用书</pubinfo>"
                + "<makedate>2020-01-01</makedate></publish>");
        // Three menu levels, unit → lesson → part, with the part holding exercise 2001, whose XML
        // is the syn/2001.xml entry.
        book.put("menu.xml", "<menus><menu id=\"u1\" name=\"第一单元\"><menu id=\"u1l1\" name=\"Unit 1 Hello\">"
                + "<menu id=\"u1l1w\" name=\"单词记忆\" type=\"单词记忆\"><exercise id=\"2001\" title=\"单词\"/>"
                + "</menu></menu></menu></menus>");
        book.put("syn/2001.xml", words);
        return book;
    }


    private static <T extends Activity> T openShowing(Class<T> cls, Intent intent, String text) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Up to 250 polls, each sleeping 20 ms and idling the looper for 20 ms, so the wait lasts
        // at least about 5 s before the assertion below reports the missing text.
        for (int i = 0; i < 250 && !shows(activity.getWindow().getDecorView(), text); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(cls.getSimpleName() + " shows " + text, shows(activity.getWindow().getDecorView(), text));
        return activity;
    }

    @Test
    public void bookcaseListsTheJwfdBookAndOpensItsContents() throws Exception {
        // "<root/>" serves as an empty word list; this test only opens the contents.
        writeJwfd("/同步辅导/英语/英语七年级上.JWFD", englishBook("<root/>"));
        // A file of that suffix that is no book is left off the shelf: the placeholder, then one book.
        FileOutputStream junk = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/同步辅导/英语/坏.JWFD"));
        junk.write("not a book".getBytes());
        junk.close();

        Intent toCase = new Intent(RuntimeEnvironment.getApplication(), BookCaseActivity.class).putExtra("StartArgs", SHELF);
        BookCaseActivity bookcase = openShowing(BookCaseActivity.class, toCase, "英语七年级上");
        // Slot 0 holds the placeholder and slot 1 the real book. An empty slot 2 shows that the
        // junk file was left off the shelf.
        assertTrue(bookcase.findViewById(R.id.button_2).isShown());
        assertFalse(bookcase.findViewById(R.id.button_3).isShown());
        bookcase.findViewById(R.id.button_2).performClick();
        Intent toStudy = shadowOf(bookcase).getNextStartedActivity();
        assertEquals(BookStudyActivity.class.getName(), toStudy.getComponent().getClassName());
        // The intent the bookcase started is reused as it is, so the study screen opens on the
        // same book.
        openShowing(BookStudyActivity.class, toStudy, "Unit 1 Hello");
    }
}
