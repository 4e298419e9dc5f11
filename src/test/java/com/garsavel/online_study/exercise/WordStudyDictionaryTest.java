package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.Screens;
import com.garsavel.online_study.activity.JwfdBookTest;
import com.garsavel.online_study.model.KaiKouBaoAiETPTest;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.WordStudy.DBContext;
import com.garsavel.online_study.view.WordStudy.LineCharView;
import com.garsavel.online_study.view.WordStudy.ScoreEntity;
import com.garsavel.online_study.view.WordStudy.WordChengjidan;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import solnovik.dictionary.engine.VHFunc;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The word-study page of a .JWFD book: its words come from the book (JwfdEngine), their phonetics
 * from the dictionary 学王词典.JWDIC (JwarEngine), both read by the native engines' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class WordStudyDictionaryTest {
    /**
     * The dictionary in the stand-in's text form: "gall" (sorted by nm) and "ins " give each word's
     * index in "word", whose item holds the phonetic "pe.tx".
     */
    private static final String DICTIONARY = "# test dictionary\n"
            + ":gall\n"
            + "{\"nm\":\"apple\",\"id\":0}\n"
            + "{\"nm\":\"Ice\",\"id\":1}\n"
            + "{\"nm\":\"tea\",\"id\":2}\n"
            + ":ins \n"
            + "{\"nm\":\"cream\",\"id\":3}\n"
            + ":word\n"
            + "{\"nm\":\"apple\",\"pe\":{\"tx\":\"[ˈæpl]\"}}\n"
            + "{\"nm\":\"ice\",\"pe\":{\"tx\":\"[aɪs]\"}}\n"
            + "{\"nm\":\"tea\",\"pe\":{\"tx\":\"[tiː]\"}}\n"
            + "{\"nm\":\"cream\",\"pe\":{\"tx\":\"[kriːm]\"}}\n";

    private static String words(String... english) {
        StringBuilder xml = new StringBuilder("<root>");
        for (String w : english) {
            xml.append("<danci><yingwen>").append(w).append("</yingwen><yuyin>").append(w)
                    .append(".mp3</yuyin><zhongwen>释义</zhongwen><liju>例句</liju></danci>");
        }
        return xml.append("</root>").toString();
    }

    @Before
    public void setUp() {
        // The page keeps its words in a static list, which outlives each test's app.
        WordStudyPage.list2 = null;
    }

    /** What the exercise host does for a 单词记忆 part: builds the page, puts it in its layout and loads the part's exercises. */
    private static WordStudyPage studyPage(String words, boolean withDictionary) throws Exception {
        File book = JwfdBookTest.writeJwfd("/同步辅导/英语/英语七年级上.JWFD", JwfdBookTest.englishBook(words));
        if (withDictionary) {
            File dic = new File(Environment.getExternalStorageDirectory(), "ansystem/词典/学王词典.JWDIC");
            dic.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(dic);
            out.write(DICTIONARY.getBytes("UTF-8"));
            out.close();
        }
        WebService.setLocalPath(book.getPath());
        MenuItem part = WebService.getBookMenuList("u1l1", 4).get(0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WordStudyPage page = new WordStudyPage(host, null);
        host.setContentView(R.layout.activity_book_exercise);
        ((LinearLayout) host.findViewById(R.id.layout_container)).addView(page, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        page.readyLoad(part.mSubExerciseList);
        for (int i = 0; i < 250 && WordStudyPage.list2 == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertNotNull("the words were loaded", WordStudyPage.list2);
        return page;
    }

    @Test
    public void wordShowsItsPhoneticFromTheDictionary() throws Exception {
        WordStudyPage page = studyPage(words("ice"), true);
        assertEquals("ice", ((TextView) page.findViewById(R.id.word)).getText().toString());
        assertEquals("[aɪs]", ((TextView) page.findViewById(R.id.soundmark)).getText().toString());
    }

    @Test
    public void phoneticsOfPhrasesFallbacksAndMisses() throws Exception {
        studyPage(words("apple", "tea", "cream", "ice cream", "zebra", "Ice!"), true);
        String[] expected = {"[ˈæpl]", "[tiː]", "[kriːm]", "[aɪs][kriːm]", "", "[aɪs]"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(WordStudyPage.list2.get(i).word, expected[i], WordStudyPage.list2.get(i).getSoundmark());
        }
    }

    @Test
    public void withoutDictionaryWordsHaveNoPhonetic() throws Exception {
        WordStudyPage page = studyPage(words("ice"), false);
        assertEquals("ice", ((TextView) page.findViewById(R.id.word)).getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.soundmark)).getText().toString());
    }

    /** A number the dictionary engine keeps in two chars: the first is its low half, the second its high half. */
    @Test
    public void twoCharsMakeOneDictionaryNumber() {
        assertEquals(0x20001L, VHFunc.toLongNum((char) 1, (char) 2));
        assertEquals(0xFFFF0030L, VHFunc.toLongNum('0', (char) 0xFFFF));
    }

    /**
     * 口语测评 of "ice cream": after the word's sound and the prompt tone (each 300 ms on this
     * device) the reader says only the first word. The evaluation ends by itself and shows the
     * accuracy AiETP gives that reading: one word of two.
     */
    @Test
    public void oralEvaluationStopsAndShowsTheScoreOfTheReading() throws Exception {
        KaiKouBaoAiETPTest.placeModels();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        WordStudyPage page = studyPage(words("ice cream"), true);
        page.findViewById(R.id.kouyuceping).performClick();
        KaiKouBaoAiETPTest.speak(900, 400);
        final TextView button = (TextView) page.findViewById(R.id.ll_oral_evaluation);
        button.performClick();
        assertEquals("点击停止录音", button.getText().toString());
        Screens.waitFor("the score", () -> !"点击停止录音".equals(button.getText().toString()));
        assertEquals("重新评测", button.getText().toString());
        assertEquals("50", ((TextView) page.findViewById(R.id.tv_result)).getText().toString());
    }

    /** The score report drops this exercise's record when its first test is more than 30 days old. */
    @Test
    public void scoreReportDropsARecordOver30DaysOld() throws Exception {
        WordStudyPage page = studyPage(words("ice"), true);
        storeOldRecord(page);
        openEmptyReport(page);
        assertNull(DBContext.getScoreInfoById(DBContext.db, WordStudyPage.mId));
    }

    /**
     * A page opened with an old record: once the report has dropped it, 看词选义 answered right
     * stores only its own score, and the next report shows it.
     */
    @Test
    public void aQuizAfterTheDroppedRecordStoresOnlyItsScore() throws Exception {
        storeOldRecord(studyPage(words("ice"), true));
        WordStudyPage page = studyPage(words("ice"), true);
        openEmptyReport(page);
        page.findViewById(R.id.kancixuanyi).performClick();
        for (int id : new int[] {R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d}) {
            if (((TextView) page.findViewById(id)).getText().toString().contains("释义")) {
                page.findViewById(id).performClick();
            }
        }
        Screens.waitFor("the score stored", () -> DBContext.getScoreInfoById(DBContext.db, WordStudyPage.mId) != null);
        assertEquals(1, DBContext.getScoreInfoById(DBContext.db, WordStudyPage.mId).scoreList.size());
        page.findViewById(R.id.chengjidan).performClick();
        Screens.waitFor("the report's score", () -> page.findViewById(R.id.testrecordlist) != null
                && ((ListView) page.findViewById(R.id.testrecordlist)).getCount() == 1);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.findViewById(R.id.nulldata).getVisibility());
    }

    /** The words after one without a sound file keep their own sounds, and the soundless one plays none. */
    @Test
    public void aWordWithoutSoundLeavesTheNextWordItsOwnSound() throws Exception {
        WordStudyPage page = studyPage("<root><danci><yingwen>apple</yingwen><zhongwen>释义</zhongwen><liju>例句</liju></danci>"
                + words("tea").substring("<root>".length()), true);
        page.findViewById(R.id.iv_lower).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("tea", ((TextView) page.findViewById(R.id.word)).getText().toString());
        assertTrue(page.urlsound, page.urlsound.contains("tea.mp3"));
        page.findViewById(R.id.iv_upper).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(page.urlsound);
    }

    /** 听音写词: Done pressed twice on one word records one answer and moves on by one word. */
    @Test
    public void doneTwiceOnAWordAdvancesOnce() throws Exception {
        WordStudyPage page = studyPage(words("apple", "tea", "ice"), true);
        page.findViewById(R.id.tingyinxieci).performClick();
        page.tingxie.ettext.setText("wrong");
        page.tingxie.ettext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        page.tingxie.ettext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("2/", ((TextView) page.tingxie.findViewById(R.id.havelearn)).getText().toString());
        int misses = 0;
        for (List<Boolean> outcomes : WordStudyPage.mRightScoreMap.values()) {
            misses += outcomes.size();
        }
        assertEquals(1, misses);
    }

    /** Leaving the score report for a quiz releases the report's player and its playback thread. */
    @Test
    public void leavingTheScoreReportReleasesItsPlayer() throws Exception {
        WordStudyPage page = studyPage(words("ice"), true);
        openEmptyReport(page);
        View report = page.findViewById(R.id.nulldata);
        while (!(report instanceof WordChengjidan)) {
            report = (View) report.getParent();
        }
        Field player = WordChengjidan.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        final Thread playback = ((ExoPlayer) player.get(report)).getPlaybackLooper().getThread();
        page.findViewById(R.id.kancixuanyi).performClick();
        Screens.waitFor("the playback thread ended", () -> !playback.isAlive());
    }

    /** The report's line chart built as a layout builds it, without scores or a first date, draws ten days from today. */
    @Test
    public void lineChartWithoutScoresDraws() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LineCharView chart = new LineCharView(host, null);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getMWidth(), chart.getMHeihgt(), Bitmap.Config.ARGB_8888)));
    }

    /** 听音写词 of a word without a sound file asks the word, playing nothing. */
    @Test
    public void dictationOfAWordWithoutSound() throws Exception {
        WordStudyPage page = studyPage("<root><danci><yingwen>apple</yingwen><zhongwen>释义</zhongwen><liju>例句</liju></danci></root>", true);
        page.findViewById(R.id.tingyinxieci).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("释义", ((TextView) page.tingxie.findViewById(R.id.chinamean)).getText().toString());
    }

    /** A 口语测评 score of 2020 for the page's exercise. */
    private static void storeOldRecord(WordStudyPage page) {
        Map<String, List<Integer>> scores = Collections.singletonMap(page.getResources().getString(R.string.kouyuceping),
                Collections.singletonList(80));
        List<Map<String, Map<String, List<Integer>>>> records = new ArrayList<>();
        records.add(Collections.singletonMap("2020年01月01日", scores));
        DBContext.insertScoreEntity(DBContext.db, new ScoreEntity(WordStudyPage.mId, records));
    }

    /** Opens the score report, which drops the old record and shows its empty-state text. */
    private static void openEmptyReport(WordStudyPage page) throws InterruptedException {
        page.findViewById(R.id.chengjidan).performClick();
        Screens.waitFor("the empty report", () -> page.findViewById(R.id.nulldata) != null
                && page.findViewById(R.id.nulldata).getVisibility() == View.VISIBLE);
    }
}
