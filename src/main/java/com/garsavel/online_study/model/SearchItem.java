/*
 * A search key made of keyword text and a page number, with value-based equals and hashCode for
 * use in hashed collections. Both methods require a non-null keywords value.
 */
package com.garsavel.online_study.model;

/**
 * 搜索项，包括词汇和页码。
 *
 */
public class SearchItem {
	private String keywords;
	private int pageNum;


	public SearchItem(){}
	
	public SearchItem(String keywords, int pageNum) {
		super();
		this.keywords = keywords;
		this.pageNum = pageNum;
	}


	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		if(!(obj instanceof SearchItem)){
			return false;
		}
		
		SearchItem item = (SearchItem)obj;
		// Two items are equal only if both the keyword text and the page match.
		return this.keywords.equals(item.keywords) && this.pageNum == item.pageNum;
	}


	@Override
	public int hashCode() {
		// Example: keywords "a" (hash 97) and page 2 give 17*31+97 = 624, then 624*31+2 = 19346.
		int result = 17;
		result = 31 * result + keywords.hashCode();
		result = 31 * result + pageNum;
		return result;
	}


	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public int getPageNum() {
		return pageNum;
	}
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
	
	
	
}
