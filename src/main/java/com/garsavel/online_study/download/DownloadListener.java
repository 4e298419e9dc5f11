package com.garsavel.online_study.download;

/**
 * Events a DownloadWrap sends to the listener set on it. DownloadManager implements this and
 * passes the events on to its registered observers.
 */
public interface DownloadListener {
	/**
	 * The download has started.
	 * 
	 * @param download
	 */
	public void onDownloadStart(DownloadWrap download);

	/**
	 * The download has changed.
	 * 
	 * @param download
	 */
	public void onDownloadChanged(DownloadWrap download);

	/**
	 * The download has finished.
	 * 
	 * @param download
	 */
	public void onDownloadFinish(DownloadWrap download);

	/**
	 * The download has been cancelled.
	 * 
	 * @param download
	 */
	public void onDownloadCancelled(DownloadWrap download);

	/**
	 * The download has encountered an error.
	 * 
	 * @param download
	 * @param error
	 */
	public void onDownloadError(DownloadWrap download, String error);

	/**
	 * The total size of the remote object has become available.
	 * 
	 * @param download
	 */
	public void onTotalSizeChanged(DownloadWrap download);
}
