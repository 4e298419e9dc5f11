/*
 * Shows one book's exercise menu and hosts one exercise page view at a time. onCreate reads the
 * menu tree and jump settings from the intent extras, opens the local exam database, builds the
 * view, and calls showMenuList. That either jumps straight to one entry with the menu hidden, or
 * fills the sectioned list and loads a default entry. loadExercise is the single path that swaps
 * pages: it maps the menu type through a string-array resource to a parallel class array, builds
 * the page by reflection, and forwards lifecycle and key events to it. Alongside this it talks to
 * a bound service through Messengers, runs a signature check that can close the screen, clicks
 * list rows named by a broadcast, and keeps the system bars in immersive mode.
 */
package com.garsavel.online_study.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.CombineListAdapter2;
import com.garsavel.online_study.adapter.SettingsAdapter2;
import com.garsavel.online_study.exam.ExamInfo;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.exercise.AnimClassroomPage;
import com.garsavel.online_study.exercise.ChineseExplainPage;
import com.garsavel.online_study.exercise.ChineseRecitePage;
import com.garsavel.online_study.exercise.ChineseStudyPage;
import com.garsavel.online_study.exercise.ClickReadPageEx;
import com.garsavel.online_study.exercise.ExamSystemPage;
import com.garsavel.online_study.exercise.ExpandedSearchPage;
import com.garsavel.online_study.exercise.FunHousePage;
import com.garsavel.online_study.exercise.KaiKouBaoPage;
import com.garsavel.online_study.exercise.KnowledgeSearchPage;
import com.garsavel.online_study.exercise.SyncShowPage;
import com.garsavel.online_study.exercise.VideoClassroomPage;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.model.ExercisePageOnKeyListener;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ClickTimeUtil;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.util.SettingEntry;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.UnknownHostException;
import java.util.ArrayList;

import me.jessyan.autosize.AutoSizeCompat;

public class BookExerciseActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        TextToSpeech.OnInitListener {
    private static final String TAG = "BookExerciseActivity";

    /**
     * Opened in onCreate only if still null, read by loadExercise for exam results, and closed
     * through SqliteUtils in onDestroy.
     */
    private SQLiteDatabase db;

    /**
     * Set from the "jump" extra. -1 keeps the menu visible; any other value makes showMenuList
     * hide it and open an entry directly. It is static, so getmJumpIndex returns the value written
     * by the most recently created instance.
     */
    private static int mJumpIndex = -1;

    /**
     * From the "select_menu_name" extra. When it is non-empty, showMenuList picks the second-level
     * entry with this name over the default; if several share the name, the last one wins.
     */
    private String strSelectMenuName = "";

    private final static int REQ_TTS_STATUS_CHECK = 0;
    /**
     * Page class used by makeNewPage when the menu type matches no string in the type array.
     */
    private static final Class<?> DEFAULT_PAGE = SyncShowPage.class;

    /**
     * Rebuilt on every makeNewPage call. Entry i must be the page for string i of the type array
     * chosen in the same call.
     */
    private Class<?>[] PAGE_LIST = null;

    private View mMainView = null;
    private View mMenuLayout = null;

    private RelativeLayout rl_top = null;
    private ImageView img_bg_left;
    private ImageView img_bg_right;

    private LinearLayout mPageContainer = null;
    private ArrayList<MenuItem> mMenuList = null;
    private MenuItem mCurrentMenu = null;
    /**
     * The page currently inside mPageContainer. It stays null until the first loadExercise, or
     * when reflection fails to build one.
     */
    private ExercisePage mExercisePage = null;
    private TextView exercise_titlename = null;
    private ListView mListView = null;
    private CombineListAdapter2 mCombineAdapter = null;
    /**
     * Points at the current page so onKeyDown and onKeyUp offer keys to it before the activity
     * handles them.
     */
    private ExercisePageOnKeyListener mPageOnKeyListener = null;
    public RelativeLayout menu = null;
    public String bookname = "";
    public String bookItemName = "";

    /**
     * From the "openrecord" extra, kept only when it is an ItemRecord. Every new page receives it
     * before onResume and readyLoad.
     */
    private UtilService.ItemRecord mOpenRecord;
    private PlatSignatureWrapper mPlatformSignature;

    /**
     * From the "nosave" extra. A value of 1 makes onDestroy rewrite the stored local path.
     */
    private int nosave;

