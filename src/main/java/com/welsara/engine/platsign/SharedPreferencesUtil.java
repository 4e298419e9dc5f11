/*
 * Static getters and setters over several SharedPreferences files, each pairing a file name with a
 * key. The generic String, int and long methods share FILE_NAME. Booleans with a caller key use
 * WELCOME_NAME, and each fixed flag has its own file. Every setter commits synchronously except
 * setLongOfBind, which applies in the background.
 */
package com.welsara.engine.platsign;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    /**
     * File behind getString, setString, getInt, setInt, getLong and setLong.
     */
    private static final String FILE_NAME="welcomePage";
    /**
     * Used as a file name, not a key; the key stored inside it is "firstIntoApp".
     */
    public static final String FIRST_INTOAPP="first_intoapp";
    private static final String INTOLANUNCHER_NAME="into_launcher";
    private static final String WELCOME_NAME="welcome_first";
    /**
     * Boolean defValue and value parameters are unboxed for SharedPreferences, so passing null
     * throws NullPointerException.
     */
    public static Boolean getFirstGuide5Boolean(Context context, Boolean defValue) {
        return context.getSharedPreferences("Guide5Boolean", Context.MODE_PRIVATE).getBoolean("guide5_boolean", defValue);
    }
    
    public static void setFirstGuide5Boolean(Context context, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Guide5Boolean", Context.MODE_PRIVATE).edit();
        editor.putBoolean("guide5_boolean", value);
        editor.commit();
    }
    
    /**
     * Guide4Boolean flag. ServiceUrlActivity writes false here when the user accepts with the
     * checkbox ticked.
     */
    public static Boolean getFirstBoolean(Context context, Boolean defValue) {
        return context.getSharedPreferences("Guide4Boolean", Context.MODE_PRIVATE).getBoolean("guide4_boolean", defValue);
    }
    
    public static void setFirstBoolean(Context context, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Guide4Boolean", Context.MODE_PRIVATE).edit();
        editor.putBoolean("guide4_boolean", value);
        editor.commit();
    }
    
    public static Boolean getFirstIntoAppBoolean(Context context, Boolean defValue) {
        return context.getSharedPreferences(FIRST_INTOAPP, Context.MODE_PRIVATE).getBoolean("firstIntoApp", defValue);
    }
    
    public static void setFirstIntoAppBoolean(Context context, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FIRST_INTOAPP, Context.MODE_PRIVATE).edit();
        editor.putBoolean("firstIntoApp", value);
        editor.commit();
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences(WELCOME_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
    
    public static void setBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(WELCOME_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    
    /**
     * Returns false when the flag was never set.
     */
    public static Boolean getSystemIntoBoolean(Context context) {
        return context.getSharedPreferences(INTOLANUNCHER_NAME, Context.MODE_PRIVATE).getBoolean("into_system", false);
    }
    
    public static void setSystemIntoBoolean(Context context, Boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(INTOLANUNCHER_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("into_system", value);
        editor.commit();
    }
    
    /**
     * The short forms default to "" for strings and -1 for int and long. A stored -1 therefore
     * reads the same as a missing key.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
    
    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
    
    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLongOfBind(Context context, long defValue) {
        return context.getSharedPreferences("appgetbind_time", Context.MODE_PRIVATE).getLong("bind_time", defValue);
    }

    /**
     * apply updates memory at once and writes to disk later, unlike the other setters' commit. The
     * Long value is unboxed, so null throws.
     */
    public static void setLongOfBind(Context context, Long value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("appgetbind_time", Context.MODE_PRIVATE).edit();
        edit.putLong("bind_time", value);
        edit.apply();
    }
    
    public static int getInt(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, -1);
    }
    
    public static int getInt(Context context, String key, int defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }
    
    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static long getLong(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, -1);
    }
    
    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
    }
    
    public static void setLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }
 
    /**
     * Returns 0 when nothing was stored.
     */
    public static int getSelectSystem(Context context) {
        return context.getSharedPreferences("SELECT_SYSTEM_VALUE", Context.MODE_PRIVATE).getInt("system_value", 0);
    }

    public static void setSelectSystem(Context context, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences("SELECT_SYSTEM_VALUE", Context.MODE_PRIVATE).edit();
        edit.putInt("system_value", value);
        edit.commit();
    }

 
}
