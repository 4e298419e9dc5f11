/*
 * Holds the settings and hooks shared by the click-read playback modes: the context, the repeat
 * count, the English-or-Chinese choice, the voice and text adapters and a completion listener.
 * Subclasses fetch a region's voice and text through getCrVoice and getCrText, which return null
 * while the matching adapter is unset. They call onPlayCompletion when a whole run has ended, so
 * the registered listener receives this object.
 */
package com.garsavel.online_study.view.clickread.typeadapter;

import android.content.Context;
import android.util.Log;

import com.garsavel.online_study.parser.ClickReadParser;
import com.garsavel.online_study.view.clickread.crtextadapter.ClickReadCrTextAdapter;
import com.garsavel.online_study.view.clickread.crvoiceadapter.ClickReadCrVoiceAdapter;

/**
 * @describe: ClickReadBaseType
 */
public abstract class ClickReadBaseType {

    /**
     * 默认朗读次数
     */
    public static final int PLAY_COUNT_DEF = 1;

    private static final String TAG = "ClickReadBaseType";

    /**
     * 上下文对象
     */
    private Context mContext = null;

    /**
     * The subclasses read this only when playVoice starts, so a change applies to the next run,
     * not one already playing. A value of 0 or less makes their index check reject the first
     * repetition.
     */
    private int mPlayCount = PLAY_COUNT_DEF; // 连读时需要

    private boolean mPlayEnVoice = true;  // 是否播放英文朗读 - true：英文朗读 - false：中文朗读

    private ClickReadCrVoiceAdapter mCrVoiceAdapter = null;

    private ClickReadCrTextAdapter mCrTextAdapter = null;

    private OnPlayCompletionListener mOnPlayCompletionListener = null;

    /**
     * 朗读模式完成监听接口
     */
    public interface OnPlayCompletionListener {
        /**
         * 播放语音完成时调用（回调）
         *
         * @param clickReadType 被点击的模式对象
         */
        void onPlayCompletion(ClickReadBaseType clickReadType);
    }

    public ClickReadBaseType(Context context) {
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * 设置朗读次数
     *
     * @param playCount 朗读次数
     */
    public void setPlayCount(int playCount) {
        mPlayCount = playCount;
    }

    /**
     * 获取朗读次数
     *
     * @return 朗读次数
     */
    public int getPlayCount() {
        return mPlayCount;
    }

    /**
     * 设置是否播放英文朗读
     *
     * @param enVoice - true：英文朗读 - false：中文朗读
     */
    public void setPlayEnVoice(boolean enVoice) {
        mPlayEnVoice = enVoice;
    }

    /**
     * 是否播放英文朗读
     *
     * @return - true：英文朗读 - false：中文朗读
     */
    public boolean isPlayEnVoice() {
        return mPlayEnVoice;
    }

    /**
     * 设置朗读语音资源适配器
     */
    public void setCrVoiceAdapter(ClickReadCrVoiceAdapter adapter) {
        mCrVoiceAdapter = adapter;
    }

    /**
     * A null result means there is no voice, and the follow-read mode answers it by playing a
     * default voice.
     */
    protected ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage,
                                                 ClickReadParser.CrRect crRect, boolean enVoice) {
        if (null == mCrVoiceAdapter) {
            Log.i(TAG, "getCrVoice(): null == mCrVoiceAdapter");
            return null;
        }

        return mCrVoiceAdapter.getCrVoice(crPage, crRect, enVoice);
    }

    /**
     * 设置朗读文本资源适配器
     */
    public void setCrTextAdapter(ClickReadCrTextAdapter adapter) {
        mCrTextAdapter = adapter;
    }

    /**
     * Returns null, with a log entry, until setCrTextAdapter has been called.
     */
    protected String getCrText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean enText) {
        if (null == mCrTextAdapter) {
            Log.i(TAG, "getCrText(): null == mCrTextAdapter");
            return null;
        }

        return mCrTextAdapter.getText(crPage, crRect, enText);
    }

    /**
     * 设置播放完成监听接口
     */
    public void setOnPlayCompletionListener(OnPlayCompletionListener listener) {
        mOnPlayCompletionListener = listener;
    }

    /**
     * Subclasses call this after their last repetition, once they have already stopped playback.
     */
    protected void onPlayCompletion() {
        if (null != mOnPlayCompletionListener) {
            mOnPlayCompletionListener.onPlayCompletion(this);
        }
    }

    /**
     * Empty hook: subclasses stop playback and free their players here, then chain to it.
     */
    public void release(){
    }
}
