/*
 * Talks to the user server for accounts, feedback, favourite books and following lists. Each
 * public method builds a GET query through ask, which names the operation, URL-encodes the
 * parameter values and throws UnknownHostException when no reply comes back. The reply then goes
 * to parseErrorCode for calls that only report status, to parseBookList or parseUserList for
 * lists, or is copied into a UserInfo. WebService exposes these methods through static wrappers of
 * the same name.
 */
package com.garsavel.online_study.service;

import android.net.Uri;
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
	 * Builds one UserInfo for each element of a JSON array. Gives null for empty text, for text
	 * that is not an array, or when any element is not an object, so one bad element discards the
	 * whole list. An empty array [] gives an empty list, not null.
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
	 * Books come back as the entries BookItem.build reads; null for empty input or any
	 * JSONException, as parseUserList.
	 */
	private static ArrayList<BookItem> parseBookList(String strBookArr)
	{
		if(!TextUtils.isEmpty(strBookArr))
		{
			try
			{
				JSONArray jsonArray = new JSONArray(strBookArr);
				ArrayList<BookItem> bookList = new ArrayList<BookItem>();
				for(int i = 0; i < jsonArray.length(); i++)
				{
					// BookItem.build throws JSONException when a required key is missing, so one
					// incomplete book nulls the whole list. Errors from endBuild, such as an id
					// that is too short, are not caught here.
					bookList.add(BookItem.build(jsonArray.getJSONObject(i)));
				}
				return bookList;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	// 用户服务器: every call is a GET of op with its parameters; WebService adds this device's dev=.
	private static final String USER_URL = "http://web.example/app/user.php?op=";

	/**
	 * The server's reply to op with these name/value pairs. A server that cannot be reached
	 * (getRemoteRequest gives null) counts as an unknown host, which the callers report as -102.
	 */
	private static String ask(String op, String... nameValues) throws UnknownHostException
	{
		StringBuilder url = new StringBuilder(USER_URL).append(op);
		// Arguments are read as name, value pairs. A trailing name without a value is ignored, a
		// null value is sent empty, and only values are encoded. For example, ask("login", "name",
		// "a b", "passwd", "x") requests op=login&name=a%20b&passwd=x, and appendUrl then adds
		// &dev=<id>.
		for(int i = 0; i + 1 < nameValues.length; i += 2)
		{
			String value = (nameValues[i + 1] == null) ? "" : nameValues[i + 1];
			url.append('&').append(nameValues[i]).append('=').append(Uri.encode(value));
		}
		String reply = getRemoteRequest(url.toString());
		if(reply == null)
		{
			throw new UnknownHostException(USER_URL + op);
		}
		return reply;
	}

	public static int register(String userName, String passwd, String accessToken, String[] thirdTokenArray) throws UnknownHostException
	{
		// A null array is sent as an empty third value; otherwise the tokens are comma-joined, so
		// {"a","b"} becomes a,b.
		String thirdTokens = (thirdTokenArray == null) ? "" : TextUtils.join(",", thirdTokenArray);
		return parseErrorCode(ask("register", "name", userName, "passwd", passwd, "token", accessToken, "third", thirdTokens));
	}

	public static int modifyUserInfo(String userName, String devId, UserInfo userInfo) throws UnknownHostException
	{
		// userInfo must not be null, and a sex of 0 is sent as an empty value. Because dev is
		// passed explicitly, the URL already contains dev= and appendUrl leaves it alone, so devId
		// is sent rather than this device's id.
		String sex = (userInfo.mSex == 0) ? "" : String.valueOf(userInfo.mSex);
		return parseErrorCode(ask("modify_info", "name", userName, "dev", devId, "nickname", userInfo.mNickname,
				"sex", sex, "head", userInfo.mHeadType));
	}

	/** On success the reply's head, nickname and sex are copied into userInfo. */
	public static int getUserInfo(String userId, UserInfo userInfo) throws UnknownHostException
	{
		String reply = ask("user_info", "name", userId);
		int error = parseErrorCode(reply);
		if(error == ERROR_SUCCESS && userInfo != null)
		{
			// The reply is parsed a second time, into a map for UserInfo.build. A null userInfo is
			// allowed and only skips the copy.
			userInfo.copyExtra(UserInfo.build(parseJSONText(reply)));
		}
		return error;
	}

	public static int modifyPasswd(String userName, String oldPasswd, String newPasswd) throws UnknownHostException
	{
		return parseErrorCode(ask("modify_passwd", "name", userName, "passwd", oldPasswd, "new_passwd", newPasswd));
	}

	public static int forgotPasswd(String accessToken) throws UnknownHostException
	{
		return parseErrorCode(ask("forgot_passwd", "token", accessToken));
	}

	public static int login(String userName, String passwd) throws UnknownHostException
	{
		return parseErrorCode(ask("login", "name", userName, "passwd", passwd));
	}

	public static int suggest(String suggestion, String mobile) throws UnknownHostException
	{
		return parseErrorCode(ask("suggest", "text", suggestion, "mobile", mobile));
	}

	/** Null when the reply is not a JSON array. */
	public static ArrayList<JSONObject> getSuggestionList(String mobile, String devId) throws UnknownHostException
	{
		try
		{
			// As in modifyUserInfo, the explicit dev value keeps appendUrl from adding this
			// device's id.
			JSONArray jsonArray = new JSONArray(ask("suggestions", "mobile", mobile, "dev", devId));
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();
			for(int i = 0; i < jsonArray.length(); i++)
			{
				list.add(jsonArray.getJSONObject(i));
			}
			return list;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<BookItem> getUserBookFavList() throws UnknownHostException
	{
		return parseBookList(ask("fav_list"));
	}

	public static int addUserBookFav(String bookId) throws UnknownHostException
	{
		return parseErrorCode(ask("fav_add", "id", bookId));
	}

	public static int delUserBookFav(String bookId) throws UnknownHostException
	{
		return parseErrorCode(ask("fav_del", "id", bookId));
	}

	public static ArrayList<UserInfo> searchUser(String searchText) throws UnknownHostException
	{
		return parseUserList(ask("search_user", "text", searchText));
	}

	public static int regard(String userName) throws UnknownHostException
	{
		return parseErrorCode(ask("regard", "name", userName));
	}

	public static int cancelRegard(String userName) throws UnknownHostException
	{
		return parseErrorCode(ask("cancel_regard", "name", userName));
	}

	public static ArrayList<UserInfo> getRegardList(String opt, int intPage, int pageSize) throws UnknownHostException
	{
		// The page number and page size are sent as decimal text.
		return parseUserList(ask("regard_list", "name", opt, "page", String.valueOf(intPage), "size", String.valueOf(pageSize)));
	}

	public static ArrayList<UserInfo> getFanList(String opt, int intPage, int pageSize) throws UnknownHostException
	{
		return parseUserList(ask("fan_list", "name", opt, "page", String.valueOf(intPage), "size", String.valueOf(pageSize)));
	}

	public static ArrayList<UserInfo> getTalentList(int intPage, int pageSize) throws UnknownHostException
	{
		return parseUserList(ask("talent_list", "page", String.valueOf(intPage), "size", String.valueOf(pageSize)));
	}
}
