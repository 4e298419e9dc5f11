/*
 * Reports each finished clip's index instead of advancing. The caller then picks continueEvaluat,
 * which replays the clip and moves on after every third call, or playNext, which moves on at once.
 * Both replay through reStartReclyPlay and call onPlayFinish once past the list end.
 */
package com.garsavel.online_study.model;

public class KaiKouBaoPlayPlayer extends KaiKouBaoMusicPlayer {

    private int mContinuNum = 0;

    @Override
    public void onCompletion() {
        getmChangeNextCallBack().onOneWordReadComplete(mCurrentPlayNum);
    }

    public void continueEvaluat() {
        mContinuNum++;
        if (mContinuNum >= 3) {
            ++mCurrentPlayNum;
            mContinuNum = 0;
        }
        if (mCurrentPlayNum >= mDataPath.size()) {
            getmChangeNextCallBack().onPlayFinish();
            return;
        }
        reStartReclyPlay();
    }

    public void playNext() {
        if (mContinuNum != 0) {
            mContinuNum = 0;
        }
        ++mCurrentPlayNum;
        if (mCurrentPlayNum >= mDataPath.size()) {
            getmChangeNextCallBack().onPlayFinish();
            return;
        }
        reStartReclyPlay();
    }
}
