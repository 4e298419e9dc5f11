/*
 * Shows the user's downloaded books as a grid whose first cell is an add-book tile, narrowed by
 * grade and subject menus; it can also list files scanned from storage folders. onCreate creates
 * the module, builds the views (initView fills the menus through initData) and starts signature
 * verification. initDatas then parses the StartArgs launch string, registers a media mount
 * receiver, installs AddedBookAdapter and loads books with refreshBookData. category_id picks the
 * data source: 2 reads books from DownloaderManager and makes updateUI return at once, other
 * values make updateUI scan folders into mFileNameList, the list shared by the adapters, the
 * IFileControlListener callbacks and the delete flow.
 */
package com.garsavel.mskt.filelist.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.fileinfo.Module;
import com.garsavel.mskt.filelist.fileinfo.ModuleFactory;
import com.garsavel.mskt.filelist.list.FileCategoryHelper;
import com.garsavel.mskt.filelist.list.FileIconHelper;
import com.garsavel.mskt.filelist.list.FileListAdapter;
import com.garsavel.mskt.filelist.list.FileListControl;
import com.garsavel.mskt.filelist.list.FileOperationHelper;
import com.garsavel.mskt.filelist.list.IFileControlListener;
import com.garsavel.mskt.filelist.list.IOperationProgressListener;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.filelist.utils.Util;
import com.garsavel.mskt.filelist.view.CommonDialog;
import com.garsavel.mskt.video.ConfirmDialog;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoDownload;
import com.garsavel.mskt.video.view.PullDownMenu;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the IFileControlListener list callbacks and the IOperationProgressListener progress
 * callbacks, handles the toolbar buttons in onClick, and reruns updateUI when a PullDownMenu fires
 * search.
 */
