/*
 * Deletes files and their download records on a background AsyncTask and reports through an
 * IOperationProgressListener. Delete queues the work and returns at once. The task deletes each
 * file, calls onFileChanged, clears the shared mCurFileNameList and then calls onFinish, all off
 * the UI thread.
 */
package com.garsavel.mskt.filelist.list;

import android.os.AsyncTask;
import android.util.Log;

import com.garsavel.mskt.DownloaderManager;
import com.garsavel.mskt.FileDownloaderModel;
import com.garsavel.mskt.filelist.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class FileOperationHelper {
    private static final String TAG = "FileOperation";
    private IOperationProgressListener mOperationListener;
    private ArrayList<FileDownloaderModel> mCurFileNameList = new ArrayList<FileDownloaderModel>();
    /**
     * Holds only the most recently started task; each asnycExecute replaces it.
     */
    private AsyncTask mTask = null;

    public FileOperationHelper(IOperationProgressListener l) {
        mOperationListener = l;
    }

    public AsyncTask getTasking() {
        return mTask;
    }

    public void clearOpreatPathCollect() {
        // Synchronized on the list because the delete task calls this from its background thread.
        synchronized (mCurFileNameList) {
            mCurFileNameList.clear();
        }
    }

    public ArrayList<FileDownloaderModel> getFileList() {
        return mCurFileNameList;
    }

    private void asnycExecute(final Runnable r) {
        mTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                r.run();

                if (mOperationListener != null)
                    mOperationListener.onFinish();

                return null;
            }
        }.execute();
    }

    /**
     * Always returns true, because success is reported only through the listener callbacks. Unlike
     * asnycExecute, this runnable calls onFileChanged without a null check, so a non-null listener
     * is required.
     */
    public boolean Delete(final ArrayList<FileDownloaderModel> files) {
        asnycExecute(new Runnable() {
            @Override
            public void run() {
                for (FileDownloaderModel file : files) {
                    DeleteFile(file);
                }
                mOperationListener.onFileChanged();
                clearOpreatPathCollect();
            }
        });
        return true;
    }

    public static void DeleteFile(FileDownloaderModel file) {
        if ((file == null)) {
            Log.e(TAG, "DeleteFile: null parameter");
            return;
        }
        Util.LOG("debug", file.getPath());
        String filePath = file.getPath();
        File del = new File(filePath);
        // The download record is removed only when the file itself was deleted or is already
        // missing, so a failed delete leaves both in place.
        if (del.delete() || !del.exists()) {
            // 删除成功 从DB中删除此文件
            DownloaderManager.getInstance().deleteTaskByPath(filePath);
        }

    }

}
