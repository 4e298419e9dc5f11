package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.model.IKaiKouBaoMusicPlayChangeNext;
import com.garsavel.online_study.model.KaiKouBaoAiETPTest;
import com.garsavel.online_study.model.KaiKouBaoRecitePlayer;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.TestBooks;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.KaiKouBaoRecitTextView;
import com.garsavel.online_study.view.KouYuTestView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The speaking and media pages (口语宝, 背课文, 趣味屋, 视频教学) on a book made by the
 * test: each page is built as its host builds it, (Activity, null), and loads the exercises of its
 * lesson from the book through WebService.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakingAndMediaPagesTest {
    private static final String BOOK_ID = "1231000312345";
    private static final String VIDEO = "第一课 春.mp4";

    /** A unit of two lines, A's and B's; the type names the 口语宝 mode that reads it. */
    private static final String UNIT = "<module type=\"读课文\" title=\"Unit 1\"><kewen><danyuan><title>Unit 1 Hello</title>"
            + "<liju><yingwen>Good morning, class.</yingwen><zhongwen>同学们早上好。</zhongwen><yuyin>s1.mp3</yuyin></liju>"
            + "<liju><yingwen>Good morning.</yingwen><zhongwen>早上好。</zhongwen><yuyin>s1.mp3</yuyin></liju>"
            + "</danyuan></kewen></module>";

    private Activity host;
    private ExercisePage page;

    private static String lesson(String type, String... exerciseIds) {
        StringBuilder sb = new StringBuilder("<menu id=\"m" + exerciseIds[0] + "\" name=\"" + type + "\" type=\"" + type + "\">");
        for (String id : exerciseIds) {
            sb.append("<exercise id=\"").append(id).append("\" title=\"").append(type).append("\" res_path=\"\"/>");
        }
        return sb.append("</menu>").toString();
    }

    @Before
    public void setUp() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", TestBooks.publishXml(BOOK_ID, "七年级上", "英语七年级上").getBytes("UTF-8"));
        entries.put("menu.xml", ("<menus><menu id=\"u1\" name=\"第一单元\">" + lesson("口语宝", "2001", "2006", "2007")
                + lesson("背课文", "2002") + lesson("趣味屋", "2003", "2004") + lesson("视频教学", "2005")
                + "</menu></menus>").getBytes("UTF-8"));
        // Study data is GBK text; the sentence's sound is an mp3 of the book, served on 8099.
        entries.put("syn/2001.xml", gbk(UNIT));
        entries.put("syn/2006.xml", gbk(UNIT.replace("读课文", "演课文")));
        entries.put("syn/2007.xml", gbk(UNIT.replace("读课文", "背课文")));
        entries.put("syn/s1.mp3", asset("kaikoubao/sound/blank.mp3"));
        entries.put("syn/2002.xml", gbk("<module title=\"静夜思\"><yuyin>jys.mp3</yuyin><zhengwen>"
                + "<juzi><neirong>床前明月光，</neirong><yuyin time=\"0:00.0\"/></juzi>"
                + "<juzi><neirong>疑是地上霜。</neirong><yuyin time=\"0:05.0\"/></juzi></zhengwen></module>"));
        entries.put("syn/2003.xml", gbk("<module type=\"1\" title=\"词语接龙\"></module>"));
        entries.put("syn/2004.xml", gbk("<module type=\"2\" title=\"看图选词\"></module>"));
        entries.put("syn/2005.xml", gbk("<module title=\"春\"><neirong>" + VIDEO + "</neirong><shipin>chun.mp4</shipin></module>"));
        File book = TestBooks.write(TestBooks.bookFile("英语.JXW"), entries);
        WebService.setLocalPath(book.getPath());
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.onStop();
            page.onDestroy();
        }
    }

    /** The host's sequence: the page goes into the activity, resumes, and loads its lesson's exercises. */
    private <T extends ExercisePage> T open(T newPage, String type) throws Exception {
        page = newPage;
        host.setContentView(page);
        page.onResume();
        for (MenuItem lesson : WebService.getBookMenuList(BOOK_ID, 3).get(0).mSubMenuList) {
            if (type.equals(lesson.mType)) {
                page.readyLoad(lesson.mSubExerciseList);
            }
        }
        return newPage;
    }

    private abstract static class Until {
        abstract boolean done() throws Exception;
    }

    /** Runs the main looper (its clock drives ExoPlayer and the delayed posts) until done, at most 20 s. */
    private static void waitFor(String what, Until until) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!until.done()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    private static Adapter adapterOf(View root, int listId) {
        return ((ListView) root.findViewById(listId)).getAdapter();
    }

    private static String rowText(View root, int listId, int row, int textId) {
        ListView list = (ListView) root.findViewById(listId);
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) (textId == 0 ? view : view.findViewById(textId))).getText().toString();
    }

    /** Opens 口语宝, chooses the mode by its button and the unit of the exercise of that mode. */
    private View openKaiKouBao(int modeButton) throws Exception {
        KaiKouBaoAiETPTest.placeModels();
        final boolean[] loaded = {false};
        final View kkb = open(new KaiKouBaoPage(host, null) {
            @Override
            public void onDetailInfoLoadOK(ArrayList<ExerciseItem> list) {
                super.onDetailInfoLoadOK(list);
                loaded[0] = true;
            }
        }, "口语宝");
        waitFor("the exercise", new Until() { boolean done() { return loaded[0]; } });

        kkb.findViewById(modeButton).performClick();
        waitFor("the unit list", new Until() { boolean done() { return adapterOf(kkb, R.id.textlistview) != null; } });
        assertEquals("Unit 1 Hello", rowText(kkb, R.id.textlistview, 0, R.id.tvChooes));
        ((ListView) kkb.findViewById(R.id.textlistview)).performItemClick(null, 0, 0);
        return kkb;
    }

    /**
     * 口语宝, 读课文: the unit of the exercise is offered, its sentence is shown, and in the
     * evaluation mode the sentence read aloud after its sound is scored through AiETP.
     */
    @Test
    public void kaiKouBaoScoresTheSentenceReadAloud() throws Exception {
        final View kkb = openKaiKouBao(R.id.readlectures);
        waitFor("the sentences", new Until() { boolean done() { return adapterOf(kkb, R.id.textcontent2) != null; } });
        assertEquals(2, adapterOf(kkb, R.id.textcontent2).getCount());
        assertEquals("Good morning, class.", rowText(kkb, R.id.textcontent2, 0, R.id.EnglishTextRead));

        // Evaluation mode: after the sentence's sound and the prompt tone the reader speaks 1.3 s.
        KaiKouBaoAiETPTest.speak(300, 1300);
        kkb.findViewById(R.id.evaluatmodebtn).performClick();
        final TextView result = (TextView) kkb.findViewById(R.id.kou_yu_text_view);
        waitFor("the score", new Until() { boolean done() { return result.isShown() && result.getText().length() > 0; } });
        String accuracy = host.getString(R.string.kou_yu_test_zheng_que_du);
        assertTrue(result.getText().toString(), result.getText().toString().contains(accuracy + "100"));
    }

    /**
     * 口语宝, 演课文: role A chosen, 开始. A's line is the reader's: he says one word of its three,
     * which fails (each of the three tries); B's line is played. The play ends on its result list,
     * one row per line, A's marked wrong.
     */
    @Test
    public void kaiKouBaoRolePlayEndsOnItsResultList() throws Exception {
        final View kkb = openKaiKouBao(R.id.playlectures);
        waitFor("the role chooser", new Until() { boolean done() { return kkb.findViewById(R.id.startplaybtn) != null; } });
        KaiKouBaoAiETPTest.speak(300, 400);
        tap(kkb.findViewById(R.id.startplaybtn));
        waitFor("the result list", new Until() { boolean done() { return kkb.findViewById(R.id.result_List) != null
                && adapterOf(kkb, R.id.result_List) != null; } });
        assertEquals(2, adapterOf(kkb, R.id.result_List).getCount());
        ListView results = (ListView) kkb.findViewById(R.id.result_List);
        View a = results.getAdapter().getView(0, null, results);
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.resultplayContent)).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.face).getVisibility());
    }

    /**
     * 口语宝, 背课文: through the help, the text and the try, the recitation is recorded from the
     * microphone, and the recording is played back to its end.
     */
    @Test
    public void kaiKouBaoReciteRecordsAndPlaysBack() throws Exception {
        final View kkb = openKaiKouBao(R.id.recitelectures);
        // Each page is used once it shows the text: its list (or the recording button's label) is set.
        final int[][] steps = {{R.id.startrecitebtn, 0}, {R.id.trybtn, R.id.preparetextcontent}, {R.id.canrecitebtn, R.id.tryrecitecontent}};
        for (final int[] step : steps) {
            waitFor("button " + step[0], new Until() { boolean done() { return kkb.findViewById(step[0]) != null
                    && (step[1] == 0 || adapterOf(kkb, step[1]) != null); } });
            tap(kkb.findViewById(step[0]));
        }
        waitFor("the recording page", new Until() { boolean done() { return kkb.findViewById(R.id.saveandreciteagianbtn) != null
                && host.getString(R.string.startRecite).equals(text(kkb, R.id.saveandreciteagianbtn)); } });
        TextView record = (TextView) kkb.findViewById(R.id.saveandreciteagianbtn);
        tap(record);
        assertEquals(host.getString(R.string.overRecite), record.getText().toString());
        tap(record);
        assertEquals(host.getString(R.string.reciteagain), record.getText().toString());
        // Robolectric's recorder writes no file: the test puts 1 s of AMR where the recorder was told to write.
        FileOutputStream amr = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Record/record.amr"));
        amr.write("#!AMR\n".getBytes("US-ASCII"));
        for (int i = 0; i < 50; i++) {
            amr.write(0x3C);
            amr.write(new byte[31]);
        }
        amr.close();
        final View play = kkb.findViewById(R.id.recordsuspendbtn);
        assertEquals(View.VISIBLE, play.getVisibility());
        tap(play);
        assertEquals(R.drawable.btn_stop2, shadowOf(play.getBackground()).getCreatedFromResId());
        waitFor("the end of the playback", new Until() { boolean done() {
            return shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_read2; } });
        // Back leaves the recording page, which releases its recorder and player.
        page.pageOnKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** 口语宝, 背课文 of a Chinese text: the position reported while its sound plays moves on with the sound. */
    @Test
    public void chineseReadingReportsTheMovingPosition() throws Exception {
        File sound = new File(Environment.getExternalStorageDirectory(), "jys.mp3");
        FileOutputStream out = new FileOutputStream(sound);
        out.write(asset("kaikoubao/sound/blank.mp3"));
        out.close();
        final long[] latest = {0};
        KaiKouBaoRecitePlayer player = new KaiKouBaoRecitePlayer();
        player.setmChangeNextCallBack(new IKaiKouBaoMusicPlayChangeNext() {
            public void onChangeNext(int position) { }
            public void onPlayFinish() { }
            public void onOneWordReadComplete(long whichTime) { latest[0] = whichTime; }
        });
        player.setOnReciteCompletionListener(all -> { });
        player.setmChineseDataPath(sound.getPath());
        player.startPlayChineseMusic();
        waitFor("a position past the start", new Until() { boolean done() { return latest[0] > 0; } });
        player.setmIsChinesePlayComplete(true);
        player.release();
    }

    /**
     * 背课文: the poem's sentences are listed, and a recitation is given the time up to the last
     * sentence's start (5 s) plus 15 s.
     */
    @Test
    public void chineseReciteListsTheTextAndTimesTheRecitation() throws Exception {
        final View recite = open(new ChineseRecitePage(host, null), "背课文");
        waitFor("the text", new Until() { boolean done() { return recite.findViewById(R.id.recordtextcontent) != null; } });
        assertEquals(2, adapterOf(recite, R.id.recordtextcontent).getCount());
        assertEquals("床前明月光，", rowText(recite, R.id.recordtextcontent, 0, 0));

        View start = recite.findViewById(R.id.saveandreciteagianbtn);
        tap(start);
        assertEquals(host.getString(R.string.overRecite), ((TextView) start).getText().toString());
        assertEquals("/00:00:20", ((TextView) recite.findViewById(R.id.tv_total_duration)).getText().toString());
    }

    /** The speaking test taken off the screen and put back runs again: prompt tone, recording, score. */
    @Test
    public void speakingTestRunsAgainAfterItIsPutBackOnTheScreen() throws Exception {
        KaiKouBaoAiETPTest.placeModels();
        KaiKouBaoAiETPTest.speak(300, 1300);
        final KouYuTestView test = new KouYuTestView(host);
        host.setContentView(test);
        host.setContentView(new View(host));
        host.setContentView(test);
        final KouYuTestView.CompleteType[] result = {null};
        test.setOnTestCompletionListener((view, type) -> result[0] = type);
        test.setText("Good morning.");
        test.start();
        waitFor("the result", new Until() { boolean done() { return result[0] != null; } });
        assertEquals(KouYuTestView.CompleteType.TEST_RIGHT, result[0]);
    }

    /** 背课文's covered text: a Chinese text that begins with a mark takes a tap like any other. */
    @Test
    public void reciteCoversTakeATapOnATextBeginningWithAMark() {
        KaiKouBaoRecitTextView text = new KaiKouBaoRecitTextView(host);
        text.setText("，床前明月光。");
        text.showHideSentence("，床前明月光。", false);
        text.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 400, text.getMeasuredHeight());
        text.draw(new Canvas(Bitmap.createBitmap(400, text.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0)));
    }

    /** 趣味屋: one tile per game exercise; with the game app present a tap starts that game with the exercise. */
    @Test
    public void funHouseListsTheGamesAndStartsOne() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.garsavel.game";
        shadowOf(host.getPackageManager()).installPackage(game);
        final ViewGroup games = (ViewGroup) open(new FunHousePage(host, null), "趣味屋").findViewById(R.id.game_linear);
        waitFor("the games", new Until() { boolean done() { return games.getChildCount() > 0; } });
        assertEquals(2, games.getChildCount());
        String[] names = host.getResources().getStringArray(R.array.fun_house_game_stype);
        assertEquals(names[FunHousePage.EAGER_CATCHES_CHICKEN], text(games.getChildAt(0), R.id.game_name));
        assertEquals("词语接龙", text(games.getChildAt(0), R.id.question_style));
        assertEquals(names[FunHousePage.AQUARIUS_THE_DEMON], text(games.getChildAt(1), R.id.game_name));

        games.getChildAt(0).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("LaoYingZhuoXiaoJi", started.getAction());
        assertTrue(started.getStringExtra("fileXml").contains("词语接龙"));
    }

    /** 视频教学: the lesson's video is listed by its name; the local copy under 黄冈海淀 plays through the 8100 proxy. */
    @Test
    public void videoClassroomListsTheVideoAndPlaysTheLocalFile() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "黄冈海淀/" + VIDEO);
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        final View list = open(new VideoClassroomPage(host, null), "视频教学");
        waitFor("the videos", new Until() { boolean done() { return adapterOf(list, R.id.list1) != null; } });
        assertEquals("第一课 春", rowText(list, R.id.list1, 0, R.id.bookname));

        ListView videos = (ListView) list.findViewById(R.id.list1);
        TextView play = (TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.playicon);
        assertEquals("本地播放", play.getText().toString());
        play.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/*", started.getType());
        assertEquals("com.android.gallery3d", started.getPackage());
        Uri uri = started.getData();
        assertEquals("127.0.0.1:8100", uri.getAuthority());
        assertEquals("file", uri.getQueryParameter("schema"));
        assertEquals(video.getAbsolutePath(), uri.getQueryParameter("url"));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static byte[] gbk(String xml) throws Exception {
        return xml.getBytes("GBK");
    }

    private static byte[] asset(String name) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
