/*
 * Draws a score line chart: a grid with score labels from 100 down to 0 in steps of 20 on the left
 * and numbered ticks along the bottom, then a line through the scores with a marker bitmap on each
 * point. init fixes every measure from the score array's length, so scores must come through the
 * constructor; the other constructors chart an empty array. getMWidth and getMHeihgt expose the
 * computed size, 50 pixels beyond the drawn area in each direction.
 */
package com.garsavel.online_study.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;

public class Canvars extends View{

    private Paint paint;//画刻度尺的画笔
    private Paint LinePaint;//画曲线的画笔
    private TextPaint mTextPaint;
    private int[] score;//分数的数组
    private int allScor;//总分
    private int newX;//横向刻度尺上每点之间的距离
    private int newY;//纵向刻度尺上每点之间的距离
    private int mWidth;//控件的宽度
    private int mHeight;//控件的高度
    private int width;//画布的宽度
    private int height;//画布的高度
    private int vertz;//纵向刻度起点坐标
    private int hortz;//横向刻度起点坐标
    private int space;//刻度空间间距

    public int getMWidth() {
        return mWidth;
    }

    public int getMHeihgt() {
        return mHeight;
    }
    public Canvars(Context context) {
        super(context);
        this.init();
    }

    public Canvars(Context context, int[] score) {
        super(context);
        this.score=score;
        this.init();
    }

    public Canvars(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#FFE6CD"));//画笔颜色
        paint.setStrokeJoin(Paint.Join.ROUND); // 笔刷图形样式
        paint.setStrokeCap(Paint.Cap.ROUND); // 笔刷图形样式
        paint.setStrokeWidth(1);   // 笔刷粗细               

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(22);
        mTextPaint.setAntiAlias(true);         
        
        LinePaint = new Paint();
        LinePaint.setColor(0xff34cefc); // 设置颜色
        LinePaint.setStrokeJoin(Paint.Join.ROUND); // 笔刷图形样式
        LinePaint.setStrokeCap(Paint.Cap.ROUND); // 笔刷图形样式
        LinePaint.setStrokeWidth(3);   // 笔刷粗细               

        space = 50;//刻度空间间距
        vertz = 50;//纵向刻度起点坐标
        hortz = 50;//横向刻度起点坐标
        allScor = 100;//总分
        /*获取画布的宽高*/
        if (score == null) {
            score = new int[0];
        }
        // At least 10 columns; e.g. 12 scores give width 650 and mWidth 700, while height is 300
        // and mHeight 350.
        if (score.length<10) {
        width = space * 10 + vertz;
        }else {
            width=space*score.length+vertz;
        }
        mWidth=width+50;
        height = space * 5 + hortz;
        mHeight=height+50;
        /*刻度尺每点之间的距离*/
        newX = 50;  
        newY = 50;  
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Local copies are advanced while drawing so the fields keep their starting values for the
        // next draw.
        int vertz = this.vertz, hortz = this.hortz, allScor = this.allScor;
        this.paint.setTextSize(21);//设置在字体大小
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.circular_icon);
        //横轴刻度数，至少10个
        int num = score.length;
        // The grid always shows at least 10 columns even when there are fewer scores.
        if (num<10) {
            num=10;
        }
        /*画横纵坐标线*/
        for (int i = 0; i <= num; i++) {  

            paint.setColor(Color.parseColor("#999999"));
            canvas.drawLine(newX, hortz, width, hortz, paint); // 横向线
            canvas.drawLine(vertz, newY, vertz, height, paint); // 纵向线

            paint.setColor(Color.parseColor("#666666"));
            if (i != 0) {
                canvas.drawText(i + "", vertz - 5, height + 40, paint);
            }
            // allScor falls by 20 for the first five rows, so labels read 100, 80, 60, 40, 20, 0
            // at y 50 to 300; later passes repeat 0 at y 300.
            canvas.drawText(allScor + "", 0, hortz + 10, paint);
            vertz += space;
            // Only five row steps are taken, so horizontal lines stop at y 300, which equals
            // height.
            if (i < 5) {
                hortz += space;
                allScor -= 20;
            }
        }

        float newCx = 0;
        float newCy = 0;
        /*画连接线*/
        for (int i = 0; i < score.length; i++) {
            if (i > 0) {
               /*画点间的连线*/
                canvas.drawLine(newCx, newCy, newX * (i + 2),  (float) (Math.abs(6 - (double) score[i] / 20) * newY), LinePaint); 
            }
            newCx = newX * (i + 2);
            newCy = (float) (Math.abs(6 - (double) score[i] / 20) * newY);
        }

        /*画点*/
        bmp.setDensity(getResources().getDisplayMetrics().densityDpi);
        for (int i = 0; i < score.length; i++) {   
            
            // Each marker is drawn 7 pixels left and up from its point.
            canvas.drawBitmap(bmp, newX * (i + 2)-7, (float) (Math.abs(6 - (double) score[i] / 20) * newY - 7), LinePaint);
        }
        TextPaint paint2 = new TextPaint();
        paint2.setTextSize(21);//设置横纵坐标的字体大小
        paint2.setColor(Color.parseColor("#666666"));
        StaticLayout layout = new StaticLayout("分数", paint2, 100, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        // Translations add up, so the second caption is drawn at (30 + width, 2 + height), near
        // the bottom right of the grid.
        canvas.translate(30, 2);
        layout.draw(canvas);
        StaticLayout layout2 = new StaticLayout("次数", paint2, 100, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        canvas.translate(width, height);
        layout2.draw(canvas);
    }  

}
