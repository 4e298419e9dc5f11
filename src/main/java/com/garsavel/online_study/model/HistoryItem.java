/*
 * Holds one search-history entry: its id, keyword, add time and search type. The static constants
 * name a table and its columns. Through BaseColumns the class also carries the standard _ID and
 * _COUNT column names, so database code can refer to all of them through this class.
 */
package com.garsavel.online_study.model;

import android.provider.BaseColumns;

public class HistoryItem implements BaseColumns {
    public static final String TB_NAME = "histories";
    public static final String KEYWORDS = "keywords";
    public static final String ADD_TIME = "add_time";
    public static final String SEARCH_TYPE = "search_type";

    private long id;

    private String searchKey;
    private String addTime;

    private int searchType;


    public HistoryItem() {}

    /**
     * Leaves id at 0 and addTime null, so those must be set separately.
     */
    public HistoryItem(String key, int type) {
        searchKey = key;
        searchType = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
    
    public int getSearchType() {
    	return searchType;
    }
    
    public void setSearchType(int searchType) {
    	this.searchType = searchType;
    }
}
