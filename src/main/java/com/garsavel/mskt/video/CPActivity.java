/*
 * Lists downloadable files of one file type for the subject 英语, filtered by publisher and grade,
 * in a paged grid that loads more pages as the user scrolls. Each list comes from a server
 * request: grades, subjects, publishers and the file list itself. When a request fails it is
 * retried once as a fallback variant, and only that variant's failure shows a toast. The selected
 * publisher (mpress_id) and grade name (mgrade_id) are fields that every URL builder reads, and
 * the radio-button filter panel writes them before calling search(). search() resets
 * LoadMoreAdapterWrapper, which calls back into load() for each page; responses replace or append
 * rows in MyAdapter. Startup fetches publishers and grades, and a successful platform-signature
 * check fetches them again and runs a search.
 */
package com.garsavel.mskt.video;

import android.Manifest;
import android.app.Activity;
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
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gcssloop.widget.PagerConfig;
import com.gcssloop.widget.PagerGridLayoutManager;
import com.gcssloop.widget.PagerGridSnapHelper;
import com.welsara.engine.platsign.PlatSignatureWrapper;
import com.garsavel.mskt.filelist.utils.FlowRadioGroup;
import com.garsavel.mskt.video.adapter.ILoadCallback;
import com.garsavel.mskt.video.adapter.LoadMoreAdapterWrapper;
import com.garsavel.mskt.video.adapter.MyAdapter;
import com.garsavel.mskt.video.adapter.Onload;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.PullDownMenu;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * PermissionsDispatcher generates CPActivityPermissionsDispatcher from this annotation. The
 * activity is also the page listener of the grid, the search target of the pull-down menus, and
 * the Onload source that feeds pages to the load-more wrapper.
 */
@RuntimePermissions
public class CPActivity extends Activity implements PagerGridLayoutManager.PageListener, PullDownMenu.Search, Onload {

    /**
     * Lays out mRows by mColumns items per page. It is attached to mRecyclerView only inside the
     * post() in onCreate, after the view has been measured.
     */
    private PagerGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    /**
     * Holds the result rows. mAdapter wraps it, and search() replaces its data while later pages
     * are appended to it.
     */
    private MyAdapter adapter;
    private TextView tips;
    /**
     * Cached for the whole process. getMac fills it on the first call that finds a connection
     * info, and later calls return the cached value.
     */
    public static String mac = null;
    /**
     * Shared by the receiver and onCreate. Null means DiskUtils.getNetIp should be called again,
     * and the receiver sets it back to null whenever the network drops.
     */
    public static String ip = null;
    /**
     * Read from Settings.System in onCreate, so it is null when that setting is absent.
     */
    public static String apkIsbn;
    /**
     * Read from Settings.System in onCreate and overwritten with the verifier's series once the
     * signature check authorizes the app.
     */
    public static String seris;
    /**
     * Read from Settings.System and then replaced by the verifier's value. When it equals "xxkt",
     * the grade and subject requests add an extra merchant parameter.
     */
    public static String customIsbn;


    private ImageView iv_choose_subject;
    private ImageView iv_choose_grade;
    private ImageView iv_choose_press;
    private TextView tv_choose_subject;
    private TextView tv_choose_grade;
    private TextView tv_choose_press;
    private FlowRadioGroup grade_content;
    private Button choose;
    private RadioGroup subject_content2;
    private RadioGroup grade_content2;
    private ScrollView scroll_content;
    private RelativeLayout buttom;
    private Button reset, confirm;
    /**
     * Tracks which arrow image the choose button shows. Each click flips it, independently of
     * whether the panel is actually open.
     */
    private boolean isUp;
    /**
     * Set after the first click on the choose button has added the grade, subject or press
     * buttons. This stops later clicks from adding the same buttons again.
     */
    boolean isReady;
    private FlowRadioGroup subject_content;
    private RadioGroup press_content;
    private ImageView chosee_image;
    private TextView tv_last_item;

    /**
     * A page holds mRows times mColumns items, 2 x 2 = 4.
     */
    private int mRows = 2;
    private int mColumns = 2;
    private int mTotal = 0;
    /**
     * Updated by onPageSelect with the index of the page the grid snapped to.
     */
    private int mCurrent = 0;

    /**
     * Subject name from the intent. getSubject and getSubjectOSS compare server names against it
     * to choose the preselected entry.
     */
    private String mSubject;
    /**
     * Grade name from the intent. getGrade compares server names against it, and it labels the
     * grade menu when it is not empty.
     */
    private String mGrade;
    /**
     * Server id of the subject whose name equals mSubject. When getGrade finishes it runs search()
     * only if this is set, and getSubject does the same with gradeID.
     */
    private String subjectID;
    private String gradeID;
    Intent intent;
    String mcategory_id;
    LoadMoreAdapterWrapper mAdapter;
    PullDownMenu subject_pop;
    PullDownMenu grade_pop;
    PullDownMenu press_pop;

    /**
     * Each of these three lists starts with its "all" map, whose id is "-1". The pull-down click
     * handlers treat a size below 2 as "not loaded yet".
     */
    List<HashMap<String, String>> subjectList;
    List<HashMap<String, String>> gList;
    List<HashMap<String, String>> pressList;

    /**
     * The "all" entries. They are re-added at index 0 each time a response rebuilds the matching
     * list, and they are also the initial tags of the pull-down menus.
     */
    HashMap subjectmap;
    HashMap grademap;
    HashMap pressmap;

