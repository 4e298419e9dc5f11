/*
 * Draws a 20-bar voice wave that jitters while recording. startRecord runs a background task that,
 * every updateSpeed milliseconds, pushes a random height from 1 to 9 onto the front of mWaveList,
 * drops the last height and posts a redraw. onDraw paints the list as rounded bars anchored at the
 * right edge, and stopRecord ends the loop and restores the default shape. The list always holds
 * 20 heights, which onDraw reads by index, and the synchronized methods keep the task and the
 * drawing from touching it at once.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garsavel.online_study.nearme.gamecenter.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LineWaveVoiceView extends View {
    private Paint paint = new Paint();
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private static final int MIN_WAVE_HEIGHT = 1;
    private static final int MAX_WAVE_HEIGHT = 10;
    private RectF rectLeft = new RectF();
    private float lineWidth;
    private static final int LINE_WIDTH = 4;
    private int lineColor;
    private float maxDb;
    private int updateSpeed;
    // 数据集合
    private LinkedList<Integer> mWaveList = new LinkedList<>();
    // 标记控件是否在录音
    public boolean isStart = false;
    // 执行动画的任务
    private Runnable task;
    /**
     * 默认的波纹属性集合
     */
    private static final int[] DEFAULT_WAVE_HEIGHT = {1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 9, 8, 7, 6, 5, 4, 3, 2, 1, 1};
    /**
     * 每100ms 刷新一次数据
     */
    private static final int UPDATE_INTERVAL_TIME = 100;

    /**
     * Every constructor fills the 20 heights and creates the task that onDraw and
     * startRecord use.
     */
    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, context);
        resetView(mWaveList, DEFAULT_WAVE_HEIGHT);
        task = new LineJitterTask();
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView(AttributeSet attrs, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineWaveVoiceView);
        // The defaults are white, 4 px and 100 ms.
        lineColor = typedArray.getColor(R.styleable.LineWaveVoiceView_voiceLineColor, Color.parseColor("#ffffff"));
        lineWidth = typedArray.getDimension(R.styleable.LineWaveVoiceView_voiceLineWidth, LINE_WIDTH);
        updateSpeed = typedArray.getColor(R.styleable.LineWaveVoiceView_voiceAnimSpeed, UPDATE_INTERVAL_TIME);
        typedArray.recycle();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int mWidth = getWidth();
        int mHeight = getHeight();
        int mMidHeight = mHeight / 2;
        paint.setStrokeWidth(0);
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        for (int i = 0; i < 20; i++) {
            // Bar i sits i steps from the right; each bar is lineWidth wide with a lineWidth gap.
            // With width 200 and lineWidth 4, bar 0 spans 192..196 and bar 1 spans 184..188.
            rectLeft.left = mWidth - 2 * lineWidth * (i + 1);
            // Height is the value times lineWidth, centred vertically; a value of 9 with lineWidth
            // 4 is 36 px tall, from mid minus 18 to mid plus 18.
            rectLeft.top = mMidHeight - (mWaveList.get(i) * lineWidth) / 2;
            rectLeft.right = mWidth - 2 * lineWidth * i - lineWidth;
            rectLeft.bottom = mMidHeight + (mWaveList.get(i) * lineWidth) / 2;
            canvas.drawRoundRect(rectLeft, 6, 6, paint);
        }

    }

    /**
     * 移除所有数据，并重置
     *
     * @param mWaveList
     * @param heightArr
     */
    private void resetView(List<Integer> mWaveList, int[] heightArr) {
        mWaveList.clear();//移除所有数据
        for (int i : heightArr) {
            mWaveList.add(i);
        }
    }

    /**
     * 刷新集合中的数据，并移除表尾，添加表头
     */
    private synchronized void refreshElement() {
        // nextInt(9) gives 0..8, so the new height is 1..9. Index 0 is the rightmost bar, so new
        // values enter at the right and move left one bar per tick.
        maxDb = new Random().nextInt(9) + 1;
        int h = Math.round(maxDb * (MAX_WAVE_HEIGHT - MIN_WAVE_HEIGHT));
        mWaveList.add(0,(int) maxDb);
        mWaveList.removeLast();

    }

    private class LineJitterTask implements Runnable {

        @Override
        public void run() {

            // stopRecord ends this loop at its next check of isStart; postInvalidate is used
            // because the loop runs on a pool thread, not the UI thread.
            while (isStart) {
                refreshElement();
                try {
                    Thread.sleep(updateSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                postInvalidate();
            }

        }
    }

    /**
     * 开始录音
     */
    public synchronized void startRecord() {
        isStart = true;
        // Runs the task on the cached pool, which starts a thread when none is idle.
        executorService.execute(task);
    }

    /**
     * 停止录音，刷新频谱
     */
    public synchronized void stopRecord() {
        // Clearing isStart ends the task's loop at its next check, and the default heights are
        // then redrawn.
        isStart = false;
        //当停止录音时，刷新一下频谱
        mWaveList.clear();
        resetView(mWaveList, DEFAULT_WAVE_HEIGHT);
        postInvalidate();
    }

    /**
     * 设置波纹跳动速度
     *
     * @param updateSpeed 时间
     */
    public void setUpdateSpeed(int updateSpeed) {
        this.updateSpeed = updateSpeed;
    }
}
