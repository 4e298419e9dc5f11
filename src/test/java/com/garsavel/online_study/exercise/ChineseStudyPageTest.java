package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.view.ChineseStudy.HanziFollowMHView;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The 汉字学习 page and its tracing view on the stroke data of the two native engines (the
 * stand-ins in stubs/jni), written by the test in the stand-ins' text layout for one character.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ChineseStudyPageTest {

    /** 十: a horizontal stroke, then a vertical one, nine points each on the 1024 grid. */
    private static final String MIAOHONG = "mHanzi\t十\nmImgIdx\t-1\n"
            + "stroke\t-1\t0\t0\t横\t100 512 203 512 306 512 409 512 512 512 615 512 718 512 821 512 924 512\n"
            + "stroke\t-1\t1\t1\t竖\t512 100 512 203 512 306 512 409 512 512 512 615 512 718 512 821 512 924\n"
            + "structure\t2\t独体字\n";
    private static final String MAGIC = "mHanzi\t十\nmPinYin\tshí\nmBihua\t笔画：2\nmExplain\t数目。\n";

    /** 汉字字典.JWDIC in the stand-in's text form: "hanz" (sorted by k) names the "gall" item of each reading. */
    private static final String DICTIONARY = ":hanz\n"
            + "{\"k\":\"十\",\"l\":[{\"id\":0,\"hz\":\"十\"}]}\n"
            + ":gall\n"
            + "{\"py\":\"shí\",\"bh\":\"笔画是：2\",\"bsh\":\"部首是：十\",\"jg\":\"结构是：独体字\","
            + "\"shy\":\"数目，\\n九加一。\",\"py.mp3\":0}\n";

    private Application app;
    private Activity host;
    private File miaohong;
    private File magic;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        miaohong = new File(Environment.getExternalStorageDirectory()
                + app.getString(R.string.hanzi_miaohong_engine_miaohong_path));
        magic = new File(Environment.getExternalStorageDirectory()
                + app.getString(R.string.hanzi_miaohong_engine_magichanzi_path));
        shadowOf(app).clearStartedServices(); // the app's own start (UtilService)
    }

    private void writeData() throws Exception {
        write(miaohong, MIAOHONG);
        write(magic, MAGIC);
        write(new File(miaohong.getParent(), "miaohong/audio/0"), "ID3");
    }

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /** The page opens both engines on the data it finds; each engine without data asks for the 描红 download. */
    @Test
    public void pageOpensTheStrokeDataOrAsksForIt() throws Exception {
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        for (int i = 0; i < 2; i++) {
            Intent request = shadowOf(app).getNextStartedService();
            assertEquals("com.garsavel.mskt.video.DownloadService", request.getComponent().getClassName());
            assertEquals("miaohong", request.getStringExtra("type"));
        }
        assertNull(shadowOf(app).getNextStartedService());
        page.onDestroy();

        writeData();
        page = new ChineseStudyPage(host, null);
        assertNull(shadowOf(app).getNextStartedService());
        page.onDestroy();
    }

    /**
     * The tracing view takes the character from both engines and scores each traced stroke
     * against the engine's points: the wrong stroke, or the right one backwards, stays on screen
     * as a miss; a stroke traced along its points passes, is cleared, and the next one is asked.
     */
    @Test
    public void tracingFollowsTheCharactersStrokes() throws Exception {
        writeData();
        MiaoHongEngine strokes = new MiaoHongEngine();
        MagicHanziEngine chars = new MagicHanziEngine();
        assertTrue(strokes.open(miaohong.getPath()));
        assertTrue(chars.open(magic.getPath()));
        HanziFollowMHView view = new HanziFollowMHView(host);
        view.measure(View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(512, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 512, 512);
        view.setEngine(strokes, chars);
        assertTrue(view.setHanzi("十", "shí"));
        view.start();

        // At 512 px the 1024 grid is halved: 横 runs from (50,256) to (462,256), 竖 from (256,50) to (256,462).
        assertTrue(trace(view, 256, 50, 256, 462));   // 竖 first: the wrong stroke
        assertFalse(trace(view, 50, 256, 462, 256));  // 横: passes
        assertTrue(trace(view, 256, 462, 256, 50));   // 竖 from the bottom: backwards
        assertFalse(trace(view, 256, 50, 256, 462));  // 竖: passes, the last stroke
        strokes.close();
        chars.close();
    }

    /**
     * The page loads its exercise (a 我会认 list of one character) and builds the character's card
     * from the stroke data and the dictionary 汉字字典.JWDIC; clicking the character shows the card
     * with the dictionary's pinyin, stroke count, radical, structure and explanation.
     */
    @Test
    public void characterCardShowsTheDictionaryData() throws Exception {
        writeData();
        write(new File(Environment.getExternalStorageDirectory(), "ansystem/词典/汉字字典.JWDIC"), DICTIONARY);
        ExerciseItem item = new ExerciseItem();
        item.fill(new JSONObject().put("content", "<module title=\"识字\"><hanzi><wohuiren>"
                + "<zi>十</zi><pinyin>shí</pinyin></wohuiren></hanzi></module>"));
        ArrayList<ExerciseItem> items = new ArrayList<>();
        items.add(item);
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        host.setContentView(page);
        page.onDetailInfoLoadOK(items);

        GridView grid = firstGrid(page.findViewById(R.id.hanzi_study_hanzi_list_view));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("shí", text(page, R.id.hanzi_view_card_pinyin));
        assertEquals("2", text(page, R.id.hanzi_view_bottom_panel_bihua));
        assertEquals("十", text(page, R.id.hanzi_view_bottom_panel_bushou));
        assertEquals("独体字", text(page, R.id.hanzi_view_bottom_panel_structure));
        assertEquals("数目，九加一。", text(page, R.id.hanzi_explain_view_text_view_top));
        page.onDestroy();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static GridView firstGrid(View view) {
        if (view instanceof GridView) return (GridView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = firstGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) return grid;
        }
        return null;
    }

    /** Traces a straight line in 20 moves; true if the traced ink is still shown afterwards. */
    private static boolean trace(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, x1, y1, 0));
        Canvas screen = new Canvas(Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888));
        view.draw(screen);
        ShadowLegacyCanvas drawn = Shadow.extract(screen);
        return !drawn.getDrawnPath(drawn.getPathPaintHistoryCount() - 1).isEmpty();
    }
}
