package com.garsavel.online_study.model;

/**
 * One tab of BookStoreSelectTabHorScrollView; the tab shows its name.
 */
public class FilterItem {

    private String mName;

    public FilterItem(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
