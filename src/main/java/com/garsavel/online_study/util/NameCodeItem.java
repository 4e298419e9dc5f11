/*
 * A serializable name-and-code pair. build fills both from the JSON keys "name" and "code" and
 * throws JSONException if either is missing.
 */
package com.garsavel.online_study.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 〈通用名字与代码表项定义〉
 */
public class NameCodeItem implements Serializable {
	private static final long serialVersionUID = 8391511662727901600L;
    public String mName = null;
    public String mCode = null;
	
	public NameCodeItem() {
	}
	
	public NameCodeItem(String name, String code) {
		mName = name;
		mCode = code;
	}
	
	public static NameCodeItem build(JSONObject jobject) throws JSONException{
		NameCodeItem result = new NameCodeItem();
		
		result.mName = jobject.getString("name");
		result.mCode = jobject.getString("code");
		
		return result;
	}
}
