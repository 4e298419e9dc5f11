package com.garsavel.online_study.view.webview.selectmark;

/**
 * Text selection in the book WebViews. The WebViews (SyncShowView, XSyncShowView,
 * AncientPoemsShowView) implement SelectionListener to receive the selection events and the
 * sound button clicks reported by the page script.
 */
public class TextSelectionSupport {

    public interface SelectionListener {
        /** A sound button of the page was clicked; id ends in "_N", N being the sound index. */
        void jsOnSoundButtonClick(String id);

        void startSelection();

        void endSelection();

        void selectionChanged(String selection);

        /** The selected text and its start and end offsets. */
        void selectInfo(String text, int start, int end);
    }
}
