/*
 * A ListView adapter that lists the download tasks held by the DownloaderManager singleton and
 * lets the user pause, resume or delete each one. getView binds each row's ViewHolder and records
 * it in a SparseArray keyed by task id. The download callback registered in the constructor looks
 * up that holder by id to update the row in place. When no matching holder is found, it falls back
 * to a main-looper Handler that refreshes the whole list. Deleting goes through one shared
 * confirmation dialog, and each row's label, badge and state text come from the task's category
 * and current download state.
 */
package com.garsavel.mskt.video.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderCallback;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.video.DemoApplication;
import com.garsavel.mskt.video.R;
import com.garsavel.mskt.video.util.DiskUtils;
import com.garsavel.mskt.video.view.DownloadButton;
import com.liulishuo.filedownloader.util.FileDownloadLog;

public class DownloadAdapter extends BaseAdapter {
    /**
     * Binary powers used only by generateFileSize: KB is 1024, MB is 1024², and GB is 1024³
     * (1073741824).
     */
    static final int GB = 1073741824;
    static final int KB = 1024;
    static final int MB = 1048576;
    private Activity context;
    private String category , grade , subject;
    private Handler mainHandler;
    /**
     * Row holders keyed by task id. A recycled holder can stay listed under an id it no longer
     * shows, so lookups go through checkCurrentHolder.
     */
    private SparseArray<ViewHolder> mViewHolderArray;
    /**
     * One dialog shared by every row. The task it deletes and its message are set just before each
     * show.
     */
    private AlertDialogMesDelFile mDialog = null; //确认当前删除视频的对话框

