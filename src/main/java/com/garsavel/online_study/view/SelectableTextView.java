package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garsavel.online_study.view.webview.SelectMenu;

/**
 * A TextView in which a word can be picked for look-up. A long press (or showSelectionCursorsEx
 * after a tap) selects the word under the finger: an English word, a number, or one Chinese
 * character. The selection is highlighted and the popup menu view (explain / consult, see
 * SelectMenuItemListener) is shown at its end. A new press clears the selection.
 */
public class SelectableTextView extends TextView {

    private static final int SELECTION_COLOR = 0x6633B5E5;

    /** The selected range of the text; empty when nothing is selected. */
    public class CursorSelection {
        private int mStart = 0;
        private int mEnd = 0;

        public CharSequence getSelectedText() {
            CharSequence text = getText();
            if (mEnd <= mStart || mEnd > text.length()) {
                return "";
            }
            return text.subSequence(mStart, mEnd);
        }
    }

    private CursorSelection mCursorSelection;
    private BackgroundColorSpan mSelectionSpan;
    private SelectMenu mMenu;
    private View mPopupMenuView = null;
    private View mMenuContent = null;
    /** The window holding this view, in screen pixels; empty when not given. */
    private Rect mParentRect;
    private int mTouchX = 0;
    private int mTouchY = 0;

    public SelectableTextView(Context context) {
        super(context);
        init();
    }

    public SelectableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mCursorSelection = new CursorSelection();
        mSelectionSpan = new BackgroundColorSpan(SELECTION_COLOR);
        mMenu = new SelectMenu();
        mParentRect = new Rect();
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSelectionCursorsEx();
                showPopupMenu();
                return true;
            }
        });
    }

    /** The text is kept spannable so the selection can be highlighted; a new text drops it. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
        // null while TextView's constructor sets the initial text
        if (null != mCursorSelection) {
            mCursorSelection.mStart = 0;
            mCursorSelection.mEnd = 0;
        }
    }

    public void setPopupMenuView(View menuView) {
        mPopupMenuView = menuView;
    }

    public void setParentRect(int left, int top, int right, int bottom) {
        mParentRect.set(left, top, right, bottom);
    }

    public CursorSelection getCursorSelection() {
        return mCursorSelection;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
            mTouchX = (int) event.getX();
            mTouchY = (int) event.getY();
            hideCursor();
        }
        return super.onTouchEvent(event);
    }

    /** Selects the word under the last press. */
    public void showSelectionCursorsEx() {
        Layout layout = getLayout();
        CharSequence text = getText();
        int len = text.length();
        if (null == layout || 0 == len) {
            return;
        }
        int offset = getOffsetForPosition(mTouchX, mTouchY);
        // getOffsetForPosition gives the nearest gap between characters; step back when the
        // press was on the right half of the character before it.
        float localX = mTouchX - getTotalPaddingLeft() + getScrollX();
        if (offset > 0 && (offset >= len || layout.getPrimaryHorizontal(offset) > localX)) {
            offset--;
        }
        int start = offset;
        int end = offset;
        char c = text.charAt(offset);
        if (isChinese(c)) {
            end = offset + 1;
        } else if (isWordChar(c)) {
            while (start > 0 && isWordChar(text.charAt(start - 1))) {
                start--;
            }
            while (end < len && isWordChar(text.charAt(end))) {
                end++;
            }
        }
        select(start, end);
    }

    /** Clears the selection and hides the menu. */
    public void hideCursor() {
        select(0, 0);
        if (mMenu.isShowing()) {
            mMenu.hide();
        }
    }

    /**
     * Where the selection ends, in pixels from this view's top-left: x at the end of the selected
     * text, y at the bottom of its line.
     */
    public int[] getSelectedEndCursorPostion() {
        int[] pos = {0, 0};
        Layout layout = getLayout();
        if (null == layout) {
            return pos;
        }
        int end = Math.min(mCursorSelection.mEnd, getText().length());
        int line = layout.getLineForOffset(end);
        pos[0] = (int) layout.getPrimaryHorizontal(end) + getTotalPaddingLeft() - getScrollX();
        pos[1] = layout.getLineBottom(line) + getTotalPaddingTop() - getScrollY();
        return pos;
    }

    private void select(int start, int end) {
        mCursorSelection.mStart = start;
        mCursorSelection.mEnd = end;
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            spannable.removeSpan(mSelectionSpan);
            if (end > start) {
                spannable.setSpan(mSelectionSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Shows the menu below the end of the selection, or above its line when the window given by
     * setParentRect has no room below, and kept inside that window's width.
     */
    private void showPopupMenu() {
        if (null == mPopupMenuView || 0 == mCursorSelection.getSelectedText().length()) {
            return;
        }
        if (mMenuContent != mPopupMenuView) {
            mMenu.setContentView(mPopupMenuView);
            mMenuContent = mPopupMenuView;
        }
        int[] loc = new int[2];
        getLocationInWindow(loc);
        int[] pos = getSelectedEndCursorPostion();
        int x = loc[0] + pos[0];
        int y = loc[1] + pos[1];
        if (!mParentRect.isEmpty()) {
            if (y + mMenu.getHeight() > mParentRect.height()) {
                Layout layout = getLayout();
                int line = layout.getLineForOffset(mCursorSelection.mEnd);
                y = loc[1] + layout.getLineTop(line) + getTotalPaddingTop() - getScrollY()
                        - mMenu.getHeight();
            }
            x = Math.max(0, Math.min(x, mParentRect.width() - mMenu.getWidth()));
            y = Math.max(0, y);
        }
        if (mMenu.isShowing()) {
            mMenu.pointTo(getRootView(), x, y);
        } else {
            mMenu.show(getRootView(), x, y);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMenu.isShowing()) {
            mMenu.hide();
        }
        super.onDetachedFromWindow();
    }

    private static boolean isChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) && !isChinese(c);
    }
}
