/*
 * A View that captures finger strokes, draws them as smoothed ink and sends the sampled
 * coordinates to native recognition once writing pauses. Touch events feed BrushPath for the live
 * stroke and an int list for recognition. Each ACTION_UP merges the stroke into mLinePath, paints
 * it on an offscreen bitmap and starts a one-second DetectionTimer, which a new ACTION_DOWN
 * cancels. When the timer fires with the finger up, the samples are recognized, canvas and samples
 * are cleared, and the strings are stored and passed to the callback.
 */
package com.solnovik.engine.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class HandleWriteView extends View {

	private static final String TAG = "HandleWriteView";

	private Path m_path = null;
	private final static int LINE_COLOR = 0xFFFF0000;
	private boolean m_bMouseIsDown = false;
	private Paint mPaint = null;
	/**
	 * Recognition samples as flat x, y ints, always added in pairs and kept across strokes until a
	 * recognition pass replaces the list.
	 */
	private ArrayList<Integer> arr = new ArrayList<Integer>();
	private int[] arrary;
	private Canvas cacheCanvas;
	private Bitmap cachebBitmap;
	private DetectionTimer m_DetectionTimer;
	private BrushPath mBrushPath;
	private Path mLinePath;
	public static final float paintWidth = 4.5f;
	private BlurMaskFilter mBlur;
	private Context m_context;
	private HandleWriteGetStrCallBack callBack;
	/**
	 * Result of the last recognition pass; null until one runs, and null again after a failed
	 * pass.
	 */
	public List<String> toallList = null;
	private int viewWidth;
	private int viewHeight;

	public HandleWriteView(Context context, int viewWidth, int viewHeight) {
		super(context);
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		initView(context);
	}

	public HandleWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.m_context = context;
		setFocusable(true);
		setFocusableInTouchMode(true);
		m_path = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(LINE_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(paintWidth);

		mBlur = new BlurMaskFilter(paintWidth, BlurMaskFilter.Blur.INNER);
		mPaint.setMaskFilter(mBlur);

		mLinePath = new Path();
		mBrushPath = new BrushPath();
		m_DetectionTimer = new DetectionTimer(this);
	}

	public void setHandleWriteGetStrCallBack(HandleWriteGetStrCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// A new bitmap replaces the old one on every size change, so strokes drawn before a resize
		// are not kept.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(bitmap);
		cachebBitmap = bitmap;
		Log.i("xyl", "onSizeChanged");
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (cachebBitmap != null)
			cachebBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);

		// Layers from bottom to top: cached bitmap, accumulated line path, then the stroke in
		// progress.
		canvas.drawBitmap(cachebBitmap, 0, 0, null);
		canvas.drawPath(mLinePath, mPaint);
		mBrushPath.drawPath(canvas, mPaint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int n_action = event.getAction();

		if (n_action == MotionEvent.ACTION_DOWN) {
			m_bMouseIsDown = true;
			// Cancelling the pending timer lets a stroke that starts within a second join the same
			// recognition pass.
			m_DetectionTimer.removeTimer();

			float x = event.getX();
			float y = event.getY();

			mBrushPath.onTouchDown(x, y, event.getEventTime());
			invalidate();
			return true;
		} else if (n_action == MotionEvent.ACTION_UP) {

			float x = event.getX();
			float y = event.getY();

			// Only the up position is added to arr here; a negative coordinate, from lifting
			// beyond the view's top or left edge, is stored as -1, -1.
			if (y < 0 || x < 0) {
				arr.add(-1);
				arr.add(-1);
			} else {
				arr.add((int) x);
				arr.add((int) y);
			}
			m_bMouseIsDown = false;

			int len = event.getHistorySize();
			for (int i = 0; i < len; i++) {
				x = event.getHistoricalX(i);
				y = event.getHistoricalY(i);
				long downtimeTime = event.getHistoricalEventTime(i);
				mBrushPath.onTouchUp(x, y, downtimeTime);
			}

			mBrushPath.onTouchUp(event.getX(), event.getY(),
					event.getEventTime());
			// getPath gives the oval dot for a tap or a copy of the curves; mLinePath keeps every
			// stroke since the last clear and is redrawn whole onto the cache.
			mLinePath.addPath(mBrushPath.getPath());
			cacheCanvas.drawPath(mLinePath, mPaint);

			// Recognition runs one second after the last lift unless another touch-down cancels
			// it.
			m_DetectionTimer.startTimer(event);
			invalidate();
			return true;
		}

		if (m_bMouseIsDown && n_action == MotionEvent.ACTION_MOVE) {
			int px = (int) event.getX();
			int py = (int) event.getY();

			// Historical samples go to both arr and the brush; the current sample goes only to the
			// brush.
			int len = event.getHistorySize();
			for (int i = 0; i < len; i++) {
				
				float x = event.getHistoricalX(i);
				float y = event.getHistoricalY(i);
				arr.add((int) x);
				arr.add((int) y);
				long downtimeTime = event.getHistoricalEventTime(i);
				mBrushPath.onTouchMove(x, y, downtimeTime);
			}

			mBrushPath.onTouchMove(px, py, event.getEventTime());
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void clear() {
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		cacheCanvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mBrushPath.clear();
		mLinePath.reset();

		invalidate();
	}

	public List<String> getHandleWriteList() {
		char[] retList = null;
		List<String> list = null;

		// Each pass initialises the engine, sets line mode and recognizes arrary; free is called
		// at the end even when init failed.
		boolean ok = HandleWriteDecoder.init(m_context);

		if (ok) {
			ok = HandleWriteDecoder.setParam(
					HandleWriteDecoder.iHCR_PARAM_RECOGMANNER,
					HandleWriteDecoder.iHCR_RECOGNITION_SENT_LINE);
			retList = HandleWriteDecoder.recognize(arrary);
		}

		if (ok && retList != null) {

			// An extra terminator ensures the last item is split off: ['a','\0','b'] becomes
			// ['a','\0','b','\0'] and yields "a" and "b", while a result already ending in '\0'
			// yields a trailing empty string.
			char[] retListTemp = new char[retList.length + 1];
			for (int i = 0; i < retList.length; i++) {
				retListTemp[i] = retList[i];
			}
			retListTemp[retList.length] = '\0';
			arr = new ArrayList<Integer>();
			clear();

			// could have more than one result item, separated by '\0';
			// split them in a loop
			list = new ArrayList<String>();
			int begin = 0; // start position of the data array
			int i = 0;

			while (i < retListTemp.length) {
				if (retListTemp[i] == '\0') {
					String s = String.valueOf(retListTemp).substring(begin, i);
					list.add(s);
					begin = i + 1;
				}
				i++;
			}
		} else {
			arr = new ArrayList<Integer>();
			clear();
		}
		HandleWriteDecoder.free();

		// Null when init, setParam or recognize failed; samples and canvas are cleared in both
		// cases.
		return list;
	}

	public List<String> getHandWriteStrList() {
		return toallList;
	}

	public String getHandleWriteChoice(int i) {
		
		for (int j = 0; j < toallList.size(); j++) {
			Log.d("xyl", "toallList[" +j+"] = "+toallList.get(j));
		}
		
		return toallList.get(i);
	}

	public int getHandleWriteListSize() {
		return toallList.size();
	}

	// 定时器，用来判断是否已写完
	class DetectionTimer extends Handler implements Runnable {
		public static final int DETECTION_TIMEOUT1 = 1000;
		MotionEvent event;
		HandleWriteView mHandleWriteView;

		public DetectionTimer(HandleWriteView handleWriteView) {
			mHandleWriteView = handleWriteView;
		}

		public void startTimer(MotionEvent event) {
			// The no-argument Handler constructor binds to the looper of the thread that built the
			// view, so run and the callback execute on that thread.
			this.postAtTime(this,
					SystemClock.uptimeMillis() + DETECTION_TIMEOUT1);
			this.event = event;
		}

		public boolean removeTimer() {
			this.removeCallbacks(this);
			return true;
		}

		@Override
		public void run() {
			if (m_bMouseIsDown == true) {
				return; // 否则不检测
			}

			arrary = new int[arr.size()];
			// arr only grows in pairs, so i + 1 is always in range.
			for (int i = 0; i < arr.size(); i += 2) {
				arrary[i] = arr.get(i);
				arrary[i + 1] = arr.get(i + 1);
			}
			toallList = getHandleWriteList();

			if (callBack != null) {
				callBack.getStrCallBack(toallList);
			}
		}
	}

}
