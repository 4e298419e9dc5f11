/*
 * Bound service that exposes IPlatformService through a binder. Each string getter reads one key
 * from the private "preference" SharedPreferences file on every call, so it returns null for a key
 * that was never written. getFullScreen returns false. The three logged getters write the value or
 * an empty marker to the log before returning it.
 */
package com.welsara.engine.platsign;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

public class PlatformService extends Service {

	private final IPlatformService.Stub mBinder = new IPlatformService.Stub() {
		@Override
		public boolean getFullScreen() throws RemoteException {
			return false;
		}
		@Override
		public String getCertification() {
			return readCertification();
		}

		@Override
		public String getCustomIsbn() throws RemoteException {
			// The preference is read again for the emptiness check, for the log line and for the
			// return value.
			if(!TextUtils.isEmpty(readCustomIsbn())){
				Log.i(TAG, "getCustomIsbn: "+readCustomIsbn());
			}else {
				Log.i(TAG, "getCustomIsbn:空 ");
			}
			return readCustomIsbn();
		}

		@Override
		public String getFlashID() throws RemoteException {
			if(!TextUtils.isEmpty(readFlashID())){
				Log.i(TAG, "getFlashID: "+readFlashID());
			}else {
				Log.i(TAG, "getFlashID:空 ");
			}
			return readFlashID();
		}

		@Override
		public String getSeries() throws RemoteException {
			if(!TextUtils.isEmpty(readSeries())){
				Log.i(TAG, "getSeries: "+readSeries());
			}else {
				Log.i(TAG, "getSeries:空 ");
			}
			return readSeries();
		}

	};
	private static final String TAG = "PlatformService";

	private String readCertification() {
		return getSharedPreferences("preference", MODE_PRIVATE).getString("registMac", null);
	}
	private String readCustomIsbn() {
		return getSharedPreferences("preference", MODE_PRIVATE).getString("customIsbn", null);
	}
	private String readSeries() {
		return getSharedPreferences("preference", MODE_PRIVATE).getString("series", null);
	}
	/**
	 * Reads the key "seris", which is separate from the "series" key behind readSeries.
	 */
	private String readFlashID() {
		return getSharedPreferences("preference", MODE_PRIVATE).getString("seris", null);
	}
	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		stopForeground(true);
	}

	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {
	}

	/**
	 * Returning true makes Android call onRebind, which does nothing here, when clients bind again
	 * after all have unbound.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed, when it was started
	 * rather than only bound.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}


}
