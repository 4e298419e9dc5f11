package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garsavel.online_study.activity.AncientPoemsActivity;
import com.garsavel.online_study.activity.AncientPoemsExerciseActivity;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.activity.XBookStudyActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.TestBooks;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.AncientPoemsShowView;
import com.garsavel.online_study.view.XSyncShowView;

import org.dom4j.DocumentHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The 同步学习 pages (SyncShowPage, NSyncShowPage), the poem page and the 语文讲解 page on the
 * exercise XML of a ZIP test book: each page loads its lesson's exercises through the book layer
 * (readyLoad) and renders them into html/SyncShow.html or html/XSyncShow.html in its WebView.
 * The hosts close after their licence dialog, so each page is built as makeNewPage builds it,
 * (host, null): in a plain Activity, or, for the pages whose constructor casts to their host
 * class, in a host instance that is attached but not created (onCreate runs the licence check).
 * ExpandedSearchPage and KnowledgeSearchPage have no content of their own (layout 0, empty
 * callbacks) and are not tested here.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncPagesTest {

    private static final String MENU = "<menus><menu id=\"u1\" name=\"第一单元\">"
            + "<menu id=\"l1\" name=\"1 春\" type=\"同步学习\"><exercise id=\"1001\" title=\"课文\" res_path=\"\"/>"
            + "<exercise id=\"1002\" title=\"知识\" res_path=\"\"/></menu>"
            + "<menu id=\"l2\" name=\"静夜思\" type=\"同步学习\"><exercise id=\"2001\" title=\"原文\" res_path=\"\"/>"
            + "<exercise id=\"2002\" title=\"注释\" res_path=\"\"/></menu>"
            + "<menu id=\"l3\" name=\"2 济南的冬天\" type=\"语文讲解\"><exercise id=\"3001\" title=\"讲解\" res_path=\"\"/></menu>"
            + "</menu></menus>";

    private Activity plainHost;

    @Before
    public void setUp() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", TestBooks.publishXml("1231000112345", "七年级上", "语文七年级上").getBytes("UTF-8"));
        entries.put("menu.xml", MENU.getBytes("UTF-8"));
        entries.put("syn/1001.xml", gbk("<module type=\"同步学习\" title=\"春\">"
                + "<duan><neirong>盼望着，盼望着</neirong></duan></module>"));
        entries.put("syn/1002.xml", gbk("<module type=\"同步学习\" title=\"知识\">"
                + "<xiangjie><zhishi><biaoti>比喻</biaoti></zhishi></xiangjie></module>"));
        entries.put("syn/2001.xml", gbk("<module title=\"静夜思\"><shi><neirong>床前明月光</neirong></shi></module>"));
        entries.put("syn/2002.xml", gbk("<module title=\"注释\"><shi><neirong>疑：好像</neirong></shi></module>"));
        entries.put("syn/3001.xml", gbk("<module type=\"语文讲解\" title=\"济南的冬天\"><yuyin>dt.mp3</yuyin><zhengwen>"
                + "<juzi><neirong>对于一个在北平住惯的人</neirong><yuyin time=\"00:01.00\" endtime=\"00:04.00\"/></juzi>"
                + "</zhengwen></module>"));
        WebService.setLocalPath(TestBooks.write(TestBooks.bookFile("语文.JXW"), entries).getPath());
        plainHost = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AncientPoemsActivity.IS_GSC = false;
        XBookStudyActivity.showTitle = false;
    }

    private static byte[] gbk(String s) throws Exception {
        return s.getBytes("GBK");
    }

    /** The lesson's menu entry as the hosts read it from the book. */
    private static MenuItem lesson(String id) throws Exception {
        for (MenuItem m : WebService.getBookMenuList("u1", 3)) {
            if (m.mId.equals(id)) return m;
        }
        throw new AssertionError("no lesson " + id);
    }

    /**
     * The host's readyLoad of the lesson's exercises, run until the page shows the lesson's name
     * in its title view (onDetailInfoLoadOK sets it from the first exercise's menu entry).
     */
    private static void load(ExercisePage page, String lessonId, int titleId) throws Exception {
        MenuItem lesson = lesson(lessonId);
        page.readyLoad(lesson.mSubExerciseList);
        for (int i = 0; i < 250 && text(page, titleId).isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(lesson.mName, text(page, titleId));
    }

    private static String html(WebView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        assertNotNull("nothing loaded", data);
        assertEquals("file:///android_asset/html/", data.baseUrl);
        return data.data;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The titles of the tab strip. */
    private static String tabs(View page) {
        ViewGroup strip = (ViewGroup) page.findViewById(R.id.text_tab_layout);
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return titles.toString();
    }

    /** BookExerciseActivity's default page: one SyncShowView per exercise, a tab per exercise. */
    @Test
    public void syncShowPageRendersEachExercise() throws Exception {
        BookExerciseActivity host = Robolectric.buildActivity(BookExerciseActivity.class).get();
        SyncShowPage page = new SyncShowPage(host, null);
        load(page, "l1", R.id.title_textview);
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager_content);
        assertEquals(2, pager.getAdapter().getCount());
        String html = html((WebView) pager.getAdapter().instantiateItem(pager, 0));
        assertTrue(html, html.contains("<h3>春</h3>") && html.contains("盼望着，盼望着"));
        html = html((WebView) pager.getAdapter().instantiateItem(pager, 1));
        assertTrue(html, html.contains("<h3>知识</h3>") && html.contains("比喻"));
        assertEquals("[春, 知识]", tabs(page));
        page.onDestroy();
    }

    /** XBookStudyActivity's default page draws item 0 into the host's XSyncShowView. */
    @Test
    public void nSyncShowPageRendersIntoTheHostsView() throws Exception {
        XBookStudyActivity.showTitle = true;
        NSyncShowPage page = new NSyncShowPage(plainHost, null);
        XSyncShowView view = new XSyncShowView(plainHost);
        page.setSynshow(view);
        load(page, "l1", R.id.title_textview);
        String html = html(view);
        assertTrue(html, html.contains("<h3>春</h3>") && html.contains("盼望着，盼望着"));
        assertTrue(html, !html.contains("比喻"));
        page.onDestroy();
    }

    /** A poem (IS_GSC, set by the poem catalogue): one view per section, a tab per section. */
    @Test
    public void poemPageShowsEachSection() throws Exception {
        AncientPoemsActivity.IS_GSC = true;
        AncientPoemsExerciseActivity host = Robolectric.buildActivity(AncientPoemsExerciseActivity.class).get();
        AncientPoemsShowPage page = new AncientPoemsShowPage(host, null);
        load(page, "l2", R.id.ancient_title);
        ViewPager pager = (ViewPager) page.findViewById(R.id.pager_content);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(html((WebView) pager.getAdapter().instantiateItem(pager, 0)).contains("床前明月光"));
        assertTrue(html((WebView) pager.getAdapter().instantiateItem(pager, 1)).contains("疑：好像"));
        assertEquals("[静夜思, 注释]", tabs(page));
        page.onDestroy();
    }

    /** A module without a title still shows its text, in the poem view and in XSyncShowView. */
    @Test
    public void moduleWithoutTitleShowsItsText() throws Exception {
        String module = "<module><shi><neirong>床前明月光</neirong></shi></module>";
        AncientPoemsShowView poem = new AncientPoemsShowView(plainHost);
        poem.setRootElement(new ExerciseItem(), DocumentHelper.parseText(module).getRootElement());
        assertTrue(html(poem).contains("床前明月光"));
        XSyncShowView sync = new XSyncShowView(plainHost);
        sync.setRootElement(new ExerciseItem(), DocumentHelper.parseText(module).getRootElement());
        assertTrue(html(sync).contains("床前明月光"));
    }

    /** 语文讲解: the sentence text in its juzi span inside ChineseExplain.html. */
    @Test
    public void chineseExplainPageRendersTheSentences() throws Exception {
        ChineseExplainPage page = new ChineseExplainPage(plainHost, null);
        load(page, "l3", R.id.title_textview);
        String html = html((WebView) page.findViewById(R.id.sync_show_view));
        assertTrue(html, html.contains("<h3>济南的冬天</h3>"));
        assertTrue(html, html.contains("<span id='juzi_0'>对于一个在北平住惯的人</span>"));
        page.onDestroy();
    }

    /**
     * 语文讲解's 简介 button swaps the text and, 600 ms later, scrolls back to where the reader was
     * (the new text comes in at the top, as a WebView shows it on a device); only the UI thread,
     * whose looper is held here, moves the view.
     */
    @Test
    public void chineseExplainButtonRestoresTheScrollOnTheUiThread() throws Exception {
        ChineseExplainPage page = new ChineseExplainPage(plainHost, null);
        plainHost.setContentView(page);
        load(page, "l3", R.id.title_textview);
        WebView text = (WebView) page.findViewById(R.id.sync_show_view);
        text.scrollTo(0, 120);
        page.findViewById(R.id.showExplain).performClick();
        text.scrollTo(0, 0);
        Thread.sleep(1000);
        assertEquals(0, text.getScrollY());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(120, text.getScrollY());
        page.onDestroy();
    }
}
