/*
 * Dispatches download requests carried by the launching intent. When type, title and bookName are
 * all present, it first opens PredataActivity. Then, by type, it either queries the server file
 * list and downloads the first file whose name has a given prefix, or, for books, shows a
 * DownWindowManager window after 500 ms. search fetches the list over HTTP and retries once with
 * the oss source on a failure or bad JSON. It then reuses a DownloaderManager task with the same
 * file name or adds a new one, and opens DownManagerActivity.
 */
package com.garsavel.mskt.filelist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garsavel.mskt.DownWindowManager;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.DownManagerActivity;
import com.garsavel.mskt.video.PredataActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.util.DiskUtils;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownFdActivity extends Activity {
    private DownWindowManager mDownWm;

    /**
     * Finishes without further action. Its single View parameter matches the shape used by layout
     * click handlers.
     */
    public void moveBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownWm = new DownWindowManager(this);

        final Intent intent = this.getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type"); // 描红/词典/固化数据/书本
            Log.e("zzj", "type==" + type);
            String title = intent.getStringExtra("title");
            String bookName = intent.getStringExtra("bookName");
            // PredataActivity opens independently of the type dispatch below, so a book request
            // with all three extras starts it and also shows the download window.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(bookName)) {
                try {
                    Intent i = new Intent(this, PredataActivity.class);
                    i.putExtra("title", title);
                    i.putExtra("bookName", bookName);
                    i.putExtra("type", type);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if ("miaohong".equals(type)) {
                search("汉字描红", false);
            } else if ("cidian".equals(type)) {
                search("词典", false);
            } else if ("guhua".equals(type)) {
                search("固化数据", false);
            } else if ("book".equals(type)) {
                // 文件类型
                int bookType = intent.getIntExtra("bookType", 5);
                String isbn = intent.getStringExtra("isbn");
                String finalBookName = intent.getStringExtra("bookName");
                // A new Handler made here runs on the main looper, so the window appears 500 ms
                // later rather than during onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDownWm.showWindow(finalBookName, isbn, bookType);
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 单级文件/目录名，不含路径分隔符，不为 "." 或 ".."
    private static boolean isPathName(String s) {
        // Empty strings pass, so a missing subjectStr (optString yields an empty string) is
        // accepted. Otherwise "." and ".." fail, as does any name with a slash, backslash or NUL
        // character: "../a.zip" and "a/b" fail, while "词典.zip" passes.
        return s.isEmpty() || (!".".equals(s) && !"..".equals(s)
                && s.indexOf('/') < 0 && s.indexOf('\\') < 0 && s.indexOf('\0') < 0);
    }

    // str: 要下载的文件名前缀，如“汉字描红”、“词典”
    private void search(final String str, final boolean oss) {
        // With oss false the query ends "?a=1&fileType=3". With oss true it ends
        // "?a=1&source=oss&fileType=3", because fileType is always appended after the source flag.
        String url = "http://api4.filesync.example/api/download/filelist2?a=1";
        if (oss) {
            url += "&source=oss";
        }

        url += "&fileType=3";

        // Only the exact custom ISBN "gmydzdxt" switches the request to the alternate host. Path
        // and query stay the same.
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api4.filesync.example", "http://apigmyd.filesync.example");
        }
        Log.e("zzj", "search = " + url);

        OkHttpUtils
                .get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("zzj", "onError = " + oss);
                        // The first failure retries once with oss true, and a failure of that
                        // retry shows a toast, so each search call makes at most two requests.
                        if (!oss) {
                            search(str, true);
                        } else {
                            Toast.makeText(DownFdActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("zzj", "response = " + response);
                        try {
                            ArrayList<String> array = new ArrayList<>();

                            JSONObject main = new JSONObject(response);
                            JSONArray files = main.getJSONArray("list");
                            for (int i = 0; i < files.length(); i++) {
                                JSONObject subObject = files.getJSONObject(i);
                                String name = subObject.getString("fileName");
                                String type = subObject.getString("typeStr");
                                String subjectStr = subObject.optString("subjectStr");
                                // Only the first matching entry is handled because of the return
                                // below. An empty list, or one with no match, ends silently with
                                // no download and no toast.
                                if (name.startsWith(str) && isPathName(name)
                                        && isPathName(type) && isPathName(subjectStr)) {
                                    String downUrl = subObject.getString("ossUrl");
                                    Log.e("zzj", "downUrl = " + downUrl);
                                    String fileName = name;

                                    String savePath = DiskUtils.getDownloadPath(DemoApplication.getInstance(), type, fileName, subjectStr);
                                    List<FileDownloaderModel> models = DownloaderManager.getInstance().getAllTask();

                                    FileDownloaderModel model = null;
                                    // Tasks are matched by file name alone, so a same-named task
                                    // with another category or path is restarted instead of a new
                                    // one being added.
                                    for (int j = 0; j < models.size(); j++) {
                                        if (models.get(j).getFileName().equals(fileName)) {
                                            model = models.get(j);
                                            break;
                                        }
                                    }

                                    if (model != null) {
                                        DownloaderManager.getInstance().startTask(model.getId(), null);
                                    } else {
                                        FileDownloaderModel newModel = new FileDownloaderModel();
                                        newModel.setCategory(type);
                                        newModel.setPath(savePath);
                                        newModel.setFileName(fileName);
                                        newModel.setUrl(downUrl);
                                        // The model returned by addTask supplies the id used to
                                        // start the download.
                                        model = DownloaderManager.getInstance().addTask(newModel);
                                        DownloaderManager.getInstance().startTask(model.getId(), null);
                                    }

                                    // 打开下载
                                    try {
                                        Intent downIntent = new Intent(DownFdActivity.this, DownManagerActivity.class);
                                        downIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(downIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            e.printStackTrace();

                            // Malformed JSON, or an entry missing fileName, typeStr or ossUrl,
                            // gets the same single oss retry as a network error.
                            if (!oss) {
                                search(str, true);
                            } else {
                                Toast.makeText(DownFdActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }
}
