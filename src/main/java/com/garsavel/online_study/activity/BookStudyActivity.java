/*
 * Shows a book's table of contents as a two-page spread and lets the user page through it. On
 * creation or a new intent, a worker thread picks the book from the intent. A path after an "f:"
 * prefix is searched on several storage roots and opened with a book engine; other start arguments
 * select the last book studied for a subject; no arguments select the last book studied overall.
 * LoadBookMenuTask then fetches the menu, CreateMenuItem flattens it and splits it into
 * alternating nine-item blocks for the left and right lists, and showMenuList draws one page of
 * each. A receiver for the system dialog-close broadcast exits the app on the home key; it is
 * registered in onCreate and removed in onDestroy.
 */
package com.garsavel.online_study.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.BookContentItemAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.CommonUtil;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, select, intro and page buttons and as the touch
 * listener for both page lists.
 */
public class BookStudyActivity extends Base2Activity implements View.OnClickListener, View.OnTouchListener{
    private static final String TAG="BookStudyActivity";
    /**
     * Depth passed to WebService.getBookMenuList; CreateMenuItem lists only the first two levels
     * and reads the third only to classify second-level items.
     */
    private static final int MENU_LEVEL_NUM=3;
    /**
     * Request code checked in onActivityResult; a result with this code and RESULT_OK carries the
     * chosen BookItem under "data".
     */
    private static final int REQUEST_SELECT_BOOK=100;
    private TextView mulu;

    private FrameLayout mBookLayout;
    private RelativeLayout mMenuLayout;
    private Button mSelectBt;
    private Button mBookIntro;
    private Button mUpDataBt;
    private ImageButton mPrevPgBt;
    private ImageButton mNextPgBt;
    private ListView mLftPgListView;
    private ListView mRtPgListView;
    private LinearLayout llBookRightNoData;

    private BookItem mOneBook=null;
    private ArrayList<MenuItem> mMenuList=null;
    private ArrayList<BookContentEntry> mBookContentList=null;
    /**
     * Filled by CreateMenuItem with the entries whose nine-item block index is even; page N of the
     * left list is its N-th block of nine.
     */
    private ArrayList<BookContentEntry> leftBookListData=new ArrayList<BookContentEntry>();
    /**
     * Holds the odd-numbered nine-item blocks, so it is never longer than the left list and can
     * run out a page earlier.
     */
    private ArrayList<BookContentEntry> rightBookListData=new ArrayList<BookContentEntry>();

