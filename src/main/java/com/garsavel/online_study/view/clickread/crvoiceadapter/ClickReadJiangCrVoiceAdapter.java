/*
 * Voice adapter that ignores the rectangle and the language flag and returns the Chinese voice of
 * the page-level JiangJie set. It returns null when the page or the set is absent.
 */
package com.garsavel.online_study.view.clickread.crvoiceadapter;

import android.util.Log;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 讲解模式语音适配器
 *
 */
public class ClickReadJiangCrVoiceAdapter implements ClickReadCrVoiceAdapter {

    private static final String TAG = "ClickReadJiangCrVoiceAdapter";

    @Override
    public ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        if (null == crPage) {
            Log.i(TAG, "getCrVoice(): null == crPage");
            return null;
        }

        ClickReadParser.CrMulVoice crMulVoice = crPage.getJiangJie();
        if (null == crMulVoice) {
            return null;
        }

        // Only the Chinese voice is used, even when isEnglish is true.
        return crMulVoice.getChineseVoice();
    }
}
