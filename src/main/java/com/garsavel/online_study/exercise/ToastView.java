package com.garsavel.online_study.exercise;

import android.content.Context;
import android.widget.Toast;

/**
 * Keeps one shared Toast built from the application context. A repeated message is shown again
 * only when twoTime - oneTime > 0; a new message replaces the text.
 */
public class ToastView{
	protected static Toast toast;
	private static long oneTime=0;
    private static long twoTime=0;
    private static String oldMsg;

	public static void showToast(Context context, String message){
		if(toast==null){
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
			toast.show();
			oneTime=System.currentTimeMillis();
		}else{
			twoTime=System.currentTimeMillis();
            if (message.equals(oldMsg)) {
                if (twoTime - oneTime > 0) {
                    toast.show();
                }
            } else {
                oldMsg = message;
                toast.setText(message);
                toast.show();
            }
		}
		oneTime=twoTime;
	}

	public static void showToast(Context context, int message){
		// Resolves the string resource id and shows it like a text message.
		showToast(context,context.getString(message));
	}
}
