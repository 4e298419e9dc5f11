/*
 * Voice adapter that reads the rectangle's DianDu voice set and picks English or Chinese by the
 * flag. It returns null when the rectangle or its set is missing, and the page argument is not
 * used.
 */
package com.garsavel.online_study.view.clickread.crvoiceadapter;

import android.util.Log;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 点读语音适配器
 */
public class ClickReadDianCrVoiceAdapter implements ClickReadCrVoiceAdapter {

    private static final String TAG = "ClickReadDianCrVoiceAdapter";

    @Override
    public ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        if (null == crRect) {
            return null;
        }
        ClickReadParser.CrMulVoice crMulVoice = crRect.getDianDu();
        if (null == crMulVoice) {
            Log.i(TAG, "playVoice(): null == crMulVoice");
            return null;
        }

        ClickReadParser.CrVoice crVoice = null;
        // When English is wanted, the Chinese voice is the fallback if no English one exists, so a
        // set holding only a Chinese clip still yields that clip.
        if (isEnglish) {
            crVoice = crMulVoice.getEnglishVoice();
            if (null == crVoice) {
                crVoice = crMulVoice.getChineseVoice();
            }
        } else {
            // A Chinese request gets no English fallback and may return null.
            crVoice = crMulVoice.getChineseVoice();
        }

        return crVoice;
    }
}