    public DownloadAdapter(Activity context) {
        this.context = context;
        mViewHolderArray = new SparseArray<>();
        // Any message posted to this handler refreshes the whole list on the main looper. The
        // callbacks use it when they cannot find a current holder for a task.
        mainHandler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DownloadAdapter.this.notifyDataSetChanged();
            }
        };
        //设置删除文件对话框
        mDialog = new AlertDialogMesDelFile(context, true, context.getResources().getString(R.string.msg));
        // Registers this adapter's listener with the manager as its global download callback, so
        // progress events arrive in myFileDownloadListener.
        DownloaderManager.getInstance().setGlobalDownloadCallback(myFileDownloadListener);
    }

    /**
     * Stores the filter values. They take effect only when category is non-empty and
     * DemoApplication.customISBN contains "gmyd"; otherwise the unfiltered task list is used.
     */
    public DownloadAdapter(Activity activity, String category, String grade, String subject) {
        this.context = activity;
        this.category = category;
        this.grade = grade;
        this.subject = subject;
        mViewHolderArray = new SparseArray<>();
        mainHandler = new Handler(this.context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                DownloadAdapter.this.notifyDataSetChanged();
            }
        };
        //设置删除文件对话框
        mDialog = new AlertDialogMesDelFile(activity, true, activity.getResources().getString(R.string.msg));
        DownloaderManager.getInstance().setGlobalDownloadCallback(myFileDownloadListener);
    }

    @Override
    public int getCount() {
        // The same filter test appears in getItem, getItemId and getView. All four must agree, or
        // counts and positions would point into different task lists.
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")){
            return DownloaderManager.getInstance().getTaskCounts();
        }else {
            return DownloaderManager.getInstance().getTaskCounts(category ,grade ,subject);
        }
    }

    @Override
    public Object getItem(int i) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd") ){
            return DownloaderManager.getInstance().getFileDownloaderModelByPostion(i);
        }else {
            return DownloaderManager.getInstance().getFileDownloaderModelByPostion(i ,category ,grade ,subject);
        }
    }

    @Override
    public long getItemId(int i) {
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd") ){
            // Returns the task id rather than the position. It relies on the model at that
            // position being non-null.
            return DownloaderManager.getInstance().getFileDownloaderModelByPostion(i).getId();
        }else {
            return DownloaderManager.getInstance().getFileDownloaderModelByPostion(i ,category ,grade ,subject).getId();
        }
    }


    /**
     * holder 相当于是一个缓存，
     * 当我们调用LayoutInfater的inflate方法时，
     * 假如这个布局的控件过多，会导致加载布局效率低下，所以我们可以定义一个缓存（开一个内存空间，保存该布局加载后的View）
     * 系统提供了convertView就是缓存，但这个convertView就是一个布局，我们还需要从这个布局中的控件取出来，使用findViewById()的方式就可
     * <p>
     * 当我们调用convertView.setTag（holder），就是将holder这个缓存设置到这个convertView上
     * <p>
     * convertView.getTag() 方法 就是 取出了 holder(相当于缓存) ,可以取出 holder.pauseButton 这样不用每次都inflate操作，加快速度
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the row layout is created without parent layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.download_list, null);
            holder.childTitle = convertView.findViewById(R.id.fileNameDownloading);
            holder.childTitle2 = convertView.findViewById(R.id.fileNameDownloading2);
            holder.fileSize = convertView.findViewById(R.id.fileSizeDownloading);
            holder.strTime = convertView.findViewById(R.id.filePressDownloading);
            holder.progressText = convertView.findViewById(R.id.progressText);
            holder.sppeddText = convertView.findViewById(R.id.speedText);
            holder.strStatus = convertView.findViewById(R.id.label);
            holder.deleteButton = convertView.findViewById(R.id.delDownloading);
            holder.pauseButton = convertView.findViewById(R.id.stopDownloading);
            holder.filetype = convertView.findViewById(R.id.file_type);
            holder.progressBar = convertView.findViewById(R.id.progressBarDownloading);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Looked up with the same filter as getCount. A null model leaves the row unbound and
        // returns the view as is.
        final FileDownloaderModel model;
        if(TextUtils.isEmpty(category) || TextUtils.isEmpty(DemoApplication.customISBN) || !DemoApplication.customISBN.contains("gmyd")){
            model = DownloaderManager.getInstance().getFileDownloaderModelByPostion(position);
        }else {
            model = DownloaderManager.getInstance().getFileDownloaderModelByPostion(position , category , grade , subject);
        }
        if(model != null) {
            // Stamping the task id lets checkCurrentHolder tell whether this holder still shows
            // the task when a callback arrives.
            holder.setDownloadId(model.getId());
            // The button carries its holder so the click handler can re-register that exact holder
            // under the task id.
            holder.pauseButton.setTag(holder);
            holder.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-registers the holder before changing state, so callbacks fired by the
                    // pause or start can find this row.
                    mViewHolderArray.put(model.getId(), (ViewHolder) v.getTag());

                    // A running or waiting task is paused, and the manager's next task, if any, is
                    // started so another download can proceed. Any other task is started.
                    if (DownloaderManager.getInstance().isDownloading(model.getId()) || DownloaderManager.getInstance().isWaiting(model.getId())) {
                        FileDownloadLog.v(this, "isDownloading=true");
                        DownloaderManager.getInstance().pauseTask(model.getId());
                        FileDownloaderModel nextModel =DownloaderManager.getInstance().nextTask();
                        if(nextModel != null ){
                            DownloaderManager.getInstance().startTask(nextModel.getId());
                        }
                    } else {
                        FileDownloadLog.v(this, model.getId() + "   isDownloading=false" + v.getTag());

                        DownloaderManager.getInstance().startTask(model.getId());
                    }

                    // Redraws all rows so the other tasks reflect the queue change.
                    DownloadAdapter.this.notifyDataSetChanged();
                }
            });


            //删除文件按钮事件
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (model != null) {
                            String filename = model.getFileName();
                            if(filename.contains("_ISBN")){
                                filename = filename.substring(0, filename.indexOf("_ISBN"));
                            }
                            // The message is replaced before every show. The trimmed file name is
                            // computed only inside this block.
                            mDialog.setMsg("确定要删除该文件吗？");
                        }
                    mDialog.setTask(model);
                    // Binds the task to the dialog, then shows it through the main handler by
                    // posting mRunnable.
                    mainHandler.post(mRunnable);

                }

            });

            // The holder may also still sit under an earlier task id. checkCurrentHolder rejects
            // that stale entry because holder.id no longer matches.
            mViewHolderArray.put(model.getId(), holder);
            FileDownloadLog.v(this, ",model=" + model.getId() + ",holder=" + holder);
            setData(holder, model);
        }
        return convertView;
    }
    /**
     * Display name is derived by cutting from "_ISBN" onward and removing ".vks", ".MSKT" and
     * ".JXW". For example, "Lesson1.MSKT_ISBN978" becomes "Lesson1.MSKT" and then "Lesson1".
     */
    private void setData(ViewHolder holder, final FileDownloaderModel model) {
        String filename = model.getFileName();
        if(filename.contains("_ISBN")){
            filename = model.getFileName().substring(0,model.getFileName().indexOf("_ISBN"));
        }
        if(filename.contains(".vks")){
            filename = filename.replace(".vks","");
        }
        filename = filename.replace(".MSKT","");
        filename = filename.replace(".JXW","");
        holder.childTitle.setText(filename);
        holder.strTime.setText(model.getCategory());

        //对应相应的菜单，设置显示的名称
        if("智能语音".equals(model.getCategory())){
            holder.filetype.setText("智能同步");
        }else if("名师课堂".equals(model.getCategory())){
            holder.filetype.setText("同步视频");
        }else{
            holder.filetype.setText(model.getCategory());
        }
        holder.childTitle2.setVisibility(View.GONE);
        // For this category a space is inserted after the first volume marker found. For example,
        // "七年级上册第一课" has 册 at index 4, so it becomes "七年级上册 第一课".
        if ("名师课堂".equals(model.getCategory())) {//名师课堂 切分
            if (filename.contains("册")){
                filename =  filename.substring(0,model.getFileName().indexOf("册")+1)  + " " +   filename.substring(filename.indexOf("册")+1);
                holder.childTitle.setText(filename);
            }else if (filename.contains("选修")){
                // 选修 is two characters, so +3 keeps one more character after it. For example,
                // "高中选修1语文" becomes "高中选修1 语文". The 必修 branch works the same way.
                filename =  filename.substring(0,model.getFileName().indexOf("选修")+3)  + " " +   filename.substring(filename.indexOf("选修")+3);
                holder.childTitle.setText(filename);
            }else if (filename.contains("必修")){
                filename =  filename.substring(0,model.getFileName().indexOf("必修")+3)  + " " +   filename.substring(filename.indexOf("必修")+3);
                holder.childTitle.setText(filename);
            }else if (filename.contains("(试用本)")){
                // "(试用本)" is five characters, so +5 splits right after the closing parenthesis.
                filename =  filename.substring(0,model.getFileName().indexOf("(试用本)")+5)  + " " +   filename.substring(filename.indexOf("(试用本)")+5);
                holder.childTitle.setText(filename);
            }else{
                holder.childTitle2.setVisibility(View.GONE);
            }
            // Each known category gets its own badge background; unknown categories keep whatever
            // background the recycled view had.
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_mskt);
        }else if ("同步点读".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_tbdd);
        }else if ("同步辅导".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_tbfd);
        }else if ("模拟考场".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_mnkc);
        }else if ("预制资料".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_yzzl);
        }else if ("口语评测".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_kypc);
        }else if ("专题视频".equals(model.getCategory())) {
            holder.filetype.setBackgroundResource(R.drawable.btn_filetype_bg_ztsp);
        }
        context.getResources();
        // Non-zip names have their total size scaled by 1.5 before formatting. For example, 100 MB
        // is shown as 150 MB, while zip names show the raw total.
        float x = model.getFileName().endsWith("zip") ? 1 : 1.5f;

        long totalSize = DownloaderManager.getInstance().getTotal(model.getId());
        String str = DiskUtils.forFromatSize(totalSize * x);
        holder.fileSize.setText("(" + str + ")");

        // Nothing is drawn until the manager reports ready. The checks run in the order finished,
        // downloading, waiting, then paused, and the first match wins.
        if (DownloaderManager.getInstance().isReady()) {
            if (DownloaderManager.getInstance().isFinish(model.getId())) {
                holder.updateDownloaded();
            } else if (DownloaderManager.getInstance().isDownloading(model.getId())) {
                holder.updateDownloading(DownloaderManager.getInstance().getProgress(model.getId()), DownloaderManager.getInstance().getSpeed(model.getId()));
            } else if (DownloaderManager.getInstance().isWaiting(model.getId())) {
                holder.updateWait(DownloaderManager.getInstance().getProgress(model.getId()));
            } else {
                holder.updateNotDownloaded(DownloaderManager.getInstance().getProgress(model.getId()));
            }
        }
    }

    /**
     * Returns the holder only while it still shows this id. Otherwise it returns null, so callers
     * refresh the list instead of drawing over a row reused for another task.
     */
    private ViewHolder checkCurrentHolder(int id) {
        ViewHolder holder = mViewHolderArray.get(id);
        if (holder != null && holder.id == id)
            return holder;
        return null;
    }

    /**
     * Views of one list row, plus the id of the task the row currently shows.
     */
    private class ViewHolder {
        TextView childTitle = null;
        TextView fileSize = null;
        DownloadButton pauseButton = null;
        DownloadButton deleteButton = null;
        int id;
        TextView strTime = null;
        TextView sppeddText = null;
        ProgressBar progressBar;
        TextView progressText = null;
        TextView strStatus = null;
        TextView childTitle2 = null;
        TextView filetype = null;

        public void setDownloadId(int id) {
            this.id = id;
        }

        /**
         * 下载后的状态
         **/

        public void updateDownloaded() {
            // A finished row shows full progress, and the pause button shows the completed status
            // text.
            progressBar.setProgress(100);
            progressText.setText("100%");
            strStatus.setText(context.getString(R.string.tasks_manager_demo_status_completed));
            strStatus.setVisibility(View.VISIBLE);
            sppeddText.setText("打开");
            pauseButton.setText(context.getString(R.string.tasks_manager_demo_status_completed));
        }

        /**
         * 暂停下载
         **/
        public void updateNotDownloaded(int progress) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            strStatus.setText("已暂停");
            strStatus.setVisibility(View.VISIBLE);

            // Speed is cleared and the button offers to continue.
            sppeddText.setText(null);
            pauseButton.setText("继续");
        }

        /**
         * 下载中
         **/
        public void updateDownloading(int progress, long speed) {
            FileDownloadLog.d(this, " updateDownloading," + progress);
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            strStatus.setText(context.getString(R.string.tasks_manager_demo_status_progress));
            // While downloading, the status label is hidden, and the button and speed text show
            // live values.
            strStatus.setVisibility(View.GONE);

            pauseButton.setText(progress + "%");
            sppeddText.setText(generateFileSize(speed));

        }

        /**
         * Waiting rows keep their current progress, clear the speed and show the pending status.
         */
        public void updateWait(int progress) {
            Log.d("dz", "updateWait progress=" + progress);
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
            sppeddText.setText(null);
            strStatus.setText(context.getString(R.string.tasks_manager_demo_status_pending));
            strStatus.setVisibility(View.VISIBLE);
            pauseButton.setText("等待下载");
        }
    }

    /**
     * Integer division truncates. For example, 1536000 bytes gives 1536000 / 1048576 = 1, so
     * "1MB/S". Values under 1024 get "B" with no "/S" suffix.
     */
    String generateFileSize(long size) {
        if (size < KB)
            return size + "B";
        else if (size < MB)
            return size / KB + "KB/S";
        else if (size < GB)
            return size / MB + "MB/S";
        else
            return size / GB + "GB/S";
    }

    /**
     * Each event looks up the row by task id. With no current holder it asks for a full list
     * refresh instead of updating a row.
     */
    private FileDownloaderCallback myFileDownloadListener = new FileDownloaderCallback() {
        //下载进度
        @Override
        public void onProgress(int id, long soFarBytes, long totalBytes, long speed, int progress) {
            super.onProgress(id, soFarBytes, totalBytes, speed, progress);
            FileDownloadLog.d(this, id + " onProgress=" + progress + ",speed=" + speed);
            ViewHolder holder = checkCurrentHolder(id);
            FileDownloadLog.d(this, "holder=" + holder);
            if (holder == null) {
                mainHandler.sendEmptyMessage(0);
                return;
            }
            // Exceptions thrown while updating the row's views are printed and swallowed, so the
            // callback returns normally.
            try {
                holder.updateDownloading(progress, speed);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //开始下载
        @Override
        public void onStart(int id, long soFarBytes, long totalBytes, int progress) {
            super.onStart(id, soFarBytes, totalBytes, progress);
            ViewHolder holder = checkCurrentHolder(id);

            FileDownloadLog.d(this, id + " onStart=" + progress + ",holder=" + holder);
            if (holder == null) {
                mainHandler.sendEmptyMessage(0);
                return;
            }
            // onStart supplies no speed, so the current speed is read from the manager.
            long speed =  DownloaderManager.getInstance().getSpeed(id);
            try {
                holder.updateDownloading(progress,speed );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //停止下载
        @Override
        public void onStop(int id, long soFarBytes, long totalBytes, int progress) {
            super.onStop(id, soFarBytes, totalBytes, progress);
            FileDownloadLog.d(this, id + " onStop=" + progress);
            // Starts the manager's next task on every stop, even when no row for the stopped task
            // is visible.
            FileDownloaderModel model  =DownloaderManager.getInstance().nextTask();
            if(model != null){
                DownloaderManager.getInstance().startTask(model.getId());
            }
            ViewHolder holder = checkCurrentHolder(id);
            if (holder == null) {
                mainHandler.sendEmptyMessage(0);
                return;
            }
            try {
                holder.updateNotDownloaded(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //完成下载
        @Override
        public void onFinish(int id, String downloadingFilePath) {
            super.onFinish(id, downloadingFilePath);
            // Refreshes the list on every finish, then also updates the holder directly when it
            // still shows this task.
            mainHandler.sendEmptyMessage(0);
            ViewHolder holder = checkCurrentHolder(id);
            if (holder == null) {
                return;
            }
            holder.updateDownloaded();
        }

        @Override
        public void onWait(int id) {
            super.onWait(id);
            ViewHolder holder = checkCurrentHolder(id);
            if (holder == null) {
                // Unlike the other callbacks, this one calls notifyDataSetChanged directly instead
                // of posting to mainHandler.
                DownloadAdapter.this.notifyDataSetChanged();
                return;
            }
            try {
                holder.updateWait(DownloaderManager.getInstance().getProgress(id));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Posted to mainHandler so the dialog is shown on the main looper, with a transparent window
     * background.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mDialog.getContext();
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.show();
        }

    };

    /**
     * 确定删除任务的对话框
     *
     * @ClassName AlertDialogMesDelFile
     */
    class AlertDialogMesDelFile extends Dialog implements View.OnClickListener {
        private String msg = null;
        private TextView msgView = null;
        private Button mSure = null;
        private Button mCancel = null;
        private FileDownloaderModel task = null;
        /**
         * Set by the cancel listener and reset by show. The button handler cancels only when this
         * is still false, avoiding a second cancel.
         */
        private boolean flag = false;   //对话框是否已被取消

        public AlertDialogMesDelFile(Context context, boolean cancelable, String str) {
            super(context);
            msg = str;
            // The cancelable argument only controls whether a touch outside dismisses the dialog.
            setCanceledOnTouchOutside(cancelable);
            setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    flag = true;
                }
            });
        }

        public void setMsg(String str) {
            msg = str;
        }

        @Override
        public void show() {
            flag = false;
            super.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Runs when the dialog is first created: it binds the layout, shows msg, and routes
            // both buttons to onClick.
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
            int viewId = v.getId();
            // Confirming deletes the bound task through the manager and refreshes the list. With
            // no task bound, it only closes the dialog.
            if (viewId == R.id.msg_sure) {
                if (task != null) {
                    DownloaderManager.getInstance().deleteTask(task.getId(), true);
                    DownloadAdapter.this.notifyDataSetChanged();
                }
                if (!flag)
                    cancel();
            } else if (viewId == R.id.msg_cancel) {
                if (!flag)
                    cancel();
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                // Enter acts like the confirm button, but it cancels without checking flag and
                // consumes the key.
                case KeyEvent.KEYCODE_ENTER:
                    if (task != null) {
                        DownloaderManager.getInstance().deleteTask(task.getId(), true);
                        DownloadAdapter.this.notifyDataSetChanged();
                    }
                    cancel();
                    return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

}
