/*
 * Lists the user's textbooks, either as a shelf of five books per row or as a plain list, and lets
 * the user open, delete or download them. Each resume and each download-finished broadcast starts
 * a worker thread that runs initData. initData parses the "StartArgs" extra into a directory, an
 * extension and a grade, scans up to three storage roots for matching book files, and posts the
 * result to the UI thread as mBookList. Without StartArgs it falls back to the list ConfigUtil
 * saved in onStop. mBookList is shared by every adapter and click handler: edit mode swaps in
 * removal adapters whose checkboxes are read back by row position. Choosing a book either opens an
 * external list screen for ptb files or records the book as last studied and starts
 * BookStudyActivity.
 */
package com.garsavel.online_study.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookImageAdapter;
import com.garsavel.online_study.adapter.BookListAdapter;
import com.garsavel.online_study.adapter.BookShelfAdapter;
import com.garsavel.online_study.adapter.RemoveBookAdapter;
import com.garsavel.online_study.adapter.RemoveBookShelfAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookFileFiter;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MyLog;
import com.garsavel.online_study.view.SwitchView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks, list-style item clicks and shelf-row button clicks (through
 * BookShelfAdapter.Callback). All of these read the same mBookList that showBookList pushes into
 * the adapters.
 */
public class BookCaseActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, BookShelfAdapter.Callback {
    private static final String TAG = "BookCaseActivity";
    private ListView bookListView;
    /**
     * Set to true when edit mode starts and to false by showCompletePage; it is read only in the
     * edit case, right after being set.
     */
    private Boolean flag = false;
    private ListView mListView;
    private Button mEditBt;
    private Button completeBt;
    private TextView mEmptyTip;
    private Button mDownBt;

    private BookListAdapter mListAdapter;
    private RemoveBookAdapter removeAdapter;
    private RemoveBookShelfAdapter removeBookShelf;

    /**
     * Stays null until a UI-thread runnable from initData assigns it. Several handlers call size()
     * on it, so they rely on a load having finished first.
     */
    private ArrayList<BookItem> mBookList = null;
    private BookImageAdapter mAdapter = null;
    /**
     * Index of the book acted on last; doSelection stores it as the last-study position.
     */
    private int mBookPostion;
    BookShelfAdapter bookshelfAdapter;
    /**
     * Only declared; nothing in this class reads or writes it.
     */
    private boolean bListFlag = false;

    /**
     * True selects list style (mListView) and false selects shelf style (bookListView); the switch
     * in initMainView sets it, and most view swaps branch on it.
     */
    private Boolean check = false;
    /**
     * Toggled by the select-all button; its new value decides whether every checkbox is set or
     * cleared.
     */
    private Boolean check_in = false;

    /**
     * The full "d:" directory from StartArgs. The per-category last book is kept under the whole
     * StartArgs, the key the wrapper and the study screens read it with.
     */
    private String mSubjectCategroy = null;
    /**
     * Value of the "e:" StartArgs field, such as "JWFD"; gotoResDownload maps it to a category
     * label.
     */
    private String mExt = null;
    private String mGrade = null;
    /**
     * Last path segment of the "d:" directory; it matches the subject label and is passed to the
     * download screen.
     */
    private String mSubject;

