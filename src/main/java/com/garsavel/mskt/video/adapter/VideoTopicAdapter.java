/*
 * Shows a RecyclerView list of video resources, one HashMap row per item from getDataSet(), and
 * lets each row be played from local storage, played online, or downloaded. Binding checks the
 * DiskUtils download path and the DownloaderManager task list to pick the row's status icon and
 * text, and attaches a per-holder FileDownloaderCallback that redraws progress. A click either
 * starts VideoTopicActivity with a path, calls getOnlineDownUrl for a playable URL, or calls
 * startDownUrl, which asks the server for a download URL, adds and starts a task, and reports the
 * start through startDown. Download callbacks find their row through mViewHolderArray, keyed by
 * task id, and redraw only while the row's download button tag still equals that id. Static flags
 * on VideoTopicActivity and DemoApplication.customISBN decide which request or player path runs.
 */
package com.garsavel.mskt.video.adapter;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.kid.sdklib.JmkidResourcesManager;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderCallback;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoTopicActivity;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.DownloadButton;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes its rows from BaseAdapter, read here both through getDataSet() and through the dataSet
 * field. Every position below is an index into that list, and each row map is read by keys such as
 * fileName, typeStr, subjectStr, filePath and ida2a2.
 */
public class VideoTopicAdapter extends BaseAdapter {

    private String TAG = VideoTopicAdapter.class.getSimpleName();
    /**
     * Used to inflate rows, read resources and strings, build the progress dialog, send broadcasts
     * and start activities, including from the worker threads started below.
     */
    private Context mContext;
    /**
     * Set through setCallback. Every request's onError calls noNetworkAlert on it, so it must be
     * set before any request can fail.
     */
    private iVideoCallback mIVideoCallback;
    /**
     * Maps a download task id to the holder that currently shows that task. It is written at bind
     * time, when a task is started, in onStart and in DownLoadImage, read by the download
     * callbacks, and cleared for an id in onFinish.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;

    /**
     * Maps an adapter position to the last holder bound at that position. Each bind overwrites the
     * entry.
     */
    private SparseArray<RecyclerView.ViewHolder> mViewHolderArrayAll;
    /**
     * Maps an adapter position to a download task id. It is filled at bind time when a task has
     * the row's file name, and again after a new task is added.
     */
    private SparseArray<Integer> mDownloadIdArray;

    private RecyclerView current_recylerview;
    /**
     * Created lazily by setItemChecked and holds at most one entry, the row last chosen for
     * playback.
     */
    private SparseBooleanArray mSelectedPositions;

    /**
     * When this is null, getOnlineDownUrl never takes the play_jimei_video path, even if
     * VideoTopicActivity.isJimeiVideo is set.
     */
    JmkidResourcesManager mJmkidResourcesManager;

    /**
     * Serves both as the field name read from the server's data object and as the ext field key on
     * FileDownloaderModel, so the server value is stored under the same name.
     */
    static final String DOWNLOADID = "downloadId";

    /**
     * Only three maps are created here. mSelectedPositions stays null until the first
     * setItemChecked, and isItemChecked reads null as no row checked.
     */
    public VideoTopicAdapter(Context mContext) {
        this.mContext = mContext;
        mViewHolderArray = new SparseArray<>();
        mViewHolderArrayAll = new SparseArray<>();
        mDownloadIdArray = new SparseArray<>();
    }

    /**
     * Must be called before a click in isJimeiVideo mode if play_jimei_video is to be used.
     */
    public void setmJmkidResourcesManager(JmkidResourcesManager mJmkidResourcesManager) {
        this.mJmkidResourcesManager = mJmkidResourcesManager;
    }

    /**
     * Supplies the listener whose noNetworkAlert every failed request calls.
     */
    public void setCallback(iVideoCallback mIVideoCallback) {
        this.mIVideoCallback = mIVideoCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileDownloadLog.v(this, "onCreateViewHolder=" + viewType);
        View layout = LayoutInflater.from(mContext).inflate(R.layout.video_file_topic, parent, false);
        return new MyViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FileDownloadLog.v(this, "onBindViewHolder=" + position);
        // bind sets the title, its tag, the download click handler and the DownLoadImage lookup
        // first. The status code further down then overwrites the status icon and text that bind
        // or DownLoadImage may set.
        HashMap<String, String> map = getDataSet().get(position);
        ((MyViewHolder) holder).bind(map, position);

        // The same three keys feed DiskUtils.getDownloadPath here, in bind, in download and in
        // DownLoadImage, so all of them resolve to the same local file.
        final String fileName = map.get("fileName");
        final String category = map.get("typeStr");
        final String subject = map.get("subjectStr");

        TextView file_title = (TextView) holder.itemView.findViewById(R.id.file_title);
        // Holders are reused, so both branches must set the play flag and the title color.
        // Otherwise a recycled row would keep the highlight of the row it showed before.
        if (isItemChecked(position)){//播放则打钩
            holder.itemView.findViewById(R.id.play_flag).setVisibility(View.VISIBLE);
            file_title.setTextColor(mContext.getResources().getColor(R.color.color_theme_main));
        }else{
            holder.itemView.findViewById(R.id.play_flag).setVisibility(View.GONE);
            file_title.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        // The status chosen from file existence is provisional. The task loop at the end of this
        // method replaces it when a task with the same file name exists.
        String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
        FileDownloadLog.v(this, "path=" + path);
        File file = new File(path);
        if (file.exists()) {
            ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloaded);
            ((MyViewHolder) holder).tv_status.setText("已下载");
        } else {
            ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_download);
            ((MyViewHolder) holder).tv_status.setText("下载");
        }

