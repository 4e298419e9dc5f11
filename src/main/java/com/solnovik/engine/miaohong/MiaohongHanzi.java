/*
 * Plain data holder for one character's tracing data, filled by native search through
 * MiaoHongEngine.search. The per-stroke arrays (images, sounds, text, order index, point counts)
 * are indexed from 0 to mStrokeCount minus one. The structure arrays are indexed from 0 to
 * mStructureCount minus one, and mStrokes holds values in stroke order. dump logs the counted
 * entries, and toString prints every array whole.
 */
package com.solnovik.engine.miaohong;

import android.util.Log;

import java.util.Arrays;

public class MiaohongHanzi {

    /**
     * Log lines use this tag, not the class name, so log filters must match it.
     */
    private static final String TAG = "HanziItem";

    /**
     * 汉字本身
     * */
    public String mHanzi;

    /**
     * 汉字图片ID
     * */
    public int mImgIdx; //图片id, 输出

    /**
     * 笔画个数
     * */
    public int mStrokeCount; //笔画数

    /**
     * 笔画对应的图片列表
     * */
    public int[] mStrokeImgs; //笔画对应的图片

    /**
     * 笔画对应的声音
     * */
    public int[] mStrokeSounds; //笔画对应音效

    /**
     * 笔画描述
     * */
    public String[] mHanziStrokeText; //笔画说明

    /**
     * 字结构数
     * */
    public int mStructureCount; //结构数

    /**
     * 字结构笔画数
     * */
    public int[] mStructureStrokeCount; //字结构对应笔画数

    /**
     * 字结构描述
     * */
    public String[] mStructureText; //字结构说明

    /**
     * 笔顺索引, 笔顺描述分析
     * */
    public int[] mStrokeOrderIndex;// 笔顺索引

    public int[] mStrokePointCount;// 点个数

    public short[] mStrokes;//按笔顺排列


    public void dump() {
        // Every line goes out at error level.
        Log.e(TAG, "mHanzi: " + mHanzi + ", mImgIdx: " + mImgIdx + ", mStrokeCount: " + mStrokeCount);
        // Assumes each per-stroke array holds at least mStrokeCount items: with mStrokeCount 3 it
        // reads indices 0, 1 and 2 of five arrays, and a shorter or null array throws.
        for (int i = 0; i < mStrokeCount; ++i) {
            Log.e(TAG, "mStrokeImgs[" + i + "]: " + mStrokeImgs[i]);
            Log.e(TAG, "mStrokeSounds[" + i + "]: " + mStrokeSounds[i]);

            Log.e(TAG, "mHanziStrokeText[" + i + "]: " + mHanziStrokeText[i]);

            Log.e(TAG, "mStrokeOrderIndex[" + i + "]: " + mStrokeOrderIndex[i]);
            Log.e(TAG, "mStrokePointCount[" + i + "]: " + mStrokePointCount[i]);
        }
        Log.e(TAG, "mStructureCount: " + mStructureCount);
        // The same rule holds here: both structure arrays need at least mStructureCount items.
        for (int i = 0; i < mStructureCount; ++i) {
            Log.e(TAG, "mStructureStrokeCount[" + i + "]: " + mStructureStrokeCount[i]);
            Log.e(TAG, "mStructureText[" + i + "]: " + mStructureText[i]);
        }
    }

    /**
     * Arrays.toString prints "null" for a null array, so unlike dump this never throws on missing
     * arrays, and it also includes mStrokes.
     */
    @Override
    public String toString() {
        return "MiaohongHanzi{" +
                "mHanzi='" + mHanzi + '\'' +
                ", mImgIdx=" + mImgIdx +
                ", mStrokeCount=" + mStrokeCount +
                ", mStrokeImgs=" + Arrays.toString(mStrokeImgs) +
                ", mStrokeSounds=" + Arrays.toString(mStrokeSounds) +
                ", mHanziStrokeText=" + Arrays.toString(mHanziStrokeText) +
                ", mStructureCount=" + mStructureCount +
                ", mStructureStrokeCount=" + Arrays.toString(mStructureStrokeCount) +
                ", mStructureText=" + Arrays.toString(mStructureText) +
                ", mStrokeOrderIndex=" + Arrays.toString(mStrokeOrderIndex) +
                ", mStrokePointCount=" + Arrays.toString(mStrokePointCount) +
                ", mStrokes=" + Arrays.toString(mStrokes) +
                '}';
    }
}
