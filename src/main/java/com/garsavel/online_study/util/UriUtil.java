/*
 * Percent-encodes a string with Uri.encode and also turns apostrophes into %27; null returns null.
 */
package com.garsavel.online_study.util;

import android.net.Uri;

public class UriUtil {
	public static String encode(String url) {
		if(url == null)
			return null;

		return Uri.encode(url).replaceAll("'", "%27");
	}
	public static void main(String[] args) {
		encode("单词记忆");
	}

}
