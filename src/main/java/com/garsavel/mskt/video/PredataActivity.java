/*
 * Shows the preset data files chosen for one category and downloads them with a single combined
 * progress bar. onCreate reads the title, type and colon-separated file names from the intent,
 * swaps the type code for a category label and calls search_preset, which fetches the menu, keeps
 * the requested files, totals their sizes in sizes_all and fills the list. The download button
 * then starts or pauses every file; files not on disk are resumed by task or resolved through
 * startDownUrl. downloading_pregress is shared by the click handler, startDownUrl and the
 * callback, and the callback turns the sum of its finished bytes over sizes_all into the
 * percentage.
 */
package com.garsavel.mskt.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderCallback;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.activity.BaseActivity;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.adapter.PredataAdapter;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *  预制数据下载页面
 */
public class PredataActivity extends BaseActivity {

    private static final String TAG = "PredataActivity";
    private ListView download_list;
    private PredataAdapter adapter;
    private String strbookName, strType, strTitle;
    Context mContext;
    private Button b_download_predata;
    private ProgressBar progressBarDownloading;
    private RelativeLayout rl_download;

    /**
     * Total bytes of all listed files, added to by search_preset for each kept menu entry; every
     * percentage shown divides by it.
     */
    long sizes_all = 0;
    /**
     * Map keys for each entry of downloading_pregress: an id, bytes done so far, and the file size
     * in bytes.
     */
    public static String ID = "id";
    public static String FINISHED = "finished";
    public static String SIZE = "size";
    /**
     * One entry per file counted toward progress; files already on disk use their list index as ID
     * and start with FINISHED equal to SIZE, the rest use the downloader task id and start at
     * zero.
     */
    private ArrayList<HashMap<String, Long>> downloading_pregress = new ArrayList<>();
    /**
     * True while a download run is active; the button toggles it, and each delayed start checks it
     * before doing anything.
     */
    boolean is_downloading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_predata);
        mContext = this;
        b_download_predata = (Button) findViewById(R.id.b_download_predata);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        // Kept hidden until search_preset has filled the list and makes it visible.
        rl_download.setVisibility(View.GONE);
        progressBarDownloading = (ProgressBar) findViewById(R.id.progressBarDownloading);

        Intent intent = getIntent();
        strTitle = intent.getStringExtra("title");
        strType = intent.getStringExtra("type");
        strbookName = intent.getStringExtra("bookName");

        // With neither a type nor book names in the intent, falls back to a fixed category and
        // four file names so the page still has something to load.
        if(TextUtils.isEmpty(strType)&&TextUtils.isEmpty(strbookName)){
            strTitle = "趣味语文";
            strType = "guhua";
            strbookName = "小学英语写作.JXW:中学词汇.JXW:标点符号.JXW:小学古诗词.JXW";
        }

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(strTitle);

        if (!TextUtils.isEmpty(strType) && !TextUtils.isEmpty(strbookName)) {

            // The type code becomes the Chinese label that search_preset puts into the request
            // path and the list items carry as subject; unknown codes stay as given.
            if ("guhua".equals(strType)) {
                strType = "固化数据";
            } else if ("miaohong".equals(strType)) {
                strType = "汉字描红";
            } else if ("cidian".equals(strType)) {
                strType = "词典";
            }
            //TODO 多个类目的时候
            String[] books = strbookName.split(":");
            search_preset();
        }
    }

    /**
     * The download button closes the page once it reads 完成; otherwise each press alternates
     * between pausing all tasks and starting a new run.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            finish();
        } else if (viewId == R.id.b_download_predata) {
            if ("完成".equals(b_download_predata.getText().toString())) {
                finish();
            } else {
                // Set before the branch; the pause path overwrites it with the resume label and
                // the current percentage.
                b_download_predata.setText("下载中...0%");
                // Pausing keeps the entries in downloading_pregress so the paused percentage can
                // be shown from their FINISHED values.
                if(is_downloading){//pause
                    long sizes = 0;
                    for(int i=0;i<downloading_pregress.size();i++){
                        long id = downloading_pregress.get(i).get(ID);
                        // Only tasks the manager reports as running are paused, but every entry
                        // still adds its FINISHED bytes to the total.
                        if (DownloaderManager.getInstance().isDownloading((int)id)) {
                            DownloaderManager.getInstance().pauseTask((int)id);
                        }
                        sizes+=downloading_pregress.get(i).get(FINISHED);
                    }
                    // Multiplies before dividing so small fractions survive long division: 300 of
                    // 1200 bytes gives 30000 / 1200 = 25, whereas 300 / 1200 alone would be 0.
                    int progress = (int) (100 * sizes / sizes_all);
                    progressBarDownloading.setProgress(progress);
                    progressBarDownloading.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressfile_predata_stop));
                    b_download_predata.setText("继续..." + progress + "%");
                    b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata);
                    is_downloading = false;
                }else{
                    // A new run rebuilds the progress entries from scratch, so bytes recorded
                    // before a pause are replaced by what the downloader reports next.
                    downloading_pregress.clear();
                    is_downloading = true;
                    for (int i = 0; i < adapter.getCount(); i++) {

                        try {
                            HashMap<String, String> map = (HashMap<String, String>) adapter.getItem(i);

                            final String itemId = map.get("ida2a2");
                            final String fileName = map.get("fileName");
                            final String category = map.get("typeStr");
                            final String subject = map.get("subjectStr");
                            final String grade = map.get("gradeAnStr");
                            final String fileSize = map.get("fileSize");
                            final String path = DiskUtils.getDownloadPath(DemoApplication
                                    .getInstance(), category, fileName, subject);
                            // A file already at its download path counts as complete at once, with
                            // FINISHED and SIZE both taken from the menu's fileSize; a non-numeric
                            // size throws and the catch below skips that item.
                            if (new File(path).exists()) {
                                HashMap<String, Long> hashMap = new HashMap<>();
                                hashMap.put(ID, (long) i);
                                hashMap.put(FINISHED, Long.parseLong(fileSize));
                                hashMap.put(SIZE, Long.parseLong(fileSize));
                                downloading_pregress.add(hashMap);
                            } else {
                                // The start waits 3 seconds; if the user pauses in that window,
                                // run sees is_downloading false and does nothing, and the file's
                                // entry is only added when a task actually starts.
                                b_download_predata.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!is_downloading) {
                                            return;
                                        }
                                        List<FileDownloaderModel> models = DownloaderManager
                                                .getInstance().getAllTask();
                                        FileDownloaderModel fm = null;
                                        List<FileDownloaderModel> allTask = DownloaderManager
                                                .getInstance().getAllTask();
                                        // Looks for an existing task with the same file name so an
                                        // earlier download is resumed instead of added again; the
                                        // first match wins.
                                        for (int j = 0; j < allTask.size(); j++) {
                                            if (allTask.get(j).getFileName().equals(fileName)) {
                                                fm = allTask.get(j);
                                                break;
                                            }
                                        }

                                        if (fm != null) {
                                            DownloaderManager.getInstance().startTask(fm.getId
                                                    (), callback);
                                            HashMap<String, Long> hashMap = new HashMap<>();
                                            hashMap.put(ID, (long) fm.getId());
                                            hashMap.put(FINISHED, (long) 0);
                                            hashMap.put(SIZE, Long.parseLong(fileSize));
                                            downloading_pregress.add(hashMap);
                                        }else{
                                            startDownUrl(DemoApplication.getInstance().mToken,
                                                    itemId, category, subject, path,
                                                    fileName, grade, fileSize, callback);
                                        }
                                        is_downloading = true;
                                    }
                                }, 3000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Entries from delayed starts arrive at least 3 seconds later, so this holds
                    // only when every listed file was already on disk, or the list is empty; that
                    // run is marked complete at once and announced by broadcast.
                    if (downloading_pregress.size() == adapter.getCount()) {
                        progressBarDownloading.setProgress(100);
                        rl_download.setVisibility(View.GONE);
                        b_download_predata.setText("完成");
                        b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata_reverse);
                        sendBroadcast(new Intent("PREDATA_DOWNLOAD_FINISHED"));
                    }
                }
            }
        }
    }

    /*
     *查看预制资料附件列表
     */

    void search_preset() {

        // Fetches the menu in two steps: the first GET returns an encrypted address in data.url,
        // which is decrypted and fetched to get a JSON array of file entries. The host is swapped
        // when customISBN equals gmydzdxt.
        String baseUrl = "http://api-main.example/api/jwfd/baseapp/url";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            baseUrl = baseUrl.replace("http://api-main.example", "http://api-alt.example");
        }

        // strType holds the category label by now, so type guhua requests
        // 专区数据/预制资料/固化数据/menu.json.
        final String url = baseUrl + "?filePath=专区数据/预制资料/" + strType + "/menu.json";
        Log.e("zzj", "search_preset url 1= " + url);
        OkHttpUtils
                .get()
                .addHeader("token", DemoApplication.getInstance().mToken)
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("zzj", "onError e= " + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        Log.e("zzj", "response = " + response);

                        JSONObject jsonObjectFile = null;
                        try {
                            jsonObjectFile = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        try {
                            // If parsing failed, jsonObjectFile is null and this line throws; the
                            // outer catch logs it and no list is shown.
                            JSONObject o = jsonObjectFile.optJSONObject("data");
                            final String encryptedUrl = o.optString("url");
                            // An empty or missing url leaves the page without a list.
                            if (!TextUtils.isEmpty(encryptedUrl)) {
                                String decryptUrl = null;
                                try {
                                    decryptUrl = CommonUtil.decryptUrl(encryptedUrl);
                                    OkHttpUtils
                                            .get()
                                            .addHeader("token", DemoApplication.getInstance().mToken)
                                            .tag(this)
                                            .url(decryptUrl)
                                            .build()
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onError(Call call, Exception e,
                                                                    int id) {
                                                    Log.e("zzj", "e = " + e.toString());
                                                }

                                                @Override
                                                public void onResponse(String response,
                                                                       int id) {
                                                    ArrayList<HashMap<String, String>> list = new ArrayList<>();
                                                    try {
                                                        // The decrypted address returns an array of objects
                                                        // with id, filename and filesize.
                                                        JSONArray ja = new JSONArray(response);
                                                        int total = ja.length();
                                                        Log.e("zzj", "ja = " + ja.length() + ",total=" + total);
                                                        for (int i = 0; i < ja.length(); i++) {
                                                            JSONObject subObject = ja
                                                                    .getJSONObject(i);
                                                            String itemId = subObject.optString("id");
                                                            String fileName = subObject.optString("filename");
                                                            String fileSize = subObject.optString("filesize");

                                                            // Only entries whose filename exactly matches one of
                                                            // the colon-separated names from the intent are
                                                            // kept.
                                                            if (Arrays.asList(strbookName.split(":")).contains(fileName)) {
                                                                // Entries without an id get one built from the file
                                                                // name and size through MainActivity.string2Ascii;
                                                                // it is stored as ida2a2.
                                                                if (TextUtils.isEmpty(itemId)) {
                                                                    itemId = String.valueOf(MainActivity.string2Ascii(fileName) + Integer.parseInt(fileSize));
                                                                }
                                                                // filePath points at the file beside menu.json, e.g.
                                                                // .../固化数据/menu.json becomes .../固化数据/标点符号.JXW.
                                                                String filePath = url.replace("menu.json", fileName);
                                                                HashMap<String, String> map = new HashMap<String, String>();
                                                                map.put("ida2a2", itemId);
                                                                map.put("typeStr", "预制资料");
                                                                map.put("fileName", fileName);
                                                                map.put("fileSize", fileSize);
                                                                map.put("subjectStr", strType);
                                                                map.put("filePath", filePath);
                                                                // A non-numeric filesize throws here and the catch
                                                                // below drops the whole list, leaving the download
                                                                // area hidden; sizes_all keeps whatever was added
                                                                // before the failure.
                                                                sizes_all += Long.parseLong(fileSize);
                                                                list.add(map);
                                                            }

                                                        }
                                                        // Sorts by file name with the Chinese collator so
                                                        // names follow locale order rather than raw
                                                        // character codes.
                                                        Collections.sort(list, new Comparator<HashMap<String, String>>() {
                                                            @Override
                                                            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                                                                return Collator.getInstance(Locale.CHINA).compare(o1.get("fileName"), o2.get("fileName"));  // 比较
                                                            }
                                                        });
                                                        // The list view's adapter is only created here, so
                                                        // onClick relies on this response having arrived.
                                                        download_list = (ListView) findViewById(R.id.download_list);
                                                        adapter = new PredataAdapter(mContext, list);
                                                        download_list.setAdapter(adapter);
                                                        adapter.notifyDataSetChanged();
                                                        rl_download.setVisibility(View.VISIBLE);
                                                    } catch (Exception e1) {
                                                        e1.printStackTrace();
                                                    }


                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Resolves the download address for one file and starts it through DownloaderManager; any
     * category other than 预制资料 is ignored. As in search_preset, the server returns an encrypted
     * address that is decrypted first.
     */
    public void startDownUrl(final String token, final String itemId,
                             final String category, final String subject
            , final String path, final String fileName, final String grade, final String size, final FileDownloaderCallback callback) {

        if ("预制资料".equals(category)) {

            String baseUrl = "http://api-main.example/api/jwfd/baseapp/url";

            String url = baseUrl + "?filePath=专区数据/预制资料/" + subject + "/" + fileName;

            if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                url = url.replace("http://api-main.example", "http://api-alt.example");
            }
            Logger.getLogger().e("isTopic url=" + url);

            Log.i(TAG, "startDownUrl5: " + url);
            OkHttpUtils
                    .get()
                    .url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("startDownUrl onError=" + e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("startDownUrl response=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A 401 code triggers a login and leaves the file unstarted, with
                                // no progress entry.
                                if (jsonObject.getInt("code") == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject o = jsonObject.getJSONObject("data");
                                String url = o.getString("url");
                                // If decryption throws, url keeps the encrypted value and is used
                                // as it is.
                                try {
                                    url = CommonUtil.decryptUrl(url);
                                    Logger.getLogger().e("decryptUrl(url) url=" + url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An empty address is handled like an expired login.
                                if (TextUtils.isEmpty(url)) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }

                                FileDownloaderModel model = new FileDownloaderModel();
                                model.setCategory(category);
                                model.setPath(path);
                                model.setFileName(fileName);
                                model.setUrl(url);
                                model.setSubject(subject);
                                model.setGrade(grade);
                                model.setBeginTime(System.currentTimeMillis());
                                DownloaderManager manager = DownloaderManager.getInstance();
                                // addTask returns the stored model; its id is what startTask, the
                                // progress entry and the callback's id all use.
                                model = manager.addTask(model);
                                manager.startTask(model.getId(), callback);

                                // The entry is added only after the task starts, so until this
                                // response arrives its bytes are missing from the sum while
                                // sizes_all already counts them.
                                HashMap<String, Long> hashMap = new HashMap<>();
                                hashMap.put(ID, (long) model.getId());
                                hashMap.put(FINISHED, (long) 0);
                                hashMap.put(SIZE, Long.parseLong(size));
                                downloading_pregress.add(hashMap);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        }
    }

    /**
     * Shared by every task started here; events are matched to progress entries by task id.
     */
    FileDownloaderCallback callback = new FileDownloaderCallback() {

        @Override
        public void onStart(int id, long soFarBytes, long totalBytes, int callbackType) {
            super.onStart(id, soFarBytes, totalBytes, callbackType);
        }

        @Override
        public void onProgress(int id, long soFarBytes, long totalBytes, long speed, int callbackType) {
            super.onProgress(id, soFarBytes, totalBytes, speed, callbackType);
            Log.e("dz",id+"  onProgress="+callbackType+",soFarBytes = " +soFarBytes + ",totalBytes=" +totalBytes);

            // Writes the task's soFarBytes into its entry and sums FINISHED over all entries;
            // entries at 500 and 200 bytes of a 1400 total give 700 * 100 / 1400 = 50%.
            long sizes = 0;
            for (int i = 0; i < downloading_pregress.size(); i++) {
                if (id == downloading_pregress.get(i).get(ID)) {
                    downloading_pregress.get(i).put(FINISHED, soFarBytes);
                }
                sizes += (downloading_pregress.get(i).get(FINISHED));
            }
            int progress = (int) (100 * sizes / sizes_all);

            progressBarDownloading.setProgress(progress);
            progressBarDownloading.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progressfile_predata));
            // Reaching sizes_all during progress marks the page complete and broadcasts, without
            // closing it.
            if (sizes >= sizes_all) {
                rl_download.setVisibility(View.GONE);
                b_download_predata.setText("完成");
                b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata_reverse);
                Intent intent = new Intent("PREDATA_DOWNLOAD_FINISHED");
                sendBroadcast(intent);
            } else {
                b_download_predata.setText("下载中..." + progress + "%");
                b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata);
            }
        }

        @Override
        public void onStop(int id, long soFarBytes, long totalBytes, int callbackType) {
            super.onStop(id, soFarBytes, totalBytes, callbackType);
            FileDownloadLog.v(this, "onStop=" + callbackType);
        }

        @Override
        public void onWait(int id) {
            super.onWait(id);
        }

        @Override
        public void onFinish(int id, String reason) {
            super.onFinish(id, reason);
            Log.e("dz",id+"  path="+reason);

            // On finish the entry is set to its full SIZE rather than the reported bytes, so the
            // sum can reach sizes_all.
            long sizes = 0;
            for (int i = 0; i < downloading_pregress.size(); i++) {
                if (id == downloading_pregress.get(i).get(ID)) {
                    downloading_pregress.get(i).put(FINISHED, downloading_pregress.get(i).get(SIZE));
                }
                sizes += (downloading_pregress.get(i).get(FINISHED));
            }
            int progress = (int) (100 * sizes / sizes_all);


            // Once the counted bytes cover sizes_all, the page broadcasts completion and closes
            // itself.
            if (sizes >= sizes_all) {

                progressBarDownloading.setProgress(100);
                b_download_predata.setText("完成");
                rl_download.setVisibility(View.GONE);
                b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata_reverse);
                Intent intent = new Intent("PREDATA_DOWNLOAD_FINISHED");
                sendBroadcast(intent);
                finish();
            } else {
                b_download_predata.setText("下载中..." + progress + "%");
                b_download_predata.setBackgroundResource(R.drawable.btn_download_selector_predata);
            }
        }
    };
}
