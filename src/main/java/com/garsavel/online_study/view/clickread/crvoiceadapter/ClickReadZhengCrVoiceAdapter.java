/*
 * Voice adapter that uses the page's ZhengDu set rather than the rectangle and returns its English
 * or Chinese voice according to the flag.
 */
package com.garsavel.online_study.view.clickread.crvoiceadapter;

import android.util.Log;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 整读语音适配器
 *
 */
public class ClickReadZhengCrVoiceAdapter implements ClickReadCrVoiceAdapter {

    private static final String TAG = "ClickReadZhengCrVoiceAdapter";

    @Override
    public ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        // The rectangle is never consulted, so only a null page stops the lookup; that case is
        // logged and returns null.
        if (null == crPage) {
            Log.i(TAG, "getCrVoice(): null == crPage");
            return null;
        }
        ClickReadParser.CrMulVoice crMulVoice = crPage.getZhengDu();
        if (null == crMulVoice) {
            return null;
        }
        // There is no fallback between languages here, and the chosen voice may be null.
        if (isEnglish) {
            return crMulVoice.getEnglishVoice();
        }
        return crMulVoice.getChineseVoice();
    }
}
