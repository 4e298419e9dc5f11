/*
 * Writes to Android's log under the fixed tag "box". eLength logs long messages in pieces under a
 * given tag.
 */
package com.garsavel.online_study.util;

import android.util.Log;

//测试打印日志
public class MyLog {
	
	//打印
	public static void log(String str){
		Log.d("box", str);
	}
	
	//打印
	public static void loge(String str){
		Log.e("box", str);
	}
	
	//打印
	public static void logw(String str){
		Log.w("box", str);
	}
	
	public static void eLength(String tag, String msg){
		if(tag == null || tag.length() == 0
                || msg == null || msg.length() == 0) return;

        // 3 * 1024 = 3072 characters per piece: a 7000-character message logs as 3072, 3072 and
        // 856. An empty or null tag or message logs nothing.
        int segmentSize = 3 * 1024;
        long length = msg.length();
        
        if (length <= segmentSize ) {// 长度小于等于限制直接打印
        	Log.e(tag, msg);
        }else {
            while (msg.length() > segmentSize ) {// 循环分段打印日志
                String logContent = msg.substring(0, segmentSize);
                msg = msg.substring(segmentSize);
                Log.e(tag, logContent);
            }
            Log.e(tag, msg);// 打印剩余日志
        }

    }
}
