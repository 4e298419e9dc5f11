package com.garsavel.online_study.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.activity.BobingGrammarContentActivity;
import com.garsavel.online_study.activity.ExercisePage;
import com.garsavel.online_study.adapter.BookContentItemAdapter;
import com.garsavel.online_study.exam.ExamChoiceView;
import com.garsavel.online_study.exam.ExamLinkView;
import com.garsavel.online_study.exam.ExamPaperView;
import com.garsavel.online_study.exam.ExamScoreSheet;
import com.garsavel.online_study.exam.ExamSystemDownloader;
import com.garsavel.online_study.exam.ExamParser;
import com.garsavel.online_study.exam.ExamTextView;
import com.garsavel.online_study.exam.ExamTextViewEx;
import com.garsavel.online_study.exam.NExamPaperView;
import com.garsavel.online_study.model.KaiKouBaoAiETPTest;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.TestBooks;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.ClickReadSetupDialog;
import com.garsavel.online_study.view.FollowUpDialog;
import com.garsavel.online_study.view.HorizontalListView;
import com.garsavel.online_study.view.clickread.ZoomView;
import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The 考试系统 pages (ExamSystemPage for BookExerciseActivity, NExamSystemPage for XBookStudyActivity)
 * and the 课本点读 page (ClickReadPageEx) on a ZIP book made by the test, loaded through WebService
 * as their hosts load them: the page is built with (Activity, null) and given the menu's exercises.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamAndClickReadPagesTest {
    private static final String BOOK_NAME = "语文七年级上";

    private static final String MENU_XML = "<menus><menu id=\"u1\" name=\"第一单元\">"
            + "<menu id=\"u1t\" name=\"单元测试\" type=\"考试系统\"><exercise id=\"2001\" title=\"测试\" res_path=\"\"/>"
            + "<exercise id=\"2002\" title=\"测试二\" res_path=\"\"/></menu>"
            + "<menu id=\"u1c\" name=\"课本\" type=\"课本点读\"><exercise id=\"3001\" title=\"点读\" res_path=\"\"/></menu>"
            + "</menu></menus>";

    /**
     * Two choice questions, the second in a hebing group, and a 补全 (buquan) with one gap; the
     * answer is the 0-based option index. A 考点 (kaodian) stands before the first one's options
     * and ends the second.
     */
    private static final String EXAM_XML = "<module title=\"第一单元测试\">"
            + "<xuanze><tigan><neirong>春天来了吗？</neirong></tigan><kaodian>季节</kaodian><xuanxiang><item>text=\"来了\"</item>"
            + "<item>text=\"没来\"</item></xuanxiang><daan><item>0</item></daan></xuanze>"
            + "<hebing><xuanze><tigan><neirong>燕子飞向哪里？</neirong></tigan><xuanxiang><item>text=\"南方\"</item>"
            + "<item>text=\"北方\"</item></xuanxiang><daan><item>1</item></daan><kaodian>方向</kaodian></xuanze></hebing>"
            + "<buquan><tigan><neirong>燕子&lt;dyitem&gt;0&lt;/dyitem&gt;回来了。</neirong></tigan>"
            + "<xuanxiang><item>春天</item><item>秋天</item></xuanxiang></buquan></module>";

    /** Two page images; the panel is 800 wide, twice the 400 px images. */
    private static final String PAGE_XML = "<module booksize=\"800\"><page name=\"P001V\"/><page name=\"P002V\"/></module>";

    /** Page 1: two rects side by side across the top half of the panel, an English one below. */
    private static final String RECT_XML = "<page>"
            + "<rect index=\"1\" x1=\"0\" y1=\"0\" x2=\"399\" y2=\"399\"><diandu><chinese><voice name=\"V001\"/></chinese></diandu>"
            + "<kouyu><text>春眠不觉晓</text></kouyu></rect>"
            + "<rect index=\"2\" x1=\"400\" y1=\"0\" x2=\"799\" y2=\"399\"><diandu><chinese><voice name=\"V002\"/></chinese></diandu>"
            + "<kouyu><text>处处闻啼鸟</text></kouyu></rect>"
            + "<rect index=\"3\" x1=\"0\" y1=\"400\" x2=\"799\" y2=\"799\"><diandu><chinese><voice name=\"V003\"/></chinese></diandu>"
            + "<kouyu><text>Good morning, class.</text></kouyu></rect></page>";

    private Activity host;

    @Before
    public void setUp() throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        entries.put("publish.xml", TestBooks.publishXml("1231000112345", "七年级上", BOOK_NAME).getBytes("UTF-8"));
        entries.put("menu.xml", MENU_XML.getBytes("UTF-8"));
        entries.put("syn/2001.xml", EXAM_XML.getBytes("UTF-8"));
        entries.put("syn/2002.xml", EXAM_XML.getBytes("UTF-8"));
        entries.put("cr/page.xml", PAGE_XML.getBytes("GBK"));
        entries.put("cr/P001V.jpg", jpeg(400, 400));
        entries.put("cr/P001V.xml", RECT_XML.getBytes("GBK"));
        entries.put("cr/P002V.jpg", jpeg(400, 400));
        entries.put("cr/V003.mp3", Files.readAllBytes(Paths.get("src/main/assets/kaikoubao/sound/blank.mp3")));
        File book = TestBooks.write(TestBooks.bookFile(BOOK_NAME + ".JXW"), entries);
        WebService.setLocalPath(book.getPath());
        // What the hosts' bookcase sets when the book opens (BookStudyActivity, XBookStudyActivity).
        BookContentItemAdapter.bookname = BOOK_NAME;
        MyApp.getInstance().bookPath = book.getPath();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The exercises of the menu of this type, as the host hands them to readyLoad. */
    private static ArrayList<ExerciseItem> exercises(String type) throws Exception {
        for (MenuItem menu : WebService.getBookMenuList("u1", 3)) {
            if (type.equals(menu.mType)) {
                return menu.mSubExerciseList;
            }
        }
        throw new AssertionError("no menu " + type);
    }

    /** Shows the page in the host and loads the exercises of the menu of this type. */
    private ExercisePage load(ExercisePage page, String type) throws Exception {
        host.setContentView(page);
        page.readyLoad(exercises(type));
        return page;
    }

    /** Runs the main looper until the condition holds (background loads post their result there). */
    private static void waitFor(String what, Check check) throws Exception {
        for (int i = 0; i < 250 && !check.ok(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(what, check.ok());
    }

    private interface Check {
        boolean ok() throws Exception;
    }

    @Test
    public void examSystemPageScoresTheAnsweredPaper() throws Exception {
        answerAndSubmit(load(new ExamSystemPage(host, null), "考试系统"));
    }

    @Test
    public void nExamSystemPageScoresTheAnsweredPaper() throws Exception {
        answerAndSubmit(load(new NExamSystemPage(host, null), "考试系统"));
    }

    /** The score sheet made with a layout's attribute set, as an inflater makes it, has no exam to show. */
    @Test
    public void aScoreSheetFromALayoutIsEmpty() {
        ExamScoreSheet sheet = new ExamScoreSheet(host, Robolectric.buildAttributeSet().build());
        assertEquals(0, sheet.getChildCount());
    }

    /**
     * The first paper opens at its first question; the first is answered right, the second wrong,
     * each checked and then passed on, the gap of the third is left untouched: the score sheet
     * shows a third of the marks.
     */
    private static void answerAndSubmit(final View page) throws Exception {
        waitFor("the paper opens", new Check() {
            public boolean ok() {
                return question(page) != null;
            }
        });
        assertTrue(((ExamTextViewEx) first(question(page), ExamTextViewEx.class)).getText().contains("春天来了吗？"));
        choose(page, 0);
        assertTrue(((ExamTextViewEx) first(question(page), ExamTextViewEx.class)).getText().contains("燕子飞向哪里？"));
        choose(page, 0);
        assertEquals(1, all(page, Spinner.class, new ArrayList<View>()).size());
        checkAndGoOn(page);
        TextView score = (TextView) page.findViewById(R.id.exam_system_score_sheet_all_score);
        assertNotNull("the score sheet shows", score);
        assertEquals("33分", score.getText().toString());
    }

    /**
     * On both pages 剩余时间 counts down once a second and submits the paper at zero: given 3 s, it
     * ticks to 0:02, and then the score sheet shows the untouched paper's 0 marks.
     */
    @Test
    public void theCountdownTicksAndSubmitsAtZero() throws Exception {
        // Not in a Bobing screen (which stops the countdown): one that another test finished is
        // never destroyed under Robolectric, so its flag would stay set.
        BobingGrammarContentActivity.isBobing = false;
        for (ExercisePage examPage : new ExercisePage[] {new ExamSystemPage(host, null), new NExamSystemPage(host, null)}) {
            final View page = load(examPage, "考试系统");
            waitFor("the paper opens", new Check() {
                public boolean ok() {
                    return question(page) != null;
                }
            });
            final TextView time = (TextView) page.findViewById(R.id.exam_system_paper_view_time);
            assertEquals(host.getString(R.string.exam_system_remained_time) + "60:00", time.getText().toString());
            View paper = first(page, examPage instanceof ExamSystemPage ? ExamPaperView.class : NExamPaperView.class);
            Field remained = paper.getClass().getDeclaredField("mRemainedTime");
            remained.setAccessible(true);
            remained.setInt(paper, 3);
            waitFor("the time ticks", new Check() {
                public boolean ok() {
                    return time.getText().toString().equals(host.getString(R.string.exam_system_remained_time) + "0:02");
                }
            });
            waitFor("the score sheet shows", new Check() {
                public boolean ok() {
                    return page.findViewById(R.id.exam_system_score_sheet_all_score) != null;
                }
            });
            assertEquals("0分", ((TextView) page.findViewById(R.id.exam_system_score_sheet_all_score)).getText().toString());
        }
    }

    /**
     * The second paper, opened by its record at the last question (the 补全), submits from there on
     * both pages: the two questions never opened are scored too, after 提交's confirmation.
     */
    @Test
    public void aPaperOpenedAtItsLastQuestionSubmits() throws Exception {
        for (ExercisePage examPage : new ExercisePage[] {new ExamSystemPage(host, null), new NExamSystemPage(host, null)}) {
            View page = openAtLastQuestion(examPage, "2002");
            checkAndGoOn(page);
            Dialog confirm = ShadowDialog.getLatestDialog();
            if (confirm != null && confirm.isShowing()) {
                confirm.findViewById(R.id.tv_determine).performClick();
            }
            assertEquals("0分", ((TextView) page.findViewById(R.id.exam_system_score_sheet_all_score)).getText().toString());
        }
    }

    /** On ExamSystemPage a record for the first paper at its last question opens that question (the 补全). */
    @Test
    public void aRecordForTheFirstPaperOpensItsQuestion() throws Exception {
        openAtLastQuestion(new ExamSystemPage(host, null), "2001");
    }

    /** Loads the page with a record for this paper at its last question (the 补全) and waits until it shows. */
    private View openAtLastQuestion(ExercisePage examPage, String paperId) throws Exception {
        UtilService.ItemRecord record = new UtilService.ItemRecord();
        record.mSubMenuId = paperId;
        record.mItemId = "2";
        examPage.setOpenRecord(record);
        final View page = load(examPage, "考试系统");
        waitFor("the last question opens", new Check() {
            public boolean ok() {
                return all(page, Spinner.class, new ArrayList<View>()).size() == 1;
            }
        });
        return page;
    }

    /** A question sound whose download fails (nothing listens on the port) is not kept as a cached file. */
    @Test
    public void aFailedResourceDownloadIsNotCached() {
        ExerciseItem exercise = new ExerciseItem();
        exercise.mWebResPath = "http://127.0.0.1:9/book/res?id=1";
        assertNull(new ExamSystemDownloader(host, exercise).getCachedRes("a.mp3"));
    }

    /**
     * The 大括号 image a stem's WebView asks for, under images/, has no cache file (its name holds a
     * folder): no path comes back, so the WebView loads it from the assets itself.
     */
    @Test
    public void theBraceImageOfAStemIsLeftToTheWebView() {
        assertNull(new ExamSystemDownloader(host, new ExerciseItem()).getCachedRes("images/dakuohao.gif"));
    }

    /** A .gif image of an exercise with no web resource path has no address: its download fails, and nothing is cached. */
    @Test
    public void aResourceWithNoAddressIsNotCached() {
        assertNull(new ExamSystemDownloader(host, new ExerciseItem()).getCachedRes("a.gif"));
    }

    /** A stem line closed by a break is as tall as its text: in 150 px text the second line starts below the first. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBreakInLargeStemTextStartsTheNextLineBelowIt() {
        assertTrue(stemHeight("<html>春<br/>天</html>", 150) - stemHeight("<html>春</html>", 150) >= 120);
    }

    /** Text after a picture as wide as the stem is laid out below the picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textAfterAPictureAsWideAsTheStemGoesBelowIt() {
        assertTrue(stemHeight("<html>春<img src=\"a.png\"></img>天</html>", 40) >= 300 + 2 * 40);
    }

    /** The height of a stem 1000 px wide in text of this size, its pictures 1000 by 300. */
    private int stemHeight(String html, float textSize) {
        ExamTextView view = new ExamTextView(host);
        view.setTextSize(textSize);
        view.setImageGetter(new ExamTextView.ImageGetter() {
            public Bitmap getImage(String url) {
                return Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888);
            }
        });
        view.setHtmlText(html, null, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /** The paper list told to show its sixth paper as soon as it is filled shows it after the layout. */
    @Test
    public void aPaperListShowsThePaperSelectedBeforeItsLayout() {
        HorizontalListView list = new HorizontalListView(host);
        host.setContentView(list, new ViewGroup.LayoutParams(300, 100));
        ArrayList<String> papers = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            papers.add("测试" + i);
        }
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, papers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                item.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                return item;
            }
        });
        list.setSelection(5);
        ShadowLooper.idleMainLooper();
        assertEquals(500, list.getScrollX());
    }

    /** A choice of picture options, the second picked, saved and opened again, shows the second picked. */
    @Test
    public void aPickedPictureOptionIsRestored() {
        ExamParser parser = new ExamParser("<module title=\"图\"><xuanze><tigan><neirong>哪个是春天？</neirong></tigan><xuanxiang>"
                + "<item>img=\"a.png\"</item><item>img=\"b.png\"</item></xuanxiang><daan><item>1</item></daan></xuanze></module>", null);
        assertTrue(parser.parse());
        ExamChoiceView view = new ExamChoiceView(host);
        view.init(parser.getExamList()[0], null, null);
        all(view, RadioButton.class, new ArrayList<View>()).get(1).performClick();
        ExamChoiceView reopened = new ExamChoiceView(host);
        reopened.init(parser.getExamList()[0], null, null);
        reopened.setExamItemData(view.getExamItemData());
        assertTrue(((RadioButton) all(reopened, RadioButton.class, new ArrayList<View>()).get(1)).isChecked());
    }

    /** A 连线 question whose right column has an item that pairs with nothing opens. */
    @Test
    public void aLinkQuestionWithAnUnpairedRightItemOpens() {
        ExamParser parser = new ExamParser("<module title=\"连线\"><lianxian><tigan><neirong>连一连</neirong></tigan><daan>"
                + "<item pos=\"left\" isimg=\"false\" answer=\"1\">春</item><item pos=\"right\" isimg=\"false\">spring</item>"
                + "<item pos=\"right\" isimg=\"false\">autumn</item></daan></lianxian></module>", null);
        assertTrue(parser.parse());
        assertTrue(new ExamLinkView(host).init(parser.getExamList()[0], null, null));
    }

    /** A 连线 question checked with 秋 picked but not linked, then redone: only the new 秋-autumn is saved. */
    @Test
    public void aRedoneLinkQuestionSavesOnlyTheNewLink() {
        ExamParser parser = new ExamParser("<module title=\"连线\"><lianxian><tigan><neirong>连一连</neirong></tigan><daan>"
                + "<item pos=\"left\" isimg=\"false\" answer=\"1\">春</item><item pos=\"right\" isimg=\"false\">spring</item>"
                + "<item pos=\"left\" isimg=\"false\" answer=\"3\">秋</item><item pos=\"right\" isimg=\"false\">autumn</item>"
                + "</daan></lianxian></module>", null);
        assertTrue(parser.parse());
        ExamLinkView view = new ExamLinkView(host);
        view.init(parser.getExamList()[0], null, null);
        tapLinkItems(view, "春", "spring", "秋");
        view.submit();
        view.clear();
        tapLinkItems(view, "秋", "autumn");
        assertEquals("[{秋=autumn}]", view.getExamItemData().toString());
    }

    /** Taps the 连线 items showing these texts, in turn. */
    private static void tapLinkItems(View view, String... texts) {
        for (String text : texts) {
            for (View t : all(view, TextView.class, new ArrayList<View>())) {
                if (text.equals(((TextView) t).getText().toString())) {
                    ((View) t.getParent()).performClick();
                }
            }
        }
    }

    /** Checks option i of the question shown, then goes on. */
    private static void choose(View page, int i) {
        List<View> options = all(question(page), RadioButton.class, new ArrayList<View>());
        options.get(i).performClick();
        ShadowLooper.idleMainLooper();
        checkAndGoOn(page);
    }

    /** Presses 检查 and then 继续 (提交 on the last question). */
    private static void checkAndGoOn(View page) {
        View button = page.findViewById(R.id.exam_system_paper_view_continue_button);
        button.performClick();
        ShadowLooper.idleMainLooper();
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The question on screen: the shown ExamChoiceView. */
    private static View question(View page) {
        for (View v : all(page, ExamChoiceView.class, new ArrayList<View>())) {
            if (v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /**
     * page.xml lists the book's page images; the first one shows, and a tap inside a rect of its
     * page XML plays that rect's voice and shows its text; the tap beside it reads the other rect.
     * With 口语 chosen, the sentence tapped below is read, then what the reader says after the
     * prompt tone is scored through AiETP and the score shows.
     */
    @Test
    public void clickReadPageReadsTheTappedRect() throws Exception {
        final ClickReadPageEx page = clickReadPage();
        ZoomView image = (ZoomView) first(page, ZoomView.class);
        assertEquals(400, ((Bitmap) field(image, "mCurBmp")).getWidth());
        assertEquals(2, ClickReadPageEx.mPageCount);
        assertEquals(0, ClickReadPageEx.mCurrentPageNo);
        View popup = page.findViewById(R.id.click_read_popup);
        TextView text = (TextView) popup.findViewById(R.id.text_view);

        // The 400 px image fills the 800 px view: a view pixel is a panel unit.
        tap(image, 200, 200);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("春眠不觉晓", text.getText().toString());
        assertTrue(playing(page).endsWith("id=V001.mp3"));

        tap(image, 600, 200);
        assertEquals("处处闻啼鸟", text.getText().toString());
        assertTrue(playing(page).endsWith("id=V002.mp3"));

        KaiKouBaoAiETPTest.speak(300, 1300);
        page.findViewById(R.id.click_read_kouyu).performClick();
        tap(image, 200, 600);
        assertEquals("Good morning, class.", text.getText().toString());
        assertEquals("100", accuracyShown());
        page.onDestroy();
    }

    /**
     * On an English book the text popup's 口语评测 scores the tapped sentence as 口语 mode does: the
     * reader says one word of its three.
     */
    @Test
    public void clickReadPopupScoresTheTappedSentence() throws Exception {
        MyApp.getInstance().setStartArgs("d:/同步学习/英语|e:JXW");
        ClickReadPageEx page = clickReadPage();
        tap(first(page, ZoomView.class), 200, 600);
        View oral = page.findViewById(R.id.oral_evaluation);
        assertEquals(View.VISIBLE, oral.getVisibility());
        KaiKouBaoAiETPTest.speak(300, 400);
        oral.performClick();
        assertEquals("33", accuracyShown());
        page.onDestroy();
    }

    /** The setup dialog, made on a stored part range (5), keeps the stored start and end pages. */
    @Test
    public void clickReadSetupKeepsTheStoredPartRange() {
        ConfigUtil.setClickReadZhengDuFanWeiNum(host, 5);
        ConfigUtil.setClickReadZhengDuJuBuFanWeiStartNum(host, 3);
        ConfigUtil.setClickReadZhengDuJuBuFanWeiEndNum(host, 7);
        new ClickReadSetupDialog(host);
        assertEquals(3, ConfigUtil.getClickReadZhengDuJuBuFanWeiStartNum(host));
        assertEquals(7, ConfigUtil.getClickReadZhengDuJuBuFanWeiEndNum(host));
    }

    /** The 跟读 dialog shows a custom view in place of its content. */
    @Test
    public void followUpDialogShowsACustomView() {
        FollowUpDialog dialog = new FollowUpDialog(host);
        View custom = dialog.setCustomView(R.layout.dialog_tips);
        assertEquals(View.VISIBLE, ((View) custom.getParent()).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.custom_dialog_view_content).getVisibility());
    }

    /** A click-read page laid out at 800 x 856 px, out of the window (the image area is 800 x 800), with its first image shown. */
    private ClickReadPageEx clickReadPage() throws Exception {
        KaiKouBaoAiETPTest.placeModels();
        ClickReadPageEx page = new ClickReadPageEx(host, null);
        page.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(856, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 800, 856);
        page.readyLoad(exercises("课本点读"));
        final View image = first(page, ZoomView.class);
        waitFor("the first page image shows", new Check() {
            public boolean ok() throws Exception {
                return field(image, "mCurBmp") != null;
            }
        });
        return page;
    }

    /** The accuracy ClickReadAietpDialog shows, once it shows. */
    private String accuracyShown() throws Exception {
        waitFor("the score shows", new Check() {
            public boolean ok() {
                PopupWindow score = Shadows.shadowOf(host.getApplication()).getLatestPopupWindow();
                return score != null && score.isShowing() && score.getContentView().findViewById(R.id.correct_textview) != null;
            }
        });
        View score = Shadows.shadowOf(host.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) score.findViewById(R.id.correct_textview)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The URI the page's click-read player was last given. */
    private static String playing(ClickReadPageEx page) throws Exception {
        ExoPlayer player = (ExoPlayer) field(field(field(page, "mFunction"), "mCrPlayer"), "player");
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static View first(View root, Class<?> type) {
        List<View> found = all(root, type, new ArrayList<View>());
        return found.isEmpty() ? null : found.get(0);
    }

    private static List<View> all(View root, Class<?> type, List<View> found) {
        if (root == null) {
            return found;
        }
        if (type.isInstance(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }
}
