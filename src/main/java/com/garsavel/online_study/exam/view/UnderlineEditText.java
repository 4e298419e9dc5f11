/*
 * Draws ruled lines behind an EditText's text, like lined paper. onDraw fills the background,
 * draws at least enough lines to cover the whole view height, then sets a left padding and lets
 * EditText draw the text on top. init sets grey lines and 0.5 px of extra line spacing, and
 * setUnderLineColor replaces the line colour.
 */
package com.garsavel.online_study.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class UnderlineEditText extends EditText {
    private Paint mPaint;
    private int color;
    private int paperColor;
    private int margin;
    private float add = 0.5f;
    private float mult = 1.0f;

    public UnderlineEditText(Context context) {
        super(context);
        init();
    }

    public UnderlineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        color = 0xFF888888;
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        setLineSpacing(add, mult);
    }

    public void setUnderLineColor(int color) {
        this.color = color;
        mPaint.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(paperColor);
        int count = getLineCount();
        Paint paint = mPaint;

        int height = getHeight();
        int lineHeight = getLineHeight();
        // fill the whole view with lines, even below the text
        int qty = (height / lineHeight) + 1;

        if (count < qty)
            count = qty;

        // Lines start below the top compound padding, one lineHeight apart: with padding 8 and
        // lineHeight 40 they fall at 48, 88, 128 and so on.
        int baseline = getCompoundPaddingTop();
        for (int i = 0; i < count; i++) {
            baseline += lineHeight;
            canvas.drawLine(0, baseline, getRight(), baseline, paint);
            canvas.save();
        }
        // The padding is set before the text is drawn, so the text starts margin + 10 pixels from
        // the left.
        setPadding(margin + 10, 0, 0, 0);
        super.onDraw(canvas);
        canvas.restore();
    }
}
