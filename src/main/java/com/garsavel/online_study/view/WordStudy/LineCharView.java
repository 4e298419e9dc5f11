/*
 * Draws a line chart of daily counts on a cream background. The constructor stores the scores and
 * a starting "MM.dd" date. init() derives the Y-axis top value, its one-fifth step Y, the column
 * count and pixel widths, and fills one date label per column counting forward from the start
 * date. onDraw() then draws six horizontal grid rows with descending labels and one vertical line
 * per column with its date, and joins the scores with a blue polyline marked by an icon at each
 * point. getMWidth() and getMHeihgt() report the size the chart needs.
 */
package com.garsavel.online_study.view.WordStudy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * @ClassName: LineCharView
 * @Description: 折线图
 */

public class LineCharView extends View {
    private static final String TAG = "Canvars";
    // 分数，日期: a view built without them (as from a layout) has no scores and dates from today.
    private int[] score = new int[0];
    private String maxXStrings = new SimpleDateFormat("MM.dd").format(new GregorianCalendar().getTime());
    private int max; // 最高次数
    private int allScore; // Y轴坐标总得分
    private int lenght; // X轴分段数量，至少10段
    private int space; // 用于横轴、竖轴分段距离
    // Y轴坐标每段值的长度
    private int Y;
    private int vertz;// 竖轴
    private int hortz; // 水平轴
    private int width; // 横轴终点
    private int mWidth;// View的width

    /**
     * X轴坐标文本
     */
    private String[] XStrings;

    private final int maxHight = 300;

    private Paint paint;
    private Paint LinePaint;

    public LineCharView(Context context) {
        super(context);
        init();
    }

    public LineCharView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * mscore gives one point per day; XStrings is the first date label, which getXStrings() parses
     * as MM.dd, and if parsing fails the next label comes from the calendar's current value
     * instead.
     */
    public LineCharView(Context context, int[] mscore, String XStrings) {
        super(context);
        this.score = mscore;
        this.maxXStrings = XStrings;
        init();
    }

    /**
     * @Title: init
     * @Description: 配置图形表格的样式
     */
    private void init() {
        paint = new Paint();
        paint.setColor(0xff666666);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(1);

        LinePaint = new Paint();
        LinePaint.setColor(0xff34cefc);
        LinePaint.setStrokeJoin(Paint.Join.ROUND);
        LinePaint.setStrokeCap(Paint.Cap.ROUND);
        LinePaint.setStrokeWidth(3);

        max = getMaxNumber();
        Log.i(TAG, "max:" + max);
        allScore = getAllScore();
        space = 60;
        // Y is one of five equal steps from 0 up to allScore; getAllScore() never returns below
        // 10, so Y is at least 2 and the divisions in onDraw() never divide by zero.
        Y = allScore / 5;
        // 竖轴位置随着水平轴的变化而为其分段距离的倍数
        vertz = space;
        // 水平轴纵向坐标随着分段变化而变化
        hortz = space;
        Log.i(TAG, "allScore:" + allScore);
        lenght = score.length;
        // At least 10 columns are laid out even for fewer scores, so a short series leaves empty
        // days to the right.
        if (lenght < 10) {
            lenght = 10;
        }
        // With 60-pixel steps and a 60-pixel left margin, 10 columns give width 660, the x of the
        // last vertical line.
        width = space * lenght + vertz;
        mWidth = width + 50;
        getXStrings();
    }

    /**
     * 从起始日期往后推
     */
    private String[] getXStrings() {
        // Each pass stores the current label, then parses it, adds one day and reformats as M.d
        // without leading zeros, so 03.09 gives 03.09, 3.10, 3.11; maxXStrings ends one day past
        // the last label.
        XStrings = new String[lenght];
        GregorianCalendar gc = new GregorianCalendar();
        for (int i = 0; i < lenght; i++) {
            XStrings[i] = maxXStrings;
            try {
                gc.setTime(new SimpleDateFormat("MM.dd").parse(maxXStrings));
                gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            maxXStrings = new SimpleDateFormat("M.d").format(gc.getTime());
        }
        return XStrings;
    }

    /** 计算Y轴最大分区值 */
    private int getAllScore() {
        // Rounds the top count up past itself to a tens value: 7 gives 10, 47 gives 50, 50 gives
        // 60, 237 gives 240; exactly 10 or 100 fall through and are returned unchanged.
        if (max < 10) {
            return 10;
        } else if (max > 10 && max < 100) {
            int a = max % 10;
            return max - a + 10;
        } else if (max > 100) {
            int b = max % 100 % 10;
            return max - b + 10;
        }
        return max;
    }

    /** 最大分数值 */
    private int getMaxNumber() {
        // Starts at 0, so an empty or all-negative array yields 0.
        int max = 0;
        if (score.length > 0) {
            for (int i : score) {
                if (max < i) {
                    max = i;
                }
            }
            return max;
        }
        return 0;
    }

    /**
     * Reports mWidth, which is width plus 50, plus another 60 pixels as the width the chart needs.
     */
    public int getMWidth() {
        int up = 60;
        return mWidth + up;
    }

    /**
     * Fixed height; the lowest drawing, the date labels, sits at y 425.
     */
    public int getMHeihgt() {
        return 450;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int up = 10;
        // The cursors and allScore are reset because the previous onDraw pass advanced them.
        vertz = space;
        hortz = space;
        allScore = getAllScore();
        canvas.drawColor(Color.parseColor("#FFF1E3"));
        paint.setTextSize(20f);
        canvas.drawText("总次数", 10, 50, paint);
        canvas.drawText("日期", width - Y + 35, 380, paint);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.circular_icon);
        // Runs lenght+1 times: vertical lines go at x = 60, 120 and so on up to width, while the
        // horizontal row and its label advance only for the first five passes, giving six rows at
        // y 75 to 375 labelled allScore down to 0; later passes redraw the bottom row.
        for (int i = 0; i <= lenght; i++) {
            // y轴坐标
            canvas.drawLine(60, hortz + up + 5, width, hortz + up + 5, paint);
            Log.i(TAG, "width:" + width);
            // X轴坐标
            canvas.drawLine(vertz, 75, vertz, 375, paint);

            if (i != 0) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(XStrings[i - 1] + "", vertz, 425, paint);
            }
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(allScore + "", 45, hortz + up + 25, paint);
            vertz += space;
            if (i < 5) {
                hortz += space;
                allScore -= Y;
            }
        }
        int startX = 0;
        float startY = 0;
        for (int i = 0; i < score.length; i++) {
            if (i > 0) {
                float x = space * (i + 2);
                // score/Y counts grid steps from 0, and (6 minus that) times 60 puts allScore near
                // y 60 and 0 near y 360 before the 10-pixel offset; with allScore 50 (Y 10) a
                // score of 30 lands at 180+10 = 190.
                float y = (float) (Math.abs((6 - (score[i] / (Y * 1.0)))) * space);
                canvas.drawLine(startX, startY + up, x, y + up, LinePaint);
            }
            // Remembers this point so the next pass draws a segment from it; the first point only
            // sets the start.
            startX = space * (i + 2);
            startY = (float) (Math.abs((6 - (score[i] / (Y * 1.0)))) * space);
        }
        for (int i = 0; i < score.length; i++) {
            // The icon's top-left corner is shifted 7 left and 8 down from the computed point.
            float x = space * (i + 2) - 7;
            float h = (float) (Math.abs((6 - (score[i] / (Y * 1.0)))) * space) + 8;
            canvas.drawBitmap(icon, x, h, paint);
        }
    }
}