@SuppressLint("NewApi")
public class FileListActivity extends BaseActivity implements IFileControlListener, IOperationProgressListener
        , OnClickListener, PullDownMenu.Search {
    private static final String TAG = "zdm";
    /**
     * Root folders on primary external storage, computed once when the class loads; containsMSKT
     * looks in the first, and containsTBXX appends a subject folder to the second, e.g. TBXX_URL +
     * "数学/".
     */
    private static final String MSKT_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/名师课堂/";
    private static final String TBXX_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/同步学习/";
    /**
     * getTag() on these menus is read as the current subject and grade by updateUI and by the
     * btn_net launch in onClick; "全部科目" and "全部年级" mean no filter.
     */
    PullDownMenu grade_pop, subject_pop;
    private GridView mFileListView;

    private FileListControl mFileListControl;
    private FileListAdapter mAdapter;
    private FileCategoryHelper mFileCategoryHelper;
    private FileIconHelper mFileIconHelper;

    private Button mBtnWeike;
    private Button mEditBtn;
    private Button mEditSelectAll;
    private RelativeLayout rl_select;
    private View line1;
    private ProgressBar progressBar1;

    private ProgressDialog progressDialog;

    /**
     * Items behind the grid. AddedBookAdapter maps grid position p to element p - 1. clearFileList
     * and updateUI's scans put a null at index 0, which getView skips because its model is null;
     * refreshBookData refills the list without that null.
     */
    private List<FileDownloaderModel> mFileNameList = new ArrayList<>();

    private Context mContext;

    /**
     * One entry of the scroll stack in mScrollPositionList: a folder path and the first visible
     * grid position recorded when computeScrollPosition moved below it; pos is updated in place
     * when that folder is revisited.
     */
    private class PathScrollPositionItem {
        PathScrollPositionItem(String s, int pos) {
            path = s;
            this.pos = pos;
        }

        String path;
        int pos;
    }

    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>();
    /**
     * Path passed to the previous computeScrollPosition call; it is null before the first call,
     * which then returns 0.
     */
    private String mPreviousPath;
    private Button b_edit;
    /**
     * Grade and subject menu entries, each a one-key map under "item". Menu click positions index
     * straight into these lists, and both lists go to SelectActivity as Serializable extras, which
     * an ArrayList of HashMap of String satisfies.
     */
    List<HashMap<String, String>> gList;
    List<HashMap<String, String>> subjectList;
    /**
     * Static, so that showToastCenter can cancel the toast shown by any earlier call, even one
     * made from another instance.
     */
    private static Toast toast;


    /**
     * Set by checkStartArgs. updateUI and the btn_net launch read its root path, and onDestroy
     * treats a non-null value as the sign that initDatas ran and registered rec.
     */
    private Module mModule;
    private FileOperationHelper mFileOperationHelper = null;
    private TextView tv_select;
    private String mSubject;
    private Intent intent;
    /**
     * Started in onCreate and released in onDestroy; its verification callback fills customIsbn
     * and seris, which stay null until it reports success.
     */
    private PlatSignatureWrapper mPlatformSignature;
    private String customIsbn;          //平台授权获取的定制专属ISBN
    private String seris;        //授权版本

    /**
     * Reports true when an su binary exists in either of the two fixed system folders; if
     * File.exists throws, the exception is swallowed and the result stays false.
     */
    public static boolean isRoot() {
        boolean bool = false;

        try {
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                bool = false;
            } else {
                bool = true;
            }
        } catch (Exception e) {

        }
        return bool;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because initView and the listeners set up later look
        // their views up in it.
        setContentView(R.layout.activity_mskt);

        mContext = this;
        intent = getIntent();
        // checkStartArgs fails only when ModuleFactory rejects the module id. The activity then
        // closes before any view or receiver is set up, which leaves mModule null for onDestroy.
        if (!checkStartArgs(getIntent())) {// 传过来的参数是否正常
            finish();
            return;
        }
        // Seeds the list with a leading null. refreshBookData clears the list at the end of
        // initDatas, so on this path the grid never sees this entry.
        if (mFileNameList != null)
            mFileNameList.add(0, null);// add button

        // Without the launcher package, the dialog's button finishes the activity and ends the
        // process; the setup below still runs while the dialog is showing.
        if (!isPackageExist("com.garsavel.launcher")){
            PlatSignatureWrapper.showDialog(this, "提示",
                    "授权出现异常，请先下载同步教材进行授权，授权后才可使用名师讲解全部功能~", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            System.exit(0);
                        }
                    });
        }

        initView();// 初始化View

        // Verification reports asynchronously through the callback, whose onError receives true on
        // success. Success stores customIsbn and seris, hides the grade/subject selector when
        // customIsbn contains "gmyd", retitles the screen for "tmjlzdxt", and redraws the grid.
        // Each cover tag includes customIsbn, so the redraw reruns the cover lookup with the new
        // value. Failure shows a dialog that ends the process.
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean isSuccess) {
                boolean result = isSuccess;
                if (result) {
                    customIsbn = mPlatformSignature.getCustomIsbn();
                    seris = mPlatformSignature.getSeries();
                    if (!TextUtils.isEmpty(customIsbn) && customIsbn.contains("gmyd")){
                        rl_select.setVisibility(View.GONE);
                    }
                    if ("tmjlzdxt".equals(customIsbn)){
                        tv_title.setText("同步视频");
                    }
                    // adapter stays null until initDatas installs AddedBookAdapter; until then the
                    // callback only records the values.
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        PlatSignatureWrapper.showDialog(FileListActivity.this, "提示",
                                "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        System.exit(0);
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Starts a media service by explicit package and class name in the launcher package
        // checked above; no result is read back.
        Intent mediaServiceIntent = new Intent();
        mediaServiceIntent.setClassName("com.garsavel.launcher", "com.garsavel.system.mediaserver.JhtMediaService");
        startService(mediaServiceIntent);

        // b_edit is looked up in initView, so this listener can only be attached after initView
        // runs. Only category 2 toggles. AddedBookAdapter's edit flag shows per-book delete icons
        // and blocks the add tile and video playback, and the label switches between "编辑" and
        // "完成".
        b_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (category_id == 2) {
                    if (adapter.get_edit_mode()) {
                        adapter.set_edit_mode(false);
                        adapter.notifyDataSetChanged();
                        b_edit.setText("编辑");
                    } else {
                        adapter.set_edit_mode(true);
                        adapter.notifyDataSetChanged();
                        b_edit.setText("完成");
                    }
                }
            }
        });

        // Runs last, after the views, the verification and the edit listener exist; it reads the
        // intent stored above.
        initDatas();
    }

    /**
     * Reads StartArgs from the launch URI's query parameter, or from the extra when the intent has
     * no data URI, and splits it on "|". Tokens longer than two characters that start with "d:"
     * give intentGrade, and those starting with "e:" give intentSubject and mSubject, all trimmed.
     * For example, "d:小学|e:数学" yields "小学" and "数学", while a bare "d:" is ignored. It then fixes
     * category_id at 2, registers the mount receiver, installs a fresh AddedBookAdapter and
     * reloads the books.
     */
    private void initDatas() {
        String str = null;
        Uri data = intent.getData();
        if (data != null) {
            str = data.getQueryParameter("StartArgs");
        } else {
            str = intent.getStringExtra("StartArgs");
        }
        Log.e("str==============", "currentPeriod: " + str);
        // Reset before parsing, so values from a previous intent don't survive an onNewIntent call
        // whose StartArgs lack them.
        intentGrade = null;
        intentSubject = null;
        mSubject = null;
        if (str != null) {
            String[] s = str.split("\\|");
            for (int i = 0 ; i < s.length; i++){
                 if (s[i]  != null && s[i].length() > 2 ) {
                     if (s[i].startsWith("d:")) {
                         intentGrade = s[i].substring(2).trim();
                     } else if (s[i].startsWith("e:")) {
                         intentSubject = s[i].substring(2).trim();
                         mSubject = intentSubject;
                     }
                 }
            }
        }
        Log.e("zdm", "StartArgs: " + str + "\tmSubject:" + mSubject);
        // Overrides whatever initData parsed, so the switch below takes case 2 and updateUI
        // returns at once until onNewIntent parses another value.
        category_id = 2;
        // Builds a new filter and registers rec each time initDatas runs.
        initIntentFilter();
        if (str != null && mSubject != null) {
            switch (category_id) {
                case 2:
                    containsMSKT();
                    break;
                case 5:
                    if (!containsTBXX(mSubject, ".JWFD")) {
                        startMainActivity(str, mSubject, grade);
                    }
                    break;
                case 6:
                    if (!containsTBXX(mSubject, ".JWLB")) {
                        startMainActivity(str, mSubject, grade);
                    }
                    break;

            }
        }
        if(category_id == 2){
            // A new adapter replaces whatever the grid had, including any FileListAdapter set by
            // initFileList, and b_edit becomes visible for toggling its edit mode.
            adapter = new AddedBookAdapter();
            mFileListView.setAdapter(adapter);
            b_edit.setVisibility(View.VISIBLE);
        }
        refreshBookData();
    }

    /**
     * Passes the launch values on and finishes this activity, so Back from MainActivity doesn't
     * return here.
     */
    private void startMainActivity(String category, String subject, String grade) {
        Intent intent = new Intent(FileListActivity.this, MainActivity.class);
        intent.putExtra("category", category);
        intent.putExtra("subject", subject);
        intent.putExtra("grade", grade);
        startActivity(intent);
        finish();
    }

    //判断名师课堂目录下是否含有MSKT或mp4文件
    private boolean containsMSKT() {
        File file = new File(MSKT_URL);
        File[] files;
        if (file.exists()) {
            files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().endsWith(".MSKT") || files[i].getName().endsWith(".mp4")) {// 当发现存在所需文件时
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //判断对应的同步学习目录下是否含有相应文件
    private boolean containsTBXX(String subject, String type) {
        File file = new File(TBXX_URL + subject + "/");
        File[] files;
        if (file.exists()) {
            files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    Log.d(TAG, "files[i].getName(): " + files[i].getName());
                    if (files[i].getName().endsWith(type)) {// 当发现存在所需文件时
                        return true;
                    }
                }
            }
        }
        Log.d(TAG, "containsTBXX: " + file.getPath());
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        initDatas();
        String grade = "";
        String subject = "";
        if (intent != null) {
            String str = null;
            Uri data = intent.getData();
            if (data != null) {
                str = data.getQueryParameter("StartArgs");
            } else {
                str = intent.getStringExtra("StartArgs");
            }
            Log.e("str==============", "currentPeriod: " + str);
            if (str != null) {
                try {
                    category_id = Integer.parseInt(str);
                } catch (Exception e) {
                    category_id = 2;
                    e.printStackTrace();
                }
                String[] s = str.split("\\|");
                for (int i = 0; i < s.length; i++) {
                    if (s[i] != null && s[i].length() > 2) {
                        if (s[i].startsWith("d:")) {
                            grade = s[i].substring(2);
                        } else if (s[i].startsWith("e:")) {
                            subject = s[i].substring(2);
                        }
                    }
                }
            }
        }
        // initData parses category_id again from the StartArgs extra only. An intent that carries
        // StartArgs in its URI has no extra, so parseInt(null) throws and category_id ends at 2.
        initData(grade,subject);
        updateUI();
    }

    /**
     * 创建模块，失败时返回 false
     */
    private boolean checkStartArgs(Intent intent) {
        try {
            mModule = ModuleFactory.create(this , Module.MODULE_VIDEO_ROOM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        restoreTranslucentBarsDelayed();
        super.onResume();
        refreshBookData();
        updateUI();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        restoreTranslucentBarsDelayed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mModule != null) unregisterReceiver(rec);
        SelectActivity.selectSubject = 0;
        SelectActivity.selectGrade = 0;
        SelectActivity.selectPress = 0;
        if (mPlatformSignature != null) mPlatformSignature.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void moveBack(View button) {
        finish();
    }

    /**
     * Wires the back controls, toolbar buttons and menus, then parses StartArgs like initDatas
     * (without trimming) and hands grade and subject to initData. initData needs grade_pop,
     * subject_pop and tv_select, so they must already be found. b_edit is looked up near the end,
     * and onCreate attaches its listener afterwards.
     */
    private void initView() {
        findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e(TAG, "onclick()");
                finish();
            }
        });
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);

        mBtnWeike = (Button) findViewById(R.id.btn_net);
        // The download button is hidden when its layout label is "下载"; the same label check recurs
        // whenever edit mode is toggled.
        if (mBtnWeike.getText().equals("下载")) {
            mBtnWeike.setVisibility(View.INVISIBLE);
        }
        mEditBtn = (Button) findViewById(R.id.edit_button);
        mEditSelectAll = (Button) findViewById(R.id.btn_select_all);
        subject_pop = (PullDownMenu) findViewById(R.id.subject_pop);
        grade_pop = (PullDownMenu) findViewById(R.id.grade_pop);
        rl_select = (RelativeLayout) findViewById(R.id.rl_select);
        tv_select = (TextView) findViewById(R.id.tv_select);

        mFileListView = (GridView) findViewById(R.id.grid_view);
        line1 = findViewById(R.id.line1);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        subject_pop.setSearchListen(this);
        grade_pop.setSearchListen(this);
        // Grade choice: stores the picked label in grade and re-filters the books. refreshBookData
        // also rebuilds gList and resets the menu data, so the next click position indexes the
        // rebuilt list.
        grade_pop.setClick(new PullDownMenu.Click() {

            @Override
            public void onClick(int position) {
                grade = gList.get(position).get("item");
                refreshBookData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onClick() {
                return true;
            }
        });
        subject_pop.setClick(new PullDownMenu.Click() {

            @Override
            public void onClick(int position) {
                // Subject choice: mSubject drives the subject filter in refreshBookData and the
                // grade pruning in refreshGrade. mFileListControl exists only after initFileList,
                // hence the null check.
                mSubject = subjectList.get(position).get("item");
                if (mFileListControl != null) mFileListControl.setSubject(subjectList.get(position).get("item"));
                refreshBookData();
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onClick() {
                return true;
            }

        });

        // Grade and subject default to "", so initData substitutes "全部年级" and "全部科目" when
        // StartArgs is absent or lacks the tokens.
        String grade = "";
        String subject = "";
        if (intent != null) {
            String str = null;
            Uri uri = null;
            uri = intent.getData();
            if (uri != null) {
                str = uri.getQueryParameter("StartArgs");
            } else {
                str = intent.getStringExtra("StartArgs");
            }

            Log.e("zzz", "StartArgs: " + str);
            if (str != null) {
                String[] s = str.split("\\|");
                for (int i = 0; i < s.length; i++) {
                    if (s[i] != null&&  s[i].length() > 2) {
                        if (s[i].startsWith("d:")) {
                            grade = s[i].substring(2);
                        } else if (s[i].startsWith("e:")) {
                            subject = s[i].substring(2);
                        }
                    }
                }
            }
        }
        initData(grade,subject);

        mBtnWeike.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);
        mEditSelectAll.setOnClickListener(this);
        rl_select.setOnClickListener(this);
        b_edit = (Button) findViewById(R.id.b_edit);

        setAppTitleView();
        progressDialog = new ProgressDialog(this);
    }

    /**
     * Fills the grade menu according to the level in grade, sets category_id from the StartArgs
     * extra, fills the subject menu and updates the selector label. An empty grade becomes "全部年级"
     * and takes the last branch, which gives "全部年级" plus fifteen grades, sixteen entries in all;
     * "小学" gives seven entries and "中学" ten.
     */
    private void initData(String grade, String subject) {
        if(TextUtils.isEmpty(grade)){
            grade = "全部年级";
        }
        if(TextUtils.isEmpty(subject)){
            subject = "全部科目";
        }
        gList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> grademap = new HashMap<String, String>();
        if (grade.equals("初中")) {
            grademap.put("item", "全部年级");
            gList.add(grademap);
            grademap.put("item", "初中");
            gList.add(grademap);
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "七年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "八年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "九年级");
            gList.add(grademap3);
        } else if (grade.equals("高中")) {
            grademap.put("item", "全部年级");
            gList.add(grademap);
            grademap.put("item", "高中");
            gList.add(grademap);
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "高中必修一");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "高中必修二");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "高中必修三");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "高中必修四");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "高中必修五");
            gList.add(grademap5);
            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "高中选修");
            gList.add(grademap6);

        } else if(grade.equals("中学")){
            grademap.put("item", "全部年级");
            gList.add(grademap);
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "七年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "八年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "九年级");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "高中必修一");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "高中必修二");
            gList.add(grademap5);
            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "高中必修三");
            gList.add(grademap6);
            HashMap<String, String> grademap7 = new HashMap<String, String>();
            grademap7.put("item", "高中必修四");
            gList.add(grademap7);
            HashMap<String, String> grademap8 = new HashMap<String, String>();
            grademap8.put("item", "高中必修五");
            gList.add(grademap8);
            HashMap<String, String> grademap9 = new HashMap<String, String>();
            grademap9.put("item", "高中选修");
            gList.add(grademap9);
        } else if(grade.equals("小学")){
            grademap.put("item", "全部年级");
            gList.add(grademap);
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "一年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "二年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "三年级");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "四年级");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "五年级");
            gList.add(grademap5);
            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "六年级");
            gList.add(grademap6);
        } else {
            grademap.put("item", "全部年级");
            gList.add(grademap);
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "一年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "二年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "三年级");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "四年级");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "五年级");
            gList.add(grademap5);
            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "六年级");
            gList.add(grademap6);
            HashMap<String, String> grademap7 = new HashMap<String, String>();
            grademap7.put("item", "七年级");
            gList.add(grademap7);
            HashMap<String, String> grademap8 = new HashMap<String, String>();
            grademap8.put("item", "八年级");
            gList.add(grademap8);
            HashMap<String, String> grademap9 = new HashMap<String, String>();
            grademap9.put("item", "九年级");
            gList.add(grademap9);

            HashMap<String, String> grademap10 = new HashMap<String, String>();
            grademap10.put("item", "高中必修一");
            gList.add(grademap10);
            HashMap<String, String> grademap11 = new HashMap<String, String>();
            grademap11.put("item", "高中必修二");
            gList.add(grademap11);
            HashMap<String, String> grademap12 = new HashMap<String, String>();
            grademap12.put("item", "高中必修三");
            gList.add(grademap12);
            HashMap<String, String> grademap13 = new HashMap<String, String>();
            grademap13.put("item", "高中必修四");
            gList.add(grademap13);
            HashMap<String, String> grademap14 = new HashMap<String, String>();
            grademap14.put("item", "高中必修五");
            gList.add(grademap14);
            HashMap<String, String> grademap15 = new HashMap<String, String>();
            grademap15.put("item", "高中选修");
            gList.add(grademap15);
        }
        // A non-numeric or missing StartArgs extra falls back to category 2; e.g. "d:小学" throws
        // NumberFormatException.
        String str = intent.getStringExtra("StartArgs");
        Log.e(TAG, "StartArgs: " + str + "tag:" + intent.getStringExtra("subject"));
        try {
            category_id = Integer.parseInt(str);
        } catch (Exception e) {
            category_id = 2;
        }
        subjectList = new ArrayList<>();
        HashMap<String, String> subjectmap = new HashMap<String, String>();
        subjectmap.put("item", "全部科目");
        subjectList.add(subjectmap);
        HashMap<String, String> subjectmap1 = new HashMap<String, String>();
        subjectmap1.put("item", "语文");
        subjectList.add(subjectmap1);
        HashMap<String, String> subjectmap2 = new HashMap<String, String>();
        subjectmap2.put("item", "数学");
        subjectList.add(subjectmap2);
        HashMap<String, String> subjectmap3 = new HashMap<String, String>();
        subjectmap3.put("item", "英语");
        subjectList.add(subjectmap3);
        Log.e(TAG, "category_id:" + category_id);
        // Categories 6 and 10 keep only the first four subjects; every other category gets eleven.
        if (category_id != 6 && category_id != 10) {
            HashMap<String, String> subjectmap4 = new HashMap<String, String>();
            subjectmap4.put("item", "物理");
            subjectList.add(subjectmap4);
            HashMap<String, String> subjectmap5 = new HashMap<String, String>();
            subjectmap5.put("item", "化学");
            subjectList.add(subjectmap5);
            HashMap<String, String> subjectmap6 = new HashMap<String, String>();
            subjectmap6.put("item", "生物");
            subjectList.add(subjectmap6);
            HashMap<String, String> subjectmap7 = new HashMap<String, String>();
            subjectmap7.put("item", "政治");
            subjectList.add(subjectmap7);
            HashMap<String, String> subjectmap8 = new HashMap<String, String>();
            subjectmap8.put("item", "历史");
            subjectList.add(subjectmap8);
            HashMap<String, String> subjectmap9 = new HashMap<String, String>();
            subjectmap9.put("item", "地理");
            subjectList.add(subjectmap9);
            HashMap<String, String> subjectmap10 = new HashMap<String, String>();
            subjectmap10.put("item", "科学");
            subjectList.add(subjectmap10);
        }
        int size = subjectList.size();
        // Walks backwards so removals don't shift entries not yet visited. For category 2 with
        // grade "小学", only "全部科目" and the subjects listed in MainActivity.SP_XX stay.
        for (int i = size - 1 ; i >= 0 ; i--){
            if ((2 == category_id) && "小学".equals(grade)){
                if (!MainActivity.isInList(subjectList.get(i).get("item"),MainActivity.SP_XX)
                        && !subjectList.get(i).get("item").equals("全部科目")) {
                    subjectList.remove(i);
                }
            }
        }
        // The grade menu's selection comes from grade, but its title is always "全部年级"; the subject
        // menu uses subject for both. tv_select joins subject and grade with a full-width comma,
        // e.g. "全部科目，全部年级".
        grade_pop.setData(grade, gList, true);
        grade_pop.notifyAdapter();
        grade_pop.setTitle("全部年级");
        Log.e("zzj", "subject=" + subject);
        subject_pop.setData(subject, subjectList, true);
        subject_pop.notifyAdapter();
        subject_pop.setTitle(subject);
        tv_select.setText(subject + "，" + grade);
    }

    /**
     * Sets up file browsing: a FileListControl for the current category and subject, the icon and
     * category helpers, a FileListAdapter over mFileNameList placed on the grid, and a long-press
     * toggle between NORMAL and EDIT. setFileCatory needs mFileCategoryHelper, so it runs after
     * the helpers exist; refreshFileList also depends on that helper's filter.
     */
    private void initFileList() {
        Log.e("zzzzcategory_id", "category_id" + category_id);
        mFileListControl = new FileListControl(this, category_id);
        mFileListControl.setSubject(mSubject);
        mFileIconHelper = new FileIconHelper(this);
        mFileCategoryHelper = new FileCategoryHelper();

        mFileOperationHelper = new FileOperationHelper(this);
        Log.e("zzzz", " mFileIconHelper" + mFileIconHelper);
        Log.e("zzzz", " mFileNameList" + mFileNameList);
        mAdapter = new FileListAdapter(this, R.layout.list_item_layout, mFileListControl, mFileIconHelper, mFileNameList, category_id);
        Util.LOG(TAG, mFileListView + " " + mAdapter);

        mFileListView.setAdapter(mAdapter);

        mFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                line1.setVisibility(View.GONE);
                if (mAdapter.getAdpterModel() == FileListAdapter.Model.NORMAL) {
                    setAdapterModel(FileListAdapter.Model.EDIT);
                } else {
                    setAdapterModel(FileListAdapter.Model.NORMAL);
                }
                if (!mBtnWeike.getText().equals("下载")) {
                    mBtnWeike.setVisibility(View.VISIBLE);
                    mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
                } else {
                    mBtnWeike.setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the long press unconsumed, so the grid's other click
                // handling can still run.
                return false;
            }
        });

        mFileListControl.setupFileListView();

        setFileCatory();
    }

    /**
     * Each of the four listed module ids selects the Video category; any other id leaves the
     * helper's category unchanged.
     */
    private void setFileCatory() {
        switch (mModule.getModuleId()) {
            case Module.MODULE_HG_VIDEO:
            case Module.MODULE_VIDEO_ROOM:
                mFileCategoryHelper.setCurCategory(FileCategoryHelper.FileCategory.Video);
                break;
            case Module.MODULE_HD_CLASS:
            case Module.MODULE_SIM_LAB:
                mFileCategoryHelper.setCurCategory(FileCategoryHelper.FileCategory.Video);
                break;
            default:
                break;
        }
    }

    private IntentFilter iFilter;

    AddedBookAdapter adapter;

    /**
     * Reloads the grid for non-book categories. Categories 5, 6, 10 and 11 scan "同步学习/<subject>/"
     * on the primary volume and, when it differs, on the volume from getTfStorageDirectory. With
     * both menus on their "全部" entry, every subject except index 0 is scanned. Other categories
     * scan the module root on both volumes, or ask DownloaderManager for a specific subject or
     * grade. Results are sorted by file name and swapped in on the UI thread, and the progress bar
     * is then hidden.
     */
    private void updateUI() {
        if (category_id == 2) {
            // Category 2 shows DownloaderManager books through AddedBookAdapter and
            // refreshBookData, so nothing below applies to it.
            return;
        }
        Log.e("dddd","category_id" + category_id);
        switch (category_id) {
            case 5:
            case 6:
            case 10:
            case 11:
                Log.e("dddd","同步学习" + category_id);
                final String subject = subject_pop.getTag();
                final String grade = grade_pop.getTag();
                progressBar1.setVisibility(View.VISIBLE);
                if ("全部科目".equals(subject) && "全部年级".equals(grade)) {
                    // Disk scanning runs on a worker thread; the result list is local, and
                    // mFileNameList is changed only inside the block posted to the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            Log.e("dz", " 2 sdpath = " + sdpath);
                            final List<FileDownloaderModel> list = new ArrayList<>();
                            for (int i = 1; i < subjectList.size(); i++){
                                list.addAll(refreshTBFileList(sdpath + "/同步学习/" + subjectList.get(i).get("item") + "/"));
                            }
                            // getTfStorageDirectory may return null. null differs from sdpath, so
                            // the concatenated path starts with "null/", which doesn't exist, and
                            // refreshTBFileList adds nothing.
                            String path = getTfStorageDirectory(FileListActivity.this);
                            if (!sdpath.equals(path)) {
                                for (int i = 1; i < subjectList.size(); i++){
                                    list.addAll(refreshTBFileList(path + "/同步学习/" + subjectList.get(i).get("item") + "/"));
                                }
                            }
                            Log.e(TAG, "sdpath:" + sdpath + "\n" + path);
                            // 按文件名排序
                            Collections.sort(list, new Comparator<FileDownloaderModel>() {
                                @Override
                                public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                                    // String.compareTo orders by UTF-16 code units, so letter case
                                    // and character codes decide the order.
                                    return lhs.getFileName().compareTo(rhs.getFileName());
                                }
                            });
                            runOnUiThreadImpl(new Runnable() {
                                @Override
                                public void run() {
                                    // clearFileList leaves one null at index 0, so the scanned
                                    // files follow that leading slot.
                                    clearFileList();
                                    mFileNameList.addAll(list);
                                    progressBar1.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            final List<FileDownloaderModel> list = new ArrayList<>();
                            list.addAll(refreshTBFileList(sdpath + "/同步学习/" + subject + "/"));
                            String path = getTfStorageDirectory(FileListActivity.this);
                            if (!sdpath.equals(path)) {
                                list.addAll(refreshTBFileList(path + "/同步学习/" + subject + "/"));
                            }
                            // 按文件名排序
                            Collections.sort(list, new Comparator<FileDownloaderModel>() {
                                @Override
                                public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                                    return lhs.getFileName().compareTo(rhs.getFileName());
                                }
                            });

                            runOnUiThreadImpl(new Runnable() {
                                @Override
                                public void run() {
                                    clearFileList();
                                    mFileNameList.addAll(list);
                                    progressBar1.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                }
                break;
            default:// 名师课堂
                Log.e("dddd","名师课堂" + category_id);
                final String subject1 = subject_pop.getTag();
                final String grade1 = grade_pop.getTag();

                progressBar1.setVisibility(View.VISIBLE);
                Log.e("debug", "grade="+grade1);
                if ("全部科目".equals(subject1) && "全部年级".equals(grade1)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            Log.e("dz", "sdpath = " + sdpath);
                            final List<FileDownloaderModel> list = refreshFileList(sdpath + "/" + mModule.getRootPath() + "/");
                            String path = getTfStorageDirectory(FileListActivity.this);
                            if (!sdpath.equals(path)) {
                                list.addAll(refreshFileList(path + "/" + mModule.getRootPath() + "/"));
                            }
                            Collections.sort(list, new Comparator<FileDownloaderModel>() {
                                @Override
                                public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                                    return lhs.getFileName().compareTo(rhs.getFileName());
                                }
                            });

                            runOnUiThreadImpl(new Runnable() {
                                @Override
                                public void run() {
                                    // This path fills the adapter directly and inserts the null at
                                    // index 0 itself, which gives the same leading slot as
                                    // clearFileList.
                                    mAdapter.clear();
                                    list.add(0, null);
                                    mAdapter.addAll(list);
                                    progressBar1.setVisibility(View.GONE);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }).start();
                } else {
                    // This branch queries on the calling thread. Every caller of updateUI runs on
                    // the UI thread, where runOnUiThread runs the posted block at once.
                    List<FileDownloaderModel> list = DownloaderManager.getInstance().getFileDownloadBySubjectAndGrade(null, subject1, grade1);
                    Logger.getLogger().e("size=" + list.size());
                    // 按文件名排序
                    Collections.sort(list, new Comparator<FileDownloaderModel>() {
                        @Override
                        public int compare(FileDownloaderModel lhs, FileDownloaderModel rhs) {
                            return lhs.getFileName().compareTo(rhs.getFileName());
                        }
                    });
                    runOnUiThreadImpl(new Runnable() {
                        @Override
                        public void run() {
                            clearFileList();
                            mFileNameList.addAll(list);
                            progressBar1.setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
    }

    /**
     * Media mount broadcasts carry a file: data URI, so the filter needs the "file" scheme to
     * match them.
     */
    private void initIntentFilter() {
        iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addDataScheme("file");
        registerReceiver(rec, iFilter);
    }

    /**
     * Reloads the grid when external storage is mounted or unmounted, so files on that volume
     * appear or vanish; updateUI is posted to the UI thread.
     */
    private final BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context content, Intent intent) {
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) || Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        }
    };

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void runOnUiThreadImpl(Runnable r) {
        runOnUiThread(r);
    }

    @Override
    public FileIconHelper getFileIconHelper() {
        return mFileIconHelper;
    }

    @Override
    public FileDownloaderModel getItem(int pos) {
        if (category_id == 2) {
            return DownloaderManager.getInstance().getBookByPostion(pos);
        }
        Log.d(TAG, "mFileNameList:" + mFileNameList.size() + "\tlist:" + mFileNameList);
        if (pos < 0 || pos > mFileNameList.size() - 1) {
            return null;
        }
        Log.d(TAG, "mFileNameList:" + mFileNameList.size() + "\tposition:" + pos);
        return mFileNameList.get(pos);
    }

    @Override
    public Collection<FileDownloaderModel> getAllFiles() {
        return mFileNameList;
    }

    @Override
    public int getItemCount() {
        if (category_id == 2) {
            return DownloaderManager.getInstance().getDownloadBookCounts();
        }
        return mFileNameList.size();
    }

    /**
     * Keeps a stack of ancestor folders and their scroll positions, and returns where the grid
     * should scroll for path. Going deeper (path starts with the previous path) pushes the
     * previous folder with the current first visible position and returns 0; if that folder is
     * already on top, its position is refreshed and returned. Going elsewhere pops back to the
     * deepest stacked prefix of path and returns its position. Example: "/a" first returns 0;
     * "/a/b" pushes ("/a", 5) and returns 0; "/a" again matches one entry, returns 5 and empties
     * the stack.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        if (mPreviousPath != null) {
            if (path.startsWith(mPreviousPath)) {
                int first = mFileListView.getFirstVisiblePosition();
                if (mScrollPositionList.size() == 0 || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).path)) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, first));
                    Util.LOG(TAG, "mPreviousPath: " + mPreviousPath + " computeScrollPosition: add item: " + mPreviousPath + " " + first + " stack count:"
                            + mScrollPositionList.size());
                } else {
                    pos = first;
                    mScrollPositionList.get(mScrollPositionList.size() - 1).pos = first;
                    Util.LOG(TAG, "mPreviousPath: " + mPreviousPath + "  computeScrollPosition: update item: " + mPreviousPath + " " + first + " stack count:"
                            + mScrollPositionList.size());
                }
            } else {
                int i = 0;
                while (i < mScrollPositionList.size()) {
                    if (path.startsWith(mScrollPositionList.get(i).path)) {
                        i++;
                    } else
                        break;
                }
                if (i > 0) {
                    pos = mScrollPositionList.get(i - 1).pos;
                }
                for (int j = mScrollPositionList.size() - 1; j >= (i - 1) && j >= 0; j--) {
                    mScrollPositionList.remove(j);
                }
            }
        }
        mPreviousPath = path;
        return pos;
    }

    @Override
    public void search() {
        Logger.getLogger().e(subject_pop.getTag() + "," + grade_pop.getTag());
        runOnUiThreadImpl(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Override
    public AbsListView getView() {
        return mFileListView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_net) {
            line1.setVisibility(View.GONE);
            if (mBtnWeike.getText().toString().equals(getString(R.string.list_del))) {
                SparseBooleanArray selectedItemIndex = mAdapter.getSelectedItemIndex();
                ArrayList<FileDownloaderModel> selectedFiles = new ArrayList<FileDownloaderModel>();

                for (int i = 0; i < selectedItemIndex.size(); i++) {
                    // A SparseBooleanArray can hold keys mapped to false, so each key's value is
                    // checked before the file is taken.
                    int index = selectedItemIndex.keyAt(i);
                    if (selectedItemIndex.get(index)) {
                        selectedFiles.add(mFileNameList.get(index));
                    }
                }
                if (selectedFiles.size() > 0) {
                    doOperationDelete(selectedFiles);
                } else {
                    Toast.makeText(FileListActivity.this, R.string.del_promat_msg, Toast.LENGTH_LONG).show();
                }

            } else {
                try {
                    Intent intent = new Intent(FileListActivity.this, MainActivity.class);
                    // The menu state becomes launch extras. "全部科目" sends no subject. A level sends
                    // that level's first grade: "初中" or "中学" gives "七年级", "高中" gives "高中必修一" and
                    // "小学" gives "一年级". A specific grade is passed as it is, and "全部年级" sends
                    // none. A missing target activity is silently ignored.
                    intent.putExtra("category", mModule.getRootPath());
                    if (!"全部科目".equals(subject_pop.getTag())) intent.putExtra("subject",
                            subject_pop.getTag());
                    if ("初中".equals(grade_pop.getTag()) || "中学".equals(grade_pop.getTag())) intent.putExtra("grade", "七年级");
                    else if ("高中".equals(grade_pop.getTag())) intent.putExtra("grade", "高中必修一");
                    else if ("小学".equals(grade_pop.getTag())) intent.putExtra("grade", "一年级");
                    else if (!"全部年级".equals(grade_pop.getTag())) intent.putExtra("grade", grade_pop.getTag());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("content_type", "名师视频");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {}

            }

        } else if (v.getId() == R.id.btn_select_all && mAdapter != null) {
            // Select all acts only in EDIT model and redraws afterwards so the checkboxes show the
            // new state.
            if (FileListAdapter.Model.EDIT == mAdapter.getAdpterModel()) {
                SparseBooleanArray selectedItemIndex = mAdapter.getSelectedItemIndex();
                for (int i = 0; i < mFileNameList.size(); i++) {
                    int index = selectedItemIndex.keyAt(i);
                    if (!selectedItemIndex.get(index)) {
                        selectedItemIndex.put(i, true);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        } else if (v.getId() == R.id.edit_button && mAdapter != null) {
            // Same toggle as the long press: switches between NORMAL and EDIT and shows btn_net
            // unless its label is "下载".
            line1.setVisibility(View.GONE);
            if (mAdapter.getAdpterModel() == FileListAdapter.Model.NORMAL) {
                setAdapterModel(FileListAdapter.Model.EDIT);
            } else {
                setAdapterModel(FileListAdapter.Model.NORMAL);
            }
            if (!mBtnWeike.getText().equals("下载")) {
                mBtnWeike.setVisibility(View.VISIBLE);
                mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
            } else {
                mBtnWeike.setVisibility(View.INVISIBLE);
            }
        } else if (v.getId() == R.id.rl_select) {
            // Request code 0 is the one onActivityResult accepts; the current menu lists and
            // subject go along as extras.
            Intent intent = new Intent(mContext, SelectActivity.class);
            intent.putExtra("pressName", "出版社");
            intent.putExtra("gList", (Serializable) gList);
            intent.putExtra("subjectList", (Serializable) subjectList);
            intent.putExtra("subjectName", mSubject);
            intent.putExtra("fromFilelist", true);
            startActivityForResult(intent, 0);
        }
    }


    /**
     * Switches the adapter model and restyles the buttons. NORMAL makes the edit button a red "删除"
     * and hides select-all and btn_net. EDIT turns the edit button into a white "取消", shows
     * select-all and relabels btn_net as the delete action. Padding is read first and reapplied at
     * the end, because setting a background drawable can replace the view's padding with the
     * drawable's own.
     */
    private void setAdapterModel(FileListAdapter.Model model) {
        int padding_bottom = mBtnWeike.getPaddingBottom();
        int padding_top = mBtnWeike.getPaddingTop();
        int padding_right = mBtnWeike.getPaddingRight();
        int padding_left = mBtnWeike.getPaddingLeft();
        if (model == FileListAdapter.Model.NORMAL) {
            mAdapter.setAdapterModel(FileListAdapter.Model.NORMAL);
            mEditBtn.setText("删除");
            line1.setVisibility(View.VISIBLE);
            mEditBtn.setBackgroundResource(R.drawable.draw_shape_red);
            mEditBtn.setTextColor(Color.rgb(255, 255, 255));
            mEditSelectAll.setVisibility(View.INVISIBLE);
            mBtnWeike.setText(R.string.store_haidian);
            mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
            mBtnWeike.setVisibility(View.INVISIBLE);
        } else if (model == FileListAdapter.Model.EDIT) {
            mAdapter.setAdapterModel(FileListAdapter.Model.EDIT);
            mEditBtn.setText("取消");
            if (mEditBtn.getText().equals("取消")) {
                mEditBtn.setBackgroundResource(R.drawable.draw_shape_white);
                mEditBtn.setTextColor(Color.rgb(62, 166, 255));
                line1.setVisibility(View.GONE);
            } else {
                mEditBtn.setBackgroundResource(R.drawable.draw_shape_red);
            }
            mEditSelectAll.setVisibility(View.VISIBLE);
            mBtnWeike.setText(R.string.list_del);
            mBtnWeike.setBackgroundResource(R.drawable.draw_shape_red);
        }
        mBtnWeike.setPadding(padding_left, padding_top, padding_right, padding_bottom);
    }

    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    /**
     * Copies the selection so the dialog keeps its own list. The grid returns to NORMAL at once
     * while the dialog is open, and deletion starts only from the dialog's confirm button. A null
     * list shows a toast and stops.
     */
    private void doOperationDelete(
            ArrayList<FileDownloaderModel> selectedFileList) {
        if (null == selectedFileList) {
            Toast.makeText(FileListActivity.this, getResources().getString(R.string.have_no_seleceted_file), Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<FileDownloaderModel> tmpFilesList = new ArrayList<FileDownloaderModel>(selectedFileList);
        new CommonDialog(this);
        mBtnWeike.setVisibility(View.INVISIBLE);
        line1.setVisibility(View.GONE);
        new AlertDialogMesDelFile(this, true, "确定删除选中的内容吗？", tmpFilesList).show();
        setAdapterModel(FileListAdapter.Model.NORMAL);
    }

    @Override
    public void onFinish() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onFileChanged() {
        runOnUiThreadImpl(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });

    }

    /**
     * Indeterminate and not cancelable, so it stays up until onFinish dismisses it.
     */
    private void showProgress(String msg) {
        if (null == progressDialog)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            restoreTranslucentBarsDelayed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void clearFileList() {
        if (null != mFileNameList) {
            mFileNameList.clear();
            mFileNameList.add(null);
        }
    }

    /**
     * Calls StorageManager's hidden getVolumePaths through reflection and returns the second
     * volume path. Fewer than two paths, or a reflection failure, gives null; callers then build a
     * path that doesn't exist and find no files.
     */
    private String getTfStorageDirectory(Context activity) {
        String tfStorageDir = null;
        StorageManager sm;
        sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        Class<? extends StorageManager> clazz = sm.getClass();
        try {
            Method m = clazz.getMethod("getVolumePaths");
            String[] paths = (String[]) m.invoke(sm);
            Log.i(TAG, "getTfStorageDirectory(): " + paths.length);
            if (paths.length >= 2) {
                tfStorageDir = paths[1];
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return tfStorageDir;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Lists the direct children of path that pass the current category filter and
     * Util.shouldShowFile, as models that carry only file name and absolute path. It returns a new
     * empty list for a null path, a missing or non-directory path, a failed listing or an empty
     * folder. mFileCategoryHelper must be set by initFileList before this runs.
     */
    public List<FileDownloaderModel> refreshFileList(final String path) {
        List<FileDownloaderModel> list = new ArrayList<FileDownloaderModel>();
        if (path == null)
            return list;

        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return list;
        }
        Util.LOG("debug", " onRefreshFileList: " + path);
        File[] files = dir.listFiles(mFileCategoryHelper.getFilter());
        if (files == null) {
            return list;
        } else if (files.length <= 0) {
            return list;
        } else if (files != null) {
            for (File f : files) {
                String tmpName = f.getAbsolutePath();
                Util.LOG("debug", "absolutePath: " + tmpName);
                if (!Util.shouldShowFile(tmpName)) {
                    continue;
                }
                FileDownloaderModel model = new FileDownloaderModel();
                model.setFileName(f.getName());
                model.setPath(f.getAbsolutePath());
                list.add(model);

            }
        }
        return list;
    }

    /**
     * Works like refreshFileList but without the category filter: categories 10 and 6 keep names
     * that Util.shouldShowDDFile accepts, and every other category keeps names that
     * Util.shouldShowFDFile accepts.
     */
    public List<FileDownloaderModel> refreshTBFileList(final String path) {
        List<FileDownloaderModel> list = new ArrayList<FileDownloaderModel>();
        Log.e("dz", " refreshTBFileList path=  " + path);
        if (path == null)
            return list;

        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return list;
        }
        Log.e("dz", " refreshTBFileList file=  " + dir);
        Util.LOG("debug", " onRefreshFileList: " + path);
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        } else if (files.length <= 0) {
            return list;
        } else if (files != null) {
            for (File f : files) {
                String tmpName = f.getAbsolutePath();
                Util.LOG("debug", "absolutePath: " + tmpName);
                if(category_id == 10 || category_id == 6) {
                    if (!Util.shouldShowDDFile(tmpName)) {
                        continue;
                    }
                    FileDownloaderModel model = new FileDownloaderModel();
                    model.setFileName(f.getName());
                    model.setPath(f.getAbsolutePath());
                    list.add(model);
                    continue;
                }
                if (Util.shouldShowFDFile(tmpName)) {
                    FileDownloaderModel model = new FileDownloaderModel();
                    model.setFileName(f.getName());
                    model.setPath(f.getAbsolutePath());
                    list.add(model);
                    continue;
                }


            }
        }
        return list;
    }

    @Override
    public Context getContext() {
        return this;
    }

    // 删除选中文件的确认对话框
    class AlertDialogMesDelFile extends Dialog implements android.view.View.OnClickListener {

        public AlertDialogMesDelFile(Context context, boolean cancelable, String msg, ArrayList<FileDownloaderModel> selectedFiles) {
            super(context, R.style.Theme_dialog);
            this.selectedFiles = selectedFiles;
            this.msg = msg;
            setCanceledOnTouchOutside(cancelable);
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    flag = true;
                }
            });
        }

        private String msg = null;
        private TextView msgView = null;
        private Button mSure = null;
        private Button mCancel = null;
        private FileDownloaderModel task = null;
        private boolean flag = false;
        ArrayList<FileDownloaderModel> selectedFiles;

        @Override
        public void show() {
            flag = false;
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Views are bound here, when the dialog is first created, and the message text is read
            // from msg at that point.
            setContentView(R.layout.login_msg);
            msgView = (TextView) findViewById(R.id.dialog_Msg);
            msgView.setText(msg);
            mSure = (Button) findViewById(R.id.msg_sure);
            mCancel = (Button) findViewById(R.id.msg_cancel);
            mCancel.setOnClickListener(this);
            mSure.setOnClickListener(this);
        }

        public FileDownloaderModel getTask() {
            return task;
        }

        public void setTask(FileDownloaderModel task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.msg_sure:
                    // Confirm hands the list to FileOperationHelper.Delete; when it returns true a
                    // progress dialog is shown, which onFinish later dismisses.
                    if (mFileOperationHelper.Delete(selectedFiles)) {
                        showProgress(getString(R.string.operation_deleting));
                    }
                    // cancel() fires the cancel listener, which sets flag, so a second tap won't
                    // cancel again.
                    if (!flag) cancel();
                    break;
                case R.id.msg_cancel:
                    if (!flag) cancel();
                    break;
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Enter deletes the attached download task, if setTask was called, and closes the
            // dialog; other keys get default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (task != null)
                    DownloaderManager.getInstance().deleteTask(task.getId(), true);
                cancel();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 已添加课本的列表适配器，第一项为添加按钮
     */
    public class AddedBookAdapter<T> extends BaseAdapter {
        boolean edit_mode = false;

        public boolean get_edit_mode() {
            return edit_mode;
        }

        public void set_edit_mode(boolean edit_mode) {
            this.edit_mode = edit_mode;
        }

        @Override
        public int getCount() {
            return mFileNameList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mFileNameList.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position + 1;
        }

        ViewHolder holder;

        private class ViewHolder {
            public FrameLayout thumb;
            public TextView addBook;
            public ImageView addIV;
            public ImageView FileFrame;
            public ImageView FileIcon;
            public TextView FileName;
            public CheckBox FileSelected;
            public ImageView icon_delete;
            public Button voice;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.list_item_layout, null);
                holder.thumb = (FrameLayout) view.findViewById(R.id.thumb);
                holder.addBook = (TextView) view.findViewById(R.id.addBook);
                holder.addIV = (ImageView) view.findViewById(R.id.addIV);
                holder.FileFrame = (ImageView) view.findViewById(R.id.file_icon_frame);
                holder.FileIcon = (ImageView) view.findViewById(R.id.file_icon);
                holder.FileName = (TextView) view.findViewById(R.id.file_name);
                holder.FileSelected = (CheckBox) view.findViewById(R.id.file_checked);
                holder.icon_delete = (ImageView) view.findViewById(R.id.icon_delete);
                holder.voice = (Button)view.findViewById(R.id.voice);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (position == 0) {
                holder.FileFrame.setBackgroundColor(Color.parseColor("#FFFFFF"));
                holder.addIV.setVisibility(View.VISIBLE);
                holder.addBook.setVisibility(View.VISIBLE);
                holder.FileName.setVisibility(View.INVISIBLE);
                holder.FileIcon.setVisibility(View.INVISIBLE);
                holder.icon_delete.setVisibility(View.INVISIBLE);
                holder.voice.setVisibility(View.GONE);
                holder.FileSelected.setVisibility(View.GONE);

                // Adding is refused in edit mode; otherwise MainActivity opens with the grade and
                // subject taken from the launch StartArgs.
                holder.addIV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (get_edit_mode()) {
                            showToastCenter(mContext, "请先退出编辑状态，才可以添加课本！");
                        } else {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("category", "名师课堂");
                            intent.putExtra("grade", intentGrade);
                            intent.putExtra("subject", intentSubject);
                            startActivity(intent);
                        }
                    }
                });


            } else {
                // position - 1 skips the add tile.
                final FileDownloaderModel model = mFileNameList.get(position - 1);
                if (model != null) {
                    final String fileName = model.getFileName();
                    final int bookId = model.getBookId();
                    holder.addIV.setVisibility(View.INVISIBLE);
                    holder.addBook.setVisibility(View.INVISIBLE);
                    holder.FileIcon.setVisibility(View.VISIBLE);
                    holder.FileName.setVisibility(View.VISIBLE);
                    holder.icon_delete.setVisibility(View.INVISIBLE);
                    // The delete icon appears only in edit mode; confirming removes the book by id
                    // and reloads the list.
                    if (edit_mode) {
                        holder.icon_delete.setVisibility(View.VISIBLE);
                        holder.icon_delete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConfirmDialog dialog =
                                        new ConfirmDialog(mContext, "确定要删除本地课本吗？", "取消", "删除",
                                                new ConfirmDialog.CallBack() {

                                                    @Override
                                                    public void CallBack_Sure() {
                                                        removeCollectBook(model.getBookId());
                                                    }

                                                    @Override
                                                    public void CallBack_Cancel() {
                                                    }
                                                });

                                // getIdentifier returns 0 when the name isn't found, and the null
                                // check covers a dialog without that view.
                                View titleDivider = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                                if (titleDivider != null) {
                                    titleDivider.setBackgroundColor(0);// 删除title下面的横线
                                }
                                // A transparent window background lets the dialog layout's own
                                // shape show.
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.show();
                            }
                        });
                    }

                    holder.FileName.setText(fileName);

                    // The icon's tag holds the id of the book last drawn into it, with the
                    // customIsbn used then. The cover lookup and its network request run only when
                    // a recycled view is bound to a different book or customIsbn has changed.
                    String last = holder.FileIcon.getTag() == null ? "" : holder.FileIcon.getTag().toString();
                    String current = mFileNameList.get(position - 1).getId() + "|" + customIsbn;
                    if (!current.equals(last)) {
                        holder.FileIcon.setTag(current);
                        // In effect, the subject icon and network cover lookup run only when
                        // customIsbn is non-empty and doesn't contain "gmyd"; otherwise the
                        // default cover is set. Before verification succeeds customIsbn is null,
                        // so a tag like "12|null" shows the default; after success with customIsbn
                        // "abc" the tag becomes "12|abc" and the lookup runs.
                        if (!TextUtils.isEmpty(customIsbn) && (TextUtils.isEmpty(customIsbn) || !customIsbn.contains("gmyd"))){
                            setImageByFileName(fileName, holder.FileIcon);
                        }else {
                            holder.FileIcon.setImageResource(R.drawable.icon_keben_default);
                        }

                    }
                    // Playback is refused in edit mode; otherwise VideoDownload opens with the
                    // file name and the book id as a string.
                    holder.FileIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (get_edit_mode()) {
                                showToastCenter(mContext, "请先退出编辑状态，才可以观看课本视频！");
                            } else {
                                Intent intent = new Intent(mContext, VideoDownload.class);
                                intent.putExtra("fileName", fileName);
                                intent.putExtra("bookId", String.valueOf(bookId));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            }
            return view;
        }

        /**
         * Sets a local subject icon at once, chosen by the first subject word found in the name in
         * the order written, so a name containing both "语文" and "数学" gets the yuwen icon. It then
         * requests a cover matching the name and replaces the icon when one arrives. The query
         * carries fileTypeId (omitted for -1), apkv and series when set, needReturnStr and
         * keyword; the host is switched when DemoApplication.customISBN is "gmydzdxt".
         */
        void setImageByFileName(String name, final ImageView view) {
            if (!TextUtils.isEmpty(name)) {
                if (name.contains("语文")) {
                    view.setImageResource(R.drawable.yuwen);
                } else if (name.contains("英语")) {
                    view.setImageResource(R.drawable.yingyu);
                } else if (name.contains("数学")) {
                    view.setImageResource(R.drawable.shuxue);
                } else if (name.contains("物理")) {
                    view.setImageResource(R.drawable.wuli);
                } else if (name.contains("化学")) {
                    view.setImageResource(R.drawable.huaxue);
                } else if (name.contains("生物")) {
                    view.setImageResource(R.drawable.shengwu);
                } else if (name.contains("地理")) {
                    view.setImageResource(R.drawable.dili);
                } else if (name.contains("历史")) {
                    view.setImageResource(R.drawable.lishi);
                } else if (name.contains("政治") || name.contains("道德与法治")) {
                    view.setImageResource(R.drawable.zhengzhi);
                } else if (name.contains("科学")) {
                    view.setImageResource(R.drawable.kexue);
                }
            }
            String url = "http://api4.sample-host.example/api/jxwdownload/filebook2?a=1";
            if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                url = url.replace("http://api4.sample-host.example", "http://apigmyd.sample-host.example");
            }
            if (category_id != -1) {
                url += "&fileTypeId=" + category_id;
            }
            if (!TextUtils.isEmpty(customIsbn)) {
                url += "&apkv=" + customIsbn;
            }
            if (!TextUtils.isEmpty(seris)) {
                url += "&series=" + seris;
            }
            url += "&needReturnStr=true";
            if (!TextUtils.isEmpty(name)) {
                url += "&keyword=" + name;
            }
            Log.d("dz", "url:" + url);

            // Captures the tag the view had when the request started; if getView rebinds the view
            // to another book before the reply, the tag differs and the stale cover is dropped.
            // The comparison is by reference, so any setTag after the request, even with equal
            // text, discards the reply.
            final Object requestTag = view.getTag();
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        // Failures are ignored, which leaves the subject icon in place.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // When the list holds several entries, the last imageUrl wins.
                            // coverUrl stays null, keeping the subject icon, when parsing fails or
                            // the list is empty.
                            String coverUrl = null;
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject datas = obj.getJSONObject("data");
                                JSONArray array = datas.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject data = array.getJSONObject(i);
                                    coverUrl = data.optString("imageUrl");
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            if (coverUrl != null && requestTag == view.getTag()) {
                                try {
                                    Glide.with(mContext)
                                            .load(coverUrl)
                                            .placeholder(R.drawable.pic)
                                            .into(view);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        }


        /**
         * Deletes the downloaded book by id, then reloads and re-filters mFileNameList before
         * redrawing.
         */
        private void removeCollectBook(int id) {
            DownloaderManager.getInstance().deleteDownLoadedBook(id);
            refreshBookData();
            this.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds mFileNameList from DownloaderManager's books in SparseArray key order, rebuilds the
     * grade menu from that unfiltered list, then filters by grade and subject and redraws. gList
     * must already exist, which initView's call to initData ensures before this method is first
     * reached.
     */
    void refreshBookData() {
        DownloaderManager.getInstance().refreshDownloadedBook();
        mFileNameList.clear();
        SparseArray<FileDownloaderModel> books = DownloaderManager.getInstance().getAllBook();
        for (int i = 0; i < books.size(); i++) {
            int key = books.keyAt(i);
            mFileNameList.add(books.get(key));
        }
        refreshGrade();
        for (int j = mFileNameList.size() - 1 ; j >= 0; j--) {
            // When grade is set, "小学" keeps grades in MainActivity.XIAOXUE, "中学" keeps those in
            // MainActivity.ZHONGXUE, "全部年级" keeps all, and any other value keeps only exact
            // matches. The filtering works on a copy that then replaces the list. While grade is
            // still empty, the launch level in intentGrade applies the same level filter.
            if (!TextUtils.isEmpty(grade)) {
                List<FileDownloaderModel> list = new ArrayList<>(mFileNameList);
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (("小学".equals(grade) && !MainActivity.isInList(list.get(i).getGrade(), MainActivity.XIAOXUE)
                            || ("中学".equals(grade) && !MainActivity.isInList(list.get(i).getGrade(), MainActivity.ZHONGXUE)))) {
                        list.remove(list.get(i));
                    } else {
                        if (!("全部年级".equals(grade) || "小学".equals(grade) || "中学".equals(grade)) && !grade.equals(list.get(i).getGrade())) {
                            list.remove(list.get(i));
                        }
                    }
                }
                mFileNameList.clear();
                mFileNameList.addAll(list);
            } else if (TextUtils.isEmpty(grade)) {
                if (("小学".equals(intentGrade) && !MainActivity.isInList(mFileNameList.get(j).getGrade(), MainActivity.XIAOXUE)
                        || ("中学".equals(intentGrade) && !MainActivity.isInList(mFileNameList.get(j).getGrade(), MainActivity.ZHONGXUE)))) {
                    mFileNameList.remove(mFileNameList.get(j));

                }
            }
        }
        for (int j = mFileNameList.size() - 1 ; j >= 0; j--) {
            // Subject filter: with mSubject "数学", books of "语文" are removed; an empty mSubject or
            // "全部科目" keeps every book.
            if (!TextUtils.isEmpty(mSubject) && !mSubject.equals("全部科目") && !mSubject.equals(mFileNameList.get(j).getSubject())) {
                mFileNameList.remove(mFileNameList.get(j));
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds gList. The first entry is the launch level ("小学" or "中学") or "全部年级", followed by
     * that level's grades, or by every grade. Grades that no book has are dropped, and while a
     * specific subject is chosen, so are grades without a book of that subject. Example:
     * intentGrade "小学", books "三年级" 数学 and "五年级" 语文, and mSubject "数学" leave "小学" and "三年级".
     */
    void refreshGrade() {
        gList.clear();
        HashMap<String, String> grademap = new HashMap<String, String>();
        if ("小学".equals(intentGrade) || "中学".equals(intentGrade)) {
            grademap.put("item", intentGrade);
            gList.add(grademap);
        } else {
            grademap.put("item", "全部年级");
            gList.add(grademap);
        }
        if ("小学".equals(intentGrade)){
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "一年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "二年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "三年级");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "四年级");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "五年级");
            gList.add(grademap5);
            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "六年级");
            gList.add(grademap6);
        }else if ("中学".equals(intentGrade)){
            HashMap<String, String> grademap7 = new HashMap<String, String>();
            grademap7.put("item", "初中六年级");
            gList.add(grademap7);
            HashMap<String, String> grademap8 = new HashMap<String, String>();
            grademap8.put("item", "七年级");
            gList.add(grademap8);
            HashMap<String, String> grademap9 = new HashMap<String, String>();
            grademap9.put("item", "八年级");
            gList.add(grademap9);
            HashMap<String, String> grademap10 = new HashMap<String, String>();
            grademap10.put("item", "九年级");
            gList.add(grademap10);
            HashMap<String, String> grademap11 = new HashMap<String, String>();
            grademap11.put("item", "高中必修一");
            gList.add(grademap11);
            HashMap<String, String> grademap12 = new HashMap<String, String>();
            grademap12.put("item", "高中必修二");
            gList.add(grademap12);
            HashMap<String, String> grademap13 = new HashMap<String, String>();
            grademap13.put("item", "高中必修三");
            gList.add(grademap13);
            HashMap<String, String> grademap14 = new HashMap<String, String>();
            grademap14.put("item", "高中必修四");
            gList.add(grademap14);
            HashMap<String, String> grademap15 = new HashMap<String, String>();
            grademap15.put("item", "高中必修五");
            gList.add(grademap15);
            HashMap<String, String> grademap16 = new HashMap<String, String>();
            grademap16.put("item", "高中选修");
            gList.add(grademap16);
        } else {
            HashMap<String, String> grademap1 = new HashMap<String, String>();
            grademap1.put("item", "一年级");
            gList.add(grademap1);
            HashMap<String, String> grademap2 = new HashMap<String, String>();
            grademap2.put("item", "二年级");
            gList.add(grademap2);
            HashMap<String, String> grademap3 = new HashMap<String, String>();
            grademap3.put("item", "三年级");
            gList.add(grademap3);
            HashMap<String, String> grademap4 = new HashMap<String, String>();
            grademap4.put("item", "四年级");
            gList.add(grademap4);
            HashMap<String, String> grademap5 = new HashMap<String, String>();
            grademap5.put("item", "五年级");
            gList.add(grademap5);

            HashMap<String, String> grademap6 = new HashMap<String, String>();
            grademap6.put("item", "六年级");
            gList.add(grademap6);
            HashMap<String, String> grademap7 = new HashMap<String, String>();
            grademap7.put("item", "初中六年级");
            gList.add(grademap7);
            HashMap<String, String> grademap8 = new HashMap<String, String>();
            grademap8.put("item", "七年级");
            gList.add(grademap8);
            HashMap<String, String> grademap9 = new HashMap<String, String>();
            grademap9.put("item", "八年级");
            gList.add(grademap9);
            HashMap<String, String> grademap10 = new HashMap<String, String>();
            grademap10.put("item", "九年级");
            gList.add(grademap10);

            HashMap<String, String> grademap11 = new HashMap<String, String>();
            grademap11.put("item", "高中必修一");
            gList.add(grademap11);
            HashMap<String, String> grademap12 = new HashMap<String, String>();
            grademap12.put("item", "高中必修二");
            gList.add(grademap12);
            HashMap<String, String> grademap13 = new HashMap<String, String>();
            grademap13.put("item", "高中必修三");
            gList.add(grademap13);
            HashMap<String, String> grademap14 = new HashMap<String, String>();
            grademap14.put("item", "高中必修四");
            gList.add(grademap14);
            HashMap<String, String> grademap15 = new HashMap<String, String>();
            grademap15.put("item", "高中必修五");
            gList.add(grademap15);
            HashMap<String, String> grademap16 = new HashMap<String, String>();
            grademap16.put("item", "高中选修");
            gList.add(grademap16);
        }
        // Walks backwards so removals don't shift unchecked entries; the level and "全部年级" entries
        // always stay. A null mSubject counts as matching every grade.
        for (int i = gList.size() - 1 ; i >= 0 ; i--){
            String grade = gList.get(i).get("item");
            if (grade.equals("全部年级") || grade.equals("小学") || grade.equals("中学")) continue;
            boolean isAvailable = false;
            for (FileDownloaderModel model : mFileNameList){
                if (grade.equals(model.getGrade())){
                    isAvailable = true;
                    break;
                }
            }
            if (!isAvailable){
                gList.remove(gList.get(i));
            }else {
                if (!"全部科目".equals(mSubject)) {
                    boolean state = false;
                    for (int j = mFileNameList.size() - 1 ; j >= 0 ; j--){
                        if (mSubject == null){
                            state = true;
                            break;
                        } else {
                            if (mSubject != null && mSubject.equals(mFileNameList.get(j).getSubject())
                                    && grade.equals(mFileNameList.get(j).getGrade())){
                                state = true;
                                break;
                            }
                        }
                    }
                    if (!state) {
                        if (!grade.equals("全部年级") && !grade.equals("小学") && !grade.equals("中学")) {
                            gList.remove(gList.get(i));
                        }
                    }

                }

            }
        }
        // Uses the grade field, not the loop's local of the same name, as the menu selection; the
        // title goes back to "全部年级".
        grade_pop.setData(grade, gList, true);
        grade_pop.notifyAdapter();
        grade_pop.setTitle("全部年级");
    }

    /**
     * Grade picked from the menu or from SelectActivity; it stays null until then, which makes
     * refreshBookData fall back to intentGrade.
     */
    private String grade;
    TextView tv_title;
    private void initCategory() {
    }

    private void setAppTitleView() {

    }

    /**
     * Data source selector: 2 for downloaded books, 5, 6, 10 and 11 for the 同步学习 folders, and any
     * other value for the module root. It is set by initDatas, onNewIntent and initData.
     */
    private int category_id;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK){
            grade = data.getStringExtra("grade");
            mSubject = data.getStringExtra("subject");
            tv_select.setText(mSubject + "，" + grade);
        }
    }

    /**
     * The previous toast is cancelled, so rapid calls replace messages instead of queueing them;
     * building the toast on the application context keeps the static field from referencing an
     * activity.
     */
    public static void showToastCenter(Context ct, String strInfo) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(ct.getApplicationContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(strInfo);
        toast.show();
    }

    /**
     * Launch grade and subject from the "d:" and "e:" StartArgs tokens, trimmed; they drive
     * refreshGrade, the level filter in refreshBookData and the add tile's MainActivity extras.
     */
    private String intentGrade;
    private String intentSubject;

    /**
     * return true if the package with the given name is installed on the device
     */
    public boolean isPackageExist(String myPackage) {
        PackageManager pm = getPackageManager();

        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if(packageInfos != null){
            for (int i =0 ; i< packageInfos.size(); i++){
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        if (packageNames.contains(myPackage)) {
            return true;
        }else{
            return false;
        }
    }

}
