package com.garsavel.mskt;

import android.content.Intent;
import android.widget.Toast;

import com.garsavel.mskt.video.DemoApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The library listener of one task. It hands each library event on to the callbacks added for the
 * task and to the manager's global callback, as FileDownloaderCallback events. Speeds are in bytes
 * per second. A completed task is moved to the downloaded list, the module's FILE_DOWNLOAD_FINISHED
 * broadcast is sent and the next waiting task starts; a failed one is reported as stopped, with a
 * message naming its file, and also gives its turn to the next waiting task.
 */
class BridgeListener extends FileDownloadLargeFileListener {
    private final List<FileDownloaderCallback> mListenerList = new ArrayList<>();
    private BaseDownloadTask mDownloadTask;
    private long mSpeed;

    void addDownloadListener(FileDownloaderCallback callback) {
        if (callback != null && !mListenerList.contains(callback)) {
            mListenerList.add(callback);
        }
    }

    void setDownloadTask(BaseDownloadTask task) {
        mDownloadTask = task;
    }

    BaseDownloadTask getDownloadTask() {
        return mDownloadTask;
    }

    long getSpeed() {
        return mSpeed;
    }

    /**
     * Tells the callbacks that the task is queued behind the running ones.
     */
    void wait(int id) {
        for (FileDownloaderCallback callback : callbacks()) {
            callback.onWait(id);
        }
    }

    /**
     * Tells the callbacks that the task stopped at soFar of total bytes.
     */
    void stop(int id, long soFar, long total) {
        mSpeed = 0;
        for (FileDownloaderCallback callback : callbacks()) {
            callback.onStop(id, soFar, total, progress(soFar, total));
        }
    }

    @Override
    protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        for (FileDownloaderCallback callback : callbacks()) {
            callback.onStart(task.getId(), soFarBytes, totalBytes, progress(soFarBytes, totalBytes));
        }
    }

    @Override
    protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        // The library measures speed in KB/s.
        mSpeed = task.getSpeed() * 1024L;
        for (FileDownloaderCallback callback : callbacks()) {
            callback.onProgress(task.getId(), soFarBytes, totalBytes, mSpeed, progress(soFarBytes, totalBytes));
        }
    }

    @Override
    protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
        DownloaderManager.getInstance().removeDownloadingTask(task.getId());
        stop(task.getId(), soFarBytes, totalBytes);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        mSpeed = 0;
        int id = task.getId();
        DownloaderManager manager = DownloaderManager.getInstance();
        // Keeps the file and moves the task into the downloaded database.
        manager.deleteTask(id, false);
        manager.removeDownloadingTask(id);
        for (FileDownloaderCallback callback : callbacks()) {
            callback.onFinish(id, task.getTargetFilePath());
        }
        DemoApplication.getInstance().sendBroadcast(new Intent("FILE_DOWNLOAD_FINISHED"));
        startNext(manager);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        DownloaderManager manager = DownloaderManager.getInstance();
        manager.removeDownloadingTask(task.getId());
        stop(task.getId(), task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
        Toast.makeText(DemoApplication.getInstance(), task.getFilename() + " 下载失败", Toast.LENGTH_LONG).show();
        startNext(manager);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        // The same task is already running in the library; its own listener reports it.
    }

    private void startNext(DownloaderManager manager) {
        FileDownloaderModel next = manager.nextTask();
        if (next != null) {
            manager.startTask(next.getId());
        }
    }

    /**
     * The global callback (read now, since it is set and cleared by the screens) followed by the
     * task's own callbacks.
     */
    private List<FileDownloaderCallback> callbacks() {
        List<FileDownloaderCallback> list = new ArrayList<>();
        FileDownloaderCallback global = DownloaderManager.getInstance().getGlobalDownloadCallback();
        if (global != null) {
            list.add(global);
        }
        for (FileDownloaderCallback callback : mListenerList) {
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
        return list;
    }

    private static int progress(long soFar, long total) {
        return total > 0 ? (int) (soFar * 100 / total) : 0;
    }
}
