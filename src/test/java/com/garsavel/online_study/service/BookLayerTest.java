/*
 * Builds a small book as a ZIP before every test and drives the app's book layer against it,
 * waiting by polling because the scan and the local resource server run on their own threads. Each
 * test's setUp writes 春.JXW into the scanned grade and subject folders. Scan tests read
 * UtilService's book map. Menu, exercise and resource tests first point WebService at the book
 * with setLocalPath and then walk its menu through section(). Server tests fetch URLs with get(),
 * which retries until the server listens, and read the body with readAll().
 */
package com.garsavel.online_study.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.NameCodeItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** The book layer: the scan in UtilService, WebService's book calls and the 8099 resource server. */
@RunWith(RobolectricTestRunner.class)
public class BookLayerTest {
    static final String BOOK_ID = "1231000112345";
    /**
     * Resource tests compare served bytes with this array byte for byte, so it is used both as
     * cover.jpg and as syn/p1.jpg.
     */
    static final byte[] PAGE_JPG = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};
    private File mBook;

    /**
     * A LinkedHashMap keeps insertion order, so TestBooks.write puts the entries into the ZIP in
     * exactly this order; syn/1001.xml matches exercise id 1001 in MENU_XML, and syn/p1.jpg is the
     * entry the resource tests ask for.
     */
    static Map<String, byte[]> bookEntries(String id, String grade, String title, String menuXml) throws IOException {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("cover.jpg", PAGE_JPG);
        entries.put("publish.xml", TestBooks.publishXml(id, grade, title).getBytes("UTF-8"));
        entries.put("menu.xml", menuXml.getBytes("UTF-8"));
        // Study data other than exams is GBK text.
        entries.put("syn/1001.xml", "<module title=\"春\" yuyin=\"chun.mp3\"><neirong>盼望着，盼望着</neirong></module>".getBytes("GBK"));
        entries.put("syn/p1.jpg", PAGE_JPG);
        return entries;
    }

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts with 春.JXW on storage; tests that add more
        // books write them under other file names next to it.
        mBook = TestBooks.write(TestBooks.bookFile("春.JXW"), bookEntries(BOOK_ID, "七年级上", "语文七年级上", TestBooks.MENU_XML));
    }

    /**
     * Idling the main looper lets MyApp's pending work run before the service is read; without it
     * getUtilService() can still be null.
     */
    private static UtilService utilService() {
        ShadowLooper.idleMainLooper();
        assertNotNull("MyApp binds UtilService", MyApp.getUtilService());
        return MyApp.getUtilService();
    }

    /** Waits (bounded) for the scan thread to list the book (in its map: findBook would scan itself). */
    private static BookItem waitForBook(UtilService service, String id, Runnable eachRound) throws InterruptedException {
        // Polls every 20 ms for at most 5 s; eachRound runs first in each round so a test can keep
        // prodding the scan, and a timeout returns null, which the caller's assertNotNull turns
        // into a failure.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            if (eachRound != null) {
                eachRound.run();
            }
            ShadowLooper.idleMainLooper();
            BookItem book = service.getLocalBookList().get(id);
            if (book != null) {
                return book;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void scanFindsTheBookWithItsPublishData() throws Exception {
        // A .JXW that is no book is passed over.
        FileOutputStream junk = new FileOutputStream(TestBooks.bookFile("坏.JXW"));
        junk.write("not a zip".getBytes());
        junk.close();

        // The junk file is written before the service is fetched, so the scan meets it; the size
        // check of 1 proves it was skipped rather than listed.
        BookItem book = waitForBook(utilService(), BOOK_ID, null);
        assertNotNull(book);
        assertEquals("语文七年级上", book.mName);
        assertEquals("七年级上", book.mGradeTerm);
        assertEquals("语文", book.mSubject);
        // Subject and publisher come from publish.xml's subject and publisher elements, not from
        // the file name.
        assertEquals("人教版", book.mPublishing);
        assertEquals(mBook.getPath(), book.mLocalPath);
        assertEquals(1, MyApp.getUtilService().getLocalBookList().size());
    }

    /** Having last studied a .JWFD book, the scan and the store lists still open the JXW books. */
    @Test
    public void jxwBooksAreFoundAfterAJwfdBookWasStudied() throws Exception {
        // The last studied book points at a .JWFD file that does not exist on storage; the scan
        // must still list 春.JXW, and the grade-term list must hold only its 七年级上.
        ConfigUtil.setLastStudyBook(MyApp.getInstance(), BookItem.build("{id:'1233000112345', book_name:'英语七年级上',"
                + " subject:'英语', grade_term:'七年级上', publishing:'', book_intro:'', icon_checksum:'', make_date:'',"
                + " res_path:'', local_path:'" + Environment.getExternalStorageDirectory() + "/同步辅导/英语/英语七年级上.JWFD'}"));
        assertNotNull(waitForBook(utilService(), BOOK_ID, null));
        assertEquals(1, WebService.getGradeTermList().size());
    }

    @Test
    public void mediaBroadcastRescansForNewBooks() throws Exception {
        final UtilService service = utilService();
        assertNotNull(waitForBook(service, BOOK_ID, null));
        // The second book uses the .JXWX suffix and its own id, so it appears in the map only
        // after a rescan.
        TestBooks.write(TestBooks.bookFile("数学.JXWX"), bookEntries("1232000112346", "七年级上", "数学", TestBooks.MENU_XML));
        final Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory()));
        BookItem added = waitForBook(service, "1232000112346", new Runnable() {
            public void run() {
                // Sent again on every polling round, so a broadcast that arrives before the file
                // is visible does not leave the test waiting for nothing.
                RuntimeEnvironment.getApplication().sendBroadcast(mounted);
            }
        });
        assertNotNull(added);
        // Two entries: the rescan adds the new book and keeps 春.JXW.
        assertEquals(2, service.getLocalBookList().size());
    }

    /** A caller walking the book list is not thrown out when a scan adds a book meanwhile. */
    @Test
    public void bookListBeingWalkedSurvivesAScanThatAddsABook() throws Exception {
        UtilService service = utilService();
        assertNotNull(waitForBook(service, BOOK_ID, null));
        // The iterator is taken before the second book is written, and next() is called only after
        // the scan has listed it.
        Iterator<BookItem> books = service.getLocalBookList().values().iterator();
        TestBooks.write(TestBooks.bookFile("数学.JXWX"), bookEntries("1232000112346", "七年级上", "数学", TestBooks.MENU_XML));
        long deadline = System.currentTimeMillis() + 5000;
        while (service.findBook("1232000112346") == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotNull(service.findBook("1232000112346"));
        assertEquals(BOOK_ID, books.next().mId);
    }

    /**
     * What BookStudyActivity does: open the book, read its menu by the book id (unit, lesson,
     * part), then a tapped lesson's menu by its id; returns the entry the exercise host opens.
     */
    private static MenuItem section() throws Exception {
        // Trace through MENU_XML: the book's menu has the single unit u1; its first child is
        // lesson u1l1 "1 春", whose first child is part u1l1p1 "课文".
        ArrayList<MenuItem> menus = WebService.getBookMenuList(BOOK_ID, 3);
        assertEquals(1, menus.size());
        assertEquals("第一单元", menus.get(0).mName);
        MenuItem lesson = menus.get(0).mSubMenuList.get(0);
        assertEquals("1 春", lesson.mName);
        assertEquals("课文", lesson.mSubMenuList.get(0).mName);
        // Children of u1l1 give part u1l1p1, then section u1l1p1s1, then entry u1l1p1s1e1 "课文朗读"
        // of type 同步学习, which holds exercise 1001.
        return WebService.getBookMenuList(lesson.mId, 4).get(0).mSubMenuList.get(0).mSubMenuList.get(0);
    }

    @Test
    public void menuComesFromTheBook() throws Exception {
        WebService.setLocalPath(mBook.getPath());
        MenuItem section = section();
        assertEquals("课文朗读", section.mName);
        assertEquals("同步学习", section.mType);
        assertEquals("1001", section.mSubExerciseList.get(0).mId);
        assertEquals("课文朗读", section.mSubExerciseList.get(0).mTitle);
        // A menu id gives that menu's children.
        assertEquals("1 春", WebService.getBookMenuList("u1", 3).get(0).mName);
    }

    @Test
    public void exerciseXmlComesFromTheBook() throws Exception {
        WebService.setLocalPath(mBook.getPath());
        ExerciseItem exercise = section().mSubExerciseList.get(0);
        // 0 means the exercise was read; its content is the GBK text of syn/1001.xml, from which
        // the module's title and yuyin attributes become mTitle and mSound.
        assertEquals(0, WebService.getExerciseDetailInfo(exercise));
        assertTrue(exercise.mContent, exercise.mContent.contains("<neirong>盼望着，盼望着</neirong>"));
        assertEquals("春", exercise.mTitle);
        assertEquals("chun.mp3", exercise.mSound);
        assertEquals("盼望着，盼望着", WebService.getExercisePage(exercise));
    }

    @Test
    public void resourceIsServedOnTheLocalServer() throws Exception {
        WebService.setLocalPath(mBook.getPath());
        ExerciseItem exercise = section().mSubExerciseList.get(0);
        WebService.getExerciseDetailInfo(exercise);
        // The URL names the server's getResource endpoint with the book's path; GETting it must
        // return exactly the bytes of syn/p1.jpg.
        String url = exercise.getResUrl("p1.jpg");
        assertTrue(url, url.startsWith("http://127.0.0.1:8099/wtb/getResource?path="));
        HttpURLConnection conn = get(url);
        assertEquals(200, conn.getResponseCode());
        assertArrayEquals(PAGE_JPG, readAll(conn.getInputStream()));
    }

    /** Click-read public resources sit in a folder named by the first six characters, or the whole of a shorter name. */
    @Test
    public void clickReadPublicUrlAlsoForShortNames() throws Exception {
        ExerciseItem item = ExerciseItem.build(new JSONObject("{id:'1', title:'t', res_path:'http://books.example/book/7'}"), null);
        assertEquals("http://books.example/ClickReadPublic/mp3/P200a0/P200a01.mp3", item.getClickReadPublicResUrl("P200a01.mp3"));
        assertEquals("http://books.example/ClickReadPublic/mp3/a.mp3/a.mp3", item.getClickReadPublicResUrl("a.mp3"));
    }

    @Test
    public void missingResourceGives404AndMissingParameter403() throws Exception {
        WebService.setLocalPath(mBook.getPath());
        String base = "http://127.0.0.1:8099/wtb/getResource?path=" + Uri.encode(mBook.getPath());
        // p9.jpg is not in the book, so 404; with no id parameter at all the server answers 403.
        assertEquals(404, get(base + "&id=p9.jpg").getResponseCode());
        assertEquals(403, get(base).getResponseCode());
    }

    @Test
    public void missingBookOrExerciseGivesNothing() throws Exception {
        WebService.setLocalPath(mBook.getPath());
        ExerciseItem exercise = section().mSubExerciseList.get(0);
        // The book has no syn/1002.xml, so reading fails with -5 instead of 0.
        exercise.mId = "1002";
        assertEquals(-5, WebService.getExerciseDetailInfo(exercise));

        WebService.setLocalPath(new File(mBook.getParentFile(), "无.JXW").getPath());
        assertNull(WebService.getBookMenuList(BOOK_ID, 3));
        assertNull(WebService.getLocalRes(mBook.getPath() + "/p1.jpg"));
        // The path parameter still names the real book, yet the request gives 404 once
        // WebService's local path points at a missing file.
        assertEquals(404, get("http://127.0.0.1:8099/wtb/getResource?path=" + Uri.encode(mBook.getPath())
                + "&id=p1.jpg").getResponseCode());
    }

    @Test
    public void badMenuXmlGivesNoMenu() throws Exception {
        // The menu element is never closed, so menu.xml does not parse.
        File bad = TestBooks.write(TestBooks.bookFile("坏目录.JXW"),
                bookEntries(BOOK_ID, "七年级上", "坏目录", "<menus><menu id=\"u1\" name=\"第一单元\"></menus>"));
        WebService.setLocalPath(bad.getPath());
        assertNull(WebService.getBookMenuList(BOOK_ID, 3));
        // The book's other data still reads.
        assertArrayEquals(PAGE_JPG, WebService.getLocalRes(bad.getPath() + "/p1.jpg"));
    }

    @Test
    public void bookStoreListsComeFromTheBooksFound() throws Exception {
        TestBooks.write(TestBooks.bookFile("八上.JXW"), bookEntries("1231000212345", "八年级上", "语文八年级上", TestBooks.MENU_XML));

        ArrayList<NameCodeItem> grades = WebService.getGradeTermList();
        assertEquals(2, grades.size());
        assertEquals(1, WebService.getSubjectList().size());
        // Grade terms are not assumed to come in any order, so the eighth-grade item is picked by
        // name.
        NameCodeItem eighth = "八年级上".equals(grades.get(0).mName) ? grades.get(0) : grades.get(1);
        ArrayList<BookItem> books = WebService.getBookList(eighth, null, null);
        assertEquals(1, books.size());
        assertEquals("语文八年级上", books.get(0).mName);
        // Null filters select every book found: 春.JXW and 八上.JXW.
        assertEquals(2, WebService.getBookList(null, null, null).size());
    }

    /** GET from the app's own server, which MyApp starts on its own thread: retried until it listens. */
    static HttpURLConnection get(String url) throws Exception {
        // Only ConnectException is retried, every 50 ms, until 5 s have passed; other I/O errors
        // go straight to the caller, and the response code is read by the caller.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(5000);
            try {
                conn.connect();
                return conn;
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4 KB chunks until end of stream, then closes the stream, so callers need not
        // close it.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
