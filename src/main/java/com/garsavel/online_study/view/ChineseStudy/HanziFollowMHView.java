/*
 * Shows a character's stroke template scaled from a 1024-unit grid and has the user trace it one
 * stroke at a time, scoring each attempt and playing feedback sounds. drawMiaohong paints the
 * template into mSavedBitmap, passed strokes are copied into mFollowBitmap, and the stroke in
 * progress lives in mPath; onDraw stacks these three layers. Touch points go into mPointsList,
 * getStrokeScore rates them on ACTION_UP, onFollowCheck picks a sound, and a pass moves
 * startStroke to the next stroke. When a score sound ends, the player listener clears the attempt
 * and redraws. Callers must call setEngine, then setHanzi, before prepare or start; release frees
 * the player and the temp audio file.
 */
package com.garsavel.online_study.view.ChineseStudy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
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
import java.util.Random;

public class HanziFollowMHView extends View {
  private static final String TAG = "HanziFollowMHView";

  public interface OnProgressListener {
    void onProgress(HanziFollowMHView view, int progress);
  }

  // 妙鸿笔画模板的坐标尺寸
  private static final float MIAO_HONG_TEMPLATE_SIZE = 1024.0f;

  /**
   * Chosen by onFollowCheck after the last stroke, from the average of the passed strokes' scores.
   */
  private static final String FOLLOW_PASSED_GOOD_SOUDN_PATH = "file:///android_asset/hanzi_study/sound/writegood.mp3";
  private static final String FOLLOW_PASSED_NORMAL_SOUDN_PATH = "file:///android_asset/hanzi_study/sound/writenormal.mp3";

  /**
   * Played after any single stroke that scores below PASS_SCORE; the same stroke stays focused for
   * a retry.
   */
  private static final String FOLLOW_NOT_PASSED_SOUDN_PATH = "file:///android_asset/hanzi_study/sound/look_right_stroke.mp3";

  // -- paint --
  private static final int STROKE_WIDTH = 45;

  /**
   * Phases of the current stroke. Only STEP_PLAY_SCORE_SOUND makes the player listener clear the
   * attempt when a sound ends.
   */
  private static final int STEP_PLAY_STROKE_SOUND = 0;
  private static final int STEP_FOLLOW_MIAO_HONG = 1;
  private static final int STEP_PLAY_SCORE_SOUND = 2;

  DefaultDataSourceFactory dataSourceFactory;

  /**
   * PASS_SCORE is the minimum score for one stroke to pass. PASS_NORMAL is the average below which
   * the plainer success sound plays. getStrokeScore returns either 0 or at least 60 while DISTANCE
   * exceeds 6, so any non-zero score passes.
   */
  private static final int PASS_SCORE = 45;
  private static final int PASS_NORMAL = 70;

  /**
   * Last accepted touch point. onTouchMove uses it as the curve control point, and onTouchUp ends
   * the path there.
   */
  private float mLastX;
  private float mLastY;

  // Handwriting paint and path
  private Paint mHandWritePaint;
  private Path mPath;

  /**
   * When false, touches are ignored and start() only sets the focus without playing a sound.
   */
  private boolean mAllowWrite = true;

  /**
   * Scores of passed strokes in the current character; it is averaged and cleared once the last
   * stroke passes.
   */
  private ArrayList<Integer> mScoreList;

  // Points for scoring
  private ArrayList<Integer> mPointsList;
  private int mWriteColor = Color.RED;
  public boolean miaohong = false;
  private int mAutoColor = Color.GRAY;
  private int mFocusStrokeColor = Color.BLUE;

  // The auto draw miaohong canvas
  private Bitmap mSavedBitmap;
  private Canvas mCanvas;

  /**
   * Layer that holds the strokes the user has passed. It starts transparent so the template shows
   * through, and it is erased after the whole character is done.
   */
  private Bitmap mFollowBitmap;
  private Canvas mFollowCanvas;

  // the focused stroke
  private int mFocusStroke = -1;

  // The context
  private Context mContext;

  // The Miaohong engine
  private MiaoHongEngine mMiaoHongEng;
  // The MagicHanzi engine
  private MagicHanziEngine mMagicHZEng;

  // Miaohong hanzi
  private MiaohongHanzi mMHHanzi;

  // MagicHanzi
  private MagicHanzi mMagicHanzi;

