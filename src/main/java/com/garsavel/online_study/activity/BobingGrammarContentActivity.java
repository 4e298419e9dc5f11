/*
 * Displays a grammar book chosen by the launching intent and lets the user move through its units
 * and exercises. onCreate builds the views first, then a worker thread prepares the exam database
 * and finds the book: from an "f:" file path tried under several storage roots, from a subject's
 * last book, or from the last book studied. loadBookMenu runs LoadBookMenuTask, which fetches the
 * book's menu tree and keeps one grade's section. Its onPostExecute fills mBookContentList and
 * mGroupInfoArray for the left list adapter, then opens the first unit. loadExercise swaps a
 * reflectively built exercise page into mPageContainer and routes key events to it.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BobingGrammarAdapter;
import com.garsavel.online_study.exam.ExamInfo;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.exercise.AnimClassroomPage;
import com.garsavel.online_study.exercise.ChineseExplainPage;
import com.garsavel.online_study.exercise.ChineseRecitePage;
import com.garsavel.online_study.exercise.ChineseStudyPage;
import com.garsavel.online_study.exercise.ClickReadPageEx;
import com.garsavel.online_study.exercise.ExpandedSearchPage;
import com.garsavel.online_study.exercise.FunHousePage;
import com.garsavel.online_study.exercise.KaiKouBaoPage;
import com.garsavel.online_study.exercise.KnowledgeSearchPage;
import com.garsavel.online_study.exercise.NExamSystemPage;
import com.garsavel.online_study.exercise.NSyncShowPage;
import com.garsavel.online_study.exercise.VideoClassroomPage;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.model.ExercisePageOnKeyListener;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.view.XSyncShowView;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BobingGrammarContentActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "BobingGrammarContent";
    /**
     * Depth passed to WebService.getBookMenuList, both for the whole book in LoadBookMenuTask and
     * for each unit in CreateMenuItem.
     */
    private static final int MENU_LEVEL_NUM = 4;
    /**
     * Menu type that makes showMenuList merge sibling exam exercises into the first item, and
     * makes loadExercise fill star counts from the database.
     */
    private static final String EXAM_TYPE = "考试系统";
    /**
     * Static, so it holds one value for the whole process; showMenuList sets it false while the
     * radio row of sibling exercises is visible, and true otherwise.
     */
    public static boolean showTitle;
    /**
     * True from onCreate until onDestroy of the most recent instance.
     */
    public static boolean isBobing;
    private BookItem mOneBook = null;
    private ArrayList<MenuItem> mMenuList = null;
    private ArrayList<BookContentEntry> mBookContentList = null;
    private ExpandableListView mGroupExpListView = null;
    private BobingGrammarAdapter mLeftAdapter;
    /**
     * Holds a StartArgs value that is not a file path; onClick forwards it to the book case
     * screen, falling back to MyApp's main subject info when it is null.
     */
    private String mStartArgs = null;
    /**
     * Kept only when its check() passes; every page that loadExercise opens afterwards receives
     * it.
     */
    private UtilService.ItemRecord mOpenRecord;
    /**
     * Set from the "grade" extra in onCreate; it picks the title and which top-level menu section
     * LoadBookMenuTask drops.
     */
    private boolean isJunior = true;
    // Exercise页面列表
    private static final Class<?> DEFAULT_PAGE = NSyncShowPage.class;
    /**
     * Rebuilt on each makeNewPage call; its order must match the entries of R.array.exercise_type,
     * because a type's position in that array selects the class at the same position here.
     */
    private Class<?>[] PAGE_LIST = null;

    private static final int REQUEST_SELECT_BOOK = 100;

    /**
     * Always the current exercise page, or null; onKeyDown forwards keys to it before default
     * handling.
     */
    private ExercisePageOnKeyListener mPageOnKeyListener = null;

    // 菜单选择
    private MenuItem mCurrentMenu = null;

    /**
     * Page now shown in mPageContainer; it is paired with mCurrentMenu, and loadExercise replaces
     * both together.
     */
    private ExercisePage mExercisePage = null;
    /**
     * Holds one button per sibling exercise; each button's id is its position among the added
     * buttons and its tag is its MenuItem.
     */
    RadioGroup radiogroup;
    private LinearLayout mPageContainer;// 包裹练习页面的容器
    /**
     * Maps each unit's MenuItem to the child list shown under it in the left list; CreateMenuItem
     * rebuilds it and passes it to the adapter.
     */
    private HashMap<MenuItem, List<MenuItem>> mGroupInfoArray = null;
    private XSyncShowView mShowView;
    private TextView contentTitle;
    private TextView title;
    boolean isFirst;
    /**
     * Guards against registering or unregistering the home key receiver twice.
     */
    private boolean mIsRegisterHomeKeyReceiver = false;
    private PlatSignatureWrapper mPlatformSignature;
    /**
     * Opened on the worker thread in onCreate; loadExercise reads exam results from it and
     * onDestroy closes it.
     */
    private SQLiteDatabase db;
    /**
     * Ends the whole app when the system closes dialogs with the reason "homekey", so pressing
     * Home does not leave this screen in the background.
     */
    private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Log.i(TAG, "onReceive(): =====home key======" + reason);
                if (reason != null && reason.equals("homekey")) {
                    finish();
                    MyApp.getInstance().exit();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and initMainView must run before the worker thread below, because that thread
        // posts a title change to the title view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bobing_grammar_content);
        initMainView();
        showTitle = true;
        isBobing = true;
        registerHomeKeyReceiver();
        mPlatformSignature = new PlatSignatureWrapper(this);
        // In this callback a false flag means verification failed: a dialog is shown and the
        // screen finishes on confirm; true stores the ISBN and series in MyApp.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean error) {
                if (!error) {
                    PlatSignatureWrapper.showDialog(BobingGrammarContentActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else { // 签名正常
                    MyApp.getInstance().apkv = mPlatformSignature.getCustomIsbn();
                    MyApp.getInstance().series = mPlatformSignature.getSeries();
                }
            }
        });
        // Database setup and book lookup run off the main thread; every path out of this thread
        // ends in loadBookMenu, which starts the menu task.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                SqliteUtils.initDBFile(getApplicationContext());
                // Opened only once per instance, at the path SqliteUtils gives after initDBFile
                // has prepared the file.
                if (db == null) {
                    db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(BobingGrammarContentActivity.this), null);
                }
                SqliteUtils.initDBTable(getApplicationContext(), db);
                if (intent != null) {
                    Serializable item = intent.getSerializableExtra("openrecord");
                    if (item instanceof UtilService.ItemRecord) {
                        mOpenRecord = (UtilService.ItemRecord) item;
                        if (!mOpenRecord.check())
                            mOpenRecord = null;
                    }
                    // Any grade other than exactly "junior", including a missing extra, selects
                    // senior grammar.
                    if ("junior".equals(intent.getStringExtra("grade"))) {
                        isJunior = true;
                    } else {
                        isJunior = false;
                    }
                    // This thread may run after the window is attached, so the title is set on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(isJunior ? "初中语法" : "高中语法");
                        }
                    });
                    String startargs = intent.getStringExtra("StartArgs");
                    // After the "f:" prefix the rest is a path under a storage root; e.g.
                    // "f:/books/a.JXW" is first tried as external storage dir + "/books/a.JXW".
                    if (startargs != null && startargs.startsWith("f:")) {
                        boolean exists;
                        String path = Environment.getExternalStorageDirectory() + startargs.substring(2);
                        exists = new File(path).exists();
                        // The rhetoric book may be stored under either of its two file names, so
                        // the other spelling is tried before moving to the next root.
                        if (!exists) {
                            if (path.endsWith("修辞手法.JXW")) {
                                path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                exists = new File(path).exists();
                            } else if (path.endsWith("修辞方法.JXW")) {
                                path = path.replace("修辞方法.JXW", "修辞手法.JXW");
                                exists = new File(path).exists();
                            }
                        }
                        // Second root tried is /mnt/oem, again with the alternate file name.
                        if (!exists) {
                            path = "/mnt/oem" + startargs.substring(2);
                            exists = new File(path).exists();
                            if (!exists) {
                                if (path.endsWith("修辞手法.JXW")) {
                                    path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                    exists = new File(path).exists();
                                } else if (path.endsWith("修辞方法.JXW")) {
                                    path = path.replace("修辞方法.JXW", "修辞手法.JXW");
                                    exists = new File(path).exists();
                                }
                            }
                        }
                        // The /mnt/extsd1 root gets no alternate-name retry.
                        if (!exists) {
                            path = "/mnt/extsd1" + startargs.substring(2);
                            exists = new File(path).exists();
                        }
                        // The last root depends on API level: FileUtil's physical external path
                        // from M up, the SD card path below it.
                        if (!exists) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                path = FileUtil.getPhysicalExternalFilePathAboveM() + startargs.substring(2);
                                exists = new File(path).exists();
                                if (!exists) {
                                    if (path.endsWith("修辞手法.JXW")) {
                                        path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                        exists = new File(path).exists();
                                    } else if (path.endsWith("修辞方法.JXW")) {
                                        path = path.replace("修辞方法.JXW", "修辞手法.JXW");
                                        exists = new File(path).exists();
                                    }
                                }
                            } else {
                                path = FileUtil.getSDCardPath() + startargs.substring(2);
                                exists = new File(path).exists();
                                if (!exists) {
                                    if (path.endsWith("修辞手法.JXW")) {
                                        path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                        exists = new File(path).exists();
                                    } else if (path.endsWith("修辞方法.JXW")) {
                                        path = path.replace("修辞方法.JXW", "修辞手法.JXW");
                                        exists = new File(path).exists();
                                    }
                                }
                            }
                        }

                        // The path may still not exist here; loadBookInfo then fails to open it,
                        // starts a download service, and returns null, so no menu is loaded.
                        Log.e(TAG, "path: " + path);
                        mOneBook = loadBookInfo(path);
                        if (mOneBook != null) {
                            MyApp.getInstance().bookPath = mOneBook.mLocalPath;
                            loadBookMenu(mOneBook, true);
                        }
                        // A book opened by file path clears the stored main subject info.
                        MyApp.getInstance().setMainSubjectInfo(null);
                        return;
                    } else if (startargs != null) {
                        mStartArgs = startargs;
                        loadMainSubjectBookInfo(startargs);
                        return;
                    }
                }
                // 加载最后一次学习的教材
                loadBookInfo();
            }
        }).start();

    }

    /**
     * Finishes this screen with no other cleanup besides onDestroy.
     */
    public void backToActivity(View view) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resolves the book like onCreate, but on the main thread, without the alternate file name
        // retries and without rereading the grade. The last root is used even when the file is not
        // there.
        super.onNewIntent(intent);
        if (intent != null) {
            Serializable item = intent.getSerializableExtra("openrecord");
            if (item instanceof UtilService.ItemRecord) {
                mOpenRecord = (UtilService.ItemRecord) item;
                if (!mOpenRecord.check())
                    mOpenRecord = null;
            }
            String startargs = intent.getStringExtra("StartArgs");
            if (startargs != null && startargs.startsWith("f:")) {
                String path = Environment.getExternalStorageDirectory() + startargs.substring(2);
                boolean exists = new File(path).exists();
                if (!exists) {
                    path = "/mnt/oem" + startargs.substring(2);
                    exists = new File(path).exists();
                }
                if (!exists) {
                    path = "/mnt/extsd1" + startargs.substring(2);
                    exists = new File(path).exists();
                }
                if (!exists) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        path = FileUtil.getPhysicalExternalFilePathAboveM() + startargs.substring(2);
                    } else {
                        path = FileUtil.getSDCardPath() + startargs.substring(2);
                    }
                }
                Log.e(TAG, "path: " + path);
                mOneBook = loadBookInfo(path);
                if (mOneBook != null) {
                    MyApp.getInstance().bookPath = mOneBook.mLocalPath;
                    loadBookMenu(mOneBook, true);
                }
                MyApp.getInstance().setMainSubjectInfo(null);
                return;

            } else if (startargs != null) {
                mStartArgs = startargs;
                loadMainSubjectBookInfo(startargs);
                return;
            }
        }

        // 加载最后一次学习的教材
        loadBookInfo();
    }

    /**
     * 初始化主页面视图
     */
    private void initMainView() {
        // The adapter is attached before any data exists; it is filled later by showLeftListMenu
        // once the menu task finishes.
        title = (TextView) findViewById(R.id.title);
        contentTitle = (TextView) findViewById(R.id.content_title);
        mGroupExpListView = (ExpandableListView) findViewById(R.id.expandableListView);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        mLeftAdapter = new BobingGrammarAdapter(BobingGrammarContentActivity.this);
        mPageContainer = (LinearLayout) this.findViewById(R.id.layout_container);
        mGroupExpListView.setAdapter(mLeftAdapter);
        // Button ids are set to their positions in showMenuList, so getChildAt(checkedId) finds
        // the checked button and its tag gives the MenuItem to open.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View radioButton = group.getChildAt(checkedId);
                if (null != radioButton) {
                    MenuItem menuItem = (MenuItem) radioButton.getTag();
                    loadExercise(menuItem);
                }
            }
        });
        isFirst = true;
        mShowView = (XSyncShowView) findViewById(R.id.sync_view);
        mShowView.setVerticalScrollBarEnabled(false);
        // The adapter's group positions must match indexes in mBookContentList, because the
        // entry's jump value is read with the same position.
        mGroupExpListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            /*点击组*/
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                List<MenuItem> menuList = mLeftAdapter.getChildList(groupPosition);
                /*子项不少于两个时交给列表展开*/
                if (menuList != null && menuList.size() >= 2) {
                    return false;
                }
                if (mBookContentList.get(groupPosition).jump == -1) {
                    showMenuList(-1, mLeftAdapter.getChildList(groupPosition));
                } else showMenuList(0, mLeftAdapter.getChildList(groupPosition));
                return true;
            }
        });
        mGroupExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPoi,
                                        int childPosition, long id) {
                Log.e(TAG, "onChildClick " + groupPoi + "," + childPosition + "," + id);
                // Remembers the chosen child for this group, clears the adapter's single
                // selection, and redraws so the highlight moves before the content opens.
                mLeftAdapter.getbSvChildClickedId()[groupPoi] = childPosition;
                mLeftAdapter.groupPoi = groupPoi;
                mLeftAdapter.singePoi = -1;
                mLeftAdapter.lastView = null;
                mLeftAdapter.notifyDataSetChanged();
                showMenuList(childPosition, mLeftAdapter.getChildList(groupPoi));
                return true;
            }
        });
        // Created here so CreateMenuItem can clear and refill the same list the adapter receives.
        mBookContentList = new ArrayList<>();
    }

    /**
     * 显示菜单列表
     */
    private void showMenuList(int index, ArrayList<MenuItem> menuList) {
        // Any index other than -1 opens that item directly with the radio row hidden; -1 chooses a
        // default item and shows sibling exercises as radio buttons.
        if (index != -1) {
            Log.i(TAG, "menuList.size()…………………………………………" + menuList.size());
            MenuItem item;
            // For an exam-type list with several items, the first sub-exercise of every other item
            // is appended to item 0's exercise list once (a reopened list adds nothing), and item 0
            // is opened whatever index was passed. Every other item must have at least one
            // sub-exercise.
            if (menuList.size() > 1 && EXAM_TYPE.equals(menuList.get(0).mType)) {
                for (int i = 0; i < menuList.size(); i++) {
                    if (i != 0 && !menuList.get(0).mSubExerciseList.contains(menuList.get(i).mSubExerciseList.get(0))) {
                        menuList.get(0).mSubExerciseList
                                .add(menuList.get(i).mSubExerciseList.get(0));
                    }
                }
                item = menuList.get(0);
                Log.i(TAG, "item0…………………………………………" + item);
            } else {
                // Here index must be a valid position in menuList.
                item = menuList.get(index);
            }

            radiogroup.setVisibility(View.GONE);

            Log.i(TAG, "item…………………………………………" + item);
            // Items named "即学即练" hide the content title; all other items show their name there.
            if (!"即学即练".equals(item.mName)) {
                contentTitle.setVisibility(View.VISIBLE);
                contentTitle.setText(item.mName);
            } else {
                contentTitle.setVisibility(View.GONE);
            }
            // An item with sub-menus opens its first sub-menu; otherwise the item is opened
            // itself.
            loadExercise(item.mSubMenuList != null ? item.mSubMenuList.get(0) : item);
        } else {
            if (menuList.size() > 0) {
                // findMenuByName writes the item's position at each level into indexes, and only
                // indexes[0] is read below; when the name is not found it stays 0.
                String exerciseName = ConfigUtil.getLastExerciseOpenName(this);
                int[] indexes = new int[6];
                findMenuByName(mMenuList, exerciseName, indexes, 0, false);
                ArrayList<MenuItem> list = menuList.get(0).mSubMenuList;
                // Prefers a "课本点读" entry, then "语文讲解", from two levels under the first menu item.
                MenuItem item = getDefaultMenu(list, getSubjectCodePoint(menuList.get(0).mId));
                if (item == null && null != list && list.size() > 0) {
                    // With no such entry it takes the second item if it is named "课本点读", else the
                    // first, and then goes down to that item's first sub-item when it has one.
                    item = (list.size() > 1 && list.get(1).mName.equals("课本点读")) ? list.get(1) : list.get(0);
                    ArrayList<MenuItem> subList = item.mSubMenuList;
                    if (subList != null && subList.size() > 0) {
                        item = subList.get(0);
                    }
                }
                UtilService service = MyApp.getUtilService();
                if (service != null) {
                    service.setCurTypeId(item.mId);
                }
                int index1 = indexes[0];
                Log.e(TAG, "index1=" + index1);
                // The saved position comes from the whole book tree, so it can exceed this list;
                // e.g. a saved position of 3 with a two-item list becomes 0.
                if (index1 >= menuList.size()) {
                    index1 = 0;
                }
                // Builds the radio row from the grandchildren of the chosen entry, then shows it
                // only when it holds more than one button.
                showMenuList(menuList.get(index1).mSubMenuList);
                if (radiogroup.getChildCount() > 1) {
                    showTitle = false;
                    radiogroup.setVisibility(View.VISIBLE);
                } else {
                    showTitle = true;
                    radiogroup.setVisibility(View.GONE);
                }
                Log.e(TAG, "s showTitle=" + showTitle);
                loadExercise(item);
            }
        }
    }

    private void showMenuList(ArrayList<MenuItem> menuList) {
        // Counts only the buttons actually added, so ids stay 0, 1, 2 … with no gaps even when
        // items are skipped.
        int i = 0;
        radiogroup.removeAllViews();
        if (menuList == null)
            return;
        for (MenuItem i1 : menuList) {
            if (i1.mSubMenuList != null) {
                for (MenuItem i2 : i1.mSubMenuList) {
                    // "视频教学" is always left out; the other names are left out only when
                    // MyApp.customApk or MyApp.mextra carry the matching markers.
                    if (i2.mName.equals("视频教学") || (MyApp.customApk.contains("yhk") || MyApp.mextra.contains("pbky")) && (i2.mName.equals("趣味屋") || i2.mName.equals("自我评测")) || MyApp.customApk.startsWith("dsxt") && i2.mName.equals("背课文") || MyApp.customApk.contains("jdb") && (i2.mName.equals("汉字学习") || i2.mName.equals("趣味屋") || i2.mName.equals("口语宝"))) {
                        continue;
                    }
                    Log.e(TAG, "-i2.mName >" + i2.mName);
                    RadioButton radioButton = (RadioButton) LayoutInflater.from(BobingGrammarContentActivity.this).inflate(R.layout.radiobutton, null);
                    radioButton.setTag(i2);
                    radioButton.setId(i++);
                    radioButton.setText(i2.mName);
                    radioButton.setLayoutParams(new RadioGroup.LayoutParams(
                            getResources().getDimensionPixelSize(R.dimen.radio_width),
                            getResources().getDimensionPixelSize(R.dimen.radio_height)));
                    // i has already been incremented, so i == 1 marks the first button added,
                    // which starts checked.
                    if (i == 1) {
                        radioButton.setChecked(true);
                    }
                    radiogroup.addView(radioButton);
                }
            }
            // These two checks in the outer loop only decide whether the section name is logged;
            // they add no buttons.
            if (radiogroup.getChildCount() < 1) {
                continue;
            }
            if ((MyApp.customApk.contains("yhk") || MyApp.mextra.contains("pbky")) && (i1.mName.equals("趣味屋") || i1.mName.equals("自我评测")) || MyApp.customApk.startsWith("dsxt") && i1.mName.equals("背课文") || MyApp.customApk.contains("jdb") && (i1.mName.equals("汉字学习") || i1.mName.equals("趣味屋") || i1.mName.equals("口语宝"))) {
                continue;
            }
            Log.e(TAG, "-addSection >" + i1.mName);
        }
    }

    private MenuItem getDefaultMenu(ArrayList<MenuItem> list, int subject) {
        // Searches two levels. A "课本点读" sub-item ends the search at once; a "语文讲解" sub-item ends
        // only that sub-list and is kept as a fallback. E.g. for [A{语文讲解}, B{课本点读}] it returns B's
        // item, and for [A{语文讲解}] it returns A's.
        MenuItem item = null;
        if (list != null && list.size() > 0) {
            MenuItem pfjxItem = null;
            String pfjx = "语文讲解";
            for (MenuItem mi : list) {
                ArrayList<MenuItem> subMenu = mi.mSubMenuList;
                if (subMenu == null) {
                    continue;
                }
                for (MenuItem si : subMenu) {
                    // Sub-items without a type are skipped, so they never become the default.
                    if (si.mType == null) {
                        continue;
                    }
                    if ("课本点读".compareTo(si.mType) == 0) { // 返回默认为"课本点读"
                        item = si;
                        break;
                    } else if (pfjx.compareTo(si.mType) == 0) {
                        pfjxItem = si;
                        break;
                    }
                }
                if (item != null) {
                    break;
                }
            }
            if (item == null) { // 无"课本点读"时返回"语文讲解"，两者都没有则返回null
                item = pfjxItem;
            }
        }
        return item;
    }

    // 递归查找菜单
    private MenuItem findMenuByName(ArrayList<MenuItem> list, String name, int[] index, int level, boolean useId) {
        // Searches depth first: each item's sub-menus are searched before names at this level, so
        // a deeper match wins. index[level] records the path, e.g. a match at list[2].sub[1] gives
        // index[0]=2 and index[1]=1.
        if (list == null) {
            return null;
        }
        int i = 0;
        for (MenuItem i1 : list) {
            MenuItem find = findMenuByName(i1.mSubMenuList, name, index, level + 1, useId);
            if (find != null) { // 首先搜索子层级，得到index[]数组
                index[level] = i;
                return find;
            }
            i++;
        }
        i = 0;
        for (MenuItem i1 : list) {
            String key = i1.mName;
            // With useId the item's mId is compared instead of its name.
            if (useId)
                key = i1.mId;
            if (key.equals(name)) {
                index[level] = i;
                return i1;
            }
            i++;
        }
        return null;
    }

    /**
     * 加载练习页面
     */
    private void loadExercise(MenuItem menuItem) {
        // Nothing happens for a null item or the item already open, so rechecking the same radio
        // button does not reload the page.
        if (menuItem != null && mCurrentMenu != menuItem) {

            if (mExercisePage != null) {// 停止上一个页面
                mExercisePage.onStop();
            }
            // Saves the name so the next default selection in showMenuList can return to it.
            ConfigUtil.setLastExerciseOpenName(this, menuItem.mName);

            /*如果菜单不同，或当前页面为空，则创建新页面*/
            if (mCurrentMenu == null || mCurrentMenu.mType == null || !mCurrentMenu.mType.equals(menuItem.mType) || mCurrentMenu != menuItem) {
                if (mExercisePage != null) {
                    mExercisePage.onStop();
                    mExercisePage.onDestroy();
                    mExercisePage = null;
                }

                // makeNewPage returns null when construction fails; then the container keeps its
                // old views and the later steps on the page are skipped.
                mExercisePage = makeNewPage(menuItem.mType);
                if (EXAM_TYPE.equals(menuItem.mType)) {
                    ArrayList<ExerciseItem> exerciseList = menuItem.mSubExerciseList;
                    // Each exam exercise gets its best star count and a state of 1 when it has a
                    // stored result, or 0 stars and state 0 when it has none.
                    for (int i = 0; i < exerciseList.size(); i++) {
                        ExerciseItem item = exerciseList.get(i);
                        Log.i(TAG, "--------------------exerciseItem->" + item);
                        ExamInfo examInfo = SqliteUtils.getExamInfoById(db, item.mId);
                        Log.i(TAG, "--------------------->" + examInfo);
                        if (examInfo == null) {
                            exerciseList.get(i).setStarNum(0);
                            exerciseList.get(i).setmStateCode(0);
                        } else {
                            exerciseList.get(i).setStarNum(examInfo.getMaxStar());
                            exerciseList.get(i).setmStateCode(1);
                        }
                    }
                }

                // 练习页面作为页面按键监听器
                mPageOnKeyListener = mExercisePage;

                if (mExercisePage != null) {
                    mPageContainer.removeAllViews();
                    mPageContainer.addView(mExercisePage, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }

            // Recorded even when no page was built, so choosing the same item again does not
            // retry.
            mCurrentMenu = menuItem;
            if (mExercisePage != null) {
                if (mOpenRecord != null) {
                    mExercisePage.setOpenRecord(mOpenRecord);
                }
                mExercisePage.onResume();
                // Only the sync-show page uses the shared sync view; for every other page type it
                // is hidden.
                if (mExercisePage instanceof NSyncShowPage) {
                    mShowView.setVisibility(View.VISIBLE);
                    ((NSyncShowPage) mExercisePage).setSynshow(mShowView);
                } else {
                    mShowView.setVisibility(View.GONE);
                }
                // The page is resumed before it receives the exercise list to load.
                mExercisePage.readyLoad(menuItem.mSubExerciseList);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, but the key is still passed to the page below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e(TAG, "onKeyDown: back");
            finish();
        }
        // 转发给练习页面处理
        if (mPageOnKeyListener != null && mPageOnKeyListener.pageOnKeyDown(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private ExercisePage makeNewPage(String type) {
        // A type's position in this resource array picks the class at that position in PAGE_LIST;
        // e.g. a type equal to the fifth entry picks index 4, NExamSystemPage.
        String[] typeArray = getResources().getStringArray(R.array.exercise_type);
        PAGE_LIST = new Class[]{WordStudyPage.class, AnimClassroomPage.class, ChineseStudyPage.class,
                KaiKouBaoPage.class, NExamSystemPage.class, ClickReadPageEx.class, FunHousePage.class,
                VideoClassroomPage.class, NSyncShowPage.class, ExpandedSearchPage.class, ChineseRecitePage.class,
                ChineseExplainPage.class, KnowledgeSearchPage.class};

        int i = 0;
        // A null or unmatched type falls back to NSyncShowPage.
        Class<?> clazz = DEFAULT_PAGE;
        System.out.println("makeNewPage, ================================type: " + type);
        for (String s : typeArray) {
            if (s.equals(type)) {
                clazz = PAGE_LIST[i];
                break;
            }
            i++;
        }
        System.out.println("clazz, ================================clazz: " + clazz);
        ExercisePage page = null;
        try {
            // Every page class needs a public (Activity, IPopupView) constructor; it is given null
            // for the popup, and any reflection failure is logged and yields null.
            Constructor<?> constructor = clazz.getConstructor(Activity.class, IPopupView.class);
            page = (ExercisePage) constructor.newInstance(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return page;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_prev_page:
                finish();
                break;
            case R.id.bt_select_book:
                Intent intent;
                intent = new Intent(BobingGrammarContentActivity.this, BookCaseActivity.class);
                // When no subject came with the intent, the subject stored in MyApp is sent on
                // instead.
                if (mStartArgs == null) {
                    mStartArgs = MyApp.getInstance().getMainSubjectInfo();
                }
                intent.putExtra("StartArgs", mStartArgs);
                // These flags bring up the book case screen as a new task top, clearing anything
                // above it and skipping the animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                break;
            case R.id.bt_book_intro:
                intent = new Intent(BobingGrammarContentActivity.this, BookInstroductionActivity.class);
                // Passes the current book, which may be null if none was loaded.
                intent.putExtra("data", mOneBook);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        event.getAction();
        // Never consumes the touch, so the view still gets its normal handling.
        return false;
    }

    private BookItem loadBookInfo(String path) {
        BaseEngine baseEngine;
        // The suffix test is case-insensitive, so "a.jxw" also opens with WebDtbEngine; any other
        // extension uses JwfdEngine.
        if (path == null || path.toUpperCase().endsWith("JXW") || path.toUpperCase().endsWith("JXWX")) {
            baseEngine = new WebDtbEngine();
        } else {
            baseEngine = new JwfdEngine();
        }
        // When the book cannot be opened, a download service is started with the file name, and
        // with a title that is the name minus a ".JXW" suffix; the second service class is tried
        // only if starting the first throws.
        if (!baseEngine.open(path)) {
            Log.e(TAG, "loadBookInfo, path: " + path + ", open failed!");
            Intent intent = new Intent();
            intent.putExtra("type", "guhua");
            String bookname = new File(path).getName();
            intent.putExtra("title", bookname.replace(".JXW", ""));
            intent.putExtra("bookName", bookname);
            try {
                intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    intent.setClassName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.DownloadService");
                    startService(intent);
                } catch (Exception ignored) {
                }
            }

            return null;
        }
        // The publish XML is decoded as UTF-8, parsed together with the local path, and turned
        // into a BookItem through its JSON form. Any failed step leaves the result null.
        byte[] pub = baseEngine.getPublishXml();
        BookItem bookitem = null;
        if (pub != null) {
            try {
                String xml = new String(pub, "UTF-8");
                WebDtbPublishParser parser;
                parser = new WebDtbPublishParser();
                //设置内容和本地文件路径
                if (parser.setContent(xml) && parser.setLocalPath(path)) {
                    String bookStr = parser.getBookItemJSONStr();
                    if (!TextUtils.isEmpty(bookStr)) {
                        try {
                            JSONObject json = new JSONObject(bookStr);
                            bookitem = BookItem.build(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The engine is closed on every path except the failed-open branch, which returns earlier.
        baseEngine.close();
        return bookitem;
    }

    private void loadMainSubjectBookInfo(String subject) {
        // Loads the last book for this subject without saving it back as the overall last book
        // (false).
        mOneBook = ConfigUtil.getLastStudyBook(this, subject);
        loadBookInofBase(false);
    }

    private void loadBookInfo() {
        // Loads the overall last book and saves it again as the last one studied (true).
        mOneBook = ConfigUtil.getLastStudyBook(this);
        loadBookInofBase(true);
    }

    private void loadBookInofBase(boolean isLoadByBook) {
        Log.e(TAG, "loadBookInofBase, mOneBook: " + mOneBook);
        // With no saved book, nothing is loaded and the left list stays empty.
        if (mOneBook != null) {
            MyApp.getInstance().bookPath = mOneBook.mLocalPath;
            loadBookMenu(mOneBook, isLoadByBook);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful book selection that carries data reloads the menu; loadBookMenu
        // ignores a null book.
        if (requestCode == REQUEST_SELECT_BOOK && resultCode == RESULT_OK &&
                data != null) {
            BookItem item = (BookItem) data.getExtras().get("data");
            if (null != item) {
                MyApp.getInstance().bookPath = item.mLocalPath;
            }
            loadBookMenu(item, true);
        }
    }

    /**
     * 加载课本目录
     */
    private void loadBookMenu(BookItem item, boolean isLoadByBook) {
        if (item != null) {
            // Tells the utility service which book is current before its menu is loaded.
            UtilService service = MyApp.getUtilService();
            if (service != null) {
                service.setCurBook(item.mName);
            }
            if (isLoadByBook) {
                ConfigUtil.setLastStudyBook(this, item);
            }

            // 后台线程加载本书目录
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            LoadBookMenuTask task = new LoadBookMenuTask();
            task.executeOnExecutor(executor, item);
            executor.shutdown();
        }
    }

    private void CreateMenuItem() {
        // Runs on the main thread in onPostExecute, after the task has set mMenuList.
        if (mMenuList == null)
            return;
        getMenue(mMenuList);
        mBookContentList.clear();
        mGroupInfoArray = new HashMap<>();
        // For each second-level item it sets an entry kind from the name of its first child: 1 for
        // the jump menu string, 2 for the exam string, 0 otherwise. It then fetches that unit's
        // own menu by id.
        for (MenuItem menuItem : mMenuList) {
            BookContentEntry uEntry = new BookContentEntry(menuItem, 0, -1);
            if (menuItem.mSubMenuList == null) {
                continue;
            }
            String jump = getString(R.string.menu_jump);
            String exam = getString(R.string.menu_exam);
            for (MenuItem menuItem1 : menuItem.mSubMenuList) {
                // Every second-level item must have at least one sub-menu item.
                MenuItem menuItem2 = menuItem1.mSubMenuList.get(0);
                if (jump.equals(menuItem2.mName)) {
                    uEntry = new BookContentEntry(menuItem1, 1, 1);
                } else if (exam.equals(menuItem2.mName)) {
                    uEntry = new BookContentEntry(menuItem1, 1, 2);
                } else {
                    uEntry = new BookContentEntry(menuItem1, 1, 0);
                }
                UtilService service = MyApp.getUtilService();
                if (service != null) {
                    service.setCurMenuId(uEntry.getmMenuItem().mId);
                }

                try {
                    ArrayList<MenuItem> menuList = WebService
                            .getBookMenuList(uEntry.getmMenuItem().mId, MENU_LEVEL_NUM);
                    int jump_index = -1;
                    // jump_index is only computed for the log line below.
                    if (menuList.get(0).mName.equals(jump) || menuList.get(0).mName.equals(exam)) {
                        ArrayList<MenuItem> menu_list = menuList.get(0).mSubMenuList.get(0).mSubMenuList;
                        jump_index = menu_list.size() - 1;
                        Log.e(TAG, "menuList=" + menu_list);
                    }
                    Log.e(TAG, "jump_index=" + jump_index + ",mMenuList=" + menuList);
                    ArrayList<MenuItem> menu_list = menuList.get(0).mSubMenuList;

                    if (menu_list != null) {
                        // Every entry added here gets jump 0, so group clicks and showMenuList1
                        // always take the index-0 branch of showMenuList for these entries.
                        uEntry.jump = 0;
                        mBookContentList.add(uEntry);

                        Log.e(TAG, "\tmenu_listSize:" + menu_list.size() + "menu_list:" + menu_list);
                        // The second sub-item of the last child is appended to the list. E.g.
                        // children [L1, L2, L3] with L3 holding [p, q] become [L1, L2, L3, q]; the
                        // last child must have at least two sub-items.
                        MenuItem jump_att = menu_list.get(menu_list.size() - 1).mSubMenuList.get(1);
                        menu_list.add(jump_att);
                        mGroupInfoArray.put(uEntry.getmMenuItem(), menu_list);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void getMenue(ArrayList<MenuItem> menueList) {
        // Walks the whole menu tree depth first, only to log every item's name, type and children.
        if (menueList == null) {
            return;
        }
        for (MenuItem i1 : menueList) {
            Log.e(TAG, "item1=" + i1.mName + ",type=" + i1.mType + ",list=" + i1.mSubMenuList);
            getMenue(i1.mSubMenuList);
        }
    }

    private void showMenuList1() {
        // The adapter receives the new data first, so getChildList(0) below reads the freshly
        // built lists.
        showLeftListMenu();

        if (mBookContentList != null && mBookContentList.size() > 0) {
            if (mBookContentList.get(0).jump == -1) {
                showMenuList(-1, mLeftAdapter.getChildList(0));
            } else showMenuList(0, mLeftAdapter.getChildList(0));
        }
    }

    private void showLeftListMenu() {
        // The adapter gets the same list and map objects that CreateMenuItem builds.
        mLeftAdapter.setmList(mBookContentList, mGroupInfoArray);
        Log.e(TAG, "书本目录列表SIZE=" + mBookContentList.size());
        mLeftAdapter.notifyDataSetChanged();
    }

    /**
     * 获取课本科目
     */
    private int getSubjectCodePoint(String bookId) {
        // Ids shorter than 10 characters give 0x41; otherwise the code point of the fourth
        // character, e.g. "ABCD123456" gives the code point of 'D'.
        Log.e(TAG, "getSubject, bookid: " + bookId);
        if (bookId.length() < 10)
            return 0x41;
        return bookId.substring(3, 4).codePointAt(0);
    }


    private int getSubject(String bookId) {
        // Maps the fourth character of the id: B, D or E give 1, C gives 2, anything else 0; the
        // id must have at least four characters.
        switch (bookId.charAt(3)) {
            case 'B':
            case 'D':
            case 'E':
                return 1;
            case 'C':
                return 2;
        }
        return 0;
    }

    private void registerHomeKeyReceiver() {
        if (!mIsRegisterHomeKeyReceiver) {
            // A failed registration is only logged, and the flag stays false.
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(mHomeKeyBroadcastReceiver, filter);
                mIsRegisterHomeKeyReceiver = true;
            } catch (Exception e) {
                Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
            }
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (mIsRegisterHomeKeyReceiver) {
            // The flag is cleared even if unregistering throws, so a later call does not try
            // again.
            try {
                unregisterReceiver(mHomeKeyBroadcastReceiver);
            } catch (Exception e) {
                Log.i(TAG, "unregisterHomeKeyReceiver():unregisterReceiver() fail");
            }
            mIsRegisterHomeKeyReceiver = false;
        }
    }

    @Override
    public void onDestroy() {
        // Releases in order: the exercise page, the sync view, the signature checker, the
        // database, the key listener and the home key receiver. isBobing is cleared last.
        Log.e("test", "onDestroy");
        if (mExercisePage != null) {
            mExercisePage.onDestroy();
            mExercisePage = null;
        }
        if (mShowView != null) {
            mShowView.destroy();
        }
        mPlatformSignature.release();
        if (db != null) {
            SqliteUtils.closeDB(db);
        }
        mPageOnKeyListener = null;
        unregisterHomeKeyReceiver();
        isBobing = false;
        super.onDestroy();
    }

    /**
     * 加载本书目录的任务
     * Params : BookItem
     * Progress : Void
     * Result : Integer
     */
    private class LoadBookMenuTask extends AsyncTask<BookItem, Void, Integer> {

        /**
         * Filled by doInBackground and read by onPostExecute only when the result is 0.
         */
        private BookItem mItem = null;
        private ArrayList<MenuItem> mList = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute");
        }

        @Override
        protected Integer doInBackground(BookItem... params) {
            Log.e(TAG, "doInBackground");
            int result = 0;
            try {
                mItem = params[0];
                // The local book path must be set before the menu is fetched.
                WebService.setLocalPath(mItem.mLocalPath);
                mList = WebService.getBookMenuList(mItem.mId,
                        MENU_LEVEL_NUM);

                Log.e(TAG, "doInBackground: isJunior:" + isJunior);

                // Keeps the first top-level section for junior and the second for senior. A list
                // with fewer than two entries throws here, which gives -102.
                if (isJunior)
                    mList.remove(1);
                else mList.remove(0);

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns -102; onPostExecute then leaves the current book and menu
                // unchanged.
                result = -102;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e(TAG, "result=" + result + ",mMenuList=" + mMenuList);
            // Only a successful load replaces the current book and menu, and only then are the
            // left list and first unit rebuilt.
            if (result == 0) {
                mOneBook = mItem;
                mMenuList = mList;
                CreateMenuItem();
                showMenuList1();
            }
            super.onPostExecute(result);
        }

    }

}
