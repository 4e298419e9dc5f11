/*
 * Describes one downloadable file from the server's check list. build needs all six keys and
 * throws JSONException if any is missing; fsize is read as a long.
 */
package com.garsavel.online_study.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckFileItem
{
	public String name;
	public String version;
	public String intro;
	public String refresh_time;
	public String down_url;
	public long fsize;
	
	public static CheckFileItem build(JSONObject jobj) throws JSONException
	{
		CheckFileItem item = new CheckFileItem();
		item.name = jobj.getString("name");
		item.version = jobj.getString("version");
		item.intro = jobj.getString("intro");
		item.refresh_time = jobj.getString("refresh_time");
		item.down_url = jobj.getString("down_url");
		item.fsize = jobj.getLong("fsize");
		return item;
	}
}