    /**
     * Applies the AutoSize density conversion before each resource lookup, so dimensions read
     * through this activity use the scaled density.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    /**
     * Lets other classes read the jump index of the last created instance.
     */
    public static int getmJumpIndex() {
        return mJumpIndex;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard when an input method is active, using the clicked view's window
     * token; the name aside, it changes no view visibility.
     */
    public void toggleMenu(View v) {
        Log.e("zzj", "view=" + v + ",id=" + v.getId());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Closes the screen; onDestroy then releases the service binding, page, database and
     * receivers.
     */
    public void backToActivity(View v) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any setup so a home press during loading already closes the app;
        // onDestroy unregisters it.
        registerHomeKeyReceiver();

        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("openrecord");
            if (serializable instanceof UtilService.ItemRecord) {
                mOpenRecord = (UtilService.ItemRecord) serializable;
            }
            Log.e("zzj", "time1=" + System.currentTimeMillis());
            Bundle bundle = intent.getExtras();
            // The extras and the "menu" entry must be present: the unchecked cast gives the menu
            // tree that showMenuList and getDefaultMenu walk, and a null bundle fails here.
            this.mMenuList = (ArrayList<MenuItem>) bundle.getSerializable("menu");
            // Searches the whole tree and leaves in mitemCR the TYPE_CR entry found, which the
            // next block uses to set the starting page number.
            getDefaultMenu(mMenuList);
            if (mitemCR != null) {
                //设置当前页数
                ArrayList<ExerciseItem> list = mitemCR.mSubExerciseList;
                if (list != null) {
                    try {
                        // The page number is read from characters 1 to 3 of the first exercise's
                        // page URL. For example, a URL "/012abc" gives substring "012", and
                        // pageNum becomes 12. URLs of 4 characters or fewer leave pageNum
                        // unchanged, and non-digit characters end in the caught
                        // NumberFormatException.
                        String url = WebService.getExercisePage(list.get(0));
                        if (url != null && url.length() > 4) {
                            String pageStr = url.substring(1, 4);
                            MyApp.getInstance().pageNum = Integer.parseInt(pageStr);
                        }
                        Log.e("BookExerciseActivity", "ExerciseItem=" + MyApp.getInstance().pageNum);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the page number was parsed, so the first exercise always
                    // carries the click-read menu's name as its title.
                    list.get(0).setmTitle(mitemCR.mName);
                }
            }
            // Bundle.getInt returns 0 when the key is missing, so a missing "jump" extra gives 0,
            // not -1, and takes the direct-jump path in showMenuList.
            mJumpIndex = bundle.getInt("jump");
            strSelectMenuName = bundle.getString("select_menu_name");
            nosave = bundle.getInt("nosave");
            bookname = bundle.getString("title");
            bookItemName = bundle.getString("bookItemName");
            Log.e("BookExerciseActivity", "mJumpIndex=" + mJumpIndex + ",bookname=" + bookname + ",bookItemName=" + bookItemName);
        }
        // The database file is prepared before it is opened, and tables are created only after the
        // handle exists.
        SqliteUtils.initDBFile(getApplicationContext());
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(BookExerciseActivity.this), null);
        }
        SqliteUtils.initDBTable(getApplicationContext(), db);
        // Must run before setContentView, because Android only accepts requestWindowFeature before
        // content is set.
        initSystemUI();
        initMainView();
        setContentView(mMainView);
        // Only resolvable after setContentView has attached mMainView to the window.
        menu = (RelativeLayout) findViewById(R.id.id_menu);
        String args = MyApp.getInstance().getStartArgs();
        Log.e("zzj", "args =" + args);
        if (args != null && args.contains("口语")) {
        }
        // Depends on initMainView having created mMenuLayout and the adapter.
        showMenuList();
        // Replies sent by the bound service arrive through this Messenger on mHandler, on the main
        // thread.
        reply = new Messenger(mHandler);

        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBind = false;
                Log.e("zzj", "onServiceDisconnected " + name);

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.e("zzj", "onServiceConnected " + name);

