/*
 * Plays a region's voice several times in a row. playVoice ends any earlier run, attaches its own
 * listener to the given player and starts repetition 0. Each completion is posted to a Handler,
 * which plays the next repetition or, after the last one, stops and notifies the completion
 * listener. stopVoice drops queued completions and detaches the player, so a stopped run never
 * advances.
 */
package com.garsavel.online_study.view.clickread.typeadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garsavel.online_study.parser.ClickReadParser;
import com.garsavel.online_study.view.clickread.ClickReadDuBase;
import com.garsavel.online_study.view.clickread.ClickReadPlayer;

/**
 * @describe: ClickReadFuBaseType
 */
public class ClickReadFuBaseType extends ClickReadBaseType implements ClickReadDuBase.ClickReadType {

    private static final String TAG = "ClickReadFuBaseType";

    private static final int MSG_PLAY_COMPLETE = 1;

    private int mCount = 0;

    /**
     * Zero-based repetition now playing; the handler compares mIndex + 1 with mCount.
     */
    private int mIndex = 0;

    private ClickReadPlayer mPlayer = null;

    private ClickReadParser.CrVoice mCrVoice = null;

    public ClickReadFuBaseType(Context context) {
        super(context);
    }

    @Override
    public void release() {
        stopVoice();
        super.release();
    }

    @Override
    public void playVoice(ClickReadPlayer player, ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect) {
        stopVoice();

        if (null == player) {
            Log.i(TAG, "playVoice(): null == player");
            return;
        }

        mPlayer = player;
        mPlayer.setPlayerListener(mPlayerListener);

        mCrVoice = getCrVoice(crPage, crRect, isPlayEnVoice());
        Log.i(TAG, "playFVoice(): mCrVoice == " + mCrVoice);
        mCount = getPlayCount();

        playVoiceBase(0);// 连读默认从第一次开始
    }

    @Override
    public void stopVoice() {
        if (null == mPlayer) {
            return;
        }

        // Queued completions are removed before stopping, so none can start another play after the
        // stop.
        removeMsg();
        mPlayer.stop();
        mPlayer.setPlayerListener(null);
        mPlayer = null;
    }

    @Override
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect) {
        return getCrText(crPage, crRect, isPlayEnVoice());
    }

    private void playVoiceBase(int index) {
        // An out-of-range index returns without playing, so no completion follows and the run does
        // not advance.
        if (index < 0 || index >= mCount) {
            Log.i(TAG, "playVoiceBase(): parameter error, index:" + index);
            return;
        }

        // With no voice the index jumps to the last repetition, so the single play of null ends
        // the run. For example, mCount 3 gives mIndex 2; the handler computes 3, which is not
        // below 3, and finishes.
        if(null == mCrVoice){
            mIndex = mCount - 1;
        } else {
            mIndex = index;
        }

        mPlayer.play(mCrVoice);
    }

    private void sendMsg() {
        mHandler.obtainMessage(MSG_PLAY_COMPLETE).sendToTarget();
    }

    private void removeMsg() {
        mHandler.removeMessages(MSG_PLAY_COMPLETE);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_PLAY_COMPLETE == msg.what) {
                // 播放下一次，全部播完则结束
                int nextIndex = mIndex + 1;
                if (nextIndex < mCount) {
                    playVoiceBase(nextIndex);
                } else {
                    // Stopping first leaves the mode idle when the listener runs.
                    stopVoice();
                    onPlayCompletion();
                }
            }
        }
    };

    private ClickReadPlayer.PlayerListener mPlayerListener = new ClickReadPlayer.PlayerListener() {
        @Override
        public void onCompletion() {
            sendMsg();
        }
    };
}
