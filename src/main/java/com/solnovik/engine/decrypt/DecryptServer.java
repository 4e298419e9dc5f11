/*
 * Runs a loopback HTTP server on a fixed port that the app's player can request videos from, each
 * reply being decrypted on the fly by the request handler. One lazily built instance opens the
 * server socket from a helper thread, which then starts an accept loop. Each accepted socket gets
 * its own thread that serves one request and closes the socket. The constructor blocks until the
 * helper thread has tried to bind, whether or not binding worked.
 */
package com.solnovik.engine.decrypt;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.garsavel.online_study.MyApp;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

public class DecryptServer {
	private static final String TAG = "DecryptServer";
    private static final int PORT = 36528;

	private Thread mMainServerThread = null;
	private ServerSocket mServerSocket = null;
	private boolean mExiting = false;

	private static DecryptServer mInstance = null;
	private static Object mLock = new Object();
	
	private static boolean mInited = false;
	private DecryptServer() {
		mInited = false;
		mExiting = false;
		
		// The constructor waits on this monitor. mInited is set inside it before notify, so a
		// notify that comes before wait is not lost.
		final Object signal = new Object(); 
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Binds only to the loopback address with a backlog of 50, so the port is
					// reachable only from this device.
					mServerSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
					mMainServerThread = new Thread(mMainServerRunable);
		            mMainServerThread.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				synchronized (signal) {
					// Set even when binding failed, so the constructor never waits forever; in
					// that case mServerSocket stays null.
					mInited = true;
					signal.notify();
				}
			}
		}).start();
		
		// Wait until the server thread has tried to open the socket
		synchronized (signal) {
			while (!mInited) {
				try {
					signal.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Creation runs under the static lock, so concurrent first callers share one instance and only
     * one socket is bound.
     */
    public static DecryptServer getInstance() {
    	synchronized (mLock) {
    		if (null == mInstance) {
    			mInstance = new DecryptServer();
    		}
    		return mInstance;
    	}
    }
    
    /**
     * 判断数据是否是加密后的视频
     * @param head  待判断的数据
     * @param readLen  数据长度
     */
    public static boolean isEncrypted(byte[] head, int readLen) {
    	return Decrypt.isEncrypted(head, readLen);
    }

    /**
     * Whether the file lies on the external storage directory or a volume StorageManager lists, where
     * the players' videos are kept; compared canonically. A volume's /mnt/media_rw/ mount counts as
     * its /storage/ path, as a download folder may take either.
     */
    public static boolean isOnStorage(File file) throws IOException {
    	// The external storage directory is always a root. Volume paths are added through the
    	// hidden getVolumePaths method by reflection, and on any failure there the list keeps just
    	// that one root.
    	List<String> roots = new ArrayList<String>(Collections.singletonList(Environment.getExternalStorageDirectory().getPath()));
    	try {
    		StorageManager sm = (StorageManager) MyApp.getInstance().getSystemService(Context.STORAGE_SERVICE);
    		Collections.addAll(roots, (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	String path = file.getCanonicalPath().replace("/mnt/media_rw/", "/storage/");
    	for (String root : roots) {
    		// Appending "/" means neither the root itself nor a sibling such as
    		// "/storage/emulated/0x" for root "/storage/emulated/0" matches.
    		if (path.startsWith(new File(root).getCanonicalPath().replace("/mnt/media_rw/", "/storage/") + "/")) {
    			return true;
    		}
    	}
    	return false;
    }
    
    private Runnable mMainServerRunable = new Runnable() {
    	@Override
    	public void run() {
    		
			// Keeps accepting while mExiting is false. An accept failure is logged and ends the
			// loop only when the server socket has been closed.
			while (!mExiting) {
				try {
					final Socket clientSocket = mServerSocket.accept();
				    new Thread(new Runnable() {
						@Override
						public void run() {
							handleConnection(clientSocket);
						    try {
								clientSocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				    }).start();
				} catch (IOException e) {
					e.printStackTrace();
					if (mServerSocket.isClosed()) {
						break;
					}
				}
			}
    	}
    };
    
	/**
	 * Builds a fresh HttpService for each connection, with MyHttpRequestHandler registered for
	 * every path. It serves a single request on the socket and then shuts the connection down. It
	 * always returns 0, and errors are only logged.
	 */
	private int handleConnection(Socket clientSocket)
	{
  		BasicHttpProcessor httpproc = new BasicHttpProcessor();
  	    
  	    DefaultConnectionReuseStrategy connStrategy = new DefaultConnectionReuseStrategy();
  	    DefaultHttpResponseFactory responseFactory = new DefaultHttpResponseFactory();
  	    HttpService httpService = new HttpService(httpproc, connStrategy, responseFactory);
  	    
  	    HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
  	    registry.register("*", new MyHttpRequestHandler());
  		httpService.setHandlerResolver(registry);
  		
  		DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
  	    BasicHttpContext context = new BasicHttpContext();
  		  
  		try {
  			conn.bind(clientSocket, new BasicHttpParams());
  			try {
  				Log.e(TAG, "handleConnection==========================0");
  	  			httpService.handleRequest(conn, context);
  	  			Log.e(TAG, "handleConnection==========================1");
  	  			clientSocket.close();
  	  			Log.e(TAG, "handleConnection==========================2");
  	  			conn.shutdown();
  	  			Log.e(TAG, "handleConnection==========================3");
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			}
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
		return 0;
	}
	
	public int getPort() {
		return PORT;
	}
}
