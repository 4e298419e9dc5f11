/*
 * Text adapter for the Pin mode that returns the rectangle's stored text, or null for a null
 * rectangle. A helper checks whether the rectangle's PinDu voice set holds any voice.
 */
package com.garsavel.online_study.view.clickread.crtextadapter;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 拼读模式的文字适配器
 *
 */
public class ClickReadPinCrTextAdapter implements ClickReadCrTextAdapter {

    @Override
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        if (null == crRect) {
            return null;
        }

        if (isEmptyCrMulVoice(crRect.getPinDu())) {
            return crRect.getText();
        }

        return crRect.getText();
    }

    private boolean isEmptyCrMulVoice(ClickReadParser.CrMulVoice crMulVoice) {
        // A voice set counts as empty when it is null or holds neither an English nor a Chinese
        // voice; either one alone makes it non-empty.
        if (null == crMulVoice) {
            return true;
        }
        ClickReadParser.CrVoice engVoice = crMulVoice.getEnglishVoice();
        ClickReadParser.CrVoice chiVoice = crMulVoice.getChineseVoice();
        return !(null != engVoice || null != chiVoice);

    }
}
