/*
 * One phrase entry in MagicHanzi.mTerms: the phrase text, its pinyin and an integer sound id.
 */
package com.solnovik.engine.miaohong;

public class MagicTerm {

    /**
     * 词组，如：爱他，您那么爱他吗？
     * */
    public String mTerm;

    /**
     * 词组拼音，如：爱他“ài tā”
     * */
    public String mTermPY;

    /**
     * 词组发音
     * */
    public int mTermSnd;
}
