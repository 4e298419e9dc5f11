/*
 * Forwards token reads and re-login requests to the ILoginService proxy in mLoginService. With no
 * proxy, getToken returns null and reLogin does nothing. A RemoteException from either call is
 * printed and handled the same way.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.RemoteException;

public class LoginWrapper {
	private static final String TAG = "";
	private Context mContext;
	// 服务
	private ServiceConnection mJhtServiceConnection;
	private ILoginService mLoginService;
	public LoginWrapper(Context context) {
		mContext=context;
	}
	public void start() {
		
	}
	/**
	 * 释放资源
	 */
	public void release() {
		synchronized (this) {
			if (null != mLoginService) {
			
				mLoginService = null;
			}
		}
	}
	
	public String getToken() {
		if(mLoginService!=null) {
			try {
				return mLoginService.getToken();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Null means either no proxy is held or the remote call failed.
		return null;
	}
	
	public void reLogin() {
		if(mLoginService!=null) {
			try {
				mLoginService.reLogin();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
