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
import com.garsavel.online_study.Screens;
import com.garsavel.online_study.view.ChineseStudy.HanziFollowMHView;
import com.garsavel.online_study.view.ChineseStudy.HanziStudySoundPool;
import com.garsavel.online_study.view.ChineseStudy.HanziView;
import com.garsavel.online_study.view.WordStudy.MiaoHongView;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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
            + "structure\t2\t独体字\n"
            + "mHanzi\t一\nmImgIdx\t-1\n"
            + "stroke\t-1\t-1\t0\t横\t100 512 306 512 512 512 718 512 924 512\n"
            + "structure\t1\t独体字\n";
    private static final String MAGIC = "mHanzi\t十\nmPinYin\tshí\nmBihua\t笔画：2\nmExplain\t数目。\n"
            + "mHanzi\t一\nmPinYin\tyī\nmBihua\t笔画：1\nmExplain\t数目。\n";

    /**
     * 汉字字典.JWDIC in the stand-in's text form: "hanz" (sorted by k) names the "gall" item of each
     * reading, whose "py.mp3" is its item in "mp3 " (the sound, written by writeDictionary).
     */
    private static final String DICTIONARY = ":hanz\n"
            + "{\"k\":\"一\",\"l\":[{\"id\":1,\"hz\":\"一\"}]}\n"
            + "{\"k\":\"十\",\"l\":[{\"id\":0,\"hz\":\"十\"}]}\n"
            + ":gall\n"
            + "{\"py\":\"shí\",\"bh\":\"笔画是：2\",\"bsh\":\"部首是：十\",\"jg\":\"结构是：独体字\","
            + "\"shy\":\"数目，\\n九加一。\",\"py.mp3\":0}\n"
            + "{\"py\":\"yī\",\"bh\":\"笔画是：1\",\"bsh\":\"部首是：一\",\"jg\":\"结构是：独体字\","
            + "\"shy\":\"数目。\",\"py.mp3\":1}\n"
            + ":mp3 \n";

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

    /** The dictionary, each character's sound a short mp3. (JwarEngine keeps it open for the test JVM.) */
    private static void writeDictionary() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "ansystem/词典/汉字字典.JWDIC");
        write(f, DICTIONARY);
        byte[] mp3 = Files.readAllBytes(new File("src/main/assets/kaikoubao/sound/blank.mp3").toPath());
        FileOutputStream out = new FileOutputStream(f, true);
        for (int i = 0; i < 2; i++) {
            out.write(("=" + mp3.length + "\n").getBytes("UTF-8"));
            out.write(mp3);
            out.write('\n');
        }
        out.close();
    }

    /** The page's exercise: a 我会认 list of these characters. */
    private static ArrayList<ExerciseItem> items(String characters) throws Exception {
        ExerciseItem item = new ExerciseItem();
        item.fill(new JSONObject().put("content", "<module title=\"识字\"><hanzi><wohuiren>" + characters
                + "</wohuiren></hanzi></module>"));
        ArrayList<ExerciseItem> items = new ArrayList<>();
        items.add(item);
        return items;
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

    /** The tracing animation paused at its first stroke (each stroke's sound is asked for as it starts) goes on only when resumed. */
    @Test
    public void strokeAnimationStaysPausedUntilResumed() throws Exception {
        writeData();
        final MiaoHongView view = new MiaoHongView(host);
        final AtomicInteger started = new AtomicInteger();
        MiaoHongEngine strokes = new MiaoHongEngine() {
            @Override
            public byte[] getAudio(int audioId) {
                if (started.incrementAndGet() == 1) {
                    view.setPause(true);
                }
                return null;
            }
        };
        assertTrue(strokes.open(miaohong.getPath()));
        view.layout(0, 0, 512, 512);
        view.setMiaoHongEngine(strokes);
        view.setHanzi("十");
        view.stroke();
        Thread.sleep(300);
        assertEquals(1, started.get());
        view.setPause(false);
        Screens.waitFor("the second stroke", () -> started.get() == 2);
        view.release();
        strokes.close();
    }

    /** The tracing animation on screen plays the sound the engine gives for its first stroke and goes on to the second. */
    @Test
    public void strokeAnimationPlaysTheStrokeSoundAndGoesOn() throws Exception {
        writeData();
        final byte[] sound = Files.readAllBytes(new File("src/main/assets/kaikoubao/sound/blank.mp3").toPath());
        final AtomicInteger started = new AtomicInteger();
        MiaoHongEngine strokes = new MiaoHongEngine() {
            @Override
            public byte[] getAudio(int audioId) {
                started.incrementAndGet();
                return sound;
            }
        };
        assertTrue(strokes.open(miaohong.getPath()));
        MiaoHongView view = new MiaoHongView(host);
        host.setContentView(view);
        view.layout(0, 0, 512, 512);
        view.setMiaoHongEngine(strokes);
        view.setHanzi("十");
        view.stroke();
        Screens.waitFor("the second stroke", () -> started.get() == 2);
        view.release();
        strokes.close();
    }

    /**
     * The page loads its exercise (a 我会认 list of one character) and builds the character's card
     * from the stroke data and the dictionary 汉字字典.JWDIC; clicking the character shows the card
     * with the dictionary's pinyin, stroke count, radical, structure and explanation.
     */
    @Test
    public void characterCardShowsTheDictionaryData() throws Exception {
        writeData();
        writeDictionary();
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        host.setContentView(page);
        page.onDetailInfoLoadOK(items("<zi>十</zi><pinyin>shí</pinyin>"));

        GridView grid = first(page.findViewById(R.id.hanzi_study_hanzi_list_view), GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("shí", text(page, R.id.hanzi_view_card_pinyin));
        assertEquals("2", text(page, R.id.hanzi_view_bottom_panel_bihua));
        assertEquals("十", text(page, R.id.hanzi_view_bottom_panel_bushou));
        assertEquals("独体字", text(page, R.id.hanzi_view_bottom_panel_structure));
        assertEquals("数目，九加一。", text(page, R.id.hanzi_explain_view_text_view_top));
        page.onDestroy();
    }

    /** Each exercise item adds its characters to the list: 十 from the first, 一 from the second. */
    @Test
    public void everyExerciseItemAddsItsCharacters() throws Exception {
        writeData();
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        host.setContentView(page);
        ArrayList<ExerciseItem> items = items("<zi>十</zi><pinyin>shí</pinyin>");
        items.addAll(items("<zi>一</zi><pinyin>yī</pinyin>"));
        page.onDetailInfoLoadOK(items);

        GridView grid = first(page.findViewById(R.id.hanzi_study_hanzi_list_view), GridView.class);
        assertEquals(2, grid.getAdapter().getCount());
        page.onDestroy();
    }

    /** A pinyin that the parser hands over in pieces (here at a character reference) is shown whole. */
    @Test
    public void itemTextGivenInPiecesIsShownWhole() throws Exception {
        writeData();
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        host.setContentView(page);
        page.onDetailInfoLoadOK(items("<zi>十</zi><pinyin>sh&#237;</pinyin>"));

        GridView grid = first(page.findViewById(R.id.hanzi_study_hanzi_list_view), GridView.class);
        assertEquals("shí\n十", ((TextView) grid.getAdapter().getView(0, null, grid)).getText().toString());
        page.onDestroy();
    }

    /**
     * The cards of 十 and 一 open one after the other: drawn on screen, each card runs its stroke
     * animation, which ends with the tracing prompt. 口, which the engines lack, shows their
     * message. 跟读 then plays the sound of each character from the dictionary in turn, passing
     * over 口, which has none, to its end.
     */
    @Test
    public void cardsAnimateTheirStrokesAndFollowReadingPlaysEachCharacter() throws Exception {
        writeData();
        writeDictionary();
        ChineseStudyPage page = new ChineseStudyPage(host, null);
        host.setContentView(page);
        page.onDetailInfoLoadOK(items("<zi>十</zi><pinyin>shí</pinyin><zi>一</zi><pinyin>yī</pinyin><zi>口</zi><pinyin>kǒu</pinyin>"));
        assertEquals("资源为空", ShadowToast.getTextOfLatestToast());

        final GridView grid = first(page.findViewById(R.id.hanzi_study_hanzi_list_view), GridView.class);
        final Canvas screen = new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(null, i, 0);
            final HanziView card = first(page, HanziView.class);
            Screens.waitFor("the tracing prompt after the strokes", () -> {
                host.getWindow().getDecorView().draw(screen);
                return card.mPlayer != null && card.mPlayer.getCurrentMediaItem() != null
                        && card.mPlayer.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("paremiaohong.mp3");
            });
        }

        final List<Integer> read = new ArrayList<>();
        final View followRead = page.findViewById(R.id.hanzi_study_button_follow_read);
        followRead.performClick();
        Screens.waitFor("the end of follow-reading", () -> {
            for (int i = 0; i < 2; i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (shadowOf(cell.getBackground()).getCreatedFromResId() == R.drawable.hanzi_study_read_highlight_tvbk
                        && (read.isEmpty() || read.get(read.size() - 1) != i)) {
                    read.add(i);
                }
            }
            return followRead.getVisibility() == View.VISIBLE;
        });
        assertEquals(Arrays.asList(0, 1), read);
        page.onDestroy();
    }

    /** 跟读's sound pool, released after it played a clip, releases its player, which deletes the clip's file. */
    @Test
    public void followReadSoundPoolReleasesItsPlayer() throws Exception {
        final File tmp = new File(System.getProperty("java.io.tmpdir"));
        final List<String> before = Arrays.asList(tmp.list());
        final int[] info = {-1};
        HanziStudySoundPool pool = new HanziStudySoundPool(host, new byte[][] {
                Files.readAllBytes(new File("src/main/assets/kaikoubao/sound/blank.mp3").toPath())},
                (p, type, idx, count, object) -> info[0] = type);
        pool.playNext();
        Screens.waitFor("the end of the clip", () -> info[0] == HanziStudySoundPool.INFO_ALL_PLAY_COMPLETE);
        final List<String> clips = new ArrayList<>();
        for (String name : tmp.list()) {
            if (name.startsWith("HanziMediaPlayer_") && !before.contains(name)) clips.add(name);
        }
        assertEquals(1, clips.size());
        pool.release();
        Screens.waitFor("the clip's file deleted", () -> !new File(tmp, clips.get(0)).exists());
    }

    /** stop() while a clip plays stops it: the listener hears of no end afterwards. */
    @Test
    public void followReadSoundPoolStopEndsTheClipPlaying() throws Exception {
        final List<Integer> info = new ArrayList<>();
        HanziStudySoundPool pool = new HanziStudySoundPool(host, new byte[][] {
                Files.readAllBytes(new File("src/main/assets/kaikoubao/sound/blank.mp3").toPath())},
                (p, type, idx, count, object) -> info.add(type));
        pool.playNext();
        pool.stop();
        for (int i = 0; i < 150; i++) { // 3 s on the clock that drives the player
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals("[]", info.toString());
        pool.release();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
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