    private BookContentItemAdapter mLeftAdapter;
    private BookContentItemAdapter mRtAdapter;
    /**
     * One-based page number shared by both lists; prev clamps it at 1 and next advances it only
     * while the left list has entries past the current page.
     */
    private int mCurPgNum=1;
    /**
     * Entries per list per page, and also the block size used when splitting entries between the
     * left and right lists.
     */
    private int ONE_PAGE_ITEM_NUM=9;
    /**
     * 0, 1 or 2 as computed by getSubject from the book id, passed to both adapters.
     */
    private int mSubject=0;
    private String mSubjectCategroy=null;
    /**
     * Open record taken from the intent, kept only when its check() passes, and handed to both
     * adapters with every page.
     */
    private UtilService.ItemRecord mOpenRecord;
    /**
     * Start arguments that are not a file path; reused by the select-book button, which falls back
     * to the app's main subject info when this is null.
     */
    private String mStartArgs = null;
    private String strSelectMenuName="";
    /**
     * Set by the first next-page click; until then the prev button always redraws with the
     * first-page flag set.
     */
    private boolean isClickNext=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_content);

        // Read before initMainView because both adapters are constructed with the selected menu
        // name.
        Intent intentFirst = getIntent();
        if(intentFirst!=null){
            strSelectMenuName=intentFirst.getStringExtra("select_menu_name");
        }
        initMainView();
        setTitleVisibility(View.GONE);
        // Registered here and removed in onDestroy; the flag inside keeps it from being registered
        // twice.
        registerHomeKeyReceiver();

        // Book lookup and engine access run off the UI thread; view changes are sent back with
        // runOnUiThread, a posted runnable or the task's onPostExecute.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if(null != intent){
                    Serializable serializable = intent.getSerializableExtra("openrecord");
                    // A record that fails check() is dropped, so the adapters receive null
                    // instead.
                    if(serializable instanceof UtilService.ItemRecord){
                        mOpenRecord = (UtilService.ItemRecord) serializable;
                        if(!mOpenRecord.check()){
                            mOpenRecord = null;
                        }
                    }
                    String startArgs = intent.getStringExtra("StartArgs");
                    // An "f:" prefix means the rest is a path relative to a storage root, e.g.
                    // "f:/books/x.JXW" yields the relative part "/books/x.JXW".
                    if((null != startArgs) && startArgs.startsWith("f:")){
                        // A relative path with a ".." segment stops the thread here, so nothing is
                        // loaded and the initial views stay as they are.
                        if(!staysInsideBase(startArgs.substring(2))){
                            Log.e(TAG, "invalid book path: " + startArgs);
                            return;
                        }
                        // Look for the book file on each storage location, also trying the alternative file name
                        String path = Environment.getExternalStorageDirectory() + startArgs.substring(2);
                        boolean exist=false;
                        File file = new File(path);
                        if(file.exists()){
                            exist=true;
                        }
                        if(!exist){
                            // When the file is missing, the two known spellings of this book's
                            // file name are swapped and the other one is tried on the same root
                            // before moving on.
                            if(path.endsWith("修辞手法.JXW")){
                                path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                file = new File(path);
                                if(file.exists()){
                                    exist=true;
                                }
                            }else if(path.endsWith("修辞方法.JXW")){
                                path =  path.replace("修辞方法.JXW", "修辞手法.JXW");
                                file = new File(path);
                                if(file.exists()){
                                    exist=true;
                                }
                            }
                            if(!exist){
                                // Next roots in order: /mnt/oem with the name swap, then
                                // /mnt/extsd1, then the physical external path on Android M and
                                // later or the SD card path on earlier versions.
                                path  = "/mnt/oem" + startArgs.substring(2);
                                file = new File(path);
                                if(file.exists()){
                                    exist=true;
                                }else{
                                    if(path.endsWith("修辞手法.JXW")){
                                        path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                        file = new File(path);
                                        if(file.exists()){
                                            exist=true;
                                        }
                                    }else if(path.endsWith("修辞方法.JXW")){
                                        path =  path.replace("修辞方法.JXW", "修辞手法.JXW");
                                        file = new File(path);
                                        if(file.exists()){
                                            exist=true;
                                        }
                                    }
                                    if(!exist){
                                       path = "/mnt/extsd1"+ startArgs.substring(2);
                                       file = new File(path);
                                       if(file.exists()){
                                            exist=true;
                                       }else{
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                            path = FileUtil.getPhysicalExternalFilePathAboveM() + startArgs.substring(2);
                                            file = new File(path);
                                            if(file.exists()){
                                                exist=true;
                                            }else{
                                                if(path.endsWith("修辞手法.JXW")){
                                                    path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                                    file = new File(path);
                                                    if(file.exists()){
                                                        exist=true;
                                                    }
                                                }else if(path.endsWith("修辞方法.JXW")){
                                                    path =  path.replace("修辞方法.JXW", "修辞手法.JXW");
                                                    file = new File(path);
                                                    if(file.exists()){
                                                        exist=true;
                                                    }
                                                }

                                            }
                                        }else{
                                            path = FileUtil.getSDCardPath() + startArgs.substring(2);
                                            file = new File(path);
                                            if(file.exists()){
                                                exist=true;
                                            }else{
                                                if(path.endsWith("修辞手法.JXW")){
                                                    path = path.replace("修辞手法.JXW", "修辞方法.JXW");
                                                }else if(path.endsWith("修辞方法.JXW")){
                                                    path =  path.replace("修辞方法.JXW", "修辞手法.JXW");
                                                }
                                            }
                                        }
                                       }
                                    }
                                }
                            }
                        }
                        // If no root had the file, path holds the last candidate built;
                        // loadBookInfo's open then fails and requests a download.
                        Log.e(TAG, "path: " + path);
                        mOneBook = loadBookInfo(path);
                        if (mOneBook != null) {
                            // Same setup as loadBookInofBase, but a book opened by path is always
                            // saved as the last study book.
                            mSubject = getSubject(mOneBook.mId);
                            MyApp.getInstance().bookPath = mOneBook.mLocalPath;
                            mLeftAdapter.setbookname(mOneBook.mName);
                            mLeftAdapter.setSubject(mSubject);
                            mRtAdapter.setbookname(mOneBook.mName);
                            mRtAdapter.setSubject(mSubject);
                            setBookBackground();
                            loadBookMenu(mOneBook,true);
                        }
                        // A book opened by path hides the select and intro buttons, so this screen
                        // offers no way to switch to another book.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSelectBt.setOnClickListener(null);
                                mSelectBt.setVisibility(View.INVISIBLE);
                                mBookIntro.setOnClickListener(null);
                                mBookIntro.setVisibility(View.INVISIBLE);
                            }
                        });
                        MyApp.getInstance().setMainSubjectInfo(null);
                        return;
                    }else if(startArgs != null){
                        mStartArgs = startArgs;
                        mSubjectCategroy = CommonUtil.getBookRecordKey(mStartArgs);
                        loadMainSubjectBookInfo(startArgs);
                        return;
                    }
                }
                // Without start arguments, the last book studied overall is reopened and saved
                // again as the last study book.
                loadBookInfo();
            }
        }).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Same dispatch as in onCreate, applied to the new intent; the views and adapters
                // built in onCreate are reused.
                if(null != intent){
                    Serializable serializable = intent.getSerializableExtra("openrecord");
                    if(serializable instanceof UtilService.ItemRecord){
                        mOpenRecord = (UtilService.ItemRecord) serializable;
                        if(!mOpenRecord.check()){
                            mOpenRecord = null;
                        }
                    }
                    String startArgs = intent.getStringExtra("StartArgs");
                    if((null != startArgs) && startArgs.startsWith("f:")){
                        if(!staysInsideBase(startArgs.substring(2))){
                            Log.e(TAG, "invalid book path: " + startArgs);
                            return;
                        }
                        // Roots are tried in the same order as in onCreate, but the alternative
                        // file name is not tried.
                        String path = Environment.getExternalStorageDirectory() + startArgs.substring(2);
                        File file = new File(path);
                        if(!file.exists()){
                            path  = "/mnt/oem" + startArgs.substring(2);
                            file = new File(path);
                            if(!file.exists()){
                                path = "/mnt/extsd1"+ startArgs.substring(2);
                                file = new File(path);
                                if(!file.exists()){
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                        path = FileUtil.getPhysicalExternalFilePathAboveM() + startArgs.substring(2);
                                    }else{
                                        path = FileUtil.getSDCardPath() + startArgs.substring(2);
                                    }
                                }
                            }
                        }
                        Log.e(TAG, "path: " + path);
                        mOneBook = loadBookInfo(path);
                        if (mOneBook != null) {
                            mSubject = getSubject(mOneBook.mId);
                            MyApp.getInstance().bookPath = mOneBook.mLocalPath;
                            mLeftAdapter.setbookname(mOneBook.mName);
                            mLeftAdapter.setSubject(mSubject);
                            mRtAdapter.setbookname(mOneBook.mName);
                            mRtAdapter.setSubject(mSubject);
                            setBookBackground();
                            loadBookMenu(mOneBook,true);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSelectBt.setOnClickListener(null);
                                mSelectBt.setVisibility(View.INVISIBLE);
                                mBookIntro.setOnClickListener(null);
                                mBookIntro.setVisibility(View.INVISIBLE);
                            }
                        });
                        MyApp.getInstance().setMainSubjectInfo(null);
                        return;
                    }else if(startArgs != null){
                        mStartArgs = startArgs;
                        mSubjectCategroy = CommonUtil.getBookRecordKey(mStartArgs);
                        loadMainSubjectBookInfo(startArgs);
                        return;
                    }
                }
                loadBookInfo();
            }
        }).start();
    }

    /**
     * Binds views and adapters; it must run before any loading, because the worker thread and the
     * task write into these fields.
     */
    private void initMainView() {
        View backBt = findViewById(R.id.bt_back);
        backBt.setOnClickListener(this);
        mulu = (TextView) findViewById(R.id.mulu);
        mBookLayout = (FrameLayout) findViewById(R.id.book_content_bk);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_item_bk);

        mSelectBt = (Button) findViewById(R.id.bt_select_book);
        mBookIntro = (Button) findViewById(R.id.bt_book_intro);
        mUpDataBt = (Button) findViewById(R.id.bt_update);
        mSelectBt.setOnClickListener(this);
        mBookIntro.setOnClickListener(this);
        mUpDataBt.setOnClickListener(this);
        // The update button gets this listener but is hidden, and onClick has no case for it.
        mUpDataBt.setVisibility(View.GONE);

        mPrevPgBt = (ImageButton) findViewById(R.id.bt_prev_page);
        mNextPgBt = (ImageButton) findViewById(R.id.bt_next_page);
        mPrevPgBt.setOnClickListener(this);
        mNextPgBt.setOnClickListener(this);

        mLftPgListView = (ListView) findViewById(R.id.left_page);
        mRtPgListView = (ListView) findViewById(R.id.right_page);
        llBookRightNoData = (LinearLayout) findViewById(R.id.ll_book_right_no_data);
        MyLog.eLength("1564156346","-1-"+strSelectMenuName);
        mLeftAdapter = new BookContentItemAdapter(this,strSelectMenuName);
        mRtAdapter = new BookContentItemAdapter(this,strSelectMenuName);
        mLftPgListView.setAdapter(mLeftAdapter);
        mRtPgListView.setAdapter(mRtAdapter);
        // onTouch returns false, so the lists keep their own scrolling and item clicks.
        mLftPgListView.setOnTouchListener(this);
        mRtPgListView.setOnTouchListener(this);
        // Starts empty so that CreateMenuItem can clear and refill it for each loaded book.
        mBookContentList = new ArrayList<BookContentEntry>();
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_select_book:
                Intent intent = new Intent(BookStudyActivity.this,BookCaseActivity.class);
                // Subject start arguments are forwarded to the bookcase; without them the app-wide
                // main subject info is used.
                if(mStartArgs == null){
                    mStartArgs = MyApp.getInstance().getMainSubjectInfo();
                }
                intent.putExtra("StartArgs", mStartArgs);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                break;
            case R.id.bt_book_intro:
                Intent intentBookInstroduction = new Intent(this, BookInstroductionActivity.class);
                // Passes the current book, which is null when none has been loaded.
                intentBookInstroduction.putExtra("data", mOneBook);
                startActivity(intentBookInstroduction);
                break;
            case R.id.bt_prev_page:
                // The page goes down but never below 1; the first-page flag is true on page 1, or
                // on any page if next was never clicked.
                mCurPgNum--;
                if (mCurPgNum<1) {
                    mCurPgNum=1;
                }
                if(isClickNext){
                    if (mCurPgNum==1) {
                        showMenuList(true);
                    }else{
                        showMenuList(false);
                    }
                }else{
                    showMenuList(true);
                }
                break;

            case R.id.bt_next_page:
                // Advances only while the left list has entries beyond the current page, e.g. with
                // 16 left entries page 1 gives 16-9=7 and advances, page 2 gives 16-18<0 and
                // stays.
                if(leftBookListData.size()-(mCurPgNum*ONE_PAGE_ITEM_NUM)>0){
                    mCurPgNum++;
                }
                // The page is redrawn even when it did not advance.
                isClickNext=true;
                showMenuList(false);
                break;

        }
    }

    /**
     * Opens a book file with an engine chosen by extension and builds a BookItem from its publish
     * XML; returns null if the open fails or no book can be built from the XML.
     */
    private BookItem loadBookInfo(String path){
        BaseEngine engine = null;
        // A null path or a name ending in JXW or JXWX, in any letter case, uses WebDtbEngine;
        // every other extension uses JwfdEngine. JXWX needs its own test because it does not end
        // in JXW.
        if(path == null || path.toUpperCase().endsWith("JXW") || path.toUpperCase().endsWith("JXWX")){
            engine = new WebDtbEngine();
        }else{
            engine = new JwfdEngine();
        }
        boolean result = engine.open(path);
        if(!result){
            Log.e(TAG, "loadBookInfo, path: " + path + ", open failed!");
            // Ask a download service to fetch the missing book
            Intent intent = new Intent();
            // Extras describe the book for the download service: title is the file name with
            // ".JXW" removed, e.g. "a.JXW" gives "a", and bookName keeps the full name.
            intent.putExtra("type", "guhua");
            File file = new File(path);
            String strfile = file.getName();
            intent.putExtra("title", strfile.replace(".JXW",""));
            intent.putExtra("bookName", strfile);
            try{
                // If starting the first download service throws, a service in a second package is
                // tried, and a failure there is ignored.
                intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");
                startService(intent);
            }catch(Exception e){
                e.printStackTrace();
                try {
                    intent.setClassName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.DownloadService");
                    startService(intent);
                } catch (Exception e1) {
                }
            }
            return null;
        }
        BookItem bookItem = null;
        byte[] publishXml = engine.getPublishXml();
        if(publishXml != null){
            try {
                // The publish XML bytes are decoded as UTF-8, a charset every Java platform
                // supports.
                String str = new String(publishXml, "utf-8");
                WebDtbPublishParser parser = new WebDtbPublishParser();
                // The parser must accept both the content and the local path before its JSON is
                // read; otherwise bookItem stays null.
                if(parser.setContent(str) && parser.setLocalPath(path)){
                String bookItemJSON = parser.getBookItemJSONStr();
                if(!TextUtils.isEmpty(bookItemJSON)){
                    try {
                        bookItem = BookItem.build(new JSONObject(bookItemJSON));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        engine.close();
        return bookItem;
    }

    /**
     * Subject mode: the last book for this subject is loaded without being saved again as the last
     * study book.
     */
    private void loadMainSubjectBookInfo(String subject){
        mOneBook = ConfigUtil.getLastStudyBook(this,subject);
        loadBookInofBase(false);
    }
    private void loadBookInfo(){
        mOneBook = ConfigUtil.getLastStudyBook(this);
        loadBookInofBase(true);
    }

    /**
     * Shared tail of both loaders: with no book, the intro button is hidden and paging is
     * disabled; otherwise the adapters get the book's name and subject and the menu load starts.
     */
    private void loadBookInofBase(boolean isNeedSetLastStudevBook){

        Log.e(TAG, "loadBookInofBase, mOneBook: " + mOneBook);
        if(mOneBook == null){
            // This runs on a worker thread, so the view changes are posted to the view.
            mBookIntro.post(new Runnable() {
                @Override
                public void run() {
                    mBookIntro.setVisibility(View.GONE);
                    mPrevPgBt.setEnabled(false);
                    mNextPgBt.setEnabled(false);
                }
            });
        }else{
            mSubject = getSubject(mOneBook.mId);
            MyApp.getInstance().bookPath = mOneBook.mLocalPath;
            mLeftAdapter.setbookname(mOneBook.mName);
            mLeftAdapter.setSubject(mSubject);
            mRtAdapter.setbookname(mOneBook.mName);
            mRtAdapter.setSubject(mSubject);
            setBookBackground();
            loadBookMenu(mOneBook,isNeedSetLastStudevBook);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the book picker is handled; other request codes and
        // cancelled results are ignored.
        if(requestCode==REQUEST_SELECT_BOOK && resultCode==RESULT_OK && data!=null){
            Bundle b = data.getExtras();
            BookItem item = (BookItem) b.get("data");
            if (item!=null) {
                mBookIntro.setVisibility(View.VISIBLE);
                mSubject = getSubject(item.mId);
                setBookBackground();
                MyApp.getInstance().bookPath = item.mLocalPath;
                mLeftAdapter.setbookname(item.mName);
                mLeftAdapter.setSubject(mSubject);
                mRtAdapter.setbookname(item.mName);
                mRtAdapter.setSubject(mSubject);
            }
            // Called even when item is null, in which case loadBookMenu does nothing.
            loadBookMenu(item,true);
        }
    }

    /**
     * Marks the book as current in UtilService when that service exists, optionally saves it as
     * the last study book, then loads its menu on a task.
     */
    private void loadBookMenu(BookItem item,boolean isNeedSetLastStudevBook){
        if(item!=null){
            UtilService us = MyApp.getUtilService();
            if(null != us){
                us.setCurBook(item.mName);
            }
            if(isNeedSetLastStudevBook) {
                ConfigUtil.setLastStudyBook(this, item);
            }
            // Each call builds its own executor; shutting it down right after the submit still
            // lets the queued task run, and the pool's threads end afterwards.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            LoadBookMenuTask task = new LoadBookMenuTask();
            task.executeOnExecutor(executor, item);
            executor.shutdown();
        }
    }
    /**
     * Fetches a book's menu tree in the background and installs it on the UI thread on success; a
     * result of 0 means success and -102 means an exception was thrown.
     */
    private class LoadBookMenuTask extends AsyncTask<BookItem, Void, Integer>{
        private BookItem mItem = null;
        private ArrayList<MenuItem> mList = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("zzj", "onPreExecute");
        }

        @Override
        protected Integer doInBackground(BookItem... items) {
            Log.e("zzj", "doInBackground");
            int result = 0;
            try{
                mItem = items[0];
                // The local path is set on WebService before the menu is requested, so the menu
                // comes from this book's file.
                WebService.setLocalPath(mItem.mLocalPath);
                mList = WebService.getBookMenuList(mItem.mId, MENU_LEVEL_NUM);
            }catch(Exception e){
                e.printStackTrace();
                result = -102;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e("zzj", "result=" + result + ",mMenuList=" + mMenuList);
            if(result==0){
                // The book and its menu are committed only here, after a successful load, and
                // paging restarts on page 1.
                mOneBook = mItem;
                mMenuList = mList;
                mCurPgNum = 1;
                CreateMenuItem();
                showMenuList(true);
                mulu.setText(mOneBook.mName);
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Flattens the menu into entries: each top item becomes level 0 with type -1 and each child
     * level 1 with type 1, 2 or 0; third-level items only decide the child's type and are not
     * listed.
     */
    private void CreateMenuItem(){
        if(mMenuList==null){
            return;
        }

        // Only logs the whole tree recursively and changes nothing.
        getMenue(mMenuList);

        mBookContentList.clear();
        for (MenuItem item1 : mMenuList) {

            BookContentEntry record = new BookContentEntry(item1, 0,-1);
            mBookContentList.add(record);
            // A top item without children is listed alone.
            if(item1.mSubMenuList == null){
                continue;
            }
            String menuJump = getString(R.string.menu_jump);
            String menuExam = getString(R.string.menu_exam);
            BookContentEntry record2;
            for (MenuItem item2 : item1.mSubMenuList) {

                // The first child decides whether the entry is a jump, an exam or a normal section
                MenuItem sub = (item2.mSubMenuList == null || item2.mSubMenuList.isEmpty()) ? null : item2.mSubMenuList.get(0);
                // E.g. a child whose first sub-item has the menu_jump name gets type 1, one with
                // the menu_exam name gets type 2, and a child with no sub-items gets type 0.
                if(sub != null && menuJump.equals(sub.mName)){
                    record2 = new BookContentEntry(item2, 1,1);
                }else if(sub != null && menuExam.equals(sub.mName)){
                    record2 = new BookContentEntry(item2, 1,2);
                }else{
                    record2 = new BookContentEntry(item2, 1,0);
                }
                mBookContentList.add(record2);
            }
        }

        Log.e(TAG, "一共有:" + mBookContentList.size() + " 章节");
        leftBookListData=new ArrayList<BookContentEntry>();
        rightBookListData=new ArrayList<BookContentEntry>();
        // Items alternate between the left and right page in blocks of one page
        for (int i = 0; i < mBookContentList.size(); i++) {
            // Block index i/9 decides the side: entries 0-8 go left, 9-17 right, 18-26 left and so
            // on. With 25 entries the left list gets 0-8 and 18-24 (16 items), and the right list
            // gets 9-17 (9 items).
            if(((i/ONE_PAGE_ITEM_NUM)%2)==0){
                leftBookListData.add(mBookContentList.get(i));
            }else{
                rightBookListData.add(mBookContentList.get(i));
            }
        }
    }

    /**
     * Walks the menu tree depth first and logs each item; a null list ends a branch.
     */
    private void getMenue(ArrayList<MenuItem> menuList){

        if(menuList==null){
            return;
        }
        for (MenuItem item1: menuList
             ) {
            Log.e("zzj","item1="+item1.mName+",type="+item1.mType+",list="+item1.mSubMenuList);
            getMenue(item1.mSubMenuList);
        }
    }


    /**
     * Sets the paging buttons from the left list, which holds at least as many entries as the
     * right, then redraws both pages.
     */
    private void showMenuList(boolean isshowFirst){
        if (mCurPgNum==1) {
            mPrevPgBt.setEnabled(false);
        }else {
            mPrevPgBt.setEnabled(true);
        }

        // Next is disabled once this page reaches the end of the left list, e.g. with 16 left
        // entries page 1 (9<16) keeps it on and page 2 (18>=16) turns it off.
        if (mCurPgNum*ONE_PAGE_ITEM_NUM>=leftBookListData.size()) {
            mNextPgBt.setEnabled(false);
        }else {
            mNextPgBt.setEnabled(true);
        }
        showLeftListMenu(isshowFirst);
        showRightListMenu();
    }

    private void showLeftListMenu(boolean isshowFirst){
        // Page N shows left entries from 9(N-1) up to but not including 9N, cut to the list size;
        // the slice is copied so the adapter does not keep a view into the backing list.
        int fromIndex = (mCurPgNum - 1)*ONE_PAGE_ITEM_NUM;

        int toIndex = mCurPgNum*ONE_PAGE_ITEM_NUM;
        if(toIndex > leftBookListData.size()){
            toIndex = leftBookListData.size();
        }

        List<BookContentEntry> pageEntries = leftBookListData.subList(fromIndex, toIndex);
        ArrayList<BookContentEntry> showList = new ArrayList<BookContentEntry>(pageEntries);
        // The first-page flag is set on the adapter before the new list is handed over.
        mLeftAdapter.setFirstVipShow(isshowFirst);
        mLeftAdapter.setmList(showList,mOpenRecord);
        mLeftAdapter.notifyDataSetChanged();
    }

    private void showRightListMenu(){

        // Uses the same window on the right list; with 25 entries, page 2 asks for indexes 9 to 18
        // of a 9-item list and gets an empty slice.
        int fromIndex = (mCurPgNum-1)*ONE_PAGE_ITEM_NUM;
        int toIndex = mCurPgNum*ONE_PAGE_ITEM_NUM;
        // A start past the end collapses to an empty range so subList does not throw.
        if(fromIndex>rightBookListData.size()){
            fromIndex = 0;
            toIndex = 0;
        }else if(toIndex>rightBookListData.size()){
            toIndex = rightBookListData.size();
        }

        List<BookContentEntry> pageEntries = rightBookListData.subList(fromIndex, toIndex);
        ArrayList<BookContentEntry> showList = new ArrayList<BookContentEntry>(pageEntries);

        // An empty slice hides the right list and shows the no-data layout instead, leaving the
        // adapter's previous list in place.
        if(showList.size()>0){
            mRtPgListView.setVisibility(View.VISIBLE);
            llBookRightNoData.setVisibility(View.GONE);
            mRtAdapter.setmList(showList,mOpenRecord);
            mRtAdapter.notifyDataSetChanged();
        }else{
            mRtPgListView.setVisibility(View.GONE);
            llBookRightNoData.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterHomeKeyReceiver();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the event is never consumed here.
        event.getAction();
        return false;
    }

    /**
     * Splits on both slash and backslash and rejects the path if any segment is exactly "..", e.g.
     * "/a/../b" fails while "/a..b/c" passes; an empty string passes.
     */
    private static boolean staysInsideBase(String relative){
        for (String part : relative.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the fourth character of a book id to a subject: B, D and E give 1, C gives 2, anything
     * else 0. The id needs at least four characters, or charAt throws.
     */
    private int getSubject(String id){
        switch(id.charAt(3)){
            case 'B':
                return 1;

            case 'C':
                return 2;

            case 'D':
            case 'E':
                return 1;

        }
        return 0;
    }

    /**
     * Tracks registration so that unregisterHomeKeyReceiver only acts after a successful
     * registration.
     */
    private boolean mIsRegisterHomeKeyReceiver = false;
    private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A home key press arrives as this broadcast with reason "homekey"; it finishes this
            // activity and exits the app, and other reasons are only logged.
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

    private void registerHomeKeyReceiver(){
        // A failed registration is only logged and leaves the flag false, so unregistering is
        // skipped later.
        if (!mIsRegisterHomeKeyReceiver) try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mHomeKeyBroadcastReceiver, filter);
            mIsRegisterHomeKeyReceiver = true;
        } catch (Exception e) {
            Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
        }
    }

    private void unregisterHomeKeyReceiver(){
        if (mIsRegisterHomeKeyReceiver) {
            try {
                unregisterReceiver(mHomeKeyBroadcastReceiver);
            } catch (Exception e) {
                Log.i(TAG, "unregisterHomeKeyReceiver():unregisterReceiver() fail");
            }
            // The flag is cleared even when unregistering throws.
            mIsRegisterHomeKeyReceiver = false;
        }
    }

    private void setBookBackground() {
    }
}
