/*
 * Shows an image for a URL, first looking in a shared in-memory cache keyed by URL, then in a file
 * named by the icon name under the cache directory, and otherwise showing the default image and
 * starting a background download. Strings starting with "http" are fetched over HTTP into a ".tmp"
 * file, skipping bytes already present so an earlier partial download can continue, then renamed.
 * Other strings are passed to WebService.getLocalWtbCoverImg and the returned bytes are written
 * the same way. Static fields hold the cache directory, the cache-size setting, the memory cache
 * and the set of icon names being downloaded, so all instances share them. Each load rereads the
 * "cache_option" preference: a change from nonzero to zero deletes the cache directory, and
 * otherwise files older than 30 days are removed.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.ConfigUtil;
import com.garsavel.online_study.util.ImageCache;
import com.garsavel.online_study.util.ImageUtil;
import com.garsavel.online_study.util.PubFunc;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 可加载网络图片的ImageView，支持异步加载，并使用内存缓存和SD卡缓存。
 */
public class RemoteImageView extends ImageView {

	/**
	 * Thirty days in milliseconds: 1000*60*60*24*30 = 2,592,000,000. The L suffix keeps the
	 * arithmetic in long, because the result is above the int maximum of 2,147,483,647.
	 */
	private static final long OVERDUE_TIME_DIFF = 1000L * 60 * 60 * 24 * 30;
	
	/**
	 * Minimum free space, in MB, compared with the result of freeSpaceInSd(). With fewer than 10
	 * MB free, decoded bitmaps are not written to the cache directory.
	 */
	private static final int FREE_TO_SAVE_SD = 10; // 10m
	
	private static final int DAYS_OF_CACHE = 30;
	
	/**
	 * Bytes per megabyte. It converts StatFs byte counts to MB and sets the 10 MB size assumed
	 * when a response gives no length.
	 */
	private static final int MB = 1024 * 1024;

	private Context mContext;
	
	// 默认Image
	private int mDefaultImageId = 0;

	// 保存图片缓存的目标目录
	private static String sCacheDir;
	
	// 图片大小
	private static int sCacheSize = 150;
	/**
	 * Holds the value of sCacheSize from before the latest preference read, so the cache is
	 * deleted only when the setting changes from nonzero to zero. Starting at 1 means a first read
	 * of "0" also clears the cache.
	 */
	private static int sPrevCacheSize = 1;
	
	// 图片内存缓存
	private static ImageCache sImageCache = new ImageCache();

	// 正在下载的图片
	private static HashMap<String, String> sDownloadingMap = new HashMap<String, String>();
	
	private ListView mListView;
	
	// 当前控件应显示的图片url
	private String mCurrentUrl;
	
	static {
		// Every cache file path is this directory plus "/" plus the icon name. A name containing
		// slashes therefore lands in a subdirectory, which the writers create with
		// getParentFile().mkdirs().
		sCacheDir = ConfigUtil.CACHE_DIR + "/images";
	}

