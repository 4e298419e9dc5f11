/*
 * A serializable book record built from the server's JSON. build reads the fields, endBuild
 * derives the icon URL and icon cache path, and getJSONString writes the fields back under the
 * same keys, leaving out the derived ones. equals and hashCode go by mId.
 */
package com.garsavel.online_study.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BookItem implements Serializable {
	private static final long serialVersionUID = 8391511662727901603L;

	//书唯一标识
	public String mId = null;
	//书名
	public String mName = null; 
	//科目名
	public String mSubject = null;
	//年级名
	public String mGradeTerm = null;
	//出版社
	public String mPublishing = null;
	//书简介
	public String mIntro = null;
	//图标文件md5
	public String mIconChecksum = null;
	//创建日期
	public String mMakeDate = null;
	//图标下载url
	public String mIconUrl = null;
	//添加到收藏的时间
	public String mFavTime = null;
	//本地资源服务器路径
	public String mLocalPath = null;
	//网络资源服务器路径
	private String mWebResPath = null; 
	//图标本地缓存路径
	public String mIconCachePath = null;
	
	/**
	 * Nine keys are required, and a missing one throws JSONException. fav_time and local_path are
	 * optional and stay null when absent.
	 */
	public static BookItem build(JSONObject jsonObj) throws JSONException
	{
		BookItem bookItem = new BookItem(); 
		bookItem.mId = jsonObj.getString("id");
		bookItem.mName = jsonObj.getString("book_name");
		bookItem.mSubject = jsonObj.getString("subject");
		bookItem.mGradeTerm = jsonObj.getString("grade_term");
		bookItem.mPublishing = jsonObj.getString("publishing");
		bookItem.mIntro = jsonObj.getString("book_intro");
		bookItem.mIconChecksum = jsonObj.getString("icon_checksum");
		bookItem.mMakeDate = jsonObj.getString("make_date");
		bookItem.mWebResPath = jsonObj.getString("res_path");
		
		if(jsonObj.has("fav_time"))
		{
			bookItem.mFavTime = jsonObj.getString("fav_time"); 
		}
		if(jsonObj.has("local_path"))
		{
			bookItem.mLocalPath = jsonObj.getString("local_path");
		}

		bookItem.endBuild();
		return bookItem;
	}

	public static BookItem build(String jsonText) throws JSONException
	{
		if(TextUtils.isEmpty(jsonText))
			return null;
		JSONObject jsonObj = new JSONObject(jsonText);
		return build(jsonObj);
	}
	
	public void endBuild()
	{
		if(!TextUtils.isEmpty(mWebResPath))
		{
			// mIconUrl stays null when res_path is empty. For example, a res_path R and id 1234567
			// give R&name=1234567.jpg.
			mIconUrl = mWebResPath + "&name=" + mId + ".jpg";
		}
		
		// The cache path nests by the first three characters of the id and then its fourth, and is
		// keyed by the checksum or, if that is empty, the id. For example, id 1234567 without a
		// checksum gives book/123/4/1234567. An id shorter than four characters throws
		// StringIndexOutOfBoundsException.
		String iconKey = TextUtils.isEmpty(mIconChecksum) ? mId : mIconChecksum;
		mIconCachePath = String.format("book/%s/%s/%s", mId.substring(0, 3), mId.subSequence(3, 4), iconKey);
	}
	
	private JSONObject getJSONObject()
	{
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("id", mId);
			jsonObj.put("book_name", mName);
			jsonObj.put("subject", mSubject);
			jsonObj.put("grade_term", mGradeTerm);
			jsonObj.put("publishing", mPublishing);
			jsonObj.put("book_intro", mIntro);
			jsonObj.put("icon_checksum", mIconChecksum);
			jsonObj.put("make_date", mMakeDate);
			jsonObj.put("res_path", mWebResPath);
			// Optional keys are written only when set, matching what build accepts.
			if(mFavTime != null)
			{
				jsonObj.put("fav_time", mFavTime);
			}
			if(mLocalPath != null)
			{
				jsonObj.put("local_path", mLocalPath);
			}
			return jsonObj;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getJSONString()
	{
		JSONObject jsonObj = getJSONObject();
		if(jsonObj != null)
		{
			return jsonObj.toString();
		}
		return null;
	}
	
	public boolean isLocalBook()
	{
		return !TextUtils.isEmpty(mLocalPath);
	}
	
	@Override
	public String toString() {
		return "BookItem [mId=" + mId + ", mName=" + mName + ", mSubject=" + mSubject + ", mGradeTerm=" + mGradeTerm
				+ ", mPublishing=" + mPublishing + ", mIntro=" + mIntro + ", mIconChecksum=" + mIconChecksum
				+ ", mMakeDate=" + mMakeDate + ", mIconUrl=" + mIconUrl + ", mFavTime=" + mFavTime + ", mLocalPath="
				+ mLocalPath + ", mWebResPath=" + mWebResPath + ", mIconCachePath=" + mIconCachePath + "]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BookItem bookItem = (BookItem) o;
		// Below KitKat this branch is skipped, so two distinct objects never compare equal there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Objects.equals(mId, bookItem.mId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return mId == null ? 0 : mId.hashCode();
	}

}