    /**
     * setContentView must come before initMainView looks up views. The first initData run happens
     * in onResume, which follows onCreate, so every view field is set before any loaded list
     * reaches the UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_book);
        initSystemUI();
        requestPermisions();
        // For message 1, arg1 is wrapped by the list size before use, so a virtual position maps
        // back into range: arg1 12 with 5 books selects index 2.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    int position = msg.arg1;
                    mBookPostion = position % mBookList.size();
                    BookItem item = mBookList.get(position % mBookList.size());
                    doSelection(item);
                }
                // Calls super.handleMessage for every message, including the handled one.
                super.handleMessage(msg);
            }
        };
        regReceiverGMYD();
        initMainView();
    }

    /**
     * Storage read and write permissions requested at startup; the scans in loadBooksListEx read
     * files from external storage.
     */
    private static final String[] permissionsGroup = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Holds the last grant result from the permission request; the shown code only logs it.
     */
    private boolean isGetetPermision = false;
    private void requestPermisions() {
        // Asks for both storage permissions through RxPermissions and keeps the emitted result in
        // isGetetPermision; errors and completion are ignored.
        MyLog.eLength("1561651655616-1-", "" + "1111");
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(permissionsGroup).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean o) {
                isGetetPermision = o;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Runs on a worker thread, from onResume or from the broadcast receiver, so every view change
     * is wrapped in runOnUiThread. StartArgs is a "|"-separated list of key:value fields:
     * "d:/Books/Math|e:JWFD|g:3" gives directory "/Books/Math", ext "JWFD", grade "3" and subject
     * "Math".
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null){
            String startArgs = intent.getStringExtra("StartArgs");
            strSelectMenuName = intent.getStringExtra("select_menu_name");
            Log.e(TAG, "StartArgs: "+ startArgs);
            // The raw StartArgs value is stored in the app singleton before the null check, so a
            // missing extra stores null as well.
            MyApp.getInstance().setStartArgs(startArgs);
            if (startArgs != null){
                final String[] subjectNames = getResources().getStringArray(R.array.main_subject_name);
                // The pipe is escaped because String.split takes a regular expression.
                final String[] params = startArgs.split("\\|");
                String subjectCategroy = null;
                String ext = null;
                String grade = null;
                for (int i = 0; i <params.length; i++) {
                    // Length above 2 skips fields with an empty value, so a bare "e:" leaves ext
                    // null.
                    if (params[i] != null && params[i].length() > 2) {
                        if (params[i].startsWith("d:")){
                            subjectCategroy = params[i].substring(2);
                        } else if (params[i].startsWith("e:")){
                            ext = params[i].substring(2);
                        } else if (params[i].startsWith("g:")){
                            grade = params[i].substring(2);
                        }
                    }
                }
                mSubjectCategroy = subjectCategroy;
                mExt = ext;
                mGrade = grade;
                // With no "d:" field the array holds one null, so mSubject becomes null without an
                // exception. Trailing empty strings are dropped by split, so "/a/b/" still gives
                // "b".
                String[] categorys = subjectCategroy != null ? subjectCategroy.split("/") : new String[]{null};
                mSubject = categorys[categorys.length - 1];
                Log.e(TAG, "SUBJECT-enter: " + mSubject + ",mGrade=" + mGrade);
                // Substring match: the first subject label that contains mSubject is shown in
                // subText and the loop stops. A null subject shows no label.
                for (String sub : subjectNames) {
                    Log.e(TAG, "sub: " + sub);
                    if (mSubject != null && sub.contains(mSubject)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "mDownBt setVisibility: ");
                                mDownBt.setOnClickListener(BookCaseActivity.this);
                                subText.setText(""+sub);
                            }
                        });
                        break;
                    }
                }
                MyLog.eLength("6164651654", "-1-" + subjectCategroy + "-" + ext + "-" + grade);
                // Scanning and parsing run here on the worker thread; only the assignment and the
                // view refresh are posted to the UI thread.
                final ArrayList<BookItem> books = loadBooksList(subjectCategroy, ext, grade);
                if (books != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBookList = books;
                            showBookList();
                            showBookWithFlag(check);
                        }
                    });
                }
                // Once StartArgs is present, the saved-list fallback below is never reached, even
                // when the scan finds no books.
                return;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownBt.setOnClickListener(BookCaseActivity.this);
                    }
                });
            }
        }
        MyLog.eLength("6164651654","-2-");
        // Reached when there is no intent or no StartArgs; it shows whatever onStop last saved,
        // placeholder entry included.
        final ArrayList<BookItem> savedBooks = ConfigUtil.getBookCaseList(BookCaseActivity.this);
        if (savedBooks != null) {
            System.out.println("____1_______mBookList.length=____________" + savedBooks.size());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBookList = savedBooks;
                    showBookList();
                    showBookWithFlag(check);
                }
            });
        }
    }

    /**
     * Scans one directory. BookFileFiter(ext, grade) filters the names first; then the suffix
     * decides the type, compared without case. Files ending in ext, JXW or JXWX are parsed by
     * loadBookInfo and dropped if parsing fails. Files ending in "ptb" become bare items: path,
     * name, the path as id and the folder's subject; names without a dot are skipped. Never
     * returns null: a null dir or ext, or a failed listing, gives an empty list.
     */
    private ArrayList<BookItem> loadBooksListEx(String dir, String ext, String grade) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        MyLog.eLength("6416548165", "-7-" + dir + "-" + ext + "-"+grade);
        if (dir == null || ext == null) {
            Log.e(TAG, "loadBooksList, invalid format");
            return list;
        }
        MyLog.eLength("6416548165", "-8-" + dir + "-" + ext + "-"+grade);
        Log.e(TAG, "loadBooksListEx, dir: " + dir);
        if (FileUtil.fileIsExists(dir)){
            MyLog.eLength("96161816541", "-1-" + dir + "-" + ext + "-"+grade);
        }else {
            MyLog.eLength("96161816541", "-2-" + dir + "-" + ext + "-"+grade);
        }
        File fDir = new File(dir);
        MyLog.eLength("96161816541", "-2-" + dir + "-" + ext + "-"+grade + "-" + isGetetPermision);
        // The filter decides which names are returned. A null result means the path is not a
        // readable directory.
        String[] fileNames = fDir.list(new BookFileFiter(ext, grade));

        // This second listing is unfiltered and used only for logging.
        File[] files = fDir.listFiles();
        if (files != null){
            for (int i = 0; i < files.length; i++) {
                MyLog.eLength("96161816541", "文件夹下的文件："+files[i].getName());
            }
        }

        MyLog.eLength("6416548165", "-9-" + 1+ "-" + JSON.toJSON(fileNames));
        if (fileNames == null) {
            MyLog.eLength("6416548165", "-9-" + dir + "-" + ext + "-"+grade);
            Log.e(TAG, "loadBooksList, list file failed!");
            return list;
        }
        MyLog.eLength("6416548165", "-10-" + dir + "-" + ext + "-"+grade);
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i] == null) {
                continue;
            }
            // Only the text after the last dot counts as the suffix, so "unit.v2.jxw" gives "jxw".
            int dot = fileNames[i].lastIndexOf('.');
            if (dot == -1) {
                continue;
            }
            String ending = fileNames[i].substring(dot + 1);
            if (ending != null) {
                // Case-insensitive, so "jwfd" matches ext "JWFD". JXW and JXWX files are accepted
                // whatever ext is.
                if (ending.compareToIgnoreCase(ext) == 0 || ending.compareToIgnoreCase("JXW") == 0 || ending.compareToIgnoreCase("JXWX") == 0) {
                    String localPath = dir + "/" + fileNames[i];
                    BookItem item = loadBookInfo(localPath);
                    if (item != null) {
                        list.add(item);
                    }
                } else if (ending.compareToIgnoreCase("ptb") == 0) {
                    BookItem item = new BookItem();
                    item.mLocalPath = dir + "/" + fileNames[i];
                    item.mName = (new File(item.mLocalPath)).getName();
                    item.mId = item.mLocalPath;
                    // A ptb item takes the subject from the current StartArgs, not from the file.
                    item.mSubject = mSubject;
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Scans the same subject path under the second storage volume. It returns null when that
     * volume is missing or is the primary storage, and loadBooksListInnersd then skips it.
     */
    private ArrayList<BookItem> loadBooksListExsd(String subject, String ext, String grade) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        if (subject == null || ext == null) {
            Log.e(TAG, "loadBooksList, invalid format");
            return list;
        }
        String tfStoragePath = getTfStorageDirectory(this);
        // If reflection finds only the primary path, or the second path equals it, the scan is
        // skipped so the primary directory is not listed twice.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(tfStoragePath)){
            return null;
        }
        // Plain string concatenation, so subject must start with a separator: root "/vol" plus
        // "/Books/Math" gives "/vol/Books/Math".
        String dir = tfStoragePath+subject;
        Log.e(TAG, "loadBooksListExsd, dir: " + dir);
        MyLog.eLength("6165156455-1-", "");
        return loadBooksListEx(dir, ext, grade);
    }

    /**
     * Merges three scans in a fixed order: primary external storage, second volume, then the OEM
     * mount. That order becomes the display order, behind the placeholder that showBookList puts
     * at index 0.
     */
    private ArrayList<BookItem> loadBooksListInnersd(String subject, String ext, String grade) {
        MyLog.eLength("6416548165", "-2-" + subject + "-" + ext + "-" + grade);
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        MyLog.eLength("6416548165", "-3-" + subject + "-" + ext + "-" + grade);
        if (subject == null || ext == null) {
            MyLog.eLength("6416548165", "-4-" + subject + "-" + ext + "-" + grade);
            Log.e(TAG, "loadBooksList, invalid format");
            return list;
        }
        MyLog.eLength("6416548165", "-5-" + subject + "-" + ext + "-" + grade);
        // Same concatenation rule as the second-volume path: the subject supplies the leading
        // slash.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + subject;
        MyLog.eLength("6416548165", "-6-" + subject + "-" + ext + "-" + grade);
        ArrayList<BookItem> ilist = loadBooksListEx(dir, ext, grade);

        ArrayList<BookItem> detlist = loadBooksListExsd(subject, ext, grade);
        // The second-volume result may be null; it is appended only when present.
        if (ilist != null && detlist != null) {
            ilist.addAll(detlist);
        }
        ArrayList<BookItem> olist = loadBooksListOEM(subject, ext, grade);
        if (ilist != null && olist != null) {
            ilist.addAll(olist);
        }
        return ilist;
    }

    /**
     * Scans the subject path under the fixed "/mnt/oem/" root. The subject's own leading slash
     * yields a double slash, which file paths tolerate.
     */
    private ArrayList<BookItem> loadBooksListOEM(String subject, String ext, String grade) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        if (subject == null || ext == null) {
            Log.e(TAG, "loadBooksList, invalid format");
            return list;
        }
        String dir = "/mnt/oem/" + subject;
        MyLog.eLength("6165156455-3-", "");
        return loadBooksListEx(dir, ext, grade);
    }

    /**
     * Entry point from initData. It checks subject and ext once more, then delegates the scans to
     * loadBooksListInnersd.
     */
    private ArrayList<BookItem> loadBooksList(String subject, String ext, String grade) {
        ArrayList<BookItem> list = new ArrayList<BookItem>();
        if (subject == null || ext == null) {
            Log.e(TAG, "loadBooksList, invalid format");
            return list;
        }
        MyLog.eLength("6416548165", "-1-" + subject + "-" + ext + "-" + grade);
        return loadBooksListInnersd(subject, ext, grade);
    }

    /**
     * Picks the engine by suffix: paths ending in JXW or JXWX, compared in upper case, use
     * WebDtbEngine, and other paths use JwfdEngine. A null path fails the first test and also gets
     * WebDtbEngine. The engine's publish XML is decoded, parsed into a JSON string and built into
     * a BookItem. Returns null when opening fails, when there is no XML, when the parser rejects
     * the content or path, or when the JSON is empty or invalid.
     */
    private BookItem loadBookInfo(String filePath) {
        BookItem item = null;
        BaseEngine engine = null;
        if (filePath != null && !filePath.toUpperCase().endsWith("JXW") && !filePath.toUpperCase().endsWith("JXWX")) {
            engine = new JwfdEngine();
        } else {
            engine = new WebDtbEngine();
        }
        if (!engine.open(filePath)) {
            Log.e(TAG, "loadBookInfo, open " + filePath + " failed!");
            return item;
        }

        byte[] xml = engine.getPublishXml();
        if (xml != null) {
            String s = null;
            try {
                // UTF-8 support is required of every Java platform, so this catch does not fire in
                // practice.
                s = new String(xml, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            WebDtbPublishParser parser = new WebDtbPublishParser();
            // Both setters must succeed; the local path goes into the parser so that it ends up in
            // the built item.
            if (parser.setContent(s) && parser.setLocalPath(filePath)) {
                s = parser.getBookItemJSONStr();
                if (!TextUtils.isEmpty(s)) {
                    try {
                        item = BookItem.build(new JSONObject(s));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The engine is closed on every path after a successful open, including parse failures.
        engine.close();
        return item;
    }

    @Override
    protected void onRestart() {
        // Re-applies the bar handling before the activity returns to the foreground.
        restoreTranslucentBarsDelayed();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume so books downloaded meanwhile appear. The work runs on a new
        // thread to keep file scanning and parsing off the UI thread, and runs started close
        // together may overlap.
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }).start();
    }

    /**
     * Applies the bar handling now and again after a delay, and reapplies it whenever system-UI
     * visibility or focus of the decor view changes.
     */
    private void initSystemUI() {
        View decorView = getWindow().getDecorView();
        restoreTranslucentBarsDelayed();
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
     * Title label; initData sets it to the matched subject name.
     */
    private TextView subText;

    /**
     * Creates both display modes at once: the shelf (bookListView with bookshelfAdapter) and the
     * list (mListView with mListAdapter). The two removal adapters are built here but attached
     * only in edit mode.
     */
    private void initMainView() {
        SwitchView switchView = (SwitchView) findViewById(R.id.check_list_book);
        subText = (TextView) findViewById(R.id.mulu);
        // The switch starts in the current style, shelf on first launch, and flips check and the
        // visible view on each change.
        switchView.setSwitchStatus(check);
        switchView.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean isCheck) {
                check = isCheck;
                if (check) {
                    showBookListStyle();
                } else {
                    showBookImagSyle();
                }
            }
        });
        mEmptyTip = (TextView) findViewById(R.id.empty_book);

        // "delete" removes the checked books; "download1" toggles select-all.
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.download1).setOnClickListener(this);

        completeBt = (Button) findViewById(R.id.book_list_edit1);
        mDownBt = (Button) findViewById(R.id.download);
        mEditBt = (Button) findViewById(R.id.book_list_edit);
        mDownBt.setOnClickListener(this);
        mEditBt.setOnClickListener(this);
        completeBt.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.books_list);

        bookListView = (ListView) findViewById(R.id.coverFlow);

        bookListView.setHeaderDividersEnabled(false);
        mListAdapter = new BookListAdapter(this);
        bookshelfAdapter = new BookShelfAdapter(BookCaseActivity.this,this);
        bookListView.setAdapter(bookshelfAdapter);
        mListView.setAdapter(mListAdapter);
        // Only list style gets an item-click listener; shelf taps arrive through the click
        // callback instead.
        mListView.setOnItemClickListener(this);

        findViewById(R.id.bt_prev_page).setOnClickListener(this);

        removeAdapter = new RemoveBookAdapter(this);
        removeBookShelf = new RemoveBookShelfAdapter(BookCaseActivity.this);
        // In the removal shelf, a delete request opens the confirmation dialog and the add entry
        // opens the download screen.
        removeBookShelf.addClick(new RemoveBookShelfAdapter.IClick() {
            @Override
            public void deleteDialog(CheckBox delete) {
                showDeleteDialog(delete);
            }

            @Override
            public void addTextbook() {
                gotoResDownload();
            }
        });
    }

    /**
     * Registers on the application context, which is why onDestroy unregisters through the same
     * context.
     */
    private void regReceiverGMYD() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("FILE_DOWNLOAD_FINISHED");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }

    /**
     * Each "FILE_DOWNLOAD_FINISHED" broadcast reloads the shelf on a new worker thread, the same
     * path onResume takes.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("mReceiver","收到广播JXWReceiverGMYD");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }).start();
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current list, placeholder included, so the next launch without StartArgs can
        // show it.
        ConfigUtil.setBookCaseList(this, mBookList);
    }

    @Override
    public void onDestroy() {
        // Must match the registration context used in regReceiverGMYD.
        getApplicationContext().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Opens an external download app by explicit class name and passes a category and the stored
     * user name and password. If that app is absent it shows a toast instead.
     */
    private void gotoDownloadModule() {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.garsavel.net.commons.download", "com.garsavel.net.commons.download.HomeActivity");
            intent.putExtra("categoryId", 0);
            intent.putExtra("categoryName", getString(me.jessyan.autosize.R.string.app_name));
            intent.putExtra("userName", MyApp.sUserInfo.mName);
            intent.putExtra("password", MyApp.sUserInfo.mPasswd);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Application CommonsDownload not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves edit mode first, then opens the resource download screen with a category label chosen
     * from mExt: "JWFD" picks the first label, "JWLB" the second, and any other value, null
     * included, the third. Grade is added only when non-empty, and subject is always added.
     * NEW_TASK is set so the target starts in its own task.
     */
    private void gotoResDownload() {
        showCompletePage();
        Intent intent = new Intent();
        if ("JWFD".equals(mExt)) {
            intent.putExtra("category", "同步辅导");
        } else if ("JWLB".equals(mExt)) {
            intent.putExtra("category", "同步点读");
        } else {
            intent.putExtra("category", "同步学习");
        }
        if (!TextUtils.isEmpty(mGrade)) {
            intent.putExtra("grade", mGrade);
        }
        intent.putExtra("subject", mSubject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If the first target is absent, a broadcast is sent and a second target is tried; a
        // failure there is only printed.
        try {
            intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.MainActivity"));

            startActivity(intent);
        }catch (ActivityNotFoundException e){
            sendBroadcast(new Intent("com.zzj.download_resourcedownd"));

            try {
                intent.setComponent(new ComponentName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.MainActivity"));
                startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_prev_page:
                finish();
                break;
            // Enters edit mode. If there are books, the current style's view gets the matching
            // removal adapter, both fed the same mBookList. The edit button then gives way to the
            // complete button.
            case R.id.book_list_edit:
                flag = true;
                if (flag && mBookList.size() > 0) {
                    removeAdapter.setList(mBookList);
                    removeBookShelf.setList(mBookList);
                    if (check) {
                        mListView.setAdapter(removeAdapter);
                    } else {
                        bookListView.setAdapter(removeBookShelf);
                    }
                }
                v.setVisibility(View.GONE);
                completeBt.setVisibility(View.VISIBLE);
                break;
            case R.id.book_list_edit1:
                showCompletePage();
                break;
            case R.id.download:
                gotoResDownload();
                break;
            // Select-all toggle. In list style it sets each row's single checkbox; in shelf style
            // it sets all five boxes in each row, reached through getViewByPosition.
            case R.id.download1:
                check_in = !check_in;
                if (mBookList.size() > 0) {
                    if (check) {
                        if (check_in) {
                            for (int i = 0; i < mBookList.size(); i++) {
                                ((CheckBox) getViewByPosition(i, mListView).findViewById(R.id.delete_button)).setChecked(true);
                            }
                        } else {
                            for (int i = 0; i < mBookList.size(); i++) {
                                ((CheckBox) getViewByPosition(i, mListView).findViewById(R.id.delete_button)).setChecked(false);
                            }
                        }
                    } else {
                        if (check_in) {
                            Log.e(">>>>>>>>>>>>>>>>>>>>>", "" + Math.ceil(mBookList.size() / 5.0));
                            for (int i = 0; i < (Math.ceil(mBookList.size() / 5.0) + 1); i++) {
                                View view = getViewByPosition(i, bookListView);
                                CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
                                CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
                                CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
                                CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
                                CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
                                edit1.setChecked(true);
                                edit2.setChecked(true);
                                edit3.setChecked(true);
                                edit4.setChecked(true);
                                edit5.setChecked(true);
                            }
                        } else {
                            for (int i = 0; i < (Math.ceil(mBookList.size() / 5.0) + 1); i++) {
                                View view = getViewByPosition(i, bookListView);
                                CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
                                CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
                                CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
                                CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
                                CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
                                edit1.setChecked(false);
                                edit2.setChecked(false);
                                edit3.setChecked(false);
                                edit4.setChecked(false);
                                edit5.setChecked(false);
                            }
                        }
                    }
                }
                break;
            // List style: collects the checked indices in ascending order, then deletes from the
            // highest down so indices not yet used still point at the same books. For checked 1
            // and 3, index 3 goes first, then 1.
            case R.id.delete:
                if (check) {
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    for (int i = 0; i < mBookList.size(); i++) {
                        View view = getViewByPosition(i, mListView);
                        CheckBox edit = (CheckBox) view.findViewById(R.id.delete_button);

                        if (edit.isChecked()) {
                            list.add(i);
                        }
                    }
                    if (list.size() > 0) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            BookItem item = mBookList.get(list.get(i));
                            mBookList.remove(item);
                            // Books not stored locally are also dropped from the server
                            // favourites. Each gets its own executor, and shutdown still lets the
                            // queued task finish.
                            if (!item.isLocalBook()) {
                                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                                new ModifyBookFavTask(false).executeOnExecutor(executor, item);
                                executor.shutdown();
                            }
                        }
                        // 清除选择项
                        for (int i = 0; i < mBookList.size(); i++) {
                            ((CheckBox) getViewByPosition(i, mListView).findViewById(R.id.delete_button)).setChecked(false);
                        }
                        removeAdapter.notifyDataSetChanged();
                        // 刷新数据
                        showBookList();
                    } else {
                        Toast.makeText(getApplicationContext(), "请选择要删除的书本", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    Log.e("delete  ", "row=" + Math.ceil(mBookList.size() / 5.0));
                    // In shelf style each row holds five books, so book index = row * 5 + column.
                    // Example: row 1, fourth box gives 8. Boxes past the end of the list are
                    // ignored, such as the spare boxes in the last row of 7 books.
                    for (int i = 0; i < (Math.ceil(mBookList.size() / 5.0)); i++) {
                        View view = getViewByPosition(i, bookListView);
                        CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
                        CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
                        CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
                        CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
                        CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
                        // The first box needs no bounds check, because rows stop below ceil(n /
                        // 5): with 7 books the rows are 0 and 1, and the highest first-box index
                        // is 5.
                        if (edit1.isChecked()) {
                            list.add(i * 5);
                            Log.e("add  1", "" + i * 5);
                        }
                        if (edit2.isChecked() && (i * 5 + 1) < mBookList.size()) {
                            list.add(i * 5 + 1);
                            Log.e("add  2 ", "" + (i * 5 + 1));
                        }
                        if (edit3.isChecked() && (i * 5 + 2) < mBookList.size()) {
                            list.add(i * 5 + 2);
                            Log.e("add  3", "" + (i * 5 + 2));
                        }
                        if (edit4.isChecked() && (i * 5 + 3) < mBookList.size()) {
                            list.add(i * 5 + 3);
                        }
                        if (edit5.isChecked() && (i * 5 + 4) < mBookList.size()) {
                            list.add(i * 5 + 4);
                        }
                    }
                    Log.e("list size=", "" + mBookList.size());
                    Log.e("l  size=", "" + list.size());
                    // Deletes from the end for the same index reason as in list style.
                    if (list.size() > 0) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            BookItem item = mBookList.get(list.get(i));
                            // 删除收藏服务器列表
                            mBookList.remove(item);
                            if (!item.isLocalBook()) {
                                ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
                                new ModifyBookFavTask(false).executeOnExecutor(executor, item);
                                executor.shutdown();
                            }
                        }
                        // 清除选择项
                        Log.e("l  size=", "" + list.size());
                        Log.e("list size=", "" + mBookList.size());
                        // Clears the boxes over the rows of the shortened list, then refreshes the
                        // views.
                        for (int i = 0; i < Math.ceil(mBookList.size() / 5.0); i++) {
                            View view = getViewByPosition(i, bookListView);
                            CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
                            CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
                            CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
                            CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
                            CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
                            edit1.setChecked(false);
                            edit2.setChecked(false);
                            edit3.setChecked(false);
                            edit4.setChecked(false);
                            edit5.setChecked(false);
                        }
                        removeBookShelf.notifyDataSetChanged();
                        // 刷新数据
                        showBookList();
                    } else {
                        Toast.makeText(getApplicationContext(), "请选择要删除的书本", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * A single dialog reused while open. Each button handler nulls it on dismissal, so the next
     * call builds a fresh one.
     */
    private AlertDialog myDialog;

    /**
     * Asks for confirmation before deleting. The checkbox that triggered the dialog is passed in
     * so that cancelling can uncheck it again.
     */
    private void showDeleteDialog(final CheckBox delete) {
        if (myDialog == null){
            myDialog = new AlertDialog.Builder(this, R.style.MyCustomDialog).create();
            myDialog.setCanceledOnTouchOutside(false);
            myDialog.setCancelable(false);
        }
        View msgView = LayoutInflater.from(this).inflate(R.layout.exam_paper_dialog,null,false);
        if (!isFinishing()){
            // The dialog is shown only while the activity is alive. The custom view is set after
            // show so it replaces the default dialog layout, then fills the screen.
            myDialog.show();
        }
        myDialog.getWindow().setContentView(msgView);
        myDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView note = (TextView) msgView.findViewById(R.id.tv_title);
        note.setText("确认要删除本地课本吗？");
        msgView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.setChecked(false);
                myDialog.dismiss();
                myDialog = null;
            }
        });
        msgView.findViewById(R.id.tv_determine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTextbook();
                myDialog.dismiss();
                myDialog = null;
            }
        });
    }

    /**
     * Same shelf index collection as the delete button, with two differences. Non-local books use
     * the default AsyncTask executor, and local books also have their file deleted from storage.
     */
    private void deleteTextbook() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Log.e("delete  ", "row=" + Math.ceil(mBookList.size() / 5.0));
        for (int i = 0; i < (Math.ceil(mBookList.size() / 5.0)); i++) {
            View view = getViewByPosition(i, bookListView);
            CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
            CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
            CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
            CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
            CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
            if (edit1.isChecked()) {
                list.add(i * 5);
                Log.e("add  1", "" + i * 5);
            }
            if (edit2.isChecked() && (i * 5 + 1) < mBookList.size()) {
                list.add(i * 5 + 1);
                Log.e("add  2 ", "" + (i * 5 + 1));
            }
            if (edit3.isChecked() && (i * 5 + 2) < mBookList.size()) {
                list.add(i * 5 + 2);
                Log.e("add  3", "" + (i * 5 + 2));
            }
            if (edit4.isChecked() && (i * 5 + 3) < mBookList.size()) {
                list.add(i * 5 + 3);
                Log.e("add  4", "" + (i * 5 + 3));
            }
            if (edit5.isChecked() && (i * 5 + 4) < mBookList.size()) {
                list.add(i * 5 + 4);
                Log.e("add  5", "" + (i * 5 + 4));
            }
        }

        Log.e("list size=", "" + mBookList.size());
        Log.e("l  size=", "" + list.size());
        if (list.size() > 0) {
            // Walks the collected indices from highest to lowest, so each remove leaves the
            // indices still to be used unchanged.
            for (int i = list.size() - 1; i >= 0; i--) {
                BookItem item = mBookList.get(list.get(i));
                mBookList.remove(item);
                if (!item.isLocalBook()) {
                    new ModifyBookFavTask(false).execute(item);
                }
                //修改删除本地书本UI时同时删掉本地文件
                if (item.isLocalBook()) {
                    File file = new File(item.mLocalPath);
                    boolean deleteFile = FileUtil.deleteFile(file);
                    Log.e("删除本地文件",item.mLocalPath + "-->" + deleteFile);
                }
            }
            // 清除选择项
            Log.e("l  size=", "" + list.size());
            Log.e("list size=", "" + mBookList.size());
            for (int i = 0; i < Math.ceil(mBookList.size() / 5.0); i++) {
                View view = getViewByPosition(i, bookListView);
                CheckBox edit1 = (CheckBox) view.findViewById(R.id.delete_button1);
                CheckBox edit2 = (CheckBox) view.findViewById(R.id.delete_button2);
                CheckBox edit3 = (CheckBox) view.findViewById(R.id.delete_button3);
                CheckBox edit4 = (CheckBox) view.findViewById(R.id.delete_button4);
                CheckBox edit5 = (CheckBox) view.findViewById(R.id.delete_button5);
                edit1.setChecked(false);
                edit2.setChecked(false);
                edit3.setChecked(false);
                edit4.setChecked(false);
                edit5.setChecked(false);
            }
            removeBookShelf.notifyDataSetChanged();
            // 刷新数据
            showBookList();
        } else {
            Toast.makeText(getApplicationContext(), "请选择要删除的书本", Toast.LENGTH_SHORT).show();
        }
    }

    // 完成编辑书本按钮点击
    private void showCompletePage() {
        flag = false;
        if (check) {
            mListView.setAdapter(mListAdapter);
        } else {
            bookListView.setAdapter(bookshelfAdapter);
        }
        completeBt.setVisibility(View.GONE);
        mEditBt.setVisibility(View.VISIBLE);
    }

    /**
     * For a row on screen it returns the live child, so checkbox states match what the user sees.
     * For an off-screen row it inflates a new view from the adapter, so its state comes only from
     * the adapter's binding. With first visible 3 and 4 children, position 5 is child 2 and
     * position 1 is freshly inflated.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Assigned in onCreate; message 1 selects a book by wrapped position.
     */
    private Handler mHandler;

    @Override
    public boolean showInterntWaring() {
        return false;
    }

    /**
     * Linear search by mId, giving the first matching index. Returns -1 for a null list, a null
     * item or no match. Each element's mId must be non-null.
     */
    private int findBookIndex(BookItem item) {
        if (mBookList == null || item == null) {
            return -1;
        }
        int index = 0;
        for (BookItem i : mBookList) {
            if (i.mId.equals(item.mId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Inserts an entry with id "0" at index 0 unless the list already holds an equal item;
     * clicking that entry opens the download screen. It then shows the view for the current style,
     * sets mBookPostion, and passes the same list instance to the list, shelf and removal-shelf
     * adapters. Must run on the UI thread.
     */
    private void showBookList() {
        BookItem item = new BookItem();
        item.mId = "0";

        if (!mBookList.contains(item)) {
            mBookList.add(0, item);
        }
        if (mBookList.size() == 0) {
            bookListView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mEmptyTip.setVisibility(View.VISIBLE);
            return;
        }
        mEmptyTip.setVisibility(View.GONE);
        if (check) {
            bookListView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.GONE);
            bookListView.setVisibility(View.VISIBLE);
        }
        int lastStudyBookPostion = ConfigUtil.getLastStudyBookPostion(BookCaseActivity.this);
        if (lastStudyBookPostion == -1) {
            // With no saved position it starts mid-range: Integer.MAX_VALUE / 2 is 1073741823, and
            // for 4 books 1073741823 % 4 gives index 3.
            mBookPostion = Integer.MAX_VALUE / 2 % mBookList.size();
        } else {
            mBookPostion = lastStudyBookPostion;
            getAdapterPostion();
        }
        mListAdapter.setList(mBookList);
        MyLog.eLength("61841545616","-1-" + mBookList.size());

        MyLog.eLength("61841545616","-2-" + JSON.toJSONString(mBookList));
        bookshelfAdapter.setList(mBookList);
        removeBookShelf.setList(mBookList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In list style the click position indexes mBookList directly; the placeholder at 0 opens
        // the download screen, as on the shelf.
        mBookPostion = position;
        // Used by list style; the existing note above covers the placeholder.
        if ("0".equals(mBookList.get(position).mId)) {
            gotoResDownload();
        } else {
            doSelection(mBookList.get(position));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Wraps the position by the list size, as the handler does; the fetched item is not used
        // further.
        mBookPostion = position % mBookList.size();
        BookItem item = mBookList.get(mBookPostion);
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches display style from a checked-state change.
        showBookWithFlag(isChecked);
    }

    /**
     * true shows the list style and false the shelf style; after each load it is called with
     * check, so the saved choice persists.
     */
    private void showBookWithFlag(boolean isChecked) {
        if (isChecked) {
            showBookListStyle();
        } else {
            showBookImagSyle();
        }
    }



    @SuppressLint("NewApi")
    private void restoreTransparentBars() {
    }

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity.
     */
    private Handler mRestoreImmersiveModeHandler = new Handler();
    private java.lang.Runnable restoreImmersiveModeRunnable = new java.lang.Runnable() {
        @Override
        public void run() {
            restoreTransparentBars();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("debug", "8888888888888888888888");
        restoreTranslucentBarsDelayed();
    }

    /**
     * Applies the bar handling now and again 500 ms later. Each call posts another runnable
     * without removing earlier ones.
     */
    @Override
    public void restoreTranslucentBarsDelayed() {
        restoreTransparentBars();
        mRestoreImmersiveModeHandler.postDelayed(restoreImmersiveModeRunnable, 500);
    }

    /**
     * Back and volume keys re-apply the bar handling. The event still goes to super, so default
     * key handling continues.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                restoreTranslucentBarsDelayed();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing on an empty list; otherwise it shows mListView and invalidates its adapter so
     * the rows rebind.
     */
    private void showBookListStyle() {
        if (mBookList.size() == 0) {
            return;
        }
        bookListView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListAdapter.notifyDataSetInvalidated();
    }

    /**
     * Shows the shelf view unless the list is empty.
     */
    private void showBookImagSyle() {
        if (mBookList.size() == 0) {
            return;
        }
        bookListView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    public BookImageAdapter getmAdapter() {
        return mAdapter;
    }

    /**
     * Maps an index into a large virtual range whose base is a multiple of the list size. For 4
     * books the base is 1073741823 - 3 = 1073741820, and index 2 gives 1073741822. An empty list
     * gives 0.
     */
    private int getAdapterPostion() {
        if (mBookList.size() == 0) {
            return 0;
        }
        int i = (Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % mBookList.size();
        return i + mBookPostion;
    }

    /**
     * Replaces mBookList with the user's favourites from WebService on a background thread, then
     * refreshes the views on the UI thread.
     */
    private class WebDataTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On failure the result is -102. An empty list is created only if mBookList is still
            // null, so showBookList does not dereference null.
            if (result != 0) {
                if (mBookList == null) {
                    mBookList = new ArrayList<BookItem>();
                }
            }
            showBookList();
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int iRet = 0;
            try {
                mBookList = WebService.getUserBookFavList();
                System.out.println("____2_______mBookList.length=____________" + mBookList.size());
                iRet = 0;
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -102;
            }
            return iRet;
        }

    }

    /**
     * Adds or removes one favourite by mId through WebService. A blocking progress dialog shows
     * while it runs, and a toast reports the outcome.
     */
    private class ModifyBookFavTask extends AsyncTask<BookItem, Void, Integer> {
        private ProgressDialog mWaitDialog = null;
        private boolean mbIsAddTask = false;
        private BookItem mBookItem = null;

        public ModifyBookFavTask(boolean bIsAddTask) {
            mbIsAddTask = bIsAddTask;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mWaitDialog == null) {
                mWaitDialog = new ProgressDialog(BookCaseActivity.this);
                mWaitDialog.setCancelable(false);
                mWaitDialog.setCanceledOnTouchOutside(false);
            }
            mWaitDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
            // A result of 0 shows a fixed success toast; any other code shows WebService's own
            // error text for that code.
            if (result == 0) {

                Toast.makeText(BookCaseActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
            } else {
                String errorString = WebService.getErrorString(BookCaseActivity.this, result);
                Toast.makeText(BookCaseActivity.this, errorString, Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected Integer doInBackground(BookItem... params) {
            int iRet = 0;
            // Only the first argument is used.
            mBookItem = params[0];
            try {
                if (mbIsAddTask) {
                    iRet = WebService.addUserBookFav(mBookItem.mId);
                } else {
                    // Any exception in the web call becomes -102, the same code WebDataTask uses.
                    iRet = WebService.delUserBookFav(mBookItem.mId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -102;
            }
            return iRet;
        }
    }

    /**
     * Taken from the intent in initData and passed on to the study screen.
     */
    private String strSelectMenuName = "";

    /**
     * ptb files open an external book-list screen with the path and bookIdx 1. Any other book is
     * returned as this activity's result, saved as the last studied book with its position, and
     * opened in BookStudyActivity. CLEAR_TOP reuses an existing study screen and NO_ANIMATION
     * skips the transition. mLocalPath must be non-null.
     */
    public void doSelection(BookItem item) {
        if (item.mLocalPath.toLowerCase().endsWith("ptb")) {
            // change to SynBookListActivity
            MyLog.eLength("616546146465","-1-");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("fileName", item.mLocalPath);
            bundle.putInt("bookIdx", 1);
            intent.setComponent(new ComponentName("jxw.study.synstudy","jxw.study.synstudy.SynBookListActivity"));
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            MyLog.eLength("616546146465","-2-");
            Intent intent = new Intent();
            intent.putExtra("data", item);

            setResult(Activity.RESULT_OK, intent);
            // Saved before the study screen starts, so showBookList restores this position next
            // time.
            ConfigUtil.setLastStudyBookPostion(BookCaseActivity.this, mBookPostion);
            if (mSubjectCategroy != null) {
                ConfigUtil.setLastStudyBook(BookCaseActivity.this, getIntent().getStringExtra("StartArgs"), item);
            }
            ConfigUtil.setLastStudyBook(BookCaseActivity.this, item);
            intent = new Intent();
            intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.online_study.activity.BookStudyActivity");
            intent.putExtra("subject", mSubjectCategroy);
            intent.putExtra("select_menu_name", strSelectMenuName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {

                ex.printStackTrace();
            }
        }
    }

    @Override
    public void click(View v, BookItem data) {
        // Each shelf row has five buttons. The placeholder id "0" opens the download screen, and
        // any other book is selected.
        switch (v.getId()) {
            case R.id.button_1:
            case R.id.button_2:
            case R.id.button_3:
            case R.id.button_4:
            case R.id.button_5:
                if(data.mId.equals("0")){
                    gotoResDownload();
                }else{
                    doSelection(data);
                }
                break;
        }
    }

    // 获取TF卡路径
    private String getTfStorageDirectory(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageManagerClass = storageManager.getClass();
        String target = null;
        try {
            Method getVolumePaths = storageManagerClass.getMethod("getVolumePaths");
            Object[] params = {};
            // 执行 getVolumePaths方法
            Object invoke = getVolumePaths.invoke(storageManager, params);
            String[] paths = (String[]) invoke;
            Log.i(TAG, "getTfStorageDirectory(): "+ paths.length);
            if (paths.length >= 2){
                target =  paths[1];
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
        return target;
    }


}
