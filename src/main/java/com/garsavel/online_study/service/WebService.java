/*
 * Gives the app one static entry point to its servers and its local cache files. Raw replies come
 * back as text from getRemoteRequest (GET) or postRemoteRequest (form POST), and both first tag
 * the URL with this device's id through appendUrl. parseJSONText turns a flat JSON reply into a
 * string map, parseErrorCode reads its error field, and getErrorString maps that code to a message
 * from the login_status string array. getLocalRequest and saveLocalRequest read and write whole
 * text files. WebUserService, a subclass, builds its requests on these helpers, and the remaining
 * methods here forward to it, WebCommonService or WebResService.
 */
package com.garsavel.online_study.service;

import android.content.Context;
import android.text.TextUtils;

import com.garsavel.online_study.MyApp;
import com.garsavel.online_study.nearme.gamecenter.R;
import com.garsavel.online_study.util.BookItem;
import com.garsavel.online_study.util.CheckFileItem;
import com.garsavel.online_study.util.ExerciseItem;
import com.garsavel.online_study.util.MenuItem;
import com.garsavel.online_study.util.NameCodeItem;
import com.garsavel.online_study.util.PubFunc;
import com.garsavel.online_study.util.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebService {
	
	public static final String UNKNOWN_USER = "unknownuser";
	// Web服务返回的错误码
	public final static int ERROR_SUCCESS = 0;
	public static final int ERROR_INVALID_PARAM = -1;  //参数非法或为空 
	public static final int ERROR_INVALID_NAME = -2;  //非法的用户名
	public static final int ERROR_INVALID_PASSWD = -3;  //非法的密码 
	public static final int ERROR_NAME_EXISTED = -4;  //用户名已经存在 
	public static final int ERROR_DATABASE_QUERY = -5;  //数据库操作错误 
	public static final int ERROR_CANNOT_DOWNLOAD = -6;  //无法下载 
	public static final int ERROR_MOBILE_EXISTED = -7;  //手机号已经存在

	/**
	 * These codes are produced on the client rather than sent by the server; parseErrorCode
	 * returns ERROR_UNKNOW whenever a reply has no usable error field.
	 */
	public static final int ERROR_UNKNOW = -101;  //未知错误
	public static final int ERROR_UNKNOW_HOST = -102;  //未知主机 

    //读取本地文件内容
	public static String getLocalRequest(String Url) {
		// Reads the file at Url and rejoins its lines with "\n", so an empty file gives "". Any
		// failure to open or read the file gives null rather than partial text. Bytes are decoded
		// with the platform default charset.
		File f = new File(Url);
		StringBuilder data = new StringBuilder();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
			String line = reader.readLine();
			while (line != null) {
				data.append(line);
				line = reader.readLine();
				// The newline is appended after the next line has been fetched, but once for each
				// line read, so the last line gets one too: a file holding "a" comes back as
				// "a\n".
				data.append("\n");
			}
		}
		catch (Exception e) {
			return null;
		}
		finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Returning from the finally block replaces the result, so a failed close
                    // turns even a complete read into null.
                    return null;
                }
            }
		}
		return data.toString();
	}

	/**
	 * Creates the parent directories, then overwrites fileName with Text's bytes in the platform
	 * default charset. Errors are printed, not thrown. A directory failure, including a bare file
	 * name whose getParentFile is null, is caught and the write is still attempted, so callers
	 * cannot tell whether the save succeeded.
	 */
	public static void saveLocalRequest(String fileName, String Text) {
		File file = new File(fileName);
		File dirs = file.getParentFile();

		try {
			dirs.mkdirs();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);

			out.write(Text.getBytes());
			out.flush();
			out.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds dev=<Android device id> as a query parameter, joined with & when the URL already has a
	 * ? and with ? otherwise. A URL that already contains "dev=" anywhere is returned unchanged,
	 * which lets callers such as WebUserService.modifyUserInfo send their own dev value. For
	 * example, a.php?op=x becomes a.php?op=x&dev=<id>. The id is inserted without URL encoding.
	 */
	private static String appendUrl(String url){
		String deviceId = MyApp.getAndroidDeviceID();
		
		if(!url.contains("dev="))
		{
			StringBuilder urlBuilder = new StringBuilder(url);
			if(url.contains("?"))
			{
				urlBuilder.append("&dev=");
				urlBuilder.append(deviceId);
			}
			else
			{
				urlBuilder.append("?dev=");
				urlBuilder.append(deviceId);
			}
			url = urlBuilder.toString();
		}
		return url;
	}
    //远程同步获取网络请求getRemoteRequest
	public static String getRemoteRequest(String url) throws UnknownHostException {
        //构造请求
		url = appendUrl(url);
		// Each call uses a new client, and the finally block shuts its connection manager down, so
		// nothing is reused between requests.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		try {
		     //执行请求
		     HttpResponse httpResponse = httpClient.execute(httpRequest);
		     
		     // Any HTTP status is accepted here, and the body is returned whatever the code. Each
		     // line gets a trailing "\n", as in getLocalRequest, and the bytes are read in the
		     // platform default charset.
		     HttpEntity entity = httpResponse.getEntity();
		     BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
		     StringBuffer strbuf = new StringBuffer();
		     String textline;
		     while((textline = reader.readLine()) != null){
			        strbuf.append(textline);
			        strbuf.append("\n");
		     }//while
		     
		     reader.close();
		     
		     return strbuf.toString();
		}
		catch(UnknownHostException e)
		{
			// Only an unknown host reaches the caller as an exception. Every other failure,
			// including an I/O error partway through the read, is printed and turned into null.
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}//getRemoteRequest()
    
	/**
	 * Sends paramsList as a UTF-8 form body, with no body when it is null, and returns the
	 * response text only for HTTP 200. Any other status or any exception, an unknown host
	 * included, yields null, so unlike getRemoteRequest this method never throws.
	 */
	public static String postRemoteRequest(String url,List<NameValuePair> paramsList) {
		url = appendUrl(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost=new HttpPost(url);
			if(paramsList!=null){
				httpPost.setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int resCode = httpResponse.getStatusLine().getStatusCode();
			if(resCode == HttpStatus.SC_OK){
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Splits a flat JSON object into a key/value map by matching text rather than by using a JSON
	 * parser. Only the part between the first { and the last } is kept. It is cut at every
	 * comma-quote, and each piece is cut at ": with only the first two parts kept. Pieces without
	 * ": are dropped, a repeated key keeps its last value, and the LinkedHashMap keeps the reply's
	 * order. Null or empty text gives null.
	 */
	public static HashMap<String, String> parseJSONText(String jsonText)
	{
		if(TextUtils.isEmpty(jsonText))
		{
			return null;
		}
		
		int pos1 = jsonText.indexOf('{');
		int pos2 = jsonText.lastIndexOf('}');
		// indexOf already gives -1 when there is no {, so the substring then starts at 0; with no
		// }, it runs to the end. A } that comes before the first { makes substring throw
		// StringIndexOutOfBoundsException.
		if(pos1 < 0)
		{
			pos1 = -1;
		}
		if(pos2 < 0)
		{
			pos2 = jsonText.length();
		}
		HashMap<String, String> hm = new LinkedHashMap<String, String>();
		jsonText = jsonText.substring(pos1+1, pos2);
		// For example, {"error":-4,"msg":"x"} leaves "error":-4,"msg":"x". That splits into
		// "error":-4 and msg":"x", and then into "error / -4 and msg / "x", before the quote
		// trimming and PubFunc.decodeUnicodeHex.
		String[] items = jsonText.split(",\"");
		for(String item : items)
		{
			String[] nameValue = item.split("\":");
			if(nameValue.length >= 2)
			{
				nameValue[0] = PubFunc.removeHeadTailChar(nameValue[0], '"');
				nameValue[1] = PubFunc.removeHeadTailChar(nameValue[1], '"');
				nameValue[1] = PubFunc.decodeUnicodeHex(nameValue[1]);
				hm.put(nameValue[0], nameValue[1]);
			}
		}
		return hm;
	}
	
	/**
	 * Returns the reply's error value as an int, or ERROR_UNKNOW (-101) when the text is empty or
	 * has no non-empty error entry. The text is cut at the last }, so the trailing newline that
	 * getRemoteRequest adds never reaches the value. A value that is not a decimal integer throws
	 * NumberFormatException out of this method.
	 */
	public static int parseErrorCode(String jsonText)
	{
		HashMap<String, String> hm = parseJSONText(jsonText);
		if(hm != null)
		{
			String strErrorCode = hm.get("error");
			if(!TextUtils.isEmpty(strErrorCode))
			{
				return Integer.valueOf(strErrorCode);
			}
		}
		return ERROR_UNKNOW;
	}
	
	/**
	 * Maps a code to an entry of the login_status array. Codes 0 to -6 take indexes 0 to 6 in
	 * order, ERROR_UNKNOW_HOST takes 8 and ERROR_MOBILE_EXISTED takes 9. Every other code,
	 * ERROR_UNKNOW included, falls to 7. Index 9 must exist, or ERROR_MOBILE_EXISTED throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getErrorString(Context ctx, int errorCode)
	{
		String[] strArray = ctx.getResources().getStringArray(R.array.login_status);
		String errorStr = "";
		switch(errorCode)
		{
		case ERROR_SUCCESS:
			errorStr = strArray[0];
			break;
		case ERROR_INVALID_PARAM:
			errorStr = strArray[1];
			break;
		case ERROR_INVALID_NAME:
			errorStr = strArray[2];
			break;
		case ERROR_INVALID_PASSWD:
			errorStr = strArray[3];
			break;
		case ERROR_NAME_EXISTED:
			errorStr = strArray[4];
			break;
		case ERROR_DATABASE_QUERY:
			errorStr = strArray[5];
			break;
		case ERROR_CANNOT_DOWNLOAD:
			errorStr = strArray[6];
			break;
		case ERROR_UNKNOW_HOST:
			errorStr = strArray[8];
			break;
		case ERROR_MOBILE_EXISTED:
			errorStr = strArray[9];
			break;
		default:
			errorStr = strArray[7];
			break;
		}
		return errorStr;
	}
	
	/**
	 * Each method from here on passes its arguments unchanged to WebUserService, WebCommonService
	 * or WebResService and returns that method's result. Their behaviour, including any
	 * UnknownHostException, is defined there.
	 */
	public static int register(String userName, String passwd, String accessToken, String[] thirdTokenArray)
		throws UnknownHostException
	{
		return WebUserService.register(userName, passwd, accessToken, thirdTokenArray);
	}
	public static int modifyUserInfo(String userName, String devId, UserInfo userInfo) throws UnknownHostException
	{
		return WebUserService.modifyUserInfo(userName, devId, userInfo);
	}
	
	public static int getUserInfo(String userId, UserInfo userInfo) throws UnknownHostException
	{
		return WebUserService.getUserInfo(userId, userInfo);
	}
	
	public static int modifyPasswd(String userName, String oldPasswd, String newPasswd) throws UnknownHostException
	{
		return WebUserService.modifyPasswd(userName, oldPasswd, newPasswd);
	}
	
	public static int forgotPasswd(String accessToken) throws UnknownHostException
	{
		return WebUserService.forgotPasswd(accessToken);
	}
	
	public static int login(String userName, String passwd) throws UnknownHostException
	{
		return WebUserService.login(userName, passwd);
	}
	
	public static int suggest(String suggestion, String mobile) throws UnknownHostException
	{
		return WebUserService.suggest(suggestion, mobile);
	}
	
	public static ArrayList<JSONObject> getSuggestionList(String mobile, String devId) throws UnknownHostException
	{
		return WebUserService.getSuggestionList(mobile, devId);
	}
	
	public static ArrayList<BookItem> getUserBookFavList() throws UnknownHostException
	{
		return WebUserService.getUserBookFavList();
	}
	
	public static int addUserBookFav(String bookId) throws UnknownHostException 
	{
		return WebUserService.addUserBookFav(bookId);
	}
	
	public static int delUserBookFav(String bookId) throws UnknownHostException
	{
		return WebUserService.delUserBookFav(bookId);
	}
	
	/**
	 * 搜索用户
	 * @param searchText
	 */
	
	public static ArrayList<UserInfo> searchUser(String searchText) throws UnknownHostException
	{
		return WebUserService.searchUser(searchText);

	}
	
	/**
	 * 关注用户
	 * @param userName
	 * @throws UnknownHostException 
	 */
	
	public static int regard(String userName) throws UnknownHostException
	{
		return WebUserService.regard(userName);

	}
	
	/**
	 * 取消关注
	 * @param userName
	 * @throws UnknownHostException 
	 */
	
	public static int cancelRegard(String userName) throws UnknownHostException
	{
		return WebUserService.cancelRegard(userName);

	}
	
	
	/**
	 * 获取关注列表
	 * @param opt
	 * @param intPage
	 * @param pageSize
	 * @throws UnknownHostException 
	 */
	public static ArrayList<UserInfo> getRegardList(String opt,int intPage,int pageSize) throws UnknownHostException
	{
		return WebUserService.getRegardList(opt,intPage,pageSize);

	}
	
	/**
	 * 获取粉丝列表
	 * @param opt
	 * @param intPage
	 * @param pageSize
	 * @throws UnknownHostException
	 */
	public static ArrayList<UserInfo> getFanList(String opt,int intPage,int pageSize) throws UnknownHostException
	{
		return WebUserService.getFanList(opt,intPage,pageSize);

	}
	
	/**
	 * 获取达人列表
	 * @param intPage
	 * @param pageSize
	 * @throws UnknownHostException
	 */
	public static ArrayList<UserInfo> getTalentList(int intPage,int pageSize) throws UnknownHostException
	{
		return WebUserService.getTalentList(intPage, pageSize);

	}
	
	public static ArrayList<CheckFileItem> getCheckFiles() throws UnknownHostException
	{
		return WebCommonService.getCheckFiles();
	}
	public static ArrayList<NameCodeItem> getGradeTermList() throws UnknownHostException
	{
		return WebResService.getGradeTermList();
	}
	
	public static ArrayList<NameCodeItem> getSubjectList() throws UnknownHostException
	{
		return WebResService.getSubjectList();
	}
	
	public static ArrayList<NameCodeItem> getPublishingList() throws UnknownHostException
	{
		return WebResService.getPublishingList();
	}
	
	public static ArrayList<BookItem> getBookList(NameCodeItem gradeTermItem, NameCodeItem subjectItem, NameCodeItem publishingItem) throws UnknownHostException
	{
		return WebResService.getBookList(gradeTermItem, subjectItem, publishingItem);
	}
	
	public static void setLocalPath(String localPath)
	{
		WebResService.setLocalPath(localPath);
	}
	
	public static ArrayList<MenuItem> getBookMenuList(String bookId, int attendudeTest) throws UnknownHostException
	{
		return WebResService.getBookMenuList(bookId, attendudeTest);
	}
	
	public static int getExerciseDetailInfo(ExerciseItem exerciseItem) throws UnknownHostException
	{
		return WebResService.getExerciseDetailInfo(exerciseItem);
	}
	
	public static String getExercisePage(ExerciseItem exerciseItem) throws UnknownHostException
	{
		return WebResService.getExercisePage(exerciseItem);
	}
	
	/**
	 * 本地能力书路径
	 * @param filepath
	 */
	public static boolean isLocalResPath(String filepath){
		return WebResService.isLocalResPath(filepath);
	}
	/**
	 * 本地能力书查找资源
	 * @param filepath
	 */	
	public static byte[] getLocalRes(String filepath){
		return WebResService.getLocalRes(filepath);
	}
	/**
	 * 本地能力书封面
	 * @param imgName
	 */
	public static byte[] getLocalWtbCoverImg(String imgName){
		return WebResService.getLocalWtbCoverImg(imgName);
	}
	/**
	 * 视频url
	 * @param videoId
	 */
	public static String getVideoUrl(String videoId){
		return WebResService.getVideoUrl(videoId);
	}
	
}
