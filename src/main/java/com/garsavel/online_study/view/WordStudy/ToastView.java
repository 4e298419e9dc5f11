package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
	/**
	 * One Toast is reused so that quick calls change its text instead of queueing new toasts. It
	 * keeps the application Context from the first call.
	 */
	protected static Toast toast = null;
	
	private static long oneTime = 0;
	private static long twoTime = 0;
	private static String oldMsg = null;
	 
	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}
	
	public static void showToast(Context context,String msg) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.show();
			oneTime = System.currentTimeMillis();
		} else {
			twoTime = System.currentTimeMillis();
			if (msg.equals(oldMsg)) {
				if (twoTime - oneTime > 0) {
					toast.show();
				}
			} else {
				// A new message replaces the text of the current toast.
				oldMsg = msg;
				toast.setText(msg);
				toast.show();
			}
		}
		oneTime = twoTime;
	}
}
