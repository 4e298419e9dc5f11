/*
 * Voice adapter that takes the rectangle's PinDu set and returns the voice for the requested
 * language, or null if the rectangle or the set is missing.
 */
package com.garsavel.online_study.view.clickread.crvoiceadapter;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 拼读语音适配器
 *
 */
public class ClickReadPinCrVoiceAdapter implements ClickReadCrVoiceAdapter {

    @Override
    public ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        if (null == crRect) {
            return null;
        }
        ClickReadParser.CrMulVoice crMulVoice = crRect.getPinDu();
        if (null == crMulVoice) {
            return null;
        }

        // There is no cross-language fallback, so a missing English voice returns null.
        if (isEnglish) {
            return crMulVoice.getEnglishVoice();
        }

        return crMulVoice.getChineseVoice();
    }
}