    private int mRequestCode;
    private PlatSignatureWrapper mPlatformSignature = null;
    /**
     * Grade tag written when a button created by addItem is clicked; "全部年级" is its default.
     */
    String grade_id = "全部年级";
    String msubject_id = "全部科目";
    /**
     * Selected grade name. search adds it as gradeName unless it is "-1" or "全部年级", and addItem
     * and addGrade pre-check the button whose text equals it.
     */
    String mgrade_id = "全部年级";
    /**
     * Text of the selected publisher, shown in tv_choose_press. It keeps its old value when a
     * press click fails to parse the id.
     */
    String mpress_str = "全部出版社";
    /**
     * Which filter list is open: -1 for none, 2 for publishers, 3 for grades. setChooseVisibile
     * shows the filter panel whenever it is above 0.
     */
    private int choose_item = -1;
    /**
     * Reacts to connectivity broadcasts. On a connected Wi-Fi or mobile network it asks for the
     * net IP if none is known, and on no or disconnected network it clears ip so the next
     * connection fetches it again. Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                //获取ConnectivityManager对象
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                FileDownloadLog.d(this, "CONNECTIVITY_ACTION");
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.isConnected()) {
                        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            // Only asks when ip is unknown, so repeated broadcasts on the same
                            // connection do not repeat the request.
                            if (ip == null) {
                                DiskUtils.getNetIp();
                            }
                            FileDownloadLog.d(this, "当前WiFi连接可用 ");
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            FileDownloadLog.d(this, "当前移动网络连接可用 ");
                            if (ip == null) {
                                DiskUtils.getNetIp();
                            }
                        }
                    } else {
                        FileDownloadLog.d(this, "当前没有网络连接，请确保你已经打开网络 ");
                        // Clearing ip here makes the next CONNECTIVITY_ACTION with a connected
                        // network call getNetIp again.
                        ip = null;
                    }
                } else {
                    FileDownloadLog.d(this, "当前没有网络连接，请确保你已经打开网络 ");
                    ip = null;
                }

            }
        }
    };

    /**
     * Returns the cached MAC, or reads it from the Wi-Fi connection info on the first successful
     * call. It stays null while WifiManager or its connection info is unavailable, and then the
     * next call tries again.
     */
    public static String getMac(Context context) {
        if (mac == null) {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            if (wifi == null)
                info = null;
            else
                info = wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        }
        return mac;
    }

    /**
     * The single View parameter matches the signature Android requires for handlers named in a
     * layout's onClick attribute.
     */
    public void downManger(View view){
        startActivity(new Intent(this, DownManagerActivity.class));
    }
    public void moveBack(View view){
        this.finish();
    }
    public void exit(View view){
        this.finish();
    }


    /**
     * Builds one filter button from a map. The text comes from "item" and the tag from "id", and
     * click handlers later read that tag as the selected value. The transparent button drawable
     * hides the radio circle, so only the background selector shows whether it is checked.
     */
    public RadioButton setButtonAttr(HashMap<String, String> hashMap) {
        RadioButton redioButton = new RadioButton(this);
        redioButton.setBackgroundResource(R.drawable.redio_button_xml);
        redioButton.setTextColor(getResources().getColorStateList(R.color.item_text_selector));
        int height = (int) getResources().getDimension(R.dimen.button_height);
        int width = (int) getResources().getDimension(R.dimen.button_width);
        redioButton.setHeight(height);
        redioButton.setWidth(width);
        redioButton.setTextSize(24);
        redioButton.setGravity(Gravity.CENTER);
        redioButton.setText(hashMap.get("item"));
        redioButton.setTag(hashMap.get("id"));
        redioButton.setPadding(0, 15, 0, 15);
        redioButton.setButtonDrawable(android.R.color.transparent);
        return redioButton;
    }

