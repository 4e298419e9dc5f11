package com.garsavel.online_study.service;

import com.garsavel.online_study.util.CheckFileItem;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Common server calls; the rest is inherited from WebService.
 */
class WebCommonService extends WebService {

	private static final String CHECK_FILES_URL = "http://web.example/app/common.php?op=check_files";

	/**
	 * The server's list of check files, a JSON array of the entries CheckFileItem.build reads; null
	 * when the reply is not one. A server that cannot be reached counts as an unknown host.
	 */
	public static ArrayList<CheckFileItem> getCheckFiles() throws UnknownHostException
	{
		String reply = getRemoteRequest(CHECK_FILES_URL);
		if(reply == null)
		{
			throw new UnknownHostException(CHECK_FILES_URL);
		}
		try
		{
			JSONArray jsonArray = new JSONArray(reply);
			ArrayList<CheckFileItem> list = new ArrayList<CheckFileItem>();
			for(int i = 0; i < jsonArray.length(); i++)
			{
				list.add(CheckFileItem.build(jsonArray.getJSONObject(i)));
			}
			return list;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
