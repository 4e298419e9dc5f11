/*
 * Answers each request to the local server by opening the named source, either an http URL or a
 * local file on device storage, and returning it through DecryptStream as a video body. The
 * request path minus its leading slash selects the source. The decrypted length, or -1 when
 * unknown, becomes the entity length.
 */
package com.solnovik.engine.decrypt;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

class MyHttpRequestHandler implements HttpRequestHandler{
	private static final String TAG = "MyHttpRequestHandler";
	
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
    	String url = request.getRequestLine().getUri();
    	if (url != null && url.length() > 1) {
    		url = url.substring(1);
    	}	
		int[] length = new int[1];
		length[0] = -1;
		InputStream in = prepareStream(url, length);
		Log.e(TAG, "handle, url: " + url + ", length: " + length[0]);
		if (in == null) {
			// When no source could be opened, no entity is set on the response.
			return;
		}
		try {
			DecryptStream ds = new DecryptStream(in, length[0]);
			MyStreamEntity entity = new MyStreamEntity(ds, ds.getLength());
			response.setStatusCode(HttpStatus.SC_OK);
			response.setHeader("Content-Type", "video/*");
			response.setEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private InputStream prepareStream(String url, int[] length) throws IOException {
		String inType = "";
		String path = "";

		int sep = url.indexOf(':');
		if (sep != -1) {
			inType = url.substring(0, sep);
			path = url.substring(sep + 1);
		} else {
			path = url;
		}

		if (inType == null || path == null) {
			Log.e(TAG, "prepareStream, invalid url: " + url);
			return null;
		}

		InputStream in = null;

		if (inType.equalsIgnoreCase("http")) {
			Log.e(TAG, "prepareStream, uri: " + url);
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			in = conn.getInputStream();
			// getContentLength gives -1 when the server sends no length, which DecryptStream then
			// treats as unknown.
			length[0] = conn.getContentLength();
		} else {
			File file = new File(Uri.decode(path));
			// Percent-escapes in the path are decoded first. The file must be a readable regular
			// file under a storage root.
			if (file.exists() && file.canRead() && file.isFile() && DecryptServer.isOnStorage(file)) {
				length[0] = (int)file.length();
				in = new FileInputStream(file);
				Log.e(TAG, "file======================length: " + length[0]);
			} else {
				Log.e(TAG, "prepareStream error, exists: " + file.exists() + ", canRead: "
						+ file.canRead() + ", isFile: " + file.isFile() + ", path: " + path);
				return null;
			}
		}

		return in;
	}
    
    private static class MyStreamEntity extends InputStreamEntity {

		public MyStreamEntity(InputStream in, long length) {
			super(in, length);
		}
    	
		@Override
		public void consumeContent() {
			Log.e(TAG, "consumeContent================");
			try {
				InputStream in = getContent();
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	
    }
    
}
