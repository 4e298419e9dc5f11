/*
 * A RecyclerView adapter for a list of downloadable learning resources, where each row is a
 * HashMap of strings from the inherited data set. Binding a row sets its title, category icon,
 * cover and download state. A click either opens an existing local file in another app through an
 * explicit intent, or pauses, resumes or starts a download through DownloaderManager. Progress
 * arrives through each holder's FileDownloaderCallback: mViewHolderArray maps a download id (or,
 * for 名师课堂 rows, a book id) to a holder, and the tag on that holder's progressDown records which
 * id it shows, so stale callbacks are ignored. New downloads first ask a content API for a URL
 * with OkHttpUtils, then register and start a task, and a main-looper Handler refreshes the whole
 * list.
 */
package com.garsavel.mskt.video.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderCallback;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.utils.Logger;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.MainActivity;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.VideoDownload;
import com.garsavel.mskt.video.util.CommonUtil;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.RingProgressBar;
import com.liulishuo.filedownloader.util.FileDownloadLog;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are created and bound from the inherited data set; the nested holder, the DownLoadImage
 * task and the network helpers below all share mViewHolderArray and handler.
 */
public class MyAdapter extends BaseAdapter {

    private static final String TAG = "MyAdapter";
    private Context mContext;
    /**
     * Keys are downloader task ids, or book ids parsed from ida2a2 for 名师课堂 rows, and each value
     * is the holder last registered for that key. Because holders are recycled, one holder can sit
     * under several keys, so every lookup is followed by a check of the holder's progressDown tag.
     */
    private SparseArray<MyViewHolder> mViewHolderArray;
    /**
     * The handler is built on the context's main looper, so code on any thread can send a message
     * and notifyDataSetChanged still runs on the UI thread.
     */
    private Handler handler;
    /**
     * Both message codes end in the same full refresh; they differ only for whoever sends them.
     */
    static final int MSG_REFRESH = 1;
    static final int MSG_DOWNLOADED = 2;
    /**
     * Half the display width in pixels, taken once in the constructor; for example, a 1080 px wide
     * screen gives 540.
     */
    int width;
    /**
     * This static value starts empty and is sent as the token header by the non-预制资料 request in
     * startDownUrl, while the other requests send the token argument they are given.
     */
    public static String oppo_jxw_token = "";
    private String size_name = "大小：";

    public MyAdapter(Context mContext) {
        this.mContext = mContext;
        width = MyAdapter.this.mContext.getResources().getDisplayMetrics().widthPixels / 2;
        mViewHolderArray = new SparseArray<>();

        // The anonymous Handler needs mContext's looper, so mContext must be set before this line
        // runs.
        handler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REFRESH:
                        notifyDataSetChanged();
                        break;
                    case MSG_DOWNLOADED: //download complete
                        notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The same file_main layout is inflated for every viewType.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.file_main, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * getDataSet comes from the base class, and position indexes its list of row maps; every
     * holder here was created by onCreateViewHolder, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewHolder myholder = (MyViewHolder) holder;
        myholder.bind(getDataSet().get(position));
    }

    /**
     * One holder owns its row views and its own download callback. The callback does not assume it
     * belongs to this row; it resolves the row through mViewHolderArray and the tag.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView category_type;
        View view;
        View down;
        ImageView pic;
        TextView mFileTitle;
        RingProgressBar progressBar;
        ImageView iv_added;
        /**
         * This flag is set to true by onProgress when an update matched the looked-up holder's
         * tag, and to false when it did not.
         */
        boolean flag = false;
        TextView tet;

        /**
         * The tag on this bar holds the downloader id the row currently shows. DownLoadImage
         * resets it to 0 on every bind, so after a bind it is never null and the (int) casts in
         * the callback can unbox it.
         */
        ProgressBar progressDown;

        /**
         * The same callback object is handed to DownloaderManager when this holder starts, resumes
         * or re-attaches to a task. Each method therefore works on the holder found under
         * downloadId, not on the enclosing holder.
         */
        FileDownloaderCallback callback = new FileDownloaderCallback() {

            // onStart registers this holder for the id and tags its bar, so the progress, stop,
            // wait and finish callbacks for that id can find it.
            @Override
            public void onStart(int downloadId, long currentBytes, long totalBytes, int currentProgress) {
                super.onStart(downloadId, currentBytes, totalBytes, currentProgress);

                mViewHolderArray.put(downloadId, MyViewHolder.this);

                MyViewHolder.this.progressDown.setTag(downloadId);
                Log.d("dz", "2 setTag :" + downloadId);
            }

            @Override
            public void onProgress(int downloadId, long currentBytes, long totalBytes, long intervalBytes, int currentProgress) {
                super.onProgress(downloadId, currentBytes, totalBytes, intervalBytes, currentProgress);


                // The lookup returns null when no holder was registered for the id, or when
                // onFinish already removed it.
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder == null) return;
                int tag = (int) holder.progressDown.getTag();

                Log.d("dz", "id:" + tag + " downloadId:" + downloadId + " progress:" + currentProgress);

                // A mismatch means the holder has since been rebound to another row, so its views
                // are left alone.
                if (tag == downloadId) {
                    // For example, currentProgress 42 shows 下载中...42% and moves the bar to 42.
                    holder.tet.setText("下载中..." + currentProgress + "%");
                    holder.progressDown.setProgress(currentProgress);
                    MyViewHolder.this.flag = true;

                    Log.e("cccProgresssetProgress", "" + currentProgress);
                } else {
                    MyViewHolder.this.flag = false;
                }

            }

