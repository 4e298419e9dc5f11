/*
 * Names the "books" table and its columns; BaseColumns adds the _id column that DbHelper makes the
 * autoincrement primary key.
 */
package com.garsavel.online_study.download;

import android.provider.BaseColumns;

public interface BookContent extends BaseColumns{
    public static final String TB_NAME = "books";
    public static final String COL_NAME = "name";
    public static final String COL_IMAGE_URL = "image_url";
    public static final String COL_PUBLISH = "publish_company";
    public static final String COL_SIZE = "size";
    public static final String COL_DOWNLOAD_URL = "download_url";
}
