/*
 * Text adapter that passes the rectangle's stored text through unchanged, without consulting the
 * page or language arguments.
 */
package com.garsavel.online_study.view.clickread.crtextadapter;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 不处理的文字适配器
 *
 */
public class ClickReadEmptyCrTextAdapter implements ClickReadCrTextAdapter {

    @Override
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        // A null rectangle gives null text.
        if (null == crRect) {
            return null;
        }

        return crRect.getText();
    }

}
