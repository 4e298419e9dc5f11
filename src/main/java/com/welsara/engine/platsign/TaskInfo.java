package com.welsara.engine.platsign;

/**
 * The state of one download task as the download dialogs show it.
 */
public class TaskInfo {
    private String taskID;
    private long fileSize;
    private long downFileSize;
    private boolean isOnDownloading;

    public TaskInfo(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownFileSize(long downFileSize) {
        this.downFileSize = downFileSize;
    }

    public boolean isOnDownloading() {
        return isOnDownloading;
    }

    public void setOnDownloading(boolean onDownloading) {
        isOnDownloading = onDownloading;
    }

    /** Percent done, 0 until the size is known. */
    public int getProgress() {
        return fileSize <= 0 ? 0 : (int) (downFileSize * 100 / fileSize);
    }
}
