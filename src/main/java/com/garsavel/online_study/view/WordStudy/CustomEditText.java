package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.EditText;

/**
 * The answer field of the dictation test (WordTingyinxieci). The field has no background and no
 * cursor, so it draws its own blank: a line under the centre of the field, as wide as the word to
 * be written (or the typed text, when that is wider).
 */
public class CustomEditText extends EditText {

    private final String mWord;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomEditText(Context context, String word) {
        super(context);
        mWord = word == null ? "" : word;
        setGravity(Gravity.CENTER);
        mLinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint textPaint = getPaint();
        float lineWidth = Math.max(textPaint.measureText(mWord),
                textPaint.measureText(getText().toString()));
        float centerX = getScrollX() + (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        float y = getHeight() - getPaddingBottom() - mLinePaint.getStrokeWidth();
        mLinePaint.setColor(getCurrentTextColor());
        canvas.drawLine(centerX - lineWidth / 2, y, centerX + lineWidth / 2, y, mLinePaint);
    }
}
