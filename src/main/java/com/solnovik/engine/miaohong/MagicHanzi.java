/*
 * Plain data holder for one character's lookup result. It keeps text fields such as pinyin,
 * radical, strokes, explanation, phrases and related words, plus integer ids for animation,
 * picture and sound resources, and an array of MagicTerm phrase entries. MagicHanziEngine.search
 * creates it, sets the character and pinyin, and passes it to native search to fill the rest. dump
 * writes the contents to the error log.
 */
package com.solnovik.engine.miaohong;

import android.util.Log;

public class MagicHanzi {
    private static final String TAG = "MagicHanzi";

    /**
     * 汉字
     */
    public String mHanzi;

    /**
     * 拼音
     */
    public String mPinYin;

    /**
     * 分解拼音，如:哥哥 gē gé
     */
    public String mSplitPinYin;

    /**
     * 偏旁部首
     */
    public String mBushou;

    /**
     * 笔画
     */
    public String mBihua;

    /**
     * 字的结构描述,
     */
    public String mStructure;

    /**
     * 字的解释
     */
    public String mExplain;

    /**
     * 词组
     */
    public String mPhrase;

    /**
     * 字的应用
     */
    public String mAnalysis;

    /**
     * 反义词，如:爱，反义词：怨恨、憎恶
     */
    public String mAntonymy;

    /**
     * 同义词，如:爱，同义词：喜爱、热爱
     */
    public String mSynonymy;

    /**
     * 相似的词，如:也可以说成“喜爱”
     */
    public String mSynAnt;

    /**
     * 词组，带解释
     */
    public MagicTerm[] mTerms;

    /**
     * 描述笔顺的动画
     */
    public int mFlash;

    /**
     * 图片
     */
    public int mPicture;

    /**
     * 发音，可能是多音字
     */
    public int mPinyinSnd;

    /**
     * 组词发音
     */
    public int mSplitPYSnd;

    /**
     * 多音频
     * */
    public int pyVoice;

    /**
     * Joins the character, resource ids and main text fields into one string for a single
     * error-level log entry, then logs mSynAnt and mSynonymy on their own and each term's three
     * fields per index.
     */
    public void dump() {
        String str = "";
        str += "\nmHanzi: " + mHanzi;
        str += "\nmFlash: " + mFlash;
        str += "\nmPicture: " + mPicture;
        str += "\nmPinyinSnd: " + mPinyinSnd;
        str += "\nmSplitPYSnd: " + mSplitPYSnd;
        str += "\nmAnalysis: " + mAnalysis;
        str += "\nmAntonymy: " + mAntonymy;
        str += "\nmBihua: " + mBihua;
        str += "\nmBushou: " + mBushou;
        str += "\nmExplain: " + mExplain;
        str += "\nmPhrase: " + mPhrase;
        str += "\nmPinYin: " + mPinYin;
        str += "\nmSplitPinYin: " + mSplitPinYin;
        str += "\nmStructure: " + mStructure;
        Log.e(TAG, str);
        Log.e(TAG, "\nmSynAnt: " + mSynAnt);
        Log.e(TAG, "\nmSynonymy: " + mSynonymy);

        // mTerms may be null, which skips the loop; each element that is present must be non-null,
        // or reading mTerm throws NullPointerException.
        if (mTerms != null) {
            for (int i = 0; i < mTerms.length; i++) {

                Log.e(TAG, "term[" + i + "].mTerm: " + mTerms[i].mTerm);
                Log.e(TAG, "term[" + i + "].mTermPY: " + mTerms[i].mTermPY);
                Log.e(TAG, "term[" + i + "].mTermSnd: " + mTerms[i].mTermSnd);

            }
        }
    }
}
