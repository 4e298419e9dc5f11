/*
 * Static helpers for file names and storage: extension and base-name splitting, extension filters
 * that decide which files each list shows, storage and package checks, and a reflection lookup of
 * the SD card root.
 */
package com.garsavel.mskt.filelist.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class Util {

    private static final String TAG = "Util";
    private static final boolean DEBUG = true;

    public static void LOG(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    /**
     * Takes text after the last dot, so "a.tar.gz" gives "gz"; no dot or null input gives "".
     */
    public static String getExtFromFilename(String filename) {
        if (filename != null) {
            int dotPosition = filename.lastIndexOf('.');
            if (dotPosition != -1) {
                return filename.substring(dotPosition + 1, filename.length());
            } else {
                return "";
            }
        }
        return "";
    }

    /**
     * Cuts at the last dot, so "a.tar.gz" gives "a.tar"; a name with no dot gives "" rather than
     * the whole name, and null input throws.
     */
    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return "";
    }

    public static boolean isNormalFile(String filename) {
        return !filename.equals(GlobalConsts.ANDROID_SECURE);
    }

    public static boolean shouldShowFile(String file) {
        return shouldShowFile(new File(file));
    }

    /**
     * Matching is done on the lower-cased name only, so "CLIP.MP4" passes while directories or
     * path parts are not considered.
     */
    public static boolean shouldShowFile(File file) {
        String filename = file.getName().toLowerCase();
        return (filename.endsWith(".swf") ||
                filename.endsWith(".mp4") ||
                filename.endsWith(".avi")||
                filename.endsWith(".mskt"));
    }

    /**
     * Unlike shouldShowFile, this checks the whole lower-cased string passed in, not just the last
     * path segment.
     */
    public static boolean shouldShowFDFile(String file) {
        String filename = file.toLowerCase();
        return (filename.endsWith(".jxw") ||
                filename.endsWith(".jwfd")||
                filename.endsWith(".jxwx"));
    }

    public static boolean shouldShowDDFile(String file) {
        String filename = file.toLowerCase();
        return (filename.endsWith(".jxw") ||
                filename.endsWith(".jwlb")||
                filename.endsWith(".jxwx"));//重点单词lrc
    }

    /**
     * Only the file name is checked: it must end in ".jwar" and contain none of the listed
     * keywords, so a name holding any of them is hidden.
     */
    public static boolean shouldShowJwarFile(String file) {
        File jwar = new File(file);
        String filename = jwar.getName().toLowerCase();
        return (!filename.contains("初中") &&
                !filename.contains("七年级") &&
                !filename.contains("八年级") &&
                !filename.contains("九年级") &&
                !filename.contains("数学") &&
                !filename.contains("语文") &&
                (filename.endsWith(".jwar")));
    }

    public static boolean isSDCardReady() {
        boolean isSDCardReady = false;

        // Only the MEDIA_MOUNTED state counts; read-only mounts and every other state return
        // false.
        if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED) ) {
            isSDCardReady = true;
        }

        return isSDCardReady;
    }

    /**
     * Despite the name, this just checks that the path exists and is readable, with null returning
     * false.
     */
    public static boolean isMounted(String dirPath) {
        if (dirPath == null) {
            return false;
        }

        File target = new File(dirPath);
        if (target.exists() && target.canRead()) {
            return true;
        }

        return false;
    }

    /**
     * 用于检测当前版本中是否存在某一 package
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }

        boolean avail;
        PackageManager pManager = context.getPackageManager();
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were uninstalled but kept their
            // data, so they count as present too.
            pManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            avail = true;
        } catch (PackageManager.NameNotFoundException e) {
            avail = false;
            e.printStackTrace();
        }

        return avail;
    }

    // 通过反射机制获取SD卡的根目录
    public static String getSDcardDir(Context context) {
        // Uses the hidden StorageManager.getVolumes with VolumeInfo and DiskInfo through
        // reflection, because these are not in the public SDK.
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        String sd = null;
        try {
            Class<?> diskInfoClass = Class
                    .forName("android.os.storage.DiskInfo");
            Method isSdMethod = diskInfoClass.getMethod("isSd");

            Class<?> volumeInfoClass = Class
                    .forName("android.os.storage.VolumeInfo");

            Method volumeGetTypeMethod = volumeInfoClass.getMethod("getType");
            Method getDiskMethod = volumeInfoClass.getMethod("getDisk");
            Field pathField = volumeInfoClass.getDeclaredField("path");

            Method getVolumesMethod = sm.getClass().getMethod("getVolumes");
            List<Object> volumeInfos = (List<Object>) getVolumesMethod
                    .invoke(sm);
            for (int i = 0; i < volumeInfos.size(); i++) {
                Object volumeInfo = volumeInfos.get(i);

                int type = (Integer) volumeGetTypeMethod.invoke(volumeInfo);
                // type 0 is a public volume
                if (type == 0) {
                    Object diskInfo = getDiskMethod.invoke(volumeInfo);

                    // A public volume is accepted only when its backing disk reports isSd, so USB
                    // drives are passed over; the path of the first match is returned.
                    if (diskInfo != null
                            && (Boolean) isSdMethod.invoke(diskInfo)) {
                        return (String) pathField.get(volumeInfo);
                    }
                }
            }

        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Still null here, meaning no SD volume was found or a reflection step failed.
        return sd;
    }
}
