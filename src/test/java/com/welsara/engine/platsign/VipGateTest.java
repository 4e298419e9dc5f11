/*
 * Writes a small book to external storage and opens it through the bookcase wrapper, the bookcase
 * and the study screen, each built from the intent the one before it started. The contents page
 * must badge the second lesson and send it to VipActivity, while the first lesson opens its
 * exercise. That VipActivity is then opened with no token stored, and the test checks that no
 * goods load, nothing is ordered and no toast appears. The helpers row and tap poll with waitFor,
 * since rows appear after layout and starts on a later looper pass.
 */
package com.welsara.engine.platsign;

import static com.garsavel.online_study.Screens.shows;
import static com.garsavel.online_study.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsavel.online_study.Screens.Check;
import com.garsavel.online_study.activity.BookCaseActivity;
import com.garsavel.online_study.activity.BookCaseWrapperActivity;
import com.garsavel.online_study.activity.BookExerciseActivity;
import com.garsavel.online_study.activity.BookStudyActivity;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.TestBooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TestServer;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The VIP gate of a book's contents and the purchase screen behind it, with nobody signed in (the
 * test does not pass the start, which signs in) and billing that never answers paid.
 */
@RunWith(RobolectricTestRunner.class)
public class VipGateTest {

    /**
     * The book's details; its title, 一年级数学, is the text the shelf check waits for.
     */
    private static final String PUBLISH = "<publish><id>1412111061411160003</id><grade>一年级上</grade>"
            + "<subject>数学</subject><publisher>测试出版社</publisher><title>一年级数学</title>"
            + "<pubinfo>测试用书</pubinfo><makedate>2020-01-01</makedate></publish>";
    /**
     * One unit holding two lessons, 1 春 and 2 夏, each built by lesson().
     */
    private static final String MENU = "<menus><menu id=\"u1\" name=\"第一单元\">" + lesson("u1l1", "1 春")
            + lesson("u1l2", "2 夏") + "</menu></menus>";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each lesson wraps one sub-menu of type 同步学习 that holds exercise 1001; the sub-menu id adds
     * an m, so u1l1 gives u1l1m. The id and name are pasted in unescaped, so they must hold no
     * quotes or markup.
     */
    private static String lesson(String id, String name) {
        return "<menu id=\"" + id + "\" name=\"" + name + "\"><menu id=\"" + id + "m\" name=\"课文朗读\" type=\"同步学习\">"
                + "<exercise id=\"1001\" title=\"课文朗读\"/></menu></menu>";
    }




    /** The contents row showing this chapter name, once the page has laid it out. */
    private static View row(final ListView list, final String name) throws InterruptedException {
        // A one-slot array lets the anonymous Check hand its result back to this method.
        final View[] found = new View[1];
        waitFor("row " + name, new Check() {
            public boolean ok() {
                // Only rows that are currently laid out are scanned; if several match, the last
                // one wins.
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = list.getChildAt(i).findViewById(R.id.unit_name);
                    if (name.equals(text.getText().toString())) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps a row as the contents page takes taps (its own touch listener) and returns the screen it starts. */
    private static Intent tap(final Activity host, View row) throws InterruptedException {
        // A down and an up at the same point, 10 ms apart, make a tap for the row's own touch
        // listener, which performClick would not reach.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("a screen started", new Check() {
            public boolean ok() {
                // peek leaves the intent in place; getNextStartedActivity below consumes it, so
                // the next tap waits for a new start.
                return shadowOf(host).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(host).getNextStartedActivity();
    }

    /** A subject's book opened from the bookcase: the badged chapter opens VipActivity, the free one the exercise. */
    @Test
    public void badgedChapterOpensTheVipScreenWhereNothingCanBeBought() throws Exception {
        // A LinkedHashMap keeps the entries in insertion order, publish.xml before menu.xml.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", PUBLISH.getBytes("UTF-8"));
        entries.put("menu.xml", MENU.getBytes("UTF-8"));
        // The folder and extension match the StartArgs given to the wrapper below.
        TestBooks.write(new File(Environment.getExternalStorageDirectory() + "/同步学习/数学/一年级数学.JXW"), entries);
        BookCaseWrapperActivity wrapper = Robolectric.buildActivity(BookCaseWrapperActivity.class,
                new Intent(app, BookCaseWrapperActivity.class).putExtra("StartArgs", "d:/同步学习/数学|e:JXW")).setup().get();
        final BookCaseActivity bookcase = Robolectric.buildActivity(BookCaseActivity.class,
                shadowOf(wrapper).getNextStartedActivity()).setup().get();
        waitFor("the book on the shelf", new Check() {
            public boolean ok() {
                return shows(bookcase.getWindow().getDecorView(), "一年级数学");
            }
        });
        // The bookcase's button_2 must start the study screen, built below from the intent it
        // fires.
        bookcase.findViewById(R.id.button_2).performClick();
        BookStudyActivity study = Robolectric.buildActivity(BookStudyActivity.class,
                shadowOf(bookcase).getNextStartedActivity()).setup().get();
        ListView left = study.findViewById(R.id.left_page);

        // The badge must show on 2 夏 and be gone on 1 春.
        View paid = row(left, "2 夏");
        View free = row(left, "1 春");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.vip_img).getVisibility());
        assertEquals(View.GONE, free.findViewById(R.id.vip_img).getVisibility());
        Intent toVip = tap(study, paid);
        assertEquals(VipActivity.class.getName(), toVip.getComponent().getClassName());
        // Two seconds of main-looper time run between the taps, so whatever the first tap posted
        // runs before the second.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(BookExerciseActivity.class.getName(), tap(study, free).getComponent().getClassName());

        // No token (only the sign-in server's code 0 stores one): the goods load waits a second,
        // finds none, and loads nothing; "open" then has no goods to order.
        TestServer.start();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, toVip).setup().get();
        // Nobody has signed in here, so no token exists.
        assertNull(Config.readToken(app));
        // A fixed wait: 50 rounds of a 20 ms sleep plus 40 ms of looper time give 2 s of looper
        // time, past the one-second goods wait.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
        RecyclerView goods = vip.findViewById(R.id.recycler_view);
        assertEquals(0, goods.getAdapter().getItemCount());
        // With no goods listed, open must neither turn VIP on, close the screen nor raise a toast.
        vip.findViewById(R.id.vip_open).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(Config.readOpenVipByHttp(app));
        assertFalse(vip.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
