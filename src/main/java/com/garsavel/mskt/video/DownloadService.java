/*
 * A foreground service that turns start commands into screens or downloads. onCreate posts a
 * persistent notification and creates the DownWindowManager. onStartCommand opens PredataActivity
 * when type, title and bookName are all present; otherwise it maps type to a filename prefix for
 * search or, for "book", shows the download window. search fetches a remote file list and takes
 * the first entry whose name starts with the prefix. It then reuses or creates a DownloaderManager
 * task for that entry, starts it and opens DownManagerActivity. A failed request or bad JSON
 * triggers one retry against the oss source, then a toast.
 */
package com.garsavel.mskt.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.garsavel.mskt.DownWindowManager;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.util.DiskUtils;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
    private DownWindowManager mDownWm;
    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            // The channel id "channel_1" must match the builder below; channels and their
            // importance exist only from Android O.
            manager.createNotificationChannel(new NotificationChannel("channel_1", channelName, NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new NotificationCompat.Builder(this, "channel_1")
                    .setContentTitle("名师课堂")
                    .setContentText("正在运行")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(com.liulishuo.filedownloader.R.mipmap.ic_launcher_status)
                    .build();
            // Both branches use notification id 169, so either way one notification keeps the
            // service in the foreground.
            startForeground(169, notification);
        }else {
            // Before O no channel exists, so the builder takes no channel id.
            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("名师课堂")
                    .setContentText("正在运行")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(com.liulishuo.filedownloader.R.mipmap.ic_launcher_status)
                    .build();
            startForeground(169, notification);
        }
        // Created once here and reused by every "book" command.
        mDownWm = new DownWindowManager(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String type;
        String title;
        String bookName;
        // The intent is null when the system restarts the service after killing it; such a start
        // dispatches nothing.
        if(intent!=null){
            type = intent.getStringExtra("type");
            Log.e("zzj","type=="+type);
            title = intent.getStringExtra("title");
            bookName = intent.getStringExtra("bookName");
            // All three extras must be non-empty to open PredataActivity. If any is missing, type
            // alone chooses the action below; for example, type "cidian" with no title runs search
            // with its fixed prefix.
            if (!TextUtils.isEmpty(type)&&!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(bookName)){
                try {
                    Intent predataIntent = new Intent(this,PredataActivity.class);
                    predataIntent.putExtra("title",title);
                    predataIntent.putExtra("bookName",bookName);
                    predataIntent.putExtra("type",type);
                    predataIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(predataIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return super.onStartCommand(intent, flags, startId);
            }else {
                if ("miaohong".equals(type)) {
                    search("汉字描红",false);
                } else if ("cidian".equals(type)) {
                    search("词典",false);
                } else if ("guhua".equals(type)) {
                    search("固化数据",false);
                }else if ("book".equals(type)){
                    // bookType defaults to 5 when the extra is absent; a type matching no branch
                    // does nothing.
                    int bookType = intent.getIntExtra("bookType",5);
                    String isbn = intent.getStringExtra("isbn");
                    bookName = intent.getStringExtra("bookName");
                    mDownWm.showWindow(bookName,isbn,bookType);
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Splits on forward and back slashes and reports whether any segment is exactly "..". For
     * example, a/../b and a\..\b give true, while a..b gives false; null gives false.
     */
    private static boolean hasParentSegment(String name) {
        if (name == null) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按文件名前缀搜索并开始下载，oss为真时从oss源查找，失败后不再重试
     */
    private void search(final String text, final boolean oss) {
        // The query is built by appending parameters: oss adds a source parameter, and a fixed
        // fileType is always added. The host is swapped only when customISBN equals "gmydzdxt".
        String source = "http://api4.vendor.example/api/jxwdownload/filelist2?a=1";
        if (oss) {
            source+="&source=oss";
        }
        source+="&fileType=3";
        if ("gmydzdxt".equals(DemoApplication.customISBN)){
            source=source.replace("http://api4.vendor.example","http://apigmyd.vendor.example");
        }
        Log.e("zzj", "search = "+source);
        // An asynchronous request; the callbacks below decide whether to retry or start a
        // download.
        OkHttpUtils.get().
                tag(this)
                .url(source)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("zzj", "onError = "+oss);
                        // Retries once: the first call has oss false, so a failure repeats the
                        // request with oss true, and a second failure shows the network error
                        // toast. At most two requests are made per search.
                        if (!oss) {
                            search(text, true);
                        }else {
                            Toast.makeText(DownloadService.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("zzj","response = "+response);
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray array = json.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String filename = jsonObject.getString("fileName");
                                String category = jsonObject.getString("typeStr");
                                String subjectStr = jsonObject.optString("subjectStr");
                                // Entries whose name, type or subject contains a ".." segment are
                                // skipped, because those values build the local download path
                                // below.
                                if (hasParentSegment(filename) || hasParentSegment(category) || hasParentSegment(subjectStr)) {
                                    continue;
                                }
                                // Only the first matching entry is handled, since the break after
                                // opening the manager screen ends the loop. A response with no
                                // match starts nothing and shows nothing.
                                if (filename.startsWith(text)) {
                                    String downUrl = jsonObject.getString("ossUrl");
                                    Log.e("zzj","downUrl = "+downUrl);
                                    String downLoadPath = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, filename,subjectStr);
                                    FileDownloaderModel model = null;
                                    // An existing task is matched by file name alone, whatever its
                                    // path or category, and is restarted instead of being added
                                    // twice.
                                    List<FileDownloaderModel> models = DownloaderManager.getInstance().getAllTask();
                                    for (int j = 0; j < models.size(); j++) {
                                        if (models.get(j).getFileName().equals(filename)) {
                                            model = models.get(j);
                                            break;
                                        }
                                    }
                                    if (model != null) {
                                        DownloaderManager.getInstance().startTask(model.getId(), null);
                                    } else {
                                        model = new FileDownloaderModel();
                                        model.setCategory(category);
                                        model.setPath(downLoadPath);
                                        model.setFileName(filename);
                                        model.setUrl(downUrl);
                                        DownloaderManager instance = DownloaderManager.getInstance();
                                        // addTask returns the stored model, and its id is used to
                                        // start the download.
                                        model = instance.addTask(model);
                                        instance.startTask(model.getId(), null);
                                    }
                                    try {
                                        // NEW_TASK is needed to start an activity from a service
                                        // context.
                                        Intent intent = new Intent(DownloadService.this, DownManagerActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            e.printStackTrace();
                            // Malformed JSON, or a missing list, fileName, typeStr or ossUrl
                            // field, takes the same one-retry path as a network error.
                            if (!oss) {
                                search(text, true);
                            }else {
                                Toast.makeText(DownloadService.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

    }
}
