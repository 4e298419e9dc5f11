/*
 * Shows a full-screen overlay window for one book's downloadable resource and drives its download.
 * showWindow adds the overlay and looks for an existing download task whose file name equals the
 * given content string. If one is found, the button tracks that task; if not, searchBook asks the
 * server for the resource. A tap pauses or resumes a known task, or else requests a download URL,
 * registers a new task with DownloaderManager and reports the start to the server. The instance
 * state shared by these steps is downId, fileDownloaderModel, downOnSearch and explainWindow, and
 * the download callback relabels the button only while the window is shown.
 */
package com.garsavel.mskt;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsavel.mskt.filelist.activity.DownFdActivity;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.util.DiskUtils;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener of the download button, so onClick below handles only that button;
 * the close views use their own listeners.
 */
public class DownWindowManager implements View.OnClickListener {
    private static final String TAG = "DownWindowManager";
    private Context mContext;

    private TextView bookname;

    private ImageView pic;
    private Button download;
    /**
     * Id of the download task shown in the window, or -1 when none is known yet; it is set in
     * showWindow, in the search response and after a task is added in startDownUrl.
     */
    private int downId;
    private WindowManager mWm = null;
    private LayoutInflater mInflater = null;

    /**
     * Non-null while the overlay is meant to be on screen; every callback checks it before
     * touching views, and showWindow uses it to decide between opening and closing.
     */
    private View explainWindow;

    /**
     * Set only by the activity constructor; when present, hiding the window also finishes that
     * activity.
     */
    private DownFdActivity downFdActivity;

    /**
     * Saved by showWindow and read later by searchBook as the isbn and fileType query parameters.
     */
    public String misbn;
    public int mtype;

    public DownWindowManager(Context context) {
        mContext = context;
        getWindowManager(mContext);
        getLayoutInflater(mContext);
    }

    /**
     * Same setup as the Context constructor, but also keeps the activity so hideExplainWindow can
     * finish it.
     */
    public DownWindowManager(DownFdActivity context) {
        mContext = context;
        downFdActivity = context;
        getWindowManager(mContext);
        getLayoutInflater(mContext);
    }

    /**
     * Caches the service on first use, so any context passed on later calls is ignored.
     */
    public WindowManager getWindowManager(Context context) {
        if (mWm == null) {
            mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWm;
    }

    public LayoutInflater getLayoutInflater(Context context) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    /**
     * Builds the parameters for a translucent full-screen overlay centred on the display.
     */
    public WindowManager.LayoutParams getWmLayuoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        // FLAG_NOT_TOUCH_MODAL不阻塞事件传递到后面的窗口
        // FLAG_WATCH_OUTSIDE_TOUCH 接收窗口外部的触摸事件
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || "znqdxpt".equals(DemoApplication.customISBN) || "znqdxzd".equals(DemoApplication.customISBN)){
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }else{
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.token = null;
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        //需要有透明度
        params.format = PixelFormat.TRANSLUCENT;
        return params;
    }

