package com.garsavel.mskt.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gcssloop.widget.PagerConfig;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.filelist.activity.SelectActivity;
import com.garsavel.mskt.filelist.activity.SelectPresetActivity;
import com.garsavel.mskt.filelist.utils.FlowRadioGroup;
import com.garsavel.mskt.video.adapter.ILoadCallback;
import com.garsavel.mskt.video.adapter.LoadMoreAdapterWrapper;
import com.garsavel.mskt.video.adapter.MyAdapter;
import com.garsavel.mskt.video.adapter.Onload;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.PullDownMenu;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.jessyan.autosize.AutoSizeCompat;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates MainActivityPermissionsDispatcher from this annotation. initView
 * calls its getWriteStorageWithPermissionCheck, and onRequestPermissionsResult forwards results to
 * it, so getWriteStorage, storageDenied and storageNeverAsk are reached only through that
 * generated class. The class also serves as page listener for PagerGridLayoutManager, search
 * listener for every PullDownMenu, Onload source for LoadMoreAdapterWrapper and that wrapper's
 * no-more-data callback.
 */
@RuntimePermissions
public class MainActivity extends BaseActivity implements PagerGridLayoutManager.PageListener, PullDownMenu.Search, Onload, LoadMoreAdapterWrapper.OnNoMoreCallback{
    /**
     * Taken from the launch intent's showTitle extra in initView and replaced by a fixed default
     * when the extra is missing, so it is never null once initView has run and can be compared
     * with equals directly.
     */
    public static String intentShowTitle;
    /**
     * Device MAC address, filled lazily by getMac. Once it is non-null it is kept for the life of
     * the process, and no later call queries WifiManager again.
     */
    public  static String mac;
    public static final boolean isExhibition = false; //区分正常版本和展会版本 true 展会版   false 正常版
    public static final String WY_IDA2A2 = "3";
    public static final String WY_PRESS = "";
    private RecyclerView mRecyclerView;
    /**
     * Row and column counts handed to the PagerGridLayoutManager. mColumns also sets the span
     * count of the GridLayoutManager that the RecyclerView actually uses, and initView raises it
     * to 5 before either manager is created when the activity is launched for a single category.
     */
    private int mRows = 2;
    private int mColumns = 4;
    private int mTotal = 0;
    /**
     * Subject names checked with isInList by the subject filter in getSubject and getSubjectOSS; a
     * name counts only when it equals an element exactly.
     */
    public static final String[] SP_XX = {"",
            "", "",
            "", ""};
    /**
     * Subject names the subject filters in getSubject and getSubjectOSS accept for category "6"
     * under some grade and ISBN combinations, compared by exact equality.
     */
    public static final String[] ZD_XX = {"", "",
            "", ""};
    /**
     * Subject names used by the subject filters and by the subject check in the general search
     * filter, compared with isInList.
     */
    public static final String[] ZD_ZX = {"", ""};
    /**
     * Subject names used by one clause of the filter in getSubject only; getSubjectOSS has no
     * matching clause.
     */
    public static final String[] FD_XX = {"", "", ""};
    /**
     * Index of the page last reported by the PagerGridLayoutManager through onPageSelect.
     */
    private int mCurrent = 0;
    /**
     * Created in initView from mRows and mColumns and given this activity as page listener.
     * searchMnkc and searchMnkcOss call scrollToPage and scrollToPosition on it, while the
     * RecyclerView is given a separate GridLayoutManager inside the posted runnable.
     */
    private PagerGridLayoutManager mLayoutManager;
    /**
     * Public network address shared across the process. initView and the network receiver call
     * DiskUtils.getNetIp only while this is null, and the receiver sets it back to null whenever
     * connectivity is lost, so the next connection asks again.
     */
    public static String ip;
    /**
     * Signature checker created by each call to initPlatformSignature and released, then nulled,
     * in onDestroy.
     */
    private PlatSignatureWrapper mPlatformSignature = null;
    /**
     * Filter menus whose tags hold the current choice as a map. The search builders and the list
     * loaders read these tags, so changing a choice means re-tagging the menu, not just changing
     * its text.
     */
    PullDownMenu category_pop, grade_pop, subject_pop, press_pop, presetdata_pop;
    private RadioGroup radio_group;
    /**
     * Label of the current category tab. It is compared with "5", "6" and other fixed labels to
     * choose button styles, subject cuts, publisher type ids and search filters.
     */
    private String category;
    public static final String[] XIAOXUE = {"", //小学年级
            "", "",
            "", "", ""};
    /**
     * Grade names used by the grade filters in getGrade and getGradeOSS and by the row filters in
     * searchbBook, search, searchMnkc and searchMnkcOss, both to test the device grade intentGrade
     * and to test each returned grade name.
     */
    public static final String[] ZHONGXUE = {"",
            "", "", "",
            "", "", "", "",
            "", "", "", "",
            ""};
    public static final String[] ZHONGXUE_GMYD = {"",
            "", "", "",
            "", "", ""};
    public static final String[] EXHIBITION_TYPE_EXCEPT = {"", ""};
    /**
     * Arrow state for the choose toggle when the category uses the first button style family;
     * isUpXZZX holds the same state for the other family, and each click flips only the one that
     * matches the category.
     */
    private boolean isUp = false;
    private boolean isUpXZZX;
    //按钮
    private Button confirm, reset, downLoad;
    /**
     * Filter panel shown in place of the RecyclerView; buttom is the tappable area beneath it and
     * rl_loading is the overlay shown while a search runs.
     */
    private ScrollView scroll_content;
    private RelativeLayout buttom, rl_loading;
    /**
     * Wrapping radio group that addItem fills with one button per category.
     */
    private FlowRadioGroup category_content, subject_content, grade_content;
    /**
     * Second-level panels rebuilt by addPress, addGrade and addSubject; the header arrows show one
     * of them at a time while the filter area is open.
     */
    private RadioGroup press_content, grade_content2, subject_content2;
    private GridView category_grid;
    /**
     * tips shows when a search leaves the adapter empty; tv_select and tv_preset are the two
     * summary lines, and search() makes exactly one of them visible depending on whether the
     * preset category is active.
     */
    private TextView tips, tv_select, tv_preset;
    private ImageView iv_select;
    /**
     * Custom ISBN read from the verified signature. Its value decides which category tabs are
     * hidden, whether category requests carry the merchant parameter and which rows the search
     * filters drop.
     */
    public static String customIsbn;
    /**
     * Placeholder maps with id "-1" standing for all. Each list keeps its placeholder at index 0,
     * so a list with fewer than two entries has loaded nothing from the server yet, which the menu
     * click handlers use to decide on a refetch.
     */
    HashMap categorymap;
    List<HashMap<String, String>> categoryList;
    List<HashMap<String, String>> subjectList;
    List<HashMap<String, String>> presetList;
    HashMap subjectmap;
    List<HashMap<String, String>> pressList;
    HashMap pressmap;
    List<HashMap<String, String>> gList;
    HashMap grademap;
    HashMap presetmap;
    /**
     * Server id of the chosen category. getCateroryFirst sets it from the entry whose name equals
     * category, addItem uses it to pre-check a category button, and category button clicks
     * overwrite it with the parsed tag.
     */
    public static int mcategory_id = -1;
    static public String apkIsbn;
    /**
     * Becomes true once the category buttons have been built, either by the first click on choose
     * or by initdata, so addItem does not append them to the same group twice.
     */
    boolean isReady;
    /**
     * Series name read from the verified signature.
     */
    static public String seris;
    private int mRequestCode;
    public static boolean isOnline;// 是否是在线
    private ImageView chosee_image;
    /**
     * True from search() until searchFinished(). The handler that runs delayed searches skips its
     * search while this is set, so a delayed search never overlaps one already in flight.
     */
    boolean isSearch;
    private Button choose;
    /**
     * End-of-list label, shown when the wrapper reports no more data or a scroll stops on the last
     * item, and hidden on any upward scroll.
     */
    private TextView tv_last_item;

