/*
 * Shows a book's table of contents as pages of a horizontally paged 6-by-2 grid, with one numbered
 * radio button per page and a dialog for picking a grade. A book is found from the start
 * arguments: an "f:" file path, a subject string, or the last studied book. Its publish data is
 * read through a book engine into a BookItem, and LoadBookMenuTask fetches its menu off the UI
 * thread. When that task succeeds, CreateMenuItem flattens the menu into mBookContentList, and
 * showAncientList builds the grid items, the pager and the page buttons. Several fields are static
 * and shared with adapters, so drawBtn works only while an instance has set context and
 * radiogroup.
 */
package com.garsavel.online_study.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.welsara.engine.jhtwebdtb.WebDtbEngine;
import com.welsara.engine.jhtwebdtb.WebDtbPublishParser;
import com.garsavel.engine.BaseEngine;
import com.garsavel.engine.JwfdEngine;
import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.adapter.AncientPoemsAdapter;
import com.garsavel.online_study.adapter.AncientPoemsGradeAdapter;
import com.garsavel.online_study.adapter.AncientPoemsListAdapter;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.service.UtilService;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.BookContentEntry;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.FileUtil;
import com.garsavel.online_study.util.GridSpacingItemDecoration;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.MyLog;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AncientPoemsActivity extends Base2Activity implements View.OnClickListener, PagerGridLayoutManager.PageListener{
    private static final String TAG = "zdm";
    private String args;
    private static final int REQUEST_SELECT_BOOK = 100;
    private static int lastPageIndex;
    /**
     * Index of the page button checked last. onPageSelect uses it to uncheck the previous button,
     * and the group listener overwrites it with the checked id.
     */
    private static int lastBtnIndex;
    private static boolean isChecked;
    /**
     * Item count divided by 12, kept as a fraction so drawBtn can count a partly filled last page.
     */
    private static double pages;
    public static boolean IS_GSC=false;
    /**
     * onCreate replaces this with the screen density truncated to a whole number. drawBtn compares
     * it with NMDPI to choose 106-pixel or 53-pixel page buttons.
     */
    public static float DPI=1.5f;
    public static float NMDPI=2.0f;
    /**
     * 6 rows by 2 columns give 12 items per page, the divisor drawBtn uses.
     */
    private int mRows=6;
    private int mColumns=2;
    private UtilService.ItemRecord mOpenRecord;
    private BookItem mOneBook = null;
    private ArrayList<MenuItem> mMenuList = null;
    /**
     * Shared by reference with both adapters, so CreateMenuItem clears and refills it in place
     * instead of assigning a new list.
     */
    private ArrayList<BookContentEntry> mBookContentList = new ArrayList<BookContentEntry>();
    private AncientPoemsAdapter mAncientAdapter;
    private AncientPoemsGradeAdapter mAncientGradeAdapter;
    private RecyclerView recyclerView;
    private TextView title;
    private ImageButton mPrevPgBt;
    private Button btnGrade;
    private AlertDialogMesDelFile dialog;
    /**
     * Both depth constants are 4, so IS_GSC does not change the depth requested from WebService.
     */
    private static final int MENU_LEVEL_NUM = 4;
    private static final int MENU_LEVEL_NUM_GSC = 4;
    private int mSubject = 0;

    private static RadioGroup radiogroup;
    private List<Map<String, Object>> mList;
    private RecyclerView recyclerViewGrade;
    public static int listCount;
    public static PagerGridLayoutManager mLayoutManager;
    /**
     * Static so the static drawBtn can inflate views. onDestroy clears it only when it still
     * points at the instance being destroyed.
     */
    public static Context context;
    public static int lastIndex=-1;
    private AncientPoemsListAdapter ancientPoemsListAdapter;
    private ArrayList<MenuItem> items=null;
    public static String AncienPoemsTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_ancient_poems);
        // The cast truncates the density: 2.75 becomes 2.0 and matches NMDPI, while 1.5 becomes
        // 1.0 and 3.0 stays 3.0, and both of those get the small buttons.
        DPI = (int) getDensity();
        Intent it = getIntent();
        if(it!=null){
            title = (TextView) findViewById(R.id.ancient_title);
            btnGrade = (Button) findViewById(R.id.btn_grade);
            args = it.getStringExtra("StartArgs");
            Log.e("zdm", "StartArgs:"+args );
            // The start arguments set the header text, the grade button label and IS_GSC.
            // Arguments that contain neither phrase keep the layout's defaults.
            if(null!=args&&args.contains("文言文")){
                title.setText("文言文");
                IS_GSC=true;
                btnGrade.setText("七年级上册");
            }else if(null!=args&&args.contains("古诗词")){
                title.setText("部编版小学必背古诗词");
                IS_GSC=true;
                btnGrade.setText("一年级");
                // "中学古诗词" also contains "古诗词", so it enters this branch, and this inner check
                // replaces the primary-school labels.
                if(args.contains("中学古诗词")){
                    title.setText("部编版中学必背古诗词");
                    btnGrade.setText("七年级上册");
                }
            }
        }
        // Must run before any book is loaded, because every loading path calls mAncientAdapter,
        // which initMainView creates.
        initMainView();
        setTitleVisibility(View.GONE);
        registerHomeKeyReceiver();
        if(null != it){
            // The record is kept only when its own check() passes; otherwise it is reset to null.
            Serializable ser = it.getSerializableExtra("openrecord");
            if(ser instanceof UtilService.ItemRecord){
                mOpenRecord = (UtilService.ItemRecord)ser;
                if(!mOpenRecord.check()){
                    mOpenRecord = null;
                }
            }
            // "f:" marks a file path. For example, "f:/books/x.JXW" yields "/books/x.JXW", which
            // is tried under external storage, then /mnt/oem, then /mnt/extsd1.
            if(null != args && args.startsWith("f:") ){
                String file = Environment.getExternalStorageDirectory() + args.substring(2);
                Log.e("zdm", "path: " + file);
                File f = new File(file);
                if(!f.exists()){
                    file = "/mnt/oem" + args.substring(2);
                    f = new File(file);
                    if(!f.exists()){
                        file = "/mnt/extsd1" + args.substring(2);
                        f = new File(file);
                        if (!f.exists()){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                // The final candidate is used without an existence check. If it
                                // cannot be opened, loadBookInfo returns null and asks a download
                                // service for the file.
                                file = FileUtil.getPhysicalExternalFilePathAboveM() + args.substring(2);
                            } else {
                                file = FileUtil.getSDCardPath() + args.substring(2);
                            }
                        }
                    }
                }
                mOneBook = loadBookInfo(file);

                if(mOneBook != null){
                    mSubject = getSubject(mOneBook.mId);
                    mAncientAdapter.setSubject(mSubject);
                    mAncientAdapter.setbookname(mOneBook.mName);
                    Log.d("zdm", "AncienPoemsTitle: "+mOneBook.mName);
                    AncienPoemsTitle=mOneBook.mName;
                    MyApp.getInstance().bookPath=mOneBook.mLocalPath;
                    loadBookMenu(mOneBook, true);
                }
                // Both "f:" branches return here, so loadBookInfo() and fileTest below run only
                // when there are no start arguments.
                MyApp.getInstance().setMainSubjectInfo(null);
                return;
            }
            else if(args != null){
                loadMainSubjectBookInfo(args);
                return;
            }
        }
        // Falls back to the book saved as the last one studied, and saves it again through
        // loadBookMenu.
        loadBookInfo();
        title.setText(AncienPoemsTitle);
        fileTest();
    }

    /**
     * 测试公共目录下的文件
     * */
    private void fileTest(){
        // Only logs the names in a fixed directory. listFiles returns null when the directory is
        // missing or unreadable, hence the null check.
        File file = new File("/storage/emulated/0/同步学习/数学");
        MyLog.eLength("96161816541","-0-");
        MyLog.eLength("96161816541-1-",""+file.list());
        File[] files = file.listFiles();
        if(files!=null){
            for(int i=0;i<files.length;i++){
                MyLog.eLength("96161816541-2-",files[i].getName());
            }
        }
    }

    /**
     * Maps the fourth character of the book id to a subject code: '9' or 'A' give 0, 'B', 'D' or
     * 'E' give 1, 'C' gives 2, and any other character gives 0. The id must have at least four
     * characters.
     */
    private int getSubject(String id){
        int subject = 0;
        if(id.charAt(3) == '9' || id.charAt(3) == 'A'){
            subject = 0;
        }
        else if(id.charAt(3) == 'B' || id.charAt(3) == 'D' || id.charAt(3) == 'E'){
            subject = 1;
        }
        else if(id.charAt(3) == 'C' ){
            subject = 2;
        }
        return subject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(null != intent){
            Serializable ser = intent.getSerializableExtra("openrecord");
            if(ser instanceof UtilService.ItemRecord){
                mOpenRecord = (UtilService.ItemRecord)ser;
                if(!mOpenRecord.check()){
                    mOpenRecord = null;
                }
            }
            String start_args = intent.getStringExtra("StartArgs");
            if(null != start_args && start_args.startsWith("f:") ){
                String file = Environment.getExternalStorageDirectory() + start_args.substring(2);
                File f = new File(file);
                if(!f.exists()){
                    file = "/mnt/oem" + start_args.substring(2);
                    f = new File(file);
                    if(!f.exists()){
                        file = "/mnt/extsd1" + start_args.substring(2);
                        f = new File(file);
                        if (!f.exists()){
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                file = FileUtil.getPhysicalExternalFilePathAboveM() + start_args.substring(2);
                            } else {
                                file = FileUtil.getSDCardPath() + start_args.substring(2);
                            }
                        }
                    }
                }
                Log.e("zdm", "path: " + file);
                mOneBook = loadBookInfo(file);

                if(mOneBook != null){
                    mSubject = getSubject(mOneBook.mId);
                    mAncientAdapter.setSubject(mSubject);
                    mAncientAdapter.setbookname(mOneBook.mName);
                    Log.d("zdm", "AncienPoemsTitle: "+mOneBook.mName);
                    AncienPoemsTitle=mOneBook.mName;
                    MyApp.getInstance().bookPath=mOneBook.mLocalPath;
                    loadBookMenu(mOneBook, true);
                }
                MyApp.getInstance().setMainSubjectInfo(null);
                return;
            }
            else if(start_args != null){
                loadMainSubjectBookInfo(start_args);
                return;
            }
        }
        loadBookInfo();
    }
    /**
     * btnGrade must already have been looked up, because its click listener is attached here.
     */
    private void initMainView(){
        radiogroup=findViewById(R.id.radiogroup);
        mPrevPgBt = (ImageButton) findViewById(R.id.bt_prev_page);
        mPrevPgBt.setOnClickListener(this);
        btnGrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Builds a new grade dialog on each click, so its onCreate, and with it a fresh
               // AncientPoemsGradeAdapter, runs every time.
               dialog = new AlertDialogMesDelFile(AncientPoemsActivity.this,true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAncientAdapter = new AncientPoemsAdapter(this, mBookContentList);
    }

    @Override
    public void onPageSelect(int index) {
        Log.e("TAG", "选中页码 = " + index+"\tpages:"+pages);
        RadioButton radioButton = (RadioButton) radiogroup.getChildAt(index);
        if (radioButton!= null) {
            radioButton.setChecked(true);
        }
        if(index!=lastBtnIndex){
            RadioButton radioButton1 = (RadioButton) radiogroup.getChildAt(lastBtnIndex);
            if (radioButton1 != null) {
                radioButton1.setChecked(false);
            }
        }
        lastBtnIndex=index;
        Log.e(TAG, "lastPageIndex:"+lastPageIndex+"\tlastBtnIndex:"+lastBtnIndex+"\tindex:"+index+"\tischecked:"+isChecked);
        }

    /**
     * Builds the grid from the menu of the first entry in mBookContentList. It fetches that menu
     * synchronously, collects the third-level names, then installs the pager, the snap helper, the
     * adapter and the page buttons.
     */
    private void showAncientList(){
        Log.e(TAG, "书本目录列表SIZE="+mBookContentList.size()+"\tcontent:"+mBookContentList);
        listCount=mBookContentList.size();
        items = null;
        if(IS_GSC){
            // get(0) on an empty mBookContentList throws inside this try. items then stays
            // null, and an empty list is shown.
            try {
                // If mBookContentList is empty, get(0) throws inside this try. items then stays
                // null and an empty grid is shown.
                items = WebService.getBookMenuList(mBookContentList.get(0).getmMenuItem().mId, MENU_LEVEL_NUM_GSC);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                items = WebService.getBookMenuList(mBookContentList.get(0).getmMenuItem().mId, MENU_LEVEL_NUM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mList = new ArrayList<Map<String, Object>>();
        if(items!=null){
            //遍历
            for(int i=0;i<items.size();i++){
                ArrayList<MenuItem> sitems=new ArrayList<>();
                // Only the first child of each top item is read, and its sub-list supplies the
                // grid entries. Each top item needs at least one child with a non-null sub-list.
                sitems=items.get(i).mSubMenuList.get(0).mSubMenuList;
                int size = sitems.size();
                for (int j = 0; j < size; j++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("text",sitems.get(j).mName);
                    Log.i("mList", sitems.get(j).mName);
                    mList.add(map);
                }
            }
            Log.e(TAG, "listItems: "+items.size()+"\titems:"+items );
        }
            // Receives both the flat name list and the menu tree, even when items is null.
            ancientPoemsListAdapter = new AncientPoemsListAdapter(this, mList,items);

        // Each call installs a new pager and snap helper, so page positions start over after every
        // reload.
        PagerGridLayoutManager pagerGridLayoutManager = new PagerGridLayoutManager(
                mRows, mColumns, PagerGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(pagerGridLayoutManager);
        pagerGridLayoutManager.setPageListener(this);
        PagerGridSnapHelper pagerGridSnapHelper = new PagerGridSnapHelper();
        pagerGridSnapHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(ancientPoemsListAdapter);
            // drawBtn reads listCount, so the count must be set before the buttons are built.
            listCount=mList.size();
        Log.e(TAG, "listItems: "+mList.size() );
        // The grade adapter exists only after the grade dialog has been opened once, hence the
        // null check.
        if(mAncientGradeAdapter !=null) {
            mAncientGradeAdapter.setAncientList(mBookContentList);
            mAncientGradeAdapter.notifyDataSetChanged();
        }
        mAncientAdapter.notifyDataSetChanged();
            drawBtn();
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.e(TAG, "选中页码checkedId: "+checkedId );
                // Button ids equal page indexes, set by drawBtn, so the checked id can be passed
                // straight to scrollToPage.
                lastBtnIndex=checkedId;
                mLayoutManager = (PagerGridLayoutManager) recyclerView.getLayoutManager();
                mLayoutManager.scrollToPage(checkedId);
            }
        });
    }

    private float getDensity(){
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        return dm.density;
    }

    /**
     * Rebuilds one radio button per page from the static listCount, context and radiogroup. It
     * fails if called before onCreate has set them or after onDestroy has cleared them.
     */
    public static void drawBtn(){
        radiogroup.removeAllViews();
        // Example: 25 items give 25 / 12.0 = 2.083. The loop then runs for i = 0, 1 and 2, so
        // three buttons are created and the last page holds one item.
        pages=listCount/12.0;
        Log.e(TAG, "pages: "+pages);
        // 按钮数向上取整：不足一页也占一个按钮
        for (int i = 0; i < pages; i++) {
            RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(
                    R.layout.ancient_radiobtn, null);
            // The id doubles as the page index that the group listener scrolls to.
            radioButton.setId(i);
            radioButton.setText(i + 1 + "");
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_20));
            Log.e(TAG, "drawBtn: DPI:"+(DPI==NMDPI)+"\tDPI:"+DPI+"\tNMDPI:"+NMDPI);
            ViewGroup.LayoutParams layoutParams ;
            if(DPI==NMDPI){
                Log.e(TAG, "drawBtn: DPI:"+(DPI==NMDPI));
                // The sizes and margins are raw pixels: 106 with a 72 gap when DPI equals NMDPI,
                // otherwise 53 with a 36 gap.
                layoutParams= new ViewGroup.LayoutParams(106, 106);
            }else{
                layoutParams = new ViewGroup.LayoutParams(53, 53);
            }
            radioButton.setLayoutParams(layoutParams);
            // The first button gets no left margin, so the gaps fall only between buttons.
            if (i != 0) {
                RadioGroup.LayoutParams params;
                if(DPI==NMDPI){
                    Log.e(TAG, "drawBtn: DPI:"+(DPI==NMDPI));
                    params = new RadioGroup.LayoutParams(106, 106);
                    params.setMargins(72, 0, 0, 0);
                }else{
                    params = new RadioGroup.LayoutParams(53, 53);
                    params.setMargins(36, 0, 0, 0);
                }
                radiogroup.addView(radioButton, params);
            } else {
                radiogroup.addView(radioButton);
            }
        }
        // On the first call from showAncientList the group listener is not yet attached, so this
        // only marks the button. On later calls it also scrolls to page 0 through that listener.
        radiogroup.check(0);
    }
    @Override
    public void onClick(View v) {
        // Resets the grade adapter's static position to 0 before closing, so the next open does
        // not reuse it.
        switch (v.getId()) {
            case R.id.bt_prev_page:{
                AncientPoemsGradeAdapter.lastBtnPosition=0;
                finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver();
        // Clears the shared statics only when they still belong to this instance, so a newer
        // instance that has set them keeps working.
        if(context == this){
            context = null;
            radiogroup = null;
            mLayoutManager = null;
        }
    }

    /**
     * Opens the book file with an engine and turns its publish XML, decoded as UTF-8, into a
     * BookItem through WebDtbPublishParser's JSON. A failure at any step returns null.
     */
    private BookItem loadBookInfo(String strNewBookPath){
        BookItem book = null;
        BaseEngine engine=null;
        // The suffix test ignores case, so "x.jxw" also goes to WebDtbEngine. A null path goes
        // there as well.
        if (strNewBookPath==null||strNewBookPath.toUpperCase().endsWith("JXW") || strNewBookPath.toUpperCase().endsWith("JXWX")) {
            engine=new WebDtbEngine();
        } else {
            engine=new JwfdEngine();
        }
        if(engine.open(strNewBookPath)){
            byte[] publishXml = engine.getPublishXml();
            if(publishXml != null){
                try {
                    String strpublish = new String(publishXml,"UTF-8");
                    WebDtbPublishParser parser = new WebDtbPublishParser();
                    if(parser.setContent(strpublish)){
                        if(parser.setLocalPath(strNewBookPath)){
                            String strJson = parser.getBookItemJSONStr();
                            if(!TextUtils.isEmpty(strJson)){
                                try {
                                    book = BookItem.build(new JSONObject(strJson));
                                } catch (JSONException e) {e.printStackTrace();}
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            }
            // Closed only when open succeeded, and only after the publish data has been read.
            engine.close();
        }
        else{
            Log.e(TAG, "loadBookInfo, path: " + strNewBookPath + ", open failed!");
            // When the file cannot be opened, a download is requested instead, and the method
            // still returns null.
            Intent it = new Intent();
            it.putExtra("type", "guhua");
            File f = new File(strNewBookPath);
            String bookname = f.getName();
            // Only the exact upper-case ".JXW" is stripped from the title. For example, "a.JXW"
            // becomes "a", while "a.jxw" is left unchanged.
            it.putExtra("title", bookname.replace(".JXW", ""));
            it.putExtra("bookName", bookname);
            try {
                it.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.DownloadService");
                this.startService(it);
            }catch(Exception e){
                e.printStackTrace();
                // If starting the first service throws, the same intent is retried with a second
                // service class, and a second failure is ignored.
                try {
                    it.setClassName("com.liulishuo.filedownloader.zzj", "com.liulishuo.filedownloader.zzj.DownloadService");
                    this.startService(it);
                }catch(Exception ex0){}
            }
        }
        return book;
    }
    /**
     * Passes false, so a book chosen this way is not saved as the last studied book.
     */
    private void loadMainSubjectBookInfo(String args){
        mOneBook = ConfigUtil.getLastStudyBook(this, args);
        loadBookInofBase(false);
    }
    private void loadBookInfo(){
        mOneBook = ConfigUtil.getLastStudyBook(this);
        loadBookInofBase(true);
    }
    /**
     * Applies the book to the adapter, the title and the app's book path, then starts the menu
     * load. A null book leaves the screen unchanged.
     */
    private void loadBookInofBase(boolean changeCurSubject){
        Log.e(TAG, "loadBookInofBase, mOneBook: " + mOneBook);
        if(mOneBook != null){
            mSubject = getSubject(mOneBook.mId);

            mAncientAdapter.setSubject(mSubject);
            mAncientAdapter.setbookname(mOneBook.mName);
            Log.d(TAG, "AncienPoemsTitle: "+mOneBook.mName);
            AncienPoemsTitle=mOneBook.mName;
            MyApp.getInstance().bookPath=mOneBook.mLocalPath;
            loadBookMenu(mOneBook, changeCurSubject);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_BOOK:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Bundle args = data.getExtras();
                        BookItem item = (BookItem)args.get("data");
                        if(item != null){
                            mSubject = getSubject(mOneBook.mId);
                            mAncientAdapter.setSubject(mSubject);
                            mAncientAdapter.setbookname(mOneBook.mName);
                            Log.d(TAG, "AncienPoemsTitle: "+mOneBook.mName);
                            AncienPoemsTitle=mOneBook.mName;
                            MyApp.getInstance().bookPath=item.mLocalPath;
                        }
                        loadBookMenu(item, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the book with UtilService and, if asked, in ConfigUtil. It then loads the menu in
     * the background, and LoadBookMenuTask replaces mOneBook only on success.
     */
    private void loadBookMenu(BookItem item, boolean changeCurSubject){
        if(item != null){
            UtilService service = MyApp.getUtilService();
            if(null !=service){
                service.setCurBook(item.mName);
            }
            if(changeCurSubject){
                ConfigUtil.setLastStudyBook(this, item);
            }
            // A new pool is made per load. shutdown() right after submitting still lets the queued
            // task run, and its threads end afterwards.
            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 3, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            new LoadBookMenuTask().executeOnExecutor(threadPool, item);
            threadPool.shutdown();
        }
    }

    /**
     * Flattens the loaded menu into mBookContentList, keeping only second-level entries. Each
     * entry's type is 1 when its first child is named like menu_jump, 2 when named like menu_exam,
     * and 0 otherwise.
     */
    private void CreateMenuItem(){
        if(mMenuList == null){
            return;
        }
        // Only logs the whole tree.
        getMenue(mMenuList);
        mBookContentList.clear();
        String strJump = getString(R.string.menu_jump);
        String strExam = getString(R.string.menu_exam);
        for (MenuItem iter : mMenuList) {
            //-1为一级目录，即标题
            BookContentEntry title = new BookContentEntry(iter, 0, -1);
            // The top-level title entry built above is not added. Only its children go into the
            // list.
            if(iter.mSubMenuList != null){
                for(MenuItem child_iter : iter.mSubMenuList){
                    // Each second-level item must have at least one child, or get(0) throws.
                    MenuItem temp = child_iter.mSubMenuList.get(0);
                    BookContentEntry subEntry = null;
                    if (strJump.equals(temp.mName)){
                        subEntry = new BookContentEntry(child_iter, 1, 1);
                    }
                    else if(strExam.equals(temp.mName)){
                        subEntry = new BookContentEntry(child_iter, 1, 2);
                    }
                    else{
                        subEntry = new BookContentEntry(child_iter, 1, 0);
                    }
                    Log.d(TAG, "subEntry:"+subEntry.toString());
                    mBookContentList.add(subEntry);
                }
            }
        }
    }
    /**
     * 递归打印所有目录项
     */
    private void getMenue(ArrayList<MenuItem> items) {
        if(items == null){
            return;
        }
        for (MenuItem item1 : items) {
            Log.e("zzj", "item1=" + item1.mName + ",type=" + item1.mType + ",list=" + item1.mSubMenuList);
            getMenue(item1.mSubMenuList);
        }

    }

    /**
     * Fetches a book's menu off the UI thread and applies it on the UI thread. The result is 0 on
     * success or LOAD_ERROR when any exception is thrown.
     */
    private class LoadBookMenuTask extends AsyncTask<BookItem, Void, Integer> {
        private BookItem mItem = null;
        private ArrayList<MenuItem> mList = null;
        private final int LOAD_ERROR = -102;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("zzj", "onPreExecute");
        }

        @Override
        protected Integer doInBackground(BookItem... params) {
            Log.e("zzj", "doInBackground");
            int result = 0;
            int level=0;
            try {
                mItem = params[0];
                 if (IS_GSC){
                     //GSC文言文目录层级
                     level=MENU_LEVEL_NUM_GSC;
                 }else{
                     //一般目录层级
                     level=MENU_LEVEL_NUM;
                }
                // The local path is set before the fetch, so getBookMenuList reads from this
                // book's files.
                WebService.setLocalPath(mItem.mLocalPath);
                mList = WebService.getBookMenuList(mItem.mId, level);
            } catch (Exception e) {
                e.printStackTrace();
                // On error, mList stays null and onPostExecute leaves the current book and menu
                // untouched.
                result = LOAD_ERROR;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.e("zzj", "result=" + result + ",mMenuList=" + String.valueOf(mMenuList));
            switch(result) {
                case 0:
                    // The book becomes current only after its menu has loaded, so a failed load
                    // keeps the previous book.
                    mOneBook = mItem;
                    mMenuList = mList;
                    CreateMenuItem();

                    showAncientList();
                    break;
            }
            super.onPostExecute(result);
        }

    }

    // 注册home键广播
    private boolean mIsRegisterHomeKeyReceiver = false;
    /**
     * Closes this screen and calls exit() on the app when the system dialog close broadcast
     * carries the reason "homekey". Other reasons are ignored.
     */
    private BroadcastReceiver mHomeKeyBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Log.i(TAG, "onReceive(): =====home key======" + reason);
                if (reason != null && reason.equals("homekey")) {
                    //用户按下了home键
                    finish();
                    MyApp.getInstance().exit();
                }
            }
        }
    };
    /**
     * The flag prevents a second registration. A failed registration leaves it false, so
     * unregisterHomeKeyReceiver then skips the unregister call.
     */
    private void registerHomeKeyReceiver() {
        if (!mIsRegisterHomeKeyReceiver){
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                registerReceiver(mHomeKeyBroadcastReceiver, filter);
                mIsRegisterHomeKeyReceiver = true;
            }catch (Exception ex){
                Log.i(TAG, "registerHomeKeyReceiver(): ======fail=======");
            }
        }
    }
    private void unregisterHomeKeyReceiver(){
        if(mIsRegisterHomeKeyReceiver){
            try{
                unregisterReceiver(mHomeKeyBroadcastReceiver);
            }catch (Exception ex){
                Log.i(TAG,"unregisterHomeKeyReceiver():unregisterReceiver() fail");
            }
            // Reset even when unregisterReceiver throws, so the next register call is not blocked.
            mIsRegisterHomeKeyReceiver = false;
        }
    }

    /**
     * Grade picker dialog. Its content, grid and adapter are built in onCreate, which the Dialog
     * runs on the first show.
     */
    class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {
        private Context context;
        private boolean flag = false;//判断对话是否取消了
        public AlertDialogMesDelFile(Context context, boolean flag) {
            super(context);
            this.context = context;
            setCanceledOnTouchOutside(flag);
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Set when the dialog is cancelled. show() clears it, so it reflects only the
                    // latest showing.
                    AlertDialogMesDelFile.this.flag = true;
                }
            });
        }

        @Override
        public void show() {
            flag = false;
            super.show();
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // onCreate runs after the constructor, so setCanceledOnTouchOutside(false) here
            // overrides the value passed to the constructor.
            setContentView(R.layout.dialog_grade);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //点击屏幕外边，对话框不会消失
            setCanceledOnTouchOutside(false);
            recyclerViewGrade = (RecyclerView) findViewById(R.id.recycler_view_grade);
            // Two columns taken from mColumns, and the spacing decoration is also told 2 columns.
            recyclerViewGrade.setLayoutManager(new GridLayoutManager(context, mColumns));
            recyclerViewGrade.addItemDecoration(new GridSpacingItemDecoration(2,50,false));
            // The adapter gets the shared content list, the grid's list adapter, the grade button
            // and the dialog. The dialog comes from the activity field that the click listener
            // assigns before show().
            mAncientGradeAdapter = new AncientPoemsGradeAdapter(AncientPoemsActivity.this,mBookContentList, ancientPoemsListAdapter);
            mAncientGradeAdapter.button = btnGrade;
            mAncientGradeAdapter.dialog = dialog;
            recyclerViewGrade.setAdapter(mAncientGradeAdapter);
        }

        @Override
        public void onClick(View v) {
        }
    }
    @Override
    public void onPageSizeChanged(int pageSize) {
    }
}
