/*
 * Reads one value from a JSONObject without throwing. A null object, a missing key or a value that
 * can't be converted gives null, 0 or false. The typed getters follow org.json coercion, so a
 * stored "12" reads as 12 through getInt.
 */
package com.garsavel.online_study.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static Object getValue(JSONObject jobject, String key) {
		if (jobject == null) {
			return null;
		}
		
		try {
			return jobject.get(key);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public static String getString(JSONObject jobject, String key) {
		if (jobject == null) {
			return null;
		}
		
		try {
			return jobject.getString(key);
		} catch (JSONException e) {			
			return null;
		}
	}

	public static int getInt(JSONObject jobject, String key) {
		if (jobject == null) {
			return 0;
		}
		
		try {
			return jobject.getInt(key);
		} catch (JSONException e) {			
			return 0;
		}
	}

	public static boolean getBoolean(JSONObject jobject, String key) {
		if (jobject == null) {
			return false;
		}
		
		try {
			return jobject.getBoolean(key);
		} catch (JSONException e) {			
			return false;
		}
	}
}
