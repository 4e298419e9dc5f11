/*
 * Binds, by explicit package and class name, to PlatformService and checks it through an OnVerify
 * callback. start registers the connection. When it connects, the IPlatformService proxy is stored
 * and verify reports whether the series is non-empty. The getters forward to the stored proxy with
 * fixed fallbacks, and release unbinds and clears it. The static showDialog posts a non-cancelable
 * alert to the UI thread whose button starts another package's activity and then runs a caller
 * action.
 */
package com.welsara.engine.platsign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

public class PlatSignatureWrapper {
    /**
     * Receives the outcome. It is called with true when the platform service returned a non-empty
     * series, and with false when binding, the remote call or the series check failed.
     */
    public static interface OnVerify {
        void  onError(boolean b);
    };
    private static final String TAG = "PlatSignatureWrapper";
	private Context mContext;
	// 服务
	private IPlatformService mPlatformService;
	private ServiceConnection mJhtServiceConnection;
	public PlatSignatureWrapper(Context context) {
		mContext=context;
	}
	/**
	 * 绑定平台签名服务
	 */
	public void start(final OnVerify verify) {
		// A new connection is created on each start call. Android delivers onServiceConnected on
		// the main thread, so the verify callback runs there too.
		mJhtServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name,
					IBinder boundService) {
				synchronized (this) {
					mPlatformService = IPlatformService.Stub
							.asInterface((IBinder) boundService);
				}
				// 绑定成功
				verify(verify);
			}
			public void onServiceDisconnected(ComponentName name) {
				synchronized (this) {
					mPlatformService = null;
				}
			}
		};
		Intent intent = new Intent();
		intent.setClassName("com.garsavel.online_study.nearme.gamecenter", "com.welsara.engine.platsign.PlatformService");
		boolean bound = mContext.bindService(intent, mJhtServiceConnection,
				Context.BIND_AUTO_CREATE);
		// bindService returns false when the target service can't be found or bound. The callback
		// then gets false, and no connection callback follows.
		if (!bound) {
			verify.onError(false);
		}
	}
	/**
	 * 释放资源
	 */
	public void release() {
		// Unbinds whenever a connection was registered; an IllegalArgumentException from an already
		// dropped binding is only printed.
		synchronized (this) {
			if (null != mJhtServiceConnection) {
				try {
					mContext.unbindService(mJhtServiceConnection);
				} catch (IllegalArgumentException e) {					
					e.printStackTrace();
				}
				mJhtServiceConnection = null;
			}
			mPlatformService = null;
		}
	}
	/**
	 * Back presses and outside touches can't dismiss the dialog, so the positive button is the
	 * only way out. A click first tries to start the named activity in a new task and prints any
	 * failure, then runs action in either case.
	 */
	private static void showDialog(final Context context, String titleEx, String textEx,
			String confirmEx,  final Runnable action) {
		AlertDialog.Builder builder = 
				new AlertDialog.Builder(context);
		
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(textEx);
		builder.setTitle(titleEx);
		builder.setPositiveButton(confirmEx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						try {
							Intent intent = new Intent();
							intent.setClassName("com.garsavel.launcher", "com.garsavel.engine.platsign.MainActivity");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						action.run();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * Hops onto the activity's UI thread, where dialogs must be built. action must be non-null,
	 * since the click handler calls it.
	 */
	public static void showDialog(Activity activity, final String titleEx, final String textEx,
			final String confirmEx, final Runnable action) {
		final Context context = activity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showDialog(context, titleEx, textEx, confirmEx, action);
			}
		});
	}
	/**
	 * Runs right after onServiceConnected stores the proxy. For example, a null or "" series leads
	 * to onError(false), and any other string leads to onError(true).
	 */
	private void verify(final OnVerify verify) {
		if(verify==null) 
			return;
		try {
			String certification = mPlatformService.getSeries();
			if (TextUtils.isEmpty(certification)) {
				verify.onError(false);
			} else {
				verify.onError(true);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
			verify.onError(false);
		}
	}
	/**
	 * Each getter falls back when no proxy is held or the remote call throws. getCustomIsbn,
	 * getFlashID and getSeries fall back to null, getCertification to an empty string and
	 * getFullScreen to true.
	 */
	public String getCustomIsbn() {
		if(mPlatformService!=null) {
			try {
				return mPlatformService.getCustomIsbn();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public String getFlashID() {
		if(mPlatformService!=null) {
			try {
				return mPlatformService.getFlashID();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public String getSeries() {
		if(mPlatformService!=null) {
			try {
				return mPlatformService.getSeries();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public String getCertification() {
		if(mPlatformService!=null) {
			try {
				return mPlatformService.getCertification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	/**
	 * The fallback here is true, while PlatformService itself answers false.
	 */
	public boolean getFullScreen() {
		if(mPlatformService!=null) {
			try {
				return mPlatformService.getFullScreen();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
