/*
 * Animates a Chinese character stroke by stroke onto an off-screen bitmap, with a sound for each
 * stroke. A worker thread runs mMiaohongRun, which calls drawOnCanvas again and again to add one
 * point at a time in the guide colour and posts invalidation of the area it dirtied; onDraw copies
 * the backing bitmap to the screen. Before the first point of each stroke the worker waits on
 * mMediaLock until the previous sound ends (the player listener or stopMedia clears mPlaying and
 * notifies), then queues that stroke's sound. After the last stroke, the character is redrawn in
 * its per-structure colours. Callers must call setEngine and setHanzi before begin; stop, reset
 * and release end the thread and the sound.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garsavel.engine.JwarEngine;
import com.garsavel.online_study.MyApp;
import com.solnovik.engine.miaohong.MagicHanzi;
import com.solnovik.engine.miaohong.MagicHanziEngine;
import com.solnovik.engine.miaohong.MiaoHongEngine;
import com.solnovik.engine.miaohong.MiaohongHanzi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HanziAutoMHView extends View {

    private static final String TAG = "HanziAutoMHView";


    /**
     * Size of the area inside the padding, set in onLayout; glyph coordinates in a 1024-unit
     * square are scaled to it.
     */
    private int mContentWidth;
    private int mContentHeight;

    /**
     * Backing bitmap that both the worker thread and drawImidiately paint into; created once, at
     * the view's size, by initBackCanvas.
     */
    private Bitmap mSavedBitmap;
    private Canvas mCanvas;

    private MagicHanziEngine mMagicHZEng;
    private MiaoHongEngine mMiaoHongEng;
    /**
     * One colour per stroke, expanded from the per-structure colours by initStrokeColor.
     */
    private int[] mStrokeColor;
    private MiaohongHanzi mMHHanzi;//当前汉字
    private MagicHanzi mMagicHanzi;
    private int mAutoColor = Color.RED;//导笔颜色
    private Runnable mMiaohongRun;
    private Thread mMiaohongThread;
    /**
     * Drawing cursor shared by drawOnCanvas and drawImidiately: start index of the current stroke
     * in the flat mStrokes array, the stroke index, and the point index within that stroke.
     */
    private int mStrokeOffset;
    private int mStroke;//笔画
    private int mStep;//步

    /**
     * Previous point drawn, used as the start of the next line segment and of the dirty rectangle;
     * -1 means nothing has been drawn yet.
     */
    private int mLastX = -1;
    private int mLastY = -1;
    /**
     * Polled by the worker loop; stop sets it to end the animation.
     */
    public boolean mExiting = false;
    /**
     * Set on the first ACTION_DOWN and cleared by the next event, so that only that first down
     * resets the drawing.
     */
    private boolean down = false;
    /**
     * When true, start paints the whole character at once instead of launching the animation
     * thread.
     */
    private boolean mImidiate = true;

    //For audio
    private Player.Listener mOnMediaCompletionListener;
    /**
     * Guarded by mMediaLock: true while a queued sound is expected to play; the worker waits while
     * it is set.
     */
    private boolean mPlaying = false;
    private Object mMediaLock = new Object();
    /**
     * Indexes of sounds that were written out successfully; entries are added but never removed.
     */
    private List<Integer> idxs = new ArrayList<>();
    /**
     * Temp file holding the latest sound; it is deleted before the next sound is written.
     */
    private File mSoundFile;

    private OnProgressListener mOnProgressListener;

    private Context mContext;

    public HanziAutoMHView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public HanziAutoMHView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    public HanziAutoMHView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    DataSource.Factory dataSourceFactory;

    public ExoPlayer mPlayer;

    /**
     * Wraps a local file URI in a progressive source built from dataSourceFactory.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    private void init(Context context) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
                Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
        mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);

        // On IDLE or ENDED the sound is over, so mPlaying is cleared and the worker waiting in
        // drawOnCanvas is woken.
        mOnMediaCompletionListener = new Player.Listener() {
            @Override
            public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        break;
                    case Player.STATE_IDLE:
                    case Player.STATE_ENDED:
                        synchronized (mMediaLock) {
                            mPlaying = false;
                            mMediaLock.notifyAll();
                        }
                        break;
                    case Player.STATE_READY:
                        break;
                }
            }
        };
        mPlayer.addListener(mOnMediaCompletionListener);

        // drawOnCanvas returns false after drawing one point and true when the animation is
        // finished or cut off. Points are merged into dirtyRect; on the sixth point count exceeds
        // 5, so the merged area is invalidated, count restarts and the thread sleeps 1 ms.
        mMiaohongRun = new Runnable() {
            @Override
            public void run() {
                int count = 0;
                Rect dirtyRect = new Rect();
                Rect pointRect = new Rect();
                Log.e(TAG, "mMiaohongRun, mExiting: " + mExiting);
                while (!mExiting) {
                    if (!drawOnCanvas(mCanvas, pointRect)) {
                        try {
                            if (count == 0) {
                                dirtyRect.set(pointRect);
                            } else {
                                dirtyRect.union(pointRect);
                            }
                            count++;

                            // Invalidate the dirty area every few points, then yield briefly
                            if (count > 5) {
                                postInvalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right, dirtyRect.bottom);
                                count = 0;
                                // An interrupt from stop during this sleep throws and leaves the
                                // loop.
                                Thread.sleep(1);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            count = 0;
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // Full invalidate so that up to five points drawn since the last partial flush
                // also reach the screen.
                postInvalidate();
                Log.i(TAG, "miao hong complete============================");
            }
        };
    }

    public void setEngine(MiaoHongEngine miaoHongEng, MagicHanziEngine magicHZEng) {
        this.mMiaoHongEng = miaoHongEng;
        this.mMagicHZEng = magicHZEng;
    }

    /**
     * The strokeColor array needs one entry per structure (per entry of mStructureStrokeCount),
     * not one per stroke.
     */
    public void setHanzi(MiaohongHanzi hanzi, MagicHanzi magicHanzi, int[] strokeColor) {
        mMHHanzi = hanzi;
        mMagicHanzi = magicHanzi;
        strokeColor = strokeColor.clone();
        mStrokeColor = new int[mMHHanzi.mStrokeCount];
        initStrokeColor(strokeColor);
    }

    public void setAutoColor(int color) {
        mAutoColor = color;
    }

    public void setOnProgressListener(OnProgressListener l) {
        mOnProgressListener = l;
    }

    /**
     * Paints the whole character first, then queues the pinyin sound and starts the animation
     * thread, which repaints each stroke in the guide colour. With handwrite the sound file is
     * written but not played, so mPlaying ends false and the first stroke starts at once.
     */
    public void begin(boolean handwrite) {
        drawImidiately(mCanvas);
        postInvalidate();

        if (mMagicHanzi == null) {
            return;
        }

        // The lock is held until the thread starts, so the worker's first wait sees the mPlaying
        // value set here.
        synchronized (mMediaLock) {
            mImidiate = false;
            mPlaying = playMediaByIndex(mMagicHanzi.mSplitPYSnd, false, handwrite);
            mMediaLock.notifyAll();
            start();
        }
    }

    /**
     * Stops the thread and the sound, repaints the finished character, and restores the cursor and
     * flags; with mImidiate true, the next start paints at once.
     */
    public void reset() {
        Log.e(TAG, "reset==========================");
        stop();

        if (mCanvas != null) {
            eraseBkBitmap();
            drawImidiately(mCanvas);
        }
        try {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //reset to default status
        mLastX = -1;
        mLastY = -1;
        mExiting = false;
        mStroke = 0;
        mStep = 0;
        mStrokeOffset = 0;
        mImidiate = true;
        mPlaying = false;
    }

    /**
     * After this mPlayer is null; sound runnables already posted check for that and skip playback.
     */
    public void release() {
        stop();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mCanvas != null) {
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (mSavedBitmap != null) {
            mSavedBitmap.recycle();
            mSavedBitmap = null;
        }
    }

    /**
     * Runs from onDraw, after layout has given the view a size. The backing bitmap is made once
     * and then kept. It is filled with the background, plus the whole character when mImidiate is
     * set.
     */
    private void initBackCanvas() {
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }

        if (mSavedBitmap == null) {
            mSavedBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                    Bitmap.Config.RGB_565);
            mCanvas.setBitmap(mSavedBitmap);
            eraseBkBitmap();
            if (mImidiate) {
                drawImidiately(mCanvas);
            }
        }
    }

    /**
     * Does nothing while a worker thread is alive. In immediate mode it clears mImidiate only once
     * the backing bitmap exists, so a later initBackCanvas can still paint the character.
     */
    private void start() {
        if (mMiaohongThread != null && mMiaohongThread.isAlive()) {
            Log.e(TAG, "start, not stopped!");
            return;
        }

        if (mImidiate) {
            if(mCanvas!=null && mSavedBitmap!=null) {
                eraseBkBitmap();
                drawImidiately(mCanvas);
                mImidiate = false;
            }

            postInvalidate();
            Log.e(TAG, "start, draw imidiately!");
            return;
        }
        // Resets the cursor so the animation begins at the first point of the first stroke.
        mExiting = false;
        mStroke = 0;
        mStep = 0;
        mStrokeOffset = 0;

        mMiaohongThread = new Thread(mMiaohongRun);
        mMiaohongThread.start();
        postInvalidate();
    }

    /**
     * Pauses the player, then clears mPlaying and wakes any waiter so the worker can't stay
     * blocked in drawOnCanvas.
     */
    private void stopMedia() {
        if (mPlayer != null) {
            try {
                mPlayer.setPlayWhenReady(false);
            } catch (IllegalStateException e) {
                // Ignore
            }
        }

        synchronized (mMediaLock){
            mPlaying = false;
            mMediaLock.notifyAll();
        }
    }

    /**
     * Sets the exit flag and interrupts the worker to break its wait or sleep, then blocks until
     * it ends. If the calling thread is interrupted during join, its interrupt flag is set again.
     */
    public void stop() {
        mExiting = true;
        if (mMiaohongThread != null) {
            mMiaohongThread.interrupt();
            try {
                mMiaohongThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mMiaohongThread = null;
        }
        stopMedia();

    }

    /**
     * Gives each stroke the colour of its structure. Example: mStructureStrokeCount {2,3} with
     * colours {A,B} and 5 strokes gives A,A,B,B,B.
     */
    private void initStrokeColor(int[] color) {
        int c = 0;
        int count = 0;
        for (int i = 0; i < mMHHanzi.mStrokeCount; i++) {
            mStrokeColor[i] = color[c];
            count++;
            if (count == mMHHanzi.mStructureStrokeCount[c]) {
                c++;
                count = 0;
            }
        }
    }

    /**
     * Runs on the UI thread. It reports each finished stroke index, then -1 after the last one;
     * 400 ms later it repaints the whole character in stroke colours through start with mImidiate
     * set.
     */
    private void onStrokeComplete(int stroke) {
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgress(this, stroke);
            if (stroke + 1 == mMHHanzi.mStrokeCount) {
                mOnProgressListener.onProgress(this, -1);
            }
        }

        if (stroke + 1 == mMHHanzi.mStrokeCount) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImidiate = true;
                    start();
                }
            }, 400);
        }
    }

    /**
     * A negative index means no sound. Stroke sounds come from the stroke engine by index; the
     * character sound is the pinyin voice data from JwarEngine. The bytes are written to a fresh
     * temp file, and playback is posted to the UI thread. Returns true only when playback was
     * queued; callers store the result in mPlaying.
     */
    private boolean playMediaByIndex(int index, boolean isMiaohong, final boolean handwrite) {
        if (index < 0) {
            return false;
        }

        byte[] data;
        if (isMiaohong) {
            data = mMiaoHongEng.getAudio(index);
        } else {
            data = JwarEngine.getInstance().getItemData(JwarEngine.TOP_CLASSIFY_MP3, mMagicHanzi.pyVoice);
        }

        File file;
        Log.e(TAG,  "playMediaByIndex, miaohong: " + isMiaohong + ", idx: " + index + ", data: " + data);
        if (data == null) {
            Log.e(TAG, "read sound failed, idx: " + index + ", miaohong: " + isMiaohong);
            return false;
        }

        Random r = new Random();
        try {
            if (mSoundFile != null) {
                mSoundFile.delete();
            }
            file = File
                    .createTempFile(TAG + index + r.nextInt(), "." + TAG);
            mSoundFile = file;
            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // Handwrite mode plays nothing and calls the listener with ENDED directly, which
            // clears mPlaying and wakes waiters.
            if (handwrite) {
                mOnMediaCompletionListener.onPlayerStateChanged(true, Player.STATE_ENDED);
                return false;
            } else {
                final File source = file;
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked under the lock because stop or release may run between posting
                        // and running this.
                        synchronized (mMediaLock) {
                            if (!mPlaying || mPlayer == null) {
                                return;
                            }
                        }
                        MediaSource audioSource = buildMediaSource(Uri.parse(source.getAbsolutePath()));
                        mPlayer.prepare(audioSource);
                        mPlayer.setPlayWhenReady(true);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (!idxs.contains(index)) {
            idxs.add(index);
        }
        return true;
    }

    /**
     * Draws the next single point and advances the cursor. Returns false after drawing a point;
     * returns true when all strokes are drawn, when there is no character, or when the wait for a
     * sound is interrupted.
     */
    private boolean drawOnCanvas(Canvas canvas, Rect rect) {
        if (canvas == null) {
            return false;
        }

        // Glyph coordinates lie in a 1024-unit square. Example: content width 512 gives scale 0.5,
        // so point_x 301 becomes (int)(150.5+0.5)=151, plus the left padding.
        float scaleX = mContentWidth / 1024.0f;
        float scaleY = mContentHeight / 1024.0f;
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();
        if (mMHHanzi != null) {
            Paint paint = new Paint();

            if (mStroke < mMHHanzi.mStrokeCount) {
                // At a stroke's first point, wait for the previous sound to end, then start this
                // stroke's sound. An interrupt returns true, which ends the worker loop.
                if (mStep == 0) {
                    synchronized (mMediaLock) {
                        while (mPlaying) {
                            try {
                                mMediaLock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return true;
                            }
                        }
                        mPlaying = playMediaByIndex(mMHHanzi.mStrokeSounds[mStroke], true, false);
                    }
                }

                paint.setColor(mAutoColor);
                if (mStep < mMHHanzi.mStrokePointCount[mStroke]) {
                    // mStrokes holds x,y pairs stroke after stroke. If stroke 0 has 3 points, it
                    // uses indexes 0 to 5 and stroke 1 starts at offset 6.
                    int point_x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2];
                    int point_y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1];

                    int x = (int)(point_x * scaleX + 0.5f) + offsetX;//+0.5f 为了四舍五入取整办法
                    int y = (int)(point_y * scaleY + 0.5f) + offsetY;

                    if (mStep != 0) {
                        canvas.drawLine(mLastX, mLastY, x, y, paint);
                    } else {
                        canvas.drawPoint(x, y, paint);
                    }

                    // The dirty box spans the previous and the current point. Right and bottom get
                    // +1 because Rect excludes those edges.
                    int left = Math.min(mLastX, x);
                    int right = Math.max(mLastX, x);
                    int top = Math.min(mLastY, y);
                    int bottom = Math.max(mLastY, y);

                    rect.set(left, top, right + 1, bottom + 1);

                    mStep++;
                    mLastX = x;
                    mLastY = y;

                    // The stroke index is copied before mStroke advances, because the listener
                    // runs later on the UI thread.
                    if (mStep == mMHHanzi.mStrokePointCount[mStroke]) {
                        final int stroke = mStroke;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onStrokeComplete(stroke);
                            }
                        });
                        mStep = 0;
                        mStrokeOffset += mMHHanzi.mStrokePointCount[mStroke] * 2;
                        mStroke++;
                    }
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    //清屏
    private void eraseBkBitmap() {
        // 先把背景铺上
        Bitmap bitmap = ((BitmapDrawable) getBackground()).getBitmap();
        // Needs the view's background to be a BitmapDrawable. Setting the display density on the
        // canvas makes drawBitmap scale the background by the ratio of its density to the
        // display's.
        mCanvas.setDensity(getResources().getDisplayMetrics().densityDpi);
        mCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Paints every stroke at once in its own colour, on the calling thread. It reuses the shared
     * cursor and leaves it at the end (mStroke equal to the stroke count), so start, reset and
     * onTouchEvent reset it before animating.
     */
    private void drawImidiately(Canvas canvas) {
        if (canvas == null || mMHHanzi == null) {
            Log.e(TAG, "drawImidiately, canvas: " + canvas + ", mMHHanzi: " + mMHHanzi);
            return;
        }

        Paint paint = new Paint();
        float scaleX = mContentWidth / 1024.0f;
        float scaleY = mContentHeight / 1024.0f;
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();
        mStrokeOffset = 0;
        mStep = 0;
        mStroke = 0;

        while (mStroke < mMHHanzi.mStrokeCount) {
            if (mStep < mMHHanzi.mStrokePointCount[mStroke]) {
                paint.setColor(mStrokeColor[mStroke]);
                int point_x = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2];
                int point_y = mMHHanzi.mStrokes[mStrokeOffset + mStep * 2 + 1];
                int x = (int)(point_x * scaleX + 0.5f) + offsetX;//+0.5f 为了四舍五入取整办法
                int y = (int)(point_y * scaleY + 0.5f) + offsetY;

                if (mStep != 0) {
                    canvas.drawLine(mLastX, mLastY, x, y, paint);
                } else {
                    canvas.drawPoint(x, y, paint);
                }
                mStep++;
                mLastX = x;
                mLastY = y;

                if (mStep == mMHHanzi.mStrokePointCount[mStroke]) {
                    mStep = 0;
                    mStrokeOffset += mMHHanzi.mStrokePointCount[mStroke] * 2;
                    mStroke++;
                }
            }
        }

        return;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mContentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        Log.i(TAG, "mContentWidth: " + mContentWidth + ", mContentHeight: " + mContentHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The backing bitmap needs the laid-out size, so it is created here and not in the
        // constructor.
        initBackCanvas();

        if (mSavedBitmap != null) {
            mSavedBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
            canvas.drawBitmap(mSavedBitmap, 0, 0, null);
        }
    }

    /**
     * Called on the UI thread with each finished stroke index counted from 0, then once with -1
     * when the character is complete.
     */
    public interface OnProgressListener {
        void onProgress(HanziAutoMHView v, int stroke);
    }

    //重放
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first down stops the animation and the sound, repaints the finished character and
        // rewinds the cursor with mImidiate false. Any later event clears down and calls start, so
        // the stroke animation replays; start ignores the call while a worker is still running.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !down){
            down = true;
            Log.e(TAG, "================onTouchEvent=========0");
            stop();
            Log.e(TAG, "================onTouchEvent=========1");
            if(mCanvas!=null && mSavedBitmap!=null) {
                eraseBkBitmap();
                drawImidiately(mCanvas);
            }
            Log.e(TAG, "================onTouchEvent=========2");
            mStrokeOffset = 0;
            mStep = 0;
            mStroke = 0;
            mLastX = -1;
            mLastY = -1;
            mImidiate = false;
            Log.e(TAG, "================onTouchEvent=========3");
        }else {
            down = false;
            start();
        }
        return super.onTouchEvent(event);
    }
}
