/*
 * Mutable holder for two integers, headnum and endnum, both starting at 0 and changed only through
 * plain setters.
 */
package com.garsavel.online_study.model;

public class HeadEndNum {
    int headnum;
	int endnum;

	public int getHeadnum() {
		return headnum;
	}

	public void setHeadnum(int headnum) {
		this.headnum = headnum;
	}

	public int getEndnum() {
		return endnum;
	}

	public void setEndnum(int endnum) {
		this.endnum = endnum;
	}
}
