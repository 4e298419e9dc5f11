/*
 * Runs queued downloads in an Android service. Each ACTION_ADD_DOWNLOAD start looks up the item by
 * the id in EXTRA_DOWNLOAD in the shared DownloadManager, attaches mListener and starts it.
 * mListener forwards every event to the manager, and after a finish the service stops itself once
 * the manager's queue is empty.
 */
package com.garsavel.online_study.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garsavel.online_study.MyApp;

public class DownloadService extends Service {

    public static final String ACTION_ADD_DOWNLOAD="add";
    public static final String EXTRA_DOWNLOAD="item";

    private DownloadManager mDownloadManager = null;

    /**
     * Wraps the manager so that a finish can trigger notifyScanCompleted after the manager has
     * removed the item.
     */
    private DownloadListener mListener = new DownloadListener() {
        @Override
        public void onDownloadStart(DownloadWrap download) {
            mDownloadManager.onDownloadStart(download);
        }

        @Override
        public void onDownloadChanged(DownloadWrap download) {
            mDownloadManager.onDownloadChanged(download);
        }

        @Override
        public void onDownloadFinish(DownloadWrap download) {
            mDownloadManager.onDownloadFinish(download);
            DownloadService.this.notifyScanCompleted();
        }

        @Override
        public void onDownloadCancelled(DownloadWrap download) {
            mDownloadManager.onDownloadCancelled(download);
        }

        @Override
        public void onDownloadError(DownloadWrap download, String error) {
            mDownloadManager.onDownloadError(download, error);
        }

        @Override
        public void onTotalSizeChanged(DownloadWrap download) {
            mDownloadManager.onTotalSizeChanged(download);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadManager = MyApp.getDownloadManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && intent.getAction().equals(ACTION_ADD_DOWNLOAD)) {
            // Ids with no queued item in the manager are ignored and start nothing.
            String dataId = (String)intent.getSerializableExtra(EXTRA_DOWNLOAD);
            DownloadWrap download = mDownloadManager.getDownloadWrap(dataId);
            if (download != null) {
                download.setListener(mListener);
                download.start();
            }
        }
        // A restarted sticky service may receive a null intent, which the check above skips.
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called after each finish; stopSelf runs only when no queued item remains, so other downloads
     * keep the service alive.
     */
    public void notifyScanCompleted() {
        if (mDownloadManager.getQueuedList().size() == 0) {
            this.stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
