/*
 * Drives the book store screens under Robolectric against the local TestServer. It covers grade,
 * subject and publisher filtering, search from hot keys, and a download that then shows up in the
 * download list, the bookcase and the study screens. Each test builds its Activities with setup()
 * and clicks their views. waitFor idles the main looper while worker threads answer. currentList
 * reaches the ListView of the pager's current page through the activity's static adapter. The
 * expected names and counts are those of the stub server's catalogue.
 */
package com.garsavel.online_study.activity;

import static com.garsavel.online_study.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.database.DatabaseUtil;
import com.garsavel.online_study.database.DownBean;
import com.garsavel.online_study.model.BookStoreItem;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.SettingEntry;
import com.welsara.engine.jhtwebdtb.WebDtbEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.TestServer;

/**
 * The book store against stubs/server (sync.example, sync.textbook.example): the grade/subject
 * lists, the search with its hot keys, and a download into the folder the bookcase scans.
 */
@RunWith(RobolectricTestRunner.class)
public class BookStoreServerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Started before every test, so the server is up before any Activity sends its first
        // request.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private interface Check {
        boolean ok();
    }

    /**
     * Each round sleeps 20 ms so worker threads can progress, then runs 20 ms of main-looper work.
     * That gives up to 500 rounds, about 10 s of sleep in all. The final check names what never
     * happened.
     */
    private static void waitFor(String what, Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.ok(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, check.ok());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to BookStoreItem, so an adapter holding anything else
            // throws.
            names.add(((BookStoreItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** The list of the pager's current page. */
    private static ListView currentList(BookStoreActivity2 store) {
        ViewPager pager = (ViewPager) store.findViewById(R.id.pager);
        // instantiateItem at the current position hands back that page's fragment, whose view
        // holds the list.
        Fragment page = (Fragment) BookStoreActivity2.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return (ListView) page.getView().findViewById(R.id.book_list);
    }

    @Test
    public void homeFiltersByGradeAndSubjectAndDownloadsOnWifiIntoTheBookcaseFolder() throws Exception {
        BookStoreActivity2 store = Robolectric.buildActivity(BookStoreActivity2.class,
                new Intent(app, BookStoreActivity2.class)).setup().get();
        // The unfiltered first page lists 12 books.
        assertEquals(12, currentList(store).getAdapter().getCount());

        // This opens the filter popup and picks grade item 1 and subject item 2. Idling the looper
        // then lets the refreshed list be posted before currentList reads it again.
        store.findViewById(R.id.check_select).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.response_grade_text_1).performClick();
        popup.getContentView().findViewById(R.id.response_articleitem_text_2).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = currentList(store);
        assertEquals(Arrays.asList("一年级数学上册", "一年级数学上册(北师大版)"), names(list.getAdapter()));

        BookStoreItem book = (BookStoreItem) list.getAdapter().getItem(0);
        // The row view comes from the adapter with no convertView, and its download label acts on
        // item 0.
        final TextView download = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_download);
        File file = new File(Environment.getExternalStorageDirectory(), "同步学习/数学/一年级数学上册.JXW");
        // Without Wi-Fi, the first click only raises an alert mentioning WiFi, and no file is
        // written.
        download.performClick();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("WiFi"));
        assertFalse(file.exists());

        // With Wi-Fi marked connected, the same click downloads.
        wifi();
        download.performClick();
        waitFor("download finished", new Check() {
            @Override
            public boolean ok() {
                return "已下载".contentEquals(download.getText());
            }
        });
        // The file's byte length must equal the size the catalogue reported, parsed as a long.
        assertEquals(Long.parseLong(book.getSize()), file.length());
        WebDtbEngine engine = new WebDtbEngine();
        // Opening the file with WebDtbEngine and finding the book's id in its publish XML shows
        // that the download is the book that was asked for. The engine is closed afterwards.
        assertTrue(engine.open(file.getPath()));
        assertTrue(new String(engine.getPublishXml(), "UTF-8").contains("<id>" + book.getBookid() + "</id>"));
        engine.close();
        // The download is also recorded in the database, with this book as its first entry.
        List<DownBean> downs = new DatabaseUtil(app).findDown();
        assertEquals("一年级数学上册", downs.get(0).getBookName());
    }

    private void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected, available network of TYPE_WIFI with the shadow connectivity
        // manager.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The first child of list showing text, or null. */
    private static View row(ListView list, String text) {
        // Only the rows the ListView has laid out are its children, so a row that is not on screen
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A downloaded book: in 已下载, on its subject's bookcase; 学习 opens its contents, a lesson the exercise host (its left menu; XBookStudyActivity's tabs). */
    @Test
    public void downloadedBookIsListedAndStudyOpensItsLessonsAndTheirExercises() throws Exception {
        // Wi-Fi comes first, so the click downloads at once instead of raising the WiFi alert.
        wifi();
        final BookStoreActivity2 store = Robolectric.buildActivity(BookStoreActivity2.class,
                new Intent(app, BookStoreActivity2.class)).setup().get();
        ListView list = currentList(store);
        View item = list.getAdapter().getView(0, null, list);
        final TextView download = (TextView) item.findViewById(R.id.tv_download);
        download.performClick();
        waitFor("download finished", () -> "已下载".contentEquals(download.getText()));

        final BookStoreDownloadActivity downloads = Robolectric.buildActivity(BookStoreDownloadActivity.class,
                new Intent(app, BookStoreDownloadActivity.class)).setup().get();
        waitFor("listed in 已下载", () -> shows(downloads.getWindow().getDecorView(), "一年级语文上册"));
        // The bookcase is started with a StartArgs extra naming the 同步学习/语文 folder that the
        // download went to.
        final BookCaseActivity bookcase = Robolectric.buildActivity(BookCaseActivity.class, new Intent(app,
                BookCaseActivity.class).putExtra("StartArgs", "d:/同步学习/语文|e:JXW")).setup().get();
        waitFor("on the bookcase", () -> shows(bookcase.getWindow().getDecorView(), "一年级语文上册"));

        // The 学习 button of the same row is clicked. The shadow records the Activity it asks to
        // start, and getNextStartedActivity consumes that intent to build BookStudyActivity.
        item.findViewById(R.id.btn_subscribe).performClick();
        waitFor("学习 starts the contents", () -> shadowOf(store).peekNextStartedActivity() != null);
        BookStudyActivity study = Robolectric.buildActivity(BookStudyActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        final ListView left = (ListView) study.findViewById(R.id.left_page);
        waitFor("the lesson row", () -> row(left, "第1课") != null);
        View lesson = row(left, "第1课");
        // A DOWN at time 0 and an UP at 10 ms, both at (1,1), tap the row through its touch
        // handling, which performClick would bypass.
        lesson.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        lesson.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the row starts the exercise host", () -> shadowOf(study).peekNextStartedActivity() != null);
        Intent toHost = shadowOf(study).getNextStartedActivity();
        assertEquals(BookExerciseActivity.class.getName(), toHost.getComponent().getClassName());
        final BookExerciseActivity host = Robolectric.buildActivity(BookExerciseActivity.class, toHost).setup().get();
        waitFor("the section's page", () -> shows(host.getWindow().getDecorView(), "课文朗读"));
        // the left menu: the lesson's sections as headings, their typed entries as rows
        ListAdapter menu = ((ListView) host.findViewById(R.id.menu_listview)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < menu.getCount(); i++) {
            // The menu mixes String headings with SettingEntry rows, so each item is read
            // according to its type.
            Object row = menu.getItem(i);
            rows.add(row instanceof SettingEntry ? ((SettingEntry) row).getText() : (String) row);
        }
        assertEquals(Arrays.asList("课文", "课文朗读", "练习", "课后练习"), rows);
        // the other host, XBookStudyActivity, makes those entries its tabs
        XBookStudyActivity xbook = Robolectric.buildActivity(XBookStudyActivity.class, new Intent(app,
                XBookStudyActivity.class).putExtra("StartArgs", "f:/同步学习/语文/一年级语文上册.JXW")).setup().get();
        final RadioGroup tabs = (RadioGroup) xbook.findViewById(R.id.radiogroup);
        waitFor("the lesson's tabs", () -> tabs.getChildCount() == 2);
        assertEquals("课后练习", ((TextView) tabs.getChildAt(1)).getText().toString());
    }

    @Test
    public void publisherRowListsTheCataloguesPublishersAndFiltersByThem() throws Exception {
        BookStoreActivity2 store = Robolectric.buildActivity(BookStoreActivity2.class,
                new Intent(app, BookStoreActivity2.class)).setup().get();
        store.findViewById(R.id.check_select).performClick();
        // The publisher row sits in the filter popup and is filled asynchronously. Waiting for
        // more than one child means the publishers have arrived.
        final ViewGroup row = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.publisher_container);
        waitFor("the publishers", () -> row.getChildCount() > 1);
        List<String> publishers = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            publishers.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("全部", "人教版", "北师大版", "外研版", "教科版"), publishers);
        // Child 2 is 北师大版, so only that publisher's books remain.
        row.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("一年级数学上册(北师大版)", "三年级数学上册(北师大版)"),
                names(currentList(store).getAdapter()));
    }

    @Test
    public void searchShowsTenHotKeysAndPagesThroughEveryMatch() throws Exception {
        final BookStoreSearchActivity search = Robolectric.buildActivity(BookStoreSearchActivity.class,
                new Intent(app, BookStoreSearchActivity.class)).setup().get();
        final ViewGroup hot = (ViewGroup) search.findViewById(R.id.tv_hot);
        waitFor("hot keys", new Check() {
            @Override
            public boolean ok() {
                return hot.getChildCount() > 0;
            }
        });
        assertEquals(10, hot.getChildCount());
        // Hot key 3 reads 人教版, and clicking a key copies its text into the search box.
        View publisherKey = hot.getChildAt(3);
        assertEquals("人教版", ((TextView) publisherKey).getText().toString());
        publisherKey.performClick();
        assertEquals("人教版", ((EditText) search.findViewById(R.id.edit)).getText().toString());

        // The results adapter is only set once the search answer has arrived, hence the wait on a
        // non-null adapter.
        search.findViewById(R.id.tv_search).performClick();
        final ListView results = (ListView) search.findViewById(R.id.book_list);
        waitFor("search results", new Check() {
            @Override
            public boolean ok() {
                return results.getAdapter() != null;
            }
        });
        // eight books over two pages of five (startid moves past the last id of a page)
        assertEquals(Arrays.asList("一年级语文上册", "一年级数学上册", "二年级语文上册", "二年级数学上册",
                "七年级数学上册", "七年级英语上册", "八年级物理上册", "九年级化学上册"), names(results.getAdapter()));
        // A finished search is saved as History in the bookSearchRecord preferences.
        assertNotNull(search.getSharedPreferences("bookSearchRecord", Context.MODE_PRIVATE).getString("History", null));
    }
}
