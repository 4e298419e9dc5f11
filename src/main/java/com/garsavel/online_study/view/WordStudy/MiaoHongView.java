/*
 * Animates a character stroke by stroke onto an offscreen bitmap that onDraw copies to the screen.
 * A caller sets an engine and a character, optional colors, speed and modes, and then calls
 * stroke(). stroke() prepares the canvas and starts a worker thread; on each tick the thread draws
 * the next segment of the current stroke under mCanvasLock and invalidates only the changed area.
 * Each stroke is traced once per entry in mStrokeColor. A listener is told on the UI thread when
 * each stroke finishes, and after the last stroke the whole character is repainted in structure
 * colors. When a stroke starts, its sound from the engine is written to a temp file and played
 * through ExoPlayer; release() frees the player, thread and bitmap.
 */
package com.garsavel.online_study.view.WordStudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.online_study.MyApp;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class MiaoHongView extends View {
    private static final String TAG = "MiaoHongView";
    public static final int BACK_COLOR_DEF = 0xFF000000; // 默认背景色
    // 默认笔色
    public static final int[] STROKE_COLOR_DEF = {0xFFFF0000};
    public static final int[] STRUCTURE_COLOR_SINGLE = {0xFF000000}; //笔画颜色
    /**
     * drawStrokeAll picks color[structureIndex % length], so with these four colors a fifth
     * structure reuses the first.
     */
    public static final int[] STRUCTURE_COLOR_MULTI = {0xFFF7C578,
            0xFFA7E26A,0xFFECA5FA,0xFF8BAEFC};
    public static final int[] STRUCTURE_COLOR_DEF = STRUCTURE_COLOR_MULTI;
    // 描红坐标的原始宽高
    private static final float STROKE_ORIGINAL_WIDTH  = 1024.0f;
    private static final float STROKE_ORIGINAL_HEIGHT = 1024.0f;
    private int mWidth = 0; // 组件的宽
    private int mHeight = 0; // 组件的高
    /**
     * Built in init and used by buildMediaSource to read each stroke's temporary audio file.
     */
    DataSource.Factory dataSourceFactory;
    /**
     * Created in init and set to null only by release; onSizeChanged binds it to mBmpMH, and all
     * drawing goes through it while onDraw only copies the bitmap.
     */
    private Canvas mCanvas = null; // 用于绘制描红信息的画布
    private Bitmap mBmpMH = null; // 绘制后的图像

    private MiaoHongEngine mMiaoHongEngine = null; // 当前描红引擎
    private MiaohongHanzi mMiaohongHanzi = null; // 当前描红汉字

    /**
     * Both scales stay 0 until the first onSizeChanged, so anything drawn before layout collapses
     * onto the point 0,0.
     */
    private float mMHScaleWidth  = 0.0f; // 描红坐标的宽放大比
    private float mMHScaleHeight = 0.0f; // 描红坐标的高放大比

    /**
     * When true, stroke() traces only the stroke at mStrokeIndex and the worker exits after it, so
     * each stroke() call advances by one stroke.
     */
    private boolean mSubstep = false; // 是否分步骤描红(只描红一笔)
    private boolean mEraseStroke = false; // 是否先擦除前一笔
    /**
     * Gate read by the worker on every tick; setPause and stop clear it without losing the
     * thread's loop.
     */
    private boolean mCanMH = false; // 是否可以描红

    /**
     * Besides the background, this color paints every not-yet-traced stroke in drawBackStroke and
     * repaints a stroke to erase it.
     */
    private int mBackColor = BACK_COLOR_DEF; // 背景色
    private int[] mStrokeColor = STROKE_COLOR_DEF; // 每一个笔锋所拥有的笔色
    /**
     * Selects the color of the current pass over a stroke; once it reaches mStrokeColor.length,
     * tracing moves to the next stroke.
     */
    private int mStrokeColorIndex = 0; // 当前笔色索引
    private int[] mStructureColor = STRUCTURE_COLOR_DEF; // 每一个结构所拥有的笔色

    /**
     * Exclusive upper limit for mStrokeIndex in drawStrokeLine: the full stroke count in normal
     * mode, mStrokeIndex+1 in step mode.
     */
    private int mStrokeCount = 0; // 当前笔画数
    private int mStrokeIndex = 0; // 当前描红的笔画索引
    /**
     * Points consumed in the current pass. mStrokeCoordOffset is where the current stroke starts
     * in mStrokes (two entries per point) and mStrokeCoordIndex is the position inside it; e.g.
     * with strokes of 3 and 5 points the second starts at offset 6.
     */
    private int mStrokePointIndex = 0; // 当前笔画中的笔锋点
    private int mStrokeCoordOffset = 0; // 笔画坐标数据偏移地址
    private int mStrokeCoordIndex = 0; //笔画坐标点的坐标索引地址

    private Thread  mMHThread = null; // 描红线程
    /**
     * Worker loop exit flag, set by freeMHThread, after the last stroke, or after one stroke in
     * step mode.
     */
    private boolean mExistThread = false; // 是否退出描绘线程
    private int     mSleepIndex = 0; // 速度索引(线程睡眠索引)
    // 画布对象锁
    private Object mCanvasLock = new Object();

    /**
     * Created in init; playAudio touches it only inside post() runnables.
     */
    private ExoPlayer mPlayer = null;
    // 每笔画完一笔时需要执行的
    private OnStrokeCompletionListener mOnStrokeCompletionListener = null;

    // 每笔画完一笔时需要执行的
    public static interface OnStrokeCompletionListener
    {
        /**
         * strokeIndex is the stroke just finished; after the last stroke a second call passes -1.
         * Calls arrive on the UI thread through post().
         */
        void OnStrokeCompletion(MiaoHongView view, int strokeIndex);
    }


    // 描绘线程的睡眠时间(增加这些数据应该在setSpeed()方法中修改相关设置)
    private static final long[] SLEEP_TIME = {8, 3};
    // 速度索引
    public static interface Speed
    {
        /**
         * Values are indexes into SLEEP_TIME: SPEED_0 sleeps 8 ms between segments, SPEED_1 sleeps
         * 3 ms.
         */
        int SPEED_0 = 0;
        int SPEED_1 = 1;
    }

    // 构造函数
    public MiaoHongView(Context context)
    {
        // Every constructor ends in init, so the canvas and player exist before any setter or
        // layout call.
        super(context);
        init(context);
    }
    public MiaoHongView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    public MiaoHongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // 设置描红引擎
    public void setMiaoHongEngine(MiaoHongEngine engine) {
        // Used by setHanzi(String) to look up the character and by playAudio for stroke sounds, so
        // it must be set before setHanzi(String).
        mMiaoHongEngine = engine;
    }

    /**
     * 设置描红汉字
     * @param hanzi: 汉字
     */
    public void setHanzi(String hanzi) {
        // A null or empty string, or no engine, leaves no character, so later drawing calls log
        // and return without drawing.
        setHanzi( hanzi != null && hanzi.length() > 0 && mMiaoHongEngine != null ?
                mMiaoHongEngine.search(hanzi) : null);
    }

    /**
     * 设置描红汉字
     * @param hanzi: 汉字
     */
    public void setHanzi(MiaohongHanzi hanzi) {
        // Only the reference changes; progress counters are kept, and stop() or stroke() are what
        // reset them.
        mMiaohongHanzi = hanzi;
    }

    /**
     * 设置分步骤描红(只会描绘一笔)
     * @param flag
     */
    public void setSubstep(boolean flag) {
        // Read by stroke(), so a change takes effect on the next stroke() call.
        mSubstep = flag;
    }

    /**
     * 设置是否擦除前一笔
     * @param flag
     */
    public void setEraseStroke(boolean flag) {
        // With erasing on, the previous stroke is repainted in mBackColor as the next one starts,
        // so only the current stroke shows in trace colors.
        mEraseStroke = flag;
    }

    /**
     * 设置背景色
     * @param color: 背景色
     */
    public void setBackColor(int color) {
        mBackColor = color;
    }

    /**
     * 设置笔色
     * @param color: 笔色
     */
    public void setStrokeColor(int[] color) {
        // Null restores the default; otherwise the caller's array itself is kept, not a copy.
        if (color == null) {
            mStrokeColor = STROKE_COLOR_DEF;
        }
        else {
            mStrokeColor = color;
        }

    }
    // 设置汉字结构笔色
    public void setStructrueColor(int[] color) {
        // Null restores the default, and a given array is kept by reference; colors are chosen per
        // structure modulo its length.
        if (color == null) {
            mStructureColor = STRUCTURE_COLOR_DEF;
        }
        else {
            mStructureColor = color;
        }
    }


    /**
     * 设置笔画绘制速度
     * @param speed: 详见Speed
     */
    public boolean setSpeed(int speed) {
        boolean isOk = false;

        // Only 0 and 1 are valid; anything else keeps the current speed and returns false. The
        // worker reads mSleepIndex on every tick, so a change applies at once.
        if (speed >= 0 && speed < SLEEP_TIME.length) {
            mSleepIndex = speed;
            isOk = true;
        }
        else {
            Log.i(TAG, "setSpeed(): speed error, " + speed);
        }

        return isOk;
    }

    /**
     * 描绘组件背景和背景笔画
     */
    public void drawBackStroke() {
        // Paints the background image and then every stroke in mBackColor; postInvalidate can be
        // called from any thread.
        this.drawBg(mCanvas);
        this.drawBackStroke(mCanvas);
        this.postInvalidate();
    }

    /**
     * 描基础笔画
     */
    public void stroke() {
        Log.i(TAG, "stroke(): =========in========");
        if (mSubstep) {
            // The worker is joined first so that it cannot advance the counters while they are
            // reset below.
            freeMHThread();
            if (mMiaohongHanzi != null) {
                // A stroke in the middle that is partly traced is wiped back to mBackColor. At
                // index 0, or once every stroke is done (index equal to the count), tracing
                // restarts from the first stroke on a fresh background.
                if (mStrokeIndex > 0 && mStrokeIndex < mMiaohongHanzi.mStrokeCount) {
                    if (mStrokePointIndex > 0 || mStrokeColorIndex > 0) {
                        this.drawStroke(mCanvas, mStrokeIndex, 0,
                                mMiaohongHanzi.mStrokePointCount[mStrokeIndex] - 1, mBackColor);
                        this.postInvalidate();
                    }
                } else {
                    mStrokeIndex = 0;
                    mStrokeCoordOffset = 0;
                    this.drawBackStroke();
                }
            }

            // 初始分步描红属性
            mStrokeCount = mStrokeIndex + 1;
            // Setting mStrokeCount to mStrokeIndex+1 limits the worker to one stroke; e.g. after
            // strokes 0 and 1 are done, the count becomes 3 and only stroke 2 is traced. The
            // offset is kept, because it already points at that stroke.
            mStrokePointIndex = 0;
            mStrokeCoordIndex = 0;
            mStrokeColorIndex = 0;
        } else {
            // stop() joins the worker and zeroes every counter, so normal mode always traces from
            // the first stroke.
            stop();
            if(mMiaohongHanzi != null) {
                mStrokeCount = mMiaohongHanzi.mStrokeCount;
            }
            // 背景图上描上背景色
            this.drawBackStroke();
        }

        // The flag is set before the thread starts. Both branches have freed any old thread, so
        // initMHThread does not refuse.
        mCanMH = true;
        initMHThread();
    }

    /**
     * 暂停、继续描红
     * @param isPause
     */
    public void setPause(boolean isPause) {
        // Has effect only while a thread exists. A paused worker keeps sleeping and looping but
        // draws nothing, so progress is kept.
        if (mMHThread != null) {
            mCanMH = !isPause;
        }
    }

    /**
     * 停止描红
     */
    public void stop() {
        Log.i(TAG, "stop(): =========in========");
        // Counters are reset only after the join, so the worker cannot move them afterwards; the
        // partial trace stays on the canvas until stroke() repaints.
        mCanMH = false;
        freeMHThread();


        // 初始化描红属性
        mStrokeIndex = 0;
        mStrokePointIndex = 0;
        mStrokeCoordOffset = 0;
        mStrokeCoordIndex = 0;
        mStrokeColorIndex = 0;
    }

    /**
     * 释放描红组件资源(应用程序退出描红时，请调用)
     */
    public void release() {
        // 释放播放器
        if (mPlayer != null) {
            // The player is released and nulled; playAudio runnables that are already posted then
            // skip playback through their null check.
            mPlayer.release();
            mPlayer = null;
        }

        // 释放线程
        this.freeMHThread();

        // 释放画布、画布图像
        if (mCanvas != null) {
            // The bitmap is detached before it is recycled. Afterwards onDraw finds mBmpMH null
            // and draws nothing of its own.
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (mBmpMH != null) {
            mBmpMH.recycle();
            mBmpMH = null;
        }
    }

    // 大小改变时触发
    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged(): ======in=======" + "w:" + w + ", h:" + h + ", oldw:" + oldw + ", oldh:" + oldh);
        // The lock keeps the worker from drawing while the bitmap is swapped and the scales
        // change. A zero width or height leaves the canvas without a bitmap.
        synchronized (mCanvasLock) {
            mWidth = w;
            mHeight = h;

            // 创建背景图像
            if (mWidth > 0 && mHeight > 0) {
                mBmpMH = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            } else {
                mBmpMH = null;
            }
            mCanvas.setBitmap(mBmpMH);

            // 计算描红坐标放大比
            mMHScaleWidth  = mWidth / STROKE_ORIGINAL_WIDTH;
            // E.g. a height of 300 gives 300/1024, about 0.293.
            mMHScaleHeight = mHeight / STROKE_ORIGINAL_HEIGHT;

            // 修复已描红笔画
            resumeStroke(mCanvas);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    // 触发绘制操作
    @Override
    protected void onDraw(Canvas canvas) {
        // The density is set to the display's so that the bitmap is drawn pixel for pixel at 0,0.
        if (mBmpMH != null) {
            mBmpMH.setDensity(getResources().getDisplayMetrics().densityDpi);
            // 从画布图像中获取图像并绘制
            canvas.drawBitmap(mBmpMH, 0, 0, null);
        }

        super.onDraw(canvas);
    }

    /**
     * Wraps a URI in a progressive source read through dataSourceFactory; playAudio uses it for
     * each temp file.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }


    // 初始化组件
    private void init(Context context) {
        // 初始化画布
        mCanvas = new Canvas();

        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(), Util.getUserAgent(MyApp.getInstance(),
                MyApp.getInstance().getPackageName()), bandwidthMeter);
        // Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);

        // The player is created on the thread that builds the view; playAudio only uses it in
        // posted runnables so calls stay on the UI thread.
        mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
    }

    // 初始化描红线程
    private void initMHThread() {
        // A worker that ended by itself stays referenced here, so callers must go through
        // freeMHThread (directly or via stop) to start a new one.
        if (mMHThread != null) {
            Log.i(TAG, "initMHThread(): already inited");
            return;
        }

        mExistThread = false;
        mMHThread = new Thread(new Runnable()
        {
            public void run()
            {
                // 声明变量，避免每次描画时多次创建
                Rect mhRect = new Rect();
                // Each tick sleeps SLEEP_TIME[mSleepIndex] ms, then, if allowed, draws one step
                // under the lock and invalidates only mhRect. An interrupt is logged and the loop
                // continues.
                while(!mExistThread) {
                    // 延时
                    try {
                        Thread.sleep(SLEEP_TIME[mSleepIndex]);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (mCanMH) {
                        synchronized (mCanvasLock) {
                            // 描绘笔线
                            if (drawStrokeLine(mCanvas, mhRect)) {
                                // 刷新显示
                                postInvalidate(mhRect.left, mhRect.top, mhRect.right, mhRect.bottom);
                            }
                        }
                    }
                }
            }
        });
        mMHThread.start();
    }

    // 释放描绘线程(使用该方法时，要注意该线程当前状态，这些状态会有变化，特别是分步描红)
    private void freeMHThread() {
        // The flag is set and the caller blocks in join for at most about one sleep plus one draw
        // step. Clearing the field afterwards lets initMHThread start a new worker, and
        // initMHThread resets the flag.
        if (mMHThread != null) {
            // 退出线程
            mExistThread = true;
            try {
                Log.i(TAG, "freeMHThread(): start join() thread");
                mMHThread.join();
                Log.i(TAG, "freeMHThread(): over join() thread");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mMHThread = null;
        }
    }

    /**
     * 描画笔线
     * @param canvas
     * @param mhRect
     * @return
     */
    private boolean drawStrokeLine(Canvas canvas, Rect mhRect) {
        boolean isOk = false;
        // No canvas or no character: nothing is drawn and the worker does not invalidate.
        if (canvas == null || mMiaohongHanzi == null) {
            Log.i(TAG, "drawStrokeLine(): canvas:" + canvas + ", mMiaohongHanzi:" + mMiaohongHanzi);
            return isOk;
        }

        // Returns false once mStrokeIndex reaches the limit set by stroke().
        if (mStrokeIndex < mStrokeCount) {
            // 擦除前一个笔画
            Rect rect = null;
            // This runs only on the first pass of a stroke (point 0, color 0). It erases the
            // previous stroke, widening the dirty area to the whole view, and plays the sound
            // once. Later color passes replay neither.
            if (mStrokePointIndex == 0 && mStrokeColorIndex == 0) {
                if (mEraseStroke && mStrokeIndex > 0) {
                    drawStroke(canvas, mStrokeIndex - 1, 0,
                            mMiaohongHanzi.mStrokePointCount[mStrokeIndex - 1] - 1, mBackColor);
                    rect = new Rect(0, 0, getWidth(), getHeight());
                }

                // 播放笔画声音
                playAudio(mMiaohongHanzi.mStrokeSounds[mStrokeIndex]);
            }

            // 描绘笔线
            int x1, y1, x2, y2;
            // Points are consumed in disjoint pairs, so a 5-point stroke takes three ticks: 0-1,
            // 2-3, and then point 4 alone. Adding 0.5 before the cast rounds non-negative values
            // to the nearest pixel.
            if (mStrokePointIndex + 1 < mMiaohongHanzi.mStrokePointCount[mStrokeIndex]) {
                x1 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleWidth  + 0.5f);
                y1 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleHeight + 0.5f);
                mStrokePointIndex += 1;

                x2 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleWidth  + 0.5f);
                y2 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleHeight + 0.5f);
                mStrokePointIndex += 1;
            }
            else if (mStrokePointIndex < mMiaohongHanzi.mStrokePointCount[mStrokeIndex]) {
                x1 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleWidth  + 0.5f);
                y1 = (int)(mMiaohongHanzi.mStrokes[mStrokeCoordOffset + mStrokeCoordIndex++] * mMHScaleHeight + 0.5f);
                x2 = x1;
                y2 = y1;
                mStrokePointIndex += 1;
            }
            else {
                x1 = 0;
                y1 = 0;
                x2 = 0;
                y2 = 0;
            }
            Paint paint = new Paint();
            // The color of the current pass; mStrokeColorIndex is kept below the array length by
            // the wrap below.
            paint.setColor(mStrokeColor[mStrokeColorIndex]);
            canvas.drawLine(x1, y1, x2, y2, paint);

            // The right and bottom edges get +1 so that the rectangle contains the endpoint; e.g.
            // (10,20)-(15,18) gives left 10, right 16, top 18, bottom 21.
            if (mhRect != null) {
                if (rect != null) {
                    mhRect.set(rect);
                }
                else {
                    mhRect.left   = Math.min(x1, x2);
                    mhRect.right  = Math.max(x1, x2) + 1;
                    mhRect.top    = Math.min(y1, y2);
                    mhRect.bottom = Math.max(y1, y2) + 1;
                }
            }

            // 绘制完当前笔锋
            if (mStrokePointIndex >= mMiaohongHanzi.mStrokePointCount[mStrokeIndex]) {
                mStrokeColorIndex += 1;
                if (mStrokeColorIndex >= mStrokeColor.length) {
                    // 笔色索引归零
                    mStrokeColorIndex = 0;

                    // 指向下一笔画的坐标数据
                    mStrokeCoordOffset += mMiaohongHanzi.mStrokePointCount[mStrokeIndex] << 1;

                    // 初始化笔画坐标点索引
                    mStrokeCoordIndex = 0;

                    // 当前绘制的是下一笔画笔锋的0点坐标
                    mStrokePointIndex = 0;

                    // 下一笔
                    mStrokeIndex += 1;

                    // 绘制完最后一笔
                    if (mStrokeIndex == mMiaohongHanzi.mStrokeCount) {
                        // 重新绘制全部笔画，生成上色后的笔画
                        drawStrokeAll(canvas, mStructureColor);
                        // 更新全部笔画的矩形
                        if (mhRect != null) {
                            // The structure-color repaint covers the whole character, so the dirty
                            // area becomes the full view.
                            mhRect.set(0, 0, getWidth(), getHeight());
                        }
                        // 退出描红线程
                        mExistThread = true;
                    }

                    // In step mode the worker ends after every finished stroke, and mStrokeIndex
                    // already points at the next one for the following stroke() call.
                    if (mSubstep) {
                        mExistThread = true;
                    }

                    // 每描绘一笔就会执行一下回调函数
                    final int irp = mStrokeIndex - 1;
                    // The index of the finished stroke is captured before posting, because the
                    // field keeps moving on the worker.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onStrokeCompletion(irp);
                        }
                    });
                }
                else {
                    // 让当前笔锋重新绘制一遍
                    mStrokeCoordIndex = 0;
                    // The offset is left unchanged, so the next pass starts again at this stroke's
                    // first point.
                    mStrokePointIndex = 0;
                }
            }

            // True tells the worker to invalidate mhRect.
            isOk = true;
        }

        return isOk;
    }

    /**
     * 使用指定颜色，描绘指定笔画的部分笔锋
     * @param canvas: 画布，为null时方法报错
     * @param strokeIndex: 当前描红的笔画索引
     * @param pointStartIndex: 当前笔画中的笔锋起始点，小于等于0时以0点为起始点
     * @param pointEndIndex: 当前笔画中的笔锋结束点，超出当前笔画的笔锋点时，以最后笔锋为止
     * @param color: 笔画颜色
     * @return: 返回true，表示笔锋绘制成功
     */
    private boolean drawStroke(Canvas canvas, int strokeIndex, int pointStartIndex, int pointEndIndex, int color) {
        // 判断是否有足够条件描绘笔画
        if (canvas == null || mMiaohongHanzi == null) {
            Log.i(TAG, "drawStroke(): canvas:" + canvas + ", mMiaohongHanzi:" + mMiaohongHanzi);
            return false;
        }
        // 先判断，避免做无用功
        if (strokeIndex < 0 || strokeIndex >= mMiaohongHanzi.mStrokeCount) {
            Log.i(TAG, "drawStroke(): strokeIndex:" + strokeIndex);
            return false;
        }

        // 计算笔画的最后描绘点
        int endPoint = mMiaohongHanzi.mStrokePointCount[strokeIndex];
        // endPoint is exclusive: min(pointCount, pointEndIndex+1). E.g. 6 points and pointEndIndex
        // 3 give points 0 to 3; a pointEndIndex of -1 gives 0, and the method returns false
        // without drawing.
        if (pointEndIndex + 1 < endPoint) {
            endPoint = pointEndIndex + 1;
        }

        int beginPoint = (pointStartIndex > 0) ? pointStartIndex : 0;
        if (beginPoint >= endPoint) {
            Log.i(TAG, "drawStroke(): pointStartIndex:" + pointStartIndex + ", pointEndIndex:" + pointEndIndex);
            return false;
        }

        // 计算笔画坐标偏移地址
        int coordOffset = 0;
        // The offset is rebuilt from earlier strokes' point counts, so any stroke can be drawn
        // regardless of the animation state; e.g. counts 3 and 5 put stroke 2 at offset 16.
        for (int index = 0; index < strokeIndex; index++) {
            coordOffset += mMiaohongHanzi.mStrokePointCount[index] << 1;
        }

        // 初始笔画坐标xy索引
        int coordIndex = coordOffset + (beginPoint << 1);

        // 为当前笔画开始描绘
        Paint paint = new Paint();
        paint.setColor(color);
        int x1, y1, x2, y2;
        // Pairs points like the animation does, so a start at an even index repaints the same
        // segments; a lone last point becomes a dot.
        while (beginPoint < endPoint) {
            x1 = (int)(mMiaohongHanzi.mStrokes[coordIndex++] * mMHScaleWidth  + 0.5f);
            y1 = (int)(mMiaohongHanzi.mStrokes[coordIndex++] * mMHScaleHeight + 0.5f);
            beginPoint += 1;

            if (beginPoint < endPoint) {
                x2 = (int)(mMiaohongHanzi.mStrokes[coordIndex++] * mMHScaleWidth  + 0.5f);
                y2 = (int)(mMiaohongHanzi.mStrokes[coordIndex++] * mMHScaleHeight + 0.5f);
                beginPoint += 1;
                canvas.drawLine(x1, y1, x2, y2, paint);
            }
            else {
                canvas.drawPoint(x1, y1, paint);
            }
        }

        return true;
    }

    /**
     * 修补由于view大小改变，引起的画布大小改变，导致已绘制笔画缺失问题
     * @param canvas
     * @return
     */
    private boolean resumeStroke(Canvas canvas) {
        if (canvas == null || mMiaohongHanzi == null) {
            Log.i(TAG, "resumeStroke(): canvas:" + canvas + ", mMiaohongHanzi:" + mMiaohongHanzi);
            return false;
        }

        // Every stroke is done, so only the final structure-colored character is drawn.
        if (mStrokeIndex >= mMiaohongHanzi.mStrokeCount) {
            drawStrokeAll(canvas, mStructureColor);
            return true;
        }

        // 画背景笔画
        drawBackStroke(canvas);

        // A finished stroke is redrawn in the last trace color, since that is the color of its
        // final pass.
        int startIndex = 0; // 需要重绘的已完成笔画的起始索引
        // In erase mode the previous stroke is visible only while the current stroke has not
        // started, because drawStrokeLine erases it on that first tick; the loop below is then
        // skipped.
        if (mEraseStroke) {
            // 只重绘前一笔画
            if (mStrokePointIndex == 0 && mStrokeColorIndex == 0 && mStrokeIndex > 0) {
                startIndex = mStrokeIndex - 1;
                drawStroke(canvas, startIndex, 0, mMiaohongHanzi.mStrokePointCount[startIndex] - 1,
                        mStrokeColor[mStrokeColor.length - 1]);
            }
            startIndex = mStrokeIndex;
        }
        for (int index = startIndex; index < mStrokeIndex; index++) {
            drawStroke(canvas, index, 0, mMiaohongHanzi.mStrokePointCount[index] - 1,
                    mStrokeColor[mStrokeColor.length - 1]);
        }

        // 修复当前描画笔画的笔锋颜色
        if (mStrokeIndex < mMiaohongHanzi.mStrokeCount) {
            drawStroke(canvas, mStrokeIndex, 0, mStrokePointIndex - 1, mStrokeColor[mStrokeColorIndex]);
            if (mStrokeColorIndex > 0) {
                drawStroke(canvas, mStrokeIndex, mStrokePointIndex,
                        mMiaohongHanzi.mStrokePointCount[mStrokeIndex] - 1, mStrokeColor[mStrokeColorIndex - 1]);
            }
        }

        return true;
    }

    /**
     * 使用指定颜色，描绘全部笔画
     * @param canvas
     * @param color
     * @return
     */
    private boolean drawStrokeAll(Canvas canvas, int[] color) {
        // Also serves drawBackStroke, which passes a single-color array.
        if (canvas == null || color == null || mMiaohongHanzi == null) {
            Log.i(TAG, "drawStrokeAll(): canvas:" + canvas + ", color:"
                    + color + ", mMiaohongHanzi:" + mMiaohongHanzi);
            return false;
        }

        // 遍历所有笔画
        int coordOffset = 0, coordIndex = 0, pointCount = 0, pointIndex = 0;
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        Paint paint = new Paint();
        for (int strokeIndex = 0; strokeIndex < mMiaohongHanzi.mStrokeCount; strokeIndex++) {
            // A one-entry array paints every stroke alike; the modulo also keeps an out-of-range
            // structure index inside the array.
            paint.setColor(color[getStructureIndex(strokeIndex) % color.length]);
            // coordIndex restarts for each stroke and is added to coordOffset afterwards, giving
            // the same disjoint pairing as the animation.
            coordIndex = 0;
            pointCount = mMiaohongHanzi.mStrokePointCount[strokeIndex];
            for (pointIndex = 0; pointIndex < pointCount; ) {
                x1 = (int)(mMiaohongHanzi.mStrokes[coordIndex++ + coordOffset] * mMHScaleWidth  + 0.5f);
                y1 = (int)(mMiaohongHanzi.mStrokes[coordIndex++ + coordOffset] * mMHScaleHeight + 0.5f);
                pointIndex += 1;

                if (pointIndex < pointCount) {
                    x2 = (int)(mMiaohongHanzi.mStrokes[coordIndex++ + coordOffset] * mMHScaleWidth  + 0.5f);
                    y2 = (int)(mMiaohongHanzi.mStrokes[coordIndex++ + coordOffset] * mMHScaleHeight + 0.5f);
                    pointIndex += 1;
                }
                else {
                    x2 = x1;
                    y2 = y1;
                }

                canvas.drawLine(x1, y1, x2, y2, paint);
            }

            // 累加到坐标偏移地址
            coordOffset += coordIndex;
        }

        return true;
    }

    /**
     * 描绘背景笔画
     * @param canvas
     */
    private boolean drawBackStroke(Canvas canvas) {
        // Wraps mBackColor in a one-entry array, so every stroke is painted in it.
        return drawStrokeAll(canvas, new int[]{mBackColor});
    }

    /**
     *获取笔画的结构索引
     * @param strokeIndex
     * @return
     */
    private int getStructureIndex(int strokeIndex) {
        // Without a character, every stroke falls into structure 0.
        if (mMiaohongHanzi == null) {
            return 0;
        }

        // 计算笔顺对应的笔画索引
        int index = strokeIndex + 1, orderIndex = 0;
        // Finds the position at which mStrokeOrderIndex holds strokeIndex+1; if none matches, the
        // position becomes the stroke count.
        for (; orderIndex < mMiaohongHanzi.mStrokeCount; orderIndex++) {
            if (index == mMiaohongHanzi.mStrokeOrderIndex[orderIndex]) {
                break;
            }
        }

        // 计算结构对应的笔画索引
        int structureIndex = 0;
        // Subtracts per-structure counts until the position falls inside one; e.g. counts {3,4}
        // and position 5 give 5-3=2 and structure 1.
        for (structureIndex = 0; structureIndex < mMiaohongHanzi.mStructureStrokeCount.length; ) {
            if (orderIndex >= mMiaohongHanzi.mStructureStrokeCount[structureIndex]) {
                orderIndex -= mMiaohongHanzi.mStructureStrokeCount[structureIndex];
                structureIndex += 1;
            }
            else {
                break;
            }
        }

        return structureIndex;
    }
    // 完成一笔时的回调
    private void onStrokeCompletion(int strokeIndex) {
        // Runs on the UI thread via post and reads mMiaohongHanzi at that time to detect the last
        // stroke.
        if (mOnStrokeCompletionListener != null) {
            // 每写完一笔调用
            mOnStrokeCompletionListener.OnStrokeCompletion(this, strokeIndex);
            // 全部笔画写完时再调用一次
            if (strokeIndex + 1 == mMiaohongHanzi.mStrokeCount) {
                mOnStrokeCompletionListener.OnStrokeCompletion(this, -1);
            }
        }
    }

    /**
     * 播放笔画的声音，该方法主要使用了对象：mMiaoHongEngine、ExoPlayer
     * @param soundIndex: 声音索引
     */
    private void playAudio(int soundIndex) {
        byte [] data = null;
        if (mMiaoHongEngine == null) {
            Log.i(TAG, "playAudio(): null == mMiaoHongEngine");
        }
        else {
            data = mMiaoHongEngine.getAudio(soundIndex);
        }
        // Without an engine or sound data, the stroke is drawn silently.
        if (data == null) {
            Log.i(TAG, "playAudio(): null == data");
            return;
        }

        // 先将byte字节流保存到一个文件中
        // 使用ExoPlayer播放文件
        String prefix = TAG + soundIndex + new Random().nextInt();
        try {
            File tempFile = File.createTempFile(prefix, "." + TAG);
            FileOutputStream fos = null;
            fos = new FileOutputStream(tempFile);
            fos.write(data);
            fos.close();
            // The file's canonical path is the URI that buildMediaSource reads.
            final MediaSource audioSource = buildMediaSource(Uri.parse(tempFile.getCanonicalPath()));
            // Called on the drawing thread, while the player may be used only on the UI thread that made it.
            post(new Runnable() {
                @Override
                public void run() {
                    // The player may have been released by the time this runs, hence the check;
                    // each prepare replaces the previous source.
                    if (mPlayer != null) {
                        // Prepare the player with the source.
                        mPlayer.prepare(audioSource);
                        mPlayer.setPlayWhenReady(true);
                    }
                }
            });
        } catch (IOException e) {
            // A write failure only logs, and drawing goes on without sound.
            e.printStackTrace();
        }
    }

    // 绘制组件背景
    private void drawBg(Canvas canvas) {
        BitmapDrawable bgDrawable = (BitmapDrawable) this.getBackground();
        // Only a bitmap background is drawn; a missing drawable or bitmap leaves the canvas
        // untouched.
        if (bgDrawable == null) {
            Log.i(TAG, "drawBg(): null == bgDrawable");
            return;
        }
        Bitmap bgBmp = bgDrawable.getBitmap();
        if (bgBmp == null) {
            Log.i(TAG, "drawBg(): null == bgBmp");
            return;
        }

        Rect bgRect = new Rect(0, 0, bgBmp.getWidth(), bgBmp.getHeight());
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        bgBmp.setDensity(getResources().getDisplayMetrics().densityDpi);
        // The whole background bitmap is stretched to the view's width and height, with its
        // density set as in onDraw.
        canvas.drawBitmap(bgBmp, bgRect, rect, null);
    }

}
