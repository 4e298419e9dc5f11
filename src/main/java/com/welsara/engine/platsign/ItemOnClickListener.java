/*
 * Routes a comma-separated launch string either to an installed app, to the camera or gallery, or
 * into an APK install-or-download flow. onClick and startActivity decide what to do. When the
 * target is missing, the code first resumes an unfinished task in downLoadManager, then looks
 * under appResource on external storage for a matching APK, and otherwise offers
 * showDownloadDialog. A confirmed download goes through getDownloadUrl, which resolves the real
 * URL over HTTP and hands it to downInstallApk; that method queues the task and opens a progress
 * dialog that polls once a second on mHandler. DownloadManagerListener.onSuccess then launches the
 * system installer, so the download and install steps share downLoadManager's task list.
 * isValidContext casts mContext to Activity, so every dialog path needs mContext to be an
 * Activity.
 */
package com.welsara.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemOnClickListener {
    /**
     * Used for package lookups, intents and dialogs. setContext can replace it later, while
     * mHandler and downLoadManager stay bound to the constructor's context.
     */
    private Context mContext = null;
    private static final String TAG = "ItemOnClickListener";
    /**
     * Holds the task list read by onClick, the progress poller and the listener, keyed by taskID.
     */
    private DownLoadManager downLoadManager;
    /**
     * Bound to the main looper so OkHttp callbacks and the progress poller can touch views.
     */
    private Handler mHandler;
    private AlertDialog appUpdateDialog;
    /**
     * The query ends in a path prefix, and callers append taskID plus ".apk" to name the file
     * being looked up.
     */
    private static final String apkUrl = "http://api2.appstore.example/oss/getApkUrl?path=oppoyzjf/";

    public ItemOnClickListener(Context context) {
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        downLoadManager = new DownLoadManager(mContext);
        // Registering here means every task finished through this manager ends in installApp,
        // including tasks started by earlier clicks.
        downLoadManager.setAllTaskListener(new DownloadManagerListener());
    }

    /**
     * Only mContext changes; the handler and the manager keep the original context.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Sets no FLAG_ACTIVITY_NEW_TASK, so the context passed in must be an Activity for the
     * platform to accept the launch.
     */
    public void customClick(Context context, String name, String grade) {
        Intent intent = new Intent();
        intent.setClassName("com.garsavel.laboratory", "com.garsavel.laboratory.SYSActivity");
        intent.putExtra("StartArgs", name);
        intent.putExtra("grade", grade);
        context.startActivity(intent);
    }

    /**
     * Expects "package,class[,startArgs[,taskID[,fileName]]]"; for example
     * "a.b,a.b.Main,x,t1,system" takes the system-service branch with taskID "t1".
     */
    public void onClick(String name) {
        String[] parts = name.split(",");
        Log.i(TAG, "onClicdk: 跳转过来了");
        String pkgname = null;
        String classname = null;
        String startArgs = null;
        String taskID = null;
        String fileName = null;
        if (parts != null) {
            pkgname = parts[0];
            classname = parts[1];
            // Fields after the class name are optional and stay null when absent.
            int len = parts.length;
            if (len > 2) {
                startArgs = parts[2];
            }
            if (len > 3) {
                taskID = parts[3];
            }
            if (len > 4) {
                fileName = parts[4];
            }
        }

        //为系统服务
        if ("system".equals(fileName)) {
            // In the system case the package and class are ignored: an existing
            // appResource/<taskID>.apk is installed directly, otherwise the download path runs.
            try {
                File file = new File(Environment.getExternalStorageDirectory().getCanonicalPath() + "/appResource/" + taskID + ".apk");
                if (!file.exists()) {
                    ArrayList<TaskInfo> taskInfos = downLoadManager.getAllTask();
                    for (int i = 0; i < taskInfos.size(); i++) {
                        TaskInfo info = taskInfos.get(i);
                        // A matching task below 100% is resumed if it is paused and its progress
                        // dialog is shown. A task at 100% falls through to a fresh URL lookup.
                        if (info.getTaskID().equals(taskID)) {
                            //是否正在下载
                            if (info.getProgress() < 100) {
                                if (!info.isOnDownloading())
                                    downLoadManager.startTask(taskID);
                                showDownloadingDialog(taskID, fileName);

                                return;
                            }
                        }
                    }
                    getDownloadUrl(taskID, apkUrl + taskID + ".apk", fileName, false);
                } else {
                    installApp(file, mContext);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return;
        }

        // Only getStartArgs is read from this object later.
        ApplicationInfo appinfo = new ApplicationInfo(pkgname, classname, startArgs);
        if (TextUtils.isEmpty(pkgname)) {
            Log.i(TAG, "packageName is empty");
            return;
        }

        if (TextUtils.isEmpty(classname)) {
            Log.i(TAG, "className is empty");
            return;
        }

        // When true, launching is skipped even if pkgname is installed, which forces the
        // install/download path.
        boolean isNextVersion = true;

        //对语测作兼容
        if ("com.garsavel.mskt.filelist.activity.CPListActivity".equals(classname)) {
            // Without that companion package, the task and title are replaced so the download
            // dialog targets it instead of pkgname.
            if (isAppInstalled(mContext, "com.garsavel.singsound") == false) {
                isNextVersion = true;
                taskID = "jxwgb_kypc";
                fileName = "口语测评";
            } else {
                isNextVersion = false;
            }
        } else {
            isNextVersion = false;
        }
        //判断是否安装了应用程序,使用自定义版本测评
        if ((isAppInstalled(mContext, pkgname)) && !isNextVersion) {
            startActivity(pkgname, classname, appinfo.getStartArgs(), taskID, fileName);
            return;
        } else if ("com.android.camera.CameraLauncher".equals(classname)) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "Application not found", Toast.LENGTH_SHORT).show();
            }

            return;
        } else if ("com.android.gallery3d.app.GalleryActivity".equals(classname)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android.cursor.dir/video");
            intent.setType("vnd.android.cursor.dir/image");
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "Application not found", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // Same resume rule as the system branch: an unfinished task for this taskID shows its
            // progress instead of starting anew.
            ArrayList<TaskInfo> taskInfos = downLoadManager.getAllTask();
            for (int i = 0; i < taskInfos.size(); i++) {
                TaskInfo info = taskInfos.get(i);
                if (info.getTaskID().equals(taskID)) {
                    //是否正在下载
                    if (info.getProgress() < 100) {
                        if (!info.isOnDownloading())
                            downLoadManager.startTask(taskID);
                        showDownloadingDialog(taskID, fileName);
                        return;
                    }
                }
            }
        }
        // Before downloading, a previously saved APK anywhere under appResource whose manifest
        // package equals pkgname is installed instead.
        boolean ifFind = false;
        try {
            ifFind = findAndInstallFiles(Environment.getExternalStorageDirectory().getCanonicalPath() + "/appResource/", pkgname);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!ifFind) {
            // With no taskID there is nothing to download, so the click ends silently.
            if (!TextUtils.isEmpty(taskID)) {
                showDownloadDialog(taskID, fileName);
            }
        }
    }

    /**
     * Passes null startArgs and taskID, so a failed launch through this overload can never reach
     * the download dialog.
     */
    private void startActivity(String packagename, String classname, String fileName) {
        startActivity(packagename, classname, null, null, fileName);
    }

    /**
     * Starts in a new task hidden from recents; "InPrimary" is always set to true for the target.
     */
    private void startActivity(String packageName, String className, String startArgs,
                               String taskID, String fileName) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if (startArgs != null)
                intent.putExtra("StartArgs", startArgs);
            intent.putExtra("InPrimary", true);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("exp:", e.toString());
            if (className.equals("com.garsavel.online_study.activity.InterestingLanguageActivity")) {
                startActivity("com.garsavel.qwyw", "com.garsavel.qwyw.MainActivity", null);
                return;
            }
            boolean ifFind = false;
            try {
                ifFind = findAndInstallFiles(Environment.getExternalStorageDirectory().getCanonicalPath() + "/appResource/", packageName);
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            if (!ifFind) {
                if ("com.android.camera.CameraLauncher".equals(className)) {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception ee) {
                        Toast.makeText(mContext, "Application not found", Toast.LENGTH_SHORT).show();
                    }
                } else if ("com.android.gallery3d.app.GalleryActivity".equals(className)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setType("vnd.android.cursor.dir/video");
                    intent.setType("vnd.android.cursor.dir/image");
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception ee) {
                        Toast.makeText(mContext, "Application not found", Toast.LENGTH_SHORT).show();
                    }
                } else if (!TextUtils.isEmpty(taskID)) {
                    showDownloadDialog(taskID, fileName);
                }
            }
        }
    }

    /**
     * Parses the archive's manifest without installing it; returns null for files the package
     * manager cannot parse, which findAndInstallFiles treats as no match.
     */
    public String getAPKPackageName(Context context, String apkpath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_ACTIVITIES);
        if (info == null)
            return null;
        return info.packageName;
    }

    /**
     * Confirm dialog; OK starts the URL lookup with isOss false, meaning the first attempt goes
     * without the extra source parameter.
     */
    private void showDownloadDialog(final String taskID, final String fileName) {
        Log.i(TAG, "showDownloadDialog: " + taskID + "::" + fileName);

        final Dialog dlg = new Dialog(mContext, R.style.ActionSheet);
        Window window = dlg.getWindow();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.download_dialog, null);

        TextView tvCancel = (TextView) layout.findViewById(R.id.download_cancel);

        TextView tag_title = (TextView) layout.findViewById(R.id.tag_title);
        // Without fileName the title keeps the layout's own text.
        if (!TextUtils.isEmpty(fileName)) {
            tag_title.setText("未安装\"" + fileName + "\",下载后可继续使用!");
        }

        TextView tvOK = (TextView) layout.findViewById(R.id.download_ok);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isValidContext(mContext))
                    dlg.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDownloadUrl(taskID, apkUrl + taskID + ".apk", fileName, false);
                dlg.dismiss();
            }
        });

        // Centers the dialog; attributes are pushed before show and set again on the window
        // afterwards.
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);

        dlg.setContentView(layout);
        // Showing a dialog for a finishing or destroyed Activity would fail, so it is skipped.
        if (isValidContext(mContext))
            dlg.show();
        window.setAttributes(wl);
    }

    //递归查找是否有符合包名的文件
    private boolean findAndInstallFiles(String pathName, String packageName) {
        // Depth-first search: files are checked in listFiles order, and the first APK whose
        // package matches is installed and ends the search. listFiles gives null for a missing or
        // unreadable directory, which yields false.
        File file = new File(pathName);
        File[] fileList = file.listFiles();
        if (fileList == null || fileList.length <= 0) {
            return false;
        }

        for (int i = 0; i < fileList.length; i++) {
            File currentFile = fileList[i];
            if (currentFile.isFile()) {
                // The extension check ignores case, so "GAME.APK" is also parsed.
                if (currentFile.getPath().toLowerCase().endsWith(".apk")) {
                    if (packageName.equals(getAPKPackageName(mContext, currentFile.getPath()))) {
                        installApp(currentFile, mContext);
                        return true;
                    }
                }
            } else if (currentFile.isDirectory()) {
                // 如果当前项为子目录 进行递归
                if (findAndInstallFiles(currentFile.getPath(), packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void installApp(File file, Context context) {
        Intent installIntent = new Intent();
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri =
                    FileProvider.getUriForFile(context, "com.garsavel.online_study.nearme.gamecenter" + ".fileprovider", file);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据任务名下载安装
    public void downInstallApk(final String taskID, final String url, final String fileName) {
        // Deletes leftovers named <taskID>.apk and <taskID> from the temp directory before the
        // task is registered, so a new run does not mix with old partial data.
        try {
            File downApkFile = new File(FileHelper.getTempDirPath() + taskID + ".apk");
            if (downApkFile.exists())
                downApkFile.delete();
            downApkFile = new File(FileHelper.getTempDirPath() + taskID);
            if (downApkFile.exists())
                downApkFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        downLoadManager.setSupportBreakpoint(true);
        // The task saves to baseFilePath/<taskID>.apk, which is the path onSuccess later passes to
        // installApp.
        downLoadManager.addTask(taskID, url, taskID, FileHelper.baseFilePath + taskID + ".apk");
        downLoadManager.startTask(taskID);
        showDownloadingDialog(taskID, fileName);
    }

    /**
     * onProgress copies sizes into the TaskInfo read by the progress poller and marks it as
     * downloading; onSuccess installs the saved file.
     */
    private class DownloadManagerListener implements DownLoadListener {


        @Override
        public void onStart(SQLDownLoadInfo downloadInfo) {
        }

        @Override
        public void onProgress(SQLDownLoadInfo downloadInfo, boolean isAll) {
            TaskInfo info = downLoadManager.getTaskInfo(downloadInfo.getTaskID());
            if (info != null) {
                info.setDownFileSize(downloadInfo.getDownloadSize());
                info.setFileSize(downloadInfo.getFileSize());
                info.setOnDownloading(true);
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo downloadInfo, boolean isAll) {
        }

        @Override
        public void onError(SQLDownLoadInfo downloadInfo) {
        }

        @Override
        public void onSuccess(SQLDownLoadInfo downloadInfo) {
            installApp(new File(downloadInfo.getFilePath()), mContext);

        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that exception is
     * the only "not installed" signal used here.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /*下载进度窗口*/
    private void showDownloadingDialog(String taskid, final String fileName) {
        Log.i(TAG, "showDownloadidngDialog: ");
        // Progress dialog whose state comes only from polling downLoadManager, not from listener
        // callbacks.
        final Dialog dlg = new Dialog(mContext, R.style.ActionSheet);
        Window window = dlg.getWindow();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.downloading_dialog, null);
        TextView tag_name = (TextView) layout.findViewById(R.id.tag_name);
        if (!TextUtils.isEmpty(fileName)) {
            tag_name.setText(fileName);
        }

        final ProgressBar down_progress = (ProgressBar) layout.findViewById(R.id.download_progressbar);
        final TextView down_pros = (TextView) layout.findViewById(R.id.download_pro);

        // Closing only hides the dialog; the download itself keeps running in the manager.
        TextView tvStatus = (TextView) layout.findViewById(R.id.downloading_back);
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidContext(mContext))
                    dlg.dismiss();
            }
        });

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;
        wl.gravity = Gravity.CENTER;
        dlg.onWindowAttributesChanged(wl);
        dlg.setCanceledOnTouchOutside(true);

        dlg.setContentView(layout);
        if (isValidContext(mContext)) {
            dlg.show();
            // Reschedules itself every 1000 ms while the task is below 100%. For example, progress
            // 42 sets the bar to 42 and shows the downloading text, while a paused task shows the
            // pause text. A missing task or 100% closes the dialog.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TaskInfo info = downLoadManager.getTaskInfo(taskid);
                    if (info != null && info.getProgress() < 100) {
                        if (down_pros != null) {
                            if (info.isOnDownloading()) {
                                down_pros.setText(mContext.getString(R.string.downloading_message, fileName, info.getProgress()));
                                down_progress.setProgress(info.getProgress());
                            } else
                                down_pros.setText(mContext.getString(R.string.downloading_pause, fileName));
                        }
                        mHandler.postDelayed(this, 1000);
                    } else {
                        if (isValidContext(mContext)) {
                            if (dlg != null && dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        }
                    }
                }
            };
            mHandler.post(runnable);
            // Any dismissal, whether back, outside touch or completion, removes the pending
            // runnable so polling stops.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mHandler.removeCallbacks(runnable);
                }
            });
        }
        window.setAttributes(wl);
    }

    /*
     * 判断Activity是否Destroy
     */
    private boolean isValidContext(Context context) {
        // A non-Activity context makes this cast throw ClassCastException.
        Activity activity = (Activity) context;
        if (activity.isDestroyed() || activity.isFinishing()) {
            Log.i("YXH", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Two-step lookup: the plain URL first, then one retry with "&source=oss" after a network
     * error, a non-2xx reply, success=false or bad JSON. A second failure shows an alert. OkHttp
     * calls back on its own thread, so all follow-up work is posted to mHandler.
     */
    private void getDownloadUrl(final String taskid, final String url, final String app_name, final boolean isOss) {
        Log.i(TAG, "getDownloadUrl: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(isOss ? (url + "&source=oss") : url)
                .build();
        Call call = okHttpClient.newCall(request);
        //异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("zzj", "onFailure=" + e.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOss) {
                            getDownloadUrl(taskid, url, app_name, true);
                        } else {
                            showDialog("获取下载地址失败");
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on the OkHttp thread before posting, because the response
                    // must not be read on the main thread.
                    final String json = response.body().string();
                    Log.d("zzj", "获取下载地址成功了:" + json);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                boolean succes = jsonObject.optBoolean("success");
                                if (succes) {
                                    // A successful reply carries the real download URL, which
                                    // replaces the lookup URL for the task.
                                    String url = jsonObject.optString("url");
                                    Log.i(TAG, "rund: " + url);
                                    downInstallApk(taskid, url, app_name);
                                } else {
                                    if (!isOss) {
                                        getDownloadUrl(taskid, url, app_name, true);
                                    } else {
                                        showDialog("获取下载地址失败");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (!isOss) {
                                    getDownloadUrl(taskid, url, app_name, true);
                                } else {
                                    showDialog("获取下载地址失败");
                                }
                            }
                        }
                    });
                } else {
                    // Closing frees the connection; routing through onFailure gives non-2xx codes
                    // the same retry logic as network errors.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

        });

    }

    /**
     * Suppressed when the Activity is finishing or destroyed.
     */
    private void showDialog(String msg) {
        if (isValidContext(mContext)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(msg);
            builder.setTitle("提示");
            builder.create().show();
        }

    }

    private ItemOnClickListener.onDownProssListener listener;

    public void setListener(onDownProssListener listener) {
        this.listener = listener;
    }

    public interface onDownProssListener {
        void OnDowmListener();
    }
}
