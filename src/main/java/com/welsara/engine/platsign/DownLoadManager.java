/*
 * Each task lives in two maps keyed by task id: the SQLDownLoadInfo that DataKeeper stores and the
 * TaskInfo the dialogs read. putTask fills both, from the saved rows at construction and from
 * addTask. startTask sets the TaskInfo's downloading flag and runs download on a new thread. That
 * thread writes the response into the temp file and updates both objects. It calls the listener at
 * the start, after every read, and once at the end with success or error. The maps are read and
 * changed under the manager's lock, but download changes the objects without it.
 */
package com.welsara.engine.platsign;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads APKs, one thread per task. A task loads into FileHelper's temp folder and is moved to
 * its file path when complete; its row in DataKeeper lets a stopped task go on where it left off
 * when breakpoints are supported.
 */
public class DownLoadManager {
    private final DataKeeper mDataKeeper;
    private final Map<String, SQLDownLoadInfo> mTasks = new HashMap<String, SQLDownLoadInfo>();
    private final Map<String, TaskInfo> mTaskInfos = new HashMap<String, TaskInfo>();
    /**
     * One listener for every task. It may be null, and each call checks it first.
     */
    private DownLoadListener mListener;
    /**
     * Off by default. A temp file left by an earlier run is then ignored, and the download starts
     * again from byte 0.
     */
    private boolean mSupportBreakpoint = false;

    public DownLoadManager(Context context) {
        mDataKeeper = new DataKeeper(context);
        // Tasks saved earlier come back not downloading, since a new TaskInfo starts with the flag
        // false, so they wait for startTask.
        for (SQLDownLoadInfo info : mDataKeeper.getAllDownLoadInfo()) {
            putTask(info);
        }
    }

    public void setAllTaskListener(DownLoadListener listener) {
        mListener = listener;
    }

    public void setSupportBreakpoint(boolean supportBreakpoint) {
        mSupportBreakpoint = supportBreakpoint;
    }

    public synchronized ArrayList<TaskInfo> getAllTask() {
        // Returns a copy, so a caller looping over it is not affected by later addTask calls.
        // HashMap gives no particular order.
        return new ArrayList<TaskInfo>(mTaskInfos.values());
    }

    public synchronized TaskInfo getTaskInfo(String taskID) {
        return mTaskInfos.get(taskID);
    }

    /**
     * An id already present is replaced in both maps. The new info is saved with both sizes 0.
     */
    public synchronized void addTask(String taskID, String url, String fileName, String filePath) {
        SQLDownLoadInfo info = new SQLDownLoadInfo();
        info.setTaskID(taskID);
        info.setUrl(url);
        info.setFileName(fileName);
        info.setFilePath(filePath);
        putTask(info);
        mDataKeeper.saveDownLoadInfo(info);
    }

    /**
     * Not locked itself; its callers are the constructor and the synchronized addTask. Copying the
     * saved sizes shows a stopped task's progress at once: fileSize 1000 and downloadSize 250 make
     * getProgress 25.
     */
    private void putTask(SQLDownLoadInfo info) {
        TaskInfo taskInfo = new TaskInfo(info.getTaskID());
        taskInfo.setFileSize(info.getFileSize());
        taskInfo.setDownFileSize(info.getDownloadSize());
        mTasks.put(info.getTaskID(), info);
        mTaskInfos.put(info.getTaskID(), taskInfo);
    }

    public synchronized void startTask(String taskID) {
        final SQLDownLoadInfo info = mTasks.get(taskID);
        final TaskInfo taskInfo = mTaskInfos.get(taskID);
        // An unknown id does nothing. A task already running is not started twice, so two threads
        // never write the same temp file.
        if (info == null || taskInfo.isOnDownloading()) {
            return;
        }
        // The flag is set under the lock before the thread starts, so two quick calls cannot both
        // get past the check above.
        taskInfo.setOnDownloading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, taskInfo);
            }
        }).start();
    }

    private void download(SQLDownLoadInfo info, TaskInfo taskInfo) {
        File temp = new File(FileHelper.getTempDirPath() + info.getFileName());
        // The resume offset is the temp file's length, and only when breakpoints are on. For
        // example, 4096 bytes left from before give done = 4096.
        long done = mSupportBreakpoint && temp.exists() ? temp.length() : 0;
        if (mListener != null) {
            mListener.onStart(info);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            if (done > 0) {
                // Asks only for the rest, e.g. "bytes=4096-".
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // Any other status, such as 404 or 416, goes to the error path below.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new java.io.IOException("HTTP " + code);
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // A 200 means the server sent the whole file despite the Range header, so writing
                // starts over at 0.
                done = 0;
            }
            // The total is the offset plus this response's length, e.g. 4096 + 6000 = 10096. An
            // unknown length (-1) stores 0, so getProgress stays 0.
            info.setFileSize(conn.getContentLength() < 0 ? 0 : done + conn.getContentLength());
            InputStream in = conn.getInputStream();
            try {
                RandomAccessFile out = new RandomAccessFile(temp, "rw");
                try {
                    // Cuts anything past the offset, which empties the old part on a 200, before
                    // writing from there.
                    out.setLength(done);
                    out.seek(done);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        info.setDownloadSize(done);
                        taskInfo.setDownFileSize(done);
                        taskInfo.setFileSize(info.getFileSize());
                        if (mListener != null) {
                            // Called on the download thread once per read of up to 8192 bytes, not
                            // on the main thread.
                            mListener.onProgress(info, true);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            File target = new File(info.getFilePath());
            target.getParentFile().mkdirs();
            // A false result takes the error path, and the finished bytes stay in the temp file.
            if (!temp.renameTo(target)) {
                throw new java.io.IOException("cannot move to " + target);
            }
            // Cleared before the listener runs, so startTask called from onSuccess or onError is
            // not refused.
            taskInfo.setOnDownloading(false);
            mDataKeeper.saveDownLoadInfo(info);
            if (mListener != null) {
                mListener.onSuccess(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
            taskInfo.setOnDownloading(false);
            // Stores the size reached so far. A later start still takes its offset from the temp
            // file's length, not from this row.
            mDataKeeper.saveDownLoadInfo(info);
            if (mListener != null) {
                mListener.onError(info);
            }
        }
    }
}
