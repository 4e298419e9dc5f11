/*
 * Caches exam resources by name into app-private files whose names start with a per-instance
 * prefix; each resource is fetched over HTTP or read through WebService. cacheRes records a Res
 * entry and starts a DownloadRunnable thread that writes into the file. When it finishes, the
 * runnable calls the shared listener, which under the same lock marks the entry cached, or drops
 * it on failure, and then closes the file. getCachedRes waits for that thread and turns the entry
 * into an absolute path, while downloadImage reads a cached file or downloads into memory without
 * caching. All access to mCachedRes is synchronized on the downloader.
 */
package com.garsavel.online_study.exam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ExerciseItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExamSystemDownloader {
	
	private static final String TAG = "ExamSystemDownloader";
	
	/**
	 * Runs one download on its own thread and hands the stream back to the listener, which closes
	 * it.
	 */
	private static class DownloadRunnable implements Runnable {
		private OutputStream mOutStream;
		private String mName;
		private String mUrl;
		private OnDownloadCompleteListener mOnCompleteListener;
		
		public DownloadRunnable(String name, String url, OutputStream out, OnDownloadCompleteListener listener) {
			mName = name;
			mUrl = url;
			mOutStream = out;
			mOnCompleteListener = listener;
		}
		@Override
		public void run() {
			// Completion is reported with whether the whole resource was written.
			boolean ok = downloadInner(mUrl, mOutStream);
			if (mOnCompleteListener != null) {
				mOnCompleteListener.OnComplete(mName, mOutStream, ok);
			}
		}
		
		public interface OnDownloadCompleteListener {
			public void OnComplete(String name, OutputStream outStream, boolean ok);
		}
	}
	
	/**
	 * Map entry for one name; mThread is kept so that later callers can wait on a download that is
	 * still running.
	 */
	private static class Res {
		public int mState;
		public String mPath;
		public Thread mThread;
		
		public static final int STATE_DOWNLOADING = 0;
		public static final int STATE_CACHED = 1;
		public static final int STATE_REMOVED = 2;
		public Res() {
			mState = STATE_DOWNLOADING;
			mPath = "";
		}
	}

	private Context mContext;
	private ExerciseItem mExercise;
	private Map<String, Res> mCachedRes;
	private DownloadRunnable.OnDownloadCompleteListener mOnDownloadListener;
	private String mCacheFilePrefix;
	private Random mRandom;
	
	public ExamSystemDownloader(Context context, ExerciseItem exercise) {
		
		mExercise = exercise;
		mRandom = new Random();
		mContext = context;
		mCachedRes = new HashMap<String, Res>();
		// The hash plus a random 0 to 99999 keeps two downloaders for the same exercise from
		// sharing files. A name with a path separator gets no cache file, because openFileOutput
		// rejects it.
		mCacheFilePrefix = "exam_res_cache_" + exercise.hashCode() + "_" + mRandom.nextInt(100000) + "_";
		// The listener runs on the download thread, so it takes the downloader lock before it
		// touches mCachedRes.
		mOnDownloadListener = new DownloadRunnable.OnDownloadCompleteListener() {

			@Override
			public void OnComplete(String name, OutputStream outStream, boolean ok) {
				synchronized (ExamSystemDownloader.this) {
					Res res = mCachedRes.get(name);
					Log.e(TAG, "OnComplete, name: " + name + ", res: " + res);
					// A STATE_DOWNLOADING entry is stored when the download starts and is marked
					// cached here. It is created here only if it was removed meanwhile. A failed
					// download drops its entry instead, so the next request downloads it again.
					if (!ok) {
						mCachedRes.remove(name);
					} else if (res == null) {
						res = new Res();
						res.mPath = mCacheFilePrefix + name;
						res.mState = Res.STATE_CACHED;
						mCachedRes.put(name, res);
					}
					if (ok) {
						res.mState = Res.STATE_CACHED;
					}
					try {
						// The file is closed here for both outcomes, because DownloadRunnable
						// leaves its stream open.
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	/**
	 * true becomes a join with Long.MAX_VALUE, which waits until the download ends. false becomes
	 * 0, which skips the wait, since join(0) would block with no limit.
	 */
	public void cacheRes(String name, boolean cacheSync) {
		long time = 0;
		if (cacheSync) {
			time = Long.MAX_VALUE;
		}
		cacheRes(name, time);
	}

	public void cacheRes(String name, long timeout) {
		Thread dwnloadThread = null;
		// Only a name with no entry starts a download; a running download is joined, and a cached
		// entry returns at once.
		synchronized (this) {
			Res res = mCachedRes.get(name);
			if (res == null) {
				try {
					FileOutputStream fOut = mContext.openFileOutput(mCacheFilePrefix + name, Context.MODE_PRIVATE);
					Log.e(TAG, "cacheRes, name: " + (mCacheFilePrefix + name) + ", fOut: " + fOut);
					DownloadRunnable dwnloadRunable = new DownloadRunnable(
							name, mExercise.getResUrl(name), fOut, mOnDownloadListener);
					dwnloadThread = new Thread(dwnloadRunable);
					res = new Res();
					res.mPath = mCacheFilePrefix + name;
					res.mThread = dwnloadThread;
					// The entry is stored before the thread starts, and the listener needs this
					// lock, so the listener finds the entry unless it was removed in between.
					mCachedRes.put(name, res);
					dwnloadThread.start();
				} catch (FileNotFoundException | IllegalArgumentException e) {
					e.printStackTrace();
					mCachedRes.remove(name);
				}
			} else if (res.mState == Res.STATE_DOWNLOADING) {
				dwnloadThread = res.mThread;
			}
		}
		// The join runs outside the lock because the listener must take that lock to finish;
		// joining inside it would keep the download from completing before the timeout.
		if (dwnloadThread != null && timeout > 0) {
			try {
				dwnloadThread.join(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public String getResUrl(String name) {
		return mExercise.getResUrl(name);
	}
	
	/**
	 * Blocks on the download, then returns the absolute path. Returns null when there is no entry,
	 * for example when the file could not be opened or the download failed.
	 */
	public String getCachedRes(String name) {
		// The listener runs inside run() before the thread ends, so once the join returns, the
		// entry is either cached or gone, unless the wait was interrupted.
		cacheRes(name, true);
		synchronized (this) {
			Res res = mCachedRes.get(name);
			if (res != null) {
				File file = mContext.getFileStreamPath(res.mPath);
				if (file != null) {
					return file.getAbsolutePath();
				}
			}
		}
		return null;
	}
	
	private byte[] readCached(String name) {
		// Any exception, such as a missing file, makes the method return null.
		try {
			File file = mContext.getFileStreamPath(name);
			int fileLength = (int)file.length();
			if (fileLength < 0) {
				return null;
			}
			byte[] buffer = new byte[fileLength];
			FileInputStream fIn = mContext.openFileInput(name);
			fIn.read(buffer);
			fIn.close();
			return buffer;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public byte[] downloadImage(String path) {
		
		synchronized (this) {
			Res res = mCachedRes.get(path);
			// Only a finished entry is read from disk. An entry that is still downloading is not
			// waited for, and the resource is fetched again into memory.
			if (res != null && res.mState == Res.STATE_CACHED) {
				return readCached(res.mPath);
			}
		}
		final ByteArrayOutputStream outStream = new ByteArrayOutputStream(0);
		// Here the name is URI-encoded before the URL lookup, while cacheRes passes it unchanged.
		String url = mExercise.getResUrl(Uri.encode(path));
		// 使用子线程下载文件
		Thread dwnloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				downloadInner(url, outStream);
			}
		});
		dwnloadThread.start();
		try {
			// Waits at most 10 seconds, then returns whatever bytes have arrived so far, which may
			// be an empty array; the result is not added to mCachedRes.
			dwnloadThread.join(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return outStream.toByteArray();
	}
	
	private static boolean downloadInnerWeb(String path, OutputStream out) {
		if (path == null || path.isEmpty() || out == null) {
			return false;
		}
		Log.e(TAG, "download, url: " + path);
		HttpClient httpClient = null;
		InputStream is = null;
		try {
			httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(path);
			HttpResponse getResponse = httpClient.execute(getRequest);
			
			HttpEntity getResEntity = getResponse.getEntity();
			is = getResEntity.getContent();
			if (is == null) {
				Log.e(TAG, "download, get input stream failed, url: " + path);
				return false;
			}
			// Reads in 128 KB chunks. true is returned only after the stream reaches its end,
			// while an IOException leaves partly written output and returns false.
			byte[] buf = new byte[128 * 1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				Log.e(TAG, "download, url: " + path + ", length: " + len);
				out.write(buf, 0, len);
			}
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream and shuts the client's connection manager down on every path,
			// including after a failure.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return false;
	}
	/**
	 * 下载本地文件过程
	 * @param path	资源路径
	 * @param out	下载后输出流
	 */
	private static boolean downloadInnerLocal(String path, OutputStream out) {
		if (TextUtils.isEmpty(path) || out == null) {
			Log.e(TAG, "parameter is null");
			return false;
		}
		// The resource is read in full through WebService and written in one call; a null result
		// counts as a failure.
		final byte[] data = WebService.getLocalRes(path);
		if(null == data){
			Log.e(TAG, "null == data, path:" + path);
			return false;
		}
		try {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static boolean downloadInner(String path, OutputStream out) {
		// The prefix "http" covers https too, and anything else is treated as a local resource; a
		// null path (a name with no URL) fails there.
		if(path != null && path.startsWith("http")){
			return downloadInnerWeb(path, out);
		}else{
			return downloadInnerLocal(path, out);
		}
	}

	public void release() {
		synchronized (this) {
			// Only the map is cleared, so a later request for the same name opens the file again
			// and downloads it anew.
			mCachedRes.clear();
		}
	}
}
