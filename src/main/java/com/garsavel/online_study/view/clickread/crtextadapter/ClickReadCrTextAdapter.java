/*
 * Returns the text to show for a rectangle of a page, with a language flag.
 */
package com.garsavel.online_study.view.clickread.crtextadapter;

import com.garsavel.online_study.parser.ClickReadParser;

public interface ClickReadCrTextAdapter {
    public String getText(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish);
}
