/*
 * Runs one DownloadWrap's download on an AsyncTask. onPreExecute reports the start. doInBackground
 * picks an HTTP transfer for URLs starting with "http" and a local resource copy otherwise, and
 * onPostExecute reports ended, cancelled or error back to the item. Both paths write through a
 * ".tmp" file that is renamed onto mLocalPath when done, and they pass the bytes through
 * CacheDataProcessor's xml or jpg routine, chosen by the file extension. stop only raises a flag
 * that the HTTP read loop checks; the local path does not check it.
 */
package com.garsavel.online_study.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.garsavel.online_study.service.CacheDataProcessor;
import com.garsavel.online_study.service.WebService;
import com.garsavel.online_study.util.MyLog;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
	
	private DownloadWrap mDownloadItem = null;
	/**
	 * Set by stop and read between reads in downloadFileWeb; onPostExecute uses it to report
	 * cancellation instead of completion.
	 */
	private boolean mbStopped = false;
	private String mErrorMsg = null;
	private String mExceptionMsg = null;
	/**
	 * Cleared in onPostExecute, after which stop no longer sets mbStopped.
	 */
	private boolean mbDownloading = true;
	private static final String XML_EXT = "xml";
	
	public DownloadTask(Context ctx, DownloadWrap downloadItem) {
		mDownloadItem = downloadItem;
		mbStopped = false;
		mbDownloading = true;
	}
	
	public void stop() {
	    if (mbDownloading) {
			mbStopped = true;
	    }
	}
	 
	public boolean isStopped() {
		return mbStopped;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mbDownloading = true;
		mErrorMsg = null;
		mExceptionMsg = null;
	    mDownloadItem.notifyDownloadStarted();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return downloadFile(mDownloadItem);
		}  catch (FileNotFoundException e) {
			String shortPath = mDownloadItem.mLocalPath;
			shortPath = mDownloadItem.mType + "/" + shortPath.substring(shortPath.lastIndexOf('/') + 1);
			MyLog.loge("DownloadTask FileNotFoundException :" + shortPath);
		} catch (IOException e) {
			e.printStackTrace();
			// notifyDownloadError checks this message for "connect timeout" to decide on a retry.
			mExceptionMsg = e.getMessage();
		}
		return Boolean.FALSE;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mbDownloading = false;
		// With no error recorded, mbStopped decides between cancelled and ended; otherwise the
		// item gets both messages.
		if (mErrorMsg == null && mExceptionMsg == null) {
			if (mbStopped) {
				mDownloadItem.notifyDownloadCancelled();
			} else {
				mDownloadItem.notifyDownloadEnded();
			}
		} else {
			mDownloadItem.notifyDownloadError(mErrorMsg, mExceptionMsg);
		}
		super.onPostExecute(result);
	}

	private Boolean downloadFileWeb(DownloadWrap download) throws IOException {
	    Boolean ret = false;
		String remoteUrl = download.mRemoteUrl;
		String localPath = download.mLocalPath;
		long totalSize = download.mTotalSize;
		
		String strTempFile = localPath + ".tmp";
        File file = new File(strTempFile);

        // Length of a partial temp file from an earlier run, which is the resume point; 0 when
        // none exists.
        long bfos = file.length();
		FileOutputStream fos = null;
		InputStream is = null;

        try {
            file.getParentFile().mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

		// 打开连接
		URL u = new URL(remoteUrl);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setRequestMethod("GET");
		conn.connect();
		long len = conn.getContentLength();
		// Same size rule as DownloadFile.down: -1 with no stored size assumes 10 MiB, and
		// otherwise a reported length at least as big as the stored size wins. The result is
		// stored on the item, which signals onTotalSizeChanged when the size differs.
		if (len==-1 && totalSize==0) {
            // 获取内容长度为10M
			totalSize = 1024 * 1024 * 10;
		} else
			if (len >= totalSize) {
    			totalSize = len;
    		}
	    download.setTotalSize((int)totalSize);

		try {
		if (bfos >= totalSize) {
			ret = true;
		} else {// bfos<totalSize
			is = conn.getInputStream();
			if (is != null) { // 有输入流 , 继续下载
			    long alreadySkip = 0;
			    while(bfos > 0) {
			    	long skipSize = is.skip(bfos);
			    	if (skipSize <= 0) {
			    		if (is.read() == -1) {
			    			break;
			    		}
			    		skipSize = 1;
			    	}
			    	bfos -= skipSize;
			    	alreadySkip += skipSize;
			    	// Skipped bytes count as downloaded, so progress resumes at the saved point.
			    	download.setDownloadedSize((int)alreadySkip);
				}
				boolean flagXml = isXmlPath(download.mLocalPath);
				fos = new FileOutputStream(file, true);
				byte[] b = new byte[1024];
				long already = alreadySkip;
				do {
				    if (isCancelled() || mbStopped) {
						break;
				    }
					int v = is.read(b);
					if (v != -1) {
						// The offset is the chunk's position in the whole file, counting skipped
						// bytes, so a resumed run continues from where the saved bytes ended.
						if (flagXml)
							CacheDataProcessor.xorXmlData(b,(int)already,v);
						else
							CacheDataProcessor.xorJpgData(b,(int)already,v);
						fos.write(b, 0, v);
						already += v;
				    	download.setDownloadedSize((int)already);
					} else {
						// The real length replaces a guess, e.g. the 10 MiB assumption becomes
						// 3000 after a 3000-byte body.
						if (totalSize != already) {
							download.setTotalSize((int)already);
						}
						ret = true;
						break;
					} // 下载结束
				} while (true);
				fos.flush();
				fos.close();
			} // 有输入流 , 继续下载
		} // bfos<totalSize
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			conn.disconnect();
		}
		
		// A stopped run leaves ret false and the partial temp file in place for the next run to
		// resume.
		if (ret) {
		    File fileDst = new File(localPath);
			fileDst.delete();
			file.renameTo(fileDst);
		}

        return ret;
	}
	
    private Boolean downloadFileLocal(DownloadWrap download) {
		String remoteUrl = download.mRemoteUrl;
		String localPath = download.mLocalPath;
		long totalSize = download.mTotalSize;
		
        byte[] b = null;

		String strTempFile = localPath + ".tmp";
        File file = new File(strTempFile);
        try {
            File parentFile = file.getParentFile();
            parentFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        // The whole resource arrives as one array, is processed from offset 0 and is written to
        // the temp file in one piece, replacing any earlier content.
        b = WebService.getLocalRes(remoteUrl);
        if (b == null) {
            return false;
        }

        if (totalSize >= b.length) {
            return true;
        }
        
        if (isXmlPath(download.mLocalPath)) {
            CacheDataProcessor.xorXmlData(b, 0, b.length);
        } else {
            CacheDataProcessor.xorJpgData(b, 0, b.length);
        }
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(
            		new BufferedOutputStream(new FileOutputStream(file)));
            out.write(b);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        File fileDst = new File(localPath);
        fileDst.delete();
        file.renameTo(fileDst);

        return true;
    }

    private Boolean downloadFile(DownloadWrap download) throws IOException {
		String remoteUrl = download.mRemoteUrl;
		if (remoteUrl.startsWith("http")) {
			return downloadFileWeb(download);
		} else {
			return downloadFileLocal(download);
		}
	}
	
    private boolean isXmlPath(String filePath) {
        String ext = getExt(filePath);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        if (XML_EXT.equals(ext)) {
            return true;
        }
        return false;
    }

    private String getExt(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int lastDotIndex = path.lastIndexOf('.');
        if (lastDotIndex < 0) {
            return null;
        }
        // Lower-cased text after the last dot, e.g. "a/b.XML" gives "xml"; no dot gives null.
        return path.substring(lastDotIndex + 1).toLowerCase();
    }
}
