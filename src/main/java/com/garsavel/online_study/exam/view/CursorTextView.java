/*
 * Draws a blinking vertical caret in the middle of a TextView while setFocus(true) is in effect.
 * setFocus starts a java.util.Timer that calls postInvalidate every 800 ms, and each onDraw flips
 * mCaretVisible, so the caret shows on every other redraw. setFocus(false), release() or loss of
 * view focus cancel the timer; gaining view focus by itself never starts the blinking.
 */
package com.garsavel.online_study.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CursorTextView extends TextView {
    private static final int CARET_DELAY=0;
    private static final int CARET_INTERVAL=800;
    private Paint mCaretPaint;
    private boolean mCaretVisible = false;
    private boolean mFocused = false;
    private TimerTask mCaretTask;
    private Timer mCaretTimer;
    private int mWidth;
    private int mHeight;

    public CursorTextView(Context context) {
        super(context);
        mCaretPaint = new Paint();
        mCaretPaint.setColor(0xFF000000);
        mCaretPaint.setStrokeWidth(1.0f);
        mCaretPaint.setTextSize(20.0f);
    }

    public CursorTextView(Context context,AttributeSet attrs){
        super(context,attrs);
        mCaretPaint = new Paint();
        mCaretPaint.setColor(0xFF000000);
        mCaretPaint.setStrokeWidth(1.0f);
        mCaretPaint.setTextSize(20.0f);
    }

    /**
     * Turning focus on forces the caret visible, so the redraw posted next shows it at once.
     */
    public void setFocus(boolean focus){
        mFocused = focus;
        if(mFocused)
            mCaretVisible = true;
        postInvalidate();
        if(mFocused) {
            // The null check keeps a repeated setFocus(true) from starting a second timer thread.
            if(mCaretTimer==null) {
                mCaretTimer = new Timer();
                // redraws periodically so the caret blinks
                mCaretTask = new TimerTask() {
                    @Override
                    public void run() {
                        postInvalidate();
                    }
                };
                mCaretTimer.schedule(mCaretTask, CARET_DELAY, CARET_INTERVAL);
            }
        }
        if(!mFocused){
            releaseCaretTimer();
        }
    }

    /**
     * Cancels and nulls both the timer and its task, so a later setFocus(true) creates fresh ones.
     */
    private void releaseCaretTimer(){
        if(mCaretTimer!=null){
            mCaretTimer.cancel();
            mCaretTimer=null;
        }
        if(mCaretTask!=null){
            mCaretTask.cancel();
            mCaretTask=null;
        }
    }

    /**
     * Call this when the view is discarded, because a java.util.Timer thread keeps running until
     * it is cancelled.
     */
    public void release() {
        releaseCaretTimer();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocused && mCaretVisible) {
            // Example: width 100 and height 80 give startX 49.5, startY 10 and stopY 80 + 10 - 20
            // = 70; mWidth / 2 and mHeight / 8 are integer divisions.
            float startX = mWidth / 2 - mCaretPaint.getStrokeWidth() / 2.0f;
            float startY = mHeight / 8;
            float stopX = startX;
            float stopY = mHeight + 10 - startY * 2.0f;
            canvas.drawLine(startX, startY, stopX, stopY, mCaretPaint);
        }
        // This flips on every draw, including redraws the timer did not cause, so those can shift
        // the blink phase.
        mCaretVisible = !mCaretVisible;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only loss of focus is handled; the caller decides when to start blinking.
        if(!focused){
            setFocus(false);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}