    /**
     * The arguments are stored before the permission check, so a later search uses them even when
     * this call returns early.
     */
    public void showWindow(String content, String misbn, int mtype) {
        this.misbn = misbn;
        this.mtype = mtype;
        // From Android M, drawing overlays needs a user grant; without it the settings screen for
        // this package is opened and nothing is shown. If that screen cannot be started, the code
        // falls through and tries to add the window anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mContext.getPackageName()));
                // The context may not be an activity, and starting an activity from a non-activity
                // context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Acts as a toggle: a second call while the window is open closes it instead of refreshing
        // it with new content.
        if (explainWindow == null) {
            explainWindow = mInflater.inflate(R.layout.float_view, null);
            WindowManager.LayoutParams params = getWmLayuoutParams();
            explainWindow.setLayoutParams(params);
            try {
                mWm.addView(explainWindow, params);
            } catch (Exception e) {
                e.printStackTrace();
                // If adding fails, one retry removes the view first and adds it again; a second
                // failure is only logged, and the view lookups below still run on the inflated
                // view.
                try {
                    mWm.removeView(explainWindow);
                    mWm.addView(explainWindow, params);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            bookname = explainWindow.findViewById(R.id.bookname);
            pic = explainWindow.findViewById(R.id.pic);
            download = explainWindow.findViewById(R.id.button_download);
            download.requestFocus();
            download.setOnClickListener(this);
            Log.e("zzj", "download1=" + download);
            explainWindow.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideExplainWindow();
                }
            });

            explainWindow.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideExplainWindow();

                }
            });
            // The empty listener makes the content view clickable, so taps on it are consumed
            // there and do nothing.
            explainWindow.findViewById(R.id.conent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


        } else {
            hideExplainWindow();
            return;
        }

        Log.e("zzj", content);
        String bookName = content;
        // Only the part before the first "_ISBN" is displayed, e.g. "Algebra_ISBN123" shows as
        // "Algebra"; content without the marker is shown whole.
        if (content.contains("_ISBN")) {
            bookName = content.substring(0, content.indexOf("_ISBN"));
        }
        bookname.setText(bookName);
        // Clears the state left by a previous book, so an old task id, search result or pending
        // auto-start cannot carry over to this one.
        downId = -1;
        fileDownloaderModel = null;
        downOnSearch = false;

        FileDownloaderModel model = null;
        List<FileDownloaderModel> fileDownloaderModelList = DownloaderManager.getInstance().getAllTask();
        for (int i = 0; i < fileDownloaderModelList.size(); i++) {
            Log.e("zzj", "path = " + fileDownloaderModelList.get(i).getFileName());
            // The match uses the full content string, including any "_ISBN" suffix, against each
            // task's file name.
            if (fileDownloaderModelList.get(i).getFileName().equals(content)) {
                model = fileDownloaderModelList.get(i);
                break;
            }
        }
        if (model != null) {
            downId = model.getId();
            // Registers the shared callback so progress, pause, wait and finish events for this
            // task update the button.
            DownloaderManager.getInstance().addFileDownloadListener(downId, callback);
            //判断是否在下载
            if (DownloaderManager.getInstance().isDownloading(downId)) {
                download.setBackgroundResource(R.drawable.bg_download_normal);
                download.setText("下载中..." + DownloaderManager.getInstance().getProgress(downId) + "%");

            } else {
                download.setBackgroundResource(R.drawable.bg_download_pause);
                download.setText("已暂停..." + DownloaderManager.getInstance().getProgress(downId) + "%");
            }
        } else {
            //调接口查询下载数据
            searchBook();
        }
    }

    /**
     * Removes the overlay and finishes the hosting activity when there is one; explainWindow is
     * cleared even if removal throws, so callbacks stop touching its views.
     */
    public void hideExplainWindow() {
        if (explainWindow != null) {
            try {
                mWm.removeView(explainWindow);
                if(downFdActivity!=null)
                    downFdActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            explainWindow = null;
        }
    }

    FileDownloaderModel fileDownloaderModel;
    private boolean downOnSearch;

    @Override
    public void onClick(View v) {
        // With a known task, the tap only toggles it between paused and running.
        if (downId != -1) {
            if (DownloaderManager.getInstance().isDownloading(downId)) {
                DownloaderManager.getInstance().pauseTask(downId);
            } else {
                DownloaderManager.getInstance().startTask(downId, callback);
            }
        } else {
            // When no token is held, login is triggered; the download request below still reads
            // mToken at the moment it is sent.
            if (TextUtils.isEmpty(DemoApplication.getInstance().mToken)) {
                DemoApplication.getInstance().login();
            }

            if (fileDownloaderModel == null) {
                // the search answers on this thread later; its answer repeats this tap
                downOnSearch = true;
                searchBook();
            }

            // Right after starting a search this is still null, so nothing starts here and the
            // download begins only when the search response replays the tap.
            if (fileDownloaderModel != null)
                startDownUrl(DemoApplication.getInstance().mToken, fileDownloaderModel.getId(), fileDownloaderModel.getCategory(), fileDownloaderModel.getSubject(), fileDownloaderModel.getPath(), fileDownloaderModel.getFileName());
        }
    }


    /**
     * Removes the overlay synchronously. Unlike hideExplainWindow, it leaves the hosting activity
     * running.
     */
    public void dismiass() {
        if (explainWindow != null) {
            getWindowManager(mContext).removeViewImmediate(explainWindow);
            explainWindow = null;
        }
    }

    /**
     * Queries the server for files matching the saved isbn and type, then fills the window from
     * the first entry.
     */
    private void searchBook() {
        String baseUrl = "http://api4.books.example/api/jxwdownload/filelist2?a=1";

        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            // For this one customISBN value, the same path is requested from a different host.
            baseUrl = baseUrl.replace("http://api4.books.example", "http://apigmyd.books.example");
        }
        // For example, mtype 2 and misbn "978X" give
        // "...filelist2?a=1&needReturnStr=true&fileType=2&isbn=978X".
        String urls = baseUrl + "&needReturnStr=true&fileType=" + mtype + "&isbn=" + misbn;

        Log.e("zzj", "search = " + urls);
        StringCallback callback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("zzj", "searchBook onError = " + e);

            }

            @Override
            public void onResponse(String response, int id) {
                Log.e("zzj", "response = " + response);
                try {
                    List<FileDownloaderModel> fileList = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = dataObject.getJSONArray("list");
                    // Reset before the entries are read, so an empty list or a JSON error leaves
                    // it null, and the block below then hides the button.
                    fileDownloaderModel = null;
                    if (jsonArray.length() > 0) {
                        // Only the first listed file is used; any further entries are ignored.
                        JSONObject object = jsonArray.getJSONObject(0);
                        FileDownloaderModel taskModel = null;
                        String fileId = object.optString("id");
                        String fileName = object.getString("fileName");
                        String typeName = object.optString("typeName");
                        String subjectName = object.optString("subjectName");
                        String imageUrl = object.optString("imageUrl");
                        long fileSize = object.optLong("fileSize");
                        String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), typeName, fileName, subjectName);

                        fileDownloaderModel = new FileDownloaderModel();

                        fileDownloaderModel.setSubject(subjectName);
                        // This server id is what onClick later passes to startDownUrl as resId.
                        fileDownloaderModel.setId(Integer.parseInt(fileId));
                        fileDownloaderModel.setFileName(fileName);
                        fileDownloaderModel.setCategory(typeName);
                        fileDownloaderModel.setPath(path);
                        List<FileDownloaderModel> fileDownloaderModelList = DownloaderManager.getInstance().getAllTask();
                        // The size shown is the reported size scaled by 1.5, e.g. a fileSize of
                        // 100 MB is shown as about 150 MB.
                        download.setText("下载 (" + DiskUtils.forFromatSize(fileSize * 1.5f) + ")");
                        for (int i = 0; i < fileDownloaderModelList.size(); i++) {
                            // Unlike showWindow, this match uses the server's file name rather
                            // than the full content string.
                            if (fileDownloaderModelList.get(i).getFileName().equals(fileDownloaderModel.getFileName())) {
                                taskModel = fileDownloaderModelList.get(i);
                                break;
                            }
                        }
                        if (taskModel != null) {
                            downId = taskModel.getId();
                            // A local variable named callback shadows the field here, so the outer
                            // instance is named explicitly to register the download callback
                            // rather than this HTTP callback.
                            DownloaderManager.getInstance().addFileDownloadListener(downId, DownWindowManager.this.callback);
                        }
                        Picasso.get().load(imageUrl).into(pic);
                    }
                } catch (JSONException e) {
                    FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                    e.printStackTrace();
                }

                // The window may have been closed while the request was in flight; in that case
                // the visibility and tip are left alone.
                if (explainWindow != null) {
                    if (fileDownloaderModel == null) {
                        download.setVisibility(View.GONE);
                        TextView tips = explainWindow.findViewById(R.id.tips);
                        tips.setText("该书的辅导资源正在制作中");
                    } else {
                        download.setVisibility(View.VISIBLE);
                        if (downOnSearch) {
                            // The flag is cleared before the tap is replayed, so a later search
                            // for another book does not start a download by itself.
                            downOnSearch = false;
                            onClick(download);
                        }
                    }
                }
            }
        };

        OkHttpUtils.get().tag(this).url(urls).build().execute(callback);

    }

    /**
     * Asks the server for a download URL for resId and, if it gets one, creates and starts a local
     * task and then reports the start.
     */
    public void startDownUrl(final String token, int resId, String category, String subject, String path, String fileName) {
        Logger.getLogger().e("startDownUrl");
        Logger.getLogger().e("resId=" + resId);
        String urls = "http://api4.books.example/api/jxwdownload/url?resSource=filelist2";
        Log.i(TAG, "startDodwnUrl: " + "http://api4.books.example/api/jxwdownload/url?resSource=filelist2");

        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            urls = urls.replace("http://api4.books.example", "http://apigmyd.books.example");
        }
        Log.i(TAG, "startDownUrl1: "+urls);
        OkHttpUtils
                .get()
                .url(urls)
                .addHeader("token", token)
                .addParams("resId", "" + resId)
                .build()
                .connTimeOut(1000 * 15)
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
                            // A 401 code only triggers login; the request is not retried, so the
                            // user must tap again.
                            if (jsonObject.getInt("code") == 401) {
                                DemoApplication.getInstance().login();
                            } else {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String downloadUrl = dataObject.getString("url");
                                String downloadId = dataObject.getString("downloadId");
                                // An empty URL leads to a token check instead of a download.
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    DemoApplication.getInstance().checkToekn(token);
                                } else {
                                    FileDownloaderModel model = new FileDownloaderModel();
                                    model.setCategory(category);
                                    model.setPath(path);
                                    model.setFileName(fileName);
                                    model.putExtField("downloadId", downloadId);
                                    model.putExtField("orderid", "0");
                                    model.setUrl(downloadUrl);
                                    model.setSubject(subject);
                                    DownloaderManager manager = DownloaderManager.getInstance();
                                    // The manager returns the stored model, and its id, not resId,
                                    // becomes downId so callback events match this window.
                                    model = manager.addTask(model);
                                    downId = model.getId();
                                    manager.startTask(model.getId(), callback);
                                    // The server is notified only after the local task has been
                                    // started, using the downloadId the URL response carried.
                                    startDown(token, downloadId);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reports a started download to the server; the response is checked only for a 401 code, and
     * any other result or parse failure is ignored.
     */
    public void startDown(final String token, String downloadId) {
        String urls = "http://api4.books.example/api/jxwdownload/start";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            urls = urls.replace("http://api4.books.example", "http://apigmyd.books.example");
        }
        OkHttpUtils
                .get()
                .url(urls)
                .addHeader("token", token)
                .addParams("downloadId", downloadId)
                .build()
                .connTimeOut(1000 * 15)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Logger.getLogger().e("startDown onError=" + e);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Logger.getLogger().e("startDown response=" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 401) {
                                DemoApplication.getInstance().login();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Each handler acts only for the task in downId and only while the window exists, so events
     * from other tasks or after closing change nothing.
     */
    FileDownloaderCallback callback = new FileDownloaderCallback() {

        @Override
        public void onStart(int downloadId, long soFarBytes, long totalBytes, int progress) {
            super.onStart(downloadId, soFarBytes, totalBytes, progress);
        }

        @Override
        public void onProgress(int downloadId, long soFarBytes, long totalBytes, long speed, int progress) {
            super.onProgress(downloadId, soFarBytes, totalBytes, speed, progress);
            Log.e("zzj", "progress=" + progress + ",downId=" + downId + ",downloadId=" + downloadId + ",download=" + download);
            if (downId == downloadId) {
                if (explainWindow != null) {
                    // The button is looked up again in the current window, because the download
                    // field may still point to the button of a window that was closed and
                    // recreated.
                    download = explainWindow.findViewById(R.id.button_download);
                    download.setBackgroundResource(R.drawable.bg_download_normal);
                    download.setText("下载中..." + progress + "%");
                }
            }
        }

        @Override
        public void onStop(int downloadId, long soFarBytes, long totalBytes, int progress) {
            super.onStop(downloadId, soFarBytes, totalBytes, progress);
            FileDownloadLog.v(this, "onStop=" + progress);
            // A stopped task shows the pause background and the last progress, matching the label
            // showWindow uses for a paused task.
            if (downId == downloadId) {
                if (explainWindow != null) {
                    download = explainWindow.findViewById(R.id.button_download);
                    download.setBackgroundResource(R.drawable.bg_download_pause);
                    download.setText("已暂停..." + progress + "%");
                }
            }
        }

        @Override
        public void onWait(int downloadId) {
            super.onWait(downloadId);
            // A task waiting in the queue shows the pause background with a queued label and no
            // percentage.
            if (downId == downloadId) {
                if (explainWindow != null) {
                    download = explainWindow.findViewById(R.id.button_download);
                    download.setBackgroundResource(R.drawable.bg_download_pause);
                    download.setText("队列中...");
                }
            }
        }

        @Override
        public void onFinish(int downloadId, String path) {
            super.onFinish(downloadId, path);
            // The finished label is set and the window is then hidden at once, which also finishes
            // the hosting activity if there is one.
            if (downId == downloadId) {
                if (explainWindow != null) {
                    download = explainWindow.findViewById(R.id.button_download);
                    download.setBackgroundResource(R.drawable.bg_download_finish);
                    download.setText("已下载");
                    hideExplainWindow();
                }
            }
        }
    };
}
