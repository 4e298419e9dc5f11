package com.garsavel.online_study.model;

import android.util.Log;

/**
 * Adds repeat rules on top of the sequential player, applied each time a clip ends. Practice mode
 * 2 plays every clip three times before advancing. Cyclical modes 1, 2 and 3 run through the whole
 * list that many times. At the end of each pass the listener gets onCompletion(true), and after
 * the last pass it gets onCompletion(false) and playback stops.
 */
public class KaiKouBaoListenPlayer  extends KaiKouBaoMusicPlayer {

    /**
     * 循环播放模式，用来记录该模式并进入相应的循环播放模式
     */
    private int mCyclicalMode = -1;

    /**
     * 练习模式，用来记录该模式并进入相应的练习模式
     */
    private int mPracticeMode = -1;

    /**
     * 记录当前的循环次数
     */
    private int mCyclicalNum = 1;

    /**
     * 记录强化练习的次数，一句句子为一个循环3次，主要用于强化练习模式
     */
    private int mStrenthPraticeNum = 1;

    private KaiKouBaoListenPlayer.OnListenCompletionListener mOnListenCompletionListener= null;

    /**
     * In practice mode 2, the counter goes from 1 to 2 to 3 while the same index replays. The
     * third completion takes it to 4, which resets it to 1 and advances the index.
     */
    @Override
    public void onCompletion() {
        if (mPracticeMode == 2) {
            Log.d("xzj","---------onCompletion-----mPracticeMode = STRENGTH_PRACTICE_MODE");
            mStrenthPraticeNum++;
            if (mStrenthPraticeNum > 3) {
                mStrenthPraticeNum = 1;
                mCurrentPlayNum++;
            }
        }else{
            mCurrentPlayNum++;
        }
        if (mDataPath != null && mCurrentPlayNum >= mDataPath.size()) {
            if (mCyclicalMode == 1) {
                // mCyclicalNum starts at 1, so this check always holds and mode 1 reports true and
                // then false back to back after one pass.
                mOnListenCompletionListener.onCompletion(true);

                if (mCyclicalNum >= 1) {
                    mOnListenCompletionListener.onCompletion(false);
                    return;
                }
            }else if(mCyclicalMode == 2){
                mOnListenCompletionListener.onCompletion(true);
                if (mCyclicalNum >= 2) {
                    mOnListenCompletionListener.onCompletion(false);
                    return;
                }else {
                    // Rewinding to index 0 before super.onCompletion makes the next pass start at
                    // the first clip.
                    mCurrentPlayNum = 0;
                    mCyclicalNum++;
                }

            }else if(mCyclicalMode == 3){
                mOnListenCompletionListener.onCompletion(true);
                if (mCyclicalNum >= 3) {
                    mOnListenCompletionListener.onCompletion(false);
                    return;
                }else {
                    mCurrentPlayNum = 0;
                    mCyclicalNum ++;
                }
            }
        }

        // With no cyclical mode set, a finished list reaches the base player's end-of-list check,
        // which stops without notifying the listener. In modes 1 to 3 the listener must be set
        // before the list ends.
        super.onCompletion();
    }


    @Override
    public void reSetData() {
        super.reSetData();
        mCyclicalMode = -1;

        mPracticeMode = -1;

        mCyclicalNum = 1;

        mStrenthPraticeNum = 1;
    }



    public int getmCyclicalMode() {
        return mCyclicalMode;
    }

    public void setmCyclicalMode(int mCyclicalMode) {
        this.mCyclicalMode = mCyclicalMode;
        mCyclicalNum = 1;
    }

    public int getmPracticeMode() {
        return mPracticeMode;
    }

    public void setmPracticeMode(int mPracticeMode) {
        this.mPracticeMode = mPracticeMode;
        if (this.mPracticeMode == 2) {
            mStrenthPraticeNum = 1;
        }
    }


    public void setOnListenCompletionListener(OnListenCompletionListener listener) {
        this.mOnListenCompletionListener = listener;
    }

    public interface OnListenCompletionListener {

        public void onCompletion(Boolean isShowResult);
    }

}
