/*
 * Serves HTTP on the loopback interface only, sending each request to the HttpRequestHandler
 * registered for its URI pattern. create builds an Apache HttpService with a handler registry
 * taken from the map, then starts one listener thread. Each accepted socket gets its own
 * HttpThread, which handles a request and closes the connection. All connection threads share the
 * single HttpService and HttpContext built in setup, and exit stops the loop by closing the
 * listening socket.
 */
package com.garsavel.online_study.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;

/**
 * 简单的HTTP文件服务器。
 */
public class HttpFileServer {

    /**
     * Shared by every server instance; it numbers connection threads for log lines.
     */
    private static int ID;
    private static final String TAG = "HttpFileServer";
    
    /**
     * Kept when create is given -1.
     */
    private int mPort = 8099;
    /**
     * Read by the listener loop; cleared by exit and by the listener thread when its loop ends.
     */
    private boolean mRunning = true;
    
    private HttpService mHttpService;
    private HttpContext mHttpContext;

    private Runnable mServerTask;
    private ServerSocket mServerSocket;
    private Thread mServerThread;
    
    /**
     * Returns null only when setup throws, for example on a null handler map. The socket is bound
     * later on the listener thread, so a port already in use is only logged there and a server
     * object is still returned.
     */
    public static HttpFileServer create(int port, Map<String, HttpRequestHandler> handler) {
    	HttpFileServer f = new HttpFileServer();
    	try {
			f.setup(port, handler);
		} catch (Exception e) {
			e.printStackTrace();
			f = null;
		}
        return f;
    }
    
    /**
     * Clears the loop flag, closes the server socket so a blocked accept returns, interrupts the
     * thread, then waits at most 10 seconds for it to finish.
     */
    public void exit() {
    	mRunning = false;    	
        try {
        	if (mServerSocket != null) {
        		mServerSocket.close();
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        mServerThread.interrupt();
        try {
        	mServerThread.join(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    private void setup(int port, Map<String, HttpRequestHandler> handler) throws Exception {
        if (port != -1) {
        	mPort = port;
        }

    	mServerTask = new Runnable() { 
	        public void run() { 
	        	/* 创建一个ServerSocket，用于监听客户端Socket的连接请求 */     
	        	try {
					mServerSocket = new ServerSocket();    
					mServerSocket.setReuseAddress(true); 
					mServerSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), mPort));
		            while(mRunning) {    
		                Socket accept = null;
		                try {
		                	/* 采用循环不断接受来自客户端的请求，每当接受到一个客户端Socket的请求，服务器端也对应产生一个Socket */  
		                	accept = mServerSocket.accept(); 
		                	
		                	accept.setKeepAlive(true);
		                	// 10 * 60 * 1000 = 600,000 ms, so a read idles at most ten minutes.
		                	accept.setSoTimeout(10 * 60 * 1000);
		                	new HttpThread(mHttpContext, mHttpService, accept).start();
		                } catch (SocketTimeoutException e) {
		                	Log.e(TAG, "======SocketTimeoutException=======");
		                	e.printStackTrace();
		                } catch (IOException e) {
		                	e.printStackTrace();
		                	if (accept != null) {
		                		try {
		                			accept.close();
		                		} catch (IOException ce) {
		                			ce.printStackTrace();
		                		}
		                	}
		                	// When exit closes the server socket, accept throws and this check
		                	// ends the loop. Other IO errors only drop that connection and keep
		                	// listening.
		                	if (mServerSocket.isClosed()) {
		                		break;
		                	}
		                }
		            }
		            mServerSocket.close();
				} catch (SocketException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	Log.e(TAG, "http server loop exited!");
	            mRunning = false;
	        }    
	    };
	    
    	// Set up HTTP protocol processor for incoming connections
        mHttpContext = new BasicHttpContext();

    	// The processor has no interceptors, so no standard response headers are added on the
    	// handlers' behalf.
    	BasicHttpProcessor oprocessor = new BasicHttpProcessor();
    	mHttpService = new HttpService(oprocessor,
    			new DefaultConnectionReuseStrategy(),
    			new DefaultHttpResponseFactory());

    	// Set up request handlers
    	HttpRequestHandlerRegistry oregistry = new HttpRequestHandlerRegistry();
    	for (Map.Entry<String, HttpRequestHandler> entry : handler.entrySet()) {
    		oregistry.register(entry.getKey(), entry.getValue());
    	}
    	mHttpService.setHandlerResolver(oregistry);

	    // The thread starts only after mHttpService and mHttpContext are assigned, so the first
	    // connection never sees them null.
	    mServerThread = new Thread(mServerTask);
		mServerThread.start();
    }
  
    /**
     * 处理单个客户端连接。
     */
    private final class HttpThread extends Thread { 
        private HttpContext mContext;
        private HttpService mService; 
        private Socket mSocket;
        private int mId;

    /**
     * 构造函数 
     * @param context
     * @param service
     * @param socket
     */
    public HttpThread(HttpContext context,
                HttpService service, Socket socket) {
        mContext = context;
        mService = service; 
        mSocket = socket;
        
        synchronized(HttpFileServer.class) {
            // ID is static, so it is incremented under the class lock to give each connection
            // thread a distinct number.
            mId = ID++;
        }
    }

        /**
         * @see Thread#run()
         */
        @Override
        public void run() {
            DefaultHttpServerConnection con = null;
            try {
                con = new DefaultHttpServerConnection();
                HttpParams params = new BasicHttpParams();
                // HTTP/1.1, Nagle's delay off, and a ten-minute read timeout matching the one set
                // on the socket.
                params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        		params.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);    		
        		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10*60*1000);
        		params.setIntParameter(CoreConnectionPNames.SO_LINGER, 10*60*1000);
                mSocket.setSoTimeout(10*60*1000);
                con.bind(mSocket, params);

                Log.e(TAG, "accept an connection, process it, thread: " + mId);
                // Handles one request and its response; the connection is then closed, so a client
                // has to reconnect for each further request.
                mService.handleRequest(con, mContext);
            } catch (IOException e) {
                Log.e(TAG, "io exception");
                e.printStackTrace();
            } catch (HttpException e) {
                Log.e(TAG, "http exception");
                e.printStackTrace();
            } finally {
                try {
                    if(con != null) {
                        con.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // If con.close already closed the socket, closing it again has no further effect; this
            // also covers a failure before bind ran.
            try {
                if(mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) { 
                e.printStackTrace();
            }
            
            Log.e(TAG, "accept an connection, process complete");
        }
    }
    
}
