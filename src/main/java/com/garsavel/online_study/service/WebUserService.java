package com.garsavel.online_study.service;

import android.text.TextUtils;

import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.UserInfo;

import java.net.UnknownHostException;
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

	/**
	 * The user server's address and requests are not in the code, so every user call below fails
	 * the way an unreachable server does: UnknownHostException, which the callers report as -102.
	 */
	private static final String NO_SERVER = "user server unknown";

	public static int register(String userName, String passwd, String accessToken, String[] thirdTokenArray) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int modifyUserInfo(String userName, String devId, UserInfo userInfo) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int getUserInfo(String userId, UserInfo userInfo) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int modifyPasswd(String userName, String oldPasswd, String newPasswd) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int forgotPasswd(String accessToken) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int login(String userName, String passwd) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int suggest(String suggestion, String mobile) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<JSONObject> getSuggestionList(String mobile, String devId) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<BookItem> getUserBookFavList() throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int addUserBookFav(String bookId) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int delUserBookFav(String bookId) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<UserInfo> searchUser(String searchText) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int regard(String userName) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static int cancelRegard(String userName) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<UserInfo> getRegardList(String opt, int intPage, int pageSize) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<UserInfo> getFanList(String opt, int intPage, int pageSize) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}

	public static ArrayList<UserInfo> getTalentList(int intPage, int pageSize) throws UnknownHostException
	{
		throw new UnknownHostException(NO_SERVER);
	}
}
