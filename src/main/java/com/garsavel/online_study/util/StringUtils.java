package com.garsavel.online_study.util;

import android.text.TextUtils;

/**
 * Tests on selected text.
 */
public class StringUtils {

    /**
     * True when str is not empty and every character is a digit: "2019" is numeric, "20a" is not.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when str is not empty and holds only punctuation, symbols and white space, Chinese or
     * Western: "，。!?" is marks, "，a" is not.
     */
    public static boolean isMarks(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                return false;
            }
        }
        return true;
    }
}
