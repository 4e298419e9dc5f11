package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Bar chart of the score report: one group per test type, each with dataCount bars (bar i of a
 * group in barColor[i]). The Y axis runs from 0 to 100 (the average scores), or higher when a value
 * is higher, in five steps; each bar carries its value and each group its title below the axis.
 */
public class BarChartView extends View {

    private static final int AXIS_WIDTH_DP = 40;
    private static final int GROUP_WIDTH_DP = 90;
    private static final int CHART_HEIGHT_DP = 200;
    private static final int TITLE_HEIGHT_DP = 30;
    private static final int TOP_SPACE_DP = 24;
    private static final int TEXT_SIZE_SP = 13;
    private static final int STEPS = 5;

    private int mGroupCount = 0;
    private int mDataCount = 0;
    private int[] mBarColors = new int[0];
    private int[][] mGroupData = new int[0][];
    private String[] mGroupTitles = new String[0];

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public BarChartView(Context context) {
        super(context);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setGroupCount(int count) {
        mGroupCount = count;
        mGroupData = new int[count][];
        requestLayout();
        invalidate();
    }

    public void setBarColor(int[] colors) {
        mBarColors = colors;
        invalidate();
    }

    /** Bars per group. */
    public void setDataCount(int count) {
        mDataCount = count;
        invalidate();
    }

    public void setGroupData(int group, int[] data) {
        mGroupData[group] = data;
        invalidate();
    }

    public void setGroupTitle(String[] titles) {
        mGroupTitles = titles;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) ((AXIS_WIDTH_DP + mGroupCount * GROUP_WIDTH_DP) * mDensity)
                + getPaddingLeft() + getPaddingRight();
        int h = (int) ((TOP_SPACE_DP + CHART_HEIGHT_DP + TITLE_HEIGHT_DP) * mDensity)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int max = 100;
        for (int[] data : mGroupData) {
            if (null == data) {
                continue;
            }
            for (int v : data) {
                max = Math.max(max, v);
            }
        }
        // round up to a multiple of STEPS * 10 so that every step label is whole
        max = (max + STEPS * 10 - 1) / (STEPS * 10) * (STEPS * 10);

        float left = getPaddingLeft() + AXIS_WIDTH_DP * mDensity;
        float top = getPaddingTop() + TOP_SPACE_DP * mDensity;
        float chartHeight = CHART_HEIGHT_DP * mDensity;
        float bottom = top + chartHeight;
        float groupWidth = GROUP_WIDTH_DP * mDensity;
        float right = left + mGroupCount * groupWidth;
        float textCenter = -(mPaint.ascent() + mPaint.descent()) / 2;

        // Axes, grid lines and step labels.
        mPaint.setStrokeWidth(1);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= STEPS; i++) {
            float y = bottom - chartHeight * i / STEPS;
            mPaint.setColor(i == 0 ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawLine(left, y, right, y, mPaint);
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(max * i / STEPS), left - 6 * mDensity, y + textCenter,
                    mPaint);
        }
        canvas.drawLine(left, top, left, bottom, mPaint);

        // Bars, their values and the group titles.
        mPaint.setTextAlign(Paint.Align.CENTER);
        int bars = Math.max(1, mDataCount);
        float barWidth = groupWidth * 0.6f / bars;
        for (int g = 0; g < mGroupCount; g++) {
            float groupLeft = left + g * groupWidth + groupWidth * 0.2f;
            int[] data = mGroupData[g];
            for (int i = 0; null != data && i < Math.min(mDataCount, data.length); i++) {
                float barLeft = groupLeft + i * barWidth;
                float barTop = bottom - chartHeight * Math.max(0, data[i]) / max;
                mPaint.setColor(0 == mBarColors.length ? Color.GRAY
                        : mBarColors[i % mBarColors.length]);
                canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, mPaint);
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(data[i]), barLeft + barWidth / 2,
                        barTop - 4 * mDensity, mPaint);
            }
            if (g < mGroupTitles.length && null != mGroupTitles[g]) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(mGroupTitles[g], left + g * groupWidth + groupWidth / 2,
                        bottom + TITLE_HEIGHT_DP * mDensity / 2 + textCenter, mPaint);
            }
        }
    }
}
