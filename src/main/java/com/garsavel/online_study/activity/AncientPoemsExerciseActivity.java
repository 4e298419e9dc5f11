/*
 * Hosts an ancient-poem exercise screen: onCreate reads a serialized menu tree and options from
 * the launching Intent, opens the local exam database, inflates a layout with a sliding menu and,
 * when a jump index is given, loads one leaf menu item into an AncientPoemsShowPage inside the
 * page container. Menu entries, the book-exercise broadcast and showMenuListByPoi all end in
 * loadExercise, which swaps the page and hands it the item's exercise list. The activity also
 * binds a Messenger to an external service, runs a platform signature check and forwards key
 * events to the current page. Registrations are paired with releases across the lifecycle: the
 * book-exercise receiver in onResume and onPause, and the home-key receiver, service binding and
 * database in onCreate and onDestroy.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.CombineListAdapter;
import com.garsavel.online_study.adapter.SettingsAdapter;
import com.garsavel.online_study.exam.ExamInfo;
import com.garsavel.online_study.exam.db.SqliteUtils;
import com.garsavel.online_study.exercise.AncientPoemsShowPage;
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
import com.garsavel.online_study.exercise.VideoClassroomPage;
import com.garsavel.online_study.exercise.WordStudyPage;
import com.garsavel.online_study.model.ExercisePageOnKeyListener;
import com.garsavel.online_study.model.IPopupView;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.SettingEntry;
import com.garsavel.online_study.view.SlidingMenu;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Serves as the click listener for the sliding menu's ListView, as a view click listener and as a
 * TextToSpeech init listener; the page in mExercisePage also acts as the key listener once loaded.
 */
public class AncientPoemsExerciseActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, TextToSpeech.OnInitListener {

    private static final String TAG = "zdm";

    /**
     * Filled in onCreate with the names of the grandchildren of the first top-level menu item, and
     * exposed through getAncientPoemsExercises.
     */
    private List<String> AncientPoemsExercises = new ArrayList<String>();

    /**
     * Menu type string that marks an exam item; loadExercise and showMenuListByPoi treat items of
     * this type specially.
     */
    private static final String EXAM_TYPE = "考试系统";

    private static final Class<?> DEFAULT_PAGE = AncientPoemsShowPage.class;

    /**
     * Assigned by makeNewPage to 12 or 13 classes, in an order matched by index against the
     * exercise-type string array.
     */
    private Class<?>[] PAGE_LIST = null;

    private View mMainView = null;

    private View mMenuLayout = null;

    private LinearLayout mPageContainer = null;

    private ArrayList<MenuItem> mMenuList = null;

    private MenuItem mCurrentMenu = null;

    /**
     * The page currently shown in mPageContainer; it is replaced, not reused, each time
     * loadExercise switches to another item.
     */
    private ExercisePage mExercisePage = null;

    private TextView exercise_titlename = null;

    private ListView mListView = null;

    private CombineListAdapter mCombineAdapter = null;

    private ExercisePageOnKeyListener mPageOnKeyListener = null;
    public SlidingMenu menu = null;

    public String bookname = "";
    public String bookItemName = "";

    /**
     * Static, so the value read from the Intent outlives this instance; -1 means no jump, and
     * showMenuList() then loads nothing.
     */
    private static int mJumpIndex = -1;// 跳转到Index为index的目录页面
    private SQLiteDatabase db;
    /**
     * Set only when the Intent's "openrecord" extra is an ItemRecord; loadExercise passes it to
     * each new page before loading.
     */
    private UtilService.ItemRecord mOpenRecord;

    @Override
    public Resources getResources() {
        // Adjusts the global density on every resource lookup so that layouts inflated through
        // this activity use the AutoSize scaling.
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    public ServiceConnection conn = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onDestroy();
    };

