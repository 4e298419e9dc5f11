package com.garsavel.online_study.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One row of the left menu lists (SettingsAdapter, SettingsAdapter2): its text, colour, tag (the
 * MenuItem it opens), highlight, and the listener run when it is tapped.
 */
public class SettingEntry {

    public interface SettingsListener {
        void doAction(SettingEntry entry);
    }

    private String mText;
    /** String resource shown when mText is null. */
    private int mTextId;
    /** 1 shows a check box (mChecked), anything else an arrow. */
    private int mType;
    private boolean mChecked;
    /** Icon shown while the row is highlighted. */
    private Drawable mDrawable;
    private int mTextColor = Color.BLACK;
    private boolean mShowAnimation = false;
    private Object mTag;
    private SettingsListener mListener;

    public SettingEntry(String text, SettingsListener listener) {
        mText = text;
        mListener = listener;
    }

    public String getText() {
        return mText;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getType() {
        return mType;
    }

    public boolean getChecked() {
        return mChecked;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setShowAnimation(boolean show) {
        mShowAnimation = show;
    }

    public boolean isShowAnimation() {
        return mShowAnimation;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public SettingsListener getListener() {
        return mListener;
    }
}
