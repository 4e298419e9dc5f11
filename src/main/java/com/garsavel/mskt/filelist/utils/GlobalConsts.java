/*
 * Shared static paths and key strings; they are mutable fields, and mFlashRoot is read from
 * external storage once when the class loads.
 */
package com.garsavel.mskt.filelist.utils;

import android.os.Environment;

public abstract class GlobalConsts {

    // 系统屏蔽的文件夹
    public static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

    public static String mFlashRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String HOSTORY_FILE = "seach_file";
    public static String SEARCH_KEY = "search_key";
    public static String CATEGORY = "category";
    public static String VideoRoomPath = "/mnt/sdcard/黄冈海淀";
}