    /**
     * Besides toggling the sliding menu, hides the soft keyboard using the clicked view's window
     * token, so the keyboard does not stay over the menu.
     */
    public void toggleMenu(View view) {
        Log.e("zzj", "view=" + view +",id=" +view.getId());
        menu.toggle();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public void backToActivity(View view) {
        // Clears the static menu name shared with AncientPoemsShowPage before closing, so a later
        // page does not see this screen's selection.
        AncientPoemsShowPage.menuItem = "";
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that a home-key press during setup still finishes the
        // activity and exits the app.
        registerHomeKeyReceiver();
        // 0处理数据
        Intent intent = this.getIntent();
        if (intent != null) {
            Serializable so = intent.getSerializableExtra("openrecord");
            if (so instanceof UtilService.ItemRecord) {
                mOpenRecord = (UtilService.ItemRecord) so;
            }
            Log.e("zzj", "time1=" + System.currentTimeMillis());
            Bundle bundle = intent.getExtras();
            // Assumes the "menu" extra is present and non-empty: the loop below indexes
            // mMenuList.get(0) with no check.
            mMenuList = (ArrayList<MenuItem>) bundle.getSerializable("menu");
            // mitemCR is the menu item of type "课本点读" found by getDefaultMenu(ArrayList); only
            // when it is set is the page number fetched from its first exercise.
            if (mitemCR != null) {
                ArrayList<ExerciseItem> everciseList = mitemCR.mSubExerciseList;
                if (everciseList != null) {
                    try {
                        String content = WebService.getExercisePage(everciseList.get(0));
                        // Characters 1 to 3 of the fetched content are read as the page number:
                        // for content "[012...]" the substring is "012" and pageNum becomes 12;
                        // content of length 4 or less leaves pageNum unchanged.
                        if(content !=null && content.length()>4) {
                            String pageString = content.substring(1, 4);
                            MyApp.getInstance().pageNum = Integer.parseInt(pageString);
                        }
                        Log.e(TAG, "ExerciseItem=" + MyApp.getInstance().pageNum);
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException ef) {
                        ef.printStackTrace();
                    }
                    everciseList.get(0).setmTitle(mitemCR.mName);
                }
            }
            // Collects the names two levels below the first top-level menu item, in menu order,
            // for getAncientPoemsExercises.
            for (MenuItem item : mMenuList.get(0).mSubMenuList) {
                for (MenuItem i2 : item.mSubMenuList) {
                    Log.e(TAG, "Item:" + i2.mName);
                    AncientPoemsExercises.add(i2.mName);
                }
            }
            // The "jump" and "nosave" extras default to 0 when absent, so without a "jump" extra
            // the first item is loaded rather than none.
            mJumpIndex = bundle.getInt("jump");
            nosave = bundle.getInt("nosave");
            bookname = bundle.getString("title");
            bookItemName = bundle.getString("bookItemName");
            Log.e(TAG, "mJumpIndex=" + mJumpIndex + ",bookname=" + bookname + ",bookItemName=" + bookItemName);
        }
        // The database file must exist and its tables be created before loadExercise, reached
        // through showMenuList below, looks up exam records.
        SqliteUtils.initDBFile(getApplicationContext());
        if (db == null) {
            db = SQLiteDatabase.openOrCreateDatabase(SqliteUtils.getpath(this), null);
        }
        SqliteUtils.initDBTable(getApplicationContext(), db);
        // Called before setContentView because requestWindowFeature inside it only takes effect
        // before content is set.
        initSystemUI();
        // 2初始化布局视图
        initMainView();
        this.setContentView(mMainView);
        menu = (SlidingMenu) findViewById(R.id.id_menu);
        String args = MyApp.getInstance().getStartArgs();
        Log.e("zzj", "args =" + args);
        // When the start arguments mention "口语", the sliding menu's right padding is set to 0.
        if (args != null && args.contains("口语")) {
            menu.setRightPadding(0);
        }
        // Must follow initMainView and the lookup of menu, since loading an item reads mMenuLayout
        // and may post a call to menu.openMenuF.
        showMenuList();

        // reply is the Messenger the bound service can answer to; mHandler receives those replies.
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
                // messenger stays null until the connection completes, so onStop and onDestroy
                // check it before sending.
                messenger = new Messenger(service);
                isBind = true;
            }
        };
        Intent intentBind = new Intent();
        ComponentName cn = new ComponentName("com.garsavel.vanhondictionary", "com.garsavel.qucihuayi.QucihuayiService");
        intentBind.setComponent(cn);
        intentBind.setAction("com.garsavel.qucihuayi.QucihuayiService1");

