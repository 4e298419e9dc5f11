/*
 * Shows download tasks in two lists, in progress and finished, switched by a tab strip or by two
 * buttons. It also lets the user pick the storage root and delete every task of the visible list.
 * onCreate asks DownloaderManager to refresh finished files, builds both adapters (filtered by the
 * intent's category, grade and subject when that filter applies) and wires every click. The
 * selected state of btnDownloading is the shared flag that decides which list is active, and both
 * delete-all and the refresh handler read it. The chosen root is written to the "sd_down"
 * preferences and to DiskUtils.rootPath; onPause refreshes tasks and onDestroy clears the
 * manager's global callback.
 */
package com.garsavel.mskt.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.video.adapter.DownloadAdapter;
import com.garsavel.mskt.video.adapter.DownloadedAdapter;
import com.garsavel.mskt.video.util.DiskUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import me.jessyan.autosize.AutoSizeCompat;

public class DownManagerActivity extends BaseActivity {
    ListView mDownloadList;
    ListView mDownloadedList;
    DownloadAdapter adapter = null;
    DownloadedAdapter downloadedAdapter = null;
    private Button btnDownloading,btnFinished;
    Button delete_all;
    private Handler handler;
    Handler mHandler;
    private RelativeLayout zyj1 ;
    /**
     * The currently highlighted tab label and underline, kept so the next tab click can clear them
     * before highlighting its own pair.
     */
    private View lastSelectedText ,lastSelectedView;
    private TextView loadding,loaded;
    private View line1,line2 ;
    public void moveBack(View v) {
        finish();
    }
    /**
     * Filter values from the launching intent; any of them may be null, and only a non-empty
     * category enables filtering.
     */
    String category,grade,subject;
    Context mContext;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.download);
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        grade = intent.getStringExtra("grade");
        subject = intent.getStringExtra("subject");
        zyj1 = (RelativeLayout)findViewById(R.id.zyj1);
        loadding = (TextView)findViewById(R.id.loadding);
        loaded = (TextView)findViewById(R.id.loadded);
        btnDownloading = (Button) findViewById(R.id.btnDownloading);
        btnFinished = (Button) findViewById(R.id.btnFinished);
        delete_all = (Button) findViewById(R.id.delete_all);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        // Runs before the adapters are built, so the finished list starts from the current files.
        DownloaderManager.getInstance().refreshDownloadedFile();
        // Filtered adapters are used only when category is non-empty and
        // DemoApplication.customISBN contains "gmyd"; otherwise both adapters are built without a
        // filter. The delete-all runnable repeats this same test to choose between the filtered
        // and unfiltered delete calls.
        if (!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
            adapter = new DownloadAdapter(this,category, grade, subject);
            downloadedAdapter = new DownloadedAdapter(this,category, grade, subject);
        }else{
            adapter = new DownloadAdapter(this);
            downloadedAdapter = new DownloadedAdapter(this);
        }

        mDownloadList = (ListView) findViewById(R.id.download_list);
        mDownloadedList = (ListView) findViewById(R.id.downloaded_list);
        mDownloadList.setFocusable(true);
        mDownloadList.setAdapter(adapter);
        mDownloadedList.setAdapter(downloadedAdapter);
        mHandler = new Handler();

        mDownloadList.setVisibility(View.VISIBLE);
        mDownloadedList.setVisibility(View.GONE);
        setListener();
        // Preferences holding the chosen download root under the key "path".
        SharedPreferences downSp = getSharedPreferences("sd_down", Context.MODE_PRIVATE);
        findViewById(R.id.disk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is used as the primary storage and index 1 as the card; the array is
                // null when the reflective lookup throws.
                String[] volumePaths = getTfStorageDirectory(DownManagerActivity.this);
                    final AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_disk_choice, null);
                    dlg.setView(dialogView);
                    dlg.setCancelable(true);
                    dlg.setCanceledOnTouchOutside(true);
                RadioButton btnSd = dialogView.findViewById(R.id.radio_0);
                RadioButton btnTf = dialogView.findViewById(R.id.radio_1);
                // Each button gets its own drawable with explicit 36x36 bounds, because
                // setCompoundDrawables draws with whatever bounds are already set.
                Drawable drawable = getResources().getDrawable(R.drawable.radio_button_selector);
                drawable.setBounds(0, 0, 36, 36);
                btnSd.setCompoundDrawables(null, null, drawable, null);
                Drawable drawable1 = getResources().getDrawable(R.drawable.radio_button_selector);
                drawable1.setBounds(0, 0, 36, 36);
                btnTf.setCompoundDrawables(null, null, drawable1, null);
                btnSd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Falls back to Environment.getExternalStorageDirectory when no volume
                        // list was obtained.
                        String sdPath = (volumePaths != null && volumePaths.length > 0) ? volumePaths[0] : Environment.getExternalStorageDirectory().getAbsolutePath();
                        downSp.edit().putString("path", sdPath).apply();
                        DiskUtils.rootPath = sdPath;
                        dlg.cancel();
                    }
                });
                btnTf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downSp.edit().putString("path", volumePaths[1]).apply();
                        DiskUtils.rootPath = volumePaths[1];
                        dlg.cancel();
                    }
                });
                // The previously saved root, defaulting to primary external storage; it is
                // compared below to decide which radio starts checked.
                String path = downSp.getString("path", Environment.getExternalStorageDirectory().getAbsolutePath());

                if (volumePaths != null && volumePaths.length > 1) {
                    Log.i("zzj", "gettf1 =" + volumePaths[1]);

                    // 不可写时尝试 /storage/ 与 /mnt/media_rw/ 的另一种挂载路径
                    if (!new File(volumePaths[1]).canWrite()) {
                        if (volumePaths[1].contains("media_rw")){
                            // For example, a card reported as /mnt/media_rw/X becomes /storage/X,
                            // and the else branch does the reverse. The card listener reads this
                            // same array, so the rewritten form is what it saves.
                            volumePaths[1] = volumePaths[1].replace("/mnt/media_rw/", "/storage/");
                        }else{
                            volumePaths[1] = volumePaths[1].replace("/storage/", "/mnt/media_rw/");
                        }
                    }
                    Log.i("zzj", "gettf2 =" + volumePaths[1]);

                    // The card option appears only if one of the two path forms is writable. It is
                    // pre-checked only when the saved path equals that form; otherwise the primary
                    // option is checked. When the card is hidden, neither radio starts checked.
                    if (new File(volumePaths[1]).canWrite()) {
                        boolean checked = path.equals(volumePaths[1]);
                        btnTf.setVisibility(View.VISIBLE);
                        if (checked) {
                            btnTf.setChecked(true);
                        } else {
                            btnSd.setChecked(true);
                        }
                    } else {
                        btnTf.setVisibility(View.GONE);
                    }
                } else {
                    btnTf.setVisibility(View.GONE);
                }
                dlg.show();
            }
        });
        // The initial delete button state follows the in-progress list, which is the one shown
        // first; INVISIBLE keeps its layout space.
        if (adapter.getCount()==0){
            delete_all.setVisibility(View.INVISIBLE);
        }else{
            delete_all.setVisibility(View.VISIBLE);
        }

        btnDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDownloadList.setVisibility(View.VISIBLE);
                mDownloadedList.setVisibility(View.GONE);
                btnDownloading.setSelected(true);
                btnFinished.setSelected(false);
                // Button visibility is recomputed from the list just made visible, here the
                // in-progress adapter.
                if (adapter.getCount()==0){
                    delete_all.setVisibility(View.INVISIBLE);
                }else{
                    delete_all.setVisibility(View.VISIBLE);
                }
            }
        });

        btnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mDownloadList.setVisibility(View.GONE);
                mDownloadedList.setVisibility(View.VISIBLE);
                btnDownloading.setSelected(false);
                btnFinished.setSelected(true);
                // The same check, made against the finished adapter.
                if (downloadedAdapter.getCount()==0){
                    delete_all.setVisibility(View.INVISIBLE);
                }else{
                    delete_all.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts on the in-progress tab, matching the list visibility set above; delete-all and
        // the handler later read this flag to choose the active list.
        btnDownloading.setSelected(true);
        btnFinished.setSelected(false);

        findViewById(R.id.delete_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dlg = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
                View msg = LayoutInflater.from(mContext).inflate(R.layout.login_msg, null);
                TextView msgText = (TextView) msg.findViewById(R.id.dialog_Msg);
                msgText.setText("确定要删除全部文件吗？");
                Button btnSure = (Button) msg.findViewById(R.id.msg_sure);
                Button btnCancel = (Button) msg.findViewById(R.id.msg_cancel);
                btnSure.requestFocus();
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                    }
                });
                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.cancel();
                        // The waiting overlay stays visible until the handler receives message
                        // 100.
                        findViewById(R.id.waiting).setVisibility(View.VISIBLE);
                        // The deletion runs one second later on the main thread through the
                        // button's message queue, so the overlay is shown before the manager calls
                        // run.
                        btnDownloading.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(category)&&!TextUtils.isEmpty(DemoApplication.customISBN)&&DemoApplication.customISBN.contains("gmyd")){
                                    // The selected tab picks the task set: deleteAllTask for
                                    // in-progress tasks, deleteAllDDTask for finished ones.
                                    if (btnDownloading.isSelected()) {
                                        DownloaderManager.getInstance().deleteAllTask(category, grade, subject);
                                    } else {
                                        DownloaderManager.getInstance().deleteAllDDTask(category, grade, subject);
                                    }
                                }else{
                                    if (btnDownloading.isSelected()) {
                                        DownloaderManager.getInstance().deleteAllTask();
                                    } else {
                                        DownloaderManager.getInstance().deleteAllDDTask();
                                    }
                                }

                                delete_all.setVisibility(View.INVISIBLE);
                                // handler is assigned at the end of onCreate, well before this
                                // delayed runnable can run after a click.
                                handler.sendEmptyMessage(100);
                            }
                        },1000);
                    }
                });
                dlg.setView(msg);
                dlg.show();
            }
        });
        // Bound to the main looper so list refreshes run on the UI thread; message 100, sent after
        // delete-all, is the only one it acts on.
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    findViewById(R.id.waiting).setVisibility(View.GONE);
                    if(btnDownloading.isSelected()){
                        adapter.notifyDataSetChanged();
                    }else{
                        downloadedAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Asks the manager to refresh its tasks each time the screen leaves the foreground.
        DownloaderManager.getInstance().refreshTasks();
    }
    /**
     * Each child of zyj1 is a tab. At start, index 0 is highlighted and its label is at full
     * opacity, while the other label is dimmed to 0.4. A click clears the previous highlight and
     * highlights the clicked child's first two children (label and underline). It then shows the
     * in-progress list for position 0 and the finished list for any other position, updating
     * button selection and label opacity to match. Every child must be a RelativeLayout with at
     * least two children, as the cast and getChildAt calls assume.
     */
    protected void setListener() {
        for (int i = 0; i < zyj1.getChildCount(); i++) {
            if (i == 0) {
                setSelectIcon(loadding, line1);
                loadding.setAlpha(1.0f);
                loaded.setAlpha(0.4f);
            }
            // Copied into a final local so each listener keeps its own index.
            final int position = i;
            zyj1.getChildAt(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lastSelectedText != null) {
                        lastSelectedText.setSelected(false);
                    }
                    if (lastSelectedView != null) {
                        lastSelectedView.setVisibility(View.GONE);
                    }
                    RelativeLayout layout = (RelativeLayout) v;
                    View nextChild = layout.getChildAt(0);
                    View nextChild2 = layout.getChildAt(1);
                    setSelectIcon(nextChild, nextChild2);
                    if(position == 0){
                        mDownloadList.setVisibility(View.VISIBLE);
                        mDownloadedList.setVisibility(View.GONE);
                        btnDownloading.setSelected(true);
                        btnFinished.setSelected(false);
                        loadding.setAlpha(1.0f);
                        loaded.setAlpha(0.4f);
                    }else{
                        mDownloadList.setVisibility(View.GONE);
                        mDownloadedList.setVisibility(View.VISIBLE);
                        btnDownloading.setSelected(false);
                        btnFinished.setSelected(true);
                        loaded.setAlpha(1.0f);
                        loadding.setAlpha(0.4f);
                    }
                }
            });
        }
    }
    /**
     * Marks the label selected, shows the underline, and records both as the last selection for
     * the next click to undo.
     */
    private void setSelectIcon(View view, View view2) {
        view.setSelected(true);
        view2.setVisibility(View.VISIBLE);
        lastSelectedText = view;
        lastSelectedView = view2;
    }
    /**
     * Applies AutoSize's global density conversion before every resources lookup, so layouts and
     * drawables loaded here, including the dialog drawables, use the adapted density.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
        return super.getResources();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsets the manager's global download callback once this screen is destroyed.
        DownloaderManager.getInstance().setGlobalDownloadCallback(null);
    }
    /**
     * Returns every volume path reported by StorageManager, logging each one, or null if the
     * reflective call throws one of the caught exceptions; callers treat index 1 as the card.
     */
    private String[] getTfStorageDirectory(Context context) {
        String[] path = null;
        StorageManager mStorageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths 为隐藏接口，通过反射调用
            Method getVolumePaths = mStorageManager.getClass().getMethod("getVolumePaths");
            Object result = getVolumePaths.invoke(mStorageManager);
            path = (String[]) result;
            for (int i = 0; i < path.length; i++) {
                Log.i("zzj", "getTfStorageDirectory( " + i + ")" + "=" + path[i]);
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
        return path;
    }
}
