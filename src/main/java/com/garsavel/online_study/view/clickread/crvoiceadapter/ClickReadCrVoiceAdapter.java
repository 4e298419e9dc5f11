/*
 * Chooses the voice to play for a page and rectangle, given whether English is wanted.
 */
package com.garsavel.online_study.view.clickread.crvoiceadapter;

import com.garsavel.online_study.parser.ClickReadParser;

public interface ClickReadCrVoiceAdapter {
    ClickReadParser.CrVoice getCrVoice(ClickReadParser.CrPage crPage, ClickReadParser.CrRect crRect, boolean isEnglish);
}