        // Binds first to the service in the other package; if that bind returns false, the same
        // service class is tried in this app's own package under a different action.
        boolean bind = this.bindService(intentBind, conn, Context.BIND_AUTO_CREATE);
        Log.e("zzj", "bind=" + bind);
        if (!bind) {
            ComponentName cn1 = new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.qucihuayi.QucihuayiService");

            intentBind.setComponent(cn1);
            intentBind.setAction("com.garsavel.qucihuayi.QucihuayiService");

            bind = this.bindService(intentBind, conn, Context.BIND_AUTO_CREATE);
            Log.e("zzj", "bind=" + bind);
        }
        // mBound records whether either attempt succeeded, and onDestroy unbinds only when it is
        // true.
        mBound = bind;

        mPlatformSignature = new PlatSignatureWrapper(this);
        // 安全签名验证
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean valid) {
                // A valid signature stores the custom ISBN and series in MyApp; otherwise a dialog
                // is shown and the activity finishes when it is confirmed.
                if (valid) {
                    MyApp.getInstance().apkv = mPlatformSignature.getCustomIsbn();
                    MyApp.getInstance().series = mPlatformSignature.getSeries();
                } else {
                    PlatSignatureWrapper.showDialog(AncientPoemsExerciseActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            AncientPoemsExerciseActivity.this.finish();
                        }
                    });
                }
            }
        });

    }

    /**
     * poi indexes the item list two levels below the first top-level menu; the list area is hidden
     * first so loadExercise records the menu as hidden.
     */
    public void showMenuListByPoi(int poi){

        mMenuLayout.setVisibility(View.GONE);
        ArrayList<MenuItem> menuList = mMenuList.get(0).mSubMenuList.get(0).mSubMenuList;
        Log.i("BookExerciseActivity", "menuList.size()\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026"+menuList.size() );
        // For an exam list with more than one item, the first exercise of every other item is
        // appended to the first item's exercise list, and only that first item is loaded; poi is
        // ignored in that case. With items A, B and C, A ends up holding its own exercises plus
        // B's first and C's first.
        if(menuList.size() >1 && menuList.get(0).mType.equals(EXAM_TYPE)){
            // 考试系统：把其余各项的首个习题合并到第一项
            for (int i = 0; i < menuList.size(); i++) {
                if(i != 0){
                    menuList.get(0).mSubExerciseList.add(menuList.get(i).mSubExerciseList.get(0));
                }
            }
            Log.e(TAG, "showMenuListByPoi: item" + menuList.get(0).mName );
            AncientPoemsShowPage.menuItem = menuList.get(0).mName;
            loadExercise(menuList.get(0));
            return;
        }
        Log.e(TAG, "showMenuListByPoi: item" + menuList.get(poi).mName );
        AncientPoemsShowPage.menuItem = menuList.get(poi).mName;
        // Without the exam case, poi must be within the list; an index past its end throws.
        loadExercise(menuList.get(poi));
        return;
    }

    @Override
    public void onResume() {
        // Posts the bar restore before super.onResume so it also runs after returning from another
        // screen.
        restoreTranslucentBarsDelayed();
        super.onResume();
        if (mExercisePage != null) {
            mExercisePage.onResume();
        }
        // Paired with unregisterReceiver in onPause, so the broadcast is handled only while this
        // screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("jxw.xuexi.action.BookExercise"));
    }

    @Override
    public void onStop() {
        if (mExercisePage != null) {
            mExercisePage.onStop();
        }
        // Sends a message with what 4 and the reply Messenger to the bound service whenever the
        // activity stops, if the connection has been made.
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
        Log.e("test", "onDestroy");
        // The page is stopped and released before the database is closed, since it may still refer
        // to data from it.
        if (mExercisePage != null) {
            mExercisePage.onDestroy();
            mExercisePage = null;
        }
        if (db != null) {
            SqliteUtils.closeDB(db);
        }
        mPageOnKeyListener = null;
        unregisterHomeKeyReceiver();
        super.onDestroy();
        // The service is sent the same what 4 message as in onStop, then unbound; every reference
        // is cleared and mBound reset, so a second call does not unbind again.
        if (conn != null && mBound) {
            Message msg = new Message();

            msg.replyTo = reply;
            msg.what = 4;
            try {
                if (messenger != null) {
                    messenger.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            this.unbindService(conn);
            conn = null;
            isBind = false;
            mBound = false;
            reply = null;
            messenger = null;
        }
        // Removes pending messages and the delayed bar-restore runnable so neither runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        mRestoreImmersiveModeHandler.removeCallbacksAndMessages(null);
        mPlatformSignature.release();
        Log.e("zzj", "nosave=" + nosave);
        // With the "nosave" extra equal to 1, WebService's local path is reset to the last-studied
        // book's path with "JWFD" replaced by "JWLB".
        if (nosave == 1) {
            WebService.setLocalPath(ConfigUtil.getLastStudyBook(MyApp.getInstance()).mLocalPath.replace("JWFD", "JWLB"));
        }
    }

    private boolean isBind = false;

    private boolean mBound = false;

    private void initSystemUI() {
        // 去掉程序的Title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View decorView = getWindow().getDecorView();

        // Both listeners call restoreTransparentBars when the system UI visibility or the decor
        // view's focus changes.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        restoreTransparentBars();
                    }
                });
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focus) {
                restoreTransparentBars();
            }

        });
    }

    public Messenger messenger;
    public Messenger reply;

    private void initMainView() {
        // Inflates with no parent, so the layout parameters of the root come from setContentView
        // later.
        mMainView = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_book_exercise, null);
        mMenuLayout = mMainView.findViewById(R.id.layout_menu);
        mPageContainer = (LinearLayout) mMainView.findViewById(R.id.layout_container);
        exercise_titlename = (TextView) mMainView.findViewById(R.id.exercise_titlename);
        // bookItemName is read from the Intent in onCreate, which runs before this method, so the
        // title already holds the passed value.
        exercise_titlename.setText(bookItemName);
        mListView = (ListView) mMainView.findViewById(R.id.menu_listview);
        // The adapter starts empty; showMenuList(ArrayList) fills it with one section per menu
        // group.
        mCombineAdapter = new CombineListAdapter(this.getBaseContext());
        mListView.setAdapter(mCombineAdapter);
        mListView.setClickable(true);
        mListView.setOnItemClickListener(this);
        Log.e("zzj", "mListView setOnItemClickListener: " + mListView);
    }

    private int nosave;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Handles the result of a TTS voice-data check started with request code
        // REQ_TTS_STATUS_CHECK.
        if (requestCode == REQ_TTS_STATUS_CHECK) {
            switch (resultCode) {
                // Bad data, a missing volume and missing data all fall through to the same branch,
                // which starts the TTS data installer.
                case TextToSpeech.Engine.CHECK_VOICE_DATA_BAD_DATA:
                    //avoid this data broken - install the new one
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_VOLUME:
                    //avoid volume broken
                case TextToSpeech.Engine.CHECK_VOICE_DATA_MISSING_DATA:
                    // avoid lacking of voice data - start installing
                    Intent dataIntent = new Intent();
                    dataIntent
                            .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(dataIntent);
                    break;
                case TextToSpeech.Engine.CHECK_VOICE_DATA_PASS:
                    break;
                default:
                    break;
            }
        }
    }

    private static final int REQ_TTS_STATUS_CHECK = 0;

    /**
     * Scans two levels: for each top-level item it stops at the first child typed TYPE_CR or
     * "语文讲解". A TYPE_CR child ends the whole search and is returned; otherwise the "语文讲解" child
     * from the last top-level item that had one is returned, or null if none did.
     */
    private MenuItem getDefaultMenu(ArrayList<MenuItem> menuList,
                                    int type) {
        if (menuList == null || menuList.size() <= 0) {
            return null;
        }
        MenuItem item = null, more = null;

        for (MenuItem i : menuList) {
            if (i.mSubMenuList == null) {
                continue;
            }
            for (MenuItem i2 : i.mSubMenuList) {
                if (i2.mType == null) {
                    continue;
                }
                if (TYPE_CR.compareTo(i2.mType) == 0) {
                    item = i2;
                    break;
                } else if ("语文讲解".compareTo(i2.mType) == 0) {
                    more = i2;
                    break;
                }
            }
            if (item != null) {
                break;
            }
        }
        if (item == null) {
            item = more;
        }
        return item;
    }

    /**
     * Set by getDefaultMenu(ArrayList) to a menu item of type TYPE_CR; read by onCreate to fetch
     * the page number.
     */
    MenuItem mitemCR = null;
    final String TYPE_CR = "课本点读";

    /**
     * Depth-first search for an item of type TYPE_CR. A return ends only the current level: the
     * caller goes on scanning its remaining siblings, so a later match elsewhere in the tree
     * replaces mitemCR.
     */
    private void getDefaultMenu(ArrayList<MenuItem> menuList) {

        if (menuList == null || menuList.size() <= 0) {
            return;
        }
        for (MenuItem i : menuList) {
            Log.e(TAG, "xxxxxx=" + i);
            if (i == null) {
                continue;
            }
            if (TYPE_CR.equals(i.mType)) {
                mitemCR = i;
                return;
            }
            getDefaultMenu(i.mSubMenuList);
        }

        return;
    }

    /**
     * Returns 65 for ids shorter than 10 characters; otherwise returns the code point of the
     * fourth character, so "ABCDEFGHIJ" gives 'D', which is 68.
     */
    private int getSubject(String bookid) {
        Log.e(TAG, "getSubject, bookid: " + bookid);

        if (bookid.length() < 10) return 65;
        String s = bookid.substring(3, 4);
        return s.codePointAt(0);
    }

    /**
     * Loads an item only when a jump index was passed; with mJumpIndex at -1 the menu list area
     * stays visible and nothing is loaded.
     */
    private void showMenuList() {
    	
       if(mJumpIndex !=-1 ){
            mMenuLayout.setVisibility(View.GONE);
            ArrayList<MenuItem> menuList =null;
            MenuItem item =null;
            // When AncientPoemsActivity.IS_GSC is set, the jump index selects an entry two levels
            // below the first top-level item; otherwise it selects the top-level item and its
            // first leaf is loaded.
            if (AncientPoemsActivity.IS_GSC) {
               menuList= mMenuList.get(0).mSubMenuList.get(0).mSubMenuList;
               item = menuList.get(mJumpIndex);
            }else {
               menuList = mMenuList.get(mJumpIndex).mSubMenuList.get(0).mSubMenuList;
               item = menuList.get(0);
            }
            Log.d("zdm", "showMenuList: mJumpIndex" + mJumpIndex +  "\tmenuList.size:"+menuList.size()+ "\tmenuList:" + menuList);
            Log.e("zdm", "showMenuList: item" + item);
            loadExercise(item);
            return;
        }
    }

    public ArrayList<MenuItem> getMenuList() {
        return mMenuList;
    }

    /**
     * Descendants are searched before siblings at the same level. On a match, list[index] holds
     * the position at each depth, so list must be longer than the deepest level reached. With
     * useId, mId is compared instead of mName.
     */
    private MenuItem findMenuByName(ArrayList<MenuItem> menuList, String name,
                            int list[], int index, boolean useId) {
        if (menuList == null) {
            return null;
        }
        int cnt = 0;
        MenuItem item;
        for (MenuItem i : menuList) {
            item = findMenuByName(i.mSubMenuList, name, list, index + 1,
                    useId);
            if (item != null) {
                // list[index] gets this item's position only after the recursive call has filled
                // the deeper slots; a match at menuList[1].mSubMenuList[2] leaves list[index] = 1
                // and list[index + 1] = 2.
                list[index] = cnt;
                return item;
            }
            cnt++;
        }
        cnt = 0;
        for (MenuItem i : menuList) {
            String n = i.mName;
            if (useId) {
                n = i.mId;
            }
            // Every item's name (or id) must be non-null here, or equals throws.
            if (n.equals(name)) {
                list[index] = cnt;
                return i;
            }
            cnt++;
        }
        return null;
    }

    /**
     * Runs when a menu entry is chosen: loads the MenuItem stored as the entry's tag, then toggles
     * the sliding menu closed or open.
     */
    SettingEntry.SettingsListener mMenuSListener = new SettingEntry.SettingsListener() {

        @Override
        public void doAction(SettingEntry entry) {
            MenuItem menuItem = (MenuItem) entry.getTag();
            Log.e(TAG, "doAction: menuItem"+ menuItem);
            loadExercise(menuItem);
            menu.toggle();
        }
    };

    /**
     * Rebuilds the adapter from scratch: one section per group, holding one entry per child item,
     * each tagged with its MenuItem so mMenuSListener can load it.
     */
    private void showMenuList(ArrayList<MenuItem> menuList) {
        mCombineAdapter.clear();
        if (menuList == null) {
            mCombineAdapter.notifyDataSetChanged();
            return;
        }

        int cnt = 0;
        int clist[] = getResources().getIntArray(R.array.menu_text_color);
        for (MenuItem i : menuList) {
            SettingsAdapter sa = new SettingsAdapter(this);

            ArrayList<SettingEntry> slist = new ArrayList<SettingEntry>();
            if (i.mSubMenuList != null) {
                for (MenuItem i2 : i.mSubMenuList) {
                    // Entries named "视频教学" are always skipped; the remaining checks hide certain
                    // entries when MyApp.customApk or MyApp.mextra contains the given marker.
                    if(i2.mName.equals("视频教学") || (MyApp.customApk.contains("yhk")||MyApp.mextra.contains("pbky"))&&(i2.mName.equals("趣味屋")||i2.mName.equals("自我评测"))){
                         continue;
                       }
                    if(MyApp.customApk.startsWith("dsxt")&&i2.mName.equals("背课文")) continue;

                    if(MyApp.customApk.contains("jdb")&& (i2.mName.equals("汉字学习")||i2.mName.equals("趣味屋")||i2.mName.equals("口语宝"))){
                        continue;
                    }
                    Log.e("zzj", "-i2.mName >" + i2.mName);
                    SettingEntry se = new SettingEntry(i2.mName, mMenuSListener);
                    se.setTag(i2);
                    // cnt counts sections actually added, so all entries in a section share one
                    // colour and the colours cycle: with 3 colours, the fourth added section uses
                    // clist[0] again.
                    se.setTextColor(clist[cnt % clist.length]);
                    slist.add(se);
                }
            }
            // A group whose entries were all filtered out gets no section; the same name filters
            // are then applied to the group itself.
            if(slist.isEmpty()) continue;

            if((MyApp.customApk.contains("yhk")||MyApp.mextra.contains("pbky"))&&(i.mName.equals("趣味屋")||i.mName.equals("自我评测"))){
                continue;
            }
            if(MyApp.customApk.startsWith("dsxt")&&i.mName.equals("背课文")) continue;

            if(MyApp.customApk.contains("jdb")&& (i.mName.equals("汉字学习")||i.mName.equals("趣味屋")||i.mName.equals("口语宝"))){
                continue;
            }
            sa.setList(slist);
            Log.e("zzj", "-addSection >" + i.mName + ",sa=" + sa);
            mCombineAdapter.addSection(i.mName, sa);
            cnt++;
        }

        mCombineAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing for null or for the item already shown, so selecting the current entry again
     * does not reload it.
     */
    private void loadExercise(MenuItem item) {
        if (item != null && mCurrentMenu != item) {
            if (mExercisePage != null) {
                mExercisePage.onStop();
            }
            // Tells MyApp whether the menu list area is hidden, as it is after showMenuList() or
            // showMenuListByPoi.
            if (mMenuLayout.getVisibility() == View.GONE) {
                MyApp.getInstance().setHideMenu(true);
            } else {
                MyApp.getInstance().setHideMenu(false);
            }
            ConfigUtil.setLastExerciseOpenName(this, item.mName);
            // Since the outer check already requires a different item, this branch is always
            // taken: the old page is stopped and destroyed and a new AncientPoemsShowPage is
            // built, whatever the item's type.
            if (mCurrentMenu == null || mCurrentMenu.mType == null
                    || !mCurrentMenu.mType.equals(item.mType) || mCurrentMenu != item) {
                if (mExercisePage != null) {
                    mExercisePage.onStop();
                    mExercisePage.onDestroy();
                    mExercisePage = null;
                }
                mExercisePage = new AncientPoemsShowPage(this, null);
                // For exam items, each exercise's stars and state come from the database: no
                // record gives 0 stars and state 0; a record gives its best star count and state
                // 1.
                if (EXAM_TYPE.equals(item.mType)) {
                    // 按数据库中的考试记录设置星级和完成状态
                    ArrayList<ExerciseItem> exerciseList = item.mSubExerciseList;
                    for (int i = 0; i < exerciseList.size(); i++) {
                        ExerciseItem exerciseItem = exerciseList.get(i);
                        Log.i(TAG, "--------------------exerciseItem->" + exerciseItem);
                        ExamInfo info = SqliteUtils.getExamInfoById(db, exerciseItem.mId);
                        Log.i(TAG, "--------------------->" + info);
                        if (info == null) {
                            exerciseList.get(i).setStarNum(0);
                            exerciseList.get(i).setmStateCode(0);
                        } else {
                            exerciseList.get(i).setStarNum(info.getMaxStar());
                            exerciseList.get(i).setmStateCode(1);
                        }
                    }
                }
                // For every type except TYPE_CR, the sliding menu is opened and the keyboard
                // hidden 300 ms after the page is created, once it has a window token.
                if (!TYPE_CR.equals(item.mType)) {
                    mExercisePage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menu.openMenuF();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null && imm.isActive()) {
                                imm.hideSoftInputFromWindow(mExercisePage.getApplicationWindowToken(), 0);
                            }
                        }
                    }, 300L);
                }
                // Key events go to this page from now on through onKeyDown and onKeyUp.
                mPageOnKeyListener = mExercisePage;
                if (mExercisePage != null) {
                    mPageContainer.removeAllViews();
                    mPageContainer.addView(mExercisePage, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
            // Recorded before loading so that a repeat call with the same item returns early.
            mCurrentMenu = item;
            if (mExercisePage != null) {
                if (mOpenRecord != null) {
                    mExercisePage.setOpenRecord(mOpenRecord);
                }
                // The page is resumed before readyLoad receives the item's exercise list.
                mExercisePage.onResume();
                mExercisePage.readyLoad(item.mSubExerciseList);
            }
        }
    }

    /**
     * Chooses the page class by position: if type is at position i in the string array,
     * PAGE_LIST[i] is used; an unmatched type falls back to DEFAULT_PAGE. The "dsxt" variant's
     * list omits ChineseRecitePage, so its positions after 9 differ.
     */
    private ExercisePage makeNewPage(String type) {
        String list[] = null;
        if(MyApp.customApk.startsWith("dsxt")) {
            list = getResources().getStringArray(R.array.exercise_type_ds);
            PAGE_LIST = new Class<?>[]{
                    WordStudyPage.class,
                    AnimClassroomPage.class,
                    ChineseStudyPage.class,
                    KaiKouBaoPage.class,
                    ExamSystemPage.class,
                    ClickReadPageEx.class,
                    FunHousePage.class,
                    VideoClassroomPage.class,
                    AncientPoemsShowPage.class,
                    ExpandedSearchPage.class,
                    ChineseExplainPage.class,
                    KnowledgeSearchPage.class
            };
        }else {
            list = getResources().getStringArray(R.array.exercise_type);
            PAGE_LIST = new Class<?>[]{
                    WordStudyPage.class,
                    AnimClassroomPage.class,
                    ChineseStudyPage.class,
                    KaiKouBaoPage.class,
                    ExamSystemPage.class,
                    ClickReadPageEx.class,
                    FunHousePage.class,
                    VideoClassroomPage.class,
                    AncientPoemsShowPage.class,
                    ExpandedSearchPage.class,
                    ChineseRecitePage.class,
                    ChineseExplainPage.class,
                    KnowledgeSearchPage.class
            };
        }
        Class<?> clz = DEFAULT_PAGE;
        System.out.println("makeNewPage, ================================type: " + type);
        int i = 0;
        for (String s : list) {
            if (s.equals(type)) {
                clz = PAGE_LIST[i];
                break;
            }
            i++;
        }
        ExercisePage ep = null;
        // The class must have a public (Activity, IPopupView) constructor; any reflection failure
        // is printed and null is returned.
        try {
            ep = (ExercisePage) clz.getConstructor(Activity.class,
                    IPopupView.class).
                    newInstance(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ep;
    }

    private void clearAnimaitonTag() {
        mCombineAdapter.clearAnimationTag();
    }

    /**
     * Returns the adapter position of the first SettingEntry whose text equals name, counting
     * section headers, or -1 when none matches.
     */
    public int getPoi(String name) {
        int count = mCombineAdapter.getCount();

        for (int i = 0; i < count; i++) {
            if (mCombineAdapter.getItem(i) instanceof SettingEntry) {
                if (((SettingEntry) mCombineAdapter.getItem(i)).getText().equals(name)) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Log.e("zzj", "on item click action----------->>>" + position + "," + mCombineAdapter.getItem(position));
        if (mCombineAdapter.getItem(position) instanceof SettingEntry) {
            Log.e("zzj", "item1 = " + ((SettingEntry) mCombineAdapter.getItem(position)).getText());
        }

        // Only the clicked entry keeps its animation flag; header rows are not SettingEntry, so
        // the cast fails and the click is ignored.
        clearAnimaitonTag();
        try {
            SettingEntry se = (SettingEntry) parent.getAdapter().getItem(position);
            se.setShowAnimation(true);
            mCombineAdapter.notifyDataSetChanged();
            SettingEntry.SettingsListener l = se.getListener();
            if (l != null) {
                // For menu entries this is mMenuSListener, which loads the tagged item and toggles
                // the menu.
                l.doAction(se);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        mySlidingViewOnclickHandle(view);
        int id = view.getId();
    }

    private void mySlidingViewOnclickHandle(View view) {
        // Marks the clicked view as selected.
        MenuItem item = (MenuItem) view.getTag();
        view.setSelected(true);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and both volume keys clear the shared menu name and restore the bars before the
        // page gets the event.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AncientPoemsShowPage.menuItem = "";
            restoreTranslucentBarsDelayed();
        }
        // The current page sees the key first; the activity's default handling runs only if the
        // page does not consume it.
        if (mPageOnKeyListener != null && mPageOnKeyListener.pageOnKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mPageOnKeyListener != null && mPageOnKeyListener.pageOnKeyUp(keyCode, event)) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("jxw.xuexi.action.BookExercise")) {
                String text = intent.getStringExtra("book");
                int po = getPoi(text);
                Log.d("zzj", "text="+text+",po=" + po);
                // Only positions above 0 are clicked, so a name found at adapter position 0 or not
                // found at all is ignored.
                if (po > 0) {
                    mListView.performItemClick(mListView.getChildAt(po), po, mListView.getItemIdAtPosition(po));
                }

            }
        }
    };

    private PlatSignatureWrapper mPlatformSignature;

    private void restoreTransparentBars() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    @Override
    public void onInit(int status) {
    }

    /**
     * Restores the bars at once and again after 500 ms, for changes that land after the focus or
     * resume event.
     */
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was not
        // registered would throw.
        unregisterReceiver(receiver);
    }

    private Handler mRestoreImmersiveModeHandler = new Handler();
    private Runnable restoreImmersiveModeRunnable = new Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };
    private boolean mIsRegisterHomeKeyReceiver = false;
    private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A "homekey" reason on ACTION_CLOSE_SYSTEM_DIALOGS finishes this screen and exits the
            // whole app through MyApp.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Log.i("zdm", "onReceive(): =====home key======" + reason);
                if (reason != null && reason.equals("homekey")) {
                    finish();
                    MyApp.getInstance().exit();
                }
            }
        }
    };

    private void registerHomeKeyReceiver() {
        // The flag stops a second registration; it is set only after registerReceiver succeeds, so
        // a failed attempt can be retried.
        if (!mIsRegisterHomeKeyReceiver) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(mHomeKeyBroadcastReceiver, filter);
                mIsRegisterHomeKeyReceiver = true;
            } catch (Exception e) {
                Log.i("zdm", "registerHomeKeyReceiver(): ======fail=======");
            }
        }
    }

    private void unregisterHomeKeyReceiver() {
        if (mIsRegisterHomeKeyReceiver) {
            try {
                unregisterReceiver(mHomeKeyBroadcastReceiver);
            } catch (Exception e) {
                Log.i("zdm", "unregisterHomeKeyReceiver():unregisterReceiver() fail");
            }
            // Cleared even when unregistering throws, so a later register call can run again.
            mIsRegisterHomeKeyReceiver = false;
        }
    }

    /**
     * Returns the live list filled in onCreate, not a copy.
     */
    public List<String> getAncientPoemsExercises(){
        return AncientPoemsExercises;
    }
}