            // A paused task keeps its percentage on the label, for example 已暂停...42%, and leaves
            // the bar where it was.
            @Override
            public void onStop(int downloadId, long currentBytes, long totalBytes, int currentProgress) {
                super.onStop(downloadId, currentBytes, totalBytes, currentProgress);

                FileDownloadLog.v(this, "onStop=" + currentProgress);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder == null) return;
                int tag = (int) holder.progressDown.getTag();
                if (tag == downloadId) {
                    holder.tet.setText("已暂停..." + currentProgress + "%");
                }


            }

            // A queued task resets the bar to 0 and shows 队列中 until onStart or onProgress takes
            // over.
            @Override
            public void onWait(int downloadId) {
                super.onWait(downloadId);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder == null) return;
                int tag = (int) holder.progressDown.getTag();
                if (tag == downloadId) {
                    holder.progressDown.setProgress(0);
                    holder.tet.setText("队列中");
                }
            }


            // On finish, the matching row switches to the downloaded icon, and a refresh is posted
            // so that bind recomputes every row from the files on disk.
            @Override
            public void onFinish(int downloadId, String filePath) {
                super.onFinish(downloadId, filePath);
                MyViewHolder holder = mViewHolderArray.get(downloadId);
                if (holder!=null)
                if (!(holder == null) && ((int) holder.progressDown.getTag() == downloadId)) {
                    holder.progressDown.setProgress(100);
                    holder.tet.setText("已下载");
                    holder.tet.setVisibility(View.GONE);
                    holder.iv_added.setVisibility(View.VISIBLE);
                    holder.iv_added.setBackgroundResource(R.drawable.iv_downloaded);

                    handler.sendEmptyMessage(MSG_DOWNLOADED);
                }

                // The id is removed whether or not a holder matched, so any later callback for
                // this id finds nothing and returns early.
                mViewHolderArray.remove(downloadId);

                Log.d("dz", "sendBroadcast FILE_DOWNLOAD_FINISHED");
                // Receivers outside this adapter learn of the finished file through this broadcast
                // action; the file path is not attached.
                mContext.sendBroadcast(new Intent("FILE_DOWNLOAD_FINISHED"));
            }
        };

        /**
         * View lookups are done once here; bind only changes their content and visibility.
         */
        public MyViewHolder(View view) {
            super(view);

            this.view = view;
            down = view.findViewById(R.id.down);
            pic = (ImageView) view.findViewById(R.id.pic);
            mFileTitle = (TextView) view.findViewById(R.id.file_title);
            progressBar = (RingProgressBar) view.findViewById(R.id.progress);
            category_type = (ImageView) view.findViewById(R.id.category_type);
            iv_added = (ImageView) view.findViewById(R.id.iv_added);
            tet = (TextView) view.findViewById(R.id.tet);

            progressDown = (ProgressBar) view.findViewById(R.id.progressDown);
        }

        /**
         * bind reads the row's fields from the map by key, derives a display title, and sets the
         * icon, the download state and the cover. It then starts DownLoadImage to re-attach to any
         * running task and installs a click listener that closes over these values.
         */
        public void bind(HashMap<String, String> item) {
            String ida2a2 = item.get("ida2a2");

            final String fileName = item.get("fileName");
            final String category = item.get("typeStr");
            final String subject = item.get("subjectStr");
            final String imageUrl = item.get("imageUrl");
            final String fileType = item.get("fileType");
            String publishStr = item.get("publishStr");
            final String grade = item.get("gradeAnStr");
            String bookId = item.get("bookId");
            String fileSize = item.get("fileSize");

            Log.i("bdafind: ",fileName + "__" + subject  + "___" + category);

            // The title is derived from the file name step by step. For example, 预制资料 with
            // Math.JXW gives Math; Book_ISBN978.vks is cut to Book at _ISBN; Unit1_part.exm is cut
            // to Unit1 at the first underscore; Lesson.vks loses .vks and gives Lesson.
            String splitModeName = fileName;

            if ("预制资料".equals(category)) {
                splitModeName = fileName.replace(".JXW", "").replace(".dic", "").
                        replace(".JWG", "").replace(".bin", "").replace(".JWDIC", "");
            }
            // Only the text before the first _ISBN is kept, which also drops any extension after
            // it.
            if (splitModeName.contains("_ISBN"))
                splitModeName = splitModeName.substring(0, splitModeName.indexOf("_ISBN"));
            // For .vks, .exm and .xls names, everything from the first underscore on is dropped,
            // so the extension goes too whenever an underscore comes before it.
            if (splitModeName.contains(".vks")
                    || splitModeName.contains(".exm") || splitModeName.contains(".xls")) {
                if (splitModeName.contains("_"))
                    splitModeName = splitModeName.substring(0, splitModeName.indexOf("_"));
            }
            if (splitModeName.contains(".vks")) {
                splitModeName = splitModeName.replace(".vks", "");
            }

            mFileTitle.setText(splitModeName);

            //文件类型
            if (category.equals("名师课堂")) {
                // category must not be null here, since equals is called on it. A category that
                // none of the branches name leaves the icon and the tet visibility as the recycled
                // views last had them.
                category_type.setBackgroundResource(R.drawable.category2);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("模拟考场")) {
                Log.e("mapmapmapmap", "" + item);
                category_type.setBackgroundResource(R.drawable.category3);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("智能语音")) {
                category_type.setBackgroundResource(R.drawable.category5);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("预制资料")) {
                category_type.setBackgroundResource(R.drawable.category4);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("同步学习")) {
                category_type.setBackgroundResource(R.drawable.category1);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("同步点读")) {
                category_type.setBackgroundResource(R.drawable.category6);
                tet.setVisibility(View.VISIBLE);
            } else if (category.equals("同步辅导")) {
                category_type.setBackgroundResource(R.drawable.category7);
                tet.setVisibility(View.VISIBLE);
            }


            //收藏图标
            boolean isAddedBook = "book".equals(fileType);

            // This only turns off Picasso's debug indicators on its shared instance; the covers
            // below are loaded with Glide or set directly.
            Picasso.get().setIndicatorsEnabled(false);
            // The expected local file is located from category, file name and subject. Its
            // existence alone decides the downloaded look here; the click listener and
            // DownLoadImage compute the same path again.
            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);


            if (new File(path).exists()) {
                iv_added.setVisibility(View.VISIBLE);
                iv_added.setBackgroundResource(R.drawable.iv_downloaded);
                tet.setText("已下载");
                tet.setVisibility(View.GONE);
            } else {
                iv_added.setVisibility(View.INVISIBLE);
                tet.setVisibility(View.VISIBLE);
                tet.setBackgroundResource(R.drawable.draw_shape_10_download);
                // 名师课堂 rows offer 添加 instead of a size, because they are collected as books rather
                // than downloaded as single files.
                if (category.equals("名师课堂")) {
                    tet.setText("添加");
                } else {
                    // The raw fileSize string is formatted by DiskUtils.fileSizeZH and shown
                    // inside 下载(...).
                    String zh = DiskUtils.fileSizeZH(mContext, fileSize);
                    tet.setText("下载(" + zh + ")");


                }

            }
            // 预制资料 rows load their imageUrl with a placeholder, and 模拟考场 rows always use a fixed
            // drawable. All other rows pick a local cover from the subject.
            if ("预制资料".equals(category)) {
                Glide.with(mContext).load(imageUrl).placeholder(R.drawable.preset_data).into(pic);
            } else if ("模拟考场".equals(category)) {
                Glide.with(mContext).load(R.drawable.img_mnkc_dad).placeholder(R.drawable.img_mnkc_dad).into(pic);
            } else {
                Log.d("dz", "DemoApplication.customISBN:" + DemoApplication.customISBN);
                // When customISBN has this value, one default cover replaces all the subject
                // covers.
                if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                    pic.setImageResource(R.drawable.icon_keben_default);
                } else {

                    // subject must not be null here. The first subject keyword it contains picks
                    // the cover, and if none matches, pic keeps whatever image the recycled view
                    // had.
                    if (subject.contains("语文")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_ywfm));
                    } else if (subject.contains("数学")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sxfm));
                    } else if (subject.contains("英语")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_yyfm));
                    } else if (subject.contains("物理")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_wlfm));
                    } else if (subject.contains("化学")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_hxfm));
                    } else if (subject.contains("历史")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_lsfm));
                    } else if (subject.contains("科学")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_kxfm));
                    } else if (subject.contains("地理")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_dlfm));
                    } else if (subject.contains("生物")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_swfm));
                    } else if (subject.contains("道德与法治") || subject.contains("道德与法制")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_zzfm));
                    } else if (subject.contains("政治")) {
                        pic.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_sxzzfm));
                    }
                }
            }


            //判断收藏数据库中有无数据
            if (category.equals("名师课堂")) {
                // ida2a2 must parse as an int, or bind throws NumberFormatException. Registering
                // the holder under the book id lets the addCollectBook response find this row.
                int bookid = Integer.parseInt(ida2a2);
                mViewHolderArray.put(bookid, MyViewHolder.this);
                if (DownloaderManager.getInstance().isDownloadedBook(bookid)) {
                    iv_added.setVisibility(View.VISIBLE);
                    tet.setVisibility(View.GONE);
                    progressDown.setVisibility(View.GONE);
                } else {
                    //没有数据，显示添加
                    progressDown.setVisibility(View.GONE);
                    iv_added.setVisibility(View.INVISIBLE);
                    tet.setVisibility(View.VISIBLE);
                }
            }

            // The task receives category, file name and subject in that order, matching how
            // doInBackground reads strings[0..2]. Its constructor resets the bar's tag to 0 at
            // once, before the background lookup re-tags the bar.
            new DownLoadImage(down, MyViewHolder.this, callback).execute(category, fileName, subject);

            // One listener serves both the down view and the ring progress bar, so either of them
            // toggles the same action.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // For 名师课堂 rows, a click collects the book when DownloaderManager does not
                    // report it as downloaded, and otherwise opens VideoDownload with the book id
                    // as a string extra; the file branches below are never reached.
                    if (category.equals("名师课堂")) {

                        int bookid = Integer.parseInt(ida2a2);

                        if (!DownloaderManager.getInstance().isDownloadedBook(bookid)) {

                            //添加到收藏的任务门中
                            iv_added.setVisibility(View.VISIBLE);

                            // The refresh runs before the network request, so the row is redrawn
                            // from the manager's current state; the response later updates the
                            // holder directly.
                            notifyDataSetChanged();

                            addCollectBook(ida2a2, fileName);
                        } else {
                            //打开书
                            mViewHolderArray.put(bookid, MyViewHolder.this);
                            Intent intent = new Intent(mContext, VideoDownload.class);
                            Log.e("gz_book", "" + bookid);
                            intent.putExtra("bookId", bookid + "");
                            mContext.startActivity(intent);
                        }

                        return;
                    }

                    // The path is computed again at click time, so a file that appeared after
                    // binding is opened instead of downloaded.
                    String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), category, fileName, subject);

                    FileDownloadLog.v(this, "path=" + path);

                    File file = new File(path);
                    if (file.exists()) {

                        // From here on, categories are matched against string resources rather
                        // than the literals used in bind, and each category sends the file to its
                        // own app.
                        if (mContext.getString(R.string.mingshiketang).equals(category)) {
                            Intent intent = new Intent();

                            intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.filelist.activity.VideoActivity"));
                            Log.i("zzj", "filePath: " + path);
                            // A file whose leading bytes carry a known marker is passed as a local
                            // streaming URL built by getEncodeUrl; otherwise the plain path is
                            // passed.
                            if (isEncryptedFile(path))
                                intent.putExtra("path", getEncodeUrl(path));
                            else
                                intent.putExtra("path", path);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mContext.getString(R.string.ansystem).equals(category)) {
                            // Nothing happens for this category unless subject is empty. In that
                            // case the launcher theme screen is opened and the path is broadcast
                            // to listeners of the action.
                            if (TextUtils.isEmpty(subject)) {
                                Intent intent = new Intent();
                                intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                }
                                Intent intent1 = new Intent("com.zzj.ansystem.downed");
                                intent1.putExtra("path", path);
                                mContext.sendBroadcast(intent1);
                            }
                        } else if (mContext.getString(R.string.tongbu_diandu).equals(category)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));

                             // path must contain /同步学习, or indexOf returns -1 and substring
                             // throws. For example, /root/同步学习/math/b.dat becomes /同步学习/math/b.dat
                             // and is sent as f:/同步学习/math/b.dat.
                             String filePath = path.substring(path.indexOf("/同步学习"));
                            Log.e("zzj", "open path =" + filePath);
                            intent.putExtra("StartArgs", "f:" + filePath);
                            intent.putExtra("type", "课本点读");
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If the first component cannot be started, the same activity
                                // class is tried under a second package name, and a second failure
                                // is only printed.
                                intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else if (mContext.getString(R.string.tongbu_fudao).equals(category)) {

                            try {
                                // When customISBN contains tmjl, the click only logs and opens
                                // nothing.
                                if (DemoApplication.customISBN != null && DemoApplication.customISBN.contains("tmjl")) {
                                    Log.e("11111", "----current tian mao jing ling---");
                                } else {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));

                                     String filePath = path.substring(path.indexOf("/同步学习"));
                                    Log.e("zzj", "open path =" + filePath);
                                    intent.putExtra("StartArgs", "f:" + filePath);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                                        // This fallback start has no inner try, so its failure is
                                        // caught by the outer catch below.
                                        mContext.startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (mContext.getString(R.string.tongbu_xuexi).equals(category)) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));

                             String filePath = path.substring(path.indexOf("/同步学习"));
                            Log.e("zzj", "open path =" + filePath);
                            intent.putExtra("StartArgs", "f:" + filePath);
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        } else if (mContext.getString(R.string.monikaoc).equals(category)) {
                            // The exam app receives the path, the file name as bookName, and a
                            // fixed enterFrom value.
                            try {
                                Intent intent = new Intent();
                                intent.putExtra("examPath", path);
                                intent.putExtra("bookName", fileName);
                                intent.putExtra("enterFrom", "StartExamActivity");
                                intent.setClassName("com.garsavel.examsystem", "com.garsavel.examsystem.ExamFileList");

                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mContext.getString(R.string.ar_zn).equals(category)) {
                            Intent intent = new Intent();
                            // When MainActivity.intentShowTitle equals 五维记单词, the path and name go
                            // back as this activity's result and the activity finishes. This cast
                            // requires mContext to be an Activity.
                            if ("五维记单词".equals(MainActivity.intentShowTitle)) {
                                intent.putExtra("path", path);
                                intent.putExtra("bookName", fileName);
                                ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                                ((Activity) mContext).finish();

                            } else {
                                intent.setClassName("com.garsavel.singsound", "com.garsavel.singsound.ui.PCActivity");
                                intent.putExtra("path", path);
                                intent.putExtra("bookName", fileName);
                                try {
                                    mContext.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // When no local file exists yet, the click toggles a download: it pauses a
                        // running or queued task, resumes a stopped one, or requests a new URL.
                        FileDownloaderModel task = null;


                        // Tasks are matched by file name alone, and the first match in the
                        // manager's list wins.
                        List<FileDownloaderModel> tasks = DownloaderManager.getInstance().getAllTask();
                        for (int i = 0; i < tasks.size(); i++) {
                            if (tasks.get(i).getFileName().equals(fileName)) {
                                task = tasks.get(i);
                                break;
                            }
                        }

                        // A task that is downloading or waiting is paused. Before that, the row is
                        // tagged and registered so the pause reaches this holder through onStop.
                        if (task != null && (DownloaderManager.getInstance().isDownloading(task.getId()) || DownloaderManager.getInstance().isWaiting(task.getId()))) {
                            if (MyViewHolder.this != null) {
                                MyViewHolder.this.progressDown.setTag(task.getId());
                                Log.d("dz", "3 setTag :" + task.getId());
                            }
                            mViewHolderArray.put(task.getId(), MyViewHolder.this);
                            DownloaderManager.getInstance().pauseTask(task.getId());
                            return;
                        }

                        // Any task matched here is neither downloading nor waiting, since that
                        // case returned above, so it is resumed with this holder's callback.
                        FileDownloaderModel taskToResume = null;

                        List<FileDownloaderModel> allTasks = DownloaderManager.getInstance().getAllTask();
                        for (int i = 0; i < allTasks.size(); i++) {
                            if (allTasks.get(i).getFileName().equals(fileName)) {
                                taskToResume = allTasks.get(i);
                                break;
                            }
                        }


                        if (taskToResume == null) {
                            // With no existing task, a fresh download URL is requested with the
                            // application's token and the row's ida2a2 as the resource id.
                            startDownUrl(MyViewHolder.this, DemoApplication.getInstance().mToken, ida2a2, category, subject, path, fileName, grade, callback);
                        } else {
                            if (MyViewHolder.this != null) {
                                MyViewHolder.this.progressDown.setTag(taskToResume.getId());
                                Log.d("dz", "4 setTag :" + taskToResume.getId());
                            }
                            DownloaderManager.getInstance().startTask(taskToResume.getId(), callback);
                        }

                    }
                }
            };
            down.setOnClickListener(listener);
            progressBar.setOnClickListener(listener);
            if (flag) {
            }
        }

    }

    /**
     * The book's file list is requested with bookId; the first entry is turned into a
     * collected-book model and the bound row is marked as added. With empty customISBN and Series
     * and bookId 42, the query ends in
     * a=1&needReturnStr=true&start=0&limit=100&version=2&bookId=42&sidx=order_index&order=asc.
     */
    private void addCollectBook(String bookId, String bookName) {
        String url = "http://api.edu-content.example/api/jxwdownload/filelist2?a=1";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            // For this customISBN value, only the host part of the URL is swapped; the path and
            // query stay the same.
            url = url.replace("http://api.edu-content.example", "http://api-alt.edu-content.example");
        }
        url = url + "&needReturnStr=true&start=0&limit=" + 100 + "&version=2" + "&bookId=" + bookId + "&sidx=order_index&order=asc";
        if (!TextUtils.isEmpty(DemoApplication.customISBN)) {
            url = url + "&apkv=" + DemoApplication.customISBN;
        }
        if (!TextUtils.isEmpty(DemoApplication.Series)) {
            url = url + "&series=" + DemoApplication.Series;
        }

        Log.i("dz", "search: url=" + url);

        // finalUrl is an unchanged copy that the callback can capture. It becomes the model's URL
        // and feeds the id below.
        String finalUrl = url;
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            final List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
                            JSONObject jsonObj = new JSONObject(response);
                            JSONObject data = jsonObj.optJSONObject("data");
                            // A response without a data object ends quietly; a missing list or
                            // totalCount throws JSONException, which is logged.
                            if (data == null) return;
                            JSONArray ja = data.getJSONArray("list");
                            int total = data.getInt("totalCount");

                            Log.e("zzj", "ja = " + ja.length() + ",total=" + total);

                            // Only the first entry of the list is used, even when totalCount is
                            // larger.
                            if (ja.length() > 0) {
                                JSONObject jsonObject = ja.getJSONObject(0);

                                String ida2a2 = jsonObject.optString("id");
                                String fileName = jsonObject.optString("fileName");
                                String fileSize = jsonObject.optString("fileSize");
                                String typeStr = jsonObject.optString("typeName");
                                String imageUrl = jsonObject.optString("imageUrl");
                                String ftype = jsonObject.optString("fileType");
                                String publishStr = jsonObject.optString("publishName");
                                String subjectStr = jsonObject.optString("subjectName");
                                String gradeAnStr = jsonObject.optString("gradeName");
                                String filePath = jsonObject.optString("filePath");

                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("ida2a2", ida2a2);
                                item.put("fileName", fileName);
                                item.put("fileSize", fileSize);
                                item.put("gradeAnStr", gradeAnStr);
                                item.put("typeStr", typeStr);
                                item.put("subjectStr", subjectStr);
                                item.put("imageUrl", imageUrl);
                                item.put("fileType", ftype);
                                item.put("bookId", bookId);
                                item.put("filePath", filePath);
                                items.add(item);

                                FileDownloaderModel model = new FileDownloaderModel();
                                model.setCategory(typeStr);
                                model.setPath(filePath);
                                // The model is named with the bookName passed in from the row, not
                                // with the fileName from the server.
                                model.setFileName(bookName);
                                model.setUrl(finalUrl);

                                model.setSubject(subjectStr);
                                model.setGrade(gradeAnStr);

                                // bookId must be numeric here. A NumberFormatException is not
                                // covered by the JSONException catch.
                                model.setBookId(Integer.valueOf(bookId));

                                // FileDownloadUtils.generateId derives the id from URL and path,
                                // so the same pair always gives the same id.
                                model.setId(FileDownloadUtils.generateId(finalUrl, filePath));

                                DownloaderManager.getInstance().addCollectBook(model);
                                // The row must still be registered under the book id from bind,
                                // because the holder is dereferenced without a null check.
                                MyViewHolder holder = mViewHolderArray.get(Integer.parseInt(bookId));
                                holder.iv_added.setVisibility(View.VISIBLE);
                                holder.tet.setVisibility(View.GONE);
                                holder.progressDown.setVisibility(View.GONE);


                                handler.sendEmptyMessage(MSG_REFRESH);
                            }

                        } catch (JSONException e) {
                            FileDownloadLog.d(this, "JSONException = " + e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    // Request failures are not reported, and the row keeps the state set before
                    // the request.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });

    }

    private void removeCollectBook(int bookId) {
    }

    /**
     * Runs on a background thread to find out whether a row's file already has a downloader task.
     * If it does, the holder's callback is attached to it, and the result is then shown on the
     * main thread.
     */
    class DownLoadImage extends AsyncTask<String, Integer, Integer> {

        MyViewHolder holder;
        View down;
        FileDownloaderCallback callback;

        public DownLoadImage(View down, MyViewHolder holder, FileDownloaderCallback callback) {
            this.holder = holder;
            // The tag is reset synchronously on the main thread, so callbacks for the row's
            // previous id stop matching as soon as it is rebound.
            this.holder.progressDown.setTag(0);
            this.down = down;
            this.callback = callback;
        }

        /**
         * Returns the id of a task whose file name matches strings[1]. Without such a task, it
         * returns -1 when the file exists and 0 when it does not. A task takes precedence over an
         * existing file.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Integer doInBackground(String... strings) {

            String path = DiskUtils.getDownloadPath(DemoApplication.getInstance(), strings[0], strings[1], strings[2]);

            FileDownloadLog.v(this, "path=" + path);

            File file = new File(path);
            FileDownloaderModel task = null;

            List<FileDownloaderModel> allTasks = DownloaderManager.getInstance().getAllTask();
            for (int i = 0; i < allTasks.size(); i++) {
                if (allTasks.get(i).getFileName().equals(strings[1])) {
                    task = allTasks.get(i);
                    break;
                }
            }

            if (task != null) {
                // The callback is attached before returning, so progress for an already running
                // task also reaches this row.
                DownloaderManager.getInstance().addFileDownloadListener(task.getId(), callback);
                return task.getId();
            } else {
                if (file.exists()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        protected void onPostExecute(Integer downloadId) {
            super.onPostExecute(downloadId);

            if (holder == null) {
                return;
            }

            if (downloadId == -1) {
                holder.tet.setVisibility(View.GONE);
                holder.iv_added.setVisibility(View.VISIBLE);
                holder.iv_added.setBackgroundResource(R.drawable.iv_downloaded);
            } else if (downloadId == 0) {
                // With no task and no file, only the bar is reset; bind has already set the label.
                holder.progressDown.setProgress(0);
            } else {
                Log.d("dz", "1 setTag :" + downloadId);
                // The row is tagged and registered under the id, and its bar is set from the
                // manager's stored progress.
                holder.progressDown.setTag(downloadId);
                mViewHolderArray.put(downloadId, holder);
                holder.progressDown.setProgress(DownloaderManager.getInstance().getProgress(downloadId));
                Log.d("dz", "id:" + ((int) holder.progressDown.getTag()) + " progress:" + DownloaderManager.getInstance().getProgress(downloadId));

                // A task that is not downloading shows 队列中 when waiting, and otherwise its pause
                // percentage, for example 已暂停...37%; a running task's label is left for
                // onProgress.
                if (!DownloaderManager.getInstance().isDownloading(downloadId)) {
                    if (DownloaderManager.getInstance().isWaiting(downloadId)) {
                        holder.tet.setText("队列中");
                    } else {
                        int progress = DownloaderManager.getInstance().getProgress(downloadId);
                        Log.e("gz_pro", "current progress:" + progress);
                        holder.tet.setText("已暂停..." + progress + "%");
                    }
                }
            }
        }
    }

    private String getEncodeUrl(String path) {

        if (path == null) {
            return null;
        }

        final String HTTP_SCHEMA = "http";
        final String FILE_SCHEMA = "file";

        final String HTTP = HTTP_SCHEMA + "://";
        final String FILE = FILE_SCHEMA + "://";

        String schema = FILE_SCHEMA;

        // Only the prefix test uses the lower-cased copy, so the original casing of path is what
        // gets encoded.
        String temp = path.toLowerCase(Locale.CHINA);

        if (temp.startsWith(HTTP)) {
            schema = HTTP_SCHEMA;
            path = path.substring(HTTP.length());
        } else if (temp.startsWith(FILE)) {
            schema = FILE_SCHEMA;
            path = path.substring(FILE.length());
        }

        try {
            path = URLEncoder.encode(path, "utf-8");
            path = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + path;
            return path;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // null is returned only for a null path or an encoding error, and UTF-8 is always
        // supported on Java platforms.
        return null;
    }


    /**
     * Reads as many leading bytes as the first marker string is long and decodes them as UTF-8. It
     * returns true when they equal the first marker or begin with the second one. An empty path, a
     * missing file, a file no longer than the marker, or an I/O error gives false.
     */
    private boolean isEncryptedFile(String path) {
        boolean flag = false;

        if (TextUtils.isEmpty(path)) {
            Log.i("zzj", "isEncryptedFile(): filePath is empty");
        } else {
            File file = new File(path);
            if (!file.exists()) {
                Log.i("zzj", "isEncryptedFile(): !file.exists()");
            } else {
                BufferedInputStream in = null;
                try {
                    in = new BufferedInputStream(new FileInputStream(file));
                    String strRead = "";
                    // The comparison is strict, so a file exactly as long as the marker counts as
                    // unmarked.
                    boolean longerThanMarker = in.available() > "SOLNOVIK".length();
                    if (longerThanMarker) {
                        byte[] bTemp = new byte["SOLNOVIK".length()];
                        in.read(bTemp);
                        strRead = new String(bTemp, "UTF-8");

                        Log.e("zzj", "strRead=" + strRead);
                        if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
                            flag = true;
                        }
                    }
                    in.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return flag;
    }

    /**
     * Two request shapes are used. 预制资料 asks for a URL by server file path and decrypts it, while
     * other categories ask by resource id and also report the start. Either way a 401 code
     * triggers login, and a usable URL becomes a task started with the holder's callback.
     */
    public void startDownUrl(MyViewHolder holder, String token, String resId, String category, String subject, String path, String fileName, String grade, FileDownloaderCallback callback) {

        String url2;
        if ("预制资料".equals(category)) {
            // The server path is built from the fixed area folders plus subject and fileName, for
            // example 专区数据/预制资料/math/x.bin for subject math and file x.bin.
            url2 = "http://api.edu-content.example/api/jwfd/baseapp/url?filePath=专区数据/预制资料/" + subject + "/" + fileName;

            if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                url2 = url2.replace("http://api.edu-content.example", "http://api-alt.edu-content.example");
            }
            Logger.getLogger().e("isTopic url=" + url2);

            Log.i(TAG, "startDownUrl10: " + url2);
            OkHttpUtils.get()
                    .url(url2)
                    .addHeader("token", token)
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
                                JSONObject jsonObj = new JSONObject(response);
                                int code = jsonObj.getInt("code");
                                // Code 401 sends the app to log in again, and no task is created.
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                } else {
                                    JSONObject jo = jsonObj.getJSONObject("data");
                                    String url = jo.getString("url");

                                    // If decryption throws, url keeps the value the server sent,
                                    // and the emptiness check below still applies.
                                    try {
                                        url = CommonUtil.decryptUrl(url);
                                        Logger.getLogger().e("decryptUrl(url) url=" + url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // An empty URL also leads to login rather than to a task.
                                    if (TextUtils.isEmpty(url)) {
                                        DemoApplication.getInstance().login();
                                    } else {
                                        FileDownloaderModel model = new FileDownloaderModel();

                                        model.setCategory("预制资料");
                                        model.setPath(path);
                                        model.setFileName(fileName);
                                        model.setUrl(url);

                                        model.setSubject(subject);
                                        model.setGrade(grade);
                                        model.setBeginTime(System.currentTimeMillis());

                                        DownloaderManager manager = DownloaderManager.getInstance();
                                        // addTask returns the stored model, and its id is the one
                                        // used to start. This branch does not register the holder;
                                        // the callback's onStart does that when the task starts.
                                        FileDownloaderModel downloaderModel = manager.addTask(model);
                                        manager.startTask(downloaderModel.getId(), callback);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } else {
            Logger.getLogger().e("resId=" + resId);

            // 模拟考场 requests omit the resSource parameter, while every other category adds
            // resSource=filelist2.
            String url = "http://api.edu-content.example/api/jxwdownload/url";
            if ("模拟考场".equals(category)) {
                url = "http://api.edu-content.example/api/jxwdownload/url";
            } else {
                url = "http://api.edu-content.example/api/jxwdownload/url?resSource=filelist2";
            }

            if ("gmydzdxt".equals(DemoApplication.customISBN)) {
                url = url.replace("http://api.edu-content.example", "http://api-alt.edu-content.example");
            }

            Log.i(TAG, "startDownUrl11: " + url);
            OkHttpUtils.get()
                    .url(url)
                    .addHeader("token", oppo_jxw_token)
                    .addParams("resId", resId)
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
                                JSONObject jsonObj = new JSONObject(response);
                                int code = jsonObj.getInt("code");
                                if (code == 401) {
                                    DemoApplication.getInstance().login();
                                    return;
                                } else {
                                    JSONObject jo = jsonObj.getJSONObject("data");
                                    String url = jo.getString("url");
                                    // The server's downloadId is a string kept separately from the
                                    // downloader's int task id, and it is later sent to startDown.
                                    String downloadId = jo.getString("downloadId");
                                    if (TextUtils.isEmpty(url)) {
                                        // An empty URL with a non-401 code passes the token to
                                        // checkToekn instead of starting a task.
                                        DemoApplication.getInstance().checkToekn(token);
                                    } else {


                                        FileDownloaderModel model = new FileDownloaderModel();

                                        model.setCategory(category);
                                        model.setPath(path);
                                        model.setFileName(fileName);
                                        // The server id and an orderid of 0 are stored as extra
                                        // fields on the task.
                                        model.putExtField("downloadId", downloadId);
                                        model.putExtField("orderid", "0");
                                        model.setUrl(url);

                                        model.setSubject(subject);
                                        model.setGrade(grade);
                                        model.setBeginTime(System.currentTimeMillis());

                                        DownloaderManager manager = DownloaderManager.getInstance();
                                        FileDownloaderModel downloaderModel = manager.addTask(model);

                                        // The holder is registered and tagged before startTask, so
                                        // callbacks that fire right away already match this row.
                                        mViewHolderArray.put(downloaderModel.getId(), holder);
                                        if (holder.progressDown!=null) {
                                            holder.progressDown.setTag(downloaderModel.getId());
                                            Log.d("dz", "5 setTag :" + downloaderModel.getId());
                                        }
                                        DownloaderManager.getInstance().startTask(downloaderModel.getId(), callback);
                                        // The server is told that the download began only after
                                        // the local task was started.
                                        startDown(token, downloadId);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Reports a started download to the server by its downloadId. Only a 401 code is acted on, by
     * logging in again; other codes, parse errors and request errors change nothing here.
     */
    public void startDown(String token, String downloadId) {
        String url = "http://api.edu-content.example/api/jxwdownload/start";
        if ("gmydzdxt".equals(DemoApplication.customISBN)) {
            url = url.replace("http://api.edu-content.example", "http://api-alt.edu-content.example");
        }
        OkHttpUtils.get()
                .url(url)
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
                            JSONObject jsonObj = new JSONObject(response);
                            int code = jsonObj.getInt("code");
                            if (code == 401) {
                                DemoApplication.getInstance().login();
                            }

                        } catch (Exception e) {
                        }
                    }
                });
    }
}