	public RemoteImageView(Context context) {
		super(context);
		mContext = context;
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	// 设置默认图片
	public void setDefaultImage(int imageId) {
		mDefaultImageId = imageId;
	}

	// 加载默认图片
	private void loadDefaultImage() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		}
	}

	public void setImageUrl(String url, String iconPathName, int position, ListView listView) {
		mListView = listView;
		setImageUrl(url, iconPathName, position);
	}
	
	public void setImageUrl(String url, String iconPathName) {
		setImageUrl(url, iconPathName, 0);
	}
	
	/**
	 * Receives the URL, icon name and position as strings, in that order. doInBackground runs off
	 * the UI thread and onPostExecute runs on it. As an inner class, the task updates the view
	 * that started it and reads that view's mCurrentUrl.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Void> {

		private String mTaskUrl = null;
		private String mIconName = null;
		private Bitmap mBitmap = null;
		private int mPosition = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			mTaskUrl = params[0];
			mIconName = params[1];
			mPosition = Integer.parseInt(params[2]);

			Log.e("zzj", "doInBackground, mTaskUrl " + mTaskUrl);
			
			downloadToCacheFile();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.e("zzj", "onPostExecute, mBitmap " + mBitmap);
			
			// If the view was rebound to another URL during the download, the bitmap is not shown
			// here, but it stays in the memory cache for later lookups.
			if (mBitmap != null && mTaskUrl.equals(mCurrentUrl)) {
				setImageBitmap(mBitmap);
			}

			// Runs on success and on failure alike. After a failed download, a later setImageUrl
			// for the same name starts a new attempt, because nothing was cached.
			sDownloadingMap.remove(mIconName);
			super.onPostExecute(result);
		}

		/**
		 * Decodes the response stream directly, without a temporary file, and accepts it when
		 * header field 0, the status line such as "HTTP/1.1 200 OK", contains "200". A decoded
		 * bitmap goes to the memory cache and is written as a JPEG through saveToSDCachePath.
		 */
		private void downloadAndDecode() {
			InputStream inputStream = null;
			try {
				URL url = new URL(mTaskUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				String status = conn.getHeaderField(0);
				if (status != null && status.indexOf("200") >= 0) {
					inputStream = conn.getInputStream();
					Bitmap bitmap = null;
					try {
						bitmap = BitmapFactory.decodeStream(inputStream);
						if (bitmap != null) {
							mBitmap = bitmap;

							// 保存图片到内存
							getImageCache().put(mTaskUrl, mBitmap);

							// 保存内容到SD
							saveToSDCachePath(mBitmap, mIconName);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void downloadFromWeb() {
			// 文件保存的目标路径
			String savePath = getCacheDir() + "/" + mIconName;
			String saveTmpPath = savePath + ".tmp";

			String downloadUrl = mTaskUrl; // 路径

			File targetFile = new File(saveTmpPath);
			// File.length() returns 0 when the .tmp file does not exist, so a fresh download
			// starts at byte 0.
			long hasCurWriteSize = targetFile.length(); // 当前已有的缓冲文件大小

			// 输入流
			InputStream in = null;

			// 输出流
			FileOutputStream out = null;

			boolean bResult = false;

			try {
				// 创建目录
				targetFile.getParentFile().mkdirs();
				URL url = new URL(downloadUrl);

				HttpURLConnection urlConn = (HttpURLConnection) url
						.openConnection();
				urlConn.setRequestMethod("GET");

				urlConn.connect();

				// 获取网络文件的大小
				long hasTotalWriteSize = urlConn.getContentLength();

				// getContentLength() returns -1 when the length is unknown. The download then
				// proceeds unless the .tmp file already holds 10 MB or more.
				if (hasTotalWriteSize == -1) {
					// 目标文件大小设置为一个很大的值
					hasTotalWriteSize = 10 * MB; // 10m
				} else {
					if (hasTotalWriteSize < 0) {
						hasTotalWriteSize = 0;
					}
				}

				// 判断是否下载完毕
				if (hasCurWriteSize < hasTotalWriteSize) {
					in = urlConn.getInputStream();

					if (in != null) {
						// No Range header is sent, so the server returns the whole body, and bytes
						// already in the .tmp file are read and discarded first. Example: 4096
						// bytes on disk and a 10000-byte body means 4096 are skipped and 5904 are
						// appended.
						long needSkipSize = hasCurWriteSize;

						// 跳过已经下载部分
						while (needSkipSize > 0) {
							long skipped = in.skip(needSkipSize);
							// skip() may return 0 before end of stream. Reading one byte tells end
							// of stream (-1, stop) apart from progress (count one byte skipped).
							if (skipped <= 0) {
								if (in.read() == -1) {
									break;
								}
								skipped = 1;
							}
							needSkipSize -= skipped;
						}

						int readNumber;
						byte[] buffer = new byte[1024];

						// Opened in append mode, so new bytes follow the partial content kept from
						// earlier attempts.
						out = new FileOutputStream(targetFile, true);

						while ((readNumber = in.read(buffer)) != -1) {
							// 写入缓冲文件
							out.write(buffer, 0, readNumber);
						}

						// 写入完成后，刷新一下
						out.flush();

						// 关闭输出流
						out.close();
					} else {
						// 没有输入流，不算下载成功
						return;
					}
				}

				// Also reached without any transfer when the .tmp file is already at least the
				// expected size, so the rename and decode still happen.
				bResult = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// 成功下载后，更名
			if (bResult) {
				// 将文件重命名为目标名称
				File targetOKFile = new File(savePath);
				targetOKFile.deleteOnExit();

				// 重命名文件
				targetFile.renameTo(targetOKFile);

				// 刷新图标显示
				mBitmap = loadCacheBitmap(mIconName);

				// 保存图片到内存
				getImageCache().put(mTaskUrl, mBitmap);
			}
		}

		/**
		 * If getLocalWtbCoverImg returns null or the write fails, the method returns early, no
		 * file is renamed and mBitmap stays null, so nothing is shown or cached.
		 */
		private void downloadLocalCoverImg() {
			// 文件保存的目标路径
			String savePath = getCacheDir() + "/" + mIconName;
			String saveTmpPath = savePath + ".tmp";

			// 创建目录
			File targetFile = new File(saveTmpPath);
			targetFile.getParentFile().mkdirs();

			byte[] data = WebService.getLocalWtbCoverImg(mTaskUrl);
			Log.e("zzj", "downloadLocalCoverImg, data " + data);
			if (null == data) {
				return;
			}

			DataOutputStream dataOut = null;
			try {
				// 写数据流
				dataOut = new DataOutputStream(new BufferedOutputStream(
						new FileOutputStream(targetFile)));

				dataOut.write(data);
				dataOut.flush();
				dataOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					dataOut.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				return;
			}

			// 将文件重命名为目标名称
			File targetOKFile = new File(savePath);
			targetOKFile.deleteOnExit();

			// 重命名文件
			targetFile.renameTo(targetOKFile);

			// 刷新图标显示
			mBitmap = loadCacheBitmap(mIconName);

			// 保存图片到内存
			getImageCache().put(mTaskUrl, mBitmap);
		}
		
		/**
		 * The prefix test also matches "https" URLs. Any other string, such as a local identifier,
		 * takes the local cover-image path.
		 */
		private void downloadToCacheFile() {
			if (mTaskUrl.startsWith("http")) {
				downloadFromWeb();
			} else {
				downloadLocalCoverImg();
			}
		}
	}

	/**
	 * mCurrentUrl is set before any early return, so a download still running for an earlier URL
	 * will not overwrite this view. A memory hit is keyed by url, while a disk hit is keyed by
	 * iconPathName and is then copied into memory under url.
	 */
	public void setImageUrl(String url, String iconPathName, int position) {
		Log.e("zzj", "setImageUrl, url " + url + " iconPathName=" + iconPathName);
		mCurrentUrl = url;
		
		// 如果啥都木有，实在对不住，要回退到默然的图片
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(iconPathName)) {
			loadDefaultImage();
			return;
		}
		
		// 更新缓存大小
		updateCacheSize(mContext);
		
		// 从内存cache中获取
		Bitmap bitmap = getImageCache().get(url);
		Log.e("zzj", "get, bmp " + bitmap);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}

		// 尝试从SD卡中读取图片文件进行加载
		Bitmap bmp = loadCacheBitmap(iconPathName);
		Log.e("zzj", "loadCacheBitmap, bmp " + bmp);
		if (bmp != null) {
			// 更新显示的图片
			setImageBitmap(bmp);
			
			// 保存图片到缓存中去
			getImageCache().put(url, bmp);
			return;
		}

		// 走到这里来了，确实无图可用，要去下载
		// 显示默认图片
		loadDefaultImage();

		// 正在加载此内容的时候，就不用去开线程了！
		if (sDownloadingMap.containsKey(iconPathName)) {
			// Another call is already downloading this name. That task updates only the view that
			// started it, so this view keeps the default image until it is bound again and finds
			// the result in a cache.
			return;
		}

		// 记录正在加载的内容
		sDownloadingMap.put(iconPathName, null);

		// 提交线程池，下载
		ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 3, 5L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

		// 提交任务
		new DownloadTask().executeOnExecutor(executor, url, iconPathName, "" + position);
		// Each call creates its own pool for a single task. shutdown() lets the submitted task
		// finish but rejects new ones, so the pool's threads end after that task.
		executor.shutdown();

	}

	/**
	 * Returns null when the file is missing. Before layout the view reports a width or height of
	 * 0, so the file is decoded at full size. After layout, the view's size is passed to
	 * ImageUtil.loadBitmap.
	 */
	private Bitmap loadCacheBitmap(String iconPathName) {
		Bitmap bmp = null;

		// 获得图片路径
		String path = getCacheDir() + "/" + iconPathName;
		
		// 判断文件是否存在
		File cacheFile = new File(path);
		if (!cacheFile.exists()) {
			return bmp;
		}

		// 获得控件大小参数
		int width = getWidth();
		int height = getHeight();

		// 载入图片
		if (width == 0 || height == 0) {
			bmp = BitmapFactory.decodeFile(path);
		} else {
			bmp = ImageUtil.loadBitmap(path, width, height);
		}
		
		return bmp;
	}

	/**
	 * Writes nothing when the bitmap is null, when caching is off (size 0) or when less than 10 MB
	 * is free. The file is written as JPEG at quality 100, and its timestamp is set so
	 * clearOverdueCache counts 30 days from now.
	 */
	private static void saveToSDCachePath(Bitmap bmp, String pictureName) {
		if (bmp == null) {
			return;
		}

		// 如果不支持缓存，就不往SD卡里面去放！
		if (sCacheSize == 0 ) {
			return;
		}

		// SD卡没有那么多空间供俺折腾了
		if (FREE_TO_SAVE_SD > freeSpaceInSd()) {
			return;
		}
		
		String filePath = getCacheDir() + "/" + pictureName;
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
			fos = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();

			// 记录文件的时间
			file.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// SD卡空闲的空间
	private static int freeSpaceInSd() {
		// The block product is computed in double so large volumes do not overflow int. The result
		// is truncated: 5000 blocks of 4096 bytes is 20,480,000 bytes, about 19.53 MB, which
		// returns 19.
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		double sdFreeMB = ((double) sf.getAvailableBlocks() * (double) sf
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * The preference is stored as a string with default "100". A non-numeric value makes parseInt
	 * throw. Called on each setImageUrl that gets past the empty check, so it walks the whole
	 * cache directory on every such call.
	 */
	private static void updateCacheSize(Context context) {
		sPrevCacheSize = sCacheSize;

		// 获得缓存大小
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		sCacheSize = Integer.parseInt(mySharedPreferences.getString("cache_option", "100"));
		
		if (sPrevCacheSize != 0 && sCacheSize == 0) {
			clearCache(getCacheDir());
		} else {
			// 清空过期的cache
			clearOverdueCache(new File(getCacheDir()));
		}
	}

	// 清空缓存
	private static void clearCache(String dir) {
		PubFunc.deleteDirs(new File(dir));
	}

	// 递归遍历cache目录下的文件，
	// 若是文件过期了的，删除之。
	private static void clearOverdueCache(File file) {
		// Recurses into directories but deletes only files, keeping any whose lastModified is 0.
		// Example: a file modified 31 days ago is 2,678,400,000 ms old, which is more than
		// 2,592,000,000, so it is deleted.
		if (file.isFile()) {
			long time = file.lastModified();
	        if (time != 0 && System.currentTimeMillis() - time > OVERDUE_TIME_DIFF) {
	        	file.delete();
	        }
			return;
		}

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					clearOverdueCache(files[i]);
				}
			}
		}
	}

	private static String getCacheDir() {
		return sCacheDir;
	}

	private static ImageCache getImageCache() {
		return sImageCache;
	}
}
