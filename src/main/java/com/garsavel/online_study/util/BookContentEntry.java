/*
 * Holds one row of a book's menu list: a MenuItem plus a row type (head or normal item) and a
 * subtype. jump is a separate public marker that starts as MENU_ITEM_SUBTYPE_INVALID.
 */
package com.garsavel.online_study.util;

public class BookContentEntry {
	
	public static final int MENU_ITEM_HEAD = 0;
	public static final int MENU_ITEM_TYPE = 1;
	public static final int MENU_ITEM_SUBTYPE_INVALID = -1;
	public static final int MENU_ITEM_SUBTYPE_NORMAL = 0;   
	public static final int MENU_ITEM_SUBTYPE_EXAM = 2;
	public static final int MENU_ITEM_SUBTYPE_JUMP = 1;
	public int jump = MENU_ITEM_SUBTYPE_INVALID;
	 
	//索引对象
	private MenuItem mMenuItem;
	public BookContentEntry(MenuItem menuItem, int type, int subtype) {
		this.mMenuItem = menuItem;
		this.mType = type;
		this.mSubType = subtype;
	}
	//条目类型，0为头，1为正常列表项
	private int mType;
	private int mSubType;
	/**
	 * Leaves type and subtype at 0, which are MENU_ITEM_HEAD and MENU_ITEM_SUBTYPE_NORMAL, and the
	 * menu item null. Subtype has no setter, so only the three-argument constructor can set it.
	 */
	public BookContentEntry() {
		
	}
	
	public MenuItem getmMenuItem() {
		return mMenuItem;
	}
	public void setmMenuItem(MenuItem mMenuItem) {
		this.mMenuItem = mMenuItem;
	}
	public int getmType() {
		return mType;
	}
	public int getmSubType() {
		return mSubType;
	}		
	public void setmType(int mType) {
		this.mType = mType;
	}
	@Override
	public String toString() {
		return "BookContentEntry{" +
				"mMenuItem=" + mMenuItem +
				", mType=" + mType +
				", mSubType=" + mSubType +
				", jump=" + jump +
				'}';
	}
	
}