    /**
     * 获取mac地址
     */
    public static String getMac(Context context) {
        // Only the first successful lookup queries WifiManager. If the service or its connection
        // info is unavailable, mac stays null and the next call tries again.
        if (mac == null) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null)
                mac = wifiInfo.getMacAddress();
        }
        return mac;
    }

    /**
     * Refreshes the shared download task list before opening DownManagerActivity. It passes the
     * category, grade and subject this screen was launched with, not the choices currently made in
     * the menus.
     */
    public void downManger(View view) {
        //刷新任务
        DownloaderManager.getInstance().refreshTasks();
        Intent intent = new Intent(this, DownManagerActivity.class);
        intent.putExtra("category", intentCategory);
        intent.putExtra("grade", intentGrade);
        intent.putExtra("subject", intentSubject);
        startActivity(intent);
    }

    public void moveBack(View view) {
        finish();
    }
    public void exit(View view) {
        finish();
    }

    /**
     * Applies the AndroidAutoSize global density conversion on every resource lookup, so
     * dimensions read through getResources, such as the button sizes in setButtonAttr, use the
     * adapted density.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }

    /**
     * Compiled from reg in initView. searchMnkc and searchMnkcOss remove its first match from some
     * file names before display.
     */
    Pattern pattern;
    private ImageView iv_choose_subject;//科目选择
    private ImageView iv_choose_press;//出版社选择
    private ImageView iv_choose_grade;//学年选择
    private TextView tv_choose_subject; //科目名称
    private TextView tv_choose_press; //出版社名称
    private TextView tv_choose_grade; //学年名称

    /**
     * Called only from the verified signature callback, after setContentView, so every
     * findViewById here sees the inflated layout. It reads the launch extras, wires every
     * listener, seeds the filter lists with their placeholders, attaches the adapters and starts
     * the subject, press and grade requests. Categories are loaded when the radio group listener
     * fires or a menu needing data is opened.
     */
    private void initView() {
        tips = (TextView) findViewById(R.id.tips);
        category_pop = findViewById(R.id.category_pop);
        subject_pop = findViewById(R.id.subject_pop);
        grade_pop = findViewById(R.id.grade_pop);
        press_pop = findViewById(R.id.press_pop);
        presetdata_pop = findViewById(R.id.presetdata_pop);
        radio_group = findViewById(R.id.radio_group);
        category_pop.setColor(R.color.white);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_select = findViewById(R.id.tv_select);
        tv_preset = findViewById(R.id.tv_preset);
        iv_select = findViewById(R.id.iv_select);
        choose = (Button) findViewById(R.id.choose);
        downLoad = (Button) findViewById(R.id.download_manager);
        chosee_image = findViewById(R.id.choose_image);
        reset = (Button) findViewById(R.id.reset);
        confirm = (Button) findViewById(R.id.confirm);
        scroll_content = findViewById(R.id.scroll_content);
        buttom = findViewById(R.id.butoom);
        category_content = findViewById(R.id.category_1);
        subject_content = findViewById(R.id.subject_content);
        grade_content = findViewById(R.id.grade_content);
        press_content = findViewById(R.id.press_content);
        tv_last_item = findViewById(R.id.tv_last_item);
        // Tapping the area below the open panel closes it and reruns the search with whatever the
        // menu tags hold now.
        buttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.setVisibility(View.VISIBLE);
                scroll_content.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);
                search();
            }
        });
        // Opens SelectActivity with the loaded grade, subject and press lists and the current
        // labels; its answer comes back to onActivityResult under request code 1, which re-tags
        // the menus and searches.
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                intent.putExtra("pressName","");
                intent.putExtra("gList",(Serializable)gList);
                intent.putExtra("subjectList",(Serializable)subjectList);
                intent.putExtra("pressList",(Serializable)pressList);
                intent.putExtra("subjectName",mSubject);
                intent.putExtra("gradeName",mGrade);
                intent.putExtra("intentGrade",intentGrade);
                startActivityForResult(intent, 1);
            }
        });
        // Opens the preset picker; its answer returns under request code 2 and replaces presetType
        // before a new search.
        tv_preset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectPresetActivity.class);
                intent.putExtra("presetType",presetType);
                startActivityForResult(intent, 2);
            }
        });
        // The icon opens whichever picker matches the summary line on screen: SelectActivity while
        // tv_select is shown, the preset picker after search() has switched to tv_preset.
        iv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_select.isShown()) {
                    Intent intent = new Intent(getApplicationContext(), SelectActivity.class);
                    intent.putExtra("pressName","");
                    intent.putExtra("gList",(Serializable)gList);
                    intent.putExtra("subjectList",(Serializable)subjectList);
                    intent.putExtra("pressList",(Serializable)pressList);
                    intent.putExtra("subjectName",mSubject);
                    intent.putExtra("gradeName",mGrade);
                    intent.putExtra("intentGrade",intentGrade);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SelectPresetActivity.class);
                    intent.putExtra("presetType",presetType);
                    startActivityForResult(intent, 2);
                }
            }
        });
        // Changing the category tab scrolls the grid to the top, takes the tab's text as the new
        // category, clears subject, grade and press choices when the tab bar is visible, and
        // reloads the category list, whose response starts the next search.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                rl_loading.setVisibility(View.VISIBLE);
                // The checked button is looked up by the group's checked id; the buttons come from
                // the inflated layout.
                RadioButton rb = findViewById(radio_group.getCheckedRadioButtonId());
                if (mAdapter != null) {
                    firstPage();
                }
                // From here on category is the tab text, which the loaders compare with category
                // names to pick the matching server entry.
                category = rb.getText().toString();
                if("".equals(category)) {
                    category = "";
                }
                // When the tab bar is hidden, as for a launch with a fixed category, the subject
                // and grade choices taken from the intent are kept instead of being cleared.
                if (radio_group.isShown()) {
                    reset();
                }
                getCateroryFirst();
            }
        });


        // No search is in flight yet and the online flag starts false here, even though the
        // signature callback has just set isOnline before calling initView.
        isSearch = false;
        isOnline = false;
        // reg is a field initializer, so its value is already set when initView compiles it.
        pattern = Pattern.compile(reg);
        // Requests the storage and phone-state permissions; a denial or a never-ask answer
        // finishes the activity through the two dialog handlers near the end of the class.
        MainActivityPermissionsDispatcher.getWriteStorageWithPermissionCheck(MainActivity.this);
        // Launch extras preselect category, subject and grade. intentCategory, intentSubject and
        // intentGrade keep the raw values for DownManagerActivity and the grade filters, while
        // mSubject and mGrade are working copies the menus and pickers overwrite.
        if (intent != null) {
            if (intent.getStringExtra("category") != null)
                category = intent.getStringExtra("category");
            mSubject = intent.getStringExtra("subject");
            mGrade = intent.getStringExtra("grade");
            intentCategory = intent.getStringExtra("category");
            intentSubject = intent.getStringExtra("subject");
            intentGrade = intent.getStringExtra("grade");
            intentShowTitle = intent.getStringExtra("showTitle");
            // A launch with a fixed category hides the tab bar and widens the grid to five
            // columns; mColumns must change here, before the layout managers below are created
            // with it.
            if (!TextUtils.isEmpty(intentCategory)) {
                mColumns = 5;
                radio_group.setVisibility(View.GONE);
            }
        }
        // Gives intentShowTitle a non-null default so the equals checks below cannot fail on a
        // missing extra.
        if (TextUtils.isEmpty(intentShowTitle)) {
            intentShowTitle = "";
        }

        // A StartArgs extra, when present, overrides intentGrade only; mGrade still holds the
        // grade extra read above.
        if(intent != null){
            String intentGrade = intent.getStringExtra("StartArgs");
            if(!TextUtils.isEmpty(intentGrade))
                this.intentGrade = intentGrade;
        }
        // With a fixed category the title bar shows the category name and the category row is
        // hidden.
        showTitle = findViewById(R.id.showTitle);
        if (!TextUtils.isEmpty(intentCategory)) {
            showTitle.setVisibility(View.VISIBLE);
            showTitle.setText(intentCategory);
            findViewById(R.id.line1).setVisibility(View.GONE);
        }
        //用于进来时选择的科目和年级
        if ("".equals(mGrade) || "".equals(mGrade)) {
            mGrade = "";
        }

        // Builds the summary line from the preselected subject and grade, using a fixed part for
        // whichever is missing, and always ends it with the all-publishers part.
        String select_text = "";
        //科目选择
        if (!TextUtils.isEmpty(mSubject)) {
            select_text += "" + mSubject;
        } else {
            select_text += "";
        }
        //年级选择
        if (!TextUtils.isEmpty(mGrade)) {
            select_text += "" + mGrade;
        } else {
            select_text += "";
        }

        select_text += "，全部出版社";

        tv_select.setText(select_text);
        // Without a category from the intent, the default depends on the application's custom
        // ISBN: one value gives one fixed label, any other gives the mingshiketang string
        // resource.
        if (TextUtils.isEmpty(category)) {
            if ("".equals(DemoApplication.customISBN)) {
                category = "";
            } else {
                category = DemoApplication.getInstance().getString(R.string.mingshiketang);
            }
        }
        // Checking a tab fires the radio group listener only when it changes the checked button;
        // RadioGroup.check returns early when the id is already checked.
        if (category.equals("")) {
            radio_group.check(R.id.rb_mskt);
        } else if (category.equals("")) {
            radio_group.check(R.id.rb_tbdd);
        } else if (category.equals("")) {
            radio_group.check(R.id.rb_tbfd);
        } else if (category.equals("")) {
            radio_group.check(R.id.rb_mnkc);
        } else if (category.equals("")) {
            radio_group.check(R.id.rb_zntb);
        } else if (category.equals("")) {
            radio_group.check(R.id.rb_yzzl);
        }
        Log.e("", "category=" + category + ",mSubject=" + mSubject + ",mGrade=" + mGrade + ",intentCategory=" + intentCategory + ",intentGrade=" + intentGrade);
        // Each list starts with its placeholder at index 0. Every loader clears its list and
        // re-adds the same placeholder object before appending server entries, so index 0 keeps
        // the placeholder after each successful load.
        categoryList = new ArrayList<>();
        subjectList = new ArrayList<>();
        pressList = new ArrayList<>();
        gList = new ArrayList<>();
        presetList = new ArrayList<>();
        categorymap = new HashMap<>();
        // The id entry "-1" marks all; each request builder leaves out a filter whose tag carries
        // that id.
        categorymap.put("", "-1");
        categorymap.put("item", getString(R.string.all_categor));
        categoryList.add(categorymap);
        subjectmap = new HashMap<>();
        subjectmap.put("", "-1");
        subjectmap.put("item", getString(R.string.all_subject));
        subjectList.add(subjectmap);
        pressmap = new HashMap<>();
        pressmap.put("", "-1");
        pressmap.put("item", getString(R.string.all_press));
        pressList.add(pressmap);
        grademap = new HashMap<>();
        grademap.put("", "-1");
        grademap.put("item", getString(R.string.all_grade));
        gList.add(grademap);
        // 预设内容弹框
        presetmap = new HashMap<>();
        // The preset placeholder uses id "0"; the two preset entries added further down use "1"
        // and "2".
        presetmap.put("", "0");
        presetmap.put("item", "");
        presetList.add(presetmap);

        // Each menu starts tagged with its placeholder, so any query built before a server
        // response sends no filter for that menu.
        category_pop.getPullDown().setTag(categorymap);
        category_pop.setSearchListen(this);
        category_pop.setClick(new PullDownMenu.Click() {
            @Override
            public void onClick(int index) {
                // One category label switches the visible rows to the preset row. Any other
                // category clears mGrade and mSubject, resets the grade, subject and press lists
                // and tags to their placeholders, and reloads all three for the new category.
                if("".equals(categoryList.get(index).get("item"))) {
                    findViewById(R.id.line2).setVisibility(View.GONE);
                    findViewById(R.id.line3).setVisibility(View.GONE);
                    findViewById(R.id.line4).setVisibility(View.GONE);
                    findViewById(R.id.line5).setVisibility(View.VISIBLE);
                }else {
                    findViewById(R.id.line2).setVisibility(View.VISIBLE);
                    findViewById(R.id.line3).setVisibility(View.VISIBLE);
                    findViewById(R.id.line4).setVisibility(View.VISIBLE);
                    findViewById(R.id.line5).setVisibility(View.GONE);
                    gList.clear();
                    gList.add(grademap);
                    mGrade = null;
                    mSubject = null;
                    grade_pop.getPullDown().setTag(grademap);
                    getGrade();
                    subjectList.clear();
                    subjectList.add(subjectmap);
                    subject_pop.getPullDown().setTag(subjectmap);
                    getSubject();
                    pressList.clear();
                    pressList.add(pressmap);
                    press_pop.getPullDown().setTag(pressmap);
                    getPress();
                }
            }

            // Opening the category menu refetches categories only while the list still holds just
            // its placeholder.
            @Override
            public boolean onClick() {
                if (categoryList.size() < 2) {
                    getCateroryFirst();
                }
                return true;
            }
        });
        subject_pop.getPullDown().setTag(subjectmap);
        subject_pop.setSearchListen(this);
        subject_pop.setClick(new PullDownMenu.Click() {
            @Override
            public void onClick(int index) {
                // A new subject invalidates grade and press: both lists return to their
                // placeholder, both tags to all, and both lists are reloaded.
                gList.clear();
                gList.add(grademap);
                mGrade = null;
                mSubject = null;
                grade_pop.getPullDown().setTag(grademap);
                getGrade();
                pressList.clear();
                pressList.add(pressmap);
                press_pop.getPullDown().setTag(pressmap);
                getPress();
            }

            @Override
            public boolean onClick() {
                if (subjectList.size() < 2) {
                    getSubject();
                }
                return true;
            }
        });
        // A show-title extra replaces the category row with the title. One particular title also
        // forces a fixed subject into mSubject and hides the subject row, so getSubject later tags
        // that subject.
        if (!TextUtils.isEmpty(intentShowTitle)) {
            showTitle.setVisibility(View.VISIBLE);
            showTitle.setText(intentShowTitle);
            findViewById(R.id.line1).setVisibility(View.GONE);
            // Compares the title with one fixed value; only that title fixes the subject.
            if ("".equals(intentShowTitle)) {
                mSubject = "";
                findViewById(R.id.line3).setVisibility(View.GONE);
            }
        }
        press_pop.getPullDown().setTag(pressmap);
        press_pop.setSearchListen(this);
        press_pop.setClick(new PullDownMenu.Click() {
            @Override
            public void onClick(int index) {
                // Choosing a publisher reloads grades. Writing "-1" into the shared grade
                // placeholder and tagging the menu with it turns the grade filter back to all.
                grademap.put("", "-1");
                grade_pop.getPullDown().setTag(grademap);
                getGrade();
            }

            @Override
            public boolean onClick() {
                if (pressList.size() < 2) {
                    getPress();
                }
                return true;
            }
        });
        grade_pop.getPullDown().setTag(grademap);
        grade_pop.setSearchListen(this);
        // The grade menu only refetches when it has nothing but its placeholder; picking a grade
        // needs no extra work here.
        grade_pop.setClick(new PullDownMenu.Click() {
            @Override
            public void onClick(int index) {
            }

            @Override
            public boolean onClick() {
                if (gList.size() < 2) {
                    getGrade();
                }
                return true;
            }
        });
        // Preset entries get ids "1" and "2" after the placeholder's "0"; the preset menu only
        // displays them, since its click handler does nothing with the index.
        HashMap<String, String> presetItem = new HashMap<>();
        presetItem.put("", "1");
        presetItem.put("item", "");
        presetList.add(presetItem);
        presetItem = new HashMap<>();
        presetItem.put("", "2");
        presetItem.put("item", "");
        presetList.add(presetItem);
        presetdata_pop.setData("", presetList, true);
        presetdata_pop.getPullDown().setTag(presetmap);
        presetdata_pop.setSearchListen(this);
        presetdata_pop.setClick(new PullDownMenu.Click() {
            @Override
            public void onClick(int index) {
            }

            @Override
            public boolean onClick() {
                return true;
            }
        });
        // 获取设备mac地址
        getMac(DemoApplication.getInstance());
        //获取IP地址
        if (ip == null) {
            // Only asks for the address while none is known; the network receiver clears ip when
            // the connection drops.
            DiskUtils.getNetIp();
        }
        // The connectivity receiver stays registered until onDestroy, which unregisters it only
        // when the flag set on the next line is true.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);
        receiverRegistered = true;
        // Page-based layout manager kept for its page callbacks and for the scroll calls in
        // searchMnkc and searchMnkcOss; the RecyclerView itself is given a GridLayoutManager in
        // the posted runnable.
        mLayoutManager = new PagerGridLayoutManager(mRows, mColumns, 0);
        // Posted so it runs after the RecyclerView has been laid out and its height is known. The
        // grid's layout manager is installed only then, using mColumns as set above.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                View top = findViewById(R.id.top);
                int height = mRecyclerView.getHeight();
                int screenHeight = getResources().getDisplayMetrics().heightPixels;
                if(screenHeight - height < 20){
                    height = top.getHeight();
                }
                Log.e("debug", "getHeight=" + screenHeight + ",view=" +mRecyclerView.getMeasuredHeight() + ",top=" + top.getHeight());
                mLayoutManager.setPageListener(MainActivity.this);
                // The scroll listener below casts getLayoutManager() to GridLayoutManager, so this
                // must remain a GridLayoutManager or that cast fails.
                mRecyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, mColumns));
            }
        });
        // Snap helper from the same pager library, attached directly to the RecyclerView.
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(mRecyclerView);
        PagerConfig.setShowLog(false);
        // MyAdapter holds the rows. LoadMoreAdapterWrapper wraps it, receives this activity as its
        // Onload so it can request pages through load(), and reports the end of data through
        // onNomoreCallback and tv_last_item.
        adapter = new MyAdapter(this);
        mAdapter = new LoadMoreAdapterWrapper(adapter, this);
        mAdapter.setmOnNoMoreCallback(this);
        mAdapter.setTv_last_item(tv_last_item);
        mRecyclerView.setAdapter(mAdapter);
        scroll_content = findViewById(R.id.scroll_content);
        buttom = findViewById(R.id.butoom);
        category_content = findViewById(R.id.category_1);
        subject_content = findViewById(R.id.subject_content);
        grade_content = findViewById(R.id.grade_content);
        press_content = findViewById(R.id.press_content);
        // The second-level subject and grade panels are looked up only here, so addSubject and
        // addGrade depend on initView having run first.
        subject_content2 = findViewById(R.id.subject_content2);
        grade_content2 = findViewById(R.id.grade_content2);
        //清空按钮
        reSet();
        // The header views used in this listener are assigned further down in initView, which
        // works because the listener runs only on a later click. It copies the panel choices into
        // the three header texts, closes the panel and searches.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
                iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                tv_choose_subject.setText(msubject_id);
                tv_choose_grade.setText(mgrade_id);
                tv_choose_press.setText(mpress_str);
                mRecyclerView.setVisibility(View.VISIBLE);
                scroll_content.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);
                search();
            }
        });
        // Toggles the filter panel. It flips the arrow image of the style family chosen by
        // category, builds the category buttons on the first click, and swaps visibility between
        // the grid and the panel.
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("zzzzcategoryList", categoryList + "");
                // Categories "5" and "6", and one more label, use the first style family, the same
                // test setButtonAttr uses to choose the button drawables.
                if ("5".equals(category) || "6".equals(category) || "".equals(category)) {
                    if (isUp) {
                        chosee_image.setBackgroundResource(R.drawable.pack_up_blue);
                        isUp = false;
                    } else {
                        chosee_image.setBackgroundResource(R.drawable.shouqi);
                        isUp = true;
                    }
                } else {
                    if (isUpXZZX) {
                        chosee_image.setBackgroundResource(R.drawable.pack_up_green);
                        isUpXZZX = false;
                    } else {
                        chosee_image.setBackgroundResource(R.drawable.zhankai);
                        isUpXZZX = true;
                    }
                }
                // isReady makes sure the category buttons are added only once, whether the choose
                // button or initdata gets there first.
                if (!isReady) {
                    addItem(categoryList, category_content);
                    // In category "6" the subject list is cut to its placeholder plus the next
                    // three subjects: a list of 7 keeps entries 0 to 3. The copy replaces the
                    // field, so any code comparing lists by identity now sees a new list.
                    if ("6".equals(category) && subjectList.size() > 3) {
                        subjectList = new ArrayList<>(subjectList.subList(0, 4));
                    }
                    isReady = true;
                }
                // The grid and the filter panel are shown in turn, never both; the bottom strip
                // follows the panel.
                if (scroll_content.getVisibility() == View.GONE) {
                    mRecyclerView.setVisibility(View.GONE);
                    scroll_content.setVisibility(View.VISIBLE);
                    buttom.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                }
            }
        });
        iv_choose_subject = findViewById(R.id.iv_choose_subject);
        iv_choose_press = findViewById(R.id.iv_choose_press);
        iv_choose_grade = findViewById(R.id.iv_choose_grade);
        tv_choose_subject = findViewById(R.id.tv_choose_subject);
        tv_choose_press = findViewById(R.id.tv_choose_press);
        tv_choose_grade = findViewById(R.id.tv_choose_grade);
        Log.d("","iv_choose_subject init");
        // Each header arrow opens its own panel and hides the other two, then setChooseVisibile
        // decides from choose_item whether the panel area stays open. Index 1 is subject, 2 is
        // press and 3 is grade.
        iv_choose_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("","iv_choose_subject click");
                subject_content2.setVisibility(View.VISIBLE);
                press_content.setVisibility(View.GONE);
                grade_content2.setVisibility(View.GONE);
                setChooseVisibile(choose_item,iv_choose_subject, 1);
            }
        });
        // Taps on the label and on its row forward to the arrow, so all three go through one
        // toggle path.
        tv_choose_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_choose_subject.callOnClick();
            }
        });
        findViewById(R.id.ll_tv_choose_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_choose_subject.callOnClick();
            }
        });

        iv_choose_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subject_content2.setVisibility(View.GONE);
                press_content.setVisibility(View.VISIBLE);
                grade_content2.setVisibility(View.GONE);
                setChooseVisibile(choose_item,iv_choose_press, 2);
            }
        });
        tv_choose_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_choose_press.callOnClick();
            }
        });

        iv_choose_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subject_content2.setVisibility(View.GONE);
                press_content.setVisibility(View.GONE);
                grade_content2.setVisibility(View.VISIBLE);
                setChooseVisibile(choose_item,iv_choose_grade, 3);
            }
        });
        tv_choose_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_choose_grade.callOnClick();
            }
        });

        // Shows the end-of-list label when a scroll state changes with the last item fully visible
        // and the wrapper reports no more data, and hides it again on any upward scroll.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The cast assumes the GridLayoutManager installed in the posted runnable above.
                super.onScrollStateChanged(recyclerView, newState);
                // 获取最后一个可见view的位置
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                Log.d("","newState = " + newState);
                // 通过位置判断它是否拉到底部
                if(layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount()-1 && !mAdapter.isHasMoreData()){
                    tv_last_item.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy of zero or less covers upward scrolling and a settled list, so the end label
                // disappears as soon as the user moves back up.
                if(dy>0){
                    // 大于0表示正在向下滚动
                    isSlidingToLast = true;
                }else{
                    // 小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                    tv_last_item.setVisibility(View.GONE);
                }
            }
        });

        // First subject, press and grade requests, sent with the placeholder tags; the subject
        // response requests press and grade again once a preselected subject may have been tagged.
        getSubject();
        getPress();
        getGrade();

        // A launch with shouldHide finishes the activity 100 ms after setup; the requests above
        // have already been started by then.
        if(intent.getBooleanExtra("shouldHide",false)){
            tv_choose_grade.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },100);
        }
    }

    /**
     * Clears every subject, grade and press choice, including the three static selection indexes
     * on SelectActivity, and returns the three menu tags to their placeholders. The category tag
     * is left untouched.
     */
    void reset(){
        mSubject = "";
        mGrade = "";
        mpress_str = "";
        mpress_id = -1;
        tv_select.setText("全部科目，全部年级，全部出版社");
        SelectActivity.selectGrade = 0;
        SelectActivity.selectSubject = 0;
        SelectActivity.selectPress = 0;
        subject_pop.getPullDown().setTag(subjectmap);
        grade_pop.getPullDown().setTag(grademap);
        press_pop.getPullDown().setTag(pressmap);
    }

    /**
     * Only inflates the layout, shows the loading overlay, keeps the launch intent and starts the
     * signature check; the rest of the screen is wired in initView after verification.
     * requestWindowFeature has to come before setContentView, as the platform requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        setContentView(R.layout.activity_mskt_main);
        rl_loading = findViewById(R.id.rl_loading);
        rl_loading.setVisibility(View.VISIBLE);
        intent = getIntent();
        initPlatformSignature();
    }

    /**
     * Rebinds every row of both adapters each time the activity returns to the front; both stay
     * null until initView has run, hence the checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One-shot counterpart of the choose button's first click: builds the category buttons,
     * applies the category "6" subject cut and reloads subject, press and grade, all guarded by
     * isReady.
     */
    void initdata(){
        if (!isReady) {
            addItem(categoryList, category_content);
            if ("6".equals(category) && subjectList.size() > 3) {
                subjectList = new ArrayList<>(subjectList.subList(0, 4));
            }
            getSubject();
            getPress();
            getGrade();
            isReady = true;
        }
    }

    //选择按钮点击事件
    void setChooseVisibile(int item,View choose,int index){
        // choose_item holds the open panel, -1 for none. Trace: from -1, index 1 opens subject
        // (1); index 1 again closes it (-1); index 2 while subject is open switches to press (2).
        // All three arrows are reset first, so only the clicked one can show the up image.
        Log.d("","1 choose_item = " + choose_item  + " index = " + index);
        iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
        iv_choose_press.setBackgroundResource(R.drawable.choose_down);
        iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
        if(choose_item > 0 && choose_item != index){
            choose_item = index;
            choose.setBackgroundResource(R.drawable.choose_up);
        }else if(choose_item == index){
            choose_item = -1;
            choose.setBackgroundResource(R.drawable.choose_down);
        }else{
            choose_item = index;
            choose.setBackgroundResource(R.drawable.choose_up);
        }
        Log.d("","2 choose_item = " + choose_item);
        // Any open panel hides the grid; closing the last one brings the grid back.
        if(choose_item > 0){
            mRecyclerView.setVisibility(View.GONE);
            scroll_content.setVisibility(View.VISIBLE);
            buttom.setVisibility(View.VISIBLE);
        }else{
            mRecyclerView.setVisibility(View.VISIBLE);
            scroll_content.setVisibility(View.GONE);
            buttom.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the reset button's listener, which only closes the panel and restores the arrows;
     * selections and tags are kept and no search runs, unlike reset().
     */
    public void reSet() {
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
                iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                mRecyclerView.setVisibility(View.VISIBLE);
                scroll_content.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Panel selection state. msubject_id and mgrade_id hold labels, mpress_str the publisher label
     * and mpress_id its server id, with -1 meaning all publishers. getGradeOSS and getPressOSS
     * read some of these fields instead of the menu tags.
     */
    private int choose_item = -1;
    String msubject_id = "";
    String mgrade_id = "";
    String mpress_str = "";
    int mpress_id = -1;
    /**
     * Buttons matching the current choice when a panel was built. Click handlers uncheck entry 0,
     * the pre-checked button, before checking the one clicked.
     */
    List<RadioButton> list = new ArrayList<>();
    List<RadioButton> category_list = new ArrayList<>();
    List<RadioButton> subject_list = new ArrayList<>();
    List<RadioButton> grade_list = new ArrayList<>();
    /**
     * Adds one button per entry to the flow group and skips one fixed label. Lists are told apart
     * by identity (itemList == categoryList), so passing a copy of a list gets no pre-check and no
     * selection handling. A button whose id or label matches the current choice is pre-checked and
     * remembered in its selection list.
     */
    public void addItem(final List<HashMap<String, String>> itemList, FlowRadioGroup container) {
        for (final HashMap<String, String> map : itemList) {
            RadioButton button = setButtonAttr(map);
            final RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels: 10 to the right of each button and 20 below it.
            layoutParams.setMargins(0, 0, 10, 20);
            //将按钮添加到布局中
            Log.e("", map.get("item") + "," + map.get("") + "," + mcategory_id);
            if (map.get("item").equals("")) {
                continue;
            }
            container.addView(button, layoutParams);

            if (map.get("").equals("" + mcategory_id) && itemList == categoryList) {
                // setId(-1) gives the button the no-id value, and container.check(-1) clears the
                // group's checked id, so the button ends up checked directly rather than through
                // the group.
                button.setId(-1);
                container.check(button.getId());

                button.setChecked(true);
                category_list.add(button);
            }
            if (map.get("item").equals(msubject_id) && itemList == subjectList) {
                button.setId(-1);
                container.check(button.getId());
                button.setChecked(true);
                subject_list.add(button);
            }
            if (map.get("item").equals(mgrade_id) && itemList == gList) {
                button.setId(-1);
                container.check(button.getId());
                button.setChecked(true);
                grade_list.add(button);
            }

            // Category buttons parse their tag, the server id, into mcategory_id and keep the old
            // value if parsing fails; subject and grade buttons take their label. A real choice
            // unchecks the pre-checked button at index 0 of the matching list before this one is
            // checked.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("", itemList + "=list");
                    if (itemList == categoryList) {
                        try {
                            mcategory_id = Integer.parseInt(view.getTag().toString());
                            Log.e("", mcategory_id + "=mcategory_id");
                        } catch (Exception e) {
                        }
                        if (mcategory_id != -1) {
                            category_list.get(0).setChecked(false);
                        }
                    } else if (itemList == subjectList) {
                        try {
                            msubject_id = button.getText().toString();
                        } catch (Exception e) {
                        }
                        if (!"".equals(msubject_id)) {
                            subject_list.get(0).setChecked(false);

                        }

                    } else if (itemList == gList) {//选择年级
                        try {
                            mgrade_id = button.getText().toString();
                        } catch (Exception e) {
                        }
                        if (!"".equals(mgrade_id)) {
                            grade_list.get(0).setChecked(false);
                        }
                    }
                    button.setChecked(true);
                }
            });
        }
    }

    /**
     * Text is the entry label and the tag is its id entry, which click handlers parse back.
     * Categories "5" and "6", and one more label, get the first drawable and text colour set, all
     * others the blue set.
     */
    public RadioButton setButtonAttr(final HashMap<String, String> map) {
        RadioButton button = new RadioButton(this);
        if ("5".equals(category) || "6".equals(category) || "".equals(category)) {
            button.setBackgroundResource(R.drawable.redio_button_xml);
            button.setTextColor(this.getResources().getColorStateList(R.color.item_text_selector));
        } else {
            button.setBackgroundResource(R.drawable.redio_button_blue);
            button.setTextColor(this.getResources().getColorStateList(R.color.item_text_selector_blue));
        }
        // Height and width come from dimension resources, which pass through the getResources
        // override and so use the adapted density.
        button.setHeight((int) this.getResources().getDimension(R.dimen.button_height));
        button.setWidth((int) this.getResources().getDimension(R.dimen.button_width));
        button.setTextSize(24);
        button.setGravity(Gravity.CENTER);
        button.setText(map.get("item"));
        button.setTag(map.get(""));
        button.setPadding(0, 15, 0, 15);
        // A transparent button drawable removes the radio circle, so the background alone shows
        // the checked state.
        button.setButtonDrawable(android.R.color.transparent);
        return button;
    }

    /**
     * Rebuilds the subject panel from subjectList. Each button is followed by a 20 px spacer and
     * the panel ends with an 88 px one, and the button whose label equals msubject_id is
     * pre-checked. subject_list is cleared first so its entry 0 belongs to the new panel.
     */
    public void addSubject() {
        subject_content2.removeAllViews();
        subject_list.clear();
        Log.d("","subjectList.size :" + subjectList.size());
        for (final HashMap<String, String> map : subjectList) {
            RadioButton button = setButtonAttr(map);
            button.setLayoutParams((LinearLayout.LayoutParams) subject_content2.getLayoutParams());
            subject_content2.addView(button);
            Log.d("","map.get(id) = " + map.get(""));
            Log.d("","2 msubject_id = " + msubject_id);
            if (map.get("item").equals(msubject_id)) {
                button.setId(-1);
                subject_content2.check(button.getId());
                button.setChecked(true);
                subject_list.add(button);
            }

            final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 20);
            View subline = new View(this);
            subline.setLayoutParams(subline_params);
            subject_content2.addView(subline);

            // Picking a subject takes its label, clears the press and grade choices and their
            // header texts, reloads both lists for the new subject, closes the panel and searches.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        msubject_id = ((Button) v).getText().toString();
                        Log.d("","msubject_id = " + msubject_id);
                        if (!"".equals(msubject_id)) {
                            subject_list.get(0).setChecked(false);
                        }
                        //选择科目后清除出版社和年级，加载对应的出版社
                        mpress_id = -1;
                        mpress_str = "";
                        tv_choose_press.setText(mpress_str);
                        mgrade_id = "";
                        tv_choose_grade.setText(mgrade_id);
                        getPress();
                        getGrade();

                    } catch (Exception e) {
                    }
                    button.setChecked(true);
                    tv_choose_subject.setText(msubject_id);
                    iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                    search();
                }
            });
        }
        final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 88);
        View subline = new View(this);
        subline.setLayoutParams(subline_params);
        subject_content2.addView(subline);
    }
    /**
     * Same layout as addSubject, but the current choice is matched by id: the entry whose id
     * equals mpress_id, so with -1 the all placeholder is the pre-checked button.
     */
    public void addPress() {
        press_content.removeAllViews();
        list.clear();
        for (final HashMap<String, String> map : pressList) {
            RadioButton button = setButtonAttr(map);

            button.setLayoutParams((LinearLayout.LayoutParams) press_content.getLayoutParams());


            press_content.addView(button);
            // Press entries keep the server id in their id slot, so String.valueOf(mpress_id)
            // compares ids rather than labels.
            if (map.get("").equals(String.valueOf(mpress_id))) {
                button.setId(-1);
                press_content.check(button.getId());

                button.setChecked(true);
                list.add(button);
                Log.e("", " list.add(button)");
            }
            Log.e("1 pressList.size()", pressList.size() + " map.get(\"id\") " + map.get(""));

            final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 20);
            View subline = new View(this);
            subline.setLayoutParams(subline_params);
            press_content.addView(subline);


            // Parses the tag back into the publisher id and takes the label; a non-numeric tag
            // leaves both fields unchanged. Choosing a publisher then clears the grade choice and
            // reloads grades before searching.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mpress_id = Integer.parseInt(v.getTag().toString());
                        mpress_str = ((Button) v).getText().toString();
                    } catch (Exception e) {
                    }
                    Log.e("ccccpress_idpress_id", mpress_id + "");
                    // Only a real publisher unchecks the pre-checked button; choosing all keeps
                    // it.
                    if (mpress_id != -1) {

                        list.get(0).setChecked(false);
                    }
                    tv_choose_subject.setText(msubject_id);
                    tv_choose_press.setText(mpress_str);
                    //清空年级
                    mgrade_id = "";
                    tv_choose_grade.setText(mgrade_id);
                    button.setChecked(true);
                    getGrade();
                    iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                    search();
                }
            });
        }
        final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 88);
        View subline = new View(this);
        subline.setLayoutParams(subline_params);
        press_content.addView(subline);
    }
    /**
     * Same layout as addSubject, matching on the label mgrade_id; grade entries from getGrade
     * store the name in both slots.
     */
    public void addGrade() {
        grade_content2.removeAllViews();
        grade_list.clear();
        Log.d("","gList.size :" + gList.size());
        for (final HashMap<String, String> map : gList) {
            RadioButton button = setButtonAttr(map);
            button.setLayoutParams((LinearLayout.LayoutParams) grade_content2.getLayoutParams());

            grade_content2.addView(button);
            Log.d("","mgrade_id = " + map.get(""));
            // The pre-checked grade is the one whose label equals mgrade_id.
            if (map.get("item").equals(mgrade_id)) {
                button.setId(-1);
                grade_content2.check(button.getId());
                button.setChecked(true);
                grade_list.add(button);
            }
            Log.e("1 grade_list.size()", grade_list.size() + " map.get(\"id\") " + map.get(""));

            final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 20);
            View subline = new View(this);
            subline.setLayoutParams(subline_params);
            grade_content2.addView(subline);

            // Picking a grade only sets mgrade_id and refreshes the three header texts; no list is
            // reloaded before the search.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mgrade_id = ((Button) v).getText().toString();
                        Log.e("grade_list.size()", grade_list.size() + "");
                        if (!"".equals(mgrade_id)) {
                            grade_list.get(0).setChecked(false);
                        }
                        tv_choose_subject.setText(msubject_id);
                        tv_choose_grade.setText(mgrade_id);
                        tv_choose_press.setText(mpress_str);
                    } catch (Exception e) {
                    }
                    button.setChecked(true);
                    iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                    search();
                }
            });
        }
        final LinearLayout.LayoutParams subline_params = new LinearLayout.LayoutParams(1, 88);
        View subline = new View(this);
        subline.setLayoutParams(subline_params);
        grade_content2.addView(subline);

    }

    /**
     * adapter holds the rows; mAdapter wraps it and owns the paging state that search() resets.
     */
    private MyAdapter adapter;
    LoadMoreAdapterWrapper mAdapter;

    /**
     * Page-size callback from PagerGridLayoutManager; it only logs.
     */
    @Override
    public void onPageSizeChanged(int pageSize) {
        Log.e("", "onPageSizeChanged = " + pageSize);
    }

    /**
     * Launch intent, replaced by onNewIntent. initView reads its extras throughout and also
     * dereferences it at the shouldHide check.
     */
    private Intent intent;

    /**
     * Raw launch extras, kept apart from mSubject and mGrade, which the menus and the picker
     * overwrite.
     */
    private String intentCategory;
    private String intentSubject;
    private String intentGrade;
    private String mSubject;
    private String mGrade;
    /**
     * Server ids of the grade and subject whose names matched mGrade and mSubject in the last
     * grade and subject responses.
     */
    private String gradeID;

    private String subjectID;
    private TextView showTitle;

    /**
     * Takes category, subject and grade from the new intent, reloads categories only when the
     * menus show something different, and starts another signature check whose success runs
     * initView again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.intent = intent;
        if (intent != null) {
            category = intent.getStringExtra("category");
            mSubject = intent.getStringExtra("subject");
            mGrade = intent.getStringExtra("grade");
        }
        Log.e("", "onNewIntent category = " + category + ",mSubject = " + mSubject+",mGrade="+mGrade);
        // A missing category falls back to a string resource here, unlike initView, which chooses
        // the default by custom ISBN.
        if (TextUtils.isEmpty(category)) {
            category = DemoApplication.getInstance().getString(R.string.tongbu_xuexi);
        }
        // Skipped while the menus are still null, that is before the first initView.
        if (category_pop != null && subject_pop != null
                && (!category_pop.getPullDown().getText().equals(category)
                || !subject_pop.getPullDown().getText().equals(mSubject))) {
            getCateroryFirst();
        }
        initPlatformSignature();
    }

    /**
     * Shows the WIFI_Listener dialog on every start without a connected network.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(!network()){
            showAlertdialog();
            return;
        }
    }

    /**
     * Removes the pending delayed search message so it cannot fire after destruction, releases the
     * signature checker and resets SelectActivity's static selections to index 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
        }
        // Message 1 is the delayed search posted by getCateroryFirst and getCateroryFirstOSS.
        mHandler.removeMessages(1);
        releasePlatformSignature();
        SelectActivity.selectSubject = 0;
        SelectActivity.selectGrade = 0;
        SelectActivity.selectPress = 0;
    }

    /**
     * 判断网络是否连接
     */
    private boolean network() {
        // Counts as connected only when an active network exists and reports isConnected; no
        // active network gives false.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        NetworkInfo mobileNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetInfo == null) {
            return false;
        }
        if (activeNetInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
    private void showAlertdialog() {
        new WIFI_Listener(this).showAlertDialog();
    }

    /**
     * Source string compiled into pattern by initView.
     */
    String reg = "";
    // Registered in initView, which runs only after the signature check passes.
    private boolean receiverRegistered;
    //检测网络是否连接变化的广播接收者
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are handled. A connected Wi-Fi or mobile network asks
            // DiskUtils.getNetIp for the address while ip is null, and any disconnected state
            // clears ip so the next connection asks again.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(context.CONNECTIVITY_SERVICE);
                FileDownloadLog.d(this, "CONNECTIVITY_ACTION");
                NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                if (activeNetwork != null) { // connected to the internet
                    if (activeNetwork.isConnected()) {
                        if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                            // connected to wifi
                            if(ip == null){
                                DiskUtils.getNetIp();
                            }
                            FileDownloadLog.d(this, "");
                        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // connected to the mobile provider's data plan
                            FileDownloadLog.d(this, "当前移动网络连接可用 ");
                            if(ip == null){
                                DiskUtils.getNetIp();
                            }
                        }
                    } else {
                        FileDownloadLog.d(this, "当前没有网络连接，请确保你已经打开网络 ");
                        ip = null;
                    }
                } else {
                    ip = null;
                    FileDownloadLog.d(this, "当前没有网络连接，请确保你已经打开网络 ");
                }
            }
        }
    };

    /**
     * The callback's argument tells whether the platform signature verified. On success the
     * certificate data chooses which tabs to hide, sets seris and isOnline, and then runs
     * initView; on failure a dialog's action finishes the activity and calls System.exit(0),
     * ending the whole process.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean verified) {
                if (verified) {
                    customIsbn = mPlatformSignature.getCustomIsbn();
                    Log.e("customIsbn", String.valueOf(customIsbn));
                    // Some custom ISBN values hide one tab and another value hides a different
                    // tab; both run before initView, so a hidden tab is already gone when initView
                    // checks a tab.
                    if(customIsbn != null &&  (customIsbn.equals("") || customIsbn.equals("") || customIsbn.equals("") || customIsbn.equals(""))){
                        findViewById(R.id.rb_tbdd).setVisibility(View.GONE);
                    }
                    if(customIsbn != null && customIsbn.equals("")){
                        findViewById(R.id.rb_mskt).setVisibility(View.GONE);
                    }
                    seris = mPlatformSignature.getSeries();
                    isOnline = mPlatformSignature.getCertification().contains("online");//判断产品是否授权在线
                    // initView runs before the check below so that tv_preset exists when
                    // presetType is written to it.
                    initView();
                    // For one custom ISBN value a tab is hidden and presetType gets a fixed
                    // preset, which the preset summary shows straight away.
                    if("".equals(customIsbn)){
                        findViewById(R.id.rb_mnkc).setVisibility(View.GONE);
                        presetType = "";
                        tv_preset.setText(presetType);
                    }
                } else {
                    // Failed verification shows a dialog whose action ends the process, so nothing
                    // else on this screen gets built.
                    PlatSignatureWrapper.showDialog(MainActivity.this,
                            "",
                            "",
                            "", new Runnable() {
                                @Override
                                public void run() {
                                    MainActivity.this.finish();
                                    System.exit(0);
                                }
                            });
                }
            }
        });
    }

    /**
     * The null check makes a second call a no-op, and nulling the field afterwards keeps it that
     * way.
     */
    private void releasePlatformSignature() {
        if (mPlatformSignature == null) return;
        mPlatformSignature.release();
        mPlatformSignature = null;
    }

    /**
     * Page selection callback from PagerGridLayoutManager; only mCurrent is updated.
     */
    @Override
    public void onPageSelect(int pageIndex) {
        mCurrent = pageIndex;
        Log.e("TAG", "onPageSelect = " + pageIndex);
    }

    /**
     * Smooth-scrolls the grid back to its first row; used before new searches so results start at
     * the top.
     */
    public void firstPage() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Smooth-scrolls to the last adapter position, itemCount - 1.
     */
    public void lastPage() {
        mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Preset folder name chosen in the preset picker or set from the custom ISBN; search_preset
     * puts it into the request URL and into each row's subject field.
     */
    private String presetType = "";
    /**
     * The search builders call this when their response or error arrives, hiding the overlay and
     * letting the delayed handler search again.
     */
    void searchFinished() {
        rl_loading.setVisibility(View.GONE);
        isSearch = false;
    }

    /**
     * Any message runs search() unless one is already in flight. getCateroryFirst and its OSS
     * variant post message 1 with a two-second delay, and onDestroy removes it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(!isSearch){
                search();
            }
        }
    };
    /**
     * Fetches the category list, rebuilds categoryList and chains the other loaders and the first
     * search. The merchant parameter depends on customIsbn and the alternate host on
     * DemoApplication.customISBN; any failure retries through getCateroryFirstOSS.
     */
    private void getCateroryFirst() {
        String url = "http://api.vendor.example/api/jxwdownload/type/list" + (customIsbn != null && customIsbn.equals("")?"?merchant=partner":"");
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // connTimeOut sets a 15 000 ms connect timeout for this call only; every list and search
        // request in this class uses the same value.
        OkHttpUtils.get()//
                .url(url)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        getCateroryFirstOSS();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        if (category.equals("")) {
                            category = "";
                        }
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray dataArray = root.getJSONArray("data");
                            //先把数据清空,刷新
                            categoryList.clear();
                            // Clear and refill keep the placeholder at index 0; a parse error
                            // before the clear leaves the previous list in place.
                            categoryList.add(categorymap);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", id);
                                // One server name is shown under a different label, and another
                                // name is left out of the list; the skipped entry can still become
                                // the tag below when it equals category.
                                if("".equals(name)){
                                    name = "";
                                }
                                temp.put("item", name);
                                if("".equals(name)){
                                }else {
                                    categoryList.add(temp);
                                }
                                // The entry whose name equals the current category becomes the
                                // menu tag and its id is parsed into mcategory_id; a non-numeric
                                // id keeps the previous value.
                                if (category.equals(name)) {
                                    category_pop.getPullDown().setTag(temp);
                                    try {
                                        mcategory_id = Integer.parseInt(id);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // After the menu shows the new list, press, subject and grade are reloaded
                        // so they use the new category tag.
                        category_pop.setData(category, categoryList, true);
                        getPress();
                        getSubject();
                        getGrade();
                        category_pop.notifyAdapter();
                        // Without a preselected subject the search runs at once. With one, it
                        // waits two seconds through mHandler, leaving time for getSubject to tag
                        // the matching subject before the query is built.
                        if(TextUtils.isEmpty(mSubject)){
                            search();
                        }else {
                            mHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                });
    }
    /**
     * Same request and handling as getCateroryFirst with source=oss added. On failure it still
     * schedules the delayed search, which then runs with whatever the menu tags hold.
     */
    private void getCateroryFirstOSS() {
        String url = "http://api.vendor.example/api/jxwdownload/type/list" + "?source=oss" + (customIsbn != null && customIsbn.equals("")?"&merchant=partner":"");
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        OkHttpUtils.get()//
                .url(url)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        showDialog();
                        // The delayed search runs even though categories could not be loaded, so
                        // the grid still gets results for the current tags.
                        mHandler.sendEmptyMessageDelayed(1, 2000);

                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        if (category.equals("")) {
                            category = "";
                        }
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONArray dataArray = root.getJSONArray("data");
                            //先把数据清空,刷新
                            categoryList.clear();
                            categoryList.add(categorymap);
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject object = dataArray.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", id);
                                temp.put("item", name);
                                if("".equals(name)){
                                }else {
                                    categoryList.add(temp);
                                }
                                if (category.equals(name)) {
                                    category_pop.getPullDown().setTag(temp);
                                    try {
                                        mcategory_id = Integer.valueOf(id);
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        category_pop.setData(category, categoryList, true);
                        getPress();
                        getSubject();
                        getGrade();
                        category_pop.notifyAdapter();
                        if (TextUtils.isEmpty(mSubject)) {
                            search();
                        } else {
                            mHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                });
    }

    /**
     * Builds the grade query from the category, subject and press tags. A filter is sent only when
     * its tag id is not "-1", the subject filter sends the label, and the custom ISBN part, series
     * and merchant come from DemoApplication.
     */
    private void getGrade() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        HashMap press_temp = (HashMap) press_pop.getPullDown().getTag();
        // The menu tags are assumed non-null here; initView tags every menu before any loader can
        // run.
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String subject_name = (String) subject_temp.get("item");
        String press_id = (String) press_temp.get("");
        String url = "http://api.vendor.example/api/jxwdownload/grade/list?a=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // The category placeholder's "-1" means no fileTypeId, so grades for all categories are
        // returned.
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (subject_name != null && !subject_name.equals("") && !subject_name.equals("")) {
            sb.append("&subjectName=" + subject_name);
        }
        if (!"-1".equals(press_id)) {
            sb.append("&publisherId=" + press_id);
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        if (DemoApplication.customISBN != null && DemoApplication.customISBN.equals("")) {
            sb.append("&merchant=partner");
        }

        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        String url_final = sbtemp.toString();
        Log.e("", "getGrade url 3=" + url_final + "\tcategory:" + category);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "getGrade onError =" + e.getMessage());
                        getGradeOSS();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            // Any parse failure is only printed; the heading and adapter updates
                            // below still run with whatever gList holds.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            gList.clear();
                            gList.add(grademap);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");

                                // 按机型年级和定制版本过滤年级
                                if (!((!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, XIAOXUE))
                                        || isInList(name, XIAOXUE) || isInList(name, XIAOXUE))
                                        && (!"".equals(DemoApplication.customISBN)
                                        && (DemoApplication.customISBN == null || !DemoApplication.customISBN.contains(""))
                                        || !"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZHONGXUE))
                                        && (!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZHONGXUE))
                                        && (TextUtils.isEmpty(customIsbn) || !customIsbn.contains("") || !name.contains("")))) {
                                    // Reached when any clause of the grade filter fails. The
                                    // clauses compare intentGrade and the returned name against
                                    // XIAOXUE and ZHONGXUE and test the custom ISBN, so the list
                                    // follows the device's grade range.
                                    continue;
                                }
                                // Grade entries put the name in the id slot too, so the searches
                                // test the id only to tell the placeholder's "-1" apart and send
                                // the label as gradeName.
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", name);
                                temp.put("item", name);
                                // A name equal to mGrade restores the preselected grade as the
                                // menu tag and records its server id.
                                if (name.equals(mGrade)) {
                                    grade_pop.getPullDown().setTag(temp);
                                    gradeID = id;
                                }
                                gList.add(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 将指定年级移到列表末尾
                        if(gList.size() > 1 && "".equals(gList.get(1).get("item"))){
                            HashMap<String, String> movedGrade = gList.get(1);
                            gList.remove(1);
                            gList.add(movedGrade);
                        }
                        if(gList.size() > 1 && "".equals(gList.get(1).get("item"))){
                            HashMap<String, String> movedGrade = gList.get(1);
                            gList.remove(1);
                            gList.add(movedGrade);
                        }
                        Log.e("", "gList =" + gList.size() + ",subjectID=" + subjectID);
                        // The heading shows the preselected grade unless it is empty or one of two
                        // fixed labels; otherwise it shows the all-grades text.
                        if (!TextUtils.isEmpty(mGrade) && !"".equals(mGrade) && !"".equals(mGrade)) {
                            grade_pop.setData(mGrade, gList, true);
                        } else {
                            grade_pop.setData(getString(R.string.all_grade), gList, true);
                        }
                        if (TextUtils.isEmpty(subjectID)) {
                        } else {

                        }
                        grade_pop.notifyAdapter();
                    }
                });
    }
    /**
     * OSS fallback for getGrade. Subject and press come from the panel fields msubject_id and
     * mpress_id, the subject tag's id is also sent as subjectId, two further names are dropped and
     * the list is not reordered.
     */
    private void getGradeOSS() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String baseUrl = "http://api.vendor.example/api/jxwdownload/grade/list?a=1";
        if("".equals(DemoApplication.customISBN)){
            baseUrl = baseUrl.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // source=oss is appended to the base URL before the filter parameters, unlike the primary
        // grade request.
        baseUrl +="&source=oss";
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (!subject_id.equals("-1")) {
            sb.append("&subjectId=" + subject_id);
        }

        // The subject name comes from the panel field rather than the subject menu tag.
        if (msubject_id != null && !msubject_id.equals("") && !msubject_id.equals("")) {
            sb.append("&subjectName=" + msubject_id);
        }
        if (-1!= mpress_id) {
            sb.append("&publisherId=" + mpress_id);
        }
        if(DemoApplication.customISBN != null && DemoApplication.customISBN.equals("")){
            sb.append("&merchant=partner");
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(baseUrl)
                .append(sb.toString());
        String url_final = sbtemp.toString();
        Log.e("", "getGradeOSS url 4=" + url_final);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", " getGradeOSS onError =" + e.getMessage());
                        showDialog();
                    }
                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            gList.clear();
                            gList.add(grademap);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");

                                // 按机型年级和定制版本过滤年级
                                if (!((!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, XIAOXUE))
                                        || isInList(name, XIAOXUE) || isInList(name, XIAOXUE))
                                        && (!"".equals(DemoApplication.customISBN)
                                        && (DemoApplication.customISBN == null || !DemoApplication.customISBN.contains(""))
                                        || !"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZHONGXUE))
                                        && (!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZHONGXUE))
                                        && (TextUtils.isEmpty(customIsbn) || !customIsbn.contains("") || !name.contains("")))) {
                                    continue;
                                }
                                // Two more names are dropped here on top of the grade filter.
                                if ("".equals(name) || "".equals(name))
                                    continue;
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", name);
                                temp.put("item", name);
                                if (name.equals(mGrade)) {
                                    grade_pop.getPullDown().setTag(temp);
                                    gradeID = id;
                                }
                                gList.add(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("", "gList =" + gList.size() + "" + subjectID);
                        if (!TextUtils.isEmpty(mGrade)) {
                            grade_pop.setData(mGrade, gList, true);
                        } else {
                            grade_pop.setData(getString(R.string.all_grade), gList, true);
                        }
                        if (TextUtils.isEmpty(subjectID)) {
                        } else {
                        }
                        grade_pop.notifyAdapter();
                    }
                });
    }
    /**
     * Publisher query for the category and subject tags, sending intentGrade as gradeName only
     * when it equals one of two fixed values; on failure it retries through getPressOSS.
     */
    private void getPress() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String subject_name = (String) subject_temp.get("item");
        String url = "http://api.vendor.example/api/jxwdownload/publisher/list?a=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        // The device grade is sent only for those two grade values; other launches get publishers
        // for every grade.
        if ("".equals(intentGrade) || "".equals(intentGrade)) {
            sb.append("&gradeName=" + intentGrade);
        }
        if (subject_name != null && !subject_name.equals("") && !subject_name.equals("")) {
            sb.append("&subjectName=" + subject_name);
        }
        if (!subject_id.equals("-1")) {
            sb.append("&subjectId=" + subject_id);
        }
        if(DemoApplication.customISBN != null && DemoApplication.customISBN.equals("")){
            sb.append("&merchant=partner");
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        final String url_final = sbtemp.toString();
        Log.e("", "getPress url 4=" + url_final);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        getPressOSS();
                    }
                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            pressList.clear();
                            // Publisher entries keep the server id, which addPress and the
                            // searches send back as publisherId.
                            pressList.add(pressmap);
                            Log.e("", "getPress response 4=" + response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", id);
                                temp.put("item", name);
                                pressList.add(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The publisher heading always returns to the all-publishers text, because
                        // a new list replaces any earlier choice.
                        press_pop.setData(DemoApplication.getInstance().getString(R.string.all_press), pressList, true);
                        press_pop.notifyAdapter();
                        // Empties the grade panel after each publisher load, so no grade buttons
                        // built for the previous publisher list remain.
                        grade_content2.removeAllViews();
                    }
                });
    }
    /**
     * OSS fallback for getPress. The category tag's id is replaced by a type id for some labels,
     * and the subject name is taken from msubject_id.
     */
    private void getPressOSS() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String url = "http://api.vendor.example/api/jxwdownload/publisher/list?a=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        url+="&source=oss";
        // "5" and "6" map to themselves and one named category to 5; any other category keeps the
        // tag's id.
        switch (category){
            case "5":
                category_id = "5";
                break;
            case "6":
                category_id = "6";
                break;
            case "同步学习复读机":
                category_id = "5";
                break;
            default:
                break;
        }
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (msubject_id != null && !msubject_id.equals("") && !msubject_id.equals("")) {
            sb.append("&subjectName=" + msubject_id);
        }
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (!subject_id.equals("-1")) {
            sb.append("&subjectId=" + subject_id);
        }
        if(DemoApplication.customISBN != null && DemoApplication.customISBN.equals("")){
            sb.append("&merchant=partner");
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        final String url_final = sbtemp.toString();
        Log.e("", "getPress url 5=" + url_final);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        showDialog();
                    }
                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            pressList.clear();
                            pressList.add(pressmap);
                            Log.e("", "getPress response 5=" + response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", id);
                                temp.put("item", name);
                                pressList.add(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        press_pop.setData(DemoApplication.getInstance().getString(R.string.all_press), pressList, true);
                        press_pop.notifyAdapter();
                        grade_content2.removeAllViews();
                    }
                });
    }
    /**
     * Queries subjects for the category tag, filters them by category, device grade and custom
     * ISBN, and afterwards reloads press and grade so both use the subject tag this response may
     * have set.
     */
    private void getSubject() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String url = "";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // The category placeholder's "-1" leaves out fileTypeId, returning subjects for every
        // category.
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }

        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }

        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        final String url_final = sbtemp.toString();
        Log.e("", "getSubject url =" + url_final);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        getSubjectOSS();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            subjectList.clear();
                            subjectList.add(subjectmap);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                // 按分类、机型年级和定制版本过滤科目
                                if (!((!"6".equals(category_id) || !TextUtils.isEmpty(intentGrade) || isInList(name, ZD_XX))
                                        && (!"6".equals(category_id) || !"".equals(intentGrade)
                                        && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, XIAOXUE))
                                        || isInList(name, ZD_XX) || isInList(name, ZD_XX))
                                        && ("".equals(DemoApplication.customISBN)
                                        || DemoApplication.customISBN != null && DemoApplication.customISBN.contains("")
                                        || !"6".equals(category_id) || !"".equals(intentGrade)
                                        && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZD_ZX))
                                        && (!"".equals(category) && !"".equals(category)
                                        || !"".equals(intentGrade) || isInList(name, SP_XX))
                                        && (!"".equals(DemoApplication.customISBN) || !"".equals(category)
                                        || !"".equals(intentGrade) || isInList(name, FD_XX))
                                        && (!category.equals("") || isInList(name, ZD_ZX)))) {
                                    // Reached when any clause fails. The clauses apply to category
                                    // "6", to particular category labels and to certain custom
                                    // ISBN values, and then require the name to be in ZD_XX,
                                    // ZD_ZX, SP_XX or FD_XX depending on intentGrade's range.
                                    continue;
                                }
                                if(name.contains(""))
                                    continue;
                                // Subject entries use the name as id too, so picking one sends
                                // subjectName, and the "-1" test only recognises the placeholder.
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", name);
                                temp.put("item", name);
                                subjectList.add(temp);
                                // A name equal to mSubject becomes the subject tag, its server id
                                // is recorded, and msubject_id is updated to match so the panel
                                // pre-checks the same subject.
                                if (name.equals(mSubject)) {
                                    subject_pop.getPullDown().setTag(temp);
                                    subjectID = id;
                                    try {
                                        msubject_id = name;
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The same four-entry cut as the choose button, applied here in category
                        // "6" for certain custom ISBN values: placeholder plus three subjects.
                        if("6".equals(category) && (  "".equals(DemoApplication.customISBN) || ! ( DemoApplication.customISBN == null || ! DemoApplication.customISBN.contains(""))) && subjectList.size() > 3){
                            subjectList = new ArrayList<>(subjectList.subList(0,4));
                        }
                        // The heading shows the preselected subject when there is one, otherwise
                        // the all-subjects text.
                        if (TextUtils.isEmpty(mSubject)) {
                            subject_pop.setData(DemoApplication.getInstance().getString(R.string.all_subject), subjectList, true);
                        } else {
                            subject_pop.setData(mSubject, subjectList, true);
                        }
                        Log.e("", "getSubject gradeID =" + gradeID);
                        if (TextUtils.isEmpty(gradeID)) {
                        } else {
                        }
                        subject_pop.notifyAdapter();
                        // Runs after every subject response, so each subject load triggers one
                        // further press request and one further grade request.
                        getPress();
                        getGrade();
                    }
                });
    }
    /**
     * OSS fallback for getSubject with source=oss and one fewer filter clause. It empties the
     * press and grade panels before reloading them and does not apply the four-entry cut.
     */
    private void getSubjectOSS() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String url = "http://api.vendor.example/api/jxwdownload/subject/list?version=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        url+="&source=oss";
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }

        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        final String url_final = sbtemp.toString();
        Log.e("", "getSubject url =" + url_final);
        OkHttpUtils.get()//
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        showDialog();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            subjectList.clear();
                            subjectList.add(subjectmap);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                // 按分类、机型年级和定制版本过滤科目
                                if (!((!"6".equals(category_id) || !TextUtils.isEmpty(intentGrade) || isInList(name, ZD_XX))
                                        && (!"6".equals(category_id) || !"".equals(intentGrade)
                                        && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, XIAOXUE))
                                        || isInList(name, ZD_XX) || isInList(name, ZD_XX))
                                        && ("".equals(DemoApplication.customISBN)
                                        || DemoApplication.customISBN != null && DemoApplication.customISBN.contains("")
                                        || !"6".equals(category_id) || !"".equals(intentGrade)
                                        && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(name, ZD_ZX))
                                        && (!"".equals(category) && !"".equals(category)
                                        || !"".equals(intentGrade) || isInList(name, SP_XX))
                                        && (!category.equals("") || isInList(name, ZD_ZX)))) {
                                    continue;
                                }
                                if(name.contains(""))
                                    continue;
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", name);
                                temp.put("item", name);
                                subjectList.add(temp);
                                if (name.equals(mSubject)) {
                                    subject_pop.getPullDown().setTag(temp);
                                    subjectID = id;
                                    try {
                                        msubject_id = name;
                                    } catch (NumberFormatException e) {
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (TextUtils.isEmpty(mSubject)) {
                            subject_pop.setData(DemoApplication.getInstance().getString(R.string.all_subject), subjectList, true);
                        } else {
                            subject_pop.setData(mSubject, subjectList, true);
                        }
                        Log.e("", "getSubject2 gradeID =" + gradeID);
                        if (TextUtils.isEmpty(gradeID)) {
                        } else {
                        }
                        subject_pop.notifyAdapter();
                        // The press and grade panels are emptied before the reloads, so no buttons
                        // from the old subject remain.
                        press_content.removeAllViews();
                        getPress();
                        grade_content2.removeAllViews();
                        getGrade();
                    }
                });
    }
    /**
     * Unlike getGrade and getGradeOSS, entries here keep the server id in the id slot, no
     * device-grade filter or preselection is applied, and the heading always shows all grades.
     */
    private void getGradeFirstOSS() {
        StringBuilder sb = new StringBuilder();
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String url = "http://api.vendor.example/api/jxwdownload/grade/list?a=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        url+="&source=oss";
        if (!category_id.equals("-1")) {
            sb.append("&fileTypeId=" + category_id);
        }
        if(DemoApplication.customISBN != null && DemoApplication.customISBN.equals("")){
            sb.append("&merchant=partner");
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        StringBuilder sbtemp = new StringBuilder();
        sbtemp.append(url)
                .append(sb.toString());
        final String url_finaltemp = sbtemp.toString();
        Log.e("", "getGradeFirst url =" + url_finaltemp);
        OkHttpUtils.get()//
                .url(url_finaltemp)
                .build()
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        showDialog();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        Log.e("", "onResponse =" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            //先把数据清空,刷新
                            gList.clear();
                            gList.add(grademap);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String id = object.getString("");
                                String name = object.getString("name");
                                // Only two fixed names are dropped; no other grade filtering
                                // happens here.
                                if ("".equals(name)||"".equals(name)) continue;
                                HashMap<String, String> temp = new HashMap<>();
                                temp.put("", id);
                                temp.put("item", name);
                                gList.add(temp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("", "gList =" + gList.size());
                        grade_pop.setData(DemoApplication.getInstance().getString(R.string.all_grade), gList, true);
                        grade_pop.notifyAdapter();
                    }
                });
    }

    /**
     * Tag maps reused across picker results; each result overwrites their entries and re-tags the
     * menus with these same instances.
     */
    HashMap hashMap_grade = new HashMap<>();
    HashMap hashMap_subject = new HashMap<>();
    HashMap<String, String> hashMap_press = new HashMap<>();
    /**
     * Request code 1 is SelectActivity: grade, subject and press become both panel fields and menu
     * tags, then the grid scrolls to the top and searches. Request code 2 is the preset picker.
     * Any other code, or a result that is not RESULT_OK, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must carry grade, subject and press extras; the code reads them without null
        // checks.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mgrade_id = data.getStringExtra("grade");
            mGrade = data.getStringExtra("grade");
            msubject_id = data.getStringExtra("subject");
            mSubject = data.getStringExtra("subject");
            // The press extra is the picker's own map; its id entry is kept and only its label is
            // rewritten, so searches send that server id as publisherId.
            hashMap_press = (HashMap<String, String>) data.getSerializableExtra("press");
            mpress_str = hashMap_press.get("item");
            tv_select.setText(msubject_id +""+mgrade_id+""+mpress_str);

            // Grade and subject tags get id "1" or "-1" depending on a comparison of the label
            // with a fixed value. The searches only test for "-1", so "1" just marks the filter as
            // active, and the label is what gets sent.
            if(!mgrade_id.equals("")){
                hashMap_grade.put("", "1");
            } else {
                hashMap_grade.put("", "-1");
            }
            hashMap_grade.put("item", mgrade_id);
            grade_pop.getPullDown().setTag(hashMap_grade);
            if(!msubject_id.equals("")){
                hashMap_subject.put("", "1");
            } else {
                hashMap_subject.put("", "-1");
            }
            hashMap_subject.put("item", msubject_id);
            subject_pop.getPullDown().setTag(hashMap_subject);
            if(!mpress_str.equals("")){
                hashMap_press.put("",hashMap_press.get(""));
            } else {
                hashMap_press.put("","-1");
            }
            hashMap_press.put("item", mpress_str);
            press_pop.getPullDown().setTag(hashMap_press);
            // Returns to the top before the new results replace the old ones.
            firstPage();
            search();
        }  else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The preset folder name drives search_preset's URL, and the summary line shows it.
            presetType = data.getStringExtra("presetType");
            tv_preset.setText(presetType);
            firstPage();
            search();
        }
    }

    private void showDialog() {
    }

    /**
     * Book search used for one category label. Filters come from the menu tags, results are paged
     * at 50 per request with pages numbered from 1, and rows are dropped by grade, name and ISBN
     * rules before being mapped.
     */
    private void searchbBook(final int pagePosition, final ILoadCallback callback) {
        String url = "http://api.vendor.example/api/jxwdownload/filebook2?a=1";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // The four menu tags are read at call time, so a search reflects the choices made up to
        // the moment it starts.
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        HashMap grade_temp = (HashMap) grade_pop.getPullDown().getTag();
        HashMap press_temp = (HashMap) press_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        // For grades the id slot holds the name, so any chosen grade passes the "-1" test and its
        // label is sent.
        String grade_name = (String) grade_temp.get("");
        String press_id = (String) press_temp.get("");
        if (!"-1".equals(subject_id)) {
            url += "&subjectName=" + subject_temp.get("item");
        }
        if (!"-1".equals(grade_name) ) {
            url += "&gradeName=" + grade_temp.get("item");
        }
        if (!"-1".equals(press_id)) {
            url += "&publisherId=" + press_id;
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            url += "" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            url += "&series=" + DemoApplication.Series;
        }
        // Default order is publisher, then subject, then grade. For one particular subject label,
        // grade becomes the primary key (sidx) with publisher and subject second and third.
        String sort = "&sidx=publisher_id&order=asc&sidx2=subject_id&order2=asc&sidx3=grade_id&order3=asc" ;
        if(!"-1".equals(subject_id)){
            if("".equals(subject_temp.get("item"))){
                sort = "&sidx2=publisher_id&order2=asc&sidx3=subject_id&order3=asc&sidx=grade_id&order=asc";
            }else {
                sort = "&sidx=publisher_id&order=asc&sidx2=subject_id&order2=asc&sidx3=grade_id&order3=asc";
            }
        }
        // With no grade chosen, the device grade is sent as gradeName only when it equals one of
        // two fixed values; any other launch searches across all grades.
        if("-1".equals(grade_name)){// 没选年级 需要带上年级过滤
            if(! "".equals(intentGrade) && ! "".equals(intentGrade)){
            }else {
                sort = sort + "&gradeName=" + intentGrade;
            }
        }
        url = url+sort+"&needReturnStr=true";
        // page is pagePosition + 1: pagePosition 2 asks for page 3, rows 101 to 150 at limit 50.
        final String url_final = url + "&page=" + (pagePosition + 1) + "&limit=" + 50;
        // Cancels any request still tagged with this activity, so only the newest search's
        // response reaches the adapter; the new request carries the same tag.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("", "searchbook = " + url_final);
        OkHttpUtils.get()//
                .tag(this)
                .url(url_final)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        searchFinished();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("", "response 1= " + response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject object = root.getJSONObject("data");
                            JSONArray rows = object.getJSONArray("list");
                            // totalCount is the server's count before the row filter below, so
                            // held rows can stay below it.
                            int total = object.getInt("totalCount");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                String newUnid = row.optString("");
                                String name = row.optString("name");
                                String fileSize = row.optString("fileSize");
                                String imageUrl = row.optString("imageUrl");
                                String publishStr = row.optString("publishName");
                                String bookId = row.optString("bookId");
                                String subjectStr = row.optString("subjectName");
                                String gradeAnStr = row.optString("gradeName");
                                // Drops rows outside the device's grade range when intentGrade is
                                // one of two values, rows whose names hold certain words in
                                // primary grades, and certain grades for certain custom ISBN
                                // values.
                                if(("".equals(intentGrade) && ! isInList(gradeAnStr, XIAOXUE)) ||  ("".equals(intentGrade) && ! isInList(gradeAnStr, ZHONGXUE))
                                        || ("".equals(intentGrade) || isInList(gradeAnStr, XIAOXUE))  &&  ( name.contains("") ||name.contains("")) && name.contains("")
                                        || !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("") && gradeAnStr.contains("")
                                        )
                                    continue;
                                HashMap<String, String> temp = new HashMap<String, String>();
                                temp.put("", newUnid);
                                temp.put("fileName", name);
                                temp.put("fileSize", fileSize);
                                temp.put("typeStr", "");
                                temp.put("subjectStr", subjectStr);
                                temp.put("gradeAnStr", gradeAnStr);
                                temp.put("imageUrl", imageUrl);
                                temp.put("publishStr", publishStr);
                                temp.put("bookId", bookId);
                                list.add(temp);
                            }
                            // Page 0 replaces the rows and later pages append; tips is shown only
                            // when the adapter ends up empty.
                            if(pagePosition == 0){
                                adapter.updateData(list);
                            } else {
                                adapter.appendData(list);
                            }if (adapter.getItemCount() > 0) {
                                tips.setVisibility(View.GONE);
                            } else {
                                tips.setVisibility(View.VISIBLE);
                            }


                            FileDownloadLog.d(this, "list = " + adapter.getDataSet().size());
                            // More pages exist while fewer rows are held than totalCount and the
                            // next page's start is below it. Example: total 120 after page 1 gives
                            // 2*50 = 100 < 120, so onSuccess; after page 2 it gives 150, so
                            // onFailure ends paging.
                            if(adapter.getDataSet().size() < total && (pagePosition + 1) * 50 < total ){
                                if(callback != null ){
                                    callback.onSuccess();
                                    // Scrolls to the first row of the page just loaded: row 50
                                    // after page 1, counting rows kept by the filter.
                                    mRecyclerView.scrollToPosition((pagePosition)*50);
                                }
                            } else{
                                if(callback!=null){
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed response ends paging through onFailure.
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        // Runs after both the success and the parse-failure paths, so the overlay
                        // always hides once a response arrives.
                        searchFinished();
                    }
                });
    }

    /**
     * Sums the UTF-16 code units of value: "ab" gives 97 + 98 = 195, and an empty string gives 0.
     * search_preset adds this sum to the file size to make an id.
     */
    public static int string2Ascii(String value) {
        int sum = 0;
        char[] chars = value.toCharArray(); //将字符串转为字符数组
        for (int i = 0; i < chars.length; i++) {
            sum += chars[i];
        }
        return sum;
    }
    // 在数组中查找指定字符串
    public static boolean isInList(String str,String[] array){
        // Exact, case-sensitive linear match; an empty array gives false, and the first equal
        // element ends the scan.
        for(int i=0;i<array.length;i++){
            if(str.equals(array[i]))
                return true;
        }
        return false;
    }

    /**
     * Routes by the category tag's label: the preset label goes to search_preset and switches the
     * summary line to tv_preset, another label to searchMnkc, and a third, with a real category
     * id, to searchbBook. Every other category runs the general query below at 50 rows per page.
     */
    private void search(final int pagePosition, String key, final ILoadCallback callback) {
        StringBuilder sb = new StringBuilder();
        String url = "";
        if("".equals(DemoApplication.customISBN)){
            url = url.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        HashMap grade_temp = (HashMap) grade_pop.getPullDown().getTag();
        HashMap press_temp = (HashMap) press_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String grade_name = (String) grade_temp.get("");
        String press_id = (String) press_temp.get("");

        String item = (String) category_temp.get("item");

        // Only the preset route hides tv_select; every other route shows it again, so the summary
        // line always matches the category.
        if("".equals(item)){ //预设内容
            search_preset(pagePosition, callback);
            tv_select.setVisibility(View.GONE);
            tv_preset.setVisibility(View.VISIBLE);
            return;
        }else {
            tv_select.setVisibility(View.VISIBLE);
            tv_preset.setVisibility(View.GONE);
        }
        // Returns before the general query is built, so searchMnkc builds its own URL from the
        // tags.
        if("".equals(item)){
            searchMnkc(pagePosition, callback);
            return;
        }
        // A chosen category id is sent as fileType; the else branch runs when the category tag is
        // the all placeholder.
        if (!"-1".equals(category_id)) {
            if("".equals(item)) {
                searchbBook(pagePosition, callback);
                return;
            }
            sb.append("&fileType=" + category_id);
        } else {
            // 过滤同步复读机筛选条件
            if ("11".equals(category_id) || "同步学习复读机".equals(category_id)) {
                sb.append("&fileType=5");
            } else if ("10".equals(category_id)) {
                sb.append("&fileType=6");
            } else if (!"-1".equals(category_id)) {
                sb.append("&fileType=" + category_id);
            }
        }

        // Subject, grade and press filters are each sent only when their tag is not the
        // placeholder, as in the other builders.
        if (!"-1".equals(subject_id)) {
            sb.append("&subjectName=" + subject_temp.get("item"));
        }
        Log.e("", "subject_id = " + subject_id);
        if (!"-1".equals(grade_name) ) {
            sb.append("&gradeName=" + grade_temp.get("item"));
        }
        if (!"-1".equals(press_id)) {
            sb.append("&publisherId=" + press_id);}
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            sb.append("" + DemoApplication.customISBN);
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            sb.append("&series=" + DemoApplication.Series);
        }
        sb.append("&needReturnStr=true");
        // Same sort choice as searchbBook: publisher, subject, grade, with grade promoted to the
        // primary key for one subject label.
        String sort = "&sidx=publisher_id&order=asc&sidx2=subject_id&order2=asc&sidx3=grade_id&order3=asc";

        if (!"-1".equals(subject_id)) {
            if ("".equals(subject_temp.get("item"))) {
                sort = "&sidx2=publisher_id&order2=asc&sidx3=subject_id&order3=asc&sidx=grade_id&order=asc";
            } else {
                sort = "&sidx=publisher_id&order=asc&sidx2=subject_id&order2=asc&sidx3=grade_id&order3=asc";
            }
        }
        sb.append(sort);
        // With no grade chosen, the device grade is appended only for two fixed values, as in
        // searchbBook.
        if("-1".equals(grade_name) ){// 没选年级 需要带上年级过滤
            if(! "".equals(intentGrade) && ! "".equals(intentGrade)) {
            }else {
                sb.append("&gradeName=" + intentGrade);
            }
        }

        // version=2 comes after the sort parameters and before paging.
        sb.append("&version=2");

        // Page numbering starts at 1 on the server: pagePosition 0 is page 1 with 50 rows.
        url += sb.toString() + "&page=" + (pagePosition + 1) + "&limit=" + 50;
        // Cancelling first means a response from an earlier search cannot overwrite these results.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("", "searchurl= " + url);
        OkHttpUtils.get()//
                .tag(this)
                .url(url)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.e("", "onError =" + e.getMessage());
                        searchFinished();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("", "response 3= " + response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject object = root.getJSONObject("data");
                            JSONArray rows = object.getJSONArray("list");
                            // totalCount counts rows before the filter below, which can drop some.
                            int total = object.getInt("totalCount");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                String newUnid = row.optString("");
                                String name = row.optString("fileName");
                                String fileSize = row.optString("fileSize");
                                String typeStr = row.optString("typeName");
                                String imageUrl = row.optString("imageUrl");
                                String typeName = row.optString("fileType");
                                String publishStr = row.optString("publishName");
                                String bookId = row.optString("bookId");
                                String subjectStr = row.optString("subjectName");
                                String gradeAnStr = row.optString("gradeName");
                                // 按机型年级、定制版本和名称过滤资源
                                if (!((!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, XIAOXUE))
                                        || isInList(gradeAnStr, XIAOXUE))
                                        && (!"".equals(DemoApplication.customISBN)
                                        && (DemoApplication.customISBN == null || !DemoApplication.customISBN.contains(""))
                                        || !"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(gradeAnStr, ZHONGXUE))
                                        && (!"".equals(intentGrade) && (TextUtils.isEmpty(intentGrade) || !isInList(intentGrade, ZHONGXUE))
                                        || isInList(gradeAnStr, ZHONGXUE))
                                        && (TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("")
                                        || !gradeAnStr.contains(""))
                                        && (!"".equals(intentGrade) && !isInList(gradeAnStr, XIAOXUE)
                                        || !name.contains("") && !name.contains("") || !name.contains(""))
                                        && (!category.equals("") || isInList(subjectStr, ZD_ZX))
                                        && !name.contains(""))) {
                                    // Reached when any clause fails. The clauses test the row's
                                    // grade against XIAOXUE and ZHONGXUE given intentGrade, grades
                                    // and names for certain custom ISBN values and categories, and
                                    // the subject against ZD_ZX.
                                    continue;
                                }

                                // Rows whose typeName gives a usable typeStr are kept as they are;
                                // other rows survive only when their fileType equals one of two
                                // values, and then get a fixed typeStr.
                                if (!TextUtils.isEmpty(typeStr) && !"".equals(typeStr)) {
                                    HashMap<String, String> temp = new HashMap<String, String>();
                                    temp.put("", newUnid);
                                    temp.put("fileName", name);
                                    temp.put("fileSize", fileSize);
                                    temp.put("typeStr", typeStr);
                                    temp.put("subjectStr", subjectStr);
                                    temp.put("gradeAnStr", gradeAnStr);
                                    temp.put("imageUrl", imageUrl);
                                    temp.put("fileType", typeName);
                                    temp.put("publishStr", publishStr);
                                    temp.put("bookId", bookId);
                                    list.add(temp);
                                } else {
                                    // The two fileType branches build the same map and differ only
                                    // in the fixed typeStr they store.
                                    if("".equals(typeName)){
                                        HashMap<String, String> temp = new HashMap<String, String>();
                                        temp.put("", newUnid);
                                        temp.put("fileName", name);
                                        temp.put("fileSize", fileSize);
                                        temp.put("typeStr", "");
                                        temp.put("subjectStr", subjectStr);
                                        temp.put("gradeAnStr", gradeAnStr);
                                        temp.put("imageUrl", imageUrl);
                                        temp.put("fileType", typeName);
                                        temp.put("publishStr", publishStr);
                                        temp.put("bookId", bookId);
                                        list.add(temp);
                                    }else if("".equals(typeName)){
                                        HashMap<String, String> temp = new HashMap<String, String>();
                                        temp.put("", newUnid);
                                        temp.put("fileName", name);
                                        temp.put("fileSize", fileSize);
                                        temp.put("typeStr", "");
                                        temp.put("subjectStr", subjectStr);
                                        temp.put("gradeAnStr", gradeAnStr);
                                        temp.put("imageUrl", imageUrl);
                                        temp.put("fileType", typeName);
                                        temp.put("publishStr", publishStr);
                                        temp.put("bookId", bookId);
                                        list.add(temp);
                                    }

                                }
                            }
                            // Page 0 replaces the rows and later pages append; tips appears only
                            // when the adapter ends empty.
                            if(pagePosition == 0){
                                adapter.updateData(list);
                            } else {
                                adapter.appendData(list);
                            }if (adapter.getItemCount() > 0) {
                                tips.setVisibility(View.GONE);
                            } else {
                                tips.setVisibility(View.VISIBLE);
                            }


                            FileDownloadLog.d(this, "list = " + adapter.getDataSet().size());
                            // Same continuation rule as searchbBook: held rows below totalCount
                            // and (pagePosition + 1) * 50 below totalCount; otherwise onFailure
                            // tells the wrapper paging is over.
                            if(adapter.getDataSet().size() < total && (pagePosition + 1) * 50 < total ){
                                if(callback != null ){
                                    callback.onSuccess();
                                    // Scrolls to the start of the page just loaded, counting 50
                                    // rows per earlier page.
                                    mRecyclerView.scrollToPosition((pagePosition)*50);
                                }
                            } else{
                                if(callback!=null){
                                    callback.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        searchFinished();
                    }
                });
    }

    /**
     * Search for one category label: up to 200 rows per page, sorted with grade first by default,
     * falling back to searchMnkcOss on any error except cancellation.
     */
    private void searchMnkc(final int pagePosition, final ILoadCallback callback) {
        String urlfirst = "http://api.vendor.example/api/jxwdownload/search2?a=1";
        if("".equals(DemoApplication.customISBN)){
            urlfirst = urlfirst.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        HashMap grade_temp = (HashMap) grade_pop.getPullDown().getTag();
        HashMap press_temp = (HashMap) press_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String grade_name = (String) grade_temp.get("");
        String press_id = (String) press_temp.get("");
        if (!"-1".equals(category_id)) {
            urlfirst += "&fileType=" + category_id;
        }
        if (!"-1".equals(subject_id)) {
            urlfirst += "&subjectName=" + subject_temp.get("item");
        }
        if (!"-1".equals(grade_name)) {
            urlfirst += "&gradeName=" + grade_temp.get("item");
        }
        if (!"-1".equals(press_id)) {
            urlfirst += "&publisherId=" + press_id;
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            urlfirst += "" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            urlfirst += "&series=" + DemoApplication.Series;
        }
        // Default sort makes grade the primary key (sidx), publisher second and subject third; for
        // one subject label, subject becomes primary and grade third.
        String sort = "&sidx2=a.publish_company_id&order2=asc&sidx=a.grade_id&order=asc&sidx3=a.subject_id&order3=asc" ;
        if(!"-1".equals(subject_id)){
            if("".equals(subject_temp.get("item"))){
                sort = "&sidx2=a.publish_company_id&order2=asc&sidx3=a.grade_id&order3=asc&sidx=a.subject_id&order=asc";
            }else {
                sort = "&sidx2=a.publish_company_id&order2=asc&sidx=a.grade_id&order=asc&sidx3=a.subject_id&order3=asc";
            }
        }
        // With no grade chosen, the device grade is appended only for two fixed values, as in the
        // other builders.
        if("-1".equals(grade_name)){// 没选年级 需要带上年级过滤
            if(! "".equals(intentGrade) && ! "".equals(intentGrade)){
            }else {
                sort = sort + "&gradeName=" + intentGrade;
            }
        }
        urlfirst = urlfirst+sort;
        urlfirst +="&version=2";

        // Page size here is 200, four times the general search: pagePosition 2 asks for page 3,
        // rows 401 to 600.
        final String url_finaltemp = urlfirst + "&page=" + (pagePosition + 1) + "&limit=" + 200;
        // Cancels any tagged request, including an earlier search, so only this request's callback
        // updates the adapter.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("", "searchmnkc = " + url_finaltemp);
        OkHttpUtils.get()//
                .tag(this)
                .url(url_finaltemp)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // OkHttp reports a call stopped by cancelTag with the message "Canceled";
                        // only other errors fall back to the OSS request.
                        if(! "Canceled".equals(e.getMessage())){
                            searchMnkcOss(pagePosition, callback);
                        }
                        Log.e("", "onError =" + e.getMessage());
                        // Runs even when the fallback has been started, so the overlay hides and
                        // isSearch clears while searchMnkcOss is still in flight.
                        searchFinished();
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        Log.e("", "response 4= " + response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject data = root.getJSONObject("data");
                            JSONArray array = data.getJSONArray("list");
                            int totalCount = data.getInt("totalCount");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            // An empty page skips mapping entirely and goes to the branch that
                            // decides whether the list must be cleared.
                            if (array.length() > 0) {

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject row = array.getJSONObject(i);
                                    String id = row.optString("");
                                    String name = row.optString("fileName");
                                    String fileSize = row.optString("fileSize");
                                    String typeStr = row.optString("typeStr");
                                    String imageUrl = row.optString("imageUrl");
                                    String typeName = row.optString("fileType");
                                    String publishStr = row.optString("publishStr");
                                    String bookId = row.optString("bookId");
                                    String subjectStr = row.optString("subjectStr");
                                    String gradeAnStr = row.optString("gradeAnStr");

                                    // Drops rows outside the device's grade range when intentGrade
                                    // equals one of two fixed values.
                                    if(("".equals(intentGrade) && ! isInList(gradeAnStr, XIAOXUE))
                                            ||  ("".equals(intentGrade) && ! isInList(gradeAnStr, ZHONGXUE)))
                                        continue;
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("", id);
                                    // When typeStr equals one fixed value, the first match of
                                    // pattern is cut from the file name; otherwise the name is
                                    // kept as it is.
                                    if(!"".equals(typeStr)){
                                        item.put("fileName", name);
                                    }else {
                                        // Only the first match is removed, through String.replace,
                                        // which also removes any later copies of that same matched
                                        // text.
                                        Matcher matcher = pattern.matcher(name);
                                        if(matcher.find()){
                                            String matched = matcher.group();

                                            item.put("fileName", name.replace(matched, ""));
                                        }else {
                                            item.put("fileName", name);
                                        }
                                    }
                                    item.put("fileSize", fileSize);
                                    item.put("typeStr", typeStr);
                                    item.put("subjectStr", subjectStr);
                                    item.put("gradeAnStr", gradeAnStr);
                                    item.put("imageUrl", imageUrl);
                                    item.put("fileType", typeName);
                                    item.put("publishStr", publishStr);
                                    item.put("bookId", bookId);
                                    list.add(item);
                                }
                                // Page 0 replaces the rows and returns the pager to its first
                                // page; later pages append.
                                if (pagePosition == 0) {
                                    adapter.updateData(list);
                                    mLayoutManager.scrollToPage(0);
                                } else {
                                    adapter.appendData(list);
                                }

                                Log.e("", "pagePosition = " + pagePosition);
                                Log.e("", "list = " + adapter.getDataSet().size() + "" + (pagePosition + 0) + ",total =" + adapter.getDataSet().size());
                                // Paging continues while fewer rows are held than totalCount and
                                // pagePosition + 1 is below totalCount. With totalCount 450, page
                                // 0 leaves 200 < 450 and 1 < 450, so onSuccess.
                                if (adapter.getDataSet().size() < totalCount && (pagePosition + 1) < totalCount) {
                                    if (callback != null) {
                                        mLayoutManager.scrollToPosition((pagePosition + 0) * 200 - 1);
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            } else {
                                // An empty page with totalCount 0 clears the list; an empty page
                                // with a positive count keeps the rows and only ends paging.
                                if (totalCount == 0) {
                                    adapter.updateData(null);
                                    Log.e("","adapter.updateData(null) getItemCount" + adapter.getItemCount() );
                                }
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                            // Unless there are rows and a positive totalCount, tips is shown and
                            // the adapter is emptied.
                            if (adapter.getItemCount() > 0 && totalCount > 0  ) {
                                tips.setVisibility(View.GONE);
                                Log.e("","tips.setVisibility(View.GONE) total=" + totalCount +
                                                "adapter.getItemCount() = " + adapter.getItemCount());
                            } else {
                                tips.setVisibility(View.VISIBLE);
                                adapter.updateData(null);
                                Log.e("","tips.setVisibility(View.VISIBLE) total=" + totalCount +
                                        "adapter.getItemCount() = " + adapter.getItemCount());
                            }
                        } catch (JSONException e) {
                            Log.e("", "JSONException = " + e.getMessage());
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        searchFinished();
                    }
                });
    }
    /**
     * OSS fallback for searchMnkc with the same URL; errors only end the search and no further
     * fallback follows.
     */
    private void searchMnkcOss(final int pagePosition, final ILoadCallback callback) {
        String urlfirst = "http://api.vendor.example/api/jxwdownload/search2?a=1";
        if("".equals(DemoApplication.customISBN)){
            urlfirst = urlfirst.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        HashMap category_temp = (HashMap) category_pop.getPullDown().getTag();
        HashMap subject_temp = (HashMap) subject_pop.getPullDown().getTag();
        HashMap grade_temp = (HashMap) grade_pop.getPullDown().getTag();
        HashMap press_temp = (HashMap) press_pop.getPullDown().getTag();
        String category_id = (String) category_temp.get("");
        String subject_id = (String) subject_temp.get("");
        String grade_name = (String) grade_temp.get("");
        String press_id = (String) press_temp.get("");
        if (!"-1".equals(category_id)) {
            urlfirst += "&fileType=" + category_id;
        }
        if (!"-1".equals(subject_id)) {
            urlfirst += "&subjectName=" + subject_temp.get("item");
        }
        if (!"-1".equals(grade_name) ) {
            urlfirst += "&gradeName=" + grade_temp.get("item");
        }
        if (!"-1".equals(press_id)) {
            urlfirst += "&publisherId=" + press_id;
        }
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            urlfirst += "" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            urlfirst += "&series=" + DemoApplication.Series;
        }
        String sort = "&sidx2=a.publish_company_id&order2=asc&sidx=a.grade_id&order=asc&sidx3=a.subject_id&order3=asc" ;
        if(!"-1".equals(subject_id)){
            if("".equals(subject_temp.get("item"))){
                sort = "&sidx2=a.publish_company_id&order2=asc&sidx3=a.grade_id&order3=asc&sidx=a.subject_id&order=asc";
            }else {
                sort = "&sidx2=a.publish_company_id&order2=asc&sidx=a.grade_id&order=asc&sidx3=a.subject_id&order3=asc";
            }

        }
        if("-1".equals(grade_name)){// 没选年级 需要带上年级过滤
            if(! "".equals(intentGrade) && ! "".equals(intentGrade)){
            }else {
                sort = sort + "&gradeName=" + intentGrade;
            }
        }
        urlfirst = urlfirst+sort;
        urlfirst +="&version=2";
        // Same 200-row pages as searchMnkc, numbered from 1.
        final String url_finaltemp = urlfirst + "&page=" + (pagePosition + 1) + "&limit=" + 200;
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("", "search = " + url_finaltemp);
        OkHttpUtils.get()//
                .tag(this)
                .url(url_finaltemp)
                .build()//
                .connTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // The overlay hides and isSearch clears on any error here, since there is
                        // no further fallback.
                        searchFinished();
                        Log.e("", "onError =" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int requestId) {
                        Log.e("", "response 2= " + response);
                        try {
                            JSONObject root = new JSONObject(response);
                            JSONObject data = root.getJSONObject("data");
                            JSONArray array = data.getJSONArray("list");
                            int totalCount = data.getInt("totalCount");
                            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject row = array.getJSONObject(i);
                                    String id = row.optString("");
                                    String name = row.optString("fileName");
                                    String fileSize = row.optString("fileSize");
                                    String typeStr = row.optString("typeStr");
                                    String imageUrl = row.optString("imageUrl");
                                    String typeName = row.optString("fileType");
                                    String publishStr = row.optString("publishStr");
                                    String bookId = row.optString("bookId");
                                    String subjectStr = row.optString("subjectStr");
                                    String gradeAnStr = row.optString("gradeAnStr");

                                    if(("".equals(intentGrade) && ! isInList(gradeAnStr, XIAOXUE))
                                            ||  ("".equals(intentGrade) && ! isInList(gradeAnStr, ZHONGXUE)))
                                        continue;
                                    HashMap<String, String> item = new HashMap<String, String>();
                                    item.put("", id);
                                    if(!"".equals(typeStr)){
                                        item.put("fileName", name);
                                    }else {
                                        Matcher matcher = pattern.matcher(name);
                                        if(matcher.find()){
                                            String matched = matcher.group();

                                            item.put("fileName", name.replace(matched, ""));
                                        }else {
                                            item.put("fileName", name);
                                        }
                                    }
                                    item.put("fileSize", fileSize);
                                    item.put("typeStr", typeStr);
                                    item.put("subjectStr", subjectStr);
                                    item.put("gradeAnStr", gradeAnStr);
                                    item.put("imageUrl", imageUrl);
                                    item.put("fileType", typeName);
                                    item.put("publishStr", publishStr);
                                    item.put("bookId", bookId);
                                    list.add(item);
                                }
                                if (pagePosition == 0) {
                                    adapter.updateData(list);
                                    mLayoutManager.scrollToPage(0);
                                } else {
                                    adapter.appendData(list);
                                }
                                Log.e("", "list = " + adapter.getDataSet().size() + "" + pagePosition);
                                // Same continuation rule as searchMnkc; the scroll target here
                                // counts 50 rows per earlier page.
                                if (adapter.getDataSet().size() < totalCount && (pagePosition + 1) < totalCount ) {
                                    if (callback != null) {
                                        mLayoutManager.scrollToPosition(pagePosition * 50 - 1);
                                        callback.onSuccess();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            } else {
                                if (totalCount == 0) {
                                    adapter.updateData(null);
                                }
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }
                            // Only the adapter's row count decides here; an empty adapter shows
                            // tips and is cleared.
                            if (adapter.getItemCount() > 0 ) {
                                tips.setVisibility(View.GONE);
                            } else {
                                tips.setVisibility(View.VISIBLE);
                                adapter.updateData(null);
                            }
                        } catch (JSONException e) {
                            Log.e("", "JSONException = " + e.getMessage());
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                        searchFinished();
                    }
                });
    }

    /**
     * Entry point for every new query: shows the overlay, cancels requests tagged with this
     * activity, resets the wrapper's paging and asks it for page 0. isSearch is set before the
     * request so the delayed handler does not start a second search.
     */
    @Override
    public void search() {
        rl_loading.setVisibility(View.VISIBLE);
        // Cancels any search still in flight before the paging state is reset.
        OkHttpUtils.getInstance().cancelTag(this);
        mAdapter.resetPage();
        isSearch = true;
        Log.e("", "requestData");
        mAdapter.requestData(0, null);
    }

    /**
     * Wrapper callback for one page: pagePosition counts from 0, and callback is told onSuccess
     * when more pages exist and onFailure when paging ends.
     */
    @Override
    public void load(int pagePosition, String key, ILoadCallback callback) {
        Log.e("", "pagePosition = " + pagePosition);
        search(pagePosition, key, callback);
    }

    /**
     * Forwards results to the generated dispatcher, which calls the granted, denied or never-ask
     * method.
     */
    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Granting all three permissions needs no further action; the method is the dispatcher's grant
     * target.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    void getWriteStorage() {
    }

    /**
     * A denied request shows a dialog that cannot be cancelled; its button finishes the activity.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    void storageDenied() {
        new AlertDialog.Builder(this)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否打开")
                .show();
    }

    /**
     * Same dialog as storageDenied for a never-ask-again answer; its button also finishes the
     * activity.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    })
    void storageNeverAsk() {
        new AlertDialog.Builder(this)
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否打开")
                .show();

    }

    /**
     * Called by the wrapper when no more pages exist; shows the end-of-list label.
     */
    @Override
    public void onNomoreCallback() {
        tv_last_item.setVisibility(View.VISIBLE);
    }

    /**
     * Two-step preset load. The first GET, sent with the app token header, returns an encoded list
     * URL under data.url; CommonUtil.decryptUrl turns it into the list address, and the second GET
     * returns a JSON array of files. Each file gets an id and a download path next to menu.json,
     * and the list is sorted by file name.
     */
    void search_preset(final int pagePosition, final ILoadCallback callback) {
        String urlbasic = "http://api.vendor.example/api/jwfd/baseapp/url";
        if("".equals(DemoApplication.customISBN)){
            urlbasic = urlbasic.replace("http://api.vendor.example", "http://api-alt.vendor.example");
        }
        // The request goes to presetType's menu.json. Each file's download path is this same URL
        // with menu.json replaced by the file name, so a file a.mp3 turns …/menu.json into
        // …/a.mp3.
        urlbasic+= "" + presetType+"/menu.json";
        final String urlfinal = urlbasic;
        Log.e("", "search_preset url 2= " + urlfinal);
        // No connTimeOut is set here, so the library's default connect timeout applies to both
        // preset requests.
        OkHttpUtils.get().addHeader("token", DemoApplication.getInstance().mToken)
                .tag(this)
                .url(urlfinal)
                .build()
                .execute( new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("", "onError e= " + e);
                        searchFinished();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("", "response1112 = " + response);
                        JSONObject jsonObject = null;
                        try {
                            try {
                                jsonObject = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // optJSONObject returns null when data is missing, and a failed parse
                            // leaves jsonObject null; either way the outer catch logs and the
                            // search still finishes.
                            String  url = jsonObject.optJSONObject("data").optString("url");
                            if(!TextUtils.isEmpty(url)){
                                try {
                                    // The decrypted address is only logged and fetched; a failure
                                    // to decrypt is caught below and no list request is made.
                                    String  gzurl = CommonUtil.decryptUrl(url);
                                    Log.e("",gzurl);
                                    // tag(this) here refers to the anonymous callback, not the
                                    // activity, so cancelTag(this) in search() does not cancel
                                    // this second request.
                                    OkHttpUtils.get().addHeader("token", DemoApplication.getInstance().mToken)
                                            .tag(this)
                                            .url(gzurl)
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e, int id) {

                                                }

                                                @Override
                                                public void onResponse(String response, int id) {
                                                    List<HashMap<String,String>> list = new ArrayList<>();
                                                    Log.e("gz_response",response);
                                                    try {
                                                        JSONArray array = new JSONArray(response);
                                                        int totalCount = array.length();
                                                        Log.e("",""+array.length() +",total="+ totalCount);
                                                        for (int i = 0 ; i < array.length();i++) {
                                                            JSONObject temp = array.getJSONObject(i);
                                                            String  newId = temp.optString("");
                                                            String  fileName = temp.optString("filename");
                                                            String  fileSize = temp.optString("filesize");
                                                            // Files without an id get one from size plus
                                                            // string2Ascii of the name: size 1000 and name "ab"
                                                            // give 1000 + 195 = "1195". A non-numeric size
                                                            // throws, and the catch below abandons the whole
                                                            // list.
                                                            if(TextUtils.isEmpty(newId)){
                                                                int  filesize = Integer.parseInt(fileSize);
                                                                int  fileNameSum = string2Ascii(fileName);
                                                                newId = String.valueOf(filesize + fileNameSum);
                                                            }
                                                            // Every file path comes from the first request's
                                                            // URL, not from the decrypted list address.
                                                            String fileUrl = urlfinal.replace("menu.json",fileName ) ;
                                                            HashMap<String ,String > hashMap = new HashMap<>();
                                                            hashMap.put("",newId);
                                                            hashMap.put("typeStr","");
                                                            hashMap.put("fileName",fileName);
                                                            hashMap.put("fileSize",fileSize);
                                                            hashMap.put("subjectStr",presetType);
                                                            hashMap.put("filePath",fileUrl);
                                                            list.add(hashMap);
                                                        }
                                                        // Sorts by file name with the collation rules of
                                                        // Locale.CHINA before display, so the order does not
                                                        // depend on the server's.
                                                        Collections.sort(list, new Comparator<HashMap<String,String>>() {
                                                            @Override
                                                            public int compare(HashMap<String, String> h1, HashMap<String, String> h2) {
                                                                return Collator.getInstance(Locale.CHINA).compare(h1.get("fileName"),h2.get("fileName"));
                                                            }
                                                        });

                                                        // Page 0 replaces the rows and later pages append
                                                        // the same sorted list; tips shows only when nothing
                                                        // is held.
                                                        if(pagePosition == 0){
                                                            adapter.updateData(list);
                                                        } else {
                                                            adapter.appendData(list);
                                                        }if (adapter.getItemCount() > 0) {
                                                            tips.setVisibility(View.GONE);
                                                        } else {
                                                            tips.setVisibility(View.VISIBLE);
                                                        }
                                                        FileDownloadLog.d(this, "list = " + adapter.getDataSet().size());
                                                        // The whole list arrives at once, so onSuccess needs
                                                        // more than 50 entries and fewer held rows than the
                                                        // array holds; once the rows are in the adapter,
                                                        // later pages end paging.
                                                        if(adapter.getDataSet().size() < totalCount && 50 < totalCount ){
                                                            if(callback != null ){
                                                                callback.onSuccess();
                                                                mRecyclerView.scrollToPosition(0);
                                                            }
                                                        } else{
                                                            if(callback!=null){
                                                                callback.onFailure();
                                                            }
                                                        }


                                                    } catch (Exception e) {

                                                    }

                                                }
                                            });
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Runs as soon as the first response is handled, before the second request
                        // answers, so the overlay hides while the list may still be loading.
                        searchFinished();
                    }
                });
    }
}
