package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Pie chart of the score report: how often each test type was taken. Slice i has the share
 * data[i] / sum(data) and color[i]; the legend on the right lists each name with its percentage.
 * The slice given to setSpecial is drawn pulled out of the pie (-1 = none). With no data at all an
 * empty grey circle is drawn.
 */
public class PieChartView extends View {

    private static final int PIE_DIAMETER_DP = 160;
    private static final int PULL_OUT_DP = 8;
    private static final int LEGEND_WIDTH_DP = 150;
    private static final int LEGEND_ROW_DP = 26;
    private static final int TEXT_SIZE_SP = 14;

    private int mDataCount = 0;
    private int[] mColors = new int[0];
    private int[] mData = new int[0];
    private String[] mNames = new String[0];
    private int mSpecial = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final float mDensity;

    public PieChartView(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDataCount(int count) {
        mDataCount = count;
        invalidate();
    }

    public void setColor(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setData(int[] data) {
        mData = data;
        invalidate();
    }

    public void setDataName(String[] names) {
        mNames = names;
        invalidate();
    }

    /** @param index the slice to pull out, or -1 for none */
    public void setSpecial(int index) {
        mSpecial = index;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pie = (int) ((PIE_DIAMETER_DP + 2 * PULL_OUT_DP) * mDensity);
        int legend = (int) (mDataCount * LEGEND_ROW_DP * mDensity);
        int w = pie + (int) (LEGEND_WIDTH_DP * mDensity) + getPaddingLeft() + getPaddingRight();
        int h = Math.max(pie, legend) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = Math.min(mDataCount, mData.length);
        long sum = 0;
        for (int i = 0; i < count; i++) {
            sum += Math.max(0, mData[i]);
        }

        float pullOut = PULL_OUT_DP * mDensity;
        float radius = PIE_DIAMETER_DP * mDensity / 2;
        float cx = getPaddingLeft() + pullOut + radius;
        float cy = getPaddingTop() + pullOut + radius;

        mPaint.setStyle(Paint.Style.FILL);
        if (0 == sum) {
            mPaint.setColor(Color.LTGRAY);
            canvas.drawCircle(cx, cy, radius, mPaint);
        } else {
            float start = -90f;
            for (int i = 0; i < count; i++) {
                float sweep = 360f * Math.max(0, mData[i]) / sum;
                float dx = 0;
                float dy = 0;
                if (i == mSpecial) {
                    double mid = Math.toRadians(start + sweep / 2);
                    dx = (float) (pullOut * Math.cos(mid));
                    dy = (float) (pullOut * Math.sin(mid));
                }
                mOval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
                mPaint.setColor(colorAt(i));
                canvas.drawArc(mOval, start, sweep, true, mPaint);
                start += sweep;
            }
        }

        // Legend: a colour square, the name and the share of each slice.
        float row = LEGEND_ROW_DP * mDensity;
        float square = row / 2;
        float lx = cx + radius + pullOut + 12 * mDensity;
        float top = cy - count * row / 2;
        for (int i = 0; i < count; i++) {
            float y = top + i * row;
            mPaint.setColor(colorAt(i));
            canvas.drawRect(lx, y + (row - square) / 2, lx + square, y + (row + square) / 2, mPaint);
            int percent = 0 == sum ? 0 : Math.round(100f * Math.max(0, mData[i]) / sum);
            String name = i < mNames.length && null != mNames[i] ? mNames[i] : "";
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(name + " " + percent + "%", lx + square + 6 * mDensity,
                    y + row / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    private int colorAt(int i) {
        return 0 == mColors.length ? Color.GRAY : mColors[i % mColors.length];
    }
}
