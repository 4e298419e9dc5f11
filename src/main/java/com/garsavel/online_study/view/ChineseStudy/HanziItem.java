package com.garsavel.online_study.view.ChineseStudy;

/**
 * One entry of the hanzi study lists: a character (or word) with its pinyin. mMode is 0 for
 * 我会认 (read) and 1 for 我会写 (write); mLang is 0 for hanzi and 1 for english content.
 */
public class HanziItem {
	public String mPinyin;
	public String mHanzi;
	public int mMode;
	public int mLang;

	public HanziItem(String pinyin, String hanzi, int mode, int lang) {
		mPinyin = pinyin;
		mHanzi = hanzi;
		mMode = mode;
		mLang = lang;
	}

	@Override
	public String toString() {
		return "HanziItem{hanzi=" + mHanzi + ", pinyin=" + mPinyin + ", mode=" + mMode + ", lang=" + mLang + "}";
	}
}
