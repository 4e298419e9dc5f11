package com.garsavel.online_study.service;

import com.garsavel.online_study.util.CheckFileItem;

import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Common server calls; the rest is inherited from WebService.
 */
class WebCommonService extends WebService {

	/**
	 * The check-files server's address and request are not in the code, so this fails the way an
	 * unreachable server does.
	 */
	public static ArrayList<CheckFileItem> getCheckFiles() throws UnknownHostException
	{
		throw new UnknownHostException("check-files server unknown");
	}
}
