/*
 * Backs a list of downloaded files. Each row is built from a FileDownloaderModel that the
 * DownloaderManager singleton returns by position, from either the full list or a list filtered by
 * category, grade and subject. getView cleans up the file name, shows a size estimate and then
 * replaces it with the real size read on a shared worker thread. It also wires an open button
 * whose target depends on the model's category. Every row's delete button feeds one shared dialog,
 * which stores that row's model, deletes it through DownloaderManager on confirmation and
 * refreshes the list.
 */
package com.garsavel.mskt.video.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.DownloadButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DownloadedAdapter extends android.widget.BaseAdapter {
    private Context context;
    /**
     * Bound to the shared worker thread and used for reading file lengths away from the UI thread.
     */
    private Handler mHander;
    /**
     * Posts size updates and the dialog's show call back to the context's main thread.
     */
    private Handler mainHandler;

    /**
     * Filter values. When category is empty, the adapter always uses the unfiltered queries.
     */
    private String category;
    private String grade;
    private String subject;

    private static HandlerThread sHandlerThread;

    /**
     * Lazily starts one worker thread that all adapter instances share. The method is synchronized
     * so two adapters built at once cannot start two threads, and the shown code never quits the
     * thread.
     */
    private static synchronized Looper getWorkerLooper() {
        if (sHandlerThread == null) {
            sHandlerThread = new HandlerThread("downded");
            sHandlerThread.start();
        }
        return sHandlerThread.getLooper();
    }

    /**
     * All instances share one HandlerThread for disk reads. One delete dialog is built here
     * and reused for every row.
     */
    public DownloadedAdapter(Context context) {
        this.context = context;
        mHander = new Handler(getWorkerLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        // Only creates the dialog. Its layout is inflated in onCreate when it is first shown.
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    /**
     * With a non-empty category, the filtered queries are used only while
     * DemoApplication.customISBN also contains "gmyd". Otherwise all three filter values are
     * ignored.
     */
    public DownloadedAdapter(Context context, String category, String grade, String subject) {
        this.context = context;
        this.category = category;
        this.grade = grade;
        this.subject = subject;
        mHander = new Handler(getWorkerLooper());
        mainHandler = new Handler(this.context.getMainLooper());
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg_file));
    }

    @Override
    public int getCount() {
        // getCount, getItem, getItemId and getView all use this same condition to pick the data
        // source. They must stay in step, or a position could index a list whose length differs
        // from the count.
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")) {
            // custom build: data filtered by category, grade and subject
            return DownloaderManager.getInstance().getDownloadCounts(category, grade, subject);
        } else {
            return DownloaderManager.getInstance().getDownloadCounts();
        }
    }

    @Override
    public Object getItem(int i) {
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")) {
            // custom build: data filtered by category, grade and subject
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(i, category, grade, subject);
        } else {
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(i);
        }
    }

    @Override
    public long getItemId(int i) {
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")) {
            // custom build: data filtered by category, grade and subject
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(i, category, grade, subject).getId();
        } else {
            return DownloaderManager.getInstance().getFileDownloadedModelByPostion(i).getId();
        }
    }

    /**
     * Reassigned on every getView call, so work that runs later must capture its own final copy
     * instead of reading this field.
     */
    ViewHolder holder;

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when no old view is passed in. Otherwise the ViewHolder stored as
        // the view's tag is reused, so any state that differs per row must be set again on every
        // pass.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout parameters on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.downloaded_list, null);
            holder.childTitle = (TextView) convertView.findViewById(R.id.fileNameDownloading);
            holder.childTitle2 = (TextView) convertView.findViewById(R.id.fileNameDownloading2);
            holder.fileSize = (TextView) convertView.findViewById(R.id.fileSizeDownloading);
            holder.strTime = (TextView) convertView.findViewById(R.id.filePressDownloading);
            holder.deleteButton = (DownloadButton) convertView.findViewById(R.id.delDownloading);
            holder.pauseButton = (DownloadButton) convertView.findViewById(R.id.stopDownloading);
            holder.filetype = (TextView) convertView.findViewById(R.id.file_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FileDownloaderModel model;
        if (!TextUtils.isEmpty(category) && !TextUtils.isEmpty(DemoApplication.customISBN) && DemoApplication.customISBN.contains("gmyd")) {
            model = DownloaderManager.getInstance().getFileDownloadedModelByPostion(i, category, grade, subject);
        } else {
            model = DownloaderManager.getInstance().getFileDownloadedModelByPostion(i);
        }
        // The display name drops everything from "_ISBN" onward, then removes ".vks", ".MSKT" and
        // ".JXW" wherever they appear. For example, "Unit1_ISBN978.MSKT" becomes "Unit1".
        String filename = model.getFileName();
        if (filename.contains("_ISBN")) {
            filename = filename.substring(0, model.getFileName().indexOf("_ISBN"));
        }
        String cusfileName = filename;
        if (cusfileName.contains(".vks")) {
            cusfileName = cusfileName.replace(".vks", "");
        }
        cusfileName = cusfileName.replace(".MSKT", "").replace(".JXW", "");
        holder.childTitle.setText(cusfileName);
        holder.strTime.setText(model.getCategory());
        // Two categories get a different label on the type tag. Any other category is shown as it
        // is.
        if ("智能语音".equals(model.getCategory())) {
            holder.filetype.setText("智能同步");
        } else if ("名师课堂".equals(model.getCategory())) {
            holder.filetype.setText("同步视频");
        } else
            holder.filetype.setText(model.getCategory());
        // The second title line is hidden for every row. The branches below only rewrite the first
        // line.
        holder.childTitle2.setVisibility(View.GONE);
        if ("名师课堂".equals(model.getCategory())) {
            // For this category a space is inserted after the first "册", so "ABC册DEF" becomes
            // "ABC册 DEF".
            if (cusfileName.contains("册")) {
                holder.childTitle.setText(cusfileName.substring(0, cusfileName.indexOf("册") + 1) + " " + cusfileName.substring(cusfileName.indexOf("册") + 1));
            } else if (cusfileName.contains("选修")) {
                // the split keeps one character after the marker, where the name has one
                int end = Math.min(cusfileName.indexOf("选修") + 3, cusfileName.length());
                // Example: in "X选修2Y" the marker starts at index 1, so end is 4 and the title
                // becomes "X选修2 Y". For "X选修", Math.min caps end at 3 and the space goes at the
                // end.
                holder.childTitle.setText(cusfileName.substring(0, end) + " " + cusfileName.substring(end));
            } else if (cusfileName.contains("必修")) {
                // Same split as the 选修 case, using this marker instead.
                int end = Math.min(cusfileName.indexOf("必修") + 3, cusfileName.length());
                holder.childTitle.setText(cusfileName.substring(0, end) + " " + cusfileName.substring(end));
            } else {
                holder.childTitle2.setVisibility(View.GONE);
            }
            // Each listed category gets its own tag background. Categories outside this chain
            // leave the background untouched.
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_mskt);
        } else if ("同步点读".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_tbdd);
        else if ("同步辅导".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_tbfd);
        else if ("模拟考场".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_mnkc);
        else if ("预制资料".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_yzzl);
        else if ("口语评测".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_kypc);
        else if ("专题视频".equals(model.getCategory()))
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_ztsp);

        // Quick estimate shown before the real read: the file length is scaled by 1.5 unless the
        // name ends in "zip". A non-zip file of 10,000,000 bytes first shows the formatted size of
        // 15,000,000, then the worker below replaces it with the real length.
        float fileSize = 1.5F;
        if (model.getFileName().endsWith("zip")) {
            fileSize = 1;
        }
        fileSize *= new File(model.getPath()).length();
        String strFileSize = DiskUtils.forFromatSize(fileSize);
        holder.fileSize.setText(strFileSize);
        // Final copy, so the posted runnables still write to this row's holder after the holder
        // field is reassigned.
        final ViewHolder viewHolder = holder;
        // The length is read again on the worker thread, and the formatted text is posted back to
        // the main thread because views may only be changed there.
        mHander.post(new Runnable() {
            @Override
            public void run() {
                final String fileSize = DiskUtils.forFromatSize(new File(model.getPath()).length());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // refresh the size once it has been read off the disk
                        viewHolder.fileSize.setText("" + fileSize);
                    }
                });
            }
        });

        // The second button is the open action. Its visibility is set in every branch because a
        // recycled row keeps the previous row's state.
        if (model.getCategory().equals(context.getString(R.string.ansystem))) {
            // Rows of this category that have a subject hide the button, so only rows with an
            // empty subject can be opened.
            if (!TextUtils.isEmpty(model.getSubject())) {
                holder.pauseButton.setVisibility(View.INVISIBLE);
            } else {
                holder.pauseButton.setVisibility(View.VISIBLE);
            }
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. Any
                    // start failure is swallowed, so the broadcast below is still sent.
                    Intent intent = new Intent();
                    intent.setClassName("com.garsavel.launcher", "com.garsavel.launcher.ThemeActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }

                    Intent intent2 = new Intent("com.zzj.ansystem.downed");
                    intent2.putExtra("path", model.getPath());
                    context.sendBroadcast(intent2);
                }
            });
        } else if (model.getCategory().equals(context.getString(R.string.tongbu_diandu))) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                    String filePath = model.getPath();
                    // The path is cut to start at the "/同步学习" segment and passed with an "f:"
                    // prefix, so "/sdcard/同步学习/book.dat" becomes "f:/同步学习/book.dat". The path must
                    // contain that segment, otherwise indexOf gives -1 and substring throws
                    // StringIndexOutOfBoundsException.
                    filePath = filePath.substring(filePath.indexOf("/" + "同步学习"));
                    Log.e("zzj", "open path =" + filePath);
                    intent.putExtra("StartArgs", "f:" + filePath);
                    intent.putExtra("type", "课本点读");
                    // Only ActivityNotFoundException is caught. If the second attempt also fails,
                    // it is printed and the click does nothing.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // fall back to the activity hosted in the launcher package
                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } else if (model.getCategory().equals(context.getString(R.string.tongbu_fudao))) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study", "com.garsavel.online_study.activity.BookStudyActivity"));
                    String filePath = model.getPath();
                    // Same path rule, extras and fallback as the previous branch.
                    filePath = filePath.substring(filePath.indexOf("/" + "同步学习"));
                    Log.e("zzj", "open path =" + filePath);
                    intent.putExtra("StartArgs", "f:" + filePath);
                    intent.putExtra("type", "课本点读");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        // fall back to the activity hosted in the launcher package
                        intent.setComponent(new ComponentName("com.garsavel.launcher", "com.garsavel.online_study.activity.BookStudyActivity"));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } else if (model.getCategory().equals(context.getString(R.string.mingshiketang))) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.garsavel.online_study.nearme.gamecenter", "com.garsavel.mskt.filelist.activity.VideoActivity"));
                    Log.i("zzj", "filePath: " + model.getPath());
                    // encrypted videos are played through the local decrypting server
                    if (isEncryptedFile(model.getPath())) {
                        intent.putExtra("path", getEncodeUrl(model.getPath()));
                    } else {
                        intent.putExtra("path", model.getPath());
                    }
                    // Any launch failure is caught and printed, so the click then does nothing.
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (context.getString(R.string.monikaoc).equals(model.getCategory())) {
            holder.pauseButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The exam list receives the file path, the raw file name (still carrying
                        // any _ISBN part and extension) and a fixed entry marker.
                        Intent intent = new Intent();
                        intent.putExtra("examPath", model.getPath());
                        intent.putExtra("bookName", model.getFileName());
                        intent.putExtra("enterFrom", "StartExamActivity");
                        intent.setClassName("com.garsavel.examsystem", "com.garsavel.examsystem.ExamFileList");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Other categories have no open action, so the button is hidden.
            holder.pauseButton.setVisibility(View.INVISIBLE);
        }

        // All rows share one dialog. Each click points it at this row's model before showing it.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (model != null) {
                    String filename = model.getFileName();
                    if (filename.contains("_ISBN")) {
                        filename = filename.substring(0, model.getFileName().indexOf("_ISBN"));
                    }
                    // setMsg is only applied in onCreate, which runs on the first show. After that
                    // the text view already exists, so the text is also set on it directly, and
                    // the null check covers the case where the view is not there.
                    mDialog.setMsg("确定要删除该文件吗？");
                    TextView dialogMsg = (TextView) mDialog.findViewById(R.id.dialog_Msg);
                    if (null != dialogMsg) {
                        dialogMsg.setText("确定要删除该文件吗？");
                    }
                }
                mDialog.setTask(model);
                // Posted through the main handler, so the dialog is shown after this click handler
                // returns.
                mainHandler.post(mRunnable);

            }
        });

        return convertView;
    }

    // builds the local decrypting server URL for an encrypted video
    private String getEncodeUrl(String url) {
        if (null == url) {
            return null;
        }
        String schema;
        String chkUrl = url.toLowerCase(Locale.CHINA);
        if (chkUrl.startsWith("http://")) {
            schema = "http";
            url = url.substring("http://".length());
        } else if (chkUrl.startsWith("file://")) {
            schema = "file";
            url = url.substring("file://".length());
        } else {
            schema = "file";
        }
        String encodeUrl = null;
        try {
            // The remaining path is URL-encoded as UTF-8, so "/sdcard/a b.mp4" becomes
            // url=%2Fsdcard%2Fa+b.mp4 with schema=file. null is returned for null input or when
            // encoding fails.
            encodeUrl = "http://127.0.0.1:8100/EncMedia/playvideo?schema=" + schema + "&url=" + URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
        return encodeUrl;
    }

    /**
     * 判断是否为加密文件
     *
     * @param filePath
     * @return
     */
    private boolean isEncryptedFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.i("zzj", "isEncryptedFile(): filePath is empty");
            return false;
        }

        boolean rst = false;
        BufferedInputStream bis;

        File file = new File(filePath);
        if (!file.exists()) {
            Log.i("zzj", "isEncryptedFile(): !file.exists()");
            return false;
        }

        try {
            bis = new BufferedInputStream(new FileInputStream(file));

            // The header is read only when more bytes are available than the marker's length.
            // Files no longer than the marker therefore count as unencrypted. The first bytes are
            // compared with one marker exactly and with the other as a prefix.
            int availableBytes = bis.available();
            if (availableBytes > "SOLNOVIK".length()) {
                byte[] buffer = new byte["SOLNOVIK".length()];
                bis.read(buffer);
                String strRead = new String(buffer, "UTF-8");
                Log.e("zzj","strRead="+strRead);
                if (strRead.equals("SOLNOVIK") || strRead.startsWith("JXWVID")) {
                    rst = true;
                }
            }
            bis.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Open or read errors are printed and leave the result false.
        return rst;
    }

    /**
     * The single dialog shared by every row, created in the constructor. Its task field decides
     * which download the next confirmation deletes.
     */
    AlertDialogMesDelFile mDialog = null;
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // The window background is made transparent before showing, so only the dialog
            // layout's own drawing is visible.
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.show();
        }
    };

    /**
     * A non-static inner class, so a confirmation can call the adapter's notifyDataSetChanged
     * after deleting. flag records whether the dialog has already been cancelled since the last
     * show, so the buttons do not cancel it a second time.
     */
    class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {
        private String msg = null;

        private TextView msgView = null;

        private Button mSure = null;

        private Button mCancel = null;

        private FileDownloaderModel task = null;

        private boolean flag = false;

        public AlertDialogMesDelFile(Context context, boolean cancelable, String msg) {
            super(context, R.style.Theme_Transparent);
            this.msg = msg;
            this.setCanceledOnTouchOutside(cancelable);
            this.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Set by every cancel, including a touch outside the dialog and the cancel()
                    // calls below.
                    flag = true;
                }
            });
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public void show() {
            // Cleared on each show so the buttons can cancel the newly shown dialog.
            flag = false;
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Runs when the dialog is first created, so a msg set after that point is not applied
            // here.
            setContentView(R.layout.login_msg);
            msgView = (TextView) findViewById(R.id.dialog_Msg);
            msgView.setText(msg);
            mSure = (Button) findViewById(R.id.msg_sure);
            mCancel = (Button) findViewById(R.id.msg_cancel);
            mCancel.setOnClickListener(this);
            mSure.setOnClickListener(this);
        }

        public FileDownloaderModel getTask() {
            return task;
        }

        public void setTask(FileDownloaderModel task) {
            this.task = task;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Confirm deletes the stored task by id and path, refreshes the list even when no task
            // is set, and then closes the dialog.
            if (id == R.id.msg_sure) {
                if (null != task) {
                    DownloaderManager.getInstance().deleteDownLoaded(task.getId(), task.getPath());
                }
                notifyDataSetChanged();

                if (!flag) {
                    this.cancel();
                }
            } else if (id == R.id.msg_cancel) {
                if (!flag) {
                    this.cancel();
                }
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Enter works like the confirm button but cancels without checking flag, and it
            // consumes the key. Other keys keep the default handling.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter key confirms the deletion
                if (null != task) {
                    DownloaderManager.getInstance().deleteDownLoaded(task.getId(), task.getPath());
                }
                notifyDataSetChanged();

                this.cancel();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. pauseButton is the open
     * action and strTime shows the category.
     */
    private class ViewHolder {
        DownloadButton pauseButton = null;
        DownloadButton deleteButton = null;
        TextView childTitle = null;
        TextView childTitle2 = null;
        TextView fileSize = null;
        TextView strTime = null;
        TextView filetype = null;
    }
}
