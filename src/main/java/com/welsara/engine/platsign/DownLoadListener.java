/*
 * Callbacks for a download task; each one receives that task's SQLDownLoadInfo record.
 */
package com.welsara.engine.platsign;

public interface DownLoadListener {

	public void onSuccess(SQLDownLoadInfo fileInfo);

	public void onError(SQLDownLoadInfo fileInfo);

	public void onStart(SQLDownLoadInfo fileInfo);

	public void onStop(SQLDownLoadInfo fileInfo, boolean isUser);

	public void onProgress(SQLDownLoadInfo fileInfo, boolean isContinue);
}
