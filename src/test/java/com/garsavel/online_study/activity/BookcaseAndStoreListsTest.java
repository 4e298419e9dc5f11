/*
 * Robolectric tests that write small books under external storage, open the bookcase and book
 * store screens on them, and wait until the window shows the expected names. Before each test,
 * setUp writes two books into one directory. The tests then drive the screens with clicks and
 * dialog confirmations, running posted work with ShadowLooper. The helpers shows and waitShows
 * search the view tree for a visible TextView with an exact text, and slot turns a name into the
 * index shared by TEXTS, BUTTONS and BOXES. The store tests also add DatabaseUtil rows and wait
 * for MyApp's UtilService scan to find the first book before they open the download list.
 */
package com.garsavel.online_study.activity;

import static com.garsavel.online_study.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.Screens.Check;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookListAdapter;
import com.garsavel.online_study.adapter.BookShelfAdapter;
import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.TestBooks;
import com.garsavel.online_study.util.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bookcase's shelf/list switch, its add tile, a .ptb book, its edit-mode delete of a local
 * book and the shelf it saves, and the book store's
 * collected and downloaded lists, filled the way BookstoreHomeAdapter writes its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BookcaseAndStoreListsTest {

    /**
     * StartArgs value for the bookcase. Its path and suffix match where writeBook puts books
     * (同步学习/数学, .JXW).
     */
    private static final String SHELF = "d:/同步学习/数学|e:JXW";

    /**
     * Reset by setUp before every test, so no test sees another's activity state.
     */
    private Application app;
    /**
     * Kept so the delete test can check on disk which book file is gone.
     */
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The two ids differ only in their last digit, and the store tests look up this first id.
        first = writeBook("1412111061411160003", "一年级数学");
        second = writeBook("1412111061411160004", "二年级数学");
    }

    /** A book under <sdcard>/同步学习/数学/, named by its title (where the store saves downloads). */
    private static File writeBook(String id, String title) throws Exception {
        // The title is concatenated into the XML unescaped, so titles passed here must be plain
        // text without markup characters.
        String publish = "<publish><id>" + id + "</id><grade>一年级上</grade><subject>数学</subject>"
                + "<publisher>测试出版社</publisher><title>" + title + "</title><pubinfo>测试用书</pubinfo>"
                + "<makedate>2020-01-01</makedate></publish>";
        // LinkedHashMap keeps insertion order, so TestBooks.write receives publish.xml before
        // menu.xml.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", publish.getBytes("UTF-8"));
        entries.put("menu.xml", TestBooks.MENU_XML.getBytes("UTF-8"));
        // The file is named by its title, so the bookcase's file-based name for a book matches the
        // title checks used by the tests.
        return TestBooks.write(new File(Environment.getExternalStorageDirectory(),
                "同步学习/数学/" + title + ".JXW"), entries);
    }

    /** A visible TextView under view shows this text. */
    private static boolean shows(View view, String text) {
        // An invisible view hides its whole subtree, even children that are themselves VISIBLE.
        // Only the view passed in is checked, not its ancestors.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The match is exact equality, so a label that merely contains the text does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Depth-first search; the first matching descendant ends the walk with true.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Polls through Screens.waitFor, re-checking the activity's whole decor view each time and
     * labelling the wait with the activity class and the text.
     */
    private static void waitShows(final Activity activity, final String text) throws InterruptedException {
        waitFor(activity.getClass().getSimpleName() + " shows " + text, new Check() {
            public boolean ok() {
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    /**
     * Three parallel arrays indexed by slot 0–4, one entry for each of the five places on a shelf
     * row: name text, cover button and edit-mode tick box.
     */
    private static final int[] TEXTS = {R.id.text_1, R.id.text_2, R.id.text_3, R.id.text_4, R.id.text_5};
    private static final int[] BUTTONS = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5};
    private static final int[] BOXES = {R.id.delete_button1, R.id.delete_button2, R.id.delete_button3,
            R.id.delete_button4, R.id.delete_button5};

    @Test
    public void bookcaseSwitchesStyleAndDeletesALocalBook() throws Exception {
        // An empty file with the .ptb suffix is enough for the bookcase to list it by its file
        // name.
        new File(first.getParentFile(), "三年级.ptb").createNewFile();
        // setup() takes the activity through create, start and resume, so the shelf starts loading
        // at once.
        ActivityController<BookCaseActivity> controller = Robolectric.buildActivity(BookCaseActivity.class,
                new Intent(app, BookCaseActivity.class).putExtra("StartArgs", SHELF)).setup();
        BookCaseActivity bookcase = controller.get();
        waitShows(bookcase, "一年级数学");
        waitShows(bookcase, "二年级数学");
        ListView shelf = (ListView) bookcase.findViewById(R.id.coverFlow);
        ListView list = (ListView) bookcase.findViewById(R.id.books_list);
        assertTrue(shelf.getAdapter() instanceof BookShelfAdapter);
        // The add tile, two books and the .ptb book fill one row of five; the .ptb opens its reader.
        assertEquals(1, shelf.getCount());
        // Clicks the cover button in whichever slot shows 三年级.ptb, so the test does not depend on
        // the order of slots within the row.
        shelf.getChildAt(0).findViewById(BUTTONS[slot(shelf.getChildAt(0), "三年级.ptb")]).performClick();
        // getNextStartedActivity removes the intent it returns, so the later check sees only the
        // list click's start.
        assertEquals("jxw.study.synstudy.SynBookListActivity", shadowOf(bookcase).getNextStartedActivity().getComponent().getClassName());

        View toggle = bookcase.findViewById(R.id.check_list_book);
        toggle.performClick();
        // Runs the work posted by the toggle before the visibility checks; without it, the views
        // could still be in their old state.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, shelf.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter() instanceof BookListAdapter);
        waitShows(bookcase, "二年级数学");
        // Position 0 is clicked with a null view. The list's first entry then starts the video
        // MainActivity.
        list.performItemClick(null, 0, 0);
        assertEquals("com.garsavel.mskt.video.MainActivity", shadowOf(bookcase).getNextStartedActivity().getComponent().getClassName());
        // A second click on the same toggle brings the shelf back and hides the list.
        toggle.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, shelf.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // Edit mode: tick the second book's box on the shelf and confirm the dialog.
        bookcase.findViewById(R.id.book_list_edit).performClick();
        // Edit mode must be applied before the row is read, so that the row's tick boxes are in
        // place.
        ShadowLooper.idleMainLooper();
        View row = shelf.getChildAt(0);
        // Ticking a box opens the confirmation dialog, which is taken as the latest AlertDialog
        // and confirmed through tv_determine.
        row.findViewById(BOXES[slot(row, "二年级数学")]).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getWindow().getDecorView().findViewById(R.id.tv_determine).performClick();
        ShadowLooper.idleMainLooper();

        // The delete reaches the file on disk: only the ticked book's file is removed, and the
        // other book stays.
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertFalse(shows(shelf, "二年级数学"));
        assertTrue(shows(shelf, "一年级数学"));
        // Started without StartArgs, the bookcase shows the shelf it saved when it stopped.
        controller.pause().stop();
        // A fresh controller built with no intent, so the shelf can come only from what the first
        // bookcase saved when it stopped.
        waitShows(Robolectric.buildActivity(BookCaseActivity.class).setup().get(), "一年级数学");
    }

    /** 全选 then 删除 in edit mode takes every book of the shelf's row of five, its last slots too. */
    @Test
    public void selectAllAndDeleteTakeTheWholeRow() throws Exception {
        // Two .ptb files plus the two books of setUp make four books; with the add tile they fill
        // every slot of the single row.
        new File(first.getParentFile(), "三年级.ptb").createNewFile();
        new File(first.getParentFile(), "四年级.ptb").createNewFile();
        BookCaseActivity bookcase = Robolectric.buildActivity(BookCaseActivity.class,
                new Intent(app, BookCaseActivity.class).putExtra("StartArgs", SHELF)).setup().get();
        // Waits for both a .ptb name and a book title, so all four entries are loaded before edit
        // mode starts.
        waitShows(bookcase, "四年级.ptb");
        waitShows(bookcase, "二年级数学");
        bookcase.findViewById(R.id.book_list_edit).performClick();
        ShadowLooper.idleMainLooper();
        // download1 is clicked as 全选 and delete as 删除. Here no dialog is confirmed; only the
        // looper is idled.
        bookcase.findViewById(R.id.download1).performClick();
        bookcase.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        View shelf = bookcase.findViewById(R.id.coverFlow);
        // Each name is the assertion message, so a failure names the book that stayed.
        for (String name : new String[] {"一年级数学", "二年级数学", "三年级.ptb", "四年级.ptb"}) {
            assertFalse(name, shows(shelf, name));
        }
    }

    /** The slot of row whose visible name is this text. */
    private static int slot(View row, String text) {
        // The loop has no bound. A text absent from the row drives i past TEXTS and throws
        // ArrayIndexOutOfBoundsException, which fails the test, so callers must pass a name that
        // is on the row.
        for (int i = 0; ; i++) {
            if (shows(row.findViewById(TEXTS[i]), text)) {
                return i;
            }
        }
    }

    @Test
    public void storeListsCollectedAndDownloadedBooks() throws Exception {
        DatabaseUtil db = new DatabaseUtil(app);
        // A collected row for the first book's id. The collect screen must list it by its title.
        db.Insert("101", "1412111061411160003", "一年级数学", "测试出版社", "1048576", 1);
        waitShows(Robolectric.buildActivity(BookStoreCollectActivity.class,
                new Intent(app, BookStoreCollectActivity.class)).setup().get(), "一年级数学");

        // Downloaded rows: one whose book the scan found on disk, one whose file is gone.
        db.insertDwon("101", "1412111061411160003", "一年级数学", "测试出版社", "1048576", 1);
        // Id …169999 has no file on disk, so the scan never finds it. The download screen must
        // leave this row out.
        db.insertDwon("102", "1412111061411169999", "三年级数学", "测试出版社", "1048576", 1);
        ShadowLooper.idleMainLooper();
        assertNotNull("MyApp binds UtilService", MyApp.getUtilService());
        // Waits until the scan has indexed the first book, so the download screen can match its
        // row to a file.
        waitFor("the scan lists the book", new Check() {
            public boolean ok() {
                return MyApp.getUtilService().findBook("1412111061411160003") != null;
            }
        });
        BookStoreDownloadActivity downloads = Robolectric.buildActivity(BookStoreDownloadActivity.class,
                new Intent(app, BookStoreDownloadActivity.class)).setup().get();
        waitShows(downloads, "一年级数学");
        assertFalse(shows(downloads.getWindow().getDecorView(), "三年级数学"));
    }

    /** The download manager, rebuilt as after a rotation, lists its books again. */
    @Test
    public void downloadListsComeBackWhenTheScreenIsRebuilt() throws Exception {
        // Only a downloaded row is needed here; no collected row is added.
        new DatabaseUtil(app).insertDwon("101", "1412111061411160003", "一年级数学", "测试出版社", "1048576", 1);
        // The check tolerates a service that is not yet bound by testing for null first.
        waitFor("the scan lists the book", () -> MyApp.getUtilService() != null
                && MyApp.getUtilService().findBook("1412111061411160003") != null);
        ActivityController<BookStoreDownloadActivity> downloads = Robolectric.buildActivity(
                BookStoreDownloadActivity.class, new Intent(app, BookStoreDownloadActivity.class)).setup();
        // recreate() destroys the activity and builds a new one, the same path a rotation takes.
        waitShows(downloads.recreate().get(), "一年级数学");
    }

    /** A shelf row bound to a book of a subject without a cover keeps no cover of the row it recycles. */
    @Test
    public void recycledShelfRowShowsNoOtherBooksCover() {
        ArrayList<BookItem> books = new ArrayList<BookItem>();
        // Five 数学 books and one 音乐, with mId and mName set to subject plus index: 数学0–数学4 and 音乐5.
        // With five per row, position 0 holds the five 数学 books and position 1 holds only 音乐5, in
        // slot 0.
        for (String subject : new String[] {"数学", "数学", "数学", "数学", "数学", "音乐"}) {
            BookItem book = new BookItem();
            book.mId = book.mName = subject + books.size();
            book.mSubject = subject;
            books.add(book);
        }
        BookShelfAdapter shelf = new BookShelfAdapter(app, null);
        shelf.setList(books);
        // Position 0's slot 0 is a 数学 book, so its cover button gets a drawable.
        View row = shelf.getView(0, null, new ListView(app));
        assertNotNull(((ImageView) row.findViewById(R.id.button_1)).getDrawable());
        // The same row view is passed back as convertView for position 1, whose first book has a
        // subject without a cover. The drawable left from position 0 must be cleared.
        shelf.getView(1, row, new ListView(app));
        assertNull(((ImageView) row.findViewById(R.id.button_1)).getDrawable());
    }

    /** The old store's publisher group names the publishers of the books found, not their titles. */
    @Test
    public void oldStoreListsThePublishersOfTheBooksFound() throws Exception {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class,
                new Intent(app, BookStoreActivity.class)).setup().get();
        final ExpandableListView groups = (ExpandableListView) store.findViewById(R.id.name_grouping_exp_listview);
        // The adapter is set once the filter groups have loaded; expanding earlier could fail.
        waitFor("the filter groups", () -> groups.getExpandableListAdapter() != null);
        // Group index 2 is the publisher group. The publisher name must appear in it, and a book
        // title must not.
        groups.expandGroup(2);
        waitFor("the publishers", () -> shows(groups, "测试出版社"));
        assertFalse(shows(groups, "一年级数学"));
    }
}