  // The play step
  private int mStep = STEP_PLAY_STROKE_SOUND;

  // Exoplayer
  private ExoPlayer mPlayer;
  /**
   * Kept in a field so that each player initPlayer builds gets the same listener.
   */
  private Player.Listener mPlayerListener;

  // Temp file holding the latest stroke sound
  private File mTempAudioFile;

  // A flag mark current stroke following whether passed.
  private boolean mPass = false;

  // A flag mark a first touch down event reached
  private boolean mTouchDown = false;

  /**
   * Padding-free content size set in onLayout. drawMiaohong and getStrokeScore scale the template
   * by it, so both are zero before the first layout.
   */
  private int mContentWidth;
  private int mContentHeight;

  /**
   * Every constructor calls init, so the player, the lists and the paint exist before any other
   * method runs.
   */
  public HanziFollowMHView(Context context) {
    super(context);
    init(context);
  }

  public HanziFollowMHView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public HanziFollowMHView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  // Initializes all components of HanziFollowMHView.
  private void init(Context context) {
    mContext = context;

    // Shared by buildMediaSource for both the asset sound URIs and the temp-file paths of stroke
    // audio.
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(MyApp.getInstance()).build();
    dataSourceFactory = new DefaultDataSourceFactory(MyApp.getInstance(),
            Util.getUserAgent(MyApp.getInstance(), MyApp.getInstance().getPackageName()), bandwidthMeter);

    // Reacts only to playback reaching its end. The work is posted to the UI thread because it
    // changes the path, the canvases and the focus stroke.
    mPlayerListener = new Player.Listener() {
      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int state) {
        if (state == Player.STATE_ENDED) {
          post(new Runnable() {
            @Override
            public void run() {
              Log.e(TAG, "=============mStep: " + mStep + ", mFocusStroke: " + mFocusStroke + ", mPass: " + mPass);
              // Acts only after a fail sound or the final score sound. A pass on a stroke that is
              // not the last goes on to startStroke, which changes mStep, so no cleanup runs then.
              if (mStep == STEP_PLAY_SCORE_SOUND) {
                // Clears the failed attempt, which onTouchUp left in mPath so that it stayed
                // visible while the sound played.
                mPointsList.clear();
                mPath.reset();
                // After the last stroke passes, the focus is set to -1 so drawMiaohong paints
                // every stroke grey. It is then set to 0 so that a new touch starts again from the
                // first stroke. Example: with 3 strokes, passing stroke 2 gives 2 + 1 >= 3.
                if (mPass && (mFocusStroke + 1) >= mMHHanzi.mStrokeCount) {
                  // complete last stroke and play sound completed, redraw with miaohong && clear canvas
                  mFocusStroke = -1;
                  drawMiaohong(mCanvas);
                  mFocusStroke = 0;
                  if (mFollowBitmap != null) {
                    mFollowBitmap.eraseColor(Color.TRANSPARENT);
                  }
                } else {
                  // Redraws so that the focused stroke keeps its highlight over the template.
                  drawMiaohong(mCanvas);
                }
                postInvalidate();
              }
            }
          });
        }
      }
    };
    initPlayer();

    mScoreList = new ArrayList<Integer>();

    mPointsList = new ArrayList<Integer>();

    // This one paint draws the live path, copies passed paths into the follow layer and composites
    // the follow bitmap in onDraw.
    mHandWritePaint = new Paint();
    mHandWritePaint.setAntiAlias(true);
    mHandWritePaint.setDither(true);
    mHandWritePaint.setColor(mWriteColor);
    mHandWritePaint.setStyle(Paint.Style.STROKE);
    mHandWritePaint.setStrokeJoin(Paint.Join.ROUND);
    mHandWritePaint.setStrokeCap(Paint.Cap.ROUND);
    mHandWritePaint.setStrokeWidth(STROKE_WIDTH);