    /**
     * Adds one button per map to a flow group with 10 px right and 20 px bottom margins. Only for
     * gList, the entry whose text equals mgrade_id starts checked and is remembered in grade_list.
     * Clicking a button stores its tag in grade_id.
     */
    public void addItem(List<HashMap<String, String>> list, FlowRadioGroup content) {
        for (HashMap<String, String> hashMap : list) {
            final RadioButton button = setButtonAttr(hashMap);
            RadioGroup.LayoutParams Params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            Params.setMargins(0, 0, 10, 20);
            content.addView(button, Params);
            // The list == gList check compares references, so a subject list whose item happens to
            // equal the grade name is never pre-checked.
            if (hashMap.get("item").equals(mgrade_id) && list == gList) {
                // Every pre-checked button gets id -1, so check(getId()) is given -1. The
                // following setChecked(true) is what marks this button as checked.
                button.setId(-1);
                content.check(button.getId());
                button.setChecked(true);
                grade_list.add(button);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // For grade maps the tag is the grade name, because getGrade stores the
                        // name under "id", or "-1" for the all entry. If reading the tag throws,
                        // grade_id keeps its previous value.
                        grade_id = view.getTag().toString();
                    } catch (Exception e) {

                    }
                    button.setChecked(true);
                }
            });
        }
    }

    /**
     * Runs AutoSize's global density conversion before each lookup, so dimensions such as
     * button_height are returned for the adapted density.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal((super.getResources()));
        return super.getResources();
    }

    /**
     * Reads the extras before super.onCreate. It then wires the filter panel, starts the publisher
     * and grade requests, sets up the menus, permissions, network receiver and verifier, and
     * finally configures the paged grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        intent = getIntent();
        mcategory_id = intent.getStringExtra("category_id");
        // The same grade extra seeds both mgrade_id, used by search, and grade_id. Without the
        // extra both fall back to "全部年级", meaning no grade filter.
        mgrade_id = intent.getStringExtra("grade");
        grade_id = intent.getStringExtra("grade");
        if (grade_id == null) {
            grade_id = "全部年级";
            mgrade_id = "全部年级";
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mskt_main);

        tips = (TextView) findViewById(R.id.tips);
        grade_content = (FlowRadioGroup) findViewById(R.id.grade_content);

        press_content = (RadioGroup) findViewById(R.id.press_content);

        subject_content2 = (RadioGroup) findViewById(R.id.subject_content2);
        grade_content2 = (RadioGroup) findViewById(R.id.grade_content2);
        choose = (Button) findViewById(R.id.choose);
        chosee_image = findViewById(R.id.choose_image);
        chosee_image.setBackgroundResource(R.drawable.down_up);
        isUp = true;
        scroll_content = (ScrollView) findViewById(R.id.scroll_content);
        buttom = (RelativeLayout) findViewById(R.id.butoom);
        reset = (Button) findViewById(R.id.reset);
        confirm = (Button) findViewById(R.id.confirm);
        subject_content = findViewById(R.id.subject_content);

        // Confirm closes the panel, shows the grid again and searches with the current mpress_id
        // and mgrade_id.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.setVisibility(View.VISIBLE);
                scroll_content.setVisibility(View.GONE);
                buttom.setVisibility(View.GONE);
                search();
            }
        });
        // The choose button flips the arrow and, on its first use, fills the panel once according
        // to mcategory_id. It then toggles between the grid and the panel.
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUp) {
                    chosee_image.setBackgroundResource(R.drawable.up);
                    isUp = false;
                } else {
                    chosee_image.setBackgroundResource(R.drawable.down_up);
                    isUp = true;
                }

                // With category "4", the first block adds the grade and press buttons and sets
                // isReady. The else branch below therefore only hides category_sum for that
                // category.
                if (mcategory_id.equals("4")) {
                    findViewById(R.id.category_sum).setVisibility(View.GONE);
                    findViewById(R.id.subject_sum).setVisibility(View.GONE);
                    reset.setVisibility(View.GONE);
                    confirm.setLeft(20);
                    if (!isReady) {
                        addItem(gList, grade_content);
                        addPress();
                        isReady = true;
                    }


                }

                if (mcategory_id.equals("5") || mcategory_id.equals("6")) {
                    findViewById(R.id.category_sum).setVisibility(View.GONE);
                    if (!isReady) {
                        addItem(gList, grade_content);
                        // getSubject and getSubjectOSS answer asynchronously. addItem on the next
                        // lines therefore adds only what subjectList holds at this moment, at
                        // least the "all" entry created in onCreate.
                        getSubject();
                        getSubjectOSS();
                        Log.e("dddd", "subjectList" + subjectList);
                        addItem(subjectList, subject_content);
                        isReady = true;
                    }
                } else {
                    findViewById(R.id.category_sum).setVisibility(View.GONE);
                    if (!isReady) {
                        addItem(gList, grade_content);
                        addItem(subjectList, subject_content);
                        isReady = true;
                    }

                }

                // The panel's current visibility decides the direction. If it is hidden, the grid
                // is hidden and the panel with its bottom buttons is shown, and the reverse
                // otherwise.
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
        // The subject is fixed to 英语, the same value every file, publisher and grade request sends
        // as subjectName or subjectId.
        tv_choose_subject.setText("英语");
        Log.d("dz","iv_choose_subject init");
        // The subject arrow only logs. The text and its container forward their clicks to it
        // through callOnClick, so all three behave the same.
        iv_choose_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("dz","iv_choose_subject click");
            }
        });
        tv_choose_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_subject.callOnClick();
            }
        });

        findViewById(R.id.ll_tv_choose_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_subject.callOnClick();
            }
        });

        // Shows only the publisher list and passes index 2 to setChooseVisibile. Clicking it again
        // while it is open closes the panel.
        iv_choose_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subject_content2.setVisibility(View.GONE);
                press_content.setVisibility(View.VISIBLE);
                grade_content2.setVisibility(View.GONE);
                setChooseVisibile(choose_item, iv_choose_press, 2);
            }
        });
        tv_choose_press.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_press.callOnClick();
            }
        });
        // Shows only the grade list and uses index 3, with the same open and close toggling as the
        // publisher arrow.
        iv_choose_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subject_content2.setVisibility(View.GONE);
                press_content.setVisibility(View.GONE);
                grade_content2.setVisibility(View.VISIBLE);
                setChooseVisibile(choose_item, iv_choose_grade, 3);
            }
        });

        tv_choose_grade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_choose_grade.callOnClick();
            }
        });


        // Both requests start before subjectList, gList and pressList are created further down.
        // Their response handlers fill those lists, so the lists must exist by the time a response
        // is handled.
        getPress();
        getGrade();
        apkIsbn = Settings.System.getString(getContentResolver(), "apkIsbn");
        seris = Settings.System.getString(getContentResolver(), "seris");
        customIsbn = Settings.System.getString(getContentResolver(), "customIsbn");

        subject_pop = findViewById(R.id.subject_pop);
        grade_pop = findViewById(R.id.grade_pop);
        press_pop = findViewById(R.id.press_pop);
        PullDownMenu category_pop = findViewById(R.id.category_pop);
        category_pop.setTitle("口语测评");
        // subject_pop and pullDownMenu are found by the same id, so they refer to the same menu.
        PullDownMenu pullDownMenu = findViewById(R.id.subject_pop);
        pullDownMenu.setTitle("英语");

        // The generated dispatcher requests the three permissions declared on storageNeed. Denial
        // or "never ask again" leads to the dialogs at the end of the class, which finish the
        // activity.
        CPActivityPermissionsDispatcher.storageNeedWithPermissionCheck(this);
        if (intent != null) {
            mSubject = intent.getStringExtra("subject");
            mGrade = intent.getStringExtra("grade");
            Log.e("zzzz", "mSubject" + mSubject);
            Log.e("zzzz", "mGrade" + mGrade);
        }
        // grademap is not added to gList here. Each grade response clears gList and puts grademap
        // first, so the grade menu stays empty until a grade request succeeds.
        subjectList = new ArrayList<>();
        gList = new ArrayList<>();
        pressList = new ArrayList<>();
        subjectmap = new HashMap<>();
        subjectmap.put("id", "-1");
        subjectmap.put("item", getString(R.string.all_subject));
        subjectList.add(subjectmap);
        pressmap = new HashMap<>();
        pressmap.put("id", "-1");
        pressmap.put("item", getString(R.string.all_press));
        pressList.add(pressmap);
        grademap = new HashMap<>();
        grademap.put("id", "-1");
        grademap.put("item", getString(R.string.all_grade));

        // Each menu's tag holds its selected map. searchOSS reads grade_pop's tag, and the grade
        // and subject responses replace the tags with the entry matching mGrade or mSubject.
        pullDownMenu.getPullDown().setTag(subjectmap);
        pullDownMenu.setSearchListen(this);
        // Opening the subject menu fetches subjects again when the list holds only the "all"
        // entry. Returning true lets the menu open in any case.
        pullDownMenu.setClick(new PullDownMenu.Click() {
            @Override
            public boolean onClick() {
                if (subjectList.size() < 2) {
                    getSubject();
                }
                return true;
            }

            @Override
            public void onClick(int position) {

            }
        });

        press_pop.getPullDown().setTag(pressmap);
        press_pop.setSearchListen(this);
        // Same lazy reload for publishers when only the "all" entry is present.
        press_pop.setClick(new PullDownMenu.Click() {
            @Override
            public boolean onClick() {
                if (pressList.size() < 2) {
                    getPress();
                }
                return true;
            }

            @Override
            public void onClick(int position) {

            }
        });

        grade_pop.getPullDown().setTag(grademap);
        grade_pop.setSearchListen(this);
        // Same lazy reload for grades.
        grade_pop.setClick(new PullDownMenu.Click() {
            @Override
            public boolean onClick() {
                if (gList.size() < 2) {
                    getGrade();
                }
                return true;
            }

            @Override
            public void onClick(int position) {

            }
        });

        // Uses the application context, so getMac keeps no reference to this activity.
        getMac(DemoApplication.getInstance());
        if (ip == null) {
            DiskUtils.getNetIp();
        }
        // The verifier's callback runs search, getGrade and getPress when authorized, or ends the
        // app when not.
        initPlatformSignature();

        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver also gets the current network
        // state as soon as it is registered.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);

        mLayoutManager = new PagerGridLayoutManager(mRows, mColumns, 0);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // 需要保证 mRecyclerView 的高度是正确的。
        // RecyclerView 的 post 方法中做的事情会在第一次绘制界面后执行。
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the first layout, so the heights are real. If the RecyclerView is
                // within 20 px of the screen height, it is taken to cover the top bar and that
                // bar's height is subtracted. For example, a 1200 px screen, a 1190 px list and a
                // 100 px top give 1090. The page listener and layout manager are attached only
                // after this height is set.
                View topView = findViewById(R.id.top);
                int height = mRecyclerView.getHeight();
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int fullheight = dm.heightPixels;
                if ((fullheight - height) < 20) {
                    height = height - topView.getHeight();
                }
                Log.e("debug", "getHeight=" + dm.heightPixels + ",view=" + mRecyclerView.getMeasuredHeight() + ",top=" + topView.getHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, height);
                mRecyclerView.setLayoutParams(params);
                mLayoutManager.setPageListener(CPActivity.this);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
        });


        // Snaps scrolling to whole pages of the grid layout manager.
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        pageSnapHelper.attachToRecyclerView(mRecyclerView);
        PagerConfig.setShowLog(false);
        adapter = new MyAdapter(this);
        // The wrapper gets this activity as its Onload, whose load method turns each page request
        // into search(page, text, callback).
        mAdapter =  new LoadMoreAdapterWrapper(adapter,this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Turns every arrow down, then updates choose_item. Clicking the open list again closes it,
     * and any other list opens with its arrow up. A result above 0 shows the filter panel and
     * hides the grid, otherwise the reverse. Trace: -1 then press gives 2 (panel open), then grade
     * gives 3 (still open), then grade again gives -1 (grid shown).
     */
    void setChooseVisibile(int choose_position, View view, int index) {

        Log.d("dz", "1 choose_item = " + choose_item + " index = " + index);
        iv_choose_subject.setBackgroundResource(R.drawable.choose_down);
        iv_choose_press.setBackgroundResource(R.drawable.choose_down);
        iv_choose_grade.setBackgroundResource(R.drawable.choose_down);

        if (choose_item > 0 && choose_item != index) {
            this.choose_item = index;
            view.setBackgroundResource(R.drawable.choose_up);
        } else if (choose_item == index) {
            this.choose_item = -1;
            view.setBackgroundResource(R.drawable.choose_down);
        } else {
            this.choose_item = index;
            view.setBackgroundResource(R.drawable.choose_up);
        }
        Log.d("dz", "2 choose_item = " + choose_item);
        if (choose_item > 0) {
            mRecyclerView.setVisibility(View.GONE);
            scroll_content.setVisibility(View.VISIBLE);
            buttom.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            scroll_content.setVisibility(View.GONE);
            buttom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSizeChanged(int size) {
        Log.e("zzj", "onPageSizeChanged = " + size);
    }

    /**
     * Takes the new subject and grade from a re-delivered intent. It refetches grades when the
     * subject menu text differs from the new subject; a missing subject extra makes mSubject null,
     * equals(null) is false, and getGrade runs.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mSubject = intent.getStringExtra("subject");
            mGrade = intent.getStringExtra("grade");
        }
        if (!subject_pop.getPullDown().getText().equals(mSubject)) {
            getGrade();
        }
    }

    /**
     * Checks connectivity every time the activity becomes visible, not only on creation, and shows
     * the Wi-Fi dialog when offline.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!network()) {
            showAlertdialog();
        }
    }

    /**
     * Pairs with onCreate: the receiver registered there is unregistered here, and the verifier is
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        releasePlatformSignature();
    }

    /**
     * Returns true only when there is an active network and it reports connected. A null active
     * network counts as offline.
     */
    private boolean network() {
        ConnectivityManager conn = (ConnectivityManager) (getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo apnet = conn.getActiveNetworkInfo();
        conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (apnet != null) {
            if (apnet.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private void showAlertdialog() {
        WIFI_Listener wifi_listener = new WIFI_Listener(this);
        wifi_listener.showAlertDialog();
    }

    /**
     * Despite its name, onError carries the outcome as a flag. When authorized, the verifier's
     * ISBN and series replace the Settings values before search, getGrade and getPress run, so
     * those requests use them. When not authorized, a dialog's button finishes the activity and
     * ends the process.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean authorized) {

                if (authorized) {
                    customIsbn = mPlatformSignature.getCustomIsbn();
                    seris = mPlatformSignature.getSeries();
                    search();
                    getGrade();
                    getPress();

                } else {
                    PlatSignatureWrapper.showDialog(CPActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            CPActivity.this.finish();
                            // System.exit ends the whole process, not only this activity.
                            System.exit(0);
                        }
                    });
                }

            }
        });
    }

    /**
     * Sets the field back to null after releasing, so a second call returns at once instead of
     * releasing again.
     */
    private void releasePlatformSignature() {
        if (mPlatformSignature == null) {
            return;
        }
        mPlatformSignature.release();
        mPlatformSignature = null;
    }

    @Override
    public void onPageSelect(int pos) {
        mCurrent = pos;
        Log.e("TAG", "onPageSelect = " + pos);
    }

    public void firstPage() {
        mRecyclerView.smoothScrollToPosition(0);
    }


    /**
     * Scrolls to the last loaded item, not to the last item on the server.
     */
    public void lastPage() {
        mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Builds the grade list URL. It switches hosts when DemoApplication.customISBN equals
     * "gmydzdxt", fixes fileTypeId=4 and subjectId=3, and adds publisherId once a publisher is
     * chosen. For example, mpress_id 12 gives
     * "...list?a=1&fileTypeId=4&subjectId=3&publisherId=12". On error it falls back to
     * getGradeOSS. A response rebuilds gList, relabels the menu, may search, and rebuilds the
     * grade buttons.
     */
    private void getGrade() {
        String url = "http://api4.service.example/api/jxwdownload/grade/list?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        url = url +"&fileTypeId=4"+"&subjectId=3";
        if (-1 != mpress_id) {
            url = url + "&publisherId=" + mpress_id;
        }
        if (customIsbn != null && customIsbn.equals("xxkt")) {
            url = url + "&merchant=chenxin";
        }
        Log.e("zzj", "getGrade url 1=" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("zzj", "onError =" + e.getMessage());
                getGradeOSS();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("zzj", "getGrade Response =" + response);
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    gList.clear();
                    gList.add(grademap);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        // Skips the exam-topic entries, any name containing 高中, and 七年级 to 九年级.
                        // search skips rows with the same grade names, so the grade filter and the
                        // result list stay consistent.
                        if ("中考专题".equals(itemStr) || "高考专题".equals(itemStr)||itemStr.contains("高中")
                                ||"七年级".equals(itemStr)|| "八年级".equals(itemStr)|| "九年级".equals(itemStr)) continue;
                        HashMap<String, String> hashMap = new HashMap<>();
                        // The name is stored as both id and item. Grade buttons therefore carry
                        // names, which matches search sending gradeName rather than an id.
                        hashMap.put("id", itemStr);
                        hashMap.put("item", itemStr);
                        // The entry equal to the requested grade becomes the menu's selection, and
                        // its server id becomes gradeID.
                        if (itemStr.equals(mGrade)) {
                            grade_pop.getPullDown().setTag(hashMap);
                            gradeID = serverId;
                            Log.e("gz_gradeID",gradeID);
                        }
                        gList.add(hashMap);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty mGrade, either null or "", labels the menu with the all-grades string.
                if (TextUtils.isEmpty(mGrade)) {
                    grade_pop.setData(getString(R.string.all_grade), gList, true);
                } else {
                    grade_pop.setData(mGrade, gList, true);
                }
                // Searches only once the subject id is known. getSubject checks gradeID the same
                // way, so whichever request finishes second with both values set triggers the
                // search.
                if (!TextUtils.isEmpty(subjectID)) {
                    search();
                }
                grade_pop.notifyAdapter();
                // Rebuilds the grade radio buttons from the new gList. This also runs after a JSON
                // error, when gList may be only partly filled.
                addGrade();
            }
        });
    }


    /**
     * Fallback grade request with source=oss added. Its response handling matches getGrade, but an
     * error here only shows a toast and nothing is retried.
     */
    private void getGradeOSS() {
        String url = "http://api4.service.example/api/jxwdownload/grade/list?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        url = url + "&source=oss";
        url = url +"&fileTypeId=4"+"&subjectId=3";
        if (-1 != mpress_id) {
            url = url + "&publisherId=" + mpress_id;
        }
        if (customIsbn != null && customIsbn.equals("xxkt")) {
            url = url + "&merchant=chenxin";
        }
        Log.e("zzj", "getGrade url 2=" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("zzj", "onError =" + e.getMessage());
                showDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("zzj", "getGrade Response =" + response);
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    gList.clear();
                    gList.add(grademap);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        if ("中考专题".equals(itemStr) || "高考专题".equals(itemStr)||itemStr.contains("高中")
                                ||"七年级".equals(itemStr)|| "八年级".equals(itemStr)|| "九年级".equals(itemStr)) continue;
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", itemStr);
                        hashMap.put("item", itemStr);
                        if (itemStr.equals(mGrade)) {
                            grade_pop.getPullDown().setTag(hashMap);
                            gradeID = serverId;
                        }
                        gList.add(hashMap);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("zzj", "gList =" + gList.size());

                if (TextUtils.isEmpty(mGrade)) {
                    grade_pop.setData(getString(R.string.all_grade), gList, true);
                } else {
                    grade_pop.setData(mGrade, gList, true);
                }
                if (!TextUtils.isEmpty(subjectID)) {
                    search();
                }
                grade_pop.notifyAdapter();
                addGrade();
            }
        });
    }

    /**
     * Fetches subjects for fileTypeId=4, with getSubjectOSS as the error fallback. Unlike the
     * grade lists, no subject name is filtered out. This method does not change the menu label; it
     * only refreshes the menu adapter.
     */
    private void getSubject() {
        String url = "http://api4.service.example/api/jxwdownload/subject/list?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        url = url +"&fileTypeId=4";
        if ("xxkt".equals(customIsbn)) {
            url = url + "&merchant=chenxin";
        }
        Log.e("zzj", "getSubject url =" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                getSubjectOSS();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    // The list is cleared and the "all" entry is added first, as in getSubjectOSS.
                    subjectList.clear();
                    subjectList.add(subjectmap);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", itemStr);
                        hashMap.put("item", itemStr);
                        subjectList.add(hashMap);
                        if (itemStr.equals(mSubject)) {
                            subject_pop.getPullDown().setTag(hashMap);
                            // Unlike the name-based grade entries, this keeps the server id, which
                            // is what enables the search check below.
                            subjectID = serverId;
                            Log.e("gz_subject",subjectID);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("zzzmsubjectList", "subjectList =" + subjectList);

                Log.e("zzj", "getSubject gradeID =" + gradeID);
                if (!TextUtils.isEmpty(gradeID)) {
                    search();
                }

                subject_pop.notifyAdapter();

            }
        });
    }

    /**
     * Fallback subject request with source=oss. It also sets the subject menu label from mSubject,
     * or the all-subjects string when mSubject is empty.
     */
    private void getSubjectOSS() {
        String url = "http://api4.service.example/api/jxwdownload/subject/list?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        url = url + "&source=oss";
        url = url +"&fileTypeId=4";
        if ("xxkt".equals(customIsbn)) {
            url = url + "&merchant=chenxin";
        }
        Log.e("zzj", "getSubject url =" + url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    subjectList.clear();
                    subjectList.add(subjectmap);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", itemStr);
                        hashMap.put("item", itemStr);
                        subjectList.add(hashMap);
                        if (itemStr.equals(mSubject)) {
                            subject_pop.getPullDown().setTag(hashMap);
                            subjectID = serverId;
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
                Log.e("zzj", "getSubject2 gradeID =" + gradeID);
                if (!TextUtils.isEmpty(gradeID)) {
                    search();
                }
                subject_pop.notifyAdapter();

            }
        });
    }

    /**
     * Fetches publishers for file type 4 and subject 英语 with a 15 second connect timeout, falling
     * back to getPressOSS on error. The response rebuilds pressList and the press buttons, then
     * clears the grade buttons and refetches grades, because the grade request depends on the
     * publisher.
     */
    private void getPress() {
        String url = "http://api4.service.example/api/jxwdownload/publisher/list?fileType=4&subjectName="+"英语";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        Log.e("zzj", "getPress url 1=" + url);
        OkHttpUtils.get().url(url).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("zzj", "onError =" + e.getMessage());
                getPressOSS();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    pressList.clear();
                    pressList.add(pressmap);
                    Log.e("zzj", "getPress response 1=" + response);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        HashMap<String, String> hashMap = new HashMap<>();
                        // Publishers keep the numeric server id as "id", because a press click
                        // parses the tag with Integer.parseInt.
                        hashMap.put("id", serverId);
                        hashMap.put("item", itemStr);
                        pressList.add(hashMap);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                press_pop.setData(DemoApplication.getInstance().getString(R.string.all_press), pressList, true);
                press_pop.notifyAdapter();
                addPress();
                // Clearing the old grade buttons first means they do not stay visible while
                // getGrade is running; addGrade clears them again when it runs.
                grade_content2.removeAllViews();
                getGrade();

            }
        });
    }

    /**
     * Fallback publisher request. Its success path is the same as getPress, and a failure only
     * shows a toast.
     */
    private void getPressOSS() {
        String url = "http://api4.service.example/api/jxwdownload/publisher/list?fileType=4&subjectName="+"英语";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        Log.e("zzj", "getPress url 2=" + url);
        OkHttpUtils.get().url(url).build().connTimeOut(15000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("zzj", "onError =" + e.getMessage());
                showDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray json = new JSONObject(response).getJSONArray("data");
                    pressList.clear();
                    pressList.add(pressmap);
                    Log.e("zzj", "getPress response 2=" + response);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject j = json.getJSONObject(i);
                        String serverId = j.getString("id");
                        String itemStr = j.getString("name");
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", serverId);
                        hashMap.put("item", itemStr);
                        pressList.add(hashMap);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                press_pop.setData(DemoApplication.getInstance().getString(R.string.all_press), pressList, true);
                press_pop.notifyAdapter();
                addPress();
                grade_content2.removeAllViews();
                getGrade();

            }
        });
    }

    /**
     * Buttons pre-checked by addPress; index 0 is the one a later click unchecks. grade_list plays
     * the same role for grade buttons.
     */
    List<RadioButton> list = new ArrayList<>();
    List<RadioButton> grade_list = new ArrayList<>();
    /**
     * Publisher filter. -1 means none; search sends it only when above 0, getGrade whenever it is
     * not -1.
     */
    int mpress_id = -1;

    /**
     * Rebuilds the publisher list: one button per map with a 1 x 20 spacer view after each, and a
     * final 1 x 88 spacer. The cast in the loop requires press_content's own layout params to be
     * LinearLayout params.
     */
    public void addPress() {

        list.clear();
        press_content.removeAllViews();

        for (HashMap<String, String> hashMap : pressList) {
            RadioButton button = setButtonAttr(hashMap);
            button.setLayoutParams(((LinearLayout.LayoutParams) press_content.getLayoutParams()));
            press_content.addView(button);
            Log.e("map.get(\"id\")", hashMap.get("id") + "22222222222111111111111");

            // The button whose id text equals mpress_id starts checked. With the default -1, "-1"
            // matches the all entry.
            if (hashMap.get("id").equals(String.valueOf(mpress_id))) {
                // The same id -1 pattern as in addItem. check(-1) clears the RadioGroup's
                // selection, and setChecked(true) then marks this button directly.
                button.setId(-1);
                press_content.check(button.getId());
                button.setChecked(true);
                list.add(button);
            }

            View view = new View(this);

            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(1, 20);
            view.setLayoutParams(Params);
            press_content.addView(view);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The all entry's tag "-1" parses back to -1, which removes the publisher
                        // filter. A tag that does not parse leaves both mpress_id and mpress_str
                        // unchanged.
                        mpress_id = Integer.parseInt(view.getTag().toString());
                        mpress_str = ((Button) view).getText().toString();
                    } catch (Exception e) {

                    }
                    Log.e("ccccpress_idpress_id", mpress_id + "");
                    // For a real publisher, the button that was pre-checked when the list was
                    // built is unchecked, so two buttons do not show as selected.
                    if (mpress_id != -1) {
                        list.get(0).setChecked(false);
                    }
                    tv_choose_press.setText(mpress_str);
                    // A new publisher resets the grade to all, because the grade list is refetched
                    // for that publisher and the old grade might not exist in it.
                    mgrade_id = "全部年级";
                    tv_choose_grade.setText(mgrade_id);
                    button.setChecked(true);
                    getGrade();

                    iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                    search();


                }
            });
        }
        View view = new View(this);
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(1, 88);
        view.setLayoutParams(Params);
        press_content.addView(view);

    }

    /**
     * Rebuilds the grade buttons from gList with the same spacer layout as addPress. The entry
     * whose text equals mgrade_id starts checked and is recorded in grade_list.
     */
    public void addGrade() {
        grade_content2.removeAllViews();
        grade_list.clear();
        Log.d("dz", "gList.size :" + gList.size());

        for (HashMap<String, String> hashMap : gList) {
            RadioButton button = setButtonAttr(hashMap);
            button.setLayoutParams(((LinearLayout.LayoutParams) grade_content2.getLayoutParams()));
            grade_content2.addView(button);
            Log.d("dz", "mgrade_id = " + hashMap.get("id"));
            if (hashMap.get("item").equals(mgrade_id)) {
                button.setId(-1);
                grade_content2.check(button.getId());
                button.setChecked(true);
                grade_list.add(button);
            }
            Log.e("1 grade_list.size()", grade_list.size() + " map.get(\"id\") " + hashMap.get("id"));
            View view = new View(this);

            LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(1, 20);
            view.setLayoutParams(Params);
            grade_content2.addView(view);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The selected grade is the button text, which is the grade name that
                        // search sends.
                        mgrade_id = ((Button) view).getText().toString();
                        Log.e("grade_list.size()", grade_list.size() + "");
                        // This is inside the try, so an empty grade_list only skips the uncheck;
                        // mgrade_id has already been updated.
                        if (!"全部年级".equals(mgrade_id)) {
                            grade_list.get(0).setChecked(false);
                        }
                    } catch (Exception e) {

                    }

                    tv_choose_grade.setText(mgrade_id);
                    tv_choose_press.setText(mpress_str);
                    button.setChecked(true);
                    iv_choose_press.setBackgroundResource(R.drawable.choose_down);
                    iv_choose_grade.setBackgroundResource(R.drawable.choose_down);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    scroll_content.setVisibility(View.GONE);
                    buttom.setVisibility(View.GONE);
                    search();


                }
            });
        }
        View view = new View(this);
        LinearLayout.LayoutParams Params = new LinearLayout.LayoutParams(1, 88);
        view.setLayoutParams(Params);
        grade_content2.addView(view);


    }


    /**
     * Loads one page of files. The URL fixes fileType=4 and subject 英语, adds gradeName and
     * publisherId only when they are set, and turns the 0-based pagePosition into a 1-based page
     * of 50. For example, page 0 with publisher 7 ends in
     * "&publisherId=7&needReturnStr=true&version=2&page=1&limit=50". On error the same page is
     * retried through searchOSS.
     */
    private void search(final int pagePosition, String seartTxt, final ILoadCallback callback) {
        String urlPage = "http://api4.service.example/api/jxwdownload/filelist2?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            urlPage = urlPage.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        HashMap<String, String> map = (HashMap<String, String>) grade_pop.getPullDown().getTag();

        String url = urlPage + "&fileType=4";
        url = url +"&subjectName="+"英语";
        Log.d("zdm","search:grade_id:"+grade_id);
        if (!mgrade_id.equals("-1") && !mgrade_id.equals("全部年级")) {
            url = url + "&gradeName=" + mgrade_id;
        }

        if (mpress_id > 0) {
            url = url + "&publisherId=" + mpress_id;
        }


        url = url + "&needReturnStr=true&version=2&page=" + (pagePosition + 1) + "&limit=50";
        // Cancels requests tagged with this activity, so a response to an earlier filter or page
        // cannot land after this one.
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("zzj", "search = " + url);
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The fallback gets the same page and callback, so the wrapper still
                        // receives exactly one outcome.
                        searchOSS(pagePosition, seartTxt, callback);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("zzj", "response = " + response);
                        try {
                            List<HashMap<String, String>> rows = new ArrayList<>();

                            JSONObject result = new JSONObject(response).getJSONObject("data");
                            JSONArray json = result.getJSONArray("list");
                            int totalCount = result.getInt("totalCount");
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject j = json.getJSONObject(i);
                                String albumInfo = j.optString("id");
                                String fileName = j.optString("fileName");
                                String fileSize = j.optString("fileSize");
                                String typeName = j.optString("typeName");
                                String url = j.optString("imageUrl");
                                String fileType = j.optString("fileType");
                                String publisher = j.optString("publishName");
                                String bookid = j.optString("bookId");
                                String sub = j.optString("subjectName");
                                String grade = j.optString("gradeName");
                                // Rows for the excluded grade names are dropped on the client, so
                                // a page can add fewer than 50 rows.
                                if ("中考专题".equals(grade)|| "高考专题".equals(grade)||grade.contains(("高中"))) continue;
                                if ("七年级".equals(grade)|| "八年级".equals(grade)|| "九年级".equals(grade)) continue;
                                HashMap<String, String> map = new HashMap();
                                map.put("ida2a2", albumInfo);
                                map.put("fileName", fileName);
                                map.put("fileSize", fileSize);
                                map.put("typeStr", typeName);
                                map.put("subjectStr", sub);
                                map.put("gradeAnStr", grade);
                                map.put("imageUrl", url);
                                map.put("fileType", fileType);
                                map.put("publishStr", publisher);
                                map.put("bookId", bookid);
                                rows.add(map);
                            }

                            // Page 0 replaces the data and returns to the first grid page; later
                            // pages append.
                            if (pagePosition == 0) {
                                adapter.updateData(rows);
                                mLayoutManager.scrollToPage(0);
                            } else {
                                adapter.appendData(rows);
                            }

                            // The empty-state text is shown only when the adapter has no items
                            // after this page.
                            if (adapter.getItemCount() > 0) {
                                tips.setVisibility(View.GONE);
                            } else {
                                tips.setVisibility(View.VISIBLE);
                            }

                            FileDownloadLog.d(this, "list = " + adapter.getDataSet().size());
                            // More pages are allowed while fewer rows are loaded than the server
                            // total and the total exceeds (page + 1) * 12. For example, totalCount
                            // 120 after page 0 with 50 rows: 50 < 120 and 120 > 12, so onSuccess.
                            // Once 120 rows are loaded, onFailure ends loading.
                            if (adapter.getDataSet().size() < totalCount && totalCount > (pagePosition + 1) * 12) {
                                if (callback != null) {
                                    callback.onSuccess();
                                    // This scrolls to the first item of the newly loaded page.
                                    mRecyclerView.scrollToPosition(adapter.getDataSet().size() - rows.size());
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            }


                        } catch (JSONException e) {
                            // A malformed response ends loading through onFailure; the rows
                            // already shown stay.
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            if (callback != null) {
                                callback.onFailure();
                            }
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fallback for search. It sends the same filters and paging without version=2 and parses the
     * response the same way. On failure it shows a toast and reports onFailure.
     */
    private void searchOSS(final int pagePosition, String seartTxt, final ILoadCallback callback) {
        String urlPage = "http://api4.service.example/api/jxwdownload/filelist2?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            urlPage = urlPage.replace("http://api4.service.example", "http://api-alt.service.example");
        }
        HashMap<String, String> map = (HashMap<String, String>) grade_pop.getPullDown().getTag();

        String gradeID = map.get("id");
        String url = urlPage + "&fileType=4";
        url = url +"&subjectName="+"英语";
        if (!mgrade_id.equals("-1") && !mgrade_id.equals("全部年级")) {
            url = url + "&gradeName=" + mgrade_id;
        }
        if (mpress_id > 0) {
            url = url + "&publisherId=" + mpress_id;
        }
        url = url + "&needReturnStr=true&page=" + (pagePosition + 1) + "&limit=50";
        OkHttpUtils.getInstance().cancelTag(this);
        Log.e("zzj", "searchOSS = " + url);
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showDialog();
                        // When a later page fails with nothing loaded, the whole search starts
                        // again from page 0, beginning with the primary host.
                        if (pagePosition > 0 && adapter.getDataSet().size() == 0) {
                            search();
                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("zzj", "response = " + response);
                        try {
                            List<HashMap<String, String>> rows = new ArrayList<>();

                            JSONObject result = new JSONObject(response).getJSONObject("data");
                            JSONArray json = result.getJSONArray("list");
                            int totalCount = result.getInt("totalCount");
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject j = json.getJSONObject(i);
                                String albumInfo = j.optString("id");
                                String fileName = j.optString("fileName");
                                String fileSize = j.optString("fileSize");
                                String typeName = j.optString("typeName");
                                String url = j.optString("imageUrl");
                                String fileType = j.optString("fileType");
                                String publisher = j.optString("publishName");
                                String bookid = j.optString("bookId");
                                String sub = j.optString("subjectName");
                                String grade = j.optString("gradeName");

                                if ("中考专题".equals(grade)|| "高考专题".equals(grade)||grade.contains(("高中"))) continue;
                                if ("七年级".equals(grade)|| "八年级".equals(grade)|| "九年级".equals(grade)) continue;
                                HashMap<String, String> map = new HashMap();
                                map.put("ida2a2", albumInfo);
                                map.put("fileName", fileName);
                                map.put("fileSize", fileSize);
                                map.put("typeStr", typeName);
                                map.put("subjectStr", sub);
                                map.put("gradeAnStr", grade);
                                map.put("imageUrl", url);
                                map.put("fileType", fileType);
                                map.put("publishStr", publisher);
                                map.put("bookId", bookid);
                                rows.add(map);
                            }

                            if (pagePosition == 0) {
                                adapter.updateData(rows);
                                mLayoutManager.scrollToPage(0);
                            } else {
                                adapter.appendData(rows);
                            }

                            if (adapter.getItemCount() > 0) {
                                tips.setVisibility(View.GONE);
                            } else {
                                tips.setVisibility(View.VISIBLE);
                            }

                            FileDownloadLog.d(this, "list = " + adapter.getDataSet().size());
                            if (adapter.getDataSet().size() < totalCount && totalCount > (pagePosition + 1) * 12) {
                                if (callback != null) {
                                    callback.onSuccess();
                                    mRecyclerView.scrollToPosition(adapter.getDataSet().size() - rows.size());
                                }
                            } else {
                                if (callback != null) {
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
                    }
                });
    }

    /**
     * Starts a search from page 0 with the current filters. Pending tagged requests are cancelled,
     * and the wrapper's paging is reset before it is asked for the first page.
     */
    @Override
    public void search() {
        OkHttpUtils.getInstance().cancelTag(this);
        mAdapter.resetPage();
        mAdapter.requestData(0, null);
    }


    /**
     * Shows the alert_file string as a short toast; every fallback request calls it on failure.
     */
    private void showDialog() {
        Toast.makeText(this, getString(R.string.alert_file), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the load-more wrapper with a 0-based page index, which search converts to the
     * server's 1-based page.
     */
    @Override
    public void load(int pageIndex, String seartTxt, ILoadCallback callback) {
        Log.e("zzj", "pagePosition = " + pageIndex);
        search(pageIndex, seartTxt, callback);
    }


    /**
     * Hands the result to the generated dispatcher, which then calls storageNeed, storageDenied or
     * storageNever.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CPActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A dialog that cannot be cancelled; its only button finishes the activity when any of the
     * three permissions is denied.
     */
    @OnPermissionDenied({Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,})
    void storageDenied() {
        new AlertDialog.Builder(this).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                CPActivity.this.finish();
            }
        }).setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否打开")
                .show();
    }

    /**
     * The same closing dialog when the user has chosen not to be asked again.
     */
    @OnNeverAskAgain({Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,})
    void storageNever() {
        new AlertDialog.Builder(this).setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                CPActivity.this.finish();
            }
        }).setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否打开")
                .show();
    }

    /**
     * Called by the dispatcher once all three permissions are granted.
     */
    @NeedsPermission({Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,})
    void storageNeed() {

    }
}
