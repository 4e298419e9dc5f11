/*
 * Text adapter that returns the rectangle's own text and ignores the page and the language flag.
 */
package com.garsavel.online_study.view.clickread.crtextadapter;

import com.garsavel.online_study.parser.ClickReadParser;

/**
 *
 * [类功能描述]:
 *
 * 	点击读的文字适配器(点读模式)
 *
 *
 */
public class ClickReadDianCrTextAdapter implements ClickReadCrTextAdapter {

    @Override
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish) {
        // A missing rectangle yields null rather than throwing.
        if (null == crRect) {
            return null;
        }

        return crRect.getText();
    }
}