        //增加放大效果
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // On focus the row scales to 1.1 and its translationZ rises to 1; on focus loss both
            // return to 1 and 0. Both changes are animated and skipped below Lollipop.
            @Override
            public void onFocusChange(View view, boolean b) {
                Log.e("dz", "itemView  hasfocus:" + b);
                if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ViewCompat.animate(view).scaleX(1.1f).scaleY(1.1f).translationZ(1f).start();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ViewCompat.animate(view).scaleX(1f).scaleY(1f).translationZ(0f).start();
                }
            }
        });

        // Records the holder under its position, replacing any holder stored there earlier.
        mViewHolderArrayAll.put(position, holder);

        // Marks this row as the only checked one, then plays the local file if it exists or asks
        // the server for an online URL. The notifyDataSetChanged at the end rebinds every row so
        // the play flag moves to this row.
        file_title.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                Log.e("dz", "itemView onClick");
                setItemChecked(position, true);

                String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                FileDownloadLog.v(this, "path=" + path);

                File file = new File(path);
                // The header check decides the path form: a local file whose header matches a
                // marker is wrapped through getEncodeUrl into the local playback address, and any
                // other file is passed as a plain path.
                if (file.exists()) {
                    if (TextUtils.isEmpty(path)) {
                        DemoApplication.getInstance().login();
                    } else {
                        Intent intent = new Intent();
                        // The player is started through an explicit component name. If the start
                        // fails, the exception is only printed and the click does nothing more.
                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter","com.garsavel.mskt.video.VideoTopicActivity"));
                        Log.i("zzj","path: "+path);
                        if (isEncryptedFile(path)){
                            intent.putExtra("path", getEncodeUrl(path));
                        }else{
                            intent.putExtra("path", path);
                        }
                        intent.putExtra("position",position);
                        try {
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The resource id comes from the row map that bind stored as the title's tag,
                    // so it always belongs to the row that was clicked.
                    getOnlineDownUrl(DemoApplication.getInstance().mToken, ((HashMap<String, String>) file_title.getTag()).get("ida2a2"),position);
                }
                // Runs as soon as the request or activity start has been issued, without waiting
                // for a network response, so the checked row redraws at once.
                notifyDataSetChanged();
            }
        });

        // A click anywhere on the row is forwarded to the title, so the whole row behaves like the
        // title.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                file_title.callOnClick();
            }
        });


        // Looks for the first task whose file name equals the row's fileName. On a match it keys
        // this holder by the task id, registers the holder's callback for that id, and sets the
        // status from the task state; the break stops at the first match.
        List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
        for (int i = 0; i < allTask.size(); i++) {
            if (allTask.get(i).getFileName().equals(fileName)) {
                FileDownloaderModel model = allTask.get(i);
                mDownloadIdArray.put(position, model.getId());

                // Keying by task id lets later progress events for this task reach this holder. A
                // recycled holder is keyed again on its next bind.
                mViewHolderArray.put(model.getId(), (MyViewHolder) holder);

                Log.e("dz", "mViewHolderArray model.getId():" + model.getId() + " holder:" + holder);

                DownloaderManager.getInstance().addFileDownloadListener(model.getId(), ((MyViewHolder) holder).callback);
                Log.e("dz", "add model.getId(): " + model.getId());

                ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_download);
                ((MyViewHolder) holder).tv_status.setText("下载");

                // A waiting task shows the waiting icon and text and a running task shows the
                // downloading icon. Any other task state falls through to the downloaded icon and
                // text.
                if (DownloaderManager.getInstance().isWaiting(model.getId())) {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_wait);
                    ((MyViewHolder) holder).tv_status.setText("等待下载");
                } else if (DownloaderManager.getInstance().isDownloading(model.getId())) {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloading);
                    ((MyViewHolder) holder).tv_status.setText("下载中");
                } else {
                    ((MyViewHolder) holder).iv_status.setBackgroundResource(R.drawable.video_downloaded);
                    ((MyViewHolder) holder).tv_status.setText("已下载");
                }
                break;
            }
        }
    }

    /**
     * The clear runs before the put, so at most one position is ever stored. A false value is
     * stored too, which isItemChecked reads the same as an absent key.
     */
    public void setItemChecked(int position, boolean isChecked) {
        if (mSelectedPositions == null) {
            mSelectedPositions = new SparseBooleanArray();
        }
		mSelectedPositions.clear();
        mSelectedPositions.put(position, isChecked);
    }

    /**
     * SparseBooleanArray.get returns false for a key that was never put, so only the last position
     * passed with true reads as checked.
     */
    private boolean isItemChecked(int position) {
        if (mSelectedPositions != null) {
            return mSelectedPositions.get(position);
        }
        return false;
    }

    /**
     * Chooses one of four ways to play the row at postion: the topic request, play_jimei_video,
     * play_nami_video, or the default download-URL request. Each network path ends by starting
     * VideoTopicActivity with a path and position, or by calling login when the server replies
     * 401.
     */
    void getOnlineDownUrl(String token, final String resId, final int postion) {
        Logger.getLogger().e("getOnlineDownUrl resId=" + resId);
        // In the default branch this dialog is cancelled on request error, on a 401 reply and on
        // an empty URL.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在加载视频...");
        progressDialog.setCanceledOnTouchOutside(false);

        // In topic mode the row's filePath is itself the request URL, and this branch returns
        // before any other branch is considered.
        if(VideoTopicActivity.isTopic){
            String filePath = dataSet.get(postion).get("filePath");
            if(!VideoTopicActivity.isMSKT && !VideoTopicActivity.isYYGJ) {
                // When neither isMSKT nor isYYGJ is set, the path is rewritten for the mp4 form.
                // For example, a path ending in filePath=unit/a.MSKT becomes
                // filePath=mp4u/unit/a.mp4. replace changes every occurrence, not only the first.
                filePath = filePath.replace(".MSKT", ".mp4");
                filePath = filePath.replace("filePath=", "filePath=mp4u/");
            }

            Log.i("zzj","filePath: "+filePath);

            // Sends the session token as a header with a 15 second connect timeout. The result is
            // read from the JSON fields code and data.url.
            OkHttpUtils.get()
                    .url(filePath)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                            mIVideoCallback.noNetworkAlert();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("getOnlineDownUrl response=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                // A 401 code means the token was rejected, so login is called and
                                // no player is started.
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                String url = data.getString("url");//在线播放url
                                try {
                                    // If decryption throws, the exception is printed and the URL
                                    // is used exactly as the server sent it.
                                    url = CommonUtil.decryptUrl(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                final String finalUrl = url;

                                // isEncryptedUrl opens a connection to the URL and reads from it,
                                // so that check and the activity start run on a new thread instead
                                // of inside the response callback.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.isEmpty(finalUrl)) {
                                            DemoApplication.getInstance().login();
                                        } else {

                                            Intent intent = new Intent();
                                            intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                                            Log.i("zzj","fUrl: "+finalUrl);
                                            // Only a stream whose first bytes match one of the two
                                            // markers is wrapped into the local playback address;
                                            // any other URL is passed unchanged.
                                            if (isEncryptedUrl(finalUrl)) {
                                                intent.putExtra("path", getEncodeUrl(finalUrl));
                                            } else {
                                                intent.putExtra("path", finalUrl);
                                            }
                                            try {
                                                // The decoded form is only logged; the intent keeps
                                                // the URL chosen above.
                                                String decodedUrl = URLDecoder.decode(finalUrl, "utf-8");
                                                Log.i("zzj", "str: " + decodedUrl);
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                            intent.putExtra("position", postion);
                                            try {
                                                mContext.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).start();
                            } catch ( JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            // Returning here keeps topic mode from falling into the jimei, nami or default
            // branches below.
            return;
        }

        // The jimei path needs the resources manager. Without it, control falls through to the
        // nami check and then to the default request.
        if ( VideoTopicActivity.isJimeiVideo && mJmkidResourcesManager != null) {
            play_jimei_video(postion);
            return;
        }
        if(VideoTopicActivity.isNamiVideo) {
            play_nami_video(postion);
            return;
        }

        String url;
        // For this customISBN value the same endpoint is used on the alternate host; only the host
        // prefix of the URL is replaced.
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = "http://api.video-sync.example/api/download/url?resSource=filelist2&useFotestr=H5Online"
                    .replace("http://api.video-sync.example", "http://api-alt.video-sync.example");
        } else {
            url = "http://api.video-sync.example/api/download/url?resSource=filelist2&useFotestr=H5Online";
        }

        // Unlike the topic request, this one identifies the resource by resId and asks for the
        // online use form through the useFor parameter.
        OkHttpUtils.get()
                .url(url)
                .addHeader("token", token)
                .addParams("resId", resId)
                .addParams("useFor", "AndroidOnline")
                .build()
                .connTimeOut(15 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.getLogger().e("getOnlineDownUrl onError=" + e);
                        if (null != progressDialog) {
                            progressDialog.cancel();
                        }
                        mIVideoCallback.noNetworkAlert();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.getLogger().e("getOnlineDownUrl response=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                                if (null != progressDialog) {
                                    progressDialog.cancel();
                                }
                                return;
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String url = data.getString("url");
                            // An empty URL in a successful reply is treated like a rejected
                            // session: login runs and the dialog is cancelled.
                            if (TextUtils.isEmpty(url)) {
                                DemoApplication.getInstance().login();
                                if (null != progressDialog) {
                                    progressDialog.cancel();
                                }
                            } else {

                                // The worker thread is needed because isEncryptedUrl makes a
                                // network connection before the intent is built.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                                        Log.i("zzj","fUrl: "+url);
                                        if (isEncryptedUrl(url)) {
                                            intent.putExtra("path", getEncodeUrl(url));
                                        } else {
                                            intent.putExtra("path", url);
                                        }
                                        intent.putExtra("position", postion);
                                        try {
                                            mContext.startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server for a download URL and downloadId for resId, adds a DownloaderManager task
     * with the row's fields, starts it with the given callback, records the row's task id, and
     * finally calls startDown. Unlike the holder variant, it keys no holder, so progress redraws
     * depend on other code having keyed one.
     */
    public void startDownUrl(final String token, final String resId, final String category, final String subject, final String path, final String fileName, final String grade, final FileDownloaderCallback callback) {
        Logger.getLogger().e("resId=" + resId);

        // The base endpoint differs from the online play request only by the missing useFotestr
        // argument, and the customISBN host switch works the same way.
        String url = "http://api.video-sync.example/api/download/url?resSource=filelist2";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.video-sync.example", "http://api-alt.video-sync.example");
        }

        Log.i(TAG,"startDownUrl2: "+url);

        OkHttpUtils.get()
                .url(url)
                .addHeader("token", token)
                .addParams("resId", resId)
                .build()
                .connTimeOut(15 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.getLogger().e("startDownUrl onError=" + e);
                        mIVideoCallback.noNetworkAlert();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.getLogger().e("startDownUrl response=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                                return;
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String url = data.getString("url");
                            // getString throws JSONException when the reply has no downloadId. The
                            // catch below then only prints it, so no task is added and startDown
                            // is not called.
                            final String downloadId = data.getString(VideoTopicAdapter.DOWNLOADID);
                            if (TextUtils.isEmpty(url)) {
                                DemoApplication.getInstance().login();
                            } else {
                                //添加新任务

                                FileDownloaderModel model = new FileDownloaderModel();
                                // Category, path, fileName, subject and grade are stored on the
                                // task so the downloaded file lands where
                                // DiskUtils.getDownloadPath later looks for it.
                                model.setCategory(category);
                                model.setPath(path);
                                model.setFileName(fileName);
                                model.putExtField(DOWNLOADID, downloadId);
                                model.setUrl(url);
                                model.setSubject(subject);
                                model.setGrade(grade);

                                DownloaderManager manager = DownloaderManager.getInstance();
                                // addTask returns the model that is used from here on, and its
                                // getId() is the key for startTask and the maps.
                                model = manager.addTask(model);
                                manager.startTask(model.getId(), callback);

                                // getPostition returns the first row with this fileName, or -1
                                // when no row has it.
                                int position = getPostition(fileName);
                                mDownloadIdArray.put(position, model.getId());

                                // Runs only after the local task has been added and started, and
                                // passes the downloadId that the server returned.
                                startDown(token, downloadId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same job as the other startDownUrl, but it also keys holder under the new task id and tags
     * its download button, so this row's callback redraws progress. In topic mode the URL is built
     * from the file name and startDown is not called.
     */
    public void startDownUrl(final MyViewHolder holder, final String token, final String resId, final String category, final String subject, final String path, final String fileName, final String grade, final FileDownloaderCallback callback) {
        if(VideoTopicActivity.isTopic){
            // The topic listing's URL becomes the file's URL by replacing its menu.json segment
            // with the file name; for example, a listing ending in unit1/menu.json and the name
            // a.mp4 give unit1/a.mp4.
            String url = VideoTopicActivity.topic_filePath.replace("menu.json",fileName);
            Logger.getLogger().e("isTopic url=" + url);

            Log.i(TAG,"startDownUrl3: "+url);

            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token", token)
                    .build()
                    .connTimeOut(15 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Logger.getLogger().e("startDownUrl onError=" + e);
                            mIVideoCallback.noNetworkAlert();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Logger.getLogger().e("startDownUrl response=" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int code = jsonObject.getInt("code");
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                String url = data.getString("url");
                                try {
                                    // A failed decryption keeps the URL as received, and an empty
                                    // result leads to login below.
                                    url = CommonUtil.decryptUrl(url);

                                    Logger.getLogger().e("decryptUrl(url) url=" + url);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (TextUtils.isEmpty(url)) {
                                    DemoApplication.getInstance().login();
                                } else {
                                    //添加新任务

                                    FileDownloaderModel model = new FileDownloaderModel();
                                    // In topic mode the task category is always the zhuantishiping
                                    // string resource, whatever category the caller passed.
                                    model.setCategory(mContext.getString(R.string.zhuantishiping));
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    model.setUrl(url);
                                    model.setSubject(subject);
                                    model.setGrade(grade);

                                    DownloaderManager manager = DownloaderManager.getInstance();
                                    model = manager.addTask(model);
                                    // The holder is keyed and its button tagged before startTask.
                                    // The callbacks redraw only when the button tag equals the
                                    // task id, so without these steps early progress events would
                                    // be dropped.
                                    mViewHolderArray.put(model.getId(), holder);
                                    if (null != holder.downloadButton) {
                                        holder.downloadButton.setTag(model.getId());
                                    }
                                    manager.startTask(model.getId(), callback);


                                    int position = getPostition(fileName);
                                    // The position map is written only when a row with this file
                                    // name exists, so -1 is never stored.
                                    if (position != -1) {
                                        mDownloadIdArray.put(position, model.getId());
                                    }
                                    manager.startTask(model.getId(), callback);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Returning here keeps the topic download from also sending the resId request below.
            return;
        }

        Logger.getLogger().e("resId=" + resId);

        // The non-topic branch repeats the other startDownUrl request. It adds holder keying and
        // button tagging before startTask, and guards the position map against -1.
        String url = "http://api.video-sync.example/api/download/url?resSource=filelist2";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.video-sync.example", "http://api-alt.video-sync.example");
        }

        Log.i(TAG,"startDownUrl4: "+url);

        OkHttpUtils.get()
                .url(url)
                .addHeader("token", token)
                .addParams("resId", resId)
                .build()
                .connTimeOut(15 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.getLogger().e("startDownUrl onError=" + e);
                        mIVideoCallback.noNetworkAlert();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.getLogger().e("startDownUrl response=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                                return;
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            String url = data.getString("url");
                            String downloadId = data.getString(VideoTopicAdapter.DOWNLOADID);
                            if (TextUtils.isEmpty(url)) {
                                DemoApplication.getInstance().login();
                            } else {
                                //添加新任务

                                FileDownloaderModel model = new FileDownloaderModel();
                                model.setCategory(category);
                                model.setPath(path);
                                model.setFileName(fileName);
                                model.putExtField(VideoTopicAdapter.DOWNLOADID, downloadId);
                                model.setUrl(url);
                                model.setSubject(subject);
                                model.setGrade(grade);

                                DownloaderManager manager = DownloaderManager.getInstance();
                                model = manager.addTask(model);
                                // Keying here, before startTask, lets this holder's callback find
                                // the row from the first event on.
                                mViewHolderArray.put(model.getId(), holder);
                                if (null != holder.downloadButton) {
                                    holder.downloadButton.setTag(model.getId());
                                }

                                manager.startTask(model.getId(), callback);

                                int position = getPostition(fileName);
                                if (position != -1) {
                                    mDownloadIdArray.put(position, model.getId());
                                }
                                // Reports the start to the server with the downloadId from the
                                // same reply, after the local task is running.
                                startDown(token, downloadId);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Tells the server that the download with this downloadId has started. The reply is used only
     * to detect a rejected token.
     */
    public void startDown(String token, String downloadId) {
        String url = "http://api.video-sync.example/api/download/start";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.video-sync.example", "http://api-alt.video-sync.example");
        }

        OkHttpUtils.get()
                .url(url)
                .addHeader("token", token)
                .addParams("downloadId", downloadId)
                .build()
                .connTimeOut(15 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.getLogger().e("startDown onError=" + e);
                        mIVideoCallback.noNetworkAlert();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.getLogger().e("startDown response=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a 401 code triggers login. Other codes, and any parse failure,
                            // are silently ignored by the empty catch.
                            int code = jsonObject.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * 获取本地加密播放服务的播放地址
     *
     * @param url:视频的网络地址或本地路径
     * @return 本地播放服务地址，编码失败时为null
     */
    public static String getEncodeUrl(String url) {
        String strEncodedUrl = null;
        if (url == null)
            return null;

        String schema = "file";
        //去掉开头的http://或file://
        String strLowerUrl = url.toLowerCase(Locale.CHINA);
        if (strLowerUrl.startsWith("http://")) {
            schema = "http";
            strLowerUrl = "http://";
            url = url.substring(strLowerUrl.length());
        } else if (strLowerUrl.startsWith("file://")) {
            strLowerUrl = "file://";
            url = url.substring(strLowerUrl.length());
        }

        //去掉问号后面的参数进行分割：用双重编码来保证参数不丢失
        String[] strarray = url.split("\\?");
        try {
            // With exactly one question mark, the query part is encoded once on its own and then
            // the whole string is encoded again. For example, host/a.mp4?x=1 gives
            // host/a.mp4%3Fx%3D1 and then host%2Fa.mp4%253Fx%253D1. That value is put after
            // schema=http&url= in the local playback address.
            if (strarray.length == 2) {
                strEncodedUrl = url;
                String strArg0 = strarray[0];
                String strArg1 = "?" + strarray[1];
                String strEncodedSecondHalf = URLEncoder.encode(strArg1, "utf-8");
                strEncodedUrl = strArg0 + strEncodedSecondHalf;
                strEncodedUrl = URLEncoder.encode(strEncodedUrl, "utf-8");
                strEncodedUrl = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + strEncodedUrl;
            } else {  //只编码一次即可
                // With no question mark, or with more than one, the whole remainder is encoded
                // once. split drops trailing empty parts, so a URL ending in a lone question mark
                // also lands here.
                strEncodedUrl = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + URLEncoder.encode(url, "utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding throws, the caller gets null, which the player intents then carry as the
            // path extra.
            strEncodedUrl = null;
        }
        return strEncodedUrl;
    }

    /**
     * 判断是否需要加密播放
     *
     * @param filePath:文件的路径
     * @return true:需要加密播放器加密播放   false:普通的解密播放
     */
    public static boolean isEncryptedFile(String filePath) {
        // An empty path or a missing file returns false without opening anything, and an exception
        // while opening or reading also leaves the result false.
        String strRead;
        if (TextUtils.isEmpty(filePath)) {
            Log.i("zzj", "isEncryptedFile(): filePath is empty");
            return false;
        }

        boolean bIsEncryptFile = false;
        File file = new File(filePath);
        if (!file.exists()) {
            Log.i("zzj", "isEncryptedFile(): !file.exists()");
            return false;
        }

        try {
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            // The header is read only when more than 8 bytes are available, so a file of 8 bytes
            // or fewer always counts as not encrypted. The first 8 bytes are read as UTF-8 text
            // and checked against the two marker strings.
            if (inputStream.available() > "SOLNOVIK".length()) {
                byte[] buffer = new byte["SOLNOVIK".length()];
                inputStream.read(buffer);
                strRead = new String(buffer, "UTF-8");
                Log.e("zzj", "strRead=" + strRead);
                if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
                    bIsEncryptFile = true;
                }
            }

            inputStream.close();
            inputStream = null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bIsEncryptFile;
    }

    /**
     * 判断是否需要加密播放
     *
     * @param filePath:url的路径
     * @return true:需要加密播放器加密播放   false:普通的解密播放
     */
    public static boolean isEncryptedUrl(String filePath) {
        // Same marker test as isEncryptedFile, but the first bytes come from opening filePath as a
        // URL. This makes a network round trip, so callers run it off the response callback on
        // their own thread.
        String strRead;
        if (TextUtils.isEmpty(filePath)) {
            Log.i("zzj", "isEncryptedFile(): filePath is empty");
            return false;
        }

        boolean bIsEncryptFile = false;

        try {
            // A malformed URL throws MalformedURLException, a subclass of IOException, so it
            // reaches the catch below and the method returns false.
            URL url = new URL(filePath);
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            BufferedInputStream inputStream = null;
            try {
                inputStream = new BufferedInputStream(connection.getInputStream());

                // The available count is only logged. Unlike isEncryptedFile, the header read here
                // does not depend on it.
                int len = inputStream.available();
                Log.e("zzj", "len=" + len);

                // Reads up to eight bytes into a zero-filled buffer. The first eight bytes are
                // compared with the same two markers that isEncryptedFile uses.
                byte[] buffer = new byte["SOLNOVIK".length()];
                inputStream.read(buffer);
                strRead = new String(buffer, "UTF-8");
                Log.e("zzj", "strRead=" + strRead);
                if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
                    bIsEncryptFile = true;
                }

                inputStream.close();
                inputStream = null;
            } finally {
                // The HTTP connection is always disconnected. The stream is closed here only when
                // the normal close above did not run, because that close sets it to null.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bIsEncryptFile;
    }

    /**
     * Holds one row's views plus its own FileDownloaderCallback. That callback finds the row to
     * redraw through mViewHolderArray rather than through the holder it was created in.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        DownloadButton downloadButton;
        DownloadButton onlineButton;
        TextView mFileTitle;
        TextView mFileType;
        LinearLayout ll_download;
        ImageView iv_status;
        TextView tv_status;

        public MyViewHolder(View view) {
            super(view);
            // downloadButton must be present in the layout: DownLoadImage sets its tag as soon as
            // it is constructed, and every callback compares that tag with the task id.
            downloadButton = (DownloadButton) view.findViewById(R.id.download);
            onlineButton = (DownloadButton) view.findViewById(R.id.online);
            mFileTitle = (TextView) view.findViewById(R.id.file_title);
            mFileType = (TextView) view.findViewById(R.id.file_type);
            ll_download = (LinearLayout) view.findViewById(R.id.ll_download);
            iv_status = view.findViewById(R.id.iv_status);
            tv_status = view.findViewById(R.id.tv_status);
            // Makes the row focusable so the focus listener set in onBindViewHolder can scale it.
            view.setFocusable(true);
        }

        /**
         * Fills the title, stores the row map as the title's tag, starts DownLoadImage to find the
         * row's download state, and sets the click handler that plays, pauses, resumes or starts a
         * download.
         */
        public void bind(HashMap<String, String> map, int position) {
            final String resId = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String category = map.get("typeStr");
            final String subject = map.get("subjectStr");
            final String path = map.get("filePath");
            final String ossUrl = map.get("ossUrl");
            final String grade = map.get("gradeAnStr");

            String newFileName = fileName;

            // The shown title drops every .mp4 and .MSKT occurrence, so a.mp4 is displayed as a.
            if (newFileName != null && (newFileName.contains(".mp4"))) {
                newFileName = newFileName.replace(".mp4", "");
            }
            if (newFileName != null && (newFileName.contains(".MSKT"))) {
                newFileName = newFileName.replace(".MSKT", "");
            }

            mFileTitle.setSelected(true);
            // The title click in onBindViewHolder reads ida2a2 back from this tag, so the tag must
            // be the row map itself.
            mFileTitle.setTag(map);

            FileDownloadLog.v(this, "fileName=" + fileName);

            // When the row has a filePath but no fileName, the title is built from the last two
            // segments of the path after it has been URL-decoded three times.
            if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(fileName)) {
                try {
                    String strURLDecode = URLDecoder.decode(path, "utf-8");
                    strURLDecode = URLDecoder.decode(strURLDecode, "utf-8");
                    Log.d("dz", " strURLDecode=" + strURLDecode);
                    String[] strURLDecodeStrSplit = URLDecoder.decode(strURLDecode, "utf-8").split("/");
                    // The second-to-last segment is taken as the book name and the last segment as
                    // the raw title. A path with fewer than two segments throws here, and the
                    // catch sets the title to fileName instead.
                    String bookName = strURLDecodeStrSplit[strURLDecodeStrSplit.length - 2];
                    Log.d("dz", " bookName=" + bookName);
                    Log.d("dz", " fileName=" + fileName);
                    String title = strURLDecodeStrSplit[strURLDecodeStrSplit.length - 1];
                    Log.d("dz", "1 name=" + title);
                    // For example, Math/Math上册Unit1_ISBN12.mp4 is cut at _ISBN to Math上册Unit1,
                    // loses the book name to become 上册Unit1, and keeps only the text after 上册,
                    // giving Unit1. Both replace calls remove every occurrence, not just the
                    // first.
                    if (title.contains("_ISBN")) {
                        title = title.substring(0, title.indexOf("_ISBN"));
                    }
                    if (title.contains(bookName)) {
                        title = title.replace(bookName, "");
                    }
                    if (title.contains("上册")) {
                        title = title.substring(title.indexOf("上册") + "上册".length());
                    } else if (title.contains("下册")) {
                        title = title.substring(title.indexOf("下册") + "下册".length());
                    }
                    Log.d("dz", "2 name=" + title);
                    String strFileNmae = title.replace(".mp4", "");
                    strFileNmae = strFileNmae.replace(".MSKT", "");
                    mFileTitle.setText(strFileNmae);
                    FileDownloadLog.v(this, "fileName=" + fileName);
                } catch (Exception e) {
                    mFileTitle.setText(fileName);
                    e.printStackTrace();
                }
            } else {
                mFileTitle.setText(newFileName);
            }

            // The arguments go in the order DownLoadImage expects: category, file name, subject,
            // then ossUrl.
            new DownLoadImage(this, callback).execute(category, fileName, subject, ossUrl);

            final int position_ = position;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The local path is computed again on each click, so a download that finished
                    // after bind is seen as a local file.
                    String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
                    FileDownloadLog.v(this, "path=" + path);
                    File file = new File(path);

                    if (file.exists()) {
                        // A local file in the mingshiketang or zhuantishiping category is played
                        // in VideoTopicActivity. A file in ansystem only sends a broadcast, a file
                        // in tongbu_xuexi opens the book study activity, and a file in any other
                        // category does nothing.
                        if (!mContext.getString(R.string.mingshiketang).equals(category) && !mContext.getString(R.string.zhuantishiping).equals(category)) {
                            if (mContext.getString(R.string.ansystem).equals(category)) {
                                mContext.sendBroadcast(new Intent("com.zzj.ansystem.downed"));
                            } else if (mContext.getString(R.string.tongbu_xuexi).equals(category)) {
                                Intent intent = new Intent();

                                intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));

                                // The study activity receives the part of the path that starts at
                                // the /同步学习 folder, passed after an f: prefix as StartArgs.
                                String openPath = path.substring(path.indexOf("/同步学习"));
                                Log.e("zzj", "open path =" + openPath);

                                intent.putExtra("StartArgs", "f:" + openPath);

                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the first study activity cannot be started, a second
                                    // component is tried. A failure there is only logged.
                                    intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                            Log.i("zzj","filePath: "+path);
                            // Here the path is always wrapped by getEncodeUrl, without the header
                            // check that the title click runs through isEncryptedFile.
                            intent.putExtra("path", getEncodeUrl(path));
                            intent.putExtra("position",position_);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    }

                    FileDownloaderModel model2 = null;
                    List<FileDownloaderModel> allTask2 = DownloaderManager.getInstance().getAllTask();
                    for (int i = 0; i < allTask2.size(); i++) {
                        if (allTask2.get(i).getFileName().equals(fileName)) {
                            model2 = allTask2.get(i);
                            break;
                        }
                    }
                    // A running or waiting task is paused and its holder keyed again, so onStop
                    // can redraw this row. A task in any other state is started again with this
                    // holder's callback, and with no task at all a new download URL is requested.
                    if (model2 != null && (DownloaderManager.getInstance().isDownloading(model2.getId()) || DownloaderManager.getInstance().isWaiting(model2.getId()))) {
                        mViewHolderArray.put(model2.getId(), MyViewHolder.this);
                        DownloaderManager.getInstance().pauseTask(model2.getId());
                    } else if (model2 != null) {
                        DownloaderManager.getInstance().startTask(model2.getId(), MyViewHolder.this.callback);
                    } else {
                        startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, resId, category, subject, path, fileName, grade, MyViewHolder.this.callback);
                    }
                }
            };

            ll_download.setOnClickListener(onClickListener);
            // The download area is hidden in jimei, nami and hide-button modes and for one
            // customISBN value. No line here sets it visible again.
            if (VideoTopicActivity.isJimeiVideo || VideoTopicActivity.isNamiVideo || VideoTopicActivity.hideDownloadButton) {
                ll_download.setVisibility(View.GONE);
            }
            if ("tmjlzdxt".equals(DemoApplication.customISBN)) {
                ll_download.setVisibility(View.GONE);
            }
        }

        /**
         * Starts this row's download without a click: it resumes an existing task with the same
         * file name, or requests a new download URL, and does nothing if the file is already on
         * disk.
         */
        public void download(HashMap<String, String> map) {
            final String resId = map.get("ida2a2");
            final String fileName = map.get("fileName");
            final String category = map.get("typeStr");
            final String subject = map.get("subjectStr");
            final String ossUrl = map.get("ossUrl");

            final String grade = map.get("gradeAnStr");

            new DownLoadImage(this, callback).execute(category, fileName, subject, ossUrl);

            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);
            FileDownloadLog.v(this, "path=" + path);
            File file = new File(path);
            if (!file.exists()) {
                FileDownloaderModel model = null;
                List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
                for (int i = 0; i < allTask.size(); i++) {
                    if (allTask.get(i).getFileName().equals(fileName)) {
                        model = allTask.get(i);
                        break;
                    }
                }
                // Keying the holder and tagging the button before startTask lets this holder's
                // callback redraw the row from the first event.
                if (model != null) {
                    mViewHolderArray.put(model.getId(), this);
                    if (null != downloadButton) {
                        downloadButton.setTag(model.getId());
                    }
                    DownloaderManager.getInstance().startTask(model.getId(), callback);
                } else {
                    startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, resId, category, subject, path, fileName, grade, this.callback);
                }
            }
        }

        /**
         * One instance per holder. Each event looks up the holder keyed to the task id and redraws
         * it only when that holder's download button tag still equals the id, which keeps a
         * recycled row from showing another task's progress.
         */
        FileDownloaderCallback callback = new FileDownloaderCallback() {
            @Override
            public void onStart(int id, long soFar, long total, int percent) {
                super.onStart(id, soFar, total, percent);
                FileDownloadLog.v(this, "  onStart=" + id);
                // onStart keys the holder and sets the tag, so a task started from elsewhere still
                // gets its later events drawn on this row.
                mViewHolderArray.put(id, MyViewHolder.this);
                if (null != downloadButton) downloadButton.setTag(id);
            }

            @Override
            public void onProgress(int id, long soFar, long total, long delta, int percent) {
                super.onProgress(id, soFar, total, delta, percent);

                MyViewHolder holder = mViewHolderArray.get(id);

                FileDownloadLog.v(this, id + "  onProgress=" + percent);

                if (null != holder) {
                    DownloadButton btn = holder.downloadButton;
                    // The int cast unboxes the tag. DownLoadImage sets the tag to 0 when it is
                    // constructed, so after bind the tag is never null here.
                    if (null != btn && ((int) btn.getTag() == id)) {
                        holder.iv_status.setBackgroundResource(R.drawable.video_downloading);
                        holder.tv_status.setText(percent + "%");
                    }
                }
            }

            // When a task stops, the button shows the resume string and the status reads
            // continue-download, but only if the row still belongs to this task.
            public void onStop(int id, long soFar, long total, int speed) {
                FileDownloadLog.v(this, "onStop=" + speed);
                MyViewHolder holder = mViewHolderArray.get(id);
                if (null == holder) {
                    return;
                }
                DownloadButton btn = holder.downloadButton;
                if (null != btn && ((int) btn.getTag() == id)) {
                    btn.setText(R.string.goon);

                    holder.iv_status.setBackgroundResource(R.drawable.video_pause);
                    holder.tv_status.setText("继续下载");
                }
            }

            // Returns early when no holder is keyed to this id or the holder has no download
            // button, before the tag check.
            public void onWait(int id) {
                super.onWait(id);
                MyViewHolder holder = mViewHolderArray.get(id);
                if (null == holder) {
                    return;
                }
                DownloadButton btn = holder.downloadButton;

                if (null == btn) {
                    return;
                }
                if (((int) btn.getTag() == id)) {
                    btn.setText(R.string.waitting);
                    holder.iv_status.setBackgroundResource(R.drawable.video_wait);
                    holder.tv_status.setText("等待下载");
                }
            }

            @Override
            public void onFinish(int id, String path) {
                // The mapping for the id is removed after the redraw. Events that arrive later for
                // the id find no holder until something keys one again.
                super.onFinish(id, path);
                MyViewHolder holder = mViewHolderArray.get(id);
                if (null != holder) {
                    DownloadButton btn = holder.downloadButton;
                    if (null != btn && ((int) btn.getTag() == id)) {
                        btn.setText("播放");

                        holder.iv_status.setBackgroundResource(R.drawable.video_downloaded);
                        holder.tv_status.setText("已下载");
                    }
                }

                mViewHolderArray.remove(id);
            }
        };

    }

    /**
     * 获取本地下载图标
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {
        /**
         * The holder whose button and status this task updates, and the callback it registers on
         * an existing download task.
         */
        MyViewHolder myViewHolder;
        FileDownloaderCallback callback;

        public DownLoadImage(MyViewHolder myViewHolder, FileDownloaderCallback callback) {
            this.myViewHolder = myViewHolder;
            // Setting the tag to 0 right away means the callbacks' tag checks never unbox null,
            // and no task id is matched until onPostExecute sets the real one.
            myViewHolder.downloadButton.setTag(0);
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // strings[0] to strings[2] are the category, file name and subject, in the order bind
            // passes them; strings[3] is not read.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), strings[0], strings[1], strings[2]);
            FileDownloadLog.v(this, "path=" + path);
            File file = new File(path);

            FileDownloaderModel model = null;
            List<FileDownloaderModel> allTask = DownloaderManager.getInstance().getAllTask();
            for (int i = 0; i < allTask.size(); i++) {
                if (allTask.get(i).getFileName().equals(strings[1])) {
                    model = allTask.get(i);
                    break;
                }
            }

            // An existing task takes priority over a file on disk. Its id is returned after the
            // holder's callback is registered, and the two codes below are returned only when no
            // task exists.
            if (model != null) {
                DownloaderManager.getInstance().addFileDownloadListener(model.getId(), callback);
                return model.getId();
            }

            if (file.exists()) {
                return -1;//播放本地
            } else {//在线下载
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer id) {
            super.onPostExecute(id);

            // Runs on the main thread: -1 means play the local file, 0 means no file and no task,
            // and any other value is a task id. The download label for 0 is set only while
            // MainActivity.isOnline is true.
            if (id == -1) {
                myViewHolder.downloadButton.setText("播放");
            } else if (id == 0) {
                if (MainActivity.isOnline) {
                    myViewHolder.downloadButton.setText(R.string.download);
                }

            } else {

                // For a task id, the holder is keyed and tagged first, then the button and status
                // show the percentage, the waiting state, or the continue text.
                mViewHolderArray.put(id, myViewHolder);
                myViewHolder.downloadButton.setTag(id);
                if (DownloaderManager.getInstance().isDownloading(id)) {
                    myViewHolder.downloadButton.setText(DownloaderManager.getInstance().getProgress(id) + "%");
                    myViewHolder.iv_status.setBackgroundResource(R.drawable.video_downloading);
                    myViewHolder.tv_status.setText( DownloaderManager.getInstance().getProgress(id) + "%");
                } else if (DownloaderManager.getInstance().isWaiting(id)) {//正在等待
                    myViewHolder.downloadButton.setText("等待");

                    myViewHolder.iv_status.setBackgroundResource(R.drawable.video_wait);
                    myViewHolder.tv_status.setText("等待下载");

                } else {
                    myViewHolder.downloadButton.setText("继续");
                }
            }
        }
    }

    /**
     * Makes two chained requests through mJmkidResourcesManager: resInfo gives a MediaId for the
     * row's ida2a2, and getMediaUrl turns it into a URL that is passed to VideoTopicActivity.
     * Failures are only logged.
     */
    public void play_jimei_video(final int position){
        // The row's ida2a2 must be a decimal integer, because it is parsed before any request is
        // made.
        int resid = Integer.parseInt(dataSet.get(position).get("ida2a2"));

        mJmkidResourcesManager.resInfo(resid, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.e(TAG, "resInfo onFailure e= " + e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                Log.e(TAG, "resInfo onResponse response= " + response);
                if (response.isSuccessful()) {

                    String body = JmkidResourcesManager.encodingToUtf8(response.body().string());
                    Log.e(TAG, "resInfo onResponse body =  " + body);

                    String mediaId = null;
                    JSONObject jsonTmp = null;

                    try {
                        jsonTmp = new JSONObject(body);
                        // The MediaId comes from data.Products[0].Media.MediaId, and a missing key
                        // at any level throws JSONException, which is then printed.
                        mediaId = jsonTmp.getJSONObject("data").getJSONArray("Products").getJSONObject(0).getJSONObject("Media").getString("MediaId");
                        if (!TextUtils.isEmpty(mediaId)) {
                            mJmkidResourcesManager.getMediaUrl(mediaId, new okhttp3.Callback() {
                                @Override
                                public void onFailure(okhttp3.Call call, IOException e) {
                                    Log.e(TAG, "getMediaUrl onFailure e= " + e);
                                }

                                @Override
                                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                    Log.e(TAG, "getMediaUrl onResponse response= " + response);
                                    if (response.isSuccessful()) {
                                        String body = JmkidResourcesManager.encodingToUtf8(response.body().string());
                                        Log.e(TAG, "getMediaUrl onResponse body =  " + body);

                                        final String url;

                                        JSONObject jsonTmp = null;

                                        try {
                                            jsonTmp = new JSONObject(body);
                                            // The play URL is read from data.MediaPlay.MediaUrl
                                            // and passed to the player as received, without the
                                            // encryption check or getEncodeUrl.
                                            url = jsonTmp.getJSONObject("data").getJSONObject("MediaPlay").getString("MediaUrl");
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (TextUtils.isEmpty(url)) {
                                                        DemoApplication.getInstance().login();
                                                    } else {
                                                        Intent intent = new Intent();
                                                        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
                                                        Log.i("zzj","fUrl: "+url);
                                                        intent.putExtra("path", url);
                                                        intent.putExtra("position", position);
                                                        try {
                                                            mContext.startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // An unsuccessful response is closed here. A successful
                                        // one is consumed by reading its body string.
                                        response.close();
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Makes no request: the row's filePath is passed to VideoTopicActivity unchanged, together
     * with the position.
     */
    public void play_nami_video(final int position){
        HashMap<String, String> map = getDataSet().get(position);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.video.VideoTopicActivity"));
        intent.putExtra("path", map.get("filePath"));
        intent.putExtra("position", position);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hooks for network failures. Every request's onError in this adapter calls noNetworkAlert.
     */
    public interface iVideoCallback {
        void noNetworkToast();

        void noNetworkAlert();
    }

    /**
     * Linear scan that returns the index of the first row whose fileName equals the given name, or
     * -1 when no row matches.
     */
    int getPostition(String fileName) {
        int position = -1;
        for (int i = 0; i < getDataSet().size(); i++) {
            HashMap<String, String> item = getDataSet().get(i);
            if (item.get("fileName").equals(fileName)) {
                position = i;
                break;
            }
        }
        return position;
    }
}
