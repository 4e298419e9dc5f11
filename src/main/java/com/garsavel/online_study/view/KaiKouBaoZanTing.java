package com.garsavel.online_study.view;

/**
 * Holds one static int, starting at 0, shared across the whole process.
 */
public class KaiKouBaoZanTing {
	//定位点
	public static int longTime=0;
}
