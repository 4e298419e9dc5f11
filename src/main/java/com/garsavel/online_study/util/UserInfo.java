/*
 * Holds a user's login state and profile extras as a serializable object. Two factories fill the
 * profile fields, one from a string map and one from a JSON object, and copyExtra moves those
 * fields between instances.
 */
package com.garsavel.online_study.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Serializable
{
	public static final char MAN = 'M';
	public static final char WOMAN = 'W';
	private static final long serialVersionUID = 8391911602727201693L;

    ////////////////  登录信息  ////////////////////
    /** 姓名或账户名，默认值为"unknownuser" */
	public String mName = "unknownuser";

	/** 登录时用户输入的密码 */
	public String mPasswd = null;

    /** 是否登录了 */
    public boolean mLogined = false;

    //////////////  扩展信息  //////////////////
    /** 性别 */
    public char mSex = 0;

    /** 头像类型 */
    public String mHeadType = null;

    /** 头像路径 */
    public String mHeadPath = null;

    /** 头像图标 */
    public Drawable mHeadIcon = null;

    /**昵称*/
    public String mNickname = null;


	 /**
	  * Copies only sex, head type and nickname; name, password, login flag, head path and icon
	  * stay as they are, and passing self or null does nothing.
	  */
	 public void copyExtra(UserInfo other)
	 {
		 if(this == other || other == null){
	 			return;
	 		}
		 this.mSex = other.mSex;
		 this.mHeadType = other.mHeadType;
		 this.mNickname =other.mNickname;
	 }

    public static UserInfo build(Map<String, String> map)
    {
    	UserInfo userInfo = new UserInfo();
        // headType
        userInfo.mHeadType = map.get("head");
        // nickName
        userInfo.mNickname = map.get("nickname");
        // sex
        String sex = map.get("sex");
        // Keeps only the first character, so "M" or "Man" match MAN, while a missing or empty
        // value leaves 0.
        userInfo.mSex = TextUtils.isEmpty(sex) ? 0 : sex.charAt(0);
        // headIcon
        Bitmap bmp = ImageUtil.zoomBitmap(userInfo.mHeadPath, 50, 50);
        if(bmp != null)
        {
            userInfo.mHeadIcon = new BitmapDrawable(bmp);
        }
       return userInfo;
    }

    /**
     * Unlike the map version, a missing head, nickname or sex key throws JSONException instead of
     * leaving the field null.
     */
    public static UserInfo build(JSONObject json) throws JSONException
    {
    	UserInfo userInfo = new UserInfo();
        // headType
        userInfo.mHeadType = json.getString("head");
        // nickName
        userInfo.mNickname = json.getString("nickname");

        // sex
        String sex = json.getString("sex");
        userInfo.mSex = TextUtils.isEmpty(sex) ? 0 : sex.charAt(0);

        // headIcon
        Bitmap bmp = ImageUtil.zoomBitmap(userInfo.mHeadPath, 50, 50);
        if(bmp != null)
        {
            userInfo.mHeadIcon = new BitmapDrawable(bmp);
        }

       return userInfo;
    }


}
