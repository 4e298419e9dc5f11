/*
 * Keeps the in-memory queue of DownloadWrap items, loaded from DownloadDB when constructed, and
 * drives their downloads. queueDownload stores a new item in the database and the list, then
 * starts DownloadService with the item's id. The service looks the item up here with
 * getDownloadWrap and routes its events back into this object's DownloadListener methods. Those
 * methods pass events on to registered observers, and a finish also removes the item from the list
 * and the database. destroy closes the database and sets mDb to null, so methods that use it must
 * not run afterwards.
 */
package com.garsavel.online_study.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.database.DownloadDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadManager implements DownloadListener {
    private Context mContext = null;
    /**
     * Listeners added through registerDownloadObserver; each receives every event except
     * onTotalSizeChanged.
     */
    private ArrayList<DownloadListener> mObservers = null;

    /**
     * Same list the service searches by id; an item removed from it can no longer be started
     * through download().
     */
    private ArrayList<DownloadWrap> mQueuedList = null;
    private DownloadDB mDb = null;

    public static final int DOWNLOAD_ADD_OK = 0;
    public static final int DOWNLOAD_ADD_OK_NO_WIFI = 1;
    public static final int DOWNLOAD_ADD_FAIL = -1;
    public static final int DOWNLOAD_EXIST = 5;
    public static final int DOWNLOAD_DONE = 6;

    public DownloadManager(Context context) {
        this.mContext = context;
        this.mDb = new DownloadDB(mContext);
        //将所有的book从book表中使用mDb.getAllList()取出并添加到数组mQueuedList中去。
        mObservers = new ArrayList<DownloadListener>();
        mQueuedList = mDb.getAllList();
    }

    public void destroy() {
        if (mDb != null) {
            mDb.close();
            mDb = null;
        }
    }

    public void startAll() {
        ArrayList<DownloadWrap> queuedDownloadList = getQueuedList();
        for (DownloadWrap download : queuedDownloadList) {
            download(download);
        }
    }

    public void pauseAll() {
        ArrayList<DownloadWrap> queuedDownloadList = getQueuedList();
        for (DownloadWrap download : queuedDownloadList) {
            download.pause();
        }
    }

    public void resumeAll() {
        ArrayList<DownloadWrap> queuedDownloadList = getQueuedList();
        for (DownloadWrap download : queuedDownloadList) {
            download.resume();
        }
    }

    /**
     * Hands only the data id to DownloadService, which runs the item found by getDownloadWrap; the
     * intent does not carry the object.
     */
    private void download(DownloadWrap download) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.setAction(DownloadService.ACTION_ADD_DOWNLOAD);
        intent.putExtra(DownloadService.EXTRA_DOWNLOAD, download.mDataId);
        mContext.startService(intent);
    }

    private void removeDownloadFromSD(DownloadWrap download) {
        String localPath = download.mLocalPath;
        File localFile = new File(localPath);
        localFile.delete();
    }

    /**
     * Deletes the file at mLocalPath first, then stops the task and drops the item from the queue
     * and database.
     */
    public void deleteDownload(DownloadWrap download) {
        removeDownloadFromSD(download);
        removeDownload(download);
    }

    public synchronized void registerDownloadObserver(DownloadListener dlObserver) {
        mObservers.add(dlObserver);
    }

    public synchronized void deregisterDownloadObserver(DownloadListener dlObserver) {
        mObservers.remove(dlObserver);
    }

    public ArrayList<DownloadWrap> getQueuedList() {
        return mQueuedList;
    }

    /**
     * Matches on local path and returns the first hit's percent, or -1 when no queued item has
     * that path.
     */
    public int getProgress(String localPath) {
        Iterator<DownloadWrap> it = mQueuedList.iterator();
        while (it.hasNext()) {
            DownloadWrap download = it.next();
            if (download.mLocalPath.equals(localPath)) {
                return download.getProgress();
            }
        }
        return -1;
    }

    public DownloadWrap getDownloadWrap(String dataId) {
        Iterator<DownloadWrap> it = mQueuedList.iterator();
        while (it.hasNext()) {
            DownloadWrap download = it.next();
            if (download.mDataId.equals(dataId)) {
                return download;
            }
        }
        return null;
    }

    public void queueDownload(String dataId, String type, String dlUrl,
                              String localPath, int appSize) {
        Log.e("zzj", "queueDownload(): url =" + dlUrl);
        // A null result from DownloadDB.add leaves the queue unchanged and starts nothing.
        DownloadWrap download = mDb.add(type, MyApp.sUserInfo.mName, dlUrl, localPath, appSize);
        if (download != null) {
            mQueuedList.add(download);
            download(download);
        }
    }

    /**
     * cancel only asks the running task to stop; the item leaves the list and database at once.
     */
    public void removeDownload(DownloadWrap download) {
        download.cancel();
        mQueuedList.remove(download);
        mDb.delete(download);
    }

    @Override
    public void onDownloadStart(DownloadWrap download) {
        for (DownloadListener dlListener : mObservers) {
            dlListener.onDownloadStart(download);
        }
    }

    @Override
    public void onDownloadChanged(DownloadWrap download) {
        for (DownloadListener dlListener : mObservers) {
            dlListener.onDownloadChanged(download);
        }
    }

    @Override
    public void onDownloadFinish(DownloadWrap download) {
        // Removing the item before notifying lets DownloadService see an empty queue and stop
        // itself.
        mQueuedList.remove(download);
        mDb.delete(download);
        for (DownloadListener dlListener : mObservers) {
            dlListener.onDownloadFinish(download);
        }
    }

    @Override
    public void onDownloadCancelled(DownloadWrap download) {
        for (DownloadListener dlListener : mObservers) {
            dlListener.onDownloadCancelled(download);
        }
    }

    @Override
    public void onDownloadError(DownloadWrap download, String error) {
        for (DownloadListener dlListener : mObservers) {
            dlListener.onDownloadError(download, error);
        }
    }

    /**
     * Only persists the new size; observers are not told.
     */
    @Override
    public void onTotalSizeChanged(DownloadWrap download) {
        mDb.updateTotalSize(download);
    }
}