    mPath = new Path();
  }

  // Builds the player. release() drops it, and the next sound builds it again.
  private void initPlayer() {
    AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
            new AdaptiveTrackSelection.Factory();
    TrackSelector trackSelector =
            new DefaultTrackSelector(MyApp.getInstance(), videoTrackSelectionFactory);
    // Builds a new player each time it is called. Callers call it only while mPlayer is null,
    // except for init.
    mPlayer = ExoPlayerFactory.newSimpleInstance(MyApp.getInstance(), trackSelector);
    mPlayer.addListener(mPlayerListener);
  }

  // Sets the miaohong engine && magic hanzi
  public void setEngine(MiaoHongEngine miaoHongEngine, MagicHanziEngine magicHanziEngine) {
    mMiaoHongEng = miaoHongEngine;
    mMagicHZEng = magicHanziEngine;
  }

  // Set a new hanzi for following.
  public boolean setHanzi(String hanzi, String pinyin) {
    // Both engines are used directly, so setEngine must come first. Returns true only if both
    // engines found the character.
    mMHHanzi = mMiaoHongEng.search(hanzi);
    mMagicHanzi = mMagicHZEng.search(hanzi, pinyin);
    return (mMHHanzi != null) && (mMagicHanzi != null);
  }

  /**
   * Does not check for null. initCheck makes later calls return early while either value is
   * missing.
   */
  public void setHanzi(MiaohongHanzi miaohongHanzi, MagicHanzi magicHanzi) {
    mMHHanzi = miaohongHanzi;
    mMagicHanzi = magicHanzi;
  }

  // Sets the current hanzi allow or not allow write, default is allow
  public void setFollow(boolean follow) {
    mAllowWrite = follow;
  }

  // Prepare draw the miaohong
  public void prepare() {
    // Redraws only an existing template bitmap. If there is none yet, onDraw creates and paints it
    // on its next pass.
    if (!initCheck()) {
      Log.e(TAG, "prepare, initCheck failed!");
      return;
    }
    if (mSavedBitmap != null) {
      drawMiaohong(mCanvas);
    }
    postInvalidate();
  }

  // Start to play current miaohong.
  public void start() {
    miaohong = true;
    if (!initCheck()) {
      Log.e(TAG, "start, initCheck failed!");
      return;
    }
    // With writing turned off, the first stroke is focused without its sound; onTouchEvent still
    // ignores touches because mAllowWrite is false.
    if (!mAllowWrite) {
      Log.e(TAG, "start, initCheck failed!");
      mFocusStroke = 0;
      mStep = STEP_FOLLOW_MIAO_HONG;
      return;
    }
    // A focus above 0 means a tracing session is already under way, so start() acts only from the
    // reset state (-1) or from the first stroke (0).
    if (mFocusStroke > 0) {
      Log.e(TAG, "start, invalid init stroke: " + mFocusStroke);
      return;
    }
    mScoreList.clear();
    startStroke(0);
  }

  // Resets all things.
  public void reset() {
    // Bitmaps are recycled and their fields set to null so that onDraw rebuilds them. The player
    // is paused but kept. With a focus of -1, touches are ignored until start().
    if (mCanvas != null) {
      mCanvas.setBitmap(null);
      mCanvas = null;
    }
    if (mSavedBitmap != null) {
      mSavedBitmap.recycle();
      mSavedBitmap = null;
    }
    if (mFollowCanvas != null) {
      mFollowCanvas.setBitmap(null);
      mFollowCanvas = null;
    }
    if (mFollowBitmap != null) {
      mFollowBitmap.recycle();
      mFollowBitmap = null;
    }
    if (mPath != null) {
      mPath.reset();
    }
    if (mPointsList != null) {
      mPointsList.clear();
    }
    if (mScoreList != null) {
      mScoreList.clear();
    }
    if (mPlayer != null) {
      mPlayer.setPlayWhenReady(false);
    }
    mAllowWrite = true;
    mLastX = -1;
    mLastY = -1;
    mFocusStroke = -1;
    mStep = STEP_PLAY_STROKE_SOUND;
    mTouchDown = false;
  }

  /**
   * Calls reset, then drops the player and deletes the temp audio file. Playing a later sound
   * rebuilds the player.
   */
  public void release() {
    reset();
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }
    deleteTempAudioFile();
  }

  private void deleteTempAudioFile() {
    if (mTempAudioFile != null) {
      mTempAudioFile.delete();
      mTempAudioFile = null;
    }
  }

  // 检测有效性
  private boolean initCheck() {
    return (mMiaoHongEng != null)
            && (mMagicHZEng != null)
            && (mMHHanzi != null)
            && (mMagicHanzi != null);
  }

  // 播放 | 回显一个笔画
  private void startStroke(int stroke) {
    // Out-of-range strokes are ignored; for example, stroke 3 of a 3-stroke character does
    // nothing.
    if ((stroke < 0) || (stroke >= mMHHanzi.mStrokeCount)) {
      return;
    }
    mFocusStroke = stroke;
    mStep = STEP_PLAY_STROKE_SOUND;
    // If the stroke has no playable sound (negative index, no data, or an I/O error), following
    // starts at once.
    if (!playMediaByIndex(mMHHanzi.mStrokeSounds[stroke], true)) {
      mStep = STEP_FOLLOW_MIAO_HONG;
    }
    // Redraws the template so that the newly focused stroke shows in the focus colour.
    if (mCanvas != null) {
      drawMiaohong(mCanvas);
      postInvalidate();
    }
  }

  private MediaSource buildMediaSource(Uri uri) {
    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
  }

  // 播放内存音频
  private boolean playMediaByIndex(int index, boolean miaohong) {
    // A negative index means the stroke has no audio.
    if (index < 0) {
      return false;
    }

    byte[] data = null;
    // The flag selects the source: stroke audio by index from the stroke engine, or the
    // character's pinyin voice from JwarEngine, which ignores the index.
    if (miaohong) {
      data = mMiaoHongEng.getAudio(index);
    } else {
      data = JwarEngine.getInstance().getItemData(JwarEngine.TOP_CLASSIFY_MP3, mMagicHanzi.pyVoice);
    }
    Log.e(TAG, "playMediaByIndex, miaohong: " + miaohong + ", idx: " + index + ", data: " + data);
    if (data == null) {
      Log.e(TAG, "read sound failed, idx: " + index + ", miaohong: " + miaohong);
      return false;
    }
    Random r = new Random();
    try {
      // The audio bytes are written to a temp file so that the player can read them through a file
      // path.
      File file = File.createTempFile(TAG + index + r.nextInt(), ".HanziFollowMHView");
      FileOutputStream fos = new FileOutputStream(file);
      try {
        fos.write(data);
      } finally {
        fos.close();
      }
      MediaSource audioSource = buildMediaSource(Uri.parse(file.getAbsolutePath()));
      if (mPlayer == null) {
        initPlayer();
      }
      // Preparing a new source replaces whatever the player was playing, including a stroke sound
      // still in progress.
      mPlayer.prepare(audioSource);
      mPlayer.setPlayWhenReady(true);
      // The previous temp file is deleted only after the new one is handed to the player, so at
      // most one is kept.
      deleteTempAudioFile();
      mTempAudioFile = file;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  // 播放声音
  private void playStartMiaohongSound(String path) {
    // Errors are only printed, and there is no fallback sound.
    try {
      MediaSource audioSource = buildMediaSource(Uri.parse(path));
      if (mPlayer == null) {
        initPlayer();
      }
      mPlayer.prepare(audioSource);
      mPlayer.setPlayWhenReady(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 笔顺练习检测
  private void onFollowCheck(float score) {
    // A failed stroke is not recorded, and the focus does not move.
    if (score < PASS_SCORE) {
      playStartMiaohongSound(FOLLOW_NOT_PASSED_SOUDN_PATH);
      return;
    }
    mScoreList.add((int) score);
    // Only the last stroke triggers averaging; earlier passes play no score sound here. Example:
    // scores 80, 90 and 64 give 234 / 3 = 78, so the good sound plays; scores 60, 65 and 70
    // average 65, so the normal sound plays.
    if ((mFocusStroke + 1) >= mMHHanzi.mStrokeCount) {
      int size = mScoreList.size();
      int sum = 0;
      for (int i = 0; i < size; ++i) {
        sum += mScoreList.get(i);
      }
      float averageScore = sum * 1.0f / size;
      mScoreList.clear();
      Log.e(TAG, "onFollowCheck, averageSrcoe: " + averageScore);
      if (averageScore < PASS_NORMAL) {
        playStartMiaohongSound(FOLLOW_PASSED_NORMAL_SOUDN_PATH);
      } else {
        playStartMiaohongSound(FOLLOW_PASSED_GOOD_SOUDN_PATH);
      }
    }
  }

  // 画笔顺
  private void drawMiaohong(Canvas canvas) {
    // scale drawing
    final float scale = mContentWidth / MIAO_HONG_TEMPLATE_SIZE;
    // Each axis is scaled separately. Example: a 600x300 content area maps template point (512,
    // 512) to (300, 150) plus padding.
    final float scaleY = mContentHeight / MIAO_HONG_TEMPLATE_SIZE;
    final int padLeft = getPaddingLeft();
    final int padTop = getPaddingTop();
    if ((canvas == null) || (mMHHanzi == null)) {
      return;
    }

    Paint paint = new Paint();
    paint.setStrokeWidth(3);
    int currentStroke = 0;
    // The offset in the flat mStrokes array of the current stroke's first x value. Each point
    // takes two entries (x, y).
    int currentSource = 0;
    int pointIndex = 0;
    int lastX = -1;
    int lastY = -1;
    int currentX;
    int currentY;

    // Walks every stroke's points in order: the first point of a stroke is drawn as a dot, and
    // each later point as a line from the one before it.
    while (currentStroke < mMHHanzi.mStrokeCount) {
      if (pointIndex == 0) {
        // The colour is chosen at each stroke's first point. With a focus of -1, every stroke uses
        // the auto colour.
        if (currentStroke == mFocusStroke) {
          paint.setColor(mFocusStrokeColor);
        } else {
          paint.setColor(mAutoColor);
        }
      }
      if (pointIndex < mMHHanzi.mStrokePointCount[currentStroke]) {
        currentX = mMHHanzi.mStrokes[currentSource + 2 * pointIndex];
        currentY = mMHHanzi.mStrokes[currentSource + 2 * pointIndex + 1];
        // Adding 0.5 before the int cast rounds to the nearest pixel.
        currentX = (int) (currentX * scale + 0.5f) + padLeft;
        currentY = (int) (currentY * scaleY + 0.5f) + padTop;
        if (pointIndex != 0) {
          canvas.drawLine(lastX, lastY, currentX, currentY, paint);
        } else {
          canvas.drawPoint(currentX, currentY, paint);
        }
        pointIndex++;
        // When a stroke's points are used up, the offset moves past its 2 * count values and the
        // next stroke starts from a fresh dot.
        if (pointIndex == mMHHanzi.mStrokePointCount[currentStroke]) {
          currentSource += 2 * mMHHanzi.mStrokePointCount[currentStroke];
          currentStroke++;
          pointIndex = 0;
        }
        lastX = currentX;
        lastY = currentY;
      }
    }
  }

  // 临摹图层
  private void initFollowBmp(int width, int height) {
    mFollowBitmap = Bitmap.createBitmap(
            width, height, Bitmap.Config.ARGB_8888);
    mFollowCanvas = new Canvas(mFollowBitmap);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Content size without padding, in the same view coordinates as the touch points.
    mContentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    mContentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
    Log.i(TAG, "mContentWidth: " + mContentWidth + ", mContentHeight: " + mContentHeight);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Allocates a new, empty follow layer at the new size, so strokes passed earlier no longer
    // show.
    initFollowBmp(w, h);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The template bitmap is created at view size and painted once here. After that, drawMiaohong
    // repaints it through mCanvas whenever the focus changes.
    if (mCanvas == null) {
      mCanvas = new Canvas();
    }
    // draw miaohong bitmap
    if (mSavedBitmap == null) {
      mSavedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      mCanvas.setBitmap(mSavedBitmap);
      drawMiaohong(mCanvas);
    }
    if (mSavedBitmap != null) {
      mSavedBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
      canvas.drawBitmap(mSavedBitmap, 0, 0, null);
    }
    // draw follow bitmap
    if ((mFollowCanvas == null) || (mFollowBitmap == null)) {
      initFollowBmp(getWidth(), getHeight());
    }
    if (mFollowBitmap != null) {
      mFollowBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
      // The layers are drawn in order: template, passed strokes, then the stroke in progress on
      // top.
      canvas.drawBitmap(mFollowBitmap, 0, 0, mHandWritePaint);
      canvas.drawPath(mPath, mHandWritePaint);
    }
  }

  // 计算笔画得分
  // 容差距离为 96 * 缩放 * 1.18
  private float getStrokeScore(int stroke, ArrayList<Integer> points) {
    // Scoring places the template as drawMiaohong draws it, scaled per axis and offset by the
    // padding; the tolerance uses the smaller content side.
    // Example: 512x512 without padding gives DISTANCE 96*0.5*1.18 = 56.64, and LEFT = TOP = 0.
    final float scale = Math.min(mContentWidth, mContentHeight) / MIAO_HONG_TEMPLATE_SIZE;
    final float DISTANCE = 96 * scale * 1.18f;
    final float scaleX = mContentWidth / MIAO_HONG_TEMPLATE_SIZE;
    final float scaleY = mContentHeight / MIAO_HONG_TEMPLATE_SIZE;
    final int LEFT = getPaddingLeft();
    final int TOP = getPaddingTop();

    float x;
    float y;
    float currentDistance;
    int minIndex = 0;
    // 1000 serves as the starting "nearest" distance and is restored after each point's search.
    float distance = 1000.0f;
    float maxWriteStrokeDistance = 0.0f;
    float maxMiaoHongStrokeDistance = 0.0f;
    ArrayList<Integer> writeStrokeIndex = new ArrayList<Integer>();
    ArrayList<Integer> miaoHongStrokeIndex = new ArrayList<Integer>();
    // points 为用户写字是跟手点（2的倍数，每两个数表示一个点的x和y坐标）
    // pointCount 用户跟手写的(x,y)点数
    // miaoHongPointCount 本笔画妙鸿字库中的点数
    // miaoHongPoints 妙鸿字库该笔画的所有(x, y)数据
    // startPoint 当前要检测的笔画在miaoHongPoints中的开始位置
    int pointCount = points.size() / 2;
    int miaoHongPointCount = mMHHanzi.mStrokePointCount[stroke];
    int startPoint = 0;
    short miaoHongPoints[] = mMHHanzi.mStrokes;
    // Skips the earlier strokes' values in the flat array. Example: point counts {3, 5} and stroke
    // 1 give startPoint 6.
    for (int i = 0; i < stroke; i++) {
      startPoint += mMHHanzi.mStrokePointCount[i] * 2;
    }
    // 每个跟手点到笔画的最近点
    for (int i = 0; i < pointCount; i++) {
      for (int j = 0; j < miaoHongPointCount; j++) {
        x = points.get(2 * i) - (LEFT + miaoHongPoints[startPoint + j * 2] * scaleX);
        y = points.get(2 * i + 1) - (TOP + miaoHongPoints[startPoint + j * 2 + 1] * scaleY);
        currentDistance = (float) Math.hypot(x, y);
        if (distance > currentDistance) {
          distance = currentDistance;
          minIndex = j;
        }
      }
      // The largest nearest-distance from any written point to the template stroke. Together with
      // the reverse loop below, this gives a two-sided maximum gap between the trace and the
      // stroke.
      if (maxWriteStrokeDistance < distance) {
        maxWriteStrokeDistance = distance;
      }
      writeStrokeIndex.add(minIndex);
      distance = 1000;
      minIndex = 0;
    }
    // 每个笔画点到跟手线的最近点
    for (int j = 0; j < miaoHongPointCount; j++) {
      for (int i = 0; i < pointCount; i++) {
        x = points.get(2 * i) - (LEFT + miaoHongPoints[startPoint + j * 2] * scaleX);
        y = points.get(2 * i + 1) - (TOP + miaoHongPoints[startPoint + j * 2 + 1] * scaleY);
        currentDistance = (float) Math.hypot(x, y);
        if (distance > currentDistance) {
          distance = currentDistance;
          minIndex = i;
        }
      }
      if (maxMiaoHongStrokeDistance < distance) {
        maxMiaoHongStrokeDistance = distance;
      }
      miaoHongStrokeIndex.add(minIndex);
      distance = 1000;
      minIndex = 0;
    }
    Log.e(TAG, "stroke = " + stroke);
    Log.e(TAG, "maxWriteDistance = " + maxWriteStrokeDistance);
    Log.e(TAG, "maxStrokeDistance = " + maxMiaoHongStrokeDistance);
    Log.e(TAG, "DISTANCE = " + DISTANCE);
    // If any written point is too far from the stroke, or any part of the stroke was missed, the
    // score is 0.
    if ((maxWriteStrokeDistance > DISTANCE) || (maxMiaoHongStrokeDistance > DISTANCE)) {
      return 0;
    }

    // 书写方向与笔画方向相反
    int maxStepCount = writeStrokeIndex.size() - 1;
    if (writeStrokeIndex.get(0) > writeStrokeIndex.get(maxStepCount)) {
      return 0;
    }
    // The int cast truncates the gap. With DISTANCE 56.64, a gap of 6 scores 100, a gap of 30
    // scores about 81, and a gap equal to DISTANCE scores 60.
    float tmpDistance = (int) Math.max(maxWriteStrokeDistance, maxMiaoHongStrokeDistance);
    Log.e(TAG, "tmpDistance = " + tmpDistance);
    return 40.0f / (DISTANCE - 6.0f) * (DISTANCE - tmpDistance) + 60.0f;
  }

  // 检测点与笔画相似度
  private float checkStroke() {
    if ((mFocusStroke < 0) || (mFocusStroke >= mMHHanzi.mStrokeCount)) {
      return 0.0f;
    }
    // ACTION_DOWN always adds one point, so a plain tap is still scored, as a single point.
    if (mPointsList.size() < 2) {
      return 0.0f;
    }
    float score = getStrokeScore(mFocusStroke, mPointsList);
    Log.e(TAG, "checkStroke, score: " + score);
    return score;
  }

  // 手写开始
  private void onTouchStart(float x, float y) {
    mPath.reset();
    mPath.moveTo(x, y);
    mLastX = x;
    mLastY = y;
  }

  // 手写move
  private void onTouchMove(float x, float y) {
    float dx = Math.abs(x - mLastX);
    float dy = Math.abs(y - mLastY);
    // Moves under 4 px on both axes are not added to the path, but onTouchEvent still records them
    // for scoring. quadTo ends each segment at the midpoint to smooth the line.
    if (dx >= 4 || dy >= 4) {
      mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
      mLastX = x;
      mLastY = y;
    }
  }

  // 手写完成(检测成功才复制到canvas)
  private void onTouchUp(boolean pass) {
    mPath.lineTo(mLastX, mLastY);
    // Only a passing stroke is copied into the follow layer and cleared. A failing one stays in
    // mPath until the fail sound ends.
    if (pass) {
      if (mFollowCanvas != null) {
        // draw on cache canvas
        mFollowCanvas.drawPath(mPath, mHandWritePaint);
      }
      mPath.reset();//清空path
    }
  }

  // 手写捕获
  public boolean captured() {
    // True while a stroke is being traced, and also whenever tracing does not apply: writing is
    // turned off, no stroke is focused, or the focus is past the last stroke.
    return mTouchDown
            || (!mAllowWrite)
            || (mFocusStroke < 0)
            || (mFocusStroke + 1) > mMHHanzi.mStrokeCount;
  }

  // 事件处理
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Events are consumed even before the character and engines are set.
    if (!initCheck()) {
      return true;
    }
    float x = event.getX();
    float y = event.getY();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        if (mAllowWrite && (mFocusStroke >= 0) && (mFocusStroke + 1) <= mMHHanzi.mStrokeCount) {
          onTouchStart(x, y);
          postInvalidate();
          mPointsList.clear();
          mPointsList.add((int) x);
          mPointsList.add((int) y);
          // Setting FOLLOW here means that a score sound ending during this new stroke no longer
          // triggers the listener's cleanup.
          mStep = STEP_FOLLOW_MIAO_HONG;
          mTouchDown = true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (mAllowWrite && mTouchDown) {
          onTouchMove(x, y);
          postInvalidate();
          mPointsList.add((int) x);
          mPointsList.add((int) y);
        }
        break;
      case MotionEvent.ACTION_UP:
        if (mAllowWrite && mTouchDown) {
          // mStep is set to the score phase before onFollowCheck plays its sound, so that the
          // listener cleans up afterwards. startStroke then overrides the step when the stroke
          // passed and is not the last.
          float score = checkStroke();
          mPass = score >= PASS_SCORE;
          onTouchUp(mPass);
          mStep = STEP_PLAY_SCORE_SOUND;
          // 播放评分声音
          onFollowCheck(score);
          // 检测成功
          if (mPass && (mFocusStroke + 1) < mMHHanzi.mStrokeCount) {
            startStroke(mFocusStroke + 1);
          }
          mTouchDown = false;
        }
        break;
    }
    return true;
  }
}
