/*
 * Table name and column names for a books table; _ID and _COUNT come from BaseColumns.
 */
package com.garsavel.online_study.util;

import android.provider.BaseColumns;

public interface BookContent extends BaseColumns {
	String TB_NAME = "books";
	String COL_NAME = "name";
	String COL_PUBLISH = "publish_company";
	String COL_SIZE = "size";
	String COL_DOWNLOAD_URL = "download_url";
	String COL_IMAGE_URL = "image_url";
}
