package com.garsavel.mskt;

/**
 * 下载进度回调
 */
public class FileDownloaderCallback {
    //等待
    public void onWait(int downloadId) {
    }

    //开始下载
    public void onStart(int downloadId, long soFarBytes, long totalBytes, int progress) {
    }

    //下载进度
    public void onProgress(int downloadId, long soFarBytes, long totalBytes, long speed, int progress) {
    }

    //下载结束
    public void onFinish(int downloadId, String path) {
    }

    //停止下载
    public void onStop(int downloadId, long soFarBytes, long totalBytes, int progress) {
    }
}
