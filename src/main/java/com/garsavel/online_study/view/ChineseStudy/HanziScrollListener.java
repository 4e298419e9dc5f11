/*
 * Callback for scroll position changes, given new and old left and top.
 */
package com.garsavel.online_study.view.ChineseStudy;

public interface HanziScrollListener {

	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
