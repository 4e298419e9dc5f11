package com.garsavel.online_study.util;

import android.content.Context;

import java.io.File;

/**
 * Small shared helpers: strings, sizes, times and files.
 */
public class PubFunc {

    /**
     * Removes one c from each end of str, where present: "\"abc\"" gives "abc".
     */
    public static String removeHeadTailChar(String str, char c) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int end = str.length();
        if (end > 0 && str.charAt(0) == c) {
            start = 1;
        }
        if (end > start && str.charAt(end - 1) == c) {
            end--;
        }
        return str.substring(start, end);
    }

    /**
     * Replaces each "\\uXXXX" escape with its character and leaves all other text as it is:
     * "\\u4e2d\\u6587abc" gives "中文abc".
     */
    public static String decodeUnicodeHex(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        int i = 0;
        int len = str.length();
        while (i < len) {
            char ch = str.charAt(i);
            if (ch == '\\' && i + 6 <= len && str.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: keep the text
                }
            }
            sb.append(ch);
            i++;
        }
        return sb.toString();
    }

    /**
     * dp to px for the context's display, rounded.
     */
    public static int dipToPixels(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * "mm:ss.xx" (LRC time) to milliseconds: "01:02.50" gives 62500. Returns 0 for null or text
     * that is not such a time.
     */
    public static int parseLrcTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            String t = time.trim();
            int pos = t.indexOf(':');
            int minutes = pos < 0 ? 0 : Integer.parseInt(t.substring(0, pos));
            float seconds = Float.parseFloat(t.substring(pos + 1));
            return minutes * 60 * 1000 + Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDirs(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirs(child);
                }
            }
        }
        file.delete();
    }
}