                // isBind turns true only here, and onDestroy checks it before sending and
                // unbinding. A null binder means the service is not there, so nothing is sent.
                if (service == null) return;
                messenger = new Messenger(service);
                isBind = true;
            }
        };
        // The dictionary app's lookup service gets the messages; onDestroy unbinds it.
        Intent intentBind = new Intent("com.garsavel.qucihuayi.QucihuayiService1");
        intentBind.setComponent(new ComponentName("com.garsavel.vanhondictionary", "com.garsavel.qucihuayi.QucihuayiService"));
        // Binding is asynchronous, so messenger stays null until onServiceConnected; onStop
        // therefore checks it before sending.
        bindService(intentBind, conn, Context.BIND_AUTO_CREATE);
        mPlatformSignature = new PlatSignatureWrapper(this);
        // The callback with error false shows a dialog whose button finishes the activity. With
        // true it copies the custom ISBN and series from the wrapper onto the app object.
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean error) {
                if (false == error) {
                    PlatSignatureWrapper.showDialog(BookExerciseActivity.this, "提示",
                            "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });

                } else {
                    MyApp.getInstance().apkv = mPlatformSignature.getCustomIsbn();
                    MyApp.getInstance().series = mPlatformSignature.getSeries();
                }
            }
        });

    }



    @Override
    public void onResume() {
        // Bars are re-hidden on every resume, now and again after the delay posted by this call.
        restoreTranslucentBarsDelayed();
        super.onResume();
        if (mExercisePage != null) {
            mExercisePage.onResume();
        }
        // Registered here and unregistered in onPause, so row clicks by broadcast only happen
        // while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("jxw.xuexi.action.BookExercise"));

    }

    /**
     * The page is stopped before the service is told. The message goes out only once the binding
     * has delivered a messenger; onDestroy sends the same code again.
     */
    public void onStop() {
        if (mExercisePage != null) {
            mExercisePage.onStop();
        }

        //告诉server关闭了一个任务
        Message msg = Message.obtain();
        msg.replyTo = reply;
        msg.what = 4;
        try {
            if (messenger != null) {
                messenger.send(msg);
            }

        } catch (RemoteException e) {
            e.printStackTrace();

        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Teardown order: notify and unbind the service only if bound, then destroy the page and
        // close the database. After that come the key listener and home receiver, then any queued
        // messages and restore runnables are dropped so none runs after destruction.
        super.onDestroy();
        Log.d("lyx", "BookExerciseActivity-onDestroy-1-" + conn + "*" + isBind);
        if (null != conn && isBind == true) {
            Log.d("lyx", "BookExerciseActivity-onDestroy-2-");
            //告诉server关闭了一个任务
            Message msg = new Message();
            msg.replyTo = reply;
            msg.what = 4;
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(conn);
            // Clearing these fields together with isBind makes any later pass skip the send and
            // unbind.
            conn = null;
            isBind = false;
            reply = null;
            messenger = null;
        }
        Log.e("test", "onDestroy");
        if (mExercisePage != null) {
            mExercisePage.onDestroy();
            mExercisePage = null;
        }
        if (db != null) {

            SqliteUtils.closeDB(db);
        }

        mPageOnKeyListener = null;

        unregisterHomeKeyReceiver();

        // Removing every pending callback stops the 500 ms restore runnables from touching the
        // window after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mRestoreImmersiveModeHandler.removeCallbacksAndMessages(null);
        mPlatformSignature.release();
        Log.e("zzj", "nosave=" + nosave);
        if (nosave == 1) {
            // Takes the last studied book's local path, replaces "JWFD" with "JWLB", and stores
            // the result through WebService.
            String lastitem = ConfigUtil.getLastStudyBook(MyApp.getInstance()).mLocalPath.replace("JWFD", "JWLB");
            WebService.setLocalPath(lastitem);
        }
    }

    /**
     * Hides the navigation bar once, then re-applies the full immersive flags whenever system UI
     * visibility or decor focus changes, so bars revealed by a swipe are hidden again.
     */
    private void initSystemUI() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏虚拟按键
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                restoreTransparentBars();
            }
        });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                restoreTransparentBars();
            }
        });
    }

    /**
     * Runs after the extras are read, so the title shows bookItemName. The adapter starts empty
     * and is filled by showMenuList; row taps go to onItemClick.
     */
    private void initMainView() {
        mMainView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_book_exercise2, null);
        mMenuLayout = mMainView.findViewById(R.id.layout_menu);
        rl_top = (RelativeLayout) mMainView.findViewById(R.id.rl_top);
        img_bg_left = (ImageView) mMainView.findViewById(R.id.img_bg_left);
        img_bg_right = (ImageView) mMainView.findViewById(R.id.img_bg_right);
        mPageContainer = (LinearLayout) mMainView.findViewById(R.id.layout_container);
        exercise_titlename = (TextView) mMainView.findViewById(R.id.exercise_titlename);
        exercise_titlename.setText(bookItemName);
        MyLog.eLength("6486156462", "-2-");

        mListView = (ListView) mMainView.findViewById(R.id.menu_listview);

        mCombineAdapter = new CombineListAdapter2(getBaseContext());

        mListView.setAdapter(mCombineAdapter);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(this);

        Log.e("zzj", "mListView setOnItemClickListener: " + mListView);
    }

    /**
     * Handles the result of a voice-data check started with request code 0. When data is missing
     * or bad, it opens the system installer for speech data; other codes, and a pass, do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_TTS_STATUS_CHECK) {
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                switch (resultCode) {
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                    case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                        // 语音数据不可用，打开系统的语音数据安装界面
                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(installIntent);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Scans two levels only. Inside each top entry it stops at the first child whose type is
     * TYPE_CR or the explanation type, so a click-read child after an explanation child in the
     * same list is missed. The outer loop ends only on a click-read hit, so later explanation hits
     * overwrite earlier ones. A click-read result is returned first, otherwise the last
     * explanation found, and null for an empty or null list.
     */
    private MenuItem getDefaultMenu(ArrayList<MenuItem> menuList, int level) {
        MenuItem clickReadItem = null;
        MenuItem explainItem = null;
        if (menuList != null && menuList.size() > 0) {
            for (MenuItem mi0 : menuList) {
                ArrayList<MenuItem> subMenuList = mi0.mSubMenuList;
                if (subMenuList == null)
                    continue;

                for (MenuItem i2 : subMenuList) {
                    if (i2.mType == null)
                        continue;

                    if (TYPE_CR.compareTo(i2.mType) == 0) {
                        clickReadItem = i2;
                        break;
                    } else if ("语文讲解".compareTo(i2.mType) == 0) {
                        explainItem = i2;
                        break;
                    }

                }
                if (clickReadItem != null)
                    break;
            }
            return clickReadItem != null ? clickReadItem : explainItem;
        }
        return null;
    }

    final String TYPE_CR = "课本点读";
    MenuItem mitemCR = null;


    /**
     * Depth-first search that sets mitemCR to an entry typed TYPE_CR. A break only ends the
     * current level's loop, and the parent loop carries on into later siblings, so mitemCR ends as
     * the last match in traversal order. It is never reset to null.
     */
    private void getDefaultMenu(ArrayList<MenuItem> menuList) {
        if (menuList != null && menuList.size() > 0) {
            for (MenuItem i2 : menuList) {
                if (i2 == null)
                    continue;

                if (TYPE_CR.equals(i2.mType)) {
                    mitemCR = i2;
                    break;
                } else {
                    getDefaultMenu(i2.mSubMenuList);
                }

            }
        }
    }

    /**
     * Ids shorter than 10 characters give 'A' (65); otherwise the code point of the character at
     * index 3. For example, "ABCDEFGHIJ" gives 'D', which is 68.
     */
    private int getSubject(String bookId) {
        Log.e(TAG, "getSubject, bookid: " + bookId);
        if (bookId.length() < 10) {
            return 'A';
        }
        String s = bookId.substring(3, 4);
        return s.codePointAt(0);
    }

    /**
     * With a jump index, the menu is hidden and one entry opens directly. Otherwise the first top
     * entry's children become the visible menu, and a default or named entry is loaded.
     */
    private void showMenuList() {
        if (mJumpIndex != -1) {
            //隐藏目录
            mMenuLayout.setVisibility(View.GONE);

            ArrayList<MenuItem> list;
            // Needs a top entry with at least one child; the list used is that child's children,
            // the third level.
            list = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList;
            Log.i(TAG, "menuList.size()\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026" + list.size());
            MenuItem menuItem = null;
            // When the first entry is the exam system, the first exercise of every other entry is
            // appended to it once and only that entry is opened. The list is changed in place, so
            // a list opened again adds nothing.
            if (list.size() > 1 && list.get(0).mType.equals(EXAM_TYPE)) {
                for (int i = 0; i < list.size(); i++) {
                    if (i != 0 && !list.get(0).mSubExerciseList.contains(list.get(i).mSubExerciseList.get(0))) {
                        list.get(0).mSubExerciseList.add(list.get(i).mSubExerciseList.get(0));
                    }
                }
                menuItem = list.get(0);
            } else {
                // mJumpIndex must lie within this list; the default of 0 from a missing extra
                // opens the first entry.
                menuItem = list.get(mJumpIndex);
            }

            loadExercise(menuItem);
            return;
        }
        if (mMenuList.size() > 0) {
            String lastitem = ConfigUtil.getLastExerciseOpenName(this);
            if (mOpenRecord != null) {
                lastitem = mOpenRecord.mTypeId;
            }
            int[] ii = new int[6];
            MenuItem menuItem = null;

            // Default choice: the first child of the first top entry, or its second child when
            // that child carries the click-read name. The choice then descends one level to the
            // first grandchild if any exist.
            ArrayList<MenuItem> firstLevelList =  mMenuList.get(0).mSubMenuList;

            if (firstLevelList != null && firstLevelList.size() > 0) {
                MenuItem menuItem1 = firstLevelList.get(0);
                if(firstLevelList.size() > 1 && firstLevelList.get(1).mName.equals("课本点读")){
                    menuItem1 = firstLevelList.get(1);
                }

                ArrayList<MenuItem> secondLevelList = menuItem1.mSubMenuList;
                if(secondLevelList != null && secondLevelList.size() > 0)
                    menuItem = secondLevelList.get(0);
                else
                    menuItem = menuItem1;
            }

            UtilService utilService = MyApp.getUtilService();
            if (utilService != null && menuItem != null) {
                // Tells UtilService which menu id is current, when both the service and a default
                // entry exist.
                utilService.setCurTypeId(menuItem.mId);
            }
            // The int array is freshly zero-filled, so index1 is 0 and list is the first top
            // entry's children.
            int index1 = ii[0];
            Log.e("zzj", "index1=" + index1);
            ArrayList<MenuItem> list = mMenuList.get(index1).mSubMenuList;
            if (!TextUtils.isEmpty(strSelectMenuName) && list != null) {
                for (int i = 0; i < list.size(); i++) {
                    ArrayList<MenuItem> list2 = list.get(i).mSubMenuList;
                    // Every second-level entry must have a non-null child list here. Matching
                    // compares names only, so the last matching item across all sections replaces
                    // the default.
                    for (int j = 0; j < list2.size(); j++) {
                        MyLog.eLength("9615674615", "-1-" + i + "-" + j + "-" + JSON.toJSONString(list2.get(j)));
                        if (strSelectMenuName.equals(list2.get(j).mName)) {
                            menuItem = list2.get(j);
                        }
                    }
                }
            }
            MyLog.eLength("354161654", "-1-" + JSON.toJSONString(menuItem));

            // The list is built with the chosen item highlighted before that item's page is
            // loaded.
            showMenuList(list, menuItem);

            loadExercise(menuItem);
        }
    }

    /**
     * Searches children before the current level's own items, so a match deeper in the tree beats
     * one at this level. On a hit, index[level] records the position at each level along the path,
     * so the array must be longer than the deepest level reached. useId compares mId instead of
     * mName. It returns null when nothing matches.
     */
    private MenuItem findMenuByName(
            ArrayList<MenuItem> menuList, String name, int[] index, int level, boolean useId) {
        if (menuList == null) {
            return null;
        }
        MenuItem mi = null;
        int i = 0;
        for (MenuItem mi0 : menuList) {
            mi = findMenuByName(mi0.mSubMenuList, name, index, level + 1, useId);
            if (mi != null) {
                index[level] = i;
                return mi;
            }
            i++;
        }
        i = 0;
        for (MenuItem mi0 : menuList) {
            String mname = mi0.mName;
            if (useId)
                mname = mi0.mId;
            if (mname.equals(name)) {
                index[level] = i;
                return mi0;
            }
            i++;
        }
        return mi;
    }

    /**
     * Clears the adapter and rebuilds it. Each first-level item becomes a section backed by its
     * own SettingsAdapter2 of second-level entries, after the build-specific name filters remove
     * some. A null list leaves the list empty. theItem must be non-null once any entry reaches the
     * name comparison.
     */
    private void showMenuList(ArrayList<MenuItem> menuList, MenuItem theItem) {
        mCombineAdapter.clear();
        if (menuList == null) {
            mCombineAdapter.notifyDataSetChanged();
            return;
        }
        SettingsAdapter2 sa;
        SettingEntry se;
        int i = 0;
        ArrayList<SettingEntry> subItemsList = null;
        ArrayList<MenuItem> secondMenuList = null;
        int[] textColors = getResources().getIntArray(R.array.menu_text_color2);
        int textColorLen = textColors.length;
        for (MenuItem i1 : menuList) {
            sa = new SettingsAdapter2(this);
            subItemsList = new ArrayList<SettingEntry>();

            secondMenuList = i1.mSubMenuList;
            if (secondMenuList != null) {
                for (MenuItem secondMenuItem : secondMenuList) {
                    // 按定制包过滤不显示的子菜单
                    if (secondMenuItem.mName.equals("视频教学")
                            || (MyApp.customApk.contains("yhk") || MyApp.mextra.contains("pbky"))
                            && (secondMenuItem.mName.equals("趣味屋")
                            || secondMenuItem.mName.equals("自我评测"))
                            || MyApp.customApk.startsWith("dsxt") && secondMenuItem.mName.equals("背课文")
                            || MyApp.customApk.contains("jdb")
                            && (secondMenuItem.mName.equals("汉字学习")
                            || secondMenuItem.mName.equals("趣味屋")
                            || secondMenuItem.mName.equals("口语宝"))
                            || MyApp.customApk.startsWith("gmyd") && secondMenuItem.mName.equals("背课文")
                            || MyApp.mextra.contains("disread") && secondMenuItem.mName.equals("背课文")
                            || secondMenuItem.mName.equals("口语宝")
                            || secondMenuItem.mName.equals("背课文")
                            || secondMenuItem.mName.equals("口语宝")) {
                        continue;
                    }
                    Log.e("zzj", "-i2.mName >" + secondMenuItem.mName);

                    se = new SettingEntry(secondMenuItem.mName, mMenuSListener);
                    se.setTag(secondMenuItem);
                    // Colour comes from the section counter i, not the entry. With 3 colours and 5
                    // kept sections, the sections use indices 0, 1, 2, 0, 1.
                    int color = textColors[i % textColorLen];
                    se.setTextColor(color);
                    Log.i(TAG ,"showMenuLiast: "+secondMenuItem.mName.toString());

                    if(secondMenuItem.mName.equals(theItem.mName)) {
                        se.setShowAnimation(true);
                    }

                    subItemsList.add(se);
                }
            }

            // A section is dropped when all its entries were filtered out or its own name is
            // filtered for this build; i is not advanced then.
            if (subItemsList.isEmpty()
                    || (MyApp.customApk.contains("yhk") || MyApp.mextra.contains("pbky"))
                    && (i1.mName.equals("趣味屋") || i1.mName.equals("自我评测"))
                    || MyApp.customApk.startsWith("dsxt") && i1.mName.equals("背课文")
                    || MyApp.customApk.contains("jdb")
                    && (i1.mName.equals("汉字学习") || i1.mName.equals("趣味屋") || i1.mName.equals("口语宝"))
                    || MyApp.customApk.startsWith("gmyd") && i1.mName.equals("背课文")
                    || MyApp.mextra.contains("disread") && i1.mName.equals("背课文")
                    || i1.mName.equals("口语宝")) {
                continue;
            }
            sa.setList(subItemsList);
            Log.e("zzj", "-addSection >" + i1.mName + ",sa=" + sa);
            mCombineAdapter.addSection(i1.mName, sa);
            i++;
        }
        mCombineAdapter.notifyDataSetChanged();
    }

    /**
     * Each entry's tag holds its MenuItem, so a tap, or a broadcast-driven click, loads that item
     * through loadExercise.
     */
    SettingEntry.SettingsListener mMenuSListener = new SettingEntry.SettingsListener() {

        @Override
        public void doAction(SettingEntry se) {
            MenuItem item = (MenuItem) se.getTag();
            loadExercise(item);
        }
    };

    public ServiceConnection conn = null;
    public Messenger messenger;
    private boolean isBind = false;
    public Messenger reply;
    /**
     * Receives replies through the reply Messenger. Code 1 is accepted with no action, and every
     * other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {
                case 1:
                    break;
            }
        }
    };

    /**
     * Returns when the item is null or is the same instance already shown. Past that check,
     * mCurrentMenu != theItem holds, so reloadPage is always true and every call that gets this
     * far builds a new page.
     */
    private void loadExercise(MenuItem theItem) {
        if (theItem == null) return;
        if (mCurrentMenu == theItem) return;

        ExercisePage page = null;
        if (mExercisePage != null) {
            mExercisePage.onStop();
        }

        if (mMenuLayout.getVisibility() == View.GONE) {
            // Records the menu visibility as it stands before this call; for a click-read item the
            // menu is hidden further down, after the flag was written.
            MyApp.getInstance().setHideMenu(true);
        } else
            MyApp.getInstance().setHideMenu(false);

        // The name saved here is what ConfigUtil.getLastExerciseOpenName returns on a later open.
        ConfigUtil.setLastExerciseOpenName(this, theItem.mName);

        boolean reloadPage = mCurrentMenu == null || mCurrentMenu.mType == null
                               || !mCurrentMenu.mType.equals(theItem.mType)
                               || mCurrentMenu != theItem;
        if (reloadPage) {
            if (mExercisePage != null) {
                mExercisePage.onStop();
                mExercisePage.onDestroy();
                mExercisePage = null;
            }
            // makeNewPage returns null when reflection fails. The container is then left
            // untouched, and the page calls below are skipped.
            page = mExercisePage = makeNewPage(theItem.mType);//从这里可以看出是重新加载了page

            // Each exam exercise gets its best star count and state 1 when the database holds an
            // ExamInfo for its id, and 0 stars with state 0 when it does not.
            if (EXAM_TYPE.equals(theItem.mType)) {
                ArrayList<ExerciseItem> list = theItem.mSubExerciseList;
                for (int i = 0; i < list.size(); i++) {
                    ExerciseItem exerciseItem = list.get(i);
                    Log.i("BookExerciseActivity", "--------------------exerciseItem->" + exerciseItem + "");
                    ExamInfo info = SqliteUtils.getExamInfoById(db, exerciseItem.mId);
                    Log.i("BookExerciseActivity", "--------------------->" + info + "");
                    if (info == null) {
                        list.get(i).setStarNum(0);
                        list.get(i).setmStateCode(0);
                        continue;
                    }
                    list.get(i).setStarNum(info.getMaxStar());
                    list.get(i).setmStateCode(1);
                }
            }
            // Click-read pages take the full screen by hiding the menu and top bar. Other types
            // keep them, and give the container's parent a background and fixed pixel margins of
            // 18, 140, 16 and 0.
            if (TYPE_CR.equals(theItem.mType)) {
                mMenuLayout.setVisibility(View.GONE);
                rl_top.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                containerParams.setMargins(18, 140, 16, 0);

                ((LinearLayout) mPageContainer.getParent()).setBackgroundResource(R.drawable.img_nrk);
                ((LinearLayout) mPageContainer.getParent()).setLayoutParams(containerParams);
                img_bg_left.setVisibility(View.VISIBLE);
                img_bg_right.setVisibility(View.VISIBLE);
            }


            // Set even when page is null, which turns off page key handling until a page is built.
            mPageOnKeyListener = page;
            if (mExercisePage != null) {
                // The old page view is removed first, so the container always holds at most one
                // page.
                mPageContainer.removeAllViews();
                mPageContainer.addView(mExercisePage, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }

        // Stored after the swap so a second tap on the same item returns early at the top.
        mCurrentMenu = theItem;
        if (mExercisePage != null) {
            if (mOpenRecord != null) {
                mExercisePage.setOpenRecord(mOpenRecord);
            }
            mExercisePage.onResume();
            // The page receives the item's exercise list only after onResume.
            mExercisePage.readyLoad(mCurrentMenu.mSubExerciseList);
        }
    }

    /**
     * Picks the string array and class list by build prefix, then uses the type's index in that
     * array to choose the class. For example, a type equal to the fifth string gives PAGE_LIST[4],
     * ExamSystemPage. The two class lists differ from index 10 onward, so each must stay aligned
     * with its own array. An unmatched type uses SyncShowPage.
     */
    private ExercisePage makeNewPage(String type) {
        MyLog.eLength("61565165413", "-1-" + type);
        String[] exerciseType = null;
        if (MyApp.customApk.startsWith("dsxt")) {
            exerciseType = getResources().getStringArray(R.array.exercise_type_ds);
            PAGE_LIST = new Class<?>[]{
                    WordStudyPage.class,
                    AnimClassroomPage.class,
                    ChineseStudyPage.class,
                    KaiKouBaoPage.class,
                    ExamSystemPage.class,
                    ClickReadPageEx.class,
                    FunHousePage.class,
                    VideoClassroomPage.class,
                    SyncShowPage.class,
                    ExpandedSearchPage.class,
                    ChineseExplainPage.class,
                    KnowledgeSearchPage.class
            };
        } else {
            exerciseType = getResources().getStringArray(R.array.exercise_type);
            PAGE_LIST = new Class<?>[]{
                    WordStudyPage.class,
                    AnimClassroomPage.class,
                    ChineseStudyPage.class,
                    KaiKouBaoPage.class,
                    ExamSystemPage.class,
                    ClickReadPageEx.class,
                    FunHousePage.class,
                    VideoClassroomPage.class,
                    SyncShowPage.class,
                    ExpandedSearchPage.class,
                    ChineseRecitePage.class,
                    ChineseExplainPage.class,
                    KnowledgeSearchPage.class
            };
        }

        Class<?> pageCls = DEFAULT_PAGE;
        int i = 0;
        System.out.println("makeNewPage, ================================type: " + type);
        for (String ms : exerciseType) {
            if (ms.equals(type)) {
                pageCls = PAGE_LIST[i];
                break;
            }
            i++;
        }
        ExercisePage exercisePage = null;
        try {
            // Every page class needs a public (Activity, IPopupView) constructor. It is called
            // with a null popup view, and any failure is printed, leaving null.
            Constructor<?> constructor = pageCls.getConstructor(Activity.class, IPopupView.class);
            exercisePage = (ExercisePage) constructor.newInstance(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return exercisePage;
    }

    /**
     * Clears the highlight flag on every entry, so only the entry marked next shows it.
     */
    private void clearAnimaitonTag() {
        mCombineAdapter.clearAnimationTag();
    }

    /**
     * Returns the flat adapter position of the first SettingEntry whose text equals content,
     * skipping section headers, or -1 when none matches.
     */
    public int getPoi(String content) {

        int iCnt = mCombineAdapter.getCount();
        for (int i = 0; i < iCnt; i++) {
            if (mCombineAdapter.getItem(i) instanceof SettingEntry) {
                if (((SettingEntry) mCombineAdapter.getItem(i)).getText().equals(content)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickTimeUtil.isFastClick()) {
            return;
        }
        MyLog.eLength("561561651", "-0-" + System.currentTimeMillis());
        Log.e("zzj", "on item click action----------->>>" + position + "," + mCombineAdapter.getItem(position));
        if (mCombineAdapter.getItem(position) instanceof SettingEntry)
            Log.e("zzj", "item1 = " + ((SettingEntry) mCombineAdapter.getItem(position)).getText());

        clearAnimaitonTag();

        SettingEntry entry = null;
        try {
            entry = (SettingEntry) parent.getAdapter().getItem(position);
            entry.setShowAnimation(true);
            mCombineAdapter.notifyDataSetChanged();
            SettingEntry.SettingsListener listener = entry.getListener();

            if (listener != null) {
                listener.doAction(entry);
            }
        } catch (ClassCastException ccex) {
            ccex.printStackTrace();
        }
    }

    private static final String EXAM_TYPE = "考试系统";

    /**
     * Marks the clicked view selected. Its tag must be a MenuItem or null, or the cast in
     * mySlidingViewOnclickHandle throws.
     */
    @Override
    public void onClick(View v) {
        mySlidingViewOnclickHandle(v);
        v.getId();
    }

    private void mySlidingViewOnclickHandle(View view) {
        MenuItem item = (MenuItem) view.getTag();
        view.setSelected(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and volume keys can bring the system bars back, so the immersive flags are
        // re-applied before the key is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            restoreTranslucentBarsDelayed();
        }

        ExercisePageOnKeyListener listener = mPageOnKeyListener;
        if (listener != null) {
            // The page sees the key first; returning true consumes it, and anything else falls
            // through to the default handling.
            if (listener.pageOnKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same routing as onKeyDown, without restoring the bars.
        ExercisePageOnKeyListener listener = mPageOnKeyListener;
        if (listener != null) {
            if (listener.pageOnKeyUp(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shared by every delayed restore; onDestroy removes all its pending callbacks at once.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after dialogs and the notification shade, so the bars are hidden again at
        // that point.
        restoreTranslucentBarsDelayed();
    }

    private void restoreTransparentBars() {
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags, and
        // the LAYOUT flags keep content laid out behind the bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Applies the flags at once and again 500 ms later, to catch bars that reappear after the
     * triggering event. Each call queues another runnable.
     */
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    @Override
    public void onInit(int status) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; the two calls must stay balanced.
        unregisterReceiver(receiver);
    }



    /**
     * Keeps registration and unregistration of the home-key receiver to one of each.
     */
    private boolean mIsRegisterHomeKeyReceiver = false;

    private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Close-system-dialogs broadcasts with reason "homekey" finish this screen and exit
            // the app; other reasons are ignored.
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

    private void registerHomeKeyReceiver() {
        if (!mIsRegisterHomeKeyReceiver) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(mHomeKeyBroadcastReceiver, filter);
                mIsRegisterHomeKeyReceiver = true;
            } catch (Exception e) {
                // On failure the flag stays false, so unregisterHomeKeyReceiver does not try to
                // remove it.
                Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
            }
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (mIsRegisterHomeKeyReceiver) {
            try {
                unregisterReceiver(mHomeKeyBroadcastReceiver);
            } catch (Exception e) {
                Log.i(TAG, "unregisterHomeKeyReceiver():unregisterReceiver() fail");
            }
            // Cleared even if unregistering threw, so a second call does nothing.
            mIsRegisterHomeKeyReceiver = false;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jxw.xuexi.action.BookExercise")) {
                // The "book" extra is matched against entry texts by getPoi.
                String text = intent.getStringExtra("book");
                int po = getPoi(text);
                Log.d("zzj", "text="+text+",po="+po);
                // Only positions above 0 are clicked, so a miss (-1) and row 0 do nothing.
                // performItemClick goes through onItemClick, including its fast-click check.
                if(po>0){
                    mListView.performItemClick(mListView.getChildAt(po), po,
                            mListView.getItemIdAtPosition(po) );
                }
            }

        }
    };
}
