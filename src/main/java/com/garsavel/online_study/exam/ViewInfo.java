/*
 * A mutable holder that pairs a View with two ExamLinkView.Item values, a source and a
 * destination; the constructor sets all three and each has a plain getter and setter.
 */
package com.garsavel.online_study.exam;

import android.view.View;

class ViewInfo {

	private View view;
	private ExamLinkView.Item itemSrc;
	private ExamLinkView.Item itemDst;

	public ViewInfo(View view, ExamLinkView.Item itemSrc, ExamLinkView.Item itemDst) {
		this.view = view;
		this.itemSrc = itemSrc;
		this.itemDst = itemDst;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public ExamLinkView.Item getItemSrc() {
		return itemSrc;
	}

	public void setItemSrc(ExamLinkView.Item itemSrc) {
		this.itemSrc = itemSrc;
	}

	public ExamLinkView.Item getItemDst() {
		return itemDst;
	}

	public void setItemDst(ExamLinkView.Item itemDst) {
		this.itemDst = itemDst;
	}
}
