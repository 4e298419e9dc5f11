package com.garsavel.online_study.service;

import android.text.TextUtils;

import com.garsavel.online_study.util.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WebUserService extends WebService {

	/**
	 * Returns null for empty input or any JSONException, even after some users were parsed. The
	 * input "[]" gives an empty list.
	 */
	private static ArrayList<UserInfo> parseUserList(String strUserArr)
	{
		if(!TextUtils.isEmpty(strUserArr))
		{
			try
			{	 
				JSONArray jsonArray = new JSONArray(strUserArr);
				int count = jsonArray.length();
				ArrayList<UserInfo> userInfoList = new ArrayList<UserInfo>();
				for(int i = 0; i < count; i++)
				{
					JSONObject jsonUserInfo = jsonArray.getJSONObject(i);
					UserInfo userInfo = UserInfo.build(jsonUserInfo);
					userInfoList.add(userInfo);
				}
				return userInfoList;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

}
