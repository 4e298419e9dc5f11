/*
 * Decides whether a local file or an HTTP resource is encrypted by reading its first 512 bytes and
 * passing them to DecryptServer.isEncrypted. For HTTP addresses the head is fetched on a worker
 * thread that the caller waits on for at most 30 seconds. encodeURL returns encrypted resources
 * rewritten to a loopback address on the decrypter's port, and every other address unchanged.
 */
package com.garsavel.online_study.util;

import android.util.Log;

import com.solnovik.engine.decrypt.DecryptServer;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class EncryptUtils {
	private static final DecryptServer mDecrypter = DecryptServer.getInstance();

	/**
	 * Not a Thread itself: its constructor starts a worker, blocks until it finishes or 30 seconds
	 * pass, and then leaves the result in mLength.
	 */
	private static class DownloadHeadThread {
		private String mUrl;
		private int mLength;
		private boolean mAbandoned;

		public DownloadHeadThread(String url, final byte[] data) {
			mUrl = url;
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					HttpGet request = new HttpGet(mUrl);
					HttpResponse response;
					HttpClient mHttpClient = new DefaultHttpClient();
					InputStream is = null;
					try {
						response = mHttpClient.execute(request);
						is = response.getEntity().getContent();
						byte[] buf = new byte[data.length];
						// A single read fills the buffer only as far as the stream delivers; end
						// of stream gives -1, which the caller treats as not encrypted.
						int n = is.read(buf);
						synchronized (DownloadHeadThread.this) {
							if (!mAbandoned) {
								if (n > 0)
									System.arraycopy(buf, 0, data, 0, n);
								mLength = n;
							}
						}
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
						synchronized (DownloadHeadThread.this) {
							if (!mAbandoned)
								mLength = 0;
						}
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						mHttpClient.getConnectionManager().shutdown();
					}
				}
			});
			t.start();
			try {
				t.join(30 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			// Set after the wait, so a worker that outlives the timeout no longer writes into the
			// caller's buffer or length; mLength then stays 0.
			synchronized (this) {
				mAbandoned = true;
			}
		}

		public int getLength() {
			return mLength;
		}
	}

	private static boolean enctypted(String url) {
		if (url == null)
			return false;

		byte[] data = new byte[512];
		int length = 0;
		if (url.startsWith("http:")) {
			DownloadHeadThread loadThread = new DownloadHeadThread(url, data);
			length = loadThread.getLength();
		} else {
			try {
				FileInputStream fis = new FileInputStream(url);
				length = fis.read(data);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				length = 0;
			}
		}

		// A failed, empty or timed-out read counts as not encrypted.
		if (length <= 0)
			return false;

		return DecryptServer.isEncrypted(data, length);
	}

	public static String encodeURL(String url) {
		if (!enctypted(url)) {
			Log.e("EncryptUtils", "encodeURL, not enctypted, url: " + url);
			return url;
		}
		if (mDecrypter != null) {
			mDecrypter.getPort();
			// The original address is appended whole after the loopback port, so the local
			// endpoint receives it as its request path.
			String preUrl = "http://127.0.0.1:" + mDecrypter.getPort() + "/";
			return preUrl + url;
		}
		return url;
	}
}
